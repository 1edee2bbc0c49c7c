/*
 * Guesses a file's type from its content by reading the first 28 bytes, turning them into
 * lowercase hex, then uppercasing that text. The result is compared against each FileType
 * constant's getValue() as a prefix, and the first match in declaration order wins. The
 * checkFileType methods then compare the detected constant's name, ignoring case, with a given
 * type name or with the file name's extension. The stream overload marks and resets the stream so
 * the caller can still read it from the start.
 */
package security.filter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeFilter {

	public static FileType getType(String fileName) throws IOException {
		String fileHeader = getFileHeader(fileName);

		if (fileHeader == null || fileHeader.length() == 0) {
			return null;
		}

		// bytes2hex emits lowercase digits, so after this step a match needs an uppercase
		// getValue() string.
		fileHeader = fileHeader.toUpperCase();
		FileType[] fileTypes = FileType.values();

		// The first prefix match wins, so a shorter signature declared earlier shadows a longer
		// one that shares its start.
		for (FileType type : fileTypes) {
			if (fileHeader.startsWith(type.getValue())) {
				return type;
			}
		}

		return null;
	}

	public static FileType getType(InputStream inputStream) throws IOException {
		String fileHeader = getFileHeader(inputStream);

		if (fileHeader == null || fileHeader.length() == 0) {
			return null;
		}

		fileHeader = fileHeader.toUpperCase();
		FileType[] fileTypes = FileType.values();

		for (FileType type : fileTypes) {
			if (fileHeader.startsWith(type.getValue())) {
				return type;
			}
		}

		return null;
	}
	
	/**
	 * ftype4name is compared with the enum constant's name ignoring case, so "png" and "PNG" are
	 * equal; an undetected type gives false.
	 */
	public static boolean checkFileType(InputStream inputStream, String ftype4name) throws IOException{
		FileType fileType=getType(inputStream);
		if(fileType==null){
			return false;
		}
		
		String ftype4content = fileType.name();
		
		if(ftype4content.equalsIgnoreCase(ftype4name)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkFileType(String fileName) throws IOException{
		FileType fileType=getType(fileName);
		if(fileType==null){
			return false;
		}
		
		String ftype4content = fileType.name();
		
		// Only the text after the last dot counts, so "a.tar.gz" yields "gz"; a name without a dot
		// gives false.
		int index=fileName.lastIndexOf(".");
		if(index!=-1){
			String ftype4name=fileName.substring(index+1);
			if(ftype4content.equalsIgnoreCase(ftype4name)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}

	private static String getFileHeader(String fileName) throws IOException {
		byte[] b = new byte[28];

		InputStream inputStream = null;

		inputStream = new FileInputStream(fileName);
		// Up to 28 bytes fill the buffer, giving 56 hex characters; bytes not read keep their
		// initial zero.
		inputStream.read(b, 0, 28);

		inputStream.close();

		return bytes2hex(b);
	}

	private static String getFileHeader(InputStream inputStream) throws IOException {
		byte[] b = new byte[28];

		// The mark lets reset rewind past the header bytes, but only on streams that support
		// marking.
		inputStream.mark(28);
		inputStream.read(b, 0, 28);
		if (inputStream.markSupported()) {
			inputStream.reset();
		}

		return bytes2hex(b);
	}

	private static String bytes2hex(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null || src.length == 0) {
			return "";
		}
		String hv;
		for (int i = 0; i < src.length; i++) {
			// 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式
			int v = src[i] & 0xFF;
			hv = Integer.toHexString(v);

			// Single-digit values are padded so each byte takes two characters, e.g. 10 gives "a",
			// which becomes "0a".
			if (hv.length() < 2) {
				builder.append(0);
			}

			builder.append(hv);
		}

		return builder.toString();
	}

	// Usage example
	public static void main(String[] args) throws Exception {
		String fileName1 = "D:\\temp\\CVE Analysis Report.pdf";

		FileType fileType1=getType(fileName1);
		
		String ftype4content1=fileType1.name();
		
		System.out.println("file: "+fileName1);
		System.out.println("file type from content: "+ftype4content1);
		
		// checkFileType reads the header again and compares the detected type with the extension
		// after the last dot.
		if(checkFileType(fileName1)){
			System.out.println("file content match the file type");
		}else{
			System.out.println("file content does not match the file type");
		}
		
		String fileName2="D:\\temp\\20170905.EMM Test List_V1.0.pdf";
		
		FileType fileType2=getType(fileName2);
		
		String ftype4content2=fileType2.name();
		
		System.out.println("file: "+fileName2);
		System.out.println("file type from content: "+ftype4content2);
		
		if(checkFileType(fileName2)){
			System.out.println("file content match the file type");
		}else{
			System.out.println("file content does not match the file type");
		}
	}

}
