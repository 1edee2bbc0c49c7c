/*
 * Derives symmetric keys and IVs for SymCryptUtil from caller strings. getKeyByPass(password,
 * algorithm) seeds a SHA1PRNG instance with the password bytes and hands it to a KeyGenerator
 * sized by getKeyLength. The one-argument form lets the generator pick its own randomness. getIV
 * copies the IV string's bytes into an array of the cipher's block size.
 */
package security.crypt;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SymKeyManager {
	public static SecretKeySpec getKeyByPass(String password, String algorithm) throws NoSuchAlgorithmException {
		// getting the key length of the algorithm
		int keylen = getKeyLength(algorithm);
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		// SHA1PRNG seeded before its first use gives the same key for the same password
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		// getBytes() uses the platform default charset, so the same non-ASCII password can yield
		// different seed bytes, and so a different key, under a different default charset.
		random.setSeed(password.getBytes());
		kg.init(keylen, random);
		SecretKey sk = kg.generateKey();
		byte[] keyBytes = sk.getEncoded();
		return new SecretKeySpec(keyBytes, algorithm);
	}

	/**
	 * Returns a random key that no password can regenerate, so the caller must keep the returned
	 * key to decrypt later.
	 */
	public static SecretKeySpec getKeyByPass(String algorithm) throws NoSuchAlgorithmException {
		// getting the key length of the algorithm
		int keylen = getKeyLength(algorithm);
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		kg.init(keylen);
		SecretKey sk = kg.generateKey();
		byte[] keyBytes = sk.getEncoded();
		return new SecretKeySpec(keyBytes, algorithm);
	}

	// IV is the given string's bytes, truncated or zero-padded to the block size
	public static byte[] getIV(String iv, String algorithm) throws NoSuchAlgorithmException {

		// Worked example: "demo test iv" is 12 bytes, so DES and DESede keep its first 8, while
		// AES copies all 12 and zero-fills the last 4.
		if (algorithm.equalsIgnoreCase("DES") || algorithm.equalsIgnoreCase("DESede")) {
			byte[] ivBytes = new byte[8];
			byte[] ivSource = iv.getBytes();
			int i = 0;
			for (; i < ivSource.length && i < 8; i++) {
				ivBytes[i] = ivSource[i];
			}
			for (; i < 8; i++) {
				ivBytes[i] = 0;
			}
			return ivBytes;
		}

		if (algorithm.equalsIgnoreCase("AES")) {
			byte[] ivBytes = new byte[16];
			byte[] ivSource = iv.getBytes();
			int i = 0;
			for (; i < ivSource.length && i < 16; i++) {
				ivBytes[i] = ivSource[i];
			}
			for (; i < 16; i++) {
				ivBytes[i] = 0;
			}
			return ivBytes;
		}

		// Any other algorithm name has no IV size here, so the caller gets null.
		return null;
	}

	/**
	 * Key sizes in bits for KeyGenerator.init: 56 for DES, 168 for DESede and 128 for AES. Any
	 * name not listed gives 0.
	 */
	private static int getKeyLength(String algorithm) {

		int len;
		if (algorithm.equalsIgnoreCase("DES")) {
			len = 56;
		} else if (algorithm.equalsIgnoreCase("DESede")) {
			len = 168;
		} else if (algorithm.equalsIgnoreCase("AES")) {
			len = 128;
		} else {
			len = 0;
		}

		return len;

	}
}
