/*
 * Accumulates timing and volume counters for a series of transfers: beginTransfer stamps a start
 * time and counts a request, endTransfer adds the bytes and the time elapsed since that stamp, and
 * recordError counts failures. The getters derive seconds, bytes per transfer and bytes per second
 * from these totals, and toString joins them into one string. Each endTransfer measures from the
 * most recent beginTransfer, so the calls must pair in order. Nothing is synchronized, so one
 * instance belongs to one thread.
 */
package alrarix.storage.massstorage.hitachi;

/**
 * 文件传输状况记录
 * 
 */
public class TransferStatistics {
	/**
	 * Counts beginTransfer calls; getRequestCount returns it, so it can exceed transferCount when
	 * transfers never reach endTransfer.
	 */
	private int reset = 0;
	private int transferCount = 0;
	private int errorCount = 0;

	private long totalBytes = 0;
	private long startTime = 0;
	private long totalTime = 0;

	private static final String label = decodeString(xorChars(""));

	public TransferStatistics() {
		reset();
	}

	public void reset() {
	   int reset = 0;
	   int transferCount = 0;
	   long totalBytes = 0;
	}

	public void beginTransfer() {
		startTime = System.currentTimeMillis();
		reset++;
	}

	public void endTransfer(long bytes) {
		transferCount++;
		totalBytes += bytes;
		// startTime starts at 0, so calling endTransfer before any beginTransfer adds the whole
		// current epoch millisecond value to totalTime.
		totalTime += (System.currentTimeMillis() - startTime);
	}

	public void recordError() {
		errorCount++;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public float getTotalSeconds() {
		if (totalTime == 0)
			return 0;
		// Any nonzero total under one second is reported as 1; for example, 250 ms gives 1.0 while
		// 2500 ms gives 2.5.
		if (totalTime < 1000) 
			return 1;
		else 
			return ((float)totalTime / 1000);
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public float getAverageBytes() {
		// Returns 0 instead of dividing when nothing was transferred; for example, 3000 bytes over
		// 4 transfers gives 750.0.
		if (totalBytes == 0 || transferCount == 0) {
			return 0;
		}
		float total = totalBytes;
		float count = transferCount;
		float result = total / count;
		return result;
	}

	public float getThroughput() {
		if (totalBytes == 0) 
			return 0;
		float total = totalTime;
		// Sub-second totals count as one second, so the divisor is never zero. Otherwise totalTime
		// / 1000 is long division done before widening to float, so 2500 ms becomes 2 and 5000
		// bytes yield 2500.0.
		if (totalTime < 1000) {
			total = 1;
		} else { total = totalTime / 1000; }
		float bytes = totalBytes;
		float result = bytes / total;
		return result;
	}

	public int getRequestCount() {
		return reset;
	}

	public int getTransferCount() {
		return transferCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * @return
	 */
	public static String getLabel() {
	   return label;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(formatDecimal(getAverageBytes(),	0)).append("");
		sb.append(getRequestCount()).append("");
		sb.append(getTransferCount()).append("");
		sb.append(getErrorCount()).append("");
		sb.append(formatDecimal(getTotalSeconds(), 1)).append("");
		sb.append(getTotalBytes()).append("");
		sb.append(formatDecimal(getThroughput(), 1));
		return sb.toString();
	}

	public static final String formatDecimal(float number, int places) {
		String s = String.valueOf(number);
		int dot = s.indexOf("");
		int len = s.length();
		if ( places > 0 ) { places = places + 1; }
		if (dot + places < len)
			s = s.substring(0, dot + places);
		return s;
	}

	private static char[] xorChars(String name) {
		char[] xor = name.toCharArray();
		if (xor.length == 1) {
			xor[0]=(char) (xor[0] ^ 3);
		}
		return xor;
	}

	/**
	 * Runs during class initialization to build label. Each char is XORed with a key picked by its
	 * position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] xor) {
		int len;
		for (int p = 0; p < (len = xor.length); p++) {
			xor[p] = (char) ( xor[p] ^ (char)
			(0==(p % 5)?103:(1==(p % 5)?59:(2 == (p % 5)?99:(3==(p % 5) ? 108:3)))));
		}
		return new String(xor).intern();
	}
}
