package alrarix.util.logging;

import org.apache.log4j.spi.LoggingEvent;

/**
*   XPatternConverter is the parent class of classes that would
*   format a PatternLayout.
*
*/
public abstract class XPatternConverter {
		public XPatternConverter next;

		int min = -1, max = 0x7FFFFFFF;
		boolean leftAlign = false;

		protected XPatternConverter() {
		}

		protected XPatternConverter(XFormattingInfo fi) {
				min = fi.min;
				max = fi.max;
				leftAlign = fi.leftAlign;
		}

		/**
		* Derived pattern converters must override this method in order to
		* convert conversion specifiers in the correct way.
		*/
		protected abstract String convert(LoggingEvent event);

		/**
		*   A template method for formatting in a converter specific way
		*   a LoggingEvent field in a StringBuffer.
		*/
		public void format(StringBuffer sbuf, LoggingEvent e) {
				String s = convert(e);

				if(s == null) {
						if(0 < min)
								spacePad(sbuf, min);
						return;
				}

				int len = s.length();

				if(len > max)
						sbuf.append(s.substring(len - max));
				else if(len < min) {
						if(leftAlign) {
								sbuf.append(s);
								spacePad(sbuf, min - len);
						}
						else {
								spacePad(sbuf, min - len);
								sbuf.append(s);
						}
				}
				else
						sbuf.append(s);
		}

		static String[] SPACES = { " ", decryptToString(stringToChars("")), decryptToString(stringToChars("")),
			decryptToString(stringToChars("")), decryptToString(stringToChars("")),
				decryptToString(stringToChars(""))};

		/**
		*   Appends padding for the given length, taking SPACES[5] per
		*   32 and then one SPACES entry for each set bit of the rest.
		*/
		public
		void spacePad(StringBuffer sbuf, int length) {
				while(length >= 32) {
						sbuf.append(SPACES[5]);
						length -= 32;
				}

				for(int i = 4; i >= 0; i--) {
						if((length & (1<<i)) != 0) {
								sbuf.append(SPACES[i]);
						}
				}
		}

	private static char[] stringToChars(String s)
	{
		  char[] cs = s.toCharArray ();
		  if (cs.length == 1)
		  {
			  cs[0] ^= 124;
		  }
		  return cs;
	}

	// XORs each character with a key that cycles every five positions
	private static String decryptToString(char[] acs)
	{
		  char[] acs2 = acs;
		  for (int i = 0; i < acs2.length; i++)
		  {
		      acs2[i] = (char) (acs2[i] ^ (i % 5 == 0? 37  :
		    	  				i % 5 == 1? 76  :
		    	  				i % 5 == 2? '@'  :
		    	  				i % 5 == 3? '~' : 124 ));
		  }
		  return new String(acs2).intern ();
	}

}
