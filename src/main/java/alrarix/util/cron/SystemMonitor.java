/*
 * Runnable that snapshots connection-pool usage, the JVM's active thread count and heap figures,
 * and logs them as LogContext entries. At class load the logger is resolved and the root thread
 * group is found once; run then reuses that group each time. The strings table is declared above
 * the static block, so it is filled before getRootThreadGroup reads it.
 */
package alrarix.util.cron;

import alrarix.common.util.JDBCConnectionPool;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.util.Date;

/**
 * ClassName: SystemMonitor
 */
public class SystemMonitor implements Runnable {

	public static Logger logger;
	public static ThreadGroup rootThreadGroup;

	private static final String[] strings = { decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

	static {
		// The logger has to be set before getRootThreadGroup runs, because that method logs
		// through it.
		logger = LoggerFactory.getLogger(decodeChars(stringToChars("")));
		rootThreadGroup = getRootThreadGroup(Thread.currentThread().getThreadGroup());
	}

	public SystemMonitor(final String[] args) {
	}

	/**
	 * Seeds the six context keys used by run with text placeholders, each key mapped to itself
	 * except strings[1], which gets strings[8], so the startup log line carries them.
	 */
	public static ThreadGroup getRootThreadGroup(final ThreadGroup current) {
		LogContext.put(strings[3], strings[3]);
		LogContext.put(strings[0], strings[0]);
		LogContext.put(strings[1], strings[8]);
		LogContext.put(strings[2], strings[2]);
		LogContext.put(strings[5], strings[5]);
		LogContext.put(strings[4], strings[4]);
		ThreadGroup root = current;
		// Climbs parent links until getParent returns null; from a group whose only ancestor is
		// parentless, one step reaches the root.
		while (root.getParent() != null) {
			root = root.getParent();
		}
		logger.info(strings[6] + new Date() + strings[7] + root.getName());
		return root;
	}

	@Override
	public void run() {
		// Used and idle counts come from two separate pool calls, read back to back.
		final int used = JDBCConnectionPool.getInstance().getUsedObjNumInPool();
		final int unused = JDBCConnectionPool.getInstance().getUnusedObjNumInPool();
		final int active = rootThreadGroup.activeCount();
		// Overwrites the same keys seeded at startup, now with boxed numbers, before the single
		// log call.
		LogContext.put(strings[3], new Integer(used));
		LogContext.put(strings[0], new Integer(unused));
		LogContext.put(strings[1], new Integer(active));
		final long total = Runtime.getRuntime().totalMemory();
		LogContext.put(strings[2], new Long(total));
		final long free = Runtime.getRuntime().freeMemory();
		LogContext.put(strings[5], new Long(free));
		final long max = Runtime.getRuntime().maxMemory();
		LogContext.put(strings[4], new Long(max));
		// The message text is empty; the figures travel only in the context entries set above.
		logger.info("");
	}

	/**
	 * Same scheme as the other helpers here, but a single character is XORed with 'T'.
	 */
	private static char[] stringToChars(final String src) {
		final char[] charAry = src.toCharArray();
		if (charAry.length == 1) {
			final char[] array = charAry;
			final int n = 0;
			array[n] ^= 'T';
		}
		return charAry;
	}

	private static String decodeChars(char[] binaryStr) {
		char[] buf = binaryStr;
		int charLen = binaryStr.length;
		for (int i = 0; i < charLen; ++i) {
			buf[i] = (char) (buf[i] ^ returnSeed(i % 5));
		}
		return new String(buf).intern();
	}

	/**
	 * Keys for positions 0 to 3; position 4 and any other value get 84.
	 */
	private static int returnSeed(final int i) {
		switch (i) {
		case 0: {
			return 47;
		}
		case 1: {
			return 81;
		}
		case 2: {
			return 118;
		}
		case 3: {
			return 102;
		}
		default: {
			return 84;
		}
		}
	}
}
