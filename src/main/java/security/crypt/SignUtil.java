/*
 * Creates and checks digital signatures with the JCA Signature class, using the algorithm named at
 * construction. Signing loads a PKCS12 keystore from a file, takes the private key under its first
 * alias with the store password, signs text encoded with ENCODING or the bytes of a stream, and
 * returns Base64. Verifying reads the public key from an X.509 certificate file and checks a
 * Base64 signature over the same input. A match needs the same algorithm, the same bytes and the
 * key pair that belongs together.
 */
package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SignUtil{

	/*
		013 *** 电子签名用 ***
	 */

	private String KEYSTORETYPE;
	private String ALGORITHM;
	private String ENCODING;

	/**
	 * ALGORITHM always ends up as the argument; the keystore type is PKCS12 and the text charset
	 * UTF-8 for every instance.
	 */
	public SignUtil(String algorithm){
		KEYSTORETYPE="PKCS12";
		ALGORITHM="SHA1withRSA";
		ENCODING="UTF-8";
		this.ALGORITHM=algorithm;
	}

	/*
		013.01 电子签名函数（字符串原文）
		参数1:原文;参数2:.p12证书文件路径;参数3:证书访问密码
	 */
	public String signData(String sourceData,String p12File,String password)
		throws Exception{
		
		KeyStore ks=KeyStore.getInstance(KEYSTORETYPE);
		try(FileInputStream p12In=new FileInputStream(p12File)){
			ks.load(p12In,password.toCharArray());
		}
		String priKeyName=null;
		// Uses the first alias the store enumerates; the key is unlocked with the same password as
		// the store.
		if(ks.aliases().hasMoreElements()){
    		priKeyName=ks.aliases().nextElement();
		}
		PrivateKey priKey=(PrivateKey)ks.getKey(priKeyName,password.toCharArray());
		Signature signature=Signature.getInstance(ALGORITHM);
		// initSign must come before update; the Signature object is used for a single signature.
		signature.initSign(priKey);  
		signature.update(sourceData.getBytes(ENCODING));
		
		return Base64.encode(signature.sign());	
		
	}

	/*
		013.02 电子签名函数（文件流原文）
		参数1:原文文件流;参数2:.p12证书文件路径;参数3:证书访问密码
	 */
	public String signData(InputStream sourceData,String p12File,String password)
		throws Exception{
		
		KeyStore ks=KeyStore.getInstance(KEYSTORETYPE);
		try(FileInputStream p12In=new FileInputStream(p12File)){
			ks.load(p12In,password.toCharArray());
		}
		String priKeyName=null;
		if(ks.aliases().hasMoreElements()){
    		priKeyName=ks.aliases().nextElement();
		}
		PrivateKey priKey=(PrivateKey)ks.getKey(priKeyName,password.toCharArray());
		Signature signature=Signature.getInstance(ALGORITHM);
		signature.initSign(priKey);  

		byte[] buffer=new byte[1024];
		int r=0;
		// Reads until read returns a non-positive count; the caller's stream is left open.
		while((r=sourceData.read(buffer))>0){
			signature.update(buffer,0,r);
		}
		
		return Base64.encode(signature.sign());	
		
	}



	/*
		013.05 签名验证函数（字符串原文）
		参数1:原文;参数2:签名字符串;参数3:.crt证书文件路径
	 */
	public boolean verifySignedData(String sourceData,String SignedData,String certFile)
		throws Exception{
		
		// Uses the default provider's X.509 factory; the certificate file is closed before
		// verifying.
		CertificateFactory cf=CertificateFactory.getInstance("X.509");
		Certificate crt;
		try(FileInputStream certIn=new FileInputStream(certFile)){
			crt=cf.generateCertificate(certIn);
		}
		
		PublicKey pubKey=crt.getPublicKey();
		Signature signature=Signature.getInstance(ALGORITHM);
		signature.initVerify(pubKey);
		signature.update(sourceData.getBytes(ENCODING));
		
		// verify returns false for a mismatched signature; malformed signature bytes can throw
		// SignatureException instead.
		return signature.verify(Base64.decode(SignedData));
	}

	/*
		013.06 签名验证函数（文件流原文）
		参数1:原文文件流;参数2:签名字符串;参数3:.crt证书文件路径
	 */
	public boolean verifySignedData(InputStream sourceData,String SignedData,String certFile)
		throws Exception{
		
		CertificateFactory cf=CertificateFactory.getInstance("X.509");
		Certificate crt;
		try(FileInputStream certIn=new FileInputStream(certFile)){
			crt=cf.generateCertificate(certIn);
		}
		
		PublicKey pubKey=crt.getPublicKey();
		Signature signature=Signature.getInstance(ALGORITHM);
		signature.initVerify(pubKey);
	
		byte[] buffer=new byte[1024];
		int r=0;
		// Feeds the bytes in the same chunked way as signing, so identical stream content yields
		// the same input to the signature.
		while((r=sourceData.read(buffer))>0){
			signature.update(buffer,0,r);
		}	
		
		return signature.verify(Base64.decode(SignedData));
	}

	/* main Function */
	public static void main(String args[]) throws Exception{
		/*
			013.20 电子签名函数测试方法
		 */
		// 测试用参数
		String algrorithm="SHA1withRSA";
		String sourceData="signature test";
		String p12File="D:\\temp\\cert\\test.p12";
		String password="123456";

		// 字符串
		SignUtil signUtil=new SignUtil(algrorithm);
		String signedData=signUtil.signData(sourceData,p12File,password);
		System.out.println("Algrorithm: "+algrorithm);
		System.out.println("sourceData: "+sourceData);
		System.out.println("p12File: "+p12File);
		System.out.println("password: ******");
		System.out.println("SignedData: "+signedData+"\n");
		// 验证
		String certFile="D:\\temp\\cert\\test.cer";
		System.out.println("certFile: "+certFile);
		if(signUtil.verifySignedData(sourceData,signedData,certFile)){
			System.out.println("Verify Signature success.\n");
		}
		else{
			System.out.println("Verify Signature failed.\n");
		}

		// 文件流
		String sourceFile="D:/temp/cert/test1.zip";
		FileInputStream sourceIn=new FileInputStream(sourceFile);
		signedData=signUtil.signData(sourceIn,p12File,password);
		System.out.println("sourceFile: "+sourceFile);
		System.out.println("SignedData: "+signedData+"\n");
		sourceIn.close();
		// 验证
		sourceIn=new FileInputStream(sourceFile);
		// The stream was reopened just above because signing had already read the first one to its
		// end.
		if(signUtil.verifySignedData(sourceIn,signedData,certFile)){
			System.out.println("Verify Signature success.\n");
		}
		else{
			System.out.println("Verify Signature failed.\n");
		}
		sourceIn.close();

	}

}
