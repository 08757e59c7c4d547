/*
 * Keeps a separate HashMap for each thread through a ThreadLocal, so a value put by one thread is
 * seen only by lookups on that same thread. A thread's map is created the first time it is
 * touched, and setMap swaps it for a caller-supplied map that later calls on that thread then use.
 * The key name constants are built at class load by passing each string through maskChars and then
 * unmaskChars. The nested Test class puts a few values on the main thread and prints lookups,
 * including one by a null key.
 */
package alrarix.common.util;

import java.util.HashMap;
import java.util.Map;

/**
* <p>
* 스레드별로 private Map을 유지한다.
* </p>
*/
public class ThreadContext
{
    public static final String SESSION_KEY = unmaskChars(maskChars(""));
    public static final String SESSION_KEY_OBJECT = unmaskChars(maskChars(""));
    public static final String USER = unmaskChars(maskChars(""));
    public static final String CLIENT_HOST = unmaskChars(maskChars(""));
    public static final String START_TIME = unmaskChars(maskChars(""));
    public static final String SYSTEM_SECURITY_EXCEPTION = unmaskChars(maskChars(""));

    /**
     * initialValue runs on a thread's first get when nothing was set before, so put and get find
     * an empty map instead of null.
     */
    protected static ThreadLocal tlValue = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new HashMap();
        }
    };


    public static Map getMap()
    {
        return (Map) tlValue.get();
    }


    /**
     * The map is stored by reference, so later changes the caller makes to aMap are seen here.
     * Passing null makes get, put, remove and exists on this thread throw NullPointerException,
     * because they use the map without a null check.
     */
    public static void setMap(Map aMap)
    {
        tlValue.set(aMap);
    }


    public static Object get(Object key)
    {
        return ((Map) tlValue.get()).get(key);
    }


    public static Object remove(Object key)
    {
        return ((Map) tlValue.get()).remove(key);
    }


    public static boolean exists(Object key)
    {
        return ((Map) tlValue.get()).containsKey(key);
    }


    public static void put(Object key, Object aValue)
    {
        ((Map) tlValue.get()).put(key, aValue);
    }


    /**
     * Every member is static, so the class is only used through its static methods.
     */
    protected ThreadContext()
    {
    }


    // 문자열을 char 배열로 바꾸고, 길이가 2 미만이면 첫 문자를 XOR함
    private static char[] maskChars(String data)
    {
        char[] buf = data.toCharArray();

        // Only a one-char array is changed here; longer arrays are returned as they are.
        if (buf.length == 1)
        {
            buf[0] ^= (char) (95);
        }

        return buf;
    }


    // maskChars() 결과를 디코딩해 줌
    private static String unmaskChars(char[] buf)
    {
        char c;
        int key;

        for(int i = 0, len = buf.length; len > i; i++)
        {
            c = buf[i];

            // The XOR key cycles with the position modulo 5, so index 7 gives 7 % 5 = 2 and key
            // 95, and index 4 falls to the default, also 95.
            switch(i % 5)
            {
                case 0:
                    key = 99;
                    break;

                case 1:
                    key = 27;
                    break;

                case 2:
                    key = 95;
                    break;

                case 3:
                    key = 35;
                    break;

                default:
                    key = 95;
                    break;
            }

            buf[i] = (char) (c ^ key);
        }

        // intern returns the pooled instance, so equal key strings share one object.
        return new String(buf).intern();
    }

    public static class Test
    {
        private static final String[] keys = {decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars(""))};


        public static void main(String[] args) throws Exception
        {
            ThreadContext.put(keys[1], keys[1]);
            ThreadContext.put(keys[0], keys[0]);
            // A Long is stored to show non-String values, and the cast on read must match the
            // stored type or it throws ClassCastException.
            ThreadContext.put(keys[2], new Long(1));
            System.out.println((String)ThreadContext.get(keys[1]));
            System.out.println((String)ThreadContext.get(keys[0]));
            System.out.println((Long)ThreadContext.get(keys[2]));
            System.out.println(ThreadContext.get(keys[3]));
            // HashMap accepts a null key, so this returns null instead of throwing.
            System.out.println(ThreadContext.get(null));
        }


        // 문자열을 char 배열로 바꾸고, 길이가 2 미만이면 첫 문자를 XOR함
        private static char[] encodeKeyChars(String data)
        {
            char[] buf = data.toCharArray();

            if (buf.length == 1)
            {
                buf[0] ^= 30;
            }

            return buf;
        }


        // encodeKeyChars() 결과를 디코딩해 줌
        private static String decodeKeyChars(char[] buf)
        {
            char c;
            int key;

            for(int i = 0, len = buf.length; len > i; i++)
            {
                c = buf[i];

                // Uses the same position modulo 5 cycle with its own keys; for example index 3
                // gives key 108.
                switch(i % 5)
                {
                    case 0:
                        key = 74;
                        break;

                    case 1:
                        key = 95;
                        break;

                    case 2:
                        key = 4;
                        break;

                    case 3:
                        key = 108;
                        break;

                    default:
                        key = 30;
                        break;
                }

                buf[i] = (char) (c ^ key);
            }

            return new String(buf).intern();
        }
    }
}
