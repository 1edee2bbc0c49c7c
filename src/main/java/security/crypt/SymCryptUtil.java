/*
 * Password-based symmetric encryption and decryption in CBC mode with PKCS5 padding, for strings
 * (as Base64 text), byte arrays, streams and files. Every public operation builds its own Cipher
 * in the same way: a key from SymKeyManager.getKeyByPass(password, algorithm), an IV from
 * SymKeyManager.getIV(iv, algorithm), and then init in the needed mode, so calls share no cipher
 * state. The data then goes through doFinal, through a CipherInputStream read loop, or into a
 * CipherOutputStream write loop. Decryption gives back the plaintext only with the same algorithm,
 * password and IV string that were used to encrypt.
 */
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

public class SymCryptUtil {
	private String ALGORITHM;
	/**
	 * Full transformation passed to Cipher.getInstance; for example "DESede" becomes
	 * "DESede/CBC/PKCS5Padding". The bare ALGORITHM is what key and IV sizing use.
	 */
	private String ALGORITHM_MODE;
	/**
	 * Charset for turning strings into plaintext bytes and back, so the string encrypt and decrypt
	 * agree on it.
	 */
	private final String ENCODING = "UTF-8";

	public SymCryptUtil(String algorithm) {
		ALGORITHM = algorithm;
		ALGORITHM_MODE = algorithm + "/CBC/PKCS5Padding";
	}

	/**
	 * Runs each overload once with the same password and IV string. The decrypt steps read the
	 * .encrypted1 file written by the second step, so the encryption steps have to run first; any
	 * exception stops the rest and is printed.
	 */
	public static void main(String[] args) {

		try {

			SymCryptUtil symCrypt = new SymCryptUtil("DESede");

			String password = "demo test password";
			String iv = "demo test iv";

			System.out.println("Algrorithm: " + symCrypt.ALGORITHM);
			System.out.println("Password: ******");
			System.out.println("IV: " + iv + "\n");

			System.out.println("Method: String encrypt(String plain, String password, String iv)");
			String plainMessage = "test symcrypt algrorithm";
			// Worked example: the message is 24 UTF-8 bytes. DESede's block is 8 bytes, and PKCS5
			// adds a full block when the length is already a multiple, so the ciphertext is 32
			// bytes, which Base64 prints as 44 characters.
			String encryptedMessage = symCrypt.encrypt(plainMessage, password, iv);
			System.out.println("Plain Message: " + plainMessage);
			System.out.println("Encrypted Message: " + encryptedMessage + "\n");

			System.out.println("Method: boolean encrypt(String plainFile, String encryptedFile, String password, String iv)");
			String plainFile = "D:\\temp\\create-pass.py";
			String encryptedFile = plainFile + ".encrypted1";
			if (symCrypt.encrypt(plainFile, encryptedFile, password, iv)) {
				System.out.println("Plain File: " + plainFile);
				System.out.println("Encrypted File: " + encryptedFile + "\n");
			}
			
			System.out.println("Method: CipherInputStream encrypt(InputStream plainInputStream, String password, String iv)");
			plainFile = "D:\\temp\\create-pass.py";
			encryptedFile = plainFile + ".encrypted2";
			FileInputStream fis = new FileInputStream(plainFile);
			FileOutputStream fos = new FileOutputStream(encryptedFile);
			// Encryption happens as bytes are read from cis; the padded last block comes out only
			// once fis reaches its end.
			CipherInputStream cis = symCrypt.encrypt(fis, password, iv);
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = cis.read(buffer)) > 0) {
				// writes the encrypted bytes in the output stream
				fos.write(buffer, 0, r);
			}
			fis.close();
			fos.close();
			cis.close();
			System.out.println("Plain File: " + plainFile);
			System.out.println("Encrypted File: " + encryptedFile + "\n");
			
			System.out.println("Method: boolean encrypt(InputStream plainInputStream, String encryptedFile, String password,  String iv)");
			plainFile = "D:\\temp\\create-pass.py";
			encryptedFile = plainFile + ".encrypted3";
			fis = new FileInputStream(plainFile);
			if (symCrypt.encrypt(fis, encryptedFile, password, iv)) {
				System.out.println("Plain File: " + plainFile);
				System.out.println("Encrypted File: " + encryptedFile + "\n");
			}
			fis.close();
			
			System.out.println("Method: String decrypt(String encrypted, String password, String iv)");
			plainMessage = symCrypt.decrypt(encryptedMessage, password, iv);
			System.out.println("Encrypted Message: " + encryptedMessage);
			System.out.println("Plain Message: " + plainMessage + "\n");
			
			System.out.println("Method: CipherOutputStream decrypt(OutputStream plainOutputStream, String password, String iv)");
			encryptedFile = "D:\\temp\\create-pass.py.encrypted1";
			String decryptedFile = encryptedFile + ".decrypted1";
			fis = new FileInputStream(encryptedFile);
			fos = new FileOutputStream(decryptedFile);
			// Bytes written to cos are decrypted into fos. Closing cos before fos below runs the
			// final step, which strips the padding and writes the last block into fos.
			CipherOutputStream cos = symCrypt.decrypt(fos, password, iv);
			buffer = new byte[1024];
			r = 0;
			while ((r = fis.read(buffer)) > 0) {
				cos.write(buffer, 0, r);
			}
			cos.close();
			fos.close();
			fis.close();
			System.out.println("Encrypted File: " + encryptedFile);
			System.out.println("Decrypted File: " + decryptedFile + "\n");
			
