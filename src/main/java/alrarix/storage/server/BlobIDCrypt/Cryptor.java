/*
 * Pass-through IBlobIDCryptor: both key loaders report success, and every encrypt or decrypt
 * method returns its argument unchanged. Static hex helpers, shared with subclasses, convert
 * between byte arrays and text that uses two characters per byte.
 */
package alrarix.storage.server.BlobIDCrypt;

/**
 * Default cryptor that passes values through unchanged, plus hex helpers.
 */
public class Cryptor implements IBlobIDCryptor {
	
	/**
	 * Decoded once when the class loads and returned by getName.
	 */
	private static final String	cryptorName = decodeString(toCharBuffer(""));
	
	public void init() throws Exception {
		
	}

	public String getName() {
		return cryptorName;
	}
	
	public static String byteToHex(byte b)
	{
		// Masking with 0xff maps a negative byte into 0..255, so (byte)-1 formats as "ff" rather
		// than "ffffffff". A single digit gets a leading zero so each byte always takes exactly
		// two characters.
		String strRet = Integer.toHexString(b & 0xff);
		
		return ((strRet.length()<=1)?"0"+strRet:strRet);
	}
	
	public static byte hexStrTobyte(String str)
	{
		// Parsing as an int and then narrowing lets "ff" come back as (byte)-1.
		return (byte)Integer.parseInt(str, 16);
	}
	
	public static String byteArrToHexStr(byte[] cbBuf)
	{
		if( cbBuf==null )
			return "";
			
		StringBuffer sbRet = new StringBuffer();
		
		for(int i=0; i<cbBuf.length; i++)
			sbRet.append(byteToHex(cbBuf[i]));
		
		return sbRet.toString();
	}
	
	public static byte[] HexStrTobyteArr(String strVal)
	{
		// Each pair of characters becomes one byte, e.g. "0aff" gives {10, -1}. The input length
		// must be even, or the last substring call runs past the end.
		byte[] cbBuf = new byte[strVal.length()/2];
		int j = 0;
		
		for(int i=0; i < strVal.length(); i+=2,j++)
        {
			cbBuf[j] = hexStrTobyte(strVal.substring(i, i+2));
        }
		
		return cbBuf; 
	}
	
	public boolean loadCryptKey(String sz)  throws Exception{
		
			return true;
	}
	
	public boolean loadBIDCryptKey(String sz)  throws Exception
	{
		return true;
	}

	public String getEncryptDir(String sz) throws Exception 
	{
		return sz;
	}

	public String getDecryptDir(String sz) throws Exception 
	{
		return sz;
	}

	public String encValue(String sz) throws Exception {
		return sz;
	}

	public String decValue(String sz) throws Exception {
		return sz;
	}
	
	// Prepares an encoded string for decoding; single characters get an extra XOR.
	private static char[] toCharBuffer( String str ) {
	 	
		char[] cbBuff = str.toCharArray();
		if( cbBuff.length==1 ) cbBuff[0] ^= 115;
	 	return cbBuff;
	 }
	 
	 ////////////////////////////////////////////////////////////////////////////////
	 // 
	 // Decode Method
	 // 
	 ////////////////////////////////////////////////////////////////////////////////
	 private static String decodeString( char[] s ) {
	 	
		 int nb = s.length;
		 char c;
	 	
		 for( int i=0; i<nb; i++ ) {
	 		
			 c = s[i];
	 		
			 switch( i%5 ) {
	 			case 0:
	 				c ^= 38;
	 				break;
	 			case 1:
	 				c ^= 89;
	 				break;
	 			case 2:
	 				c ^= 97;
	 				break;
	 			case 3:
	 				c ^= 58;
	 				break;
	 			default:
	 				c ^= 115;
	 				break;
	 		}
	 		s[i] = c;
	 	}
	 	
	 	return new String(s).intern();
	 }

}
