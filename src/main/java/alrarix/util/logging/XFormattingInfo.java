/*
 * Holds the minimum width, maximum width, left-alignment flag and date read from a conversion
 * modifier; reset restores the defaults and dump writes all four through log4j's internal debug
 * log.
 */
package alrarix.util.logging;

import org.apache.log4j.helpers.LogLog;

/**
* XFormattingInfo instances contain the information obtained when parsing
* formatting modifiers in conversion modifiers.
*
*/
public class XFormattingInfo {
		/**
		 * With min -1 and max Integer.MAX_VALUE, XPatternConverter.format neither pads nor
		 * truncates.
		 */
		int min = -1, max = Integer.MAX_VALUE;
		boolean leftAlign = false;
		String date = null;
		
	private static final String[] strings;

	static {
		strings = new String[] {
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars(""))
		};
    }

		/**
		 * Sets the same values as the field initializers.
		 */
		void reset() {
				min = -1;
				max = Integer.MAX_VALUE;
				leftAlign = false;
				date = null;
		}

		void dump() {
				LogLog.debug(strings[0] + min + strings[3] + max + strings[2]+
						  leftAlign + strings[1] + date);
		}

	private static char[] stringToChars(String s)
	{
		  char[] cs = s.toCharArray ();
		  if (cs.length == 1)
		  {
			  cs[0] ^= 105;
		  }
		  return cs;
	}

	// XORs each character with a key that cycles every five positions
	private static String decryptToString(char[] acs)
	{
		  char[] acs2 = acs;
		  // The key for index i depends on i % 5, so indexes 0 and 5 both use 23.
		  for (int i = 0; i < acs2.length; i++)
		  {
		      acs2[i] = (char) (acs2[i] ^ (i % 5 == 0? 23  :
		    	  				i % 5 == 1? 47  :
		    	  				i % 5 == 2? 't'  :
		    	  				i % 5 == 3?   3 : 105 ));
		  }
		  return new String(acs2).intern ();
	}

}
