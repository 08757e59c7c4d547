/*
 * Message IDs for storage errors, grouped into numeric ranges, plus a lookup from ID to localized
 * text. The text comes from a ResourceBundle loaded once in the static initializer. getMsg(int)
 * turns the ID into its decimal string and defers to getMsg(String). getMsg(String) falls back to
 * a default text when the bundle failed to load or lacks the key.
 */
package alrarix.storage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Storage Message IDs
 */
public final class StorageMsgID {

    /**
     * Stays null if the bundle could not be loaded; getMsg then returns the fallback text.
     */
    private static ResourceBundle resources = null;

    static {
        // The block builds its own texts with decode instead of reading strings, because static
        // initialisers run top to bottom and strings is still null here.
        try {
            resources = ResourceBundle.getBundle(decode(toXorChars("")));
        }
        catch (Exception e) {
            // A load failure is only reported; the class still initialises, and every lookup
            // returns the fallback.
            System.err.println( decode(toXorChars("")));
        }
    }

    /**
     * 
     * @param code
     * @return Message
     */
    public static String getMsg(int code) {

        // For example, code 44 is looked up under the key "44".
        return getMsg(String.valueOf(code));
    }

    /**
     * 
     * @param code
     * @return Message
     */
    public static String getMsg(String code) {

        // Fallback returned when there is no bundle or the key is missing.
        String msg = strings[1];

        if (resources != null) {
            try {
                msg = resources.getString(code);
            }
            catch (MissingResourceException e) {
                // A missing key is logged with its code and stack trace, and the fallback is
                // returned instead of throwing.
                System.err.println(strings[0] + code);
                e.printStackTrace();
            }
        }

        return msg;
    }

    /**
     * Private so the class is never instantiated; only its static members are used.
     */
    private StorageMsgID() {

    }
    // Common Errors
    public static final int     INVALID_STORAGEOBJECT_ID_AND_TYPE_PAIR = 1;
    public static final int     INVALID_MAGIC_NUMBER                   = 2;
    public static final int     SECRETKEY_NOT_INSTALLED                = 3;

    // 0,011 - 0,031 Storage Server Errors
    public static final int     STORAGE_SERVER_STARTUP                 = 11;

    public static final int     SERVER_LIST_FILE_SYNTEX_ERROR          = 16;

    public static final int     NO_SERVER_LIST                         = 31;

    // File Error
    public static final int     FILE_NOT_FOUND                         = 33;

    public static final int     SYSTEM_FILE_NOT_FOUND                  = 34;

    public static final int     INVALIDE_STORAGE_SERVER_ID             = 35;

    public static final int     VIRUS_INFECTED                         = 44;

    public static final int     DIRECTORY_SEQUENCE_OVERFLOW            = 45;

    public static final int     PDF_OPTION_IS_TURN_OFF                 = 46;

    public static final int     BASE_DIRECTORY_NOT_FOUND               = 47;

    public static final int     DISK_FULL                              = 48;

    // FIle Header Handling
    public static final int     TRY_TO_ACCESS_NONE_FILE_HEADER         = 51;

    public static final int     NO_SUCH_A_HEADER_ITEM                  = 52;

    public static final int     INVALID_FILE_HEADER_ACCESS             = 53;

    static private char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 18);
        }
        return chars;
    }

    /**
     * Keys by index modulo 5 are 31, 31, 44, 54, 18. With toXorChars's 18, a one-character input
     * has a net key of 31 ^ 18 = 13.
     */
    static private String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 31;
                    break;

                case 1:
                    key = 31;
                    break;

                case 2:
                    key = 44;
                    break;

                case 3:
                    key = 54;
                    break;

                default:
                    key = 18;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }

    /**
     * Initialised after the static block above, in source order; only getMsg reads it.
     */
    private static final String[] strings                  = { decode(toXorChars("")), decode(toXorChars("")) };
}