			System.out.println("Method: boolean decrypt(InputStream encryptedInputStream, String plainFile,\tString password, String iv))");
			encryptedFile = "D:\\temp\\create-pass.py.encrypted1";
			decryptedFile = encryptedFile + ".decrypted2";
			fis = new FileInputStream(encryptedFile);
			if (symCrypt.decrypt(fis, decryptedFile, password, iv)) {
				System.out.println("Encrypted File: " + encryptedFile);
				System.out.println("Decrypted File: " + decryptedFile + "\n");
			}
			fis.close();
			
			System.out.println("Method: boolean decrypt(String encryptedFile, String plainFile,\tString password, String iv)");
			encryptedFile = "D:\\temp\\create-pass.py.encrypted1";
			decryptedFile = encryptedFile + ".decrypted3";
			if (symCrypt.decrypt(encryptedFile, decryptedFile, password, iv)) {
				System.out.println("Encrypted File: " + encryptedFile);
				System.out.println("Decrypted File: " + decryptedFile + "\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the Base64 text of the encrypted UTF-8 bytes; decrypt(String, String, String)
	 * reverses it. Errors are printed and then rethrown, so callers still see them.
	 */
	public String encrypt(String plain, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.ENCRYPT_MODE, key, ips);

			byte[] byteencrypted = plain.getBytes(ENCODING);
			byte[] result = cipher.doFinal(byteencrypted);

			return Base64.encode(result);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Only wraps the caller's stream and reads nothing here. The caller reads ciphertext from the
	 * returned stream and is the one who closes it.
	 */
	public CipherInputStream encrypt(InputStream plainInputStream, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.ENCRYPT_MODE, key, ips);

			return new CipherInputStream(plainInputStream, cipher);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads the caller's stream through the cipher into encryptedFile, and FileOutputStream
	 * replaces any file already there. Returns true on completion; a failure comes out as an
	 * exception, never as false. Closing cis also closes plainInputStream.
	 */
	public boolean encrypt(InputStream plainInputStream, String encryptedFile, String password, String iv) throws Exception {
		CipherInputStream cis = null;
		FileOutputStream fos = null;
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.ENCRYPT_MODE, key, ips);
			
			cis = new CipherInputStream(plainInputStream, cipher);
			
			fos = new FileOutputStream(encryptedFile);

			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = cis.read(buffer)) > 0) {
				// writes the encrypted bytes in the output stream
				fos.write(buffer, 0, r);
			}
			
			cis.close();
			fos.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Also covers the failure path, where it closes whichever streams were opened before
			// the exception.
			if (cis != null) {
				cis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Same flow as the stream overload, but it opens plainFile itself and closes it as well.
	 */
	public boolean encrypt(String plainFile, String encryptedFile, String password, String iv) throws Exception {
		InputStream  is = null;
		CipherInputStream cis = null;
		FileOutputStream fos = null;
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.ENCRYPT_MODE, key, ips);
			
			is = new FileInputStream(plainFile);
			
			cis = new CipherInputStream(is, cipher);
			
			fos = new FileOutputStream(encryptedFile);

			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = cis.read(buffer)) > 0) {
				// writes the encrypted bytes in the output stream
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
			if (cis != null) {
				cis.close();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Expects the Base64 text produced by encrypt(String, String, String). doFinal throws if the
	 * decrypted bytes do not end in valid PKCS5 padding.
	 */
	public String decrypt(String encrypted, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.DECRYPT_MODE, key, ips);

			byte[] bencrypted = Base64.decode(encrypted);
			byte[] result = cipher.doFinal(bencrypted);

			return new String(result, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Raw-byte counterpart of the string decrypt, with no Base64 step and no charset conversion.
	 */
	public byte[] decrypt(byte[] encrypted, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.DECRYPT_MODE, key, ips);

			return cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Wraps an output stream so that ciphertext written to the returned stream arrives in
	 * plainOutputStream as plaintext. The caller must close the returned stream, because the final
	 * block is only emitted then.
	 */
	public CipherOutputStream decrypt(OutputStream plainOutputStream, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv, ALGORITHM));

			cipher.init(Cipher.DECRYPT_MODE, key, ips);
			
			return new CipherOutputStream(plainOutputStream, cipher);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Copies encryptedInputStream into a CipherOutputStream over decryptedFile. The caller's input
	 * stream is left open; this method closes only the output streams.
	 */
	public boolean decrypt(InputStream encryptedInputStream, String decryptedFile,
			String password, String iv) throws Exception {
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv,
					ALGORITHM));

			cipher.init(Cipher.DECRYPT_MODE, key, ips);
			
			fos = new FileOutputStream(decryptedFile);
			cos = new CipherOutputStream(fos, cipher);
			
			byte[] buffer = new byte[1024];
			int r = 0;
			while((r = encryptedInputStream.read(buffer)) > 0) {
				cos.write(buffer, 0, r);  
			}
				
			// Closing cos first lets the cipher finish and write its last block into fos before
			// fos is closed.
			cos.close();
			fos.close();
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null) {
				cos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Opens decryptedFile before encryptedFile, so a missing input file still leaves behind an
	 * empty output file.
	 */
	public boolean decrypt(String encryptedFile, String decryptedFile,
			String password, String iv) throws Exception {
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		FileInputStream fis = null;
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);

			IvParameterSpec ips = new IvParameterSpec(SymKeyManager.getIV(iv,
					ALGORITHM));

			cipher.init(Cipher.DECRYPT_MODE, key, ips);
			
			fos = new FileOutputStream(decryptedFile);
			cos = new CipherOutputStream(fos, cipher);
			
			fis = new FileInputStream(encryptedFile);
			
			byte[] buffer = new byte[1024];
			int r = 0;
			while((r = fis.read(buffer)) > 0) {
				cos.write(buffer, 0, r);  
			}
				
			cos.close();
			fis.close();
			fos.close();
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null) {
				cos.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

}
