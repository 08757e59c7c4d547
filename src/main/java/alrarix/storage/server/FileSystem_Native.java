/*
 * Declares a native free-space query for a path, plus a main method that calls it a thousand times
 * and prints each result with elapsed milliseconds. The static block loads the native library when
 * the class initializes, so that library has to be loadable before getFreeSpace or main can run.
 */
package alrarix.storage.server;

import alrarix.common.util.LoadLibrary;

public class FileSystem_Native
{
  private final static String[] strings = new String[] {
    /* 0 */ decodeString(toXorChars("")),
    /* 1 */ decodeString(toXorChars("")),
    /* 2 */ decodeString(toXorChars("")),
    /* 3 */ decodeString(toXorChars("")) };

	static
	{
		LoadLibrary.load(decodeString(toXorChars("")));
	}

	/**
	 * Its body lives in the library loaded by the static block.
	 */
	public static native long getFreeSpace(String szPath);

	private FileSystem_Native()
	{}

	public static void main(String args[])
	{
		if (args.length < 1)
		{
			System.out.println(strings[2]);
			System.exit(0);
		}

		String szPath = args[0];
		long currentTime = System.currentTimeMillis();
		int i = 0;

		// currentTime is not updated inside the loop, so each printed duration counts from before
		// the first call and grows across all 1000 lines.
		while(i < 1000)
			System.out.println(i++ + strings[1] + getFreeSpace(szPath) +
			strings[0] + (System.currentTimeMillis() - currentTime) + strings[3]);

		currentTime = System.currentTimeMillis();
	}
	// ---------------------------------------------------------------------------------------------
	// String decoding
	// ---------------------------------------------------------------------------------------------

	private static char[] toXorChars(String org)
	{
		char[] xorChars = org.toCharArray();

		if (xorChars.length == 1)
			xorChars[0] ^= 0xE;

		return xorChars;
	}

	// XOR-decodes an obfuscated string literal with a repeating 5-value key
	private static String decodeString(char[] enc)
	{
		int xor = 0;

		for (int i = 0, size = enc.length; i < size; i++)
		{
			// The key position cycles with i % 5, so character 5 uses the same value as character
			// 0.
			switch (i % 5)
			{
				case 0 :
					xor = 119;
					break;
				case 1 :
					xor = 12;
					break;
				case 2 :
					xor = 93;
					break;
				case 3 :
					xor = 19;
					break;
				default :
					xor = 14;
			}

			enc[ i] = (char) (enc[ i] ^ xor);
		}

		return new String(enc).intern();
	}
}
