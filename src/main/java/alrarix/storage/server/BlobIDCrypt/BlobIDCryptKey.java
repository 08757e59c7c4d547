/*
 * Holds the three byte arrays that identify a blob: site name, host IP and per-host sequence
 * number. It is Serializable so the key can be written out as one object. The two-argument
 * constructor takes the site name from a class-level default, while the no-argument one leaves
 * every field null until the setters run. Class-level strings are built once at class load by
 * passing literals through toXorChars and then decodeString.
 */
package alrarix.storage.server.BlobIDCrypt;

import java.io.Serializable;

public class BlobIDCryptKey implements Serializable
{
	/**
	 * The constructors and setters store the caller's array itself, so later writes to that array
	 * show through the getters.
	 */
	private byte[] m_cbSiteName;
	private byte[] m_cbIP;	// IP address of blob on host storage server --nn.nn.nn.nn
	private byte[] m_cbSeq; // sequence number of blob on host storage server

	private final static String[] m_arrProductNames = new String[] {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};
	private final static String m_sDelim = "";
	private final static String defaultKey = decodeString(toXorChars(""));

	public BlobIDCryptKey() throws Exception {
	}

	public BlobIDCryptKey(byte[] ip, byte[] seq) throws Exception {
		// getBytes() uses the platform default charset, so the site-name bytes depend on that
		// charset for non-ASCII text.
		this(defaultKey.getBytes(), ip, seq);
	}

	public BlobIDCryptKey(byte[] sitename, byte[] ip, byte[] seq)
		throws Exception
	{
		m_cbSiteName = sitename;
		m_cbIP = ip;
		m_cbSeq = seq;
	}

	public void setSiteName(byte[] cbName)
	{ m_cbSiteName = cbName; }

	public void setIP(byte[] cbName)
	{ m_cbIP = cbName; }

	public void setSeqNum(byte[] cbNum)
	{ m_cbSeq = cbNum; }

	public byte[] getSiteName()
	{ return m_cbSiteName; }

	public byte[] getIP()
	{ return m_cbIP; }

	public byte[] getSeqNum()
	{ return m_cbSeq; }

	public String[] getProductNames() { return m_arrProductNames; }

/**
 * Only a one-character input has its char XORed with 0x63 here; empty or longer input passes
 * through unchanged.
 */
private static char[] toXorChars(String str) {
	char[] ret = str.toCharArray();
	if (ret.length == 1) ret[0] = (char)(ret[0] ^ 0x63);
	return ret;
}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (108, 28, 115, 98, 99, repeating),
	 * so index 7 uses 115; the input array is overwritten, and interning makes equal results share
	 * one instance.
	 */
	private static String decodeString(char[] str) {
		for (int ii = 0, mm = str.length; mm > ii; ii++) {
			char jj = str[ii];
			int kk;
			switch (ii % 5) {
				case 0: kk = 108; break;
				case 1: kk = 28; break;
				case 2: kk = 115; break;
				case 3: kk = 98; break;
				default: kk = 99; break;
			}
			str[ii] = ((char)(jj ^ kk));
		}

		return new String(str).intern();
	}
}
