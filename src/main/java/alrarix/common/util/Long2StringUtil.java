/*
 * Encodes a long as a base-64 string, six bits per character, using a 64-character table built
 * once at class load.
 */
package alrarix.common.util;

public class Long2StringUtil
{	
	private static final int PUNCT_BASE    = 33;
	private static final int DIGIT_BASE    = 48;
	private static final int UPPER_BASE    = 65;
	private static final int LOWER_BASE    = 97;
	
	private static final byte[] ENCODE_TABLE;
	
	static
	{
		ENCODE_TABLE = new byte[64]; 

		int idx, base;
		// Maps 0-9 to '0'-'9', 10-35 to 'A'-'Z', 36-61 to 'a'-'z', 62 to '_' and 63 to '$'; each
		// change of base takes effect from the next index.
		for (idx = 0, base = DIGIT_BASE; idx < 64; ++idx)
		{
			ENCODE_TABLE[idx] = (byte)(base + idx);
			if(idx == 9) base = UPPER_BASE -10;
			if(idx == 35) base = LOWER_BASE - 36;
			if(idx == 61) base =  PUNCT_BASE;
			if(idx == 62) base =  UPPER_BASE - 92;
		}
	}
	
	/**
	 * converts long id to String counterpart for which the radix is
	 * 64 instead of 2 for the long. 
	 * i.e. it provides a compact form for encoding
	 */
    public static String convertLongTo64String(long id) 
    {
    	return convertLongTo64String(id, 1);
    }
    public static String convertLongTo64String(long id, int numToPad) 
    {
    	// Each threshold is the largest value that fits in one fewer digit, so 100 exceeds 0x3F
    	// and needs 2 digits; 11 digits cover 66 bits.
    	int numDigit = (
    		(id > 0x0FFFFFFFFFFFFFFFL) ? 11 :
    		(id > 0x003FFFFFFFFFFFFFL) ? 10 :
    		(id > 0x0000FFFFFFFFFFFFL) ? 9 :
    		(id > 0x000003FFFFFFFFFFL) ? 8 :
    		(id > 0x0000000FFFFFFFFFL) ? 7 :
    		(id > 0x000000003FFFFFFFL) ? 6 :
    		(id > 0x0000000000FFFFFFL) ? 5 :
    		(id > 0x000000000003FFFFL) ? 4 :
    		(id > 0x0000000000000FFFL) ? 3 :
    		(id > 0x000000000000003FL) ? 2 : 1
    	);
    	// Padding adds leading '0' characters (table index 0), but the width never exceeds 11.
    	if (numToPad > numDigit) numDigit = numToPad;

	    if (numDigit > 11)
	        numDigit = 11;

	    byte[] target = new byte[numDigit];
	    for (int i = 0; i < target.length; ++i)
	    {
	    	// Fills from the right: for 100, 100 & 63 = 36 gives 'a', then 1 gives '1', yielding
	    	// "1a".
	    	target[target.length - (i+1)] = ENCODE_TABLE[(int)(id & 63L)]; id >>= 6;
	    }
    	
		return new String(target);
    }
}
