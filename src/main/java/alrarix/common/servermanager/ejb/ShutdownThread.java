/*
 * Background thread that prints a notice (one text for zero seconds, another with the count
 * otherwise), sleeps for the requested delay plus two seconds, then ends the whole JVM with status
 * 0.
 */
package alrarix.common.servermanager.ejb;

class ShutdownThread extends Thread
{
	long remainingSeconds;
    final long initialSeconds;
	final ServerManagerBean bean;

	ShutdownThread(ServerManagerBean sessionBean, long seconds)
	{
		super();
		this.bean = sessionBean;
		initialSeconds = seconds;
		remainingSeconds = initialSeconds;
	}

	public void run()
	{
		try
		{
			if (remainingSeconds == 0)
				System.out.println(encodedStrings[0]);
			else
				System.out.println(encodedStrings[1] + remainingSeconds + encodedStrings[2]);

			// Seconds become milliseconds plus a 2000 ms margin; for example 10 seconds sleeps
			// 12000 ms. An interrupt cuts the wait short but still falls through to the exit
			// below.
			Thread.sleep(remainingSeconds * 1000 + 2000);

		}
		catch (InterruptedException ie)
		{

		}

		// Reached whether the sleep finished or was interrupted, and it stops every thread in the
		// process, not only this bean.
		System.exit(0);
	}

	/* Codes for protecting strings */
	private final static String[] encodedStrings =
	{
			xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
	};

	private static char[] xorToChars(String str)
	{
		char[] array = str.toCharArray();
		if (array.length == 1) array[0] ^= (array.length < 2) ? 0x1A : 0;
		return array;
	}

	private static String xorDecode(char[] array)
	{
		int xorCount = array.length;
		for (int i = 0; i < xorCount; ++i)
			array[i] ^= ((i % 5) == 0 ? 's' : ((i % 5) == 1 ? 'D' : ((i % 5) == 2 ? 'M' : ((i % 5) == 3 ? 'g' : 0x1A))));
		return new String(array).intern();
	}
}
