package alrarix.common.util;

import com.sun.crypto.provider.SunJCE;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DataCrypt extends BaseCrypt {
	private static SecretKeyFactory keyFactory;

	private static final String[] strings = {
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("") ) };

	static {
		if (Security.getProvider(decodeChars(toXorChars(""))) == null)
			Security.addProvider(new SunJCE());

		try {
			keyFactory = SecretKeyFactory.getInstance(decodeChars(toXorChars("")));
		}
		catch (Exception e) { System.err.println(new Date() + decodeChars(toXorChars("")) + e.getMessage()); }
	}

	/**
	 * Encrypts or decrypts the source using triple DES and the key provided.
	 *
	 * @param source byte[]
	 * @param key byte[]
	 * @param opMode
	 *            <ul>
	 *            <li><code>Cipher.ENCRYPT_MODE</code> for encryption
	 *            <li><code>Cipher.DECRYPT_MODE</code> for decryption
	 *            </ul>
	 */
	public static byte[] crypt(byte[] source, byte[] key, int opMode) throws GeneralSecurityException {
		if (source == null || key == null)
			throw new IllegalArgumentException(strings[2]);

		// Derive the triple DES key from the digest of the given key
		MessageDigest md = MessageDigest.getInstance(strings[1]);
		byte[] b = new byte[24];
		Cipher cipher = Cipher.getInstance(strings[0]);

		System.arraycopy(md.digest(key), 0, b, 0x0, 0x14);

		// Pad the triple DES key to 24 bytes with spaces
		b[0x14] = 0x20;
		b[0x15] = 0x20;
		b[0x16] = 0x20;
		b[0x17] = 0x20;

		DESedeKeySpec desSpec = new DESedeKeySpec(b);
		cipher.init(opMode, keyFactory.generateSecret(desSpec));

		return cipher.doFinal(source);
	}

	/**
	 * Encrypts the source using triple DES and the key provided.
	 *
	 * @param source byte[]
	 * @param key byte[]
	 */
	public static byte[] encrypt(byte[] source, byte[] key) throws GeneralSecurityException {
		return crypt(source, key, Cipher.ENCRYPT_MODE);
	}

	/**
	 * Decrypts the source using triple DES and the key provided.
	 *
	 * @param source byte[]
	 * @param key byte[]
	 */
	public static byte[] decrypt(byte[] source, byte[] key) throws GeneralSecurityException {
		return crypt(source, key, Cipher.DECRYPT_MODE);
	}
	
	private DataCrypt() {}

	public static void main(String a[]) throws Exception {
		String src = strings[4];
		byte[] s = src.getBytes();
		byte[] e = encrypt(s, strings[3].getBytes() );
		byte[] d = decrypt(e, strings[3].getBytes() );

		System.out.println(s.length + " " + e.length + " " + d.length);
		System.out.println(new String(s));
		System.out.println(new String(d));
		System.out.println(new String(e));
		System.out.println(Arrays.equals(s, d));
	}

	private static char[] toXorChars(String s) {
		char[] aChars = s.toCharArray();
		if (aChars.length == 1)
			aChars[0] ^= 0x45;
		return aChars;
	}

	private static String decodeChars(char[] c) {
		char[] c2 = c;
		int c2len = c2.length;
		for( int i = 0; i < c2len; i++ )
		{
			char r = c2[i];
			int k;
			switch(i % 5)
			{
				case 0: k = 0x48; break;
				case 1: k = 0x5c; break;
				case 2: k = 0xc; break;
				case 3: k = 0x5b; break;
				default: k = 0x45; break;
			}
			r ^= k;
			c2[i] = r;
		}
		return new String(c2).intern();
	}
}
