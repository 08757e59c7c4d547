/*
 * Reports free disk space in megabytes for a path through Apache Commons IO. Its main method
 * samples that value repeatedly and prints each reading with the milliseconds the reading took.
 * Message texts come from the strings array, which is built when the class loads.
 */
package alrarix.storage.server;

import java.io.IOException;

import org.apache.commons.io.FileSystemUtils;

public class FileSystem
{
  private final static String[] strings = new String[] {
    /* 0 */ decodeString(toXorChars("")),
    /* 1 */ decodeString(toXorChars("")),
    /* 2 */ decodeString(toXorChars("")),
    /* 3 */ decodeString(toXorChars("")),
    /* 4 */ decodeString(toXorChars("")) };

	public static long getFreeSpace(String szPath)
	{
		try
		{
			// freeSpaceKb returns kilobytes, and integer division by 1024 truncates: 2047 KB
			// reports 1, and anything below 1024 KB reports 0.
			return org.apache.commons.io.FileSystemUtils.freeSpaceKb(szPath) / 1024;
		}
		catch (IOException e)
		{
			// Turns the checked IOException into an unchecked one whose message ends with the
			// path.
			throw new RuntimeException(strings[0] + szPath);
		}
	}

	private FileSystem()
	{}

	public static void main(String args[])
	{
		if (args.length < 1)
		{
			System.out.println(strings[1]);
			System.exit(0);
		}

		String szPath = args[0];
		long currentTime = System.currentTimeMillis();
		int count = 1;

		// An optional second argument sets the sample count. Integer.parseInt throws
		// NumberFormatException for non-numeric text, and a count of zero or less prints nothing.
		if (args.length > 1 && args[1] != null && args[1].length() > 0)
			count = Integer.parseInt(args[1]);

		int i = 0;
		
		while(i < count)
		{
			System.out.println(i++ + strings[4] + getFreeSpace(szPath) +
				strings[3] + (System.currentTimeMillis() - currentTime) + strings[2]);
			// Resetting after each print makes every line show only its own iteration's time; the
			// first line also includes the argument parsing done after the first clock read.
			currentTime = System.currentTimeMillis();	
		}
	}
	// ---------------------------------------------------------------------------------------------
	// String decoding
	// ---------------------------------------------------------------------------------------------

	private static char[] toXorChars(String org)
	{
		char[] xorChars = org.toCharArray();

		// Only a one-character array gets this extra XOR; decodeString then XORs every character
		// again.
		if (xorChars.length == 1)
			xorChars[0] ^= 0x2D;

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
					xor = 55;
					break;
				case 1 :
					xor = 49;
					break;
				case 2 :
					xor = 73;
					break;
				case 3 :
					xor = 29;
					break;
				default :
					xor = 45;
			}

			enc[ i] = (char) (enc[ i] ^ xor);
		}

		return new String(enc).intern();
	}
}
