/*
 * Builds, on construction, a 2048-bit RSA key pair, a self-signed X.509 certificate for it and a
 * PKCS12 store holding the private key, and writes both into the given directory under the given
 * name. Subject and issuer are the same CN, the serial is 1, and validity runs from now for
 * 86400000 ms, that is one day.
 */
package security.crypt;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Makes a self-signed certificate (.cer) and its PKCS12 key store (.p12) for the tests. */
class TestKeys {
	static final String PASSWORD = "123456";
	final File cer;
	final File p12;

	TestKeys(File dir, String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=" + name);
		Date now = new Date();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				subject, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), subject, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		cer = new File(dir, name + ".cer");
		Files.write(cer.toPath(), cert.getEncoded());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store in memory. The key entry uses the name as
		// alias, the same password as the store and a chain of this one certificate.
		ks.load(null, null);
		ks.setKeyEntry(name, pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
		p12 = new File(dir, name + ".p12");
		try (FileOutputStream out = new FileOutputStream(p12)) {
			ks.store(out, PASSWORD.toCharArray());
		}
	}
}
