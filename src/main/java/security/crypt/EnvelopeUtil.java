/*
 * Wraps data in CMS enveloped data with Bouncy Castle and opens it again. To wrap, content is
 * encrypted under a fresh key for the cipher chosen at construction, and that key is wrapped with
 * the public key from an X.509 certificate. The string methods produce and consume Base64 text of
 * the encoded structure. The stream methods pipe file or stream content through a CMS stream
 * generator in 1024-byte chunks. To open, the code loads a PKCS12 keystore, takes the private key
 * under its first alias and decrypts the content for the first recipient entry only.
 */
package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EnvelopeUtil {

	/*
		012 *** Envelope data utility ***
	 */

	private String KEYSTORETYPE;
	/**
	 * Content-encryption cipher identifier handed to JceCMSContentEncryptorBuilder by every
	 * enveloping method; opening reads the cipher from the envelope itself.
	 */
	private ASN1ObjectIdentifier ALGORITHM;
	/**
	 * Charset that turns the message text into bytes in envelopeMessage and turns the bytes back
	 * into text in openEnvelope; both sides must use the same value, or non-ASCII text comes back
	 * garbled.
	 */
	private String ENCODING;

	/**
	 * The algorithm name must match one of the four labels exactly, case included, so "aes128_cbc"
	 * throws IllegalArgumentException. A null name makes the string switch throw
	 * NullPointerException.
	 */
	public EnvelopeUtil(String algorithm){
		KEYSTORETYPE="PKCS12";
		ALGORITHM= CMSAlgorithm.AES128_CBC;
		ENCODING="UTF-8";
		// The provider must be registered because later lookups ask for "BC" by name.
		// Security.addProvider leaves the list unchanged and returns -1 when a provider of that
		// name is already installed, so building many instances does not stack providers.
		Security.addProvider(new BouncyCastleProvider());
		switch(algorithm){
			case "AES128_CBC":
				this.ALGORITHM=CMSAlgorithm.AES128_CBC;
				break;
			case "DES_CBC":
				this.ALGORITHM=CMSAlgorithm.DES_CBC;
				break;
			case "DES_EDE3_CBC":
				this.ALGORITHM=CMSAlgorithm.DES_EDE3_CBC;
				break;
			case "RC2_CBC":
				this.ALGORITHM=CMSAlgorithm.RC2_CBC;
				break;
			default:
				throw new IllegalArgumentException("Unsupported algorithm: "+algorithm);
		}
	}

	/**
	 * Uses the same cipher mapping as the one-argument constructor, then replaces the charset. The
	 * charset name is not checked here, so an unknown name fails only when getBytes or new String
	 * first uses it.
	 */
	public EnvelopeUtil(String algorithm,String encoding){
		KEYSTORETYPE="PKCS12";
		ALGORITHM= CMSAlgorithm.AES128_CBC;
		ENCODING="UTF-8";
		Security.addProvider(new BouncyCastleProvider());
		switch(algorithm){
			case "AES128_CBC":
				this.ALGORITHM=CMSAlgorithm.AES128_CBC;
				break;
			case "DES_CBC":
				this.ALGORITHM=CMSAlgorithm.DES_CBC;
				break;
			case "DES_EDE3_CBC":
				this.ALGORITHM=CMSAlgorithm.DES_EDE3_CBC;
				break;
			case "RC2_CBC":
				this.ALGORITHM=CMSAlgorithm.RC2_CBC;
				break;
			default:
				throw new IllegalArgumentException("Unsupported algorithm: "+algorithm);
		}
		this.ENCODING=encoding;
	}


	/*
		012.01 程序处理用的信封数据生成函数，使用.cer格式公钥证书。
		参数1:原文;参数2:证书文件路径名
	 */
	public String envelopeMessage(String srcMsg,String certFile)
		throws Exception{
		// The certificate is parsed and its file closed before any encryption starts.
		CertificateFactory certificatefactory=CertificateFactory.getInstance("X.509","BC");
		X509Certificate cert;
		try(InputStream bais=new FileInputStream(certFile)){
			cert=(X509Certificate)certificatefactory.generateCertificate(bais);
		}
		
		// The whole message is held in memory; the stream methods exist for content that should
		// not be.
		CMSTypedData msg=new CMSProcessableByteArray(srcMsg.getBytes(ENCODING));

		CMSEnvelopedDataGenerator edGen=new CMSEnvelopedDataGenerator();
		// Key-transport recipient: the generated content key is encrypted with the certificate's
		// public key, so only the holder of the matching private key can recover it.
		edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider("BC"));
		
		// generate creates a new content key for ALGORITHM and encrypts msg under it.
		CMSEnvelopedData ed=edGen.generate(msg,
			new JceCMSContentEncryptorBuilder(ALGORITHM).setProvider("BC").build());

		// The DER encoding of the envelope is turned into Base64 text, the exact form openEnvelope
		// decodes.
		return new String(Base64.encode(ed.getEncoded()));
	}

	/*
		012.02 通信处理用的信封数据生成函数（流模式），使用.cer格式公钥证书。
		参数1:原文路径;参数2:信封数据路径;参数3:证书文件路径
	 */
	public boolean envelopeStreamMessage(String plainFile,String encryptedFile,String certFile)
		throws Exception{
		CertificateFactory certificatefactory=CertificateFactory.getInstance("X.509","BC");
		X509Certificate recipientCert;
		try(InputStream bais=new FileInputStream(certFile)){
			recipientCert=(X509Certificate)certificatefactory.generateCertificate(bais);
		}
		
		try(FileInputStream in=new FileInputStream(plainFile);
				FileOutputStream out=new FileOutputStream(encryptedFile)){
			// The stream generator writes the envelope header when open is called and encrypts
			// each chunk as it is written, so the plaintext is never held in memory at once.
			CMSEnvelopedDataStreamGenerator edStrGen=new CMSEnvelopedDataStreamGenerator();
			edStrGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC"));
			OutputStream edOut=edStrGen.open(out,new JceCMSContentEncryptorBuilder(ALGORITHM).setProvider("BC").build());
			byte[] buffer=new byte[1024];
			int r;
			// read returns -1 only at end of input; every shorter chunk is written with its real
			// length r.
			while((r=in.read(buffer))>=0){
				edOut.write(buffer,0,r);
				edOut.flush();
			}
			// Closing edOut writes the last cipher block and the closing structure. It must happen
			// before the try block closes out, or the file ends up truncated.
			edOut.close();
		}
		// Returns true whenever the method finishes; every failure arrives as an exception
		// instead.
		return true;
	}

	/*
		012.03 通信处理用的信封数据生成函数（流模式），使用.cer格式公钥证书。
		参数1:原文文件流;参数2:信封数据路径;参数3:证书文件流
	 */
	public boolean envelopeStreamMessage(InputStream plainFile,String encryptedFile,InputStream cert)
		throws Exception{
		// The caller owns plainFile and cert and must close them. The certificate is read before
		// the output file is created.
		CertificateFactory certificatefactory=CertificateFactory.getInstance("X.509","BC");
		X509Certificate recipientCert=(X509Certificate)certificatefactory.generateCertificate(cert);
		try(FileOutputStream out=new FileOutputStream(encryptedFile)){
			CMSEnvelopedDataStreamGenerator edStrGen=new CMSEnvelopedDataStreamGenerator();
			edStrGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC"));
			OutputStream edOut=edStrGen.open(out,new JceCMSContentEncryptorBuilder(ALGORITHM).setProvider("BC").build());
			byte[] buffer=new byte[1024];
			int r;
			while((r=plainFile.read(buffer))>=0){
				edOut.write(buffer,0,r);
				edOut.flush();
			}
			edOut.close();
		}
		return true;
	}


	/*
		012.11 程序处理用的信封数据（CMS）解密函数，使用.p12格式私钥证书。
		参数1:信封数据字符串;参数2:证书文件路径名;参数3:证书密码
	 */
	public  String openEnvelope(String encryptedString,String p12File,String p12Pwd)
		throws Exception{
		// getBytes uses the default charset, which leaves the ASCII-only Base64 text unchanged.
		CMSEnvelopedData ed=new CMSEnvelopedData(Base64.decode(encryptedString.getBytes()));
		RecipientInformationStore recipients=ed.getRecipientInfos();
		Collection<RecipientInformation> c=recipients.getRecipients();
		Iterator<RecipientInformation> it=c.iterator();

		// Reads a PKCS12 store; the same password unlocks the store and the key.
		KeyStore ks=KeyStore.getInstance(KEYSTORETYPE);
		try(FileInputStream p12In=new FileInputStream(p12File)){
			ks.load(p12In,p12Pwd.toCharArray());
		}
		String priKeyName=null;
		// Uses the first alias the store enumerates. With no aliases, priKeyName stays null; with
		// several, the store's iteration order picks one.
		if(ks.aliases().hasMoreElements()){
			priKeyName=ks.aliases().nextElement();
		}
		PrivateKey prikey=(PrivateKey)ks.getKey(priKeyName,p12Pwd.toCharArray());

		byte[] recData=null;
		// Only the first recipient entry is tried; envelopeMessage writes exactly one.
		if(it.hasNext()){
			RecipientInformation recipient=it.next();

			// getContent unwraps the content key with the private key, then decrypts the content.
			recData=recipient.getContent(new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
			
		}
		// Decodes with ENCODING, which must match the charset used when the message was enveloped.
		return new String(recData,ENCODING);
	}

	/*
		012.12 程序处理用的信封数据（CMS）解密函数（流模式），使用.p12格式私钥证书。
		参数1:信封数据路径;参数2:原文路径;参数3:证书文件路径;参数4:证书密码
	 */
	public boolean openStreamEnvelope(String encryptedFile,String plainFile,String p12File,String p12Pwd)
		throws Exception{
		// The output file is opened together with the input, so it exists even if decryption later
		// fails.
		try(FileInputStream in=new FileInputStream(encryptedFile);
				FileOutputStream out=new FileOutputStream(plainFile)){
			CMSEnvelopedData ed=new CMSEnvelopedData(in);
			RecipientInformationStore recipients=ed.getRecipientInfos();
			Collection<RecipientInformation> c=recipients.getRecipients();
			Iterator<RecipientInformation> it=c.iterator();

			KeyStore ks=KeyStore.getInstance(KEYSTORETYPE);
			try(FileInputStream p12In=new FileInputStream(p12File)){
				ks.load(p12In,p12Pwd.toCharArray());
			}
			String priKeyName=null;
			if(ks.aliases().hasMoreElements()){
				priKeyName=ks.aliases().nextElement();
			}
			PrivateKey prikey=(PrivateKey)ks.getKey(priKeyName,p12Pwd.toCharArray());

			if(it.hasNext()){
				RecipientInformation recipient=it.next();
				// getContentStream decrypts lazily as ins is read, rather than returning the whole
				// plaintext at once.
				CMSTypedStream cts=recipient.getContentStream(
					new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
				InputStream ins=cts.getContentStream();
				byte[] buffer=new byte[1024];
				int r;
				while((r=ins.read(buffer))>=0){
					out.write(buffer,0,r);
					out.flush();
				}
				// ins is closed here; the try-with-resources block then closes in and out.
				ins.close();
			}
		}
		return true;
	}
	/*
		012.13 程序处理用的信封数据（CMS）解密函数（流模式），使用.p12格式私钥证书。
		参数1:信封数据文件流;参数2:原文路径;参数3:证书文件流;参数4:证书密码
	 */
	public boolean openStreamEnvelope(InputStream encryptedFile,String plainFile,InputStream p12File,String p12Pwd)
		throws Exception{
		// Variant taking caller-owned streams; the envelope and keystore streams are read here but
		// never closed.
		try(FileOutputStream out=new FileOutputStream(plainFile)){
			CMSEnvelopedData ed=new CMSEnvelopedData(encryptedFile);
			RecipientInformationStore recipients=ed.getRecipientInfos();
			Collection<RecipientInformation> c=recipients.getRecipients();
			Iterator<RecipientInformation> it=c.iterator();

			KeyStore ks=KeyStore.getInstance(KEYSTORETYPE);
			// The keystore is loaded straight from the caller's stream, which must be positioned
			// at the start of the PKCS12 data.
			ks.load(p12File,p12Pwd.toCharArray());
			String priKeyName=null;
			if(ks.aliases().hasMoreElements()){
				priKeyName=ks.aliases().nextElement();
			}
			PrivateKey prikey=(PrivateKey)ks.getKey(priKeyName,p12Pwd.toCharArray());

			if(it.hasNext()){
				RecipientInformation recipient=it.next();
				CMSTypedStream cts=recipient.getContentStream(
					new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
				InputStream ins=cts.getContentStream();
				byte[] buffer=new byte[1024];
				int r;
				while((r=ins.read(buffer))>=0){
					out.write(buffer,0,r);
					out.flush();
				}
				ins.close();
			}
		}
		return true;
	}

	/* main Function */
	public static void main(String args[]) throws Exception{
		/*
			012.20 测试方法(信封数据生成/解密函数)
		 */
		// 测试用参数
		String algrorithm="AES128_CBC";
		String sourceData="plain source";
		String certFile="D:\\temp\\cert\\test.cer";
		//生成信封数据并输出
		EnvelopeUtil envelopeUtil=new EnvelopeUtil(algrorithm);
		System.out.println("Algrorithm: "+algrorithm);
		System.out.println("sourceData: "+sourceData);
		System.out.println("certFile: "+certFile);
		// Round trip: the Base64 output is fed straight to openEnvelope, which recovers sourceData
		// only if the .p12 holds the private key that matches the .cer.
		String rslt1=envelopeUtil.envelopeMessage(sourceData,certFile);
		System.out.println("Enveloped Data: "+rslt1+"\n");
		// 测试用参数
		String p12File="D:\\temp\\cert\\test.p12";
		String password="123456";
		System.out.println("p12File: "+p12File);
		System.out.println("password: ******");
		//解密信封数据并输出
		String rslt2=envelopeUtil.openEnvelope(rslt1,p12File,password);
		System.out.println("Open Envelope Data: "+rslt2+"\n");

		/*
			012.21 测试方法(信封数据生成/解密函数（流模式）)
		 */
		// 测试用参数
		String sourceFile="D:\\temp\\cert\\pom.xml";
		String envelopedFile="D:\\temp\\cert\\pom.xml.encrypted";
		//生成信封数据并输出
		envelopeUtil.envelopeStreamMessage(sourceFile,envelopedFile,certFile);
		System.out.println("Source File: "+sourceFile);
		System.out.println("Enveloped File: "+envelopedFile+"\n");
		// 测试用参数
		String openEnvelopedFile="D:\\temp\\cert\\pom.xml.encrypted.decrypted";
		//解密信封数据并输出
		System.out.println("Open Enveloped File: "+openEnvelopedFile+"\n");
		// Decrypts the file written above into a third file, using the same keystore.
		envelopeUtil.openStreamEnvelope(envelopedFile,openEnvelopedFile,p12File,password);
	}
}
