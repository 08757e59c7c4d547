/*
 * Creates once, at class load, the ISessionCheck implementation whose class name comes from a
 * system property, loading it through the thread's context class loader, and hands out that single
 * shared instance.
 */
package alrarix.common.util;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

public class SessionCheckFactory {
    private static Logger logger=LoggerFactory.getLogger(SessionCheckFactory.class);

    private static ISessionCheck sessionCheck;
    
    static{
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String factory = System.getProperty(xorDecode(toXorChars("")));
        // A missing property is only logged; Class.forName then throws NullPointerException, which
        // is caught and leaves sessionCheck null.
        if (factory == null) {
            logger.fatal(xorDecode(toXorChars("")));
        }
        try {
            sessionCheck = (ISessionCheck) Class.forName(factory, true, loader).newInstance();
        } catch(Exception ex) {
            ex.printStackTrace();
            logger.error(null,ex);
        }
    }
    
    private SessionCheckFactory(){}
    
    /**
     * Returns null when creation failed, so callers must handle that case.
     */
    public static ISessionCheck getSessionCheck(){
        return sessionCheck;
    }

    private static char[] toXorChars(String str) {
        char[] c    = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x56;
        }
        return c;
    }

    private static String xorDecode(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
            case 0 : encoded[i] ^= 0x43; break;
            case 1 : encoded[i] ^= 0x54; break;
            case 2 : encoded[i] ^= 0x4c; break;
            case 3 : encoded[i] ^= 0x72; break;
            default : encoded[i] ^= 0x56;
            }   // switch
        }   // for
        return (new String(encoded)).intern();
    }
}
