/*
 * Wraps one JCA Cipher plus key factory lookups for a single asymmetric algorithm, RSA unless a
 * constructor names another, so text and byte arrays can be encrypted or decrypted with either key
 * of a pair. Keys come from GenerateKeyPair or are rebuilt from PKCS#8 (private) or X.509 (public)
 * DER encodings, read raw from a file or Base64-decoded from a string. Every encrypt or decrypt
 * method calls init on the shared cipher field with its own mode and key right before doFinal, so
 * no earlier mode or key carries over, but calls on one instance depend on that field between
 * those two steps. Text methods convert with ENCODING and carry ciphertext as Base64; file methods
 * write the doFinal output straight to a file.
 */
package security.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * 非对称加密工具，默认算法RSA
 *
 */
public class AsymCryptUtil
{
	/**
	 * Used for Cipher, KeyFactory and KeyPairGenerator lookups alike, so keys built by this class
	 * match the cipher's algorithm.
	 */
	private String ALGORITHM = "RSA";
	/**
	 * Charset for string-to-bytes on encrypt and bytes-to-string on decrypt; both ends must use
	 * the same one for text to round-trip.
	 */
	private String ENCODING="UTF-8";
	/**
	 * Created once per instance and re-initialised by each crypt method, replacing any earlier
	 * mode and key.
	 */
	private Cipher cipher;
	
