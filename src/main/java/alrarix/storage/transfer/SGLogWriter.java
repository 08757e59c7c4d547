/*
 * Static logging helpers that write to one Logger obtained from LoggerFactory at class load. Each
 * println overload prepends the type argument to its text. One overload builds a record from a
 * front or back marker, the message text from SGMsgID, the client host from BluesContext and the
 * current time. Its fixed labels and formats come from a string pool filled at class init.
 */
package alrarix.storage.transfer;

import alrarix.blues.BluesContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SGLogWriter
{

    /**
     * Computed during class initialization, before the string pool's static block runs.
     */
    public static final String MANAGER = decode(toXorChars(""));

    public static final String GATEWAY = decode(toXorChars(""));

    public static final String STORAGE = decode(toXorChars(""));

    /**
     * This field is public and not final, so other code can replace the logger every method here
     * writes to.
     */
    public static Logger logger = LoggerFactory.getLogger(decode(toXorChars("")), decode(toXorChars("")));

    public static void println(String msg, String type)
    {
        logger.info(type + msg);
    }

    public static void println(int msgID, String type)
    {
        logger.info(type + SGMsgID.getMsg( msgID ));
    }

    public static void println(int msgID, String type, boolean isFront)
    {
        // Record layout: marker, space, message, tab, host label and host, time label and
        // formatted time.
        StringBuffer sb = new StringBuffer();
        if(isFront) sb.append( strings[SGS.s1]);
        else sb.append( strings[SGS.s2]);
        sb.append( " " );
        sb.append( SGMsgID.getMsg(msgID) );
        sb.append( "\t");
        sb.append( strings[SGS.s4] ).append( BluesContext.getClientHost() );
        // A new SimpleDateFormat is made per call; that class is not thread-safe, so no instance
        // is shared between threads.
        sb.append( strings[SGS.s0] ).append( new SimpleDateFormat( strings[SGS.s3] ).format(new Date()));
        sb.append( "" );

        logger.info(type +  sb.toString());
    }    

    public static void println(Throwable e, String msg)
    {
        // The throwable goes to the logger as its own argument, so its stack trace is logged with
        // the message.
        logger.info(msg + "", e);
    }

    protected void initialLogMessage()
    {
        // The one instance method here; it logs pooled labels around the current Date.
        logger.info(strings[SGS.s6] + new Date() + strings[SGS.s5] + strings[SGS.s7]);
    }

    // private section

    /**
     * String Pool
     * XOR 연산된 문자열을 저장합니다.
     */
    private static final String[] strings;

    private static char[] toXorChars(String s) {
        char[] r = s.toCharArray();
        if (r.length >= 2) return r;
        if (r.length == 1) r[0] = (char) (r[0] ^ 0x2C);
        return r;
    }

    private static String decode(char[] s) {
        char[] r = s;
        for (int i = 0, l = r.length; i < l; i++) {
            // Key cycles on i % 5: 0x29, 0x2B, 0x0A, 0x5A, 0x2C.
            r[i] = (char) (r[i] ^ ((i % 5 == 1) ? 0x2B : (i % 5 == 0) ? 0x29 : (i % 5 == 2) ? 0x0A : (i % 5 == 3) ? 0x5A : 0x2C));
        }
        return new String(r).intern();
    }

    /**
     * String Pool index constants.
     */
    private static class SGS {

        public static final int s0 = 0;

        public static final int s1 = 1;

        public static final int s2 = 2;

        public static final int s3 = 3;

        public static final int s4 = 4;

        public static final int s5 = 5;

        public static final int s6 = 6;

        public static final int s7 = 7;

        private SGS() {
            // should not instantiated
        }
    }

    static {
        String[] s = new String[8];
        s[SGS.s0] = decode(toXorChars(""));
        s[SGS.s1] = decode(toXorChars(""));
        s[SGS.s2] = decode(toXorChars(""));
        s[SGS.s3] = decode(toXorChars(""));
        s[SGS.s4] = decode(toXorChars(""));
        s[SGS.s5] = decode(toXorChars(""));
        s[SGS.s6] = decode(toXorChars(""));
        s[SGS.s7] = decode(toXorChars(""));
        strings = s;
    }
}
