package alrarix.util.logging;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A utility to help in creating structured Logging messages
 * during DEBUG and ERROR level logging. The data extraction/formating
 * methods themselves do not check the current Debugging Level.
 * It's up to the caller to prevent the processing overhead
 * of message buidling.
 * <figure>
 * <pre>
 * <b>EXAMPLE</b>:
 *
 * myMethod() {
 *   logger.info (&quot;Entering my method&quot;);
 *   try {
 *     if (logger.isDebugEnabled()) {
 *       logger.debug (&quot;...Doing step 1...&quot;);
 *       logger.debug (&quot;Val of x=&quot; + x + LoggingHelper.LINE_SEPARATOR
 *                   + &quot;Val of y=&quot; + y);
 *       logger.debug (LoggingHelper.getSystemPropertiesAsString());  // huge data to output
 *     }
 *     //<rem>do some more work</rem>
 *   } catch (Throwable t) {
 *     logger.error(&quot;Exception in my method&quot;, t);
 *   }
 * }
 * </pre>
 * </figure>
 */
public class LoggingHelper
{
	public static final int SPACING_LENGTH = 30;
	public static final String BLANK = " ";
	public static final String LINE_SEPARATOR;

	public static final String CONSOLE_START_INDENT;
	public static final String CONSOLE_FOLLOW_INDENT;
	public static final String CONSOLE_SPACE;

	private static final String strings[];

	static
	{
		strings = new String[9];
		CONSOLE_FOLLOW_INDENT = decryptToString(stringToChars(""));
		CONSOLE_SPACE = decryptToString(stringToChars(""));
		CONSOLE_START_INDENT = decryptToString(stringToChars(""));
		strings[0] = decryptToString(stringToChars(""));
		strings[1] = decryptToString(stringToChars(""));
		strings[2] = decryptToString(stringToChars(""));
		strings[3] = decryptToString(stringToChars(""));
		strings[4] = decryptToString(stringToChars(""));
		strings[5] = decryptToString(stringToChars(""));
		strings[6] = decryptToString(stringToChars(""));
		strings[7] = decryptToString(stringToChars(""));
		strings[8] = decryptToString(stringToChars(""));
	}

	static
	{
		LINE_SEPARATOR =
			System.getProperties().getProperty(decryptToString(stringToChars("")));
	}

	/**
	 * This method will extract the values from the JVM's
	 * <tt>System.getProperties()</tt> and format them
	 * one entry per line
	 */
	public static String getSystemPropertiesAsString()
	{
		final Properties sysProps = System.getProperties();
		return mapToString(sysProps);
	}

	private static String createSpacing(Object key)
	{
		StringBuffer buf = new StringBuffer();
		int spaceLen = SPACING_LENGTH - key.toString().length();
		buf.append(strings[0]);
		for (int i = 0; i < spaceLen; i++)
			buf.append(BLANK);
		return buf.toString();
	}

	/**
	 * Format a <tt>Map</tt> into a string with one key and
	 * its value per line, the values aligned in a column.
	 * @param map the Map to format
	 */
	public static String mapToString(Map map)
	{
		final StringBuffer buf = new StringBuffer();
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
		{
			Object key = iter.next();
			Object val = map.get(key);
			buf.append(LINE_SEPARATOR + key + createSpacing(key) + val);
		}
		return buf.toString();
	}

	/**
	 * Given a Collection, format and return a <tt>String</tt> with
	 * the toString() of each entry on a single line. The user should
	 * use the more readable <i>enhanced</i> <tt>for</tt>-loop if
	 * special formatting is required (such as indentation or
	 * structured `tostring` output).
	 */
	public static String collectionToString(Collection data)
	{
		StringBuffer buf = new StringBuffer();
		Object obj;
		for (Iterator iter = data.iterator(); iter.hasNext();)
		{
			obj = iter.next();
			buf.append(LINE_SEPARATOR + obj.toString());
		}
		return buf.toString();
	}

	/**
	 * This method will output a String containing the <tt>Class</tt>
	 * name, followed by the values of all declared fields
	 * (including inherited ones), one per line.
	 */
	public static String traceObject(Object itm)
	{
		StringBuffer buf = new StringBuffer();
		if (itm == null)
			return null;
		buf.append(
			LINE_SEPARATOR
				+ CONSOLE_START_INDENT
				+ strings[1]
				+ itm.getClass().getName()
				+ strings[0]
				+ LINE_SEPARATOR);

		for (Class cls = itm.getClass();
			cls != null;
			cls = cls.getSuperclass())
		{
			Field flds[] = cls.getDeclaredFields();
			for (int i = 0; i < flds.length; i++)
			{
				Field fld = flds[i];
				try
				{
					fld.setAccessible(true);
					buf.append(
						CONSOLE_FOLLOW_INDENT
							+ fld.getName()
							+ CONSOLE_SPACE
							+ fld.get(itm)
							+ LINE_SEPARATOR);
				} catch (Exception e)
				{
					/* field can't be accessed */
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Outputs the values of all the objects in an array
	 */
	public static String traceObject(Object[] items)
	{
		final String strPref = strings[4];
		final String strPost = "";

		StringBuffer buf = new StringBuffer();
		buf.append(LINE_SEPARATOR + strings[2]);
		for (int i = 0; i < items.length; i++)
		{
			buf.append(LINE_SEPARATOR + strPref + (i + 1) + strPost);
			buf.append(LINE_SEPARATOR + traceObject(items[i]));
		}
		buf.append(strings[3]);
		return buf.toString();
	}

	/**
	 * Outputs the values of all the objects in a two-dimensional
	 * array.
	 */
	public static String traceObject(Object[][] items)
	{
		if (items == null || items.length == 0)
		{
			return strings[6];
		}
		final String strPref = strings[4];
		final String strMid = strings[8];
		final String strPost = "";

		StringBuffer buf = new StringBuffer();
		buf.append(LINE_SEPARATOR + strings[5]);
		for (int i = 0; i < items.length; i++)
			for (int j = 0; j < items[i].length; j++)
			{
				buf.append(
					LINE_SEPARATOR + strPref + (i + 1) + strMid + (j + 1) + strPost);
				buf.append(LINE_SEPARATOR + traceObject(items[i][j]));
			}
		buf.append(LINE_SEPARATOR + strings[7] + LINE_SEPARATOR);
		return buf.toString();
	}

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 21;
		}
		return cs;
	}

	// XORs each character with a key that cycles every five positions
	private static String decryptToString(char[] acs)
	{
		char[] acs2 = acs;
		for (int i = 0; i < acs2.length; i++)
		{
			acs2[i] =
				(char) (acs2[i]
					^ (i % 5 == 0
						? 25
						: i % 5 == 1
						? 28
						: i % 5 == 2
						? 16
						: i % 5 == 3 ? 11 : 21));
		}
		return new String(acs2).intern();
	}

}
