package security.view.util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The server side of the jCryption 1.x browser library: the RSA key pair whose public part the
 * browser takes from EncryptionServlet, and the decryption of what the browser encrypted with it.
 */
public class JCryptionUtil {

	/** The key pair shared by EncryptionServlet and ActionHelper, made once. */
	public static final KeyPair key = generateKeyPair(512);

	private static KeyPair generateKeyPair(int bits) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(bits);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getPublicKeyExponent(KeyPair keyPair) {
		return ((RSAPublicKey) keyPair.getPublic()).getPublicExponent().toString(16);
	}

	public static String getPublicKeyModulus(KeyPair keyPair) {
		return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16);
	}

	/** The size the browser library gives its big integers for a key of that many bits. */
	public static int getMaxDigits(int keyLength) {
		return keyLength * 2 / 16 + 3;
	}

	/**
	 * The text is space-separated hex blocks, each the RSA encryption (no padding) of a block of
	 * character codes in little-endian order; the plain text starts with two hex digits of a
	 * checksum, which are dropped.
	 */
	public static String decrypt(String encrypted, KeyPair keyPair) {
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		StringBuilder plain = new StringBuilder();
		for (String block : encrypted.trim().split("\\s+")) {
			byte[] bytes = new BigInteger(block, 16).modPow(privateKey.getPrivateExponent(), privateKey.getModulus()).toByteArray();
			for (int i = bytes.length - 1; i >= 0; i--) {
				if (bytes[i] != 0) {
					plain.append((char) (bytes[i] & 0xFF));
				}
			}
		}
		return plain.length() < 2 ? "" : plain.substring(2);
	}
}
