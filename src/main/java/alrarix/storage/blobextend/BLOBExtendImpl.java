/*
 * Singleton BLOBExtender that hands a set of storage objects to an Ant run. extend builds a
 * TempFileSet, which stages the objects' files under a temporary module directory. It then merges
 * their paths and that directory into a property map seeded from system properties, runs
 * AntLauncher with the map, logs the result and schedules deletion of the directory. check accepts
 * every input without inspecting it.
 */
package alrarix.storage.blobextend;

import alrarix.storage.StorageObject;
import alrarix.util.ant.AntLauncher;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.util.HashMap;

public class BLOBExtendImpl implements BLOBExtender {

    /**
     * Assigned once by the static block below, and returned by getInstance.
     */
    public static BLOBExtendImpl INSTANCE;


    public static BLOBExtendImpl getInstance () {
        return INSTANCE; 
    }


    private Logger logger;
    private HashMap properties = new HashMap();

    /**
     * Holds the system-property keys, defaults and map keys read by the constructor; the static
     * block that creates INSTANCE must run after this array is initialised.
     */
    private static final String [] strings = { // encoded string
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode(""))
     };

    // created after the encoded strings, which the constructor needs
    static {
        INSTANCE = new BLOBExtendImpl();
    }

    public BLOBExtendImpl () {
        // The logger name comes from a system property, falling back to a table default.
        logger = LoggerFactory.getLogger(System.getProperty (strings[3], strings [6]));
        // Each put copies a system property, or its default, under a table key. putArguments
        // writes into this same map, so entries it adds stay for later extend calls.
        properties.put (strings[2], System.getProperty (strings[1], strings[0]));
        properties.put (strings[7], System.getProperty (strings[4], strings[5]));
    }

    /**
     * @see alrarix.storage.blobextend.BLOBExtender#extend(alrarix.storage.StorageObject[])
     * @throws BLOBExtendException 
     */
    public boolean extend(StorageObject[] pObjects) throws BLOBExtendException 
    {
        // Building the set already copies every object's files; an object whose preparation fails
        // is left out rather than aborting the call.
        TempFileSet t_tempFileSet = new TempFileSet (pObjects);

        try
        {
            logger.debug (AntLauncher.getInstance().run (t_tempFileSet.putArguments (properties)));
            // Reached only when the Ant run returns normally; an exception skips scheduling
            // deletion of the module directory.
            t_tempFileSet.startCleanup ();
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
            // Only the message is carried over, so getNestedException on this exception returns
            // null.
            throw new BLOBExtendException (ex.getMessage ());
        }
        return true;
    }

    /**
     * @see alrarix.storage.blobextend.BLOBExtender#check(alrarix.storage.StorageObject[])
     * @throws BLOBExtendException 
     */
    public boolean check(StorageObject[] pObjects) throws BLOBExtendException 
    {
        return true;
    }


    /**
     * Turns the string into a char array; a one-character input also has that char XORed with
     * 0x1d.
     */
    private static char[] decode (String pString) {
        char [] t_chars = pString.toCharArray (); 
        if (t_chars.length == 1) t_chars[0] ^= 0x1d;
        return t_chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 and returns the interned string;
     * for example, index 7 uses the case for 7 % 5 = 2, key 0x2a.
     */
    private static String decode (char [] pChars) {
        for (int i=0, t_keygen=0, t_length=pChars.length; i < t_length; i++) {
            switch (i % 5) {
                case 0: t_keygen = 0x30; break;
                case 1: t_keygen = 0x21; break;
                case 2: t_keygen = 0x2a; break;
                case 3: t_keygen = 0x7e; break;
                default: t_keygen = 0x1d; break;
            }
            pChars[i] ^= t_keygen;
        }
        return new String (pChars).intern ();
    }

}
