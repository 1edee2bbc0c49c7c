/*
 * Checks the signing and enveloping utilities against keys that TestKeys writes before each test:
 * the p12 file with its password for the private side and the cer file for the public side. Each
 * test seals or signs, then opens or verifies, and expects either the original back or a changed
 * input refused. DigitalSignature works on Base64 keys of a generated pair instead, and the Bouncy
 * Castle CMS classes inspect and build signed data directly.
 */
package security.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureAndEnvelopeTest {
	@TempDir
	File dir;
	TestKeys keys;

	@BeforeEach
	void keys() throws Exception {
		// Runs before each test, so each test gets keys of its own in its own temporary directory.
		keys = new TestKeys(dir, "receptor");
	}

	@Test
	void signUtilSignsAndVerifiesAndRefusesTamperedData() throws Exception {
		SignUtil util = new SignUtil("SHA256withRSA");
		String signed = util.signData("mensaje", keys.p12.getPath(), TestKeys.PASSWORD);
		assertTrue(util.verifySignedData("mensaje", signed, keys.cer.getPath()));
		// One changed word in the text must make verification return false rather than throw.
		assertFalse(util.verifySignedData("mensaje alterado", signed, keys.cer.getPath()));
		// The stream overloads get one new stream for signing and another for verifying, since a
		// stream can be read only once.
		String streamSigned = util.signData(new ByteArrayInputStream("flujo".getBytes()), keys.p12.getPath(), TestKeys.PASSWORD);
		assertTrue(util.verifySignedData(new ByteArrayInputStream("flujo".getBytes()), streamSigned, keys.cer.getPath()));
	}

	@Test
	void digitalSignatureUsesBase64Keys() throws Exception {
		KeyPair pair = new AsymCryptUtil().GenerateKeyPair(1024);
		String pri = Base64.toBase64String(pair.getPrivate().getEncoded());
		String pub = Base64.toBase64String(pair.getPublic().getEncoded());
		String signature = DigitalSignature.signature("datos", pri);
		assertTrue(DigitalSignature.verifySignature("datos", signature, pub));
		assertFalse(DigitalSignature.verifySignature("otros datos", signature, pub));
		// The default signature must also verify when SHA256withRSA is named, which ties the
		// default to that algorithm.
		assertTrue(DigitalSignature.verifySignature("datos", signature, pub, "SHA256withRSA"));
		assertTrue(DigitalSignature.verifySignature("datos", DigitalSignature.signature("datos", pri, "SHA256withRSA"), pub, "SHA256withRSA"));
	}

	@Test
	void envelopeUtilOpensWhatItSealsAsStringAndStream() throws Exception {
		// The cipher is chosen by name; the string form returns sealed text, while the file form
		// writes files and returns true on success.
		EnvelopeUtil util = new EnvelopeUtil("DES_EDE3_CBC");
		String sealed = util.envelopeMessage("sobre digital", keys.cer.getPath());
		assertEquals("sobre digital", util.openEnvelope(sealed, keys.p12.getPath(), TestKeys.PASSWORD));

		File plain = new File(dir, "plain.txt");
		Files.write(plain.toPath(), "contenido".getBytes());
		File sealedFile = new File(dir, "plain.env");
		File opened = new File(dir, "plain.out");
		assertTrue(util.envelopeStreamMessage(plain.getPath(), sealedFile.getPath(), keys.cer.getPath()));
		assertTrue(util.openStreamEnvelope(sealedFile.getPath(), opened.getPath(), keys.p12.getPath(), TestKeys.PASSWORD));
		assertEquals("contenido", new String(Files.readAllBytes(opened.toPath())));
	}

	@Test
	void digitalEnvelopeBcSealsOpensAndVerifiesSignedData() throws Exception {
		DigitalEnvelope_BC envelope = new DigitalEnvelope_BC();
		String sealed = envelope.envelopeMessage("mensaje BC", keys.cer.getPath(), "UTF-8");
		assertEquals("mensaje BC", envelope.openEnvelope(sealed, keys.p12.getPath(), TestKeys.PASSWORD, "UTF-8"));

		String signed = envelope.signMessage("firmado", "UTF-8", keys.p12.getPath(), TestKeys.PASSWORD);
		// Whitespace such as line breaks is removed so that only Base64 characters reach the
		// decoder.
		byte[] signedData = Base64.decode(signed.replaceAll("\\s", ""));
		assertTrue(envelope.signedDataVerify(signedData));
		// Reads the digest algorithm of the first signer and requires it to be SHA-256.
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(),
				new CMSSignedData(signedData).getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
		// Flipping the lowest bit of one byte near the end must make verification fail.
		signedData[signedData.length - 10] ^= 1;
		assertFalse(envelope.signedDataVerify(signedData));
		// signed data that no signer signed is not verified
		byte[] unsigned = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray("sin firma".getBytes()), true).getEncoded();
		// The data is built with its content included but with no signer, so the missing signature
		// is the only cause of the false result.
		assertFalse(envelope.signedDataVerify(unsigned));
	}
}
