/*
 * Checks AsymCryptUtil and HashUtil by round trips: text and bytes encrypted with one key of a
 * generated pair must come back unchanged with the other key. Keys must also survive loading from
 * Base64 and from a file, and a key from a different pair must fail. Files go to a JUnit temporary
 * directory.
 */
package security.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsymmetricCryptTest {
	@TempDir
	File dir;

	@Test
	void encryptsTextAndFilesWithKeysReadFromBase64AndFiles() throws Exception {
		AsymCryptUtil util = new AsymCryptUtil();
		KeyPair pair = util.GenerateKeyPair(1024);
		// The public key is rebuilt from the Base64 of its encoded form, so the round trip also
		// tests that loader.
		PublicKey pub = util.getPublicKeyFromBase64(Base64.toBase64String(pair.getPublic().getEncoded()));
		File priFile = new File(dir, "pri.der");
		// The private key file holds the raw encoded bytes, not Base64 text.
		Files.write(priFile.toPath(), pair.getPrivate().getEncoded());
		PrivateKey pri = util.getPrivateKeyFromFile(priFile.getPath());

		assertEquals("por clave pública", util.decryptTextByPrivateKey(util.encryptTextByPublicKey("por clave pública", pub), pri));
		// The reverse direction, private key in and public key out, must also give the text back.
		assertEquals("por clave privada", util.decryptTextByPublicKey(util.encryptTextByPrivateKey("por clave privada", pri), pub));

		File enc = new File(dir, "f.enc");
		File dec = new File(dir, "f.dec");
		util.encryptFileByPublicKey("archivo".getBytes(), enc, pub);
		util.decryptFileByPrivateKey(Files.readAllBytes(enc.toPath()), dec, pri);
		assertEquals("archivo", new String(Files.readAllBytes(dec.toPath())));
	}

	@Test
	void anotherKeyCannotDecrypt() throws Exception {
		AsymCryptUtil util = new AsymCryptUtil();
		KeyPair pair = util.GenerateKeyPair(1024);
		KeyPair other = util.GenerateKeyPair(1024);
		String encrypted = util.encryptTextByPublicKey("secreto", pair.getPublic());
		// Any exception passes; the test does not fix which one.
		assertThrows(Exception.class, () -> util.decryptTextByPrivateKey(encrypted, other.getPrivate()));
	}

	@Test
	void hashUtilGivesKnownDigestsInHexAndBase64() throws Exception {
		// Expects upper-case hex when only an algorithm is given and Base64 when that format is
		// named; an unknown format name such as OCTAL must throw.
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", new HashUtil("SHA-256").getHASH("abc"));
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", new HashUtil("MD5", "UTF-8", "BASE64").getHASH("abc".getBytes()));
		assertThrows(Exception.class, () -> new HashUtil("MD5", "UTF-8", "OCTAL").getHASH("abc"));
	}
}
