/*
 * Attaches values of several types to the current thread's log4j MDC. Each typed put turns its
 * value into a String and ends in put(String, Object), which stores it under the key; get, remove
 * and getContext go to MDC directly.
 */
package alrarix.util.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import org.apache.log4j.MDC;

public class LogContext
{
    public static void put(String key, Object value)
    {
        // null is swapped for an empty literal so MDC never receives null.
        MDC.put(key, value == null? "" : value);
    }

    public static Object get(String key)
    {
        return MDC.get(key);
    }

    public static void remove(String key)
    {
        MDC.remove(key);
    }

    public static Hashtable getContext()
    {
        return MDC.getContext();
    }

    public static void put(String key, int value)
    {
        put(key, String.valueOf(value));
    }

    public static void put(String key, int[] values)
    {
        // A null array also ends in the Object overload; {1, 2, 3} becomes "1,2,3" and an empty
        // array gives an empty string.
        if ( values == null) { put(key, (String)null); return; }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            if (i != 0) sb.append(",");
            sb.append(values[i]);
        }
        put(key, sb.toString());
    }

    public static void put(String key, long value)
    {
        put(key, String.valueOf(value));
    }

    public static void put(String key, boolean value)
    {
        put(key, value? "" : "");
    }


    public static void put(String key, Exception e)
    {
        // Returning early keeps any earlier value under key.
        if (e == null) return; //no log

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        try
        {
            e.printStackTrace(pw);
            put(key, sw.toString());
        }
        finally
        {
            try
            {
                sw.close();
                pw.close();
            }
            catch (IOException ex)
            {

            }

        }
    }
}
