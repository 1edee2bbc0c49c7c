/*
 * Turns a password into the lowercase hexadecimal text of its MD5 digest, and rethrows any digest
 * failure as an Error so callers handle no checked exception.
 */
package security.view.util;

import java.security.MessageDigest;

public class EncriptarUtil {
	
	  public static final String encriptarMD5(String password)
	    {
		  String encriptado ="";
	        try
	        {  	         	
	        	encriptado = hash(password);
	        }
	        catch(Exception e)
	        {
	            throw new Error("Error: Al encriptar el password");
	        }
	        return encriptado;
	    }

	    private static String hash(String key) throws Exception
	    {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so the digest of non-ASCII text depends
	        // on that default.
	        byte[] buffer=digest.digest(key.getBytes());
	        int size = buffer.length;
	        StringBuffer hash = new StringBuffer(size);
	        for (int i = 0; i < size; i++){
                        // Masking maps the signed byte to 0..255 (byte -1 becomes 255, "ff"), and
                        // values below 16 get a leading zero (5 becomes "05"), so each byte gives
                        // two digits.
                        int unit =buffer[i]&0xff;
                        if (unit < 0x10){
                                hash.append("0"+  Integer.toHexString(unit));
                        }else{
                                hash.append( Integer.toHexString(unit));
                        }
                        
	        }
	        return hash.toString();
	    }     

}
