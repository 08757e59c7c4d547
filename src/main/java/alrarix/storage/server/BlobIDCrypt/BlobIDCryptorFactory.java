/*
 * Creates one IBlobIDCryptor when the class loads and hands that shared instance to every caller.
 * The static block compares a system property with a decoded value. On a match, the class name
 * comes from a second property, which has a decoded default. Otherwise a fixed decoded name is
 * used, and that class is instantiated reflectively.
 */
package alrarix.storage.server.BlobIDCrypt;

public class BlobIDCryptorFactory 
{
	private final static String BLOBID_CRYPTOR_IMPL_KEY	= decodeString(toCharBuffer(""));
	private final static String	DEFAULT_BLOBID_CRYPTOR	= decodeString(toCharBuffer(""));
	
	private static IBlobIDCryptor s_IBlobIDCryptor	= null;
	private static String m_szUseCryptBlobID = System.getProperty		(decodeString(toCharBuffer("")),
																				decodeString(toCharBuffer("")));
	
	public static IBlobIDCryptor getBlobIDCryptor()
	{
		return s_IBlobIDCryptor;
	}
	
	private BlobIDCryptorFactory() {}
	
	 /**
	  * Java runs static initializers in textual order, so the fields above are set before this
	  * block reads them.
	  */
	 static 
	 {
	    try 
	    { 			
	    	String	sImplClassName = ( m_szUseCryptBlobID.equalsIgnoreCase(decodeString(toCharBuffer("")))	?
						    			System.getProperty (BLOBID_CRYPTOR_IMPL_KEY, DEFAULT_BLOBID_CRYPTOR)	:
						    				decodeString(toCharBuffer("")));

	    	if( s_IBlobIDCryptor==null )
	    		s_IBlobIDCryptor = (IBlobIDCryptor)(Class.forName(sImplClassName)).newInstance();
	    } 
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	   
	 	
	    System.out.println(decodeString(toCharBuffer("")));
	 }
	
	
	 // Prepares an encoded string for decoding; single characters get an extra XOR.
	 private static char[] toCharBuffer( String str ) {
		 
	 	char[] cbBuff = str.toCharArray();
	 	if( cbBuff.length==1) cbBuff[0]^=107;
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
	 		
	 		// The XOR mask depends on the position modulo 5, and applying the same masks again
	 		// restores the input.
	 		switch( i%5 ) {
	 			case 0:
	 				c ^= 61;
	 				break;
	 			case 1:
	 				c ^= 45;
	 				break;
	 			case 2:
	 				c ^= 53;
	 				break;
	 			case 3:
	 				c ^= 95;
	 				break;
	 			default:
	 				c ^= 107;
	 				break;
	 		}
	 		s[i] = c;
	 	}
	 	
	 	return new String(s).intern();
	 }
}
