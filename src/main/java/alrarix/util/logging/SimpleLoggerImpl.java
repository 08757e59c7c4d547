/*
 * Writes log lines straight to System.out. Each call checks its level with isEnabledFor against
 * this logger's own threshold, which starts at INFO and changes only through setLevel. log then
 * builds one line from the level name, the logger name, an optional bracketed tag and the message.
 * The safe* methods differ from the plain ones only by passing that tag, and configure does
 * nothing.
 */
package alrarix.util.logging;

/**
 * The start-up logger: prints to the console every message at or above its
 * level, without using the logging infrastructure (see LoggerFactoryImpl).
 */
public class SimpleLoggerImpl implements Logger
{
    private final String name;
    private int level = INFO;

    public SimpleLoggerImpl(String name)
    {
        this.name = name;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void configure()
    {
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabledFor(int level)
    {
        // A message passes when its level is at or above the threshold, so at the INFO default a
        // debug call prints nothing.
        return level >= this.level;
    }

    public boolean isDebugEnabled()
    {
        return isEnabledFor(DEBUG);
    }

    private void log(int level, String szTag, Object msg, Throwable e)
    {
        if (!isEnabledFor(level))
            return;
        StringBuffer sb = new StringBuffer();
        // The level value is used directly as an index into LEVEL_NAMES, so it must lie within
        // that array's six entries, and the entry at its position is printed as its name.
        sb.append(LEVEL_NAMES[level]).append(' ').append(name).append(" - ");
        if (szTag != null)
            sb.append('[').append(szTag).append("] ");
        // A null message prints as the text "null", because StringBuffer.append(Object) uses
        // String.valueOf.
        sb.append(msg);
        // Holding the System.out lock keeps a message line and its stack trace together when
        // threads log through this class at the same time.
        synchronized (System.out)
        {
            System.out.println(sb);
            if (e != null)
                e.printStackTrace(System.out);
        }
    }

    private static final String[] LEVEL_NAMES = { "", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

    public void debug(Object msg) { log(DEBUG, null, msg, null); }
    public void info(Object msg) { log(INFO, null, msg, null); }
    public void warn(Object msg) { log(WARN, null, msg, null); }
    public void error(Object msg) { log(ERROR, null, msg, null); }
    public void fatal(Object msg) { log(FATAL, null, msg, null); }

    public void debug(Object msg, Throwable e) { log(DEBUG, null, msg, e); }
    public void info(Object msg, Throwable e) { log(INFO, null, msg, e); }
    public void warn(Object msg, Throwable e) { log(WARN, null, msg, e); }
    public void error(Object msg, Throwable e) { log(ERROR, null, msg, e); }
    public void fatal(Object msg, Throwable e) { log(FATAL, null, msg, e); }

    public void safeDebug(String szTag, Object msg) { log(DEBUG, szTag, msg, null); }
    public void safeDebug(String szTag, Object msg, Throwable e) { log(DEBUG, szTag, msg, e); }
    public void safeInfo(String szTag, Object msg) { log(INFO, szTag, msg, null); }
    public void safeInfo(String szTag, Object msg, Throwable e) { log(INFO, szTag, msg, e); }
    public void safeWarn(String szTag, Object msg) { log(WARN, szTag, msg, null); }
    public void safeWarn(String szTag, Object msg, Throwable e) { log(WARN, szTag, msg, e); }
    public void safeError(String szTag, Object msg) { log(ERROR, szTag, msg, null); }
    public void safeError(String szTag, Object msg, Throwable e) { log(ERROR, szTag, msg, e); }
    public void safeFatal(String szTag, Object msg) { log(FATAL, szTag, msg, null); }
    public void safeFatal(String szTag, Object msg, Throwable e) { log(FATAL, szTag, msg, e); }
}
