package alrarix.util.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * A <b>Singleton</b> to provide a single place for Logger lookups.
 * In particular the {@link #getLogger(Class)} accessor should
 * be used a much as possible. All lower-level, non-business
 * classes do *not* need and a Logger. Informational Level
 * messages are very useful. Detailed information can
 * be output at the Debug Level while Warnings and Errors
 * are obvious. <figure>
 * <pre>
 * <b>EXAMPLE</b>:
 *
 * private static final Logger logger =
 *       LoggerFactory.getLogger(MyClass.class);
 * //...
 * myMethod() {
 *   logger.info (&quot;Entering my method&quot;);
 *   try {
 *     if (logger.isDebugEnabled()) {
 *       logger.debug (&quot;...Doing step 1...&quot;);
 *     }
 *     //<rem>do some more work</rem>
 *   } catch (Throwable t) {
 *     logger.error(&quot;Exception in my method&quot;, t);
 *   }
 * }
 * </pre>
 * </figure>
 */
public class LoggerFactoryImpl {

	public static final LoggerFactoryImpl s_Obj = new LoggerFactoryImpl();

	Logger defaultLogger = null;

	/**
	 * A Special hack to prevent a recursive loop at start-up.
	 * This logger is only intended to be used for logging debug
	 * messages, etc., during Start-Up/Initialization/Bringing-Up
	 * of the Logging Infrastructure.
	 */
	Logger bootLogger = null;
	Map cache = new HashMap();

	private static final String strings[];

	static {
		strings = new String[] {
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars("")),
			decryptToString(stringToChars(""))
		};
    }
	/**
	 * The sole constructor is private to inforce via the
	 * <tt>Singleton</tt> pattern.
	 */
	private LoggerFactoryImpl() {
	}

	/**
	 * Returns the single instance of this Factory <tt>Class</tt>.
	 */
	public static LoggerFactoryImpl getInstance() {
		return s_Obj;
	}

	/**
	 * A Logger to be used during Start-Up only.
	 * A Special hack to prevent a recursive loop while the
	 * Logging Infrastructure is being initialized.
	 * This logger should only be used by <i>Logger configuration
	 * classes</i>. Its level is chosen from a system property.
	 */
	public Logger getBootLogger() {
		if (bootLogger == null) {
			bootLogger = new SimpleLoggerImpl(strings[8]);
            if (System.getProperties().getProperty(strings[11], strings[9]).equals(strings[10])) {
    			((SimpleLoggerImpl)bootLogger).setLevel(1);
            } else {
    			((SimpleLoggerImpl)bootLogger).setLevel(2);
            }
		}
		return bootLogger;
	}

	/**
	 * Returns the default Logger, looked up on first use.
	 */
	public Logger getDefaultLogger() {
		if (defaultLogger == null) {
			defaultLogger = getLogger(strings[0]);
		}
		return defaultLogger;
	}

	/**
	 * Returns a Logger Named by Full Qualified Class Name of the given Class.
	 */
	public Logger getLogger(Class c) {
		return getLogger(c.getName());
	}

    /**
     * Returns a Logger with the given name, cached after the first lookup.<p>
     *
     * A Special hack to prevent a recursive loop while the
     * Logging Infrastructure is being initialized by using here
     * a boot-logger.
     */
	public synchronized Logger getLogger(String s) {
		if (cache.containsKey(s)) {
			getBootLogger().debug(strings[5] + s + "");
			return (Logger) cache.get(s);
		}
		getBootLogger().debug(strings[4] + s + strings[3]);
		Logger logger = null;
		Class c = null;
		try {
			c = LoggingConfiguration.getLoggerClass();
			getBootLogger().debug(strings[2] + c + strings[6] + s);
			Class[] types = new Class[] { String.class};
			Object[] params = new Object[] { s};
			logger =
				(Logger) c.getConstructor(types).newInstance(params);
			getBootLogger().debug(strings[1] + s);
			logger.configure();
			cache.put(s, logger);
		} catch (Throwable e) {
			logger = getBootLogger(); // Failsafe Logger
			logger.error(strings[7] + c, e);
		}
		return logger;
	}

	private static char[] stringToChars(String s)
	{
		  char[] cs = s.toCharArray ();
		  if (cs.length == 1)
		  {
			  cs[0] ^= 't';
		  }
		  return cs;
	}

	// XORs each character with a key that cycles every five positions
	private static String decryptToString(char[] acs)
	{
		  char[] acs2 = acs;
		  for (int i = 0; i < acs2.length; i++)
		  {
		      acs2[i] = (char) (acs2[i] ^ (i % 5 == 0? 'n'  :
		    	  				i % 5 == 1? '9'  :
		    	  				i % 5 == 2? 'j'  :
		    	  				i % 5 == 3?  '\'' : 't' ));
		  }
		  return new String(acs2).intern ();
	}

}
