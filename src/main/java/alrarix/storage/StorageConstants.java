/*
 * Shared storage settings: a 65536-byte buffer size, the default storage server port 6500, the
 * default storage ID, and bit-flag ID types. It also holds a logger name and two log key strings,
 * which decode builds at class load.
 */
package alrarix.storage;

public class StorageConstants {
    public static final int     BUFFER_SIZE                  = 65536;

    public static final int     STORAGE_SERVER_DEFAULT_PORT  = 6500;

    public static final int     DEFAULT_STORAGE_ID           = 0;

    /**
     * The ID types are distinct powers of two, so they can be combined with bitwise OR; for
     * example, ID_TYPE_DOCUMENT | ID_TYPE_PDF gives 0x0003.
     */
    public static final int     ID_TYPE_DOCUMENT             = 0x0001;

    public static final int     ID_TYPE_PDF                  = 0x0002;

    public static final int     ID_TYPE_THUMBNAIL            = 0x0004;

    public static final String  STORAGE_LOGGER_NAME          = decode(toXorChars(""));

    public static final String  STORAGE_LOG_CLIENT_IP        = decode(toXorChars(""));
    public static final String  STORAGE_LOG_CONTENT_LENGTH   = decode(toXorChars(""));

    static private char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 77);
        }
        return chars;
    }

    /**
     * Keys by index modulo 5 are 6, 108, 1, 77, 77, so indices 3 and 4 share a key. toXorChars
     * also uses 77, giving a one-character input a net key of 6 ^ 77 = 75.
     */
    static private String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 6;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 1;
                    break;

                case 3:
                    key = 77;
                    break;

                default:
                    key = 77;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }
}
