/*
 * Turns numeric message ids into text from a ResourceBundle loaded once at class init. An int id
 * becomes its decimal string, which is used as the bundle key. When the bundle failed to load or
 * lacks the key, a pooled fallback string is returned. A missing key is also reported on stderr
 * with a stack trace. The int constants give the ids that other classes pass in.
 */
package alrarix.storage.transfer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class SGMsgID
{
    /**
     * This initializer runs before the static blocks below, which come later in the text; a
     * successful load there is not reset by it. The field stays null if loading fails, and then
     * every lookup returns the fallback.
     */
    private static ResourceBundle resources = null;
    private SGMsgID()
    {
        // hidden
    }
    public static String getMsg( int msgID )
    {
        // For example, UNSUPPORTED_STORAGE_TYPE (27) looks up the key "27".
        return getMsg( String.valueOf( msgID ) );
    }

    public static String getMsg( String msgID )
    {
        if ( resources != null ) {
            try{
                return resources.getString( msgID );
            }catch( MissingResourceException e)
            {
                // After reporting, control falls through to the fallback return rather than
                // throwing.
                System.err.println(strings[SGS.s1] + msgID );
                e.printStackTrace();
            }
        }
        // Reached when the bundle is null or the key is missing.
        return strings[SGS.s0];
    }
    /**************************
     * message id constants   *
     *************************/

    public static final int REGISTER                                    = 0;
    public static final int CHECKIN                                     = 1;
    public static final int CHECKOUT                                    = 2;
    public static final int COPY                                        = 3;
    public static final int MOVE                                        = 4;
    public static final int REMOVE                                      = 5;
    public static final int VIEW                                        = 6;
    public static final int DOWNLOAD                                    = 7;
    public static final int RECV                                        = 8;
    public static final int LOAD_STORAGE_SERVER_SEQUENCE_NUMBER         = 9;
    public static final int STORAGE_MANAGER_SERVER_STARTUP              = 10;
    public static final int STORAGE_SERVER_STARTUP                      = 11;
    public static final int CLIENT_CONNECTED                            = 12;
    public static final int CLIENT_DISCONNECTED                         = 13;
    public static final int CANT_FILE_FOUND                             = 14;
    public static final int CANT_FILE_INITIALIZE                        = 15;
    public static final int SERVER_LIST_FILE_SYNTEX_ERROR               = 16;
    public static final int CANT_FOUND_STORAGE_SERVER                   = 17;
    public static final int CANT_FOUND_DEFAULT_STORAGE_SERVER           = 18;
    public static final int OUT_OF_STORAGE_SERVER                       = 19;
    public static final int IS_NOT_FILE                                 = 20;
    public static final int NETWORK_NOT_CONNECTED                       = 21;
    public static final int NETWORK_DISCONNECTED                        = 22;
    public static final int CANT_CREATE_DIRECTORY                       = 23;
    public static final int CANT_USE_DW1X                               = 24;
    public static final int CANT_WRITE_SEQUENCE_NUMBER                  = 25;
    public static final int CANT_LOAD_SEQUENCE_NUMBER                   = 26;
    public static final int UNSUPPORTED_STORAGE_TYPE                    = 27;
    public static final int UNKNOWN_PROTOCOL                            = 28;
    public static final int GATEWAY_SERVER_STARTUP                      = 29;
    /**
     * No constant here uses 30; this id is looked up under the key "31".
     */
    public static final int NO_SERVER_LIST                              = 31;

    private static final String[] strings;

    static {
        // Filled before the bundle block below runs, so the error message used there is already
        // decoded.
        String[] s = new String[2];
        s[SGS.s0] = decode(toXorChars(""));
        s[SGS.s1] = decode(toXorChars(""));
        strings = s;
    }

    static {
        try {
            // getBundle uses the default locale, and the bundle name is pooled.
            resources = ResourceBundle.getBundle( decode(toXorChars("")) );
        } catch ( Exception e ) {
            // A load failure is only printed; the class still initializes with resources null.
            System.err.println( decode(toXorChars("")) );
        }
    }

    private static char[] toXorChars(String s) {
        char[] r = s.toCharArray();
        if (r.length >= 2) return r;
        // A single char gets an extra XOR with 0x10; longer arrays pass through unchanged.
        if (r.length == 1) r[0] = (char) (r[0] ^ 0x10);
        return r;
    }

    private static String decode(char[] s) {
        char[] r = s;
        for (int i = 0, l = r.length; i < l; i++) {
            // Key cycles on i % 5: 0x06, 0x76, 0x66, 0x68, 0x10.
            r[i] = (char) (r[i] ^ ((i % 5 == 1) ? 0x76 : (i % 5 == 0) ? 0x06 : (i % 5 == 2) ? 0x66 : (i % 5 == 3) ? 0x68 : 0x10));
        }
        return new String(r).intern();
    }

    /**
     * String Pool index constants.
     */
    private static class SGS {

        public static final int s0 = 0;

        public static final int s1 = 1;

        private SGS() {
            // should not instantiated
        }
    }
}
