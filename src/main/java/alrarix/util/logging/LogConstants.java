/*
 * Holds string constants named as logging-context keys, two result values and the platform line
 * separator. Each key is built at class load by passing a fresh char array through scrambleToChars
 * and then unscramble, which XOR its characters and intern the result. Fields are set in
 * declaration order.
 */
package alrarix.util.logging;

public class LogConstants
{
    /**
     * The results are interned, so equal key strings share one instance and also match under ==.
     */
    public static String LOG_CONTEXT_KEY_UserID                = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_Account               = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_ClientIP              = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SessionID             = unscramble(scrambleToChars(""));

    public static String LOG_CONTEXT_KEY_API_RESULT            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_ElapseTime        = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_PARAMS            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_RETURN            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_StartTime         = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_EndTime           = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_Name              = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_AliasName         = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_ClassName         = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_ClassAliasName    = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_API_ErrorMsg          = unscramble(scrambleToChars(""));

    public static String LOG_CONTEXT_KEY_SQL_RESULT            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_ElapseTime        = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_PARAMS            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_RETURN            = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_StartTime         = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_EndTime           = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_SQL_SQL               = unscramble(scrambleToChars(""));
    public static String LOG_CONTEXT_KEY_RequestID             = unscramble(scrambleToChars(""));

    /**
     * These two values are plain literals with no XOR step.
     */
    public static String LOG_CONTEXT_VALUE_SUCESS              = "";
    public static String LOG_CONTEXT_VALUE_FAIL                = "";

    public static String LOG_CONTEXT_KEY_SQL             = unscramble(scrambleToChars(""));
    /**
     * Read from the system properties under a name derived the same way; getProperty yields null
     * when that property is unset.
     */
    public static String LINE_SP                         = System.getProperties().getProperty(unscramble(scrambleToChars("")));





    /**
     * Only a one-character input changes here, XORed with 0x4E; with the 0x39 that unscramble
     * applies at index 0, that character is XORed with 0x77 overall. Other lengths pass through
     * unchanged.
     */
    private static char[] scrambleToChars(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
        {
            a[0] ^= 0x4E;
        }
        return a;
    }

    private static String unscramble(char[] a)
    {
        int i, alen;
        // Keys cycle every five positions: a 7-char array uses 0x39, 0x7A, 0x7D, 0x7E, 0x4E, 0x39,
        // 0x7A for indexes 0 to 6, and the array is changed in place.
        for (i = 0, alen = a.length; i  < alen; i++)
            a[i] ^= (i % 5 == 0) ? 0x39 : (i % 5 == 1) ? 0x7A :
            (i % 5 == 2) ? 0x7D : (i % 5 == 3) ? 0x7E : 0x4E;
        return new String(a).intern();
    }

}
