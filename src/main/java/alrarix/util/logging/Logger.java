/*
 * Declares the logger contract that LoggerFactory hands out. Each of five levels has a message
 * call and a message-plus-Throwable call, each with tagged safe variants, alongside level checks,
 * the logger name and a configure hook. It extends Serializable so implementations can sit in
 * serialized objects.
 */
package alrarix.util.logging;

import java.io.Serializable;

public interface Logger extends Serializable
{
    /**
     * Levels rise with severity, DEBUG 1 to FATAL 5; isEnabledFor takes one of these values.
     */
    public static final int DEBUG = 1;
    public static final int INFO  = 2;
    public static final int WARN  = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;

    public void debug(Object msg);
    public void info(Object msg);
    public void warn(Object msg);
    public void error(Object msg);
    public void fatal(Object msg);

    public void debug(Object msg, Throwable e);
    public void info(Object msg, Throwable e);
    public void warn(Object msg, Throwable e);
    public void error(Object msg, Throwable e);
    public void fatal(Object msg, Throwable e);


    public boolean isEnabledFor(int level);
    public boolean isDebugEnabled();
    public String getName();

    public void safeDebug(String szTag, Object msg);
    public void safeDebug(String szTag, Object msg, Throwable e);
    public void safeInfo(String szTag, Object msg);
    public void safeInfo(String szTag, Object msg, Throwable e);
    public void safeWarn(String szTag, Object msg);
    public void safeWarn(String szTag, Object msg, Throwable e);
    public void safeError(String szTag, Object msg);
    public void safeError(String szTag, Object msg, Throwable e);
    public void safeFatal(String szTag, Object msg);
    public void safeFatal(String szTag, Object msg, Throwable e);

    public void configure();
}
