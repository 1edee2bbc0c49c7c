/*
 * Computes a message digest of a byte array, a string or a stream and returns it as uppercase hex
 * or Base64 text. The algorithm and both encodings are fixed for each instance by the constructor.
 * Each getHASH call fetches a new MessageDigest, so no digest state carries over between calls.
 * The output encoding is checked only after hashing, so an unsupported value fails at call time
 * with a plain Exception.
 */
package security.crypt;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtil{

	/*
		011 *** Hash utility for Message Digest create ***
	 */

	private String ALGORITHM;
	private String INPUT_ENCODING;
	private String OUTPUT_ENCODING;

	/**
	 * ALGORITHM always ends up as the argument; the input charset defaults to UTF-8 and the output
	 * to HEX. The algorithm name is validated only when MessageDigest.getInstance runs.
	 */
	public HashUtil(String algorithm){
		this.ALGORITHM="SHA-1";
		this.INPUT_ENCODING="UTF-8";
		this.OUTPUT_ENCODING="HEX";
		this.ALGORITHM=algorithm;
	}
	
	/**
	 * Takes all three values as given; the output encoding is later matched case-insensitively
	 * against HEX and BASE64.
	 */
	public HashUtil(String algorithm,String inputEncoding,String outputEncoding){
		this.ALGORITHM=algorithm;
		this.INPUT_ENCODING=inputEncoding;
		this.OUTPUT_ENCODING=outputEncoding;
	}
	
	/*
		011.01 对字节数组原文进行Hash运算的函数，按照指定格式进行编码输出。
		参数:原文字节数组;算法(SHA-1/SHA-256/MD5)与输出编码格式(HEX/BASE64)由构造函数指定
	*/
	public String getHASH(byte[] src)
			throws Exception{
			
		// digest(src) hashes the whole array in one step.
		MessageDigest md = MessageDigest.getInstance(this.ALGORITHM);
		byte[] bytes = md.digest(src);
		
		// A SHA-256 digest of 32 bytes gives 64 hex characters or 44 Base64 characters (11 groups
		// of 4).
		if(this.OUTPUT_ENCODING.equalsIgnoreCase("HEX"))
			return toHex(bytes);
		else if(this.OUTPUT_ENCODING.equalsIgnoreCase("BASE64"))
			return Base64.encode(bytes);
		else
			throw new Exception("no this output encoding");
		
	}

	/*
		011.02 对字符串原文进行Hash运算的函数，按照指定格式进行编码输出。
		参数:原文字符串;算法(SHA-1/SHA-256/MD5)、输入编码格式("UTF-8")与输出编码格式(HEX/BASE64)由构造函数指定
	*/
	public String getHASH(String src)
			throws Exception{
			
		MessageDigest md = MessageDigest.getInstance(this.ALGORITHM);
		// The text is encoded with INPUT_ENCODING before hashing, so the same non-ASCII text
		// hashes differently under different charsets.
		byte[] bytes = md.digest(src.getBytes(this.INPUT_ENCODING));
		
		if(this.OUTPUT_ENCODING.equalsIgnoreCase("HEX"))
			return toHex(bytes);
		else if(this.OUTPUT_ENCODING.equalsIgnoreCase("BASE64"))
			return Base64.encode(bytes);
		else
			throw new Exception("no this output encoding");

	}


	/*
		011.03 对文件流原文进行Hash运算的函数，按照指定格式进行编码输出。
		参数:原文文件流;算法(SHA-1/SHA-256/MD5)与输出编码格式(HEX/BASE64)由构造函数指定
	*/
	public String getHASH(InputStream src)
			throws Exception{
			
		// Reads the stream to its end in 1024-byte chunks but never closes it; the caller does, as
		// main shows.
		MessageDigest md = MessageDigest.getInstance(this.ALGORITHM);
		byte[] buffer=new byte[1024];
		int length=-1;
		while((length=src.read(buffer,0,1024))!=-1){
			md.update(buffer,0,length);
		}
		byte[] bytes=md.digest();
		
		if(this.OUTPUT_ENCODING.equalsIgnoreCase("HEX"))
			return toHex(bytes);
		else if(this.OUTPUT_ENCODING.equalsIgnoreCase("BASE64"))
			return Base64.encode(bytes);
		else
			throw new Exception("no this output encoding");

	}

	/* byte[] to 16进制字符串 */
	private static String toHex(byte[] bytes) { 
		// Each byte becomes two characters, high nibble first. The mask after the shift drops the
		// sign bits: byte -1 (0xFF) shifted right by 4 is still -1, and masking with 0x0f gives
		// 15, so the byte yields "FF"; 0x0A yields "0A".
		final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++){ 
		    ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]); 
		    ret.append(HEX_DIGITS[bytes[i] & 0x0f]); 
		} 
		return ret.toString(); 
	}
	
	/* main Function */
	public static void main(String[] args) throws Exception {
		
		/*
			011.05 测试方法(字符串原文与文件流原文进行Hash运算并输出)
		 */
		// 测试用参数
		HashUtil sha1hash=new HashUtil("SHA-1");
		String sha1Src="SHA-1 HASH Message TEST";
		// Hash 并 输出
		String sha1Value=sha1hash.getHASH(sha1Src);
		System.out.println("algrorithm: "+sha1hash.ALGORITHM);
		System.out.println("Original Message: "+sha1Src);
		System.out.println("Hashed Message: "+sha1Value+"\n");
		// 测试用参数 文件流
		String sha1Srcfile="D:\\temp\\cert\\test.cer";
		// The caller opens and closes the stream around the getHASH call.
		FileInputStream srcIn1=new FileInputStream(sha1Srcfile);
		// Hash 并 输出
		sha1Value=sha1hash.getHASH(srcIn1);
		srcIn1.close();
		System.out.println("algrorithm: "+sha1hash.ALGORITHM);
		System.out.println("Original File: "+sha1Srcfile);
		System.out.println("Hashed Message: "+sha1Value+"\n");

		// SHA-256 字符串
		HashUtil sha256hash=new HashUtil("SHA-256");
		String sha256Src="SHA-256 HASH Message TEST";
		String sha256Value=sha256hash.getHASH(sha256Src);
		System.out.println("algrorithm: "+sha256hash.ALGORITHM);
		System.out.println("Original Message: "+sha256Src);
		System.out.println("Hashed Message: "+sha256Value+"\n");
		// Hash函数(文件流)
		String sha256Srcfile="D:\\temp\\cert\\test.cer";
		FileInputStream srcIn2=new FileInputStream(sha256Srcfile);
		sha256Value=sha256hash.getHASH(srcIn2);
		srcIn2.close();
		System.out.println("algrorithm: "+sha256hash.ALGORITHM);
		System.out.println("Original File: "+sha256Srcfile);
		System.out.println("Hashed Message: "+sha256Value+"\n");

		// MD5
		HashUtil md5hash=new HashUtil("MD5");
		// Hashes the same text as the SHA-1 case, so the two outputs can be compared directly.
		String md5Src="SHA-1 HASH Message TEST";
		String md5Value=md5hash.getHASH(md5Src);
		System.out.println("algrorithm: "+md5hash.ALGORITHM);
		System.out.println("Original Message: "+md5Src);
		System.out.println("Hashed Message: "+md5Value+"\n");
		// 测试用参数(文件流)
		String md5Srcfile="D:\\temp\\cert\\test.cer";
		FileInputStream srcIn3=new FileInputStream(md5Srcfile);
		md5Value=md5hash.getHASH(srcIn3);
		srcIn3.close();
		System.out.println("algrorithm: "+md5hash.ALGORITHM);
		System.out.println("Original File: "+md5Srcfile);
		System.out.println("Hashed Message: "+md5Value+"\n");
	}
}
