/*
 * Checks the symmetric helpers by round trips: text, byte arrays, streams and files are encrypted
 * with a password and an initial-vector string and must decrypt back to the same content. The AES
 * helper is tried in all three forms, and the Triple DES helper and the algorithm-named utility
 * through files and strings. A last test shows what a wrong password or vector yields and how long
 * the derived vector is per algorithm.
 */
package security.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymmetricCryptTest {
	@TempDir
	File dir;

	@Test
	void aesEncryptsAndDecryptsStringsBytesAndStreams() throws Exception {
		String encrypted = AESEnhance.encrypt("texto secreto", "clave", "vector");
		assertNotEquals("texto secreto", encrypted);
		assertEquals("texto secreto", AESEnhance.decrypt(encrypted, "clave", "vector"));

		byte[] plain = "flujo de datos".getBytes("UTF-8");
		// The stream form returns a readable stream of cipher bytes, and the byte-array decrypt
		// below must accept them, so both forms derive key and vector alike.
		InputStream cipherStream = AESEnhance.encrypt(new ByteArrayInputStream(plain), "clave", "vector");
		byte[] cipherBytes = cipherStream.readAllBytes();
		assertArrayEquals(plain, AESEnhance.decrypt(cipherBytes, "clave", "vector"));

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// Here decrypt wraps the sink: bytes written to the wrapper arrive in the sink as plain
		// text. The sink is read only after the try block has closed the wrapper.
		try (OutputStream out = AESEnhance.decrypt(sink, "clave", "vector")) {
			out.write(cipherBytes);
		}
		assertArrayEquals(plain, sink.toByteArray());
	}

	@Test
	void tripleDesAndSymCryptUtilRoundTripFiles() throws Exception {
		File plain = new File(dir, "plain.txt");
		Files.write(plain.toPath(), "contenido del archivo".getBytes("UTF-8"));
		File encrypted = new File(dir, "plain.enc");
		File decrypted = new File(dir, "plain.dec");

		assertTrue(TripleDESEnhance.encrypt(plain.getPath(), encrypted.getPath(), "clave", "iv"));
		assertTrue(TripleDESEnhance.decrypt(encrypted.getPath(), decrypted.getPath(), "clave", "iv"));
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(decrypted.toPath()));
		assertEquals("hola", TripleDESEnhance.decrypt(TripleDESEnhance.encrypt("hola", "clave", "iv"), "clave", "iv"));

		SymCryptUtil util = new SymCryptUtil("AES");
		assertTrue(util.encrypt(new ByteArrayInputStream("otro".getBytes()), encrypted.getPath(), "p", "iv"));
		// Decryption reads from an open file stream and writes to a path, the reverse pairing of
		// the encrypt call above.
		assertTrue(util.decrypt(new java.io.FileInputStream(encrypted), decrypted.getPath(), "p", "iv"));
		assertEquals("otro", new String(Files.readAllBytes(decrypted.toPath())));
		assertEquals("uno", util.decrypt(util.encrypt("uno", "p", "iv"), "p", "iv"));
	}

	@Test
	void wrongPasswordOrIvDoesNotGiveThePlainText() throws Exception {
		String encrypted = AESEnhance.encrypt("texto secreto de prueba", "clave", "vector");
		// A wrong password ends in a padding failure rather than garbage, while the wrong vector
		// checked next decrypts without error to different text.
		assertThrows(BadPaddingException.class, () -> AESEnhance.decrypt(encrypted, "otra", "vector"));
		assertNotEquals("texto secreto de prueba", AESEnhance.decrypt(encrypted, "clave", "otro vector"));
		// The vector string is fitted to a fixed length per algorithm whatever its own length: one
		// character still gives 16 bytes for AES, and a long phrase gives 8 for DESede.
		assertEquals(16, SymKeyManager.getIV("x", "AES").length);
		assertEquals(8, SymKeyManager.getIV("a long initial vector", "DESede").length);
	}
}
