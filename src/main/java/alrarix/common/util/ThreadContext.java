package alrarix.common.util;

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

    protected static ThreadLocal tlValue = new ThreadContext$1();


    public static Map getMap()
    {
        return (Map) tlValue.get();
    }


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


    protected ThreadContext()
    {
    }


    // 문자열을 char 배열로 바꾸고, 길이가 2 미만이면 첫 문자를 XOR함
    private static char[] maskChars(String data)
    {
        char[] buf = data.toCharArray();

        if (buf.length < 2)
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

        return new String(buf).intern();
    }
}
