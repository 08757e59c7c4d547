package alrarix.common.util;

public class ThreadContext$Test
{
    private static final String[] keys = {decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars("")), decodeKeyChars(encodeKeyChars(""))};


    public static void main(String[] args) throws Exception
    {
        ThreadContext.put(keys[1], keys[1]);
        ThreadContext.put(keys[0], keys[0]);
        ThreadContext.put(keys[2], new Long(1));
        System.out.println((String)ThreadContext.get(keys[1]));
        System.out.println((String)ThreadContext.get(keys[0]));
        System.out.println((Long)ThreadContext.get(keys[2]));
        System.out.println(ThreadContext.get(keys[3]));
        System.out.println(ThreadContext.get(null));
    }


    // 문자열을 char 배열로 바꾸고, 길이가 2 미만이면 첫 문자를 XOR함
    private static char[] encodeKeyChars(String data)
    {
        char[] buf = data.toCharArray();

        if (buf.length < 2)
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
