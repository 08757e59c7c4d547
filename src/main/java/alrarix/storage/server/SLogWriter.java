/*
 * Writes storage-server log lines through one shared Logger created when the class loads. println
 * looks up the message for a numeric code in StorageMsgID, appends the current time formatted with
 * a pattern from strings, and logs the result at info level. printStackTrace logs a throwable at
 * error level.
 */
package alrarix.storage.server;

import alrarix.storage.StorageMsgID;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SLogWriter
{
	/**
	 * Public, static and not final, so any class may replace it, and every method here then uses
	 * the replacement.
	 */
	public static Logger logger = LoggerFactory.getLogger(decodeString(toXorChars("")), decodeString(toXorChars("")));
	private final static String[] strings = new String[] {
    /* 0 */ decodeString(toXorChars("")),
    /* 1 */ decodeString(toXorChars("")),
    /* 2 */ decodeString(toXorChars("")),
    /* 3 */ decodeString(toXorChars("")),
    /* 4 */ decodeString(toXorChars("")),
    /* 5 */ decodeString(toXorChars("")) };

	public static void println(int nCode)
	{
		StringBuffer sb = new StringBuffer(strings[0]);

		sb.append(StorageMsgID.getMsg(nCode));
		// A new SimpleDateFormat is built on each call; SimpleDateFormat is not thread-safe, so
		// concurrent callers never share one.
		sb.append(strings[2]).append(new SimpleDateFormat(strings[1]).format(new Date()));
		sb.append("");

		logger.info(sb.toString());
	}

	public static void printStackTrace(Throwable e)
	{
		logger.error(null, e);
	}

	protected void initialLogMessage()
	{
		// Unlike the other methods this one is an instance method, so callers need an SLogWriter
		// instance or a subclass.
		logger.info("" + strings[4] + new Date() + strings[5] + strings[3] + "");
	}

	private static char[] toXorChars(String org)
	{
		char[] xorChars = org.toCharArray();

		if (xorChars.length == 1)
			xorChars[0] ^= 0x45;

		return xorChars;
	}

	// XOR-decodes an obfuscated string literal with a repeating 5-value key
	private static String decodeString(char[] enc)
	{
		int xor = 0;

		for (int i = 0, size = enc.length; i < size; i++)
		{
			switch (i % 5)
			{
				case 0 :
					xor = 98;
					break;
				case 1 :
					xor = 10;
					break;
				case 2 :
					xor = 108;
					break;
				case 3 :
					xor = 47;
					break;
				default :
					xor = 69;
			}

			enc[ i] = (char) (enc[ i] ^ xor);
		}

		return new String(enc).intern();
	}
}
