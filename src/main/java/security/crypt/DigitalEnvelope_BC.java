/*
 * Builds and opens CMS messages with the Bouncy Castle provider. It makes attached SHA256withRSA
 * signatures, and enveloped data whose content is encrypted with AES-128-CBC under a key wrapped
 * for a single X.509 recipient certificate. The string methods exchange Base64 text, while the
 * stream methods copy files or streams through the CMS generators and parsers in 1024-byte chunks.
 * Private keys come from a PKCS12 keystore, using the first alias it enumerates, and recipient
 * certificates come from a .cer file or stream. The constructor registers the provider that every
 * "BC" lookup below depends on.
 */
package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/***************************************************************************************************
 * 基于bc框架的数字信封
 *
 */
public class DigitalEnvelope_BC {

	/**
	 * Keystore type used by signMessage and every open method to load the key file; changing it
	 * changes which key files load.
	 */
	private String ksType = "PKCS12";

	public DigitalEnvelope_BC() {
		// Installs the provider under the name "BC"; envelopeMessage and the stream methods
		// request "BC" without adding it themselves, so they rely on an instance having been
		// constructed; adding an already-installed provider is a no-op returning -1.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 签名函数
	 * 
	 * @param srcMsg
	 *            源信息
	 * @param charSet
	 *            字符编码
	 * @param certPath
	 *            证书文件路径
	 * @param certPwd
	 *            证书密码
	 * @return 返回签名信息
	 */
	public String signMessage(String srcMsg, String charSet, String certPath, String certPwd) throws Exception {
		String priKeyName = null;
		char[] passphrase = certPwd.toCharArray();
		try {
			Provider provider = new BouncyCastleProvider();
			Security.addProvider(provider);
			KeyStore ks = KeyStore.getInstance(ksType);
			try (InputStream p12In = new FileInputStream(certPath)) {
				ks.load(p12In, passphrase);
			}
			// Takes the first enumerated alias; with several entries the choice follows the
			// keystore's enumeration order, and with none priKeyName stays null for the lookups
			// below.
			if (ks.aliases().hasMoreElements()) {
				priKeyName = ks.aliases().nextElement();
			}
			Certificate cert = ks.getCertificate(priKeyName);
			// The same password opens both the keystore and the key entry, so a PKCS12 file with a
			// separate key password will not load here.
			PrivateKey prikey = (PrivateKey) ks.getKey(priKeyName, passphrase);
			X509Certificate cerx509 = (X509Certificate) cert;
			List<Certificate> certList = new ArrayList<>();
			certList.add(cerx509);

			// The verifier checks exactly these bytes, so signer and verifier must agree on
			// charSet.
			CMSTypedData msg = new CMSProcessableByteArray(srcMsg.getBytes(charSet));
			Store<X509CertificateHolder> certs = new JcaCertStore(certList);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			ContentSigner sha256Signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(prikey);
			// The digest calculator computes the message digest and signed attributes;
			// sha256Signer then signs them with prikey, and cerx509 identifies the signer in the
			// SignerInfo.
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(sha256Signer, cerx509));
			// Embeds the signer certificate so signedDataVerify can find the public key inside the
			// message itself.
			gen.addCertificates(certs);
			// Passing true encapsulates the content, so the result carries message, certificate
			// and signature together.
			CMSSignedData sigData = gen.generate(msg, true);
			return Base64.encode(sigData.getEncoded());
		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the exception rethrown unchanged, so callers still
			// see the failure.
			throw e;
		}
	}

