/*
 * Static entry points that pass every request to the LoggerFactoryImpl instance returned by
 * getInstance.
 */
package alrarix.util.logging;

public class LoggerFactory
{
    private static LoggerFactoryImpl getImpl()
    {
        return LoggerFactoryImpl.getInstance();
    }

    public static Logger getBootLogger()
    {
        return getImpl().getBootLogger();
    }


    public static Logger getDefaultLogger()
    {
        return getImpl().getDefaultLogger();
    }


    public static Logger getLogger(Class clazz)
    {
        return getImpl().getLogger(clazz.getName());
    }


    public static Logger getLogger(String szName)
    {
        return getImpl().getLogger(szName);
    }


    public static Logger getLogger(String szKey, String szDefaultValue)
    {
        // The logger name comes from the system property szKey, or from szDefaultValue when that
        // property is unset.
        return getLogger(System.getProperties().getProperty(szKey, szDefaultValue));
    }
}
