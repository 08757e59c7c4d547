/*
 * Turns password bytes into a one-way string. The bytes are hashed to derive a DES or triple-DES
 * key, the same bytes are encrypted under that key, and the ciphertext is hashed and passed to
 * toString inherited from BaseCrypt. isCorrect repeats this for a candidate and compares the
 * result with a stored value. The static initializer picks the mode once per process from a
 * boolean system property, registers SunJCE when the named provider is absent and builds the
 * matching key factory, so stored values must be checked under the mode that made them.
 */
package alrarix.common.util;

import com.sun.crypto.provider.SunJCE;

import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class PasswordCrypt extends BaseCrypt {
    /**
     * Stays null if creation fails; encrypt then throws inside its try and returns null.
     */
    private static SecretKeyFactory keyFactory;
    private static boolean tripleDes;

    private static final String[] strings = new String[] {
            xorDecode(toXorChars("")), //0
            xorDecode(toXorChars("")), //1
            xorDecode(toXorChars("")), //2
            xorDecode(toXorChars("")), //3
            xorDecode(toXorChars("")), //4
            xorDecode(toXorChars("")), //5
            xorDecode(toXorChars("")), //6
            xorDecode(toXorChars("")), //7
            xorDecode(toXorChars("")), //8
            xorDecode(toXorChars("")), //9
            xorDecode(toXorChars("")), //10
            xorDecode(toXorChars("")), //11
            xorDecode(toXorChars("")), //12
            xorDecode(toXorChars("")), //13
            xorDecode(toXorChars("")), //14
            xorDecode(toXorChars(""))  //15
    };

    static {
        // Boolean.getBoolean is true only when the named property is set to true, ignoring case.
        tripleDes = Boolean.getBoolean(xorDecode(toXorChars("")));
        // Add the SunJCE provider
        if (Security.getProvider(xorDecode(toXorChars(""))) == null) {
            Security.addProvider(new SunJCE());
        }
        try {
            // Create the key factory
            if (tripleDes) {
                keyFactory = SecretKeyFactory.getInstance(xorDecode(toXorChars("")));
            } else {
                keyFactory = SecretKeyFactory.getInstance(strings[13]);
            }
        } catch( Exception e ) {
            System.err.println(new java.util.Date() + xorDecode(toXorChars("")) + e.getMessage());
        }

    }

    public static String getAlgorithm() {
        return tripleDes ? strings[14] : strings[13];
    }

    /**
     * 加密密码
     *
     * @param byBuffer 需要加密的byte[]数组
     * @return String[数据加密后的结果string/null]
     * @exception IllegalArgumentException
     * @see #isCorrect(String, String)
     */
    public static String encrypt(byte byBuffer[]) {
        if (byBuffer == null) {
            throw new IllegalArgumentException(strings[0]);
        }

        Object obj = null;
        Cipher c = null;
        String pass = null;
        try {
            // One digest instance serves both hashes; each digest call resets it, so the second
            // hash covers only the ciphertext.
            MessageDigest messageDigest = MessageDigest.getInstance(strings[3]);
            if (tripleDes) {
                byte[] keyBytes = new byte[24];
                // Pad the 20-byte digest to a 24-byte key with spaces
                c = Cipher.getInstance(strings[2]);
                // DESedeKeySpec reads 24 bytes: the first 20 digest bytes followed by four 0x20
                // bytes.
                System.arraycopy(messageDigest.digest(byBuffer), 0, keyBytes, 0, 20);
                keyBytes[20] = 0x20;
                keyBytes[21] = 0x20;
                keyBytes[22] = 0x20;
                keyBytes[23] = 0x20;
                obj = new DESedeKeySpec(keyBytes);
            } else { // Single des
                byte[] keyBytes = new byte[8];
                c = Cipher.getInstance(strings[1]);
                // Digest bytes 3 through 10 form the 8-byte DES key.
                System.arraycopy(messageDigest.digest(byBuffer), 3, keyBytes, 0, 8);
                obj = new DESKeySpec(keyBytes);
            }
            // Initialize the cipher
            c.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret((KeySpec) obj));

            pass = toString(messageDigest.digest(c.doFinal(byBuffer)));

        } catch (Exception e) {
            // Any failure is printed, and pass stays null.
            e.printStackTrace();
        }
        return pass;
    }

    /**
     * 判断密码是否正确
     * 返回加密结果和当前字符密码的加密结果进行比较判断
     *
     * @param pass 源密码
     * @param sysDigest 加密的数据
     * @return boolean[true/false]
     * @exception IllegalArgumentException
     * @see #encrypt(byte[])
     */
    public static boolean isCorrect(String pass, String sysDigest) {
        if (pass == null || sysDigest == null) {
            throw new IllegalArgumentException(strings[15]);
        }
        // getBytes uses the platform default charset, so both sides must share it. Only the stored
        // value is trimmed, so whitespace around it is ignored.
        return encrypt(pass.getBytes()).equals(sysDigest.trim());
    }

    private PasswordCrypt() {
        ; // needed to prevent construction
    }

    /**
     * Prints the algorithm name, then the length and value of the results for an empty input and
     * for strings[6].
     */
    public static void main(String args[]) throws Exception {
        System.out.println(strings[8] + getAlgorithm() + strings[11]);
        String blank = "";
        String a = strings[6];

        String ed = encrypt(blank.getBytes());
        String ea = encrypt(a.getBytes());

        System.out.println(strings[4] + ed.length() + strings[7] + ed + "");
        System.out.println(strings[9] + ea.length() + strings[7] + ea + "");
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86; //xor
        }
        return chars;
    }

    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= (i % 5 == 0 ? 113 : i % 5 == 1 ? 11 : i % 5 == 2 ? 42 : i % 5 == 3 ? 97 : 86); //xor
        }
        return new String(c).intern();
    }
}
