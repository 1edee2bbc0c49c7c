package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class DigitalSignature {
	/**
	 * 签名算法
	 */
	public static final String DEFAULT_ALGORITHM = "SHA256withRSA";
	private static final String ENCODING = "utf-8";

  // 发起方-----------------------------start----------------------------------
	public static String signature(String src, String privateKey) throws Exception{
		try {
			// 使用默认utf-8编码
			byte[] byteSrc = src.getBytes(ENCODING);
			// 获取私钥对象
			AsymCryptUtil rsa = new AsymCryptUtil();
			PrivateKey priKey = rsa.getPrivateKeyFromBase64(privateKey);
			// 实例化签名
			Signature sign = Signature.getInstance(DEFAULT_ALGORITHM);
			// 初始化签名
			sign.initSign(priKey);
			// 更新签名
			sign.update(byteSrc);
			// 返回base64 sign
			return Base64.encode(sign.sign());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 发起方签名 使用指定算法
	 * @param src 需要签名的源字符串
	 * @param privateKey 私钥BASE64编码字符串
	 * @param algorithm 签名算法
	 * @return 签名
	 * @throws Exception
	 */
	public static String signature(String src,String privateKey, String algorithm) throws Exception{
		try {
			// 使用默认utf-8编码
			byte[] byteSrc = src.getBytes(ENCODING);
			// 获取私钥对象
			AsymCryptUtil rsa = new AsymCryptUtil();
			PrivateKey priKey = rsa.getPrivateKeyFromBase64(privateKey);
			// 实例化签名
			Signature sign = Signature.getInstance(algorithm);
			// 初始化签名
			sign.initSign(priKey);
			// 更新签名
			sign.update(byteSrc);
			// 返回base64 sign
			return Base64.encode(sign.sign());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
// 发起方-----------------------------end----------------------------------

// 验证方----------------------------start---------------------------------
	/**
	 * 验证方
	 * 使用默认算法验签
	 * @param src 待验证的源数据
	 * @param signature 签名base64结果
	 * @param publicKey 公钥BASE64编码字符串
	 * @return true 验证通过 false 验证失败
	 * @throws Exception
	 */
	public static boolean verifySignature(String src, String signature, String publicKey) throws Exception {
		try {
			// 使用指定utf-8 编码
			byte[] byteSrc = src.getBytes(ENCODING);
			// base64编码的签名
			byte byteSignature[] = Base64.decode(signature);
			AsymCryptUtil rsa = new AsymCryptUtil();
			PublicKey pubkey = rsa.getPublicKeyFromBase64(publicKey);

			// 实例化签名对象
			Signature sign = Signature.getInstance(DEFAULT_ALGORITHM);
			// 初始化验证
			sign.initVerify(pubkey);
			// 更新签名
			sign.update(byteSrc);
			// 验证签名是否正确
			return sign.verify(byteSignature);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 验证方
	 * 使用指定算法验签
	 * @param src 待验证的源数据
	 * @param signature 签名base64结果
	 * @param publicKey 公钥BASE64编码字符串
	 * @param algorithm 签名算法，如 DEFAULT_ALGORITHM
	 * @return true 验证通过 false 验证失败
	 * @throws Exception
	 */
	public static boolean verifySignature(String src, String signature, String publicKey, String algorithm)
			throws Exception {
		try {
			byte[] byteSrc = src.getBytes(ENCODING);
			// base64编码的签名
			byte byteSignature[] = Base64.decode(signature);
			AsymCryptUtil rsa = new AsymCryptUtil();
			PublicKey pubkey = rsa.getPublicKeyFromBase64(publicKey);
			// 实例化签名对象
			Signature sign = Signature.getInstance(algorithm);
			// 初始化验证
			sign.initVerify(pubkey);
			// 更新签名
			sign.update(byteSrc);
			// 验证签名是否正确
			return sign.verify(byteSignature);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
// 验证方-----------------------------------end--------------------------------
}
