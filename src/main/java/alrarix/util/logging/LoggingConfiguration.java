package alrarix.util.logging;

/**
 * A class to provide a <i>catch-all</i> location for Logger
 * configuration environment lookups. This <tt>Class</tt>
 * is used to extract things like the Logger class and the
 * logging level. All configuration extraction code should
 * be added here.
 */
public class LoggingConfiguration
{

	static Logger logger;

	private static final String strings[] =
	{ decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")),
		decryptToString(stringToChars("")) };

	static
	{
		logger = LoggerFactory.getBootLogger();
	}

	/**
	 * Retrieves the Logger <tt>Class</tt> specified in the environment.
	 * If the property is not set, then it is set to the default logger
	 * <tt>Class</tt>, which is returned.
	 * If there's a problem loading the class, then log a warning
	 * message to the default logger and return the default class.
	 */
	public static Class getLoggerClass()
	{
		String name;
		// Detect Logger Class Name from Environment
		String strPropName = strings[3];
		String strLoggerClass = System.getProperties().getProperty(strPropName);
		Class cls = SimpleLoggerImpl.class;
		Class loggerClass = null;
		if (strLoggerClass == null)
		{
			name = cls.getName();
			if (strPropName.length() > 0)
				System.setProperty(strPropName, name);
			loggerClass = cls;
			logger.warn(strings[2] + strPropName + strings[4] + name + "");
		} else
		{
			try
			{
				loggerClass =
					Class.forName(
						strLoggerClass,
						true,
						Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e)
			{
				loggerClass = cls;
				logger.warn(
					strings[7]
						+ strLoggerClass
						+ strings[6]
						+ strPropName
						+ strings[5]
						+ cls.getName()
						+ "");
			}
		}
		return loggerClass;
	}

	/**
	 * Retrieves the current Logging Level from the system properties,
	 * falling back to a fixed default. The parameter is not used.
	 */
	public static String getLogLevel(String strDefaultLevel)
	{
		return System.getProperty(strings[0], strings[1]);
	}

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= '*';
		}
		return cs;
	}

	// XORs each character with a key that cycles every five positions
	private static String decryptToString(char[] acs)
	{
		char[] acs2 = acs;
		for (int i = 0; i < acs2.length; i++)
		{
			acs2[i] =
				(char) (acs2[i]
					^ (i % 5 == 0
						? 23
						: i % 5 == 1
						? 13
						: i % 5 == 2
						? 124
						: i % 5 == 3 ? 't' : '*'));
		}
		return new String(acs2).intern();
	}

}