	/**
	 * 验证签名
	 * 
	 * @param signedData
	 *            签名信息
	 * @return true|false
	 */
	public boolean signedDataVerify(byte[] signedData) {
		boolean verifyRet = false; // 签名验证结果，是否验证成功
		try {
			// Expects raw DER bytes; a string from signMessage must be Base64-decoded by the
			// caller first.
			CMSSignedData sign = new CMSSignedData(signedData);
			Security.addProvider(new BouncyCastleProvider());
			Store<X509CertificateHolder> certs = sign.getCertificates();
			SignerInformationStore signers = sign.getSignerInfos();
			Collection<SignerInformation> c = signers.getSigners();
			Iterator<SignerInformation> it = c.iterator();
			// Every signer must pass: the first failure sets false and stops the loop; with zero
			// signers the loop never runs and false is returned.
			while (it.hasNext()) {
				SignerInformation signer = it.next();
				// Looks up the embedded certificate whose issuer/serial or key identifier matches
				// the signer; if none matches, certIt.next() throws and the catch returns false.
				Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());
				Iterator<X509CertificateHolder> certIt = certCollection.iterator();
				X509CertificateHolder cert = certIt.next();
				if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
					verifyRet = true;
				} else {
					verifyRet = false;
					break;
				}
			}
			return verifyRet;
		} catch (Exception e) {
			verifyRet = false;
			e.printStackTrace();
			System.out.println("验证数字签名失败");
		}
		return verifyRet;
	}

	/**
	 * 创建数字信封
	 * 
	 * @param srcMsg
	 *            源信息
	 * @param certPath
	 *            证书所在目录,这里是.cer文件
	 * @param charSet
	 *            字符编码
	 * @return BASE64后的信息
	 * @throws Exception
	 */
	public String envelopeMessage(String srcMsg, String certPath, String charSet) throws Exception {
		// Needs the "BC" provider registered by the constructor, otherwise getInstance throws
		// NoSuchProviderException.
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate cert;
		try (InputStream bais = new FileInputStream(certPath)) {
			cert = (X509Certificate) certificatefactory.generateCertificate(bais);
		}
		CMSTypedData msg = new CMSProcessableByteArray(srcMsg.getBytes(charSet));
		// 创建信封数据生成类
		CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
		// Key transport: the per-message AES key is encrypted with the certificate's public key,
		// so only the matching private key can open the envelope.
		edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider("BC"));
		// A fresh random AES-128 key and IV are generated for each call, so enveloping the same
		// text twice gives different output.
		CMSEnvelopedData ed = edGen.generate(msg,
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
		return Base64.encode(ed.getEncoded());
	}

	/**
	 * 基于流的方法
	 * @param plainFile 文件
	 * @param encryptedFile 加密后输出文件
	 * @param certFile .cer证书文件
	 * @param charSet 字符集
	 * @return 是否加密成功
	 * @throws Exception 
	 */
	public boolean envelopeStreamMessage(String plainFile, String encryptedFile, String certFile, String charSet) throws Exception {
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate recipientCert;
		try (InputStream bais = new FileInputStream(certFile)) {
			recipientCert = (X509Certificate) certificatefactory.generateCertificate(bais);
		}
		try (FileInputStream in = new FileInputStream(plainFile);
				FileOutputStream out = new FileOutputStream(encryptedFile)) {
			CMSEnvelopedDataStreamGenerator edStrGen = new CMSEnvelopedDataStreamGenerator();
			edStrGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC"));
			// open writes the CMS header to out and returns a stream that encrypts whatever is
			// written to it.
			OutputStream edOut = edStrGen.open(out,
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
			byte[] buffer = new byte[1024];
			int r = 0;
			// read returns -1 only at end of file; a read of 0 bytes writes nothing and the loop
			// continues.
			while ((r = in.read(buffer)) >= 0) {
				edOut.write(buffer, 0, r);
				edOut.flush();
			}
			// Closing edOut flushes the final padded cipher block and the structure's trailer; it
			// must happen before the try block closes out, or the file is left incomplete.
			edOut.close();
		}
		// Success is reported as true; failures surface only as exceptions.
		return true;
	}
	/**
	 * 基于流的方法2
	 * @param plainFile 明文输入流
	 * @param encryptedFile 加密后输出文件
	 * @param cert .cer证书输入流
	 * @param charSet 字符集
	 * @return 是否加密成功
	 * @throws Exception 
	 */
	public boolean envelopeStreamMessage(InputStream plainFile, String encryptedFile, InputStream cert, String charSet) throws Exception {
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "BC");
		// The cert and plainFile streams belong to the caller and are read but not closed here.
		X509Certificate recipientCert = (X509Certificate) certificatefactory.generateCertificate(cert);
		try (FileOutputStream out = new FileOutputStream(encryptedFile)) {
			CMSEnvelopedDataStreamGenerator edStrGen = new CMSEnvelopedDataStreamGenerator();
			edStrGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC"));
			OutputStream edOut = edStrGen.open(out,new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = plainFile.read(buffer)) >= 0) {
				edOut.write(buffer, 0, r);
				edOut.flush();
			}
			edOut.close();
		}
		return true;
	}

	/**
	 * 解密数字信息
	 * 
	 * @param encode
	 *            BASE64后的信息
	 * @param p12Path
	 *            密钥文件路径
	 * @param certPwd
	 *            密钥密码
	 * @param charSet
	 *            字符集
	 * @return 解密的信息
	 * @throws Exception
	 */
	public String openEnvelope(String encode, String p12Path, String certPwd, String charSet) throws Exception {

		// The Base64 text is ASCII, so the default charset of getBytes does not change the decoded
		// DER bytes.
		CMSEnvelopedData ed = new CMSEnvelopedData(Base64.decode(encode.getBytes()));
		RecipientInformationStore recipients = ed.getRecipientInfos();
		Collection<RecipientInformation> c = recipients.getRecipients();
		Iterator<RecipientInformation> it = c.iterator();
		KeyStore ks = KeyStore.getInstance(ksType);
		try (FileInputStream p12In = new FileInputStream(p12Path)) {
			ks.load(p12In, certPwd.toCharArray());
		}
		String priKeyName = null;
		if (ks.aliases().hasMoreElements()) {
			priKeyName = ks.aliases().nextElement();
		}
		PrivateKey prikey = (PrivateKey) ks.getKey(priKeyName, certPwd.toCharArray());
		byte[] recData = null;
		// Only the first recipient is tried; with none, recData stays null and the String
		// constructor throws NullPointerException.
		if (it.hasNext()) {
			RecipientInformation recipient = it.next();
			// Unwraps the AES key with prikey and then decrypts the whole content into memory.
			recData = recipient.getContent(new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
		}
		// charSet must match the one used in envelopeMessage to recover the original text.
		return new String(recData, charSet);
	}

	/**
	 * 基于流的方法
	 * @param encryptedFile 加密后文件
	 * @param plainFile 解密后文件
	 * @param p12File 密钥文件
	 * @param certPwd 密钥文件密码
	 * @param charSet 字符集
	 * @return 是否解密成功
	 * @throws Exception
	 */
	public boolean openStreamEnvelope(String encryptedFile, String plainFile, String p12File, String certPwd, String charSet) throws Exception {
		try (FileInputStream in = new FileInputStream(encryptedFile);
				FileOutputStream out = new FileOutputStream(plainFile)) {
			// Parses the enveloped structure from in, which stays open until decryption has
			// finished.
			CMSEnvelopedData ed = new CMSEnvelopedData(in);
			RecipientInformationStore recipients = ed.getRecipientInfos();
			Collection<RecipientInformation> c = recipients.getRecipients();
			Iterator<RecipientInformation> it = c.iterator();
			KeyStore ks = KeyStore.getInstance(ksType);
			try (FileInputStream p12In = new FileInputStream(p12File)) {
				ks.load(p12In, certPwd.toCharArray());
			}
			String priKeyName = null;
			if (ks.aliases().hasMoreElements()) {
				priKeyName = ks.aliases().nextElement();
			}
			PrivateKey prikey = (PrivateKey) ks.getKey(priKeyName, certPwd.toCharArray());
			if (it.hasNext()) {
				RecipientInformation recipient = it.next();
				// The returned stream decrypts lazily as it is read, so large files are handled
				// chunk by chunk.
				CMSTypedStream cts = recipient.getContentStream(new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
				InputStream ins = cts.getContentStream();
				byte[] buffer = new byte[1024];
				int r = 0;
				while ((r = ins.read(buffer)) >= 0) {
					out.write(buffer, 0, r);
					out.flush();
				}
				ins.close();
			}
		}
		// If the envelope lists no recipient, the plain file is still created, left empty, and
		// true is returned.
		return true;
	}

	/**
	 * 基于流的方法
	 * @param encryptedFile 加密后文件
	 * @param plainFile 解密后文件
	 * @param p12File 密钥文件
	 * @param certPwd 密钥文件密码
	 * @param charSet 字符集
	 * @return 是否解密成功
	 * @throws Exception
	 */
	public boolean openStreamEnvelope(InputStream encryptedFile, String plainFile, InputStream p12File, String certPwd, String charSet) throws Exception {
		try (FileOutputStream out = new FileOutputStream(plainFile)) {
			CMSEnvelopedData ed = new CMSEnvelopedData(encryptedFile);
			RecipientInformationStore recipients = ed.getRecipientInfos();
			Collection<RecipientInformation> c = recipients.getRecipients();
			Iterator<RecipientInformation> it = c.iterator();
			KeyStore ks = KeyStore.getInstance(ksType);
			// p12File is consumed by load but left for the caller to close.
			ks.load(p12File, certPwd.toCharArray());
			String priKeyName = null;
			if (ks.aliases().hasMoreElements()) {
				priKeyName = ks.aliases().nextElement();
			}
			PrivateKey prikey = (PrivateKey) ks.getKey(priKeyName, certPwd.toCharArray());
			if (it.hasNext()) {
				RecipientInformation recipient = it.next();
				CMSTypedStream cts = recipient.getContentStream(new JceKeyTransEnvelopedRecipient(prikey).setProvider("BC"));
				InputStream ins = cts.getContentStream();
				byte[] buffer = new byte[1024];
				int r = 0;
				while ((r = ins.read(buffer)) >= 0) {
					out.write(buffer, 0, r);
					out.flush();
				}
				ins.close();
			}
		}
		return true;
	}

	/**
	 * Demo round trip: envelope a string and open it with the matching PKCS12 file, then do the
	 * same for a file through the stream methods.
	 */
	public static void main(String[] args) throws Exception {
		DigitalEnvelope_BC de = new DigitalEnvelope_BC();

		String rslt1 = de.envelopeMessage("source plain1", "D:\\temp\\cert\\test.cer", "UTF-8");
		System.out.println(rslt1);

		System.out.println("\n");
		// 解信封
		String rslt2 = de.openEnvelope(rslt1, "D:\\temp\\cert\\test.p12", "123456", "UTF-8");

		System.out.println(rslt2);

		de.envelopeStreamMessage("D:\\temp\\cert\\pom.xml", "D:\\temp\\cert\\pom.xml.encrypted",
				"D:\\temp\\cert\\test.cer", "UTF-8"); // 基于流的信封
		de.openStreamEnvelope("D:\\temp\\cert\\pom.xml.encrypted", "D:\\temp\\cert\\pom.xml.encrypted.decrypted",
				"D:\\temp\\cert\\test.p12", "123456", "UTF-8"); // 基于流的信封

	}

}
