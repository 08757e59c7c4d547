/*
 * Supplies a ListResourceBundle whose key/value table is built once, when the class initializes,
 * by passing each string literal through decodeChars and then decodeString. Both helpers XOR every
 * character by position, and getContents hands the finished table to the bundle machinery.
 */
package alrarix.storage.sgsp2.resource;

import java.util.ListResourceBundle;

public class SGMsg extends ListResourceBundle {
	/**
	 * Returns the static array itself rather than a copy, so every caller sees the same rows.
	 */
	public Object[][] getContents() { return contents; }

	private static char[] decodeChars(String s) {
		char[] chs = s.toCharArray();
		int len = chs.length;
		// Only a one-character input gets this extra XOR with 62; other inputs pass through
		// unchanged. A single character is therefore XORed with 62 here and with 33 in
		// decodeString, a net XOR of 31.
		if (len == 1) {
			chs[0] = (char) (chs[0] ^ 62);
			return chs;
		}
		return chs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			// The key cycles every five positions: index 7 gives 7 % 5 = 2 and is XORed with 115,
			// while index 9 falls to the default and uses 62.
			switch (i % 5) {
			case 0:
				cs[i] = (char) (cs[i] ^ 33);
				break;
			case 1:
				cs[i] = (char) (cs[i] ^ 94);
				break;
			case 2:
				cs[i] = (char) (cs[i] ^ 115);
				break;
			case 3:
				cs[i] = (char) (cs[i] ^ 109);
				break;
			default:
				cs[i] = (char) (cs[i] ^ 62);
			}
		}
		// The array is changed in place and the result is interned, so equal results share one
		// String instance.
		return new String(cs).intern();
	}
	/**
	 * Rows in the first block use the literal key as written and transform only the value; later
	 * rows transform both key and value.
	 */
	private final static Object[][] contents = { 
			{ "", decodeString(decodeChars("")) }, 
			{ "", decodeString(decodeChars("")) }, 
			{ "", decodeString(decodeChars("")) }, 
			{ "", decodeString(decodeChars("")) }, 
			{ "", decodeString(decodeChars("")) },
			{ "", decodeString(decodeChars("")) },
			{ "", decodeString(decodeChars("")) },
			{ "", decodeString(decodeChars("")) },
			{ "", decodeString(decodeChars("")) },
			{ "", decodeString(decodeChars("")) },

			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) },
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 
			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }, 

	};

}
