/*
 * Shared logger with two helpers: printStackTrace logs a throwable at error level with a null
 * message, and println logs text at debug level. Both arguments passed to the logger factory are
 * unmasked from char arrays when the class loads.
 */
package alrarix.blues.orb;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

public class BluesLog {

    public static Logger logger = LoggerFactory.getLogger(decode(toKeyChars("")),decode(toKeyChars("")));

    public static void printStackTrace(Throwable t) {
        logger.error(null, t);
    }

    public static void println(String msg) {
        logger.debug(msg);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x13.
     */
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x13);
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by pos % 5, then returns the interned string.
     */
    private static String decode(char chars[]) {
        int count = chars.length;
        for(int pos = 0; pos < count; pos++) {
            char c = chars[pos];
            char key;
            switch(pos % 5) {
            case 0:
                key = '\020';
                break;

            case 1:
                key = 'L';
                break;

            case 2:
                key = '`';
                break;

            case 3:
                key = '\032';
                break;

            default:
                key = '\023';
                break;
            }
            c = (char)(c ^ key);
            chars[pos] = c;
        }

        return (new String(chars)).intern();
    }

}
