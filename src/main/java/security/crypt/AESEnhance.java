package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, keyed by SymKeyManager from the password and iv strings.
 * Data can only be decrypted with the same password and iv pair that encrypted it, because each
 * call rebuilds the key and IV from those strings alone.
 */
public class AESEnhance {
	/**
	 * 定义对称加密算法AES
	 */
	private final static String Algorithm = "AES";
	/**
	 * 定义加密算法AES,工作模式CBC,补足模式为PKCS5Padding
	 */
	public final static String ALGORITHM_AES = Algorithm + "/CBC/PKCS5Padding";
	
	private static final String ENCODING="utf-8";
	
	/**
	 * 加密
	 * @param src 待加密内容
	 * @param password 密码
	 * @param iv 初始化向量
	 * @return 加密串
	 * @throws Exception 如果出现任何错误，抛出全部由高层处理
	 */
	public static String encrypt(String src, String password, String iv) throws Exception {
		// Cipher.init rejects an IV that is not exactly 16 bytes, the AES block size. Any failure
		// from here on is printed and then rethrown to the caller.
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.ENCRYPT_MODE,key,ips);
			// The text is encoded as UTF-8 so that decrypt(String,...) can decode the result with
			// the same charset. Padding always adds 1 to 16 bytes: 5 bytes of text give 16 bytes
			// of ciphertext and 24 Base64 characters, while 16 bytes give 32 bytes of ciphertext.
			byte[] byteContent=src.getBytes(ENCODING);
			//加密
			byte[] result = cipher.doFinal(byteContent);
			//进行Base64编码
			return Base64.encode(result);			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Encryption happens lazily as the caller reads the returned stream. The final padded block
	 * comes out only after src reaches its end. The caller owns the returned stream, and closing
	 * it also closes src.
	 */
	public static CipherInputStream encrypt(InputStream src, String password, String iv) throws Exception {
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.ENCRYPT_MODE,key,ips);
			return new CipherInputStream(src,cipher);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public static boolean encrypt(InputStream src, String savefile, String password, String iv) throws Exception {
		CipherInputStream cis = null;
		FileOutputStream fos = null;
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.ENCRYPT_MODE,key,ips);
			// Closing cis also closes src, so the stream the caller passed in is closed when this
			// method ends.
			cis = new CipherInputStream(src, cipher);
			fos = new FileOutputStream(savefile);
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r=cis.read(buffer)) > 0) {
				fos.write(buffer, 0, r);
			}
			cis.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cis != null) cis.close();
			if (fos != null) fos.close();
		}
	}
	
	public static boolean encrypt(String srcfile, String savefile, String password, String iv) throws Exception {
		InputStream is = null;
		CipherInputStream cis = null;
		FileOutputStream fos = null;
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.ENCRYPT_MODE,key,ips);
			is = new FileInputStream(srcfile);
			cis = new CipherInputStream(is, cipher);
			fos = new FileOutputStream(savefile);
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r=cis.read(buffer)) > 0) {
				fos.write(buffer, 0, r);
			}
			cis.close();
			is.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cis != null) cis.close();
			if (is != null) is.close();
			if (fos != null) fos.close();
		}
	}

	
	/**
	 * 解密
	 * @param content 待解密内容
	 * @param password 密码
	 * @param iv 初始化向量
	 * @return 解密后的字符串
	 * @throws Exception 如果出现任何错误，抛出全部由高层处理
	 */
	public static String decrypt(String content, String password, String iv) throws Exception {
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);			
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.DECRYPT_MODE,key,ips);
			
			// content must be the Base64 text produced by encrypt(String,...). If the decoded
			// length is not a multiple of 16, doFinal throws IllegalBlockSizeException. A wrong
			// password or iv usually shows up as BadPaddingException.
			byte[] bcontent=Base64.decode(content);
			//解密
			byte[] result = cipher.doFinal(bcontent);			
			return new String(result,ENCODING);			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Takes the raw ciphertext bytes with no Base64 step, and the whole ciphertext must be passed
	 * in one array.
	 */
	public static byte[] decrypt(byte[] content, String password, String iv) throws Exception {
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);			
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.DECRYPT_MODE,key,ips);
			
			//解密
			return cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Wraps an output stream: ciphertext written to the returned stream is decrypted into src. The
	 * last block is written and the padding checked only when the returned stream is closed.
	 */
	public static CipherOutputStream decrypt(OutputStream src, String password, String iv) throws Exception {
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);			
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.DECRYPT_MODE,key,ips);
			
			return new CipherOutputStream(src,cipher);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads ciphertext from is and writes the plaintext to savefile, replacing any existing file.
	 * The method never closes is, so the caller keeps ownership of it.
	 */
	public static boolean decrypt(InputStream is, String savefile, String password, String iv) throws Exception {
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);			
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.DECRYPT_MODE,key,ips);
			
			fos = new FileOutputStream(savefile);
			cos = new CipherOutputStream(fos, cipher);
			byte[] buffer = new byte[1024];
			int r=0;
			while((r=is.read(buffer))>0){
				cos.write(buffer, 0, r);
			}
			// cos must be closed before fos, because closing cos runs doFinal and writes the last
			// plaintext block into fos.
			cos.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null) cos.close();
			if (fos != null) fos.close();
		}
	}
	
	public static boolean decrypt(String srcfile, String savefile, String password, String iv) throws Exception {
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		FileInputStream fis = null;
		try {
			//invest password to secretkey suitable to the specific algorithm
			//could obtain secretkey from keystore directly somehow
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);			
			//加密工具， 参数为加密算法， 工作模式， 填充模式
			Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
			
			//初始向量, 如果知道IV, 也可以放在具体密钥之后
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			
			//加密初始化： 参数 加密模式（1加密，2解密）， 密钥，初始向量
			cipher.init(Cipher.DECRYPT_MODE,key,ips);
			
			fos = new FileOutputStream(savefile);
			
			cos = new CipherOutputStream(fos, cipher);
			fis = new FileInputStream(srcfile);
			byte[] buffer = new byte[1024];
			int r=0;
			while((r=fis.read(buffer))>0){
				cos.write(buffer, 0, r);
			}
			cos.close();
			fis.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null) cos.close();
			if (fos != null) fos.close();
			if (fis != null) fis.close();
		}
	}
	
}
