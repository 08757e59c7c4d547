/*
 * Wraps caller streams in JCE cipher streams keyed from one built-in string, so data is encrypted
 * or decrypted on the fly with no key from the caller. Both open methods build a fresh cipher
 * through createFixedKeyCipher and pass the caller's mode through unchanged, so one pair of
 * methods serves both directions. The string table is filled at class load, before the static
 * block registers a SunJCE provider if none is found. Every algorithm, charset and path name is
 * looked up from that table by index.
 */
package alrarix.storage.server.skey;

import com.sun.crypto.provider.SunJCE;

import alrarix.common.util.IOUtils;
import alrarix.common.util.Stopwatch;
import alrarix.storage.StorageException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static utility methods for encrypting/decrypting streams with a fixed
 * built-in key
 */
public class FixedKeyStreamCipher
{

    /**
     * Each entry passes through decodeChars and then decryptString once, at class load; entries
     * are read by position only, so inserting or reordering entries shifts every lookup.
     */
    private static final String[] strings = 
        {
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))
        };

    /**
     * Registers a SunJCE provider when the lookup finds none
     */
    static {
    	if (Security.getProvider(decryptString(decodeChars(""))) == null) {
            Security.addProvider(new SunJCE());
            }
    }

    /** Builds a cipher whose key and IV are the bytes of a fixed built-in string */
    private static Cipher createFixedKeyCipher(int opmode)
        throws GeneralSecurityException, NoSuchAlgorithmException
    {
        String keyPassword = strings[8];
        byte[] salt = new byte[8];

        byte[] passPhrase;
		try {
			// getBytes with a charset name throws a checked UnsupportedEncodingException, which is
			// rethrown unchecked so the method keeps its GeneralSecurityException signature.
			passPhrase = keyPassword.getBytes(strings[6]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        SecretKeySpec skeySpec = new SecretKeySpec(passPhrase, strings[7]);
        // The same byte array serves as key and IV, so its length must fit both the key size for
        // strings[7] and the block size of the transformation in strings[5], or init below throws.
        IvParameterSpec ivSpec = new IvParameterSpec(passPhrase);

        Cipher crypter = Cipher.getInstance(strings[5]);

        crypter.init(opmode, skeySpec, ivSpec);
        return crypter;

    }

    /**
     * Open a CipherInputStream
     */
    public static CipherInputStream openEncryptedInputStream(InputStream in,
        int opmode )
        throws GeneralSecurityException, StorageException
    {
        // With ENCRYPT_MODE, as main passes, bytes are encrypted as they are read; with
        // DECRYPT_MODE they are decrypted as they are read.
        return new CipherInputStream(in, createFixedKeyCipher(opmode));
    }

    /**
     * Open a CipherOutputStream
     */
    public static CipherOutputStream openEncryptedOutputStream(OutputStream out,
        int opmode )
        throws GeneralSecurityException, StorageException
    {
        return new CipherOutputStream(out, createFixedKeyCipher(opmode));
    }

    private FixedKeyStreamCipher() { }

    /**
     * Test method: encrypts a sample file and prints the elapsed time
     */
    public static void main(String[] args)
        throws Exception
    {

        final String baseName = strings[4];
        final String extension = strings[1];

        Stopwatch sw = new Stopwatch();

        CipherInputStream cis = openEncryptedInputStream(new FileInputStream(strings[0] + baseName + extension),Cipher.ENCRYPT_MODE);
        FileOutputStream outs = new FileOutputStream(strings[0] + baseName + strings[2] + extension);
        sw.start();
        IOUtils.streamCopier(cis, outs, true);
        System.out.println(strings[3] + sw.getElapsedTime());
        sw.reset();
    }

    // Decoding of the obfuscated string table
    private static char[] decodeChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) 
        arr[0] ^= 66;
    return arr;
    }

    private static String decryptString(char[] cArr) {
    int len = cArr.length;
    for (int idx = 0; idx < len; idx++) {
        char chrByte = cArr[idx];
        // The XOR key repeats every five characters: index 7 gives 7 % 5 = 2 and uses 65. A
        // one-character input was already XORed with 66 in decodeChars, so its net key is 66 ^ 11
        // = 73.
        switch (idx%5) {
            case 1: cArr[idx] = (char)(chrByte ^ 120); break;
            case 2: cArr[idx] = (char)(chrByte ^ 65); break;
            case 3: cArr[idx] = (char)(chrByte ^ 87); break;
            case 0: cArr[idx] = (char)(chrByte ^ 11); break;
            default: cArr[idx] = (char)(chrByte ^ 66);
        }
    }
    return (new String(cArr)).intern();
    }


}
