package alrarix.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * General helpers: typed arrays from collections, stack traces as text.
 */
public class Utils
{
    /**
     * The elements as an array whose component type is the runtime class
     * of the first element, so callers can cast it to their own array type.
     */
    public static Object[] toArray(Collection c)
    {
        return toArray(c.toArray());
    }

    public static Object[] toArray(Object[] objs)
    {
        // The type comes from the first element alone. A later element of another class makes
        // arraycopy throw ArrayStoreException. An empty array, or one with a null first element,
        // is returned as it is.
        if (objs.length == 0 || objs[0] == null)
            return objs;
        Object[] typed = (Object[]) Array.newInstance(objs[0].getClass(), objs.length);
        System.arraycopy(objs, 0, typed, 0, objs.length);
        return typed;
    }

    /**
     * The stack trace of the throwable as text.
     */
    public static String toString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static boolean compareByteArray(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }
}
