/*
 * Base for log writers that send lines to a PrintWriter, either one handed in directly or a file
 * whose name is prefixed with the current date. For the file case, the constructor creates the
 * directory, opens the file for appending with auto-flush, calls the subclass hook
 * initialLogMessage, and starts a daemon thread that reopens the file at each local midnight so
 * the date in the name moves on. When a boolean system property is set, output goes to System.out
 * instead and no rollover thread starts. The println methods do nothing while no stream is open.
 */
package alrarix.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractLogWriter
{
	/**
	 * The current destination. The rollover thread and setPrintWriter replace it, and it stays
	 * null if the file could not be opened.
	 */
	protected PrintWriter m_LogStream;
    /**
     * Date pattern put in front of log file names by convertFileName; assigned in the static
     * initializer below.
     */
    protected static String s_szLogFilePattern;
    protected static String s_szLogDatePattern;
	private final static String[] encodedStrings = { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")) };
    
    /**
     * The formatted date is joined straight to the name with nothing in between. A new
     * SimpleDateFormat is built on each call because that class is not thread-safe and the
     * rollover thread also calls this.
     */
    public static String convertFileName(String szFileName)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(s_szLogFilePattern);
		return sdf.format(new Date()) + "" + szFileName;
	}
    
    public static String getFormatedDate()
	{
        SimpleDateFormat sdf = new SimpleDateFormat(s_szLogDatePattern);
		return sdf.format(new Date());
	}
    
    /**
     * Joined directly to the file name with no separator added, so the directory text needs its
     * own trailing separator.
     */
    protected String m_szLogDirectory = "";
	
    static {
    	s_szLogDatePattern = xorDecode(xorToChars(""));
        s_szLogFilePattern = xorDecode(xorToChars(""));
    }
    
	public AbstractLogWriter(PrintWriter writer)
	{
		m_LogStream = writer;
	}

	public AbstractLogWriter(String szLogDirectory, String szFileName)
	{
		// Boolean.getBoolean reads the named system property and is true only for the text "true";
		// in that case console output replaces the file.
		if (Boolean.getBoolean(encodedStrings[4]))
		{
			System.out.println(encodedStrings[3]);
			m_LogStream = new PrintWriter(System.out, true);
			return;
		}

		if (szLogDirectory != null)
		{
			m_szLogDirectory = szLogDirectory;
			// The mkdirs result is ignored; if the directory cannot be made, the open below fails
			// and is reported there.
			new File(szLogDirectory).mkdirs();
        }

        try
		{
            // Append mode keeps earlier lines across restarts, and auto-flush writes each println
            // at once.
            m_LogStream = new PrintWriter(new FileOutputStream((m_szLogDirectory.trim() + AbstractLogWriter.convertFileName(szFileName)), true), true);
		}
		catch (FileNotFoundException fnfe)
		{
			System.err.println(new Date() + encodedStrings[2] + fnfe.getMessage());
			fnfe.printStackTrace();
			// Returning here leaves m_LogStream null, skips initialLogMessage and starts no
			// rollover thread, so later println calls are dropped.
			return;
		}

        // This runs inside the superclass constructor, before subclass field initializers, so an
        // override must not depend on subclass instance state.
        initialLogMessage();

		Thread autoLogThread = new Thread()
		{
            final String fileName = szFileName;
            final AbstractLogWriter writer = AbstractLogWriter.this;
    
            public void run()
            {
                while (true)
                {
                    try
                    {
                        while (true)
                        {
                            if (writer.m_LogStream != null)
                            {
                                // Calculate the time period up to local Midnight, the day of the file names
                                long now = System.currentTimeMillis();
                                // Adding the zone offset and taking the remainder of one day gives
                                // the milliseconds since local midnight. For example, at 23:00
                                // local 82,800,000 ms have passed, so the thread sleeps 3,600,000
                                // ms.
                                sleep((long) (24 * 60 * 60 * 1000) - ((now + java.util.TimeZone.getDefault().getOffset(now)) % (24 * 60 * 60 * 1000)));
                                PrintWriter old = this.writer.m_LogStream;
                                try
                                {
                                    // Opens the file for the new date. If this fails, the field
                                    // keeps the old writer, which is still closed below, and the
                                    // next midnight tries again.
                                    this.writer.m_LogStream = new PrintWriter(new FileOutputStream((this.writer.m_szLogDirectory.trim() + AbstractLogWriter.convertFileName(fileName)), true), true);
                                }
                                catch (FileNotFoundException fnfe)
                                {
                                    System.err.println(new Date() + encodedString + fnfe.getMessage());
                                    fnfe.printStackTrace();
                                }
                                // The old writer is closed only after the new one is in place, so
                                // there is never a gap with no destination.
                                old.close();
                                old = null;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, including an interrupt during the sleep, is printed, and
                        // the outer loop goes back to waiting for the next midnight.
                        e.printStackTrace();
                    }
                }
            }

            private static final String encodedString = xorDecode(xorToChars(""));

            private static char[] xorToChars(String str)
            {
              char[] chars = str.toCharArray();
              if (chars.length == 1) chars[0] = ((char)(chars[0] ^ (chars.length < 2 ? 's' : 0)));
              return chars;
            }

            private static String xorDecode(char[] array)
            {
              int i = array.length; for (int j = 0; i > j; j++) {
                array[j] = ((char)(array[j] ^ (
                  j % 5 == 0 ? 'g' : 
                  j % 5 == 1 ? 7 : 
                  j % 5 == 2 ? 'o' : 
                  j % 5 == 3 ? 'n' : 
                  's')));
              }
              return new
                String(array).intern();
            }
		};
        autoLogThread.setName(getClass().getName() + encodedStrings[1]);
		// As a daemon, the rollover thread never keeps the JVM alive on its own.
		autoLogThread.setDaemon(true);
		autoLogThread.start();
	}

    /**
     * Called once from the file constructor after the stream opens. The PrintWriter constructor
     * and console mode never call it.
     */
    protected abstract void initialLogMessage();

	public PrintWriter getPrintWriter()
	{
		return m_LogStream;
	}

	/**
	 * A null argument is ignored, so the destination cannot be cleared this way.
	 */
	public void setPrintWriter(PrintWriter printWriter)
	{
		if (printWriter != null)
			m_LogStream = printWriter;
	}

	final public void println(String szMsg)
	{
		if (m_LogStream != null)
			m_LogStream.println(szMsg);
	}

	/**
	 * Writes the message, a separator and a timestamp on one line, then the stack trace to the
	 * same stream.
	 */
	final public void println(Throwable e)
	{
		if (m_LogStream != null)
		{
			m_LogStream.println(e.getMessage() + encodedStrings[0] + new Date());
			e.printStackTrace(m_LogStream);
		}
	}

	/**
	 * Closes the stream when the writer is garbage-collected.
	 */
	protected void finalize() throws Throwable, IOException
	{
		if (m_LogStream != null)
		{
			try
			{
				m_LogStream.close();
			}
			finally
			{
				super.finalize();
			}
		}
	}
	
	/* Code for protecting strings */
	private static char[] xorToChars(String str)
	{
		char[] array = str.toCharArray();
		if (array.length == 1) array[0] ^= (array.length < 2) ? 0x67 : 0;
		return array;
	}

	private static String xorDecode(char[] array)
	{
		int xorCount = array.length;
		for (int i = 0; i < xorCount; ++i)
			array[i] ^= ((i % 5) == 0 ? 0x05 : ((i % 5) == 1 ? 0x1E : ((i % 5) == 2 ? 0x17 : ((i % 5) == 3 ? 0x39 : 0x67))));
		return new String(array).intern();
	}

    public static class Test
    {
        public static void main(String[] args) throws Exception
        {
        }

    }
}
