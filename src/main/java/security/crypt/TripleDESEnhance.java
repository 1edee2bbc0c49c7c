/*
 * Encrypts and decrypts data with Triple DES in CBC mode with PKCS5 padding. Each method builds a
 * new Cipher from a key that SymKeyManager.getKeyByPass derives from the password and an IV that
 * SymKeyManager.getIV derives from the iv string, so encryption and decryption must use the same
 * pair. The String methods carry ciphertext as Base64 text, and the byte[] method works on raw
 * bytes. The stream methods wrap a stream so bytes are transformed as they pass through it, and
 * the file methods copy through such a stream in 1024-byte chunks. The class holds no state
 * besides its constants, and every failure is printed and then rethrown.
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

public class TripleDESEnhance {
	/**
	 * Name given to SymKeyManager for the key and the IV; the full transformation in
	 * ALGORITHM_3DES is what the Cipher uses. DESede has 8-byte blocks and PKCS5 padding always
	 * adds one to eight bytes, so a 5-byte input encrypts to 8 bytes and an 8-byte input to 16.
	 */
	private static final String Algorithm = "DESede";

	// Algorithm/mode/padding
	public static final String ALGORITHM_3DES = "DESede/CBC/PKCS5Padding";

	// 定义加密字符集编码　　　
	private static final String ENCODING = "utf-8";

	/**
	 * Encryption data
	 */
	public static String encrypt(String src, String password, String iv) throws Exception {
		try {
			// Create Cipher
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.ENCRYPT_MODE, key,ips);
			// The UTF-8 bytes are encrypted, and decrypt(String) decodes with the same ENCODING,
			// so non-ASCII text round-trips.
			byte[] byteContent = src.getBytes(ENCODING);
			// do encryption
			byte[] result = cipher.doFinal(byteContent);
			// The ciphertext is Base64-encoded so that arbitrary bytes can be returned as a
			// String; decrypt(String) decodes it before decrypting.
			return Base64.encode(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing after printing means callers still see the failure and never get a
			// partial result.
			throw e;
		}
	}
	
	/**
	 * Nothing is encrypted until the caller reads the returned stream, and the padded final block
	 * appears only once src is exhausted; closing the returned stream also closes src.
	 */
	public static CipherInputStream encrypt(InputStream src, String password, String iv) throws Exception {
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.ENCRYPT_MODE, key,ips);
			return new CipherInputStream(src,cipher);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * Returns true on success and otherwise throws, so it never returns false; savefile is created
	 * or truncated before any data is copied.
	 */
	public static boolean encrypt(InputStream src, String savefile, String password, String iv) throws Exception {
		CipherInputStream cis =null;
		FileOutputStream fos = null;
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.ENCRYPT_MODE, key,ips);
			cis=new CipherInputStream(src,cipher);
					
			fos = new FileOutputStream(savefile);

			byte[] buffer = new byte[1024];
			int r = 0;
			// The loop ends when read returns -1 at the end of the encrypted stream.
			while ((r = cis.read(buffer)) > 0) {
				fos.write(buffer, 0, r);
			}
			// Closing cis also closes src.
			cis.close();
			fos.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cis != null)
				cis.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Same as the stream overload, but this method opens srcfile itself and owns that stream.
	 */
	public static boolean encrypt(String srcfile, String savefile, String password, String iv) throws Exception {
		InputStream is =null;
		CipherInputStream cis = null;
		FileOutputStream fos=null;
		
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.ENCRYPT_MODE, key,ips);
			
			is=new FileInputStream(srcfile);
			
			cis=new CipherInputStream(is,cipher);
					
			fos = new FileOutputStream(savefile);

			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = cis.read(buffer)) > 0) {
				fos.write(buffer, 0, r);
			}
			cis.close();
			is.close();
			fos.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cis != null)
				cis.close();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Decrypt data
	 */
	public static String decrypt(String content, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.DECRYPT_MODE, key,ips);

			// Input must be Base64 text produced by encrypt(String). Decoded ciphertext that is
			// not a whole number of 8-byte blocks, or whose last block does not unpad, makes
			// doFinal throw.
			byte[] bcontent = Base64.decode(content);

			byte[] result = cipher.doFinal(bcontent);

			return new String(result, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Takes raw ciphertext with no Base64 step and returns the unpadded plaintext bytes.
	 */
	public static byte[] decrypt(byte[] content, String password, String iv) throws Exception {
		try {
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.DECRYPT_MODE, key,ips);

			return cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The returned stream decrypts bytes written to it and forwards the plaintext to src. The last
	 * block is unpadded and written only when that stream is closed.
	 */
	public static CipherOutputStream decrypt(OutputStream src, String password, String iv) throws Exception {
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.DECRYPT_MODE, key,ips);
			
			return new CipherOutputStream(src,cipher);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * Reads ciphertext from is and writes the plaintext to savefile; is is not closed here.
	 */
	public static boolean decrypt(InputStream is, String savefile, String password, String iv) throws Exception {
		FileOutputStream fos=null;
		CipherOutputStream cos=null;
		
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.DECRYPT_MODE, key,ips);
			
			fos=new FileOutputStream(savefile);
			cos=new CipherOutputStream(fos,cipher);
			
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = is.read(buffer)) > 0) {
				cos.write(buffer, 0, r);
			}
			
			// Closing cos runs the cipher's final step and writes the last plaintext block, so
			// without this close the file would lack its tail.
			cos.close();
			fos.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null)
				cos.close();
			if (fos != null)
				fos.close();
		}
	}

	public static boolean decrypt(String srcfile, String savefile, String password, String iv) throws Exception {
		FileOutputStream fos=null;
		CipherOutputStream cos=null;
		FileInputStream fis=null;
		
		try{
			SecretKeySpec key = SymKeyManager.getKeyByPass(password, Algorithm);
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES);
			// initialize vector
			IvParameterSpec ips=new IvParameterSpec(SymKeyManager.getIV(iv, Algorithm));
			cipher.init(Cipher.DECRYPT_MODE, key,ips);
			
			// savefile is opened, and so created or truncated, before srcfile is opened.
			fos=new FileOutputStream(savefile);
			cos=new CipherOutputStream(fos,cipher);
			
			fis=new FileInputStream(srcfile);
			
			byte[] buffer = new byte[1024];
			int r = 0;
			while ((r = fis.read(buffer)) > 0) {
				cos.write(buffer, 0, r);
			}
			
			cos.close();
			fis.close();
			fos.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cos != null)
				cos.close();
			if (fos != null)
				fos.close();
			if (fis != null)
				fis.close();
		}
	}
}
