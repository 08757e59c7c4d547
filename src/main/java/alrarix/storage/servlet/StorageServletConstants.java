package alrarix.storage.servlet;

/**
 * this class defines several constants used by StorageServlet.
 * @see StorageServlet
 */
public class StorageServletConstants
{

	/**
	 * servlet method parameter key for a pdf copy
	 */
	public static String METHOD_PARAM_PDF_COPY = xorDecode(xorChars(""));
	/**
	 * servlet method parameter key for the local storage file path
	 */	
	public static String METHOD_PARAM_LOCAL_STORAGE_FILE_PATH = xorDecode(xorChars(""));
	/**
	 * servlet method parameter key for the new status of an existing file
	 */	
	public static String METHOD_PARAM_NEW_FILE_STATUS = xorDecode(xorChars(""));
	
	public static String HTTP_HEADER_ERROR_MESSAGE = xorDecode(xorChars(""));
	

	private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 58);
        }
        return chars;
    }

   	private static String xorDecode(char[] chars) {
       	char[] seed = {0x32, 0x66, 0x47, 0x0f, 0x3a};
       	for(int i=0, len = chars.length; i<len; i++) {
       		chars[i] ^= seed[i%5];
       	}
       	return new String(chars).intern();
	}		
};