	public AsymCryptUtil() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		cipher = Cipher.getInstance(ALGORITHM);
	}
	
	public AsymCryptUtil(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		this.ALGORITHM = algorithm;
		cipher = Cipher.getInstance(ALGORITHM);
	}
	
	/**
	 * An unknown algorithm fails here, but an unknown charset surfaces only later, as
	 * UnsupportedEncodingException from the first text method.
	 */
	public AsymCryptUtil(String algorithm, String encoding) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		this.ALGORITHM = algorithm;
		this.ENCODING = encoding;
		cipher = Cipher.getInstance(ALGORITHM);
	}
	
	/**
	 * keylength is in bits, for RSA the modulus size, such as 2048 in main; it also limits how
	 * much data one doFinal can take.
	 */
	public KeyPair GenerateKeyPair(int keylength)
							throws NoSuchAlgorithmException, NoSuchProviderException
	{
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM);
		keyGen.initialize(keylength);
		return keyGen.generateKeyPair();
	}
	
	public PrivateKey getPrivateKeyFromFile(String filename) throws Exception {

        // The file must hold raw DER bytes of a PKCS#8 key, not PEM text; the whole file becomes
        // the key spec.
        byte[] keyBytes = Files.readAllBytes(new File(filename).toPath());

        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        
        return kf.generatePrivate(spec);
    }
	
	public PublicKey getPublicKeyFromFile(String filename) throws Exception {

        byte[] keyBytes = Files.readAllBytes(new File(filename).toPath());

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        
        return kf.generatePublic(spec);
    }
	
	/**
	 * Same as the file variant, except the DER bytes arrive Base64-encoded, as main prints them
	 * from getEncoded.
	 */
	public PrivateKey getPrivateKeyFromBase64(String prikeybase64) throws Exception {

        byte[] keyBytes = Base64.decode(prikeybase64);

        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        
        return kf.generatePrivate(spec);
    }
	
	public PublicKey getPublicKeyFromBase64(String pubkeybase64) throws Exception {

        byte[] keyBytes = Base64.decode(pubkeybase64);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        
        return kf.generatePublic(spec);
    }
	
	/**
     * Encrypts the input bytes using public key and writes them to a file.
     *
     * @param input : original bytes
     * @param output : target file
     * @param key :The public key
     */
    public void encryptFileByPublicKey(byte[] input, File output, PublicKey key)
            throws IOException, GeneralSecurityException {

        // doFinal handles the whole input as one RSA block, so with the usual PKCS#1 padding a
        // 2048-bit key accepts at most 256 - 11 = 245 bytes and longer input throws
        // IllegalBlockSizeException.
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        writeToFile(output, this.cipher.doFinal(input));
    }

    /**
     * Encrypts the input bytes using private key and writes them to a file.
     *
     * @param input : original bytes
     * @param output : target file
     * @param key :The private key
     */
    public void encryptFileByPrivateKey(byte[] input, File output, PrivateKey key)
            throws IOException, GeneralSecurityException {
        // Output from the private key is meant to be decrypted with the public key, as main does
        // with decryptFileByPublicKey.
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        writeToFile(output, this.cipher.doFinal(input));
    }

    /**
     * Decrypts the input bytes using public key and writes them to a file.
     *
     * @param input : encrypted bytes
     * @param output : target file
     * @param key :The public key
     */
    public void decryptFileByPublicKey(byte[] input, File output, PublicKey key)
            throws IOException, GeneralSecurityException {
        // input must be one whole ciphertext from the other key of the pair; a wrong key or
        // truncated data makes doFinal throw instead of writing the file.
        this.cipher.init(Cipher.DECRYPT_MODE, key);
        writeToFile(output, this.cipher.doFinal(input));
    }

    /**
     * Decrypts the input bytes using private key and writes them to a file.
     *
     * @param input : encrypted bytes
     * @param output : target file
     * @param key :The private key
     */
    public void decryptFileByPrivateKey(byte[] input, File output, PrivateKey key)
            throws IOException, GeneralSecurityException {
        this.cipher.init(Cipher.DECRYPT_MODE, key);
        writeToFile(output, this.cipher.doFinal(input));
    }

    /**
     * Creates or truncates output and writes the whole array in one call.
     */
    private void writeToFile(File output, byte[] toWrite)
            throws IllegalBlockSizeException, BadPaddingException, IOException {
        FileOutputStream fos = new FileOutputStream(output);
        fos.write(toWrite);
        fos.flush();
        fos.close();
    }
    
    public String encryptTextByPrivateKey(String msg, PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        // Ciphertext is binary, so it is Base64-encoded to travel as a String; the decrypt text
        // methods undo this with Base64.decode before doFinal.
        return Base64.toBase64String(cipher.doFinal(msg.getBytes(ENCODING)));
    }

    public String encryptTextByPublicKey(String msg, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.toBase64String(cipher.doFinal(msg.getBytes(ENCODING)));
     }
    
    public String decryptTextByPublicKey(String msg, PublicKey key) throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
    	this.cipher.init(Cipher.DECRYPT_MODE, key);
    	// Decoding with ENCODING reverses the getBytes step of the encrypt methods, so both sides
    	// need the same charset.
    	return new String(cipher.doFinal(Base64.decode(msg)), ENCODING);
    }
    
    public String decryptTextByPrivateKey(String msg, PrivateKey key) throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
    	this.cipher.init(Cipher.DECRYPT_MODE, key);
    	return new String(cipher.doFinal(Base64.decode(msg)), ENCODING);
    }
	
    private byte[] getFileInBytes(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        // The buffer is sized from File.length and filled by a single read call.
        byte[] fbytes = new byte[(int) f.length()];
        fis.read(fbytes);
        fis.close();
        return fbytes;
    }
    
    /**
     * Generates a 2048-bit RSA pair, prints both keys, round-trips a short string in each key
     * direction, then does the same for a file if it exists.
     */
    public static void main(String[] args) throws Exception {
		int keylength=2048;
		AsymCryptUtil asymCryptUtil = new AsymCryptUtil("RSA");
		
		KeyPair keyPair = asymCryptUtil.GenerateKeyPair(keylength);
		PublicKey pubkey = keyPair.getPublic();
		PrivateKey prikey = keyPair.getPrivate();
		Base64.encode(pubkey.getEncoded());
		System.out.println("keylength: "+keylength);
		System.out.println("PublicKey: "+Base64.toBase64String(pubkey.getEncoded()));
        System.out.println("PrivateKey: "+Base64.toBase64String(prikey.getEncoded()) + "\n");
        
        String msg1="Encrypt Text By PrivateKey Test";
        // Private-key encryption is paired with public-key decryption here, and the reverse
        // pairing follows for msg2.
        String encrypted_msg1 = asymCryptUtil.encryptTextByPrivateKey(msg1, prikey);
        String decrypted_msg1 = asymCryptUtil.decryptTextByPublicKey(encrypted_msg1, pubkey);
        System.out.println("Source Message: "+msg1);
        System.out.println("Encrypted by PrivateKey Message: "+encrypted_msg1);
        System.out.println("Decrypted by PublicKey Message: "+decrypted_msg1 + "\n");
        
        String msg2="Encrypt Text By PublicKey Test";
        String encrypted_msg2 = asymCryptUtil.encryptTextByPublicKey(msg2, pubkey);
        String decrypted_msg2 = asymCryptUtil.decryptTextByPrivateKey(encrypted_msg2, prikey);
        System.out.println("Source Message: "+msg2);
        System.out.println("Encrypted by PublicKey Message: "+encrypted_msg2);
        System.out.println("Decrypted by PrivateKey Message: "+decrypted_msg2 + "\n");
        
        String sourceFile="D:/temp/cert/jsp_url.txt";
        
        // Each file test prints a message and is skipped when the source file is missing; its
        // content must fit one RSA block, 245 bytes at this key length with PKCS#1 padding.
        if(new File(sourceFile).exists()) {
        	String encryptedByPrivateKeyFile = sourceFile + ".encryptedByPrivateKey";
            String decryptedByPublicKeyFile = sourceFile + ".decryptedByPublicKey";
           
            asymCryptUtil.encryptFileByPrivateKey(asymCryptUtil.getFileInBytes(new File(sourceFile)), new File(encryptedByPrivateKeyFile), prikey);
            asymCryptUtil.decryptFileByPublicKey(asymCryptUtil.getFileInBytes(new File(encryptedByPrivateKeyFile)), new File(decryptedByPublicKeyFile), pubkey);
            System.out.println("Encrypted by PrivateKey File: "+encryptedByPrivateKeyFile);
            System.out.println("Decrypted by PublicKey File: "+decryptedByPublicKeyFile + "\n");
        } else {
        	System.out.println(new StringBuilder("File: ").append(sourceFile).append(" not existed\n").toString());
        }
        
        if(new File(sourceFile).exists()) {
        	String encryptedByPublicKeyFile = sourceFile + ".encryptedByPublicKey";
            String decryptedByPrivateKeyFile = sourceFile + ".decryptedByPrivateKey";
           
            asymCryptUtil.encryptFileByPublicKey(asymCryptUtil.getFileInBytes(new File(sourceFile)), new File(encryptedByPublicKeyFile), pubkey);
            asymCryptUtil.decryptFileByPrivateKey(asymCryptUtil.getFileInBytes(new File(encryptedByPublicKeyFile)), new File(decryptedByPrivateKeyFile), prikey);
            System.out.println("Encrypted by PublicKey File: "+encryptedByPublicKeyFile);
            System.out.println("Decrypted by PrivateKey File: "+decryptedByPrivateKeyFile + "\n");
        } else {
        	System.out.println(new StringBuilder("File: ").append(sourceFile).append(" not existed\n").toString());
        }
	}
}
