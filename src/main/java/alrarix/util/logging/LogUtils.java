/*
 * Renders objects as tab-indented text for logs and formats dates. toString indents by depth. For
 * an array it writes the type label and length, then renders each element one level deeper, each
 * followed by LogConstants.LINE_SP. For other objects it writes a class name, an id read from a
 * declared field and the object's own toString. The date pattern, type labels and field name come
 * from descramble over toScrambledChars during class initialisation.
 */
package alrarix.util.logging;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils
{
    /**
     * One instance, built in the static block and shared by every getDateString call.
     */
    private static SimpleDateFormat format;
    static
    {
        format = new SimpleDateFormat(descramble(toScrambledChars("")));
    }

    public static String getDateString(java.util.Date d)
    {
        return format.format(d);
    }


    /**
     * Index 0 is used only by main, 1 is the fallback when no id is found, 2 names the id field,
     * and 3 to 10 are the labels picked in getArrayClassType.
     */
    private static final String typeNames[] = new String[]
    {
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars("")),
        descramble(toScrambledChars(""))
    };

    public static String toString(int depth, Object o)
    {
        // Returning an empty string means a null array element adds only its line separator.
        if (o == null) return "";

        StringBuffer result = new StringBuffer(50);
        Class clazz = o.getClass();

        try
        {
            result.append(getTabChar(depth));
            if (clazz.isPrimitive())
            {
                result.append("" + getClassNameWithoutPackage(clazz.getName()) + "");
                result.append("" + o + "");
            }
            else if (clazz.isArray())
            {
                int length = Array.getLength(o);
                result.append("" + getArrayClassType(clazz, false, null, null) + "");
                result.append("" + length + "" + LogConstants.LINE_SP);

                // 각각의 Element 에 대해서 데이터를 가져온다 ...
                for (int i = 0; i < length; i++)
                {
                    result.append(toString(depth+1, Array.get(o, i)));
                    result.append(LogConstants.LINE_SP);
                }
            }
            else
            {
                result.append("" + getClassNameWithoutPackage(clazz.getName()) + "");
                String szObjectID = null;
                Field field = null;
                try
                {
                    // getDeclaredField searches only the object's own class, so a field declared
                    // in a superclass counts as missing and the typeNames[1] fallback is written.
                    field = clazz.getDeclaredField(typeNames[2]);
                    // A field that cannot be read or holds no String throws into the outer catch,
                    // which prints the trace and returns the text built so far.
                    szObjectID = (field == null ? null : (String)field.get(o));
                }
                catch (NoSuchFieldException ex)
                {

                }

                result.append(szObjectID == null? typeNames[1] :
                    "" + szObjectID + "");
                result.append("" + o.toString() + "");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Depth 0 or less gives an empty string; depth 3 gives three tabs.
     */
    public static String getTabChar(int depth)
    {
        StringBuffer result = new StringBuffer();

        for (int i = 0 ; i < depth; i++)
            result.append("\t");

        return result.toString();
    }


    /**
     * Scans c.getName() from the left: each '[' is skipped, a primitive code returns its label
     * from typeNames, and 'L' names an element class. Pass an array class: on a plain name the
     * first character matching a case decides the result, and with no match null is returned.
     */
    public static String getArrayClassType(Class c, boolean insertPackage,
                                            String leadString,
                                            String tailString)
    {
        char[] a = c.getName().toCharArray();

        for (int i = 0, alen = a.length; i  < alen; i++)
        {
            switch (a[i])
            {
                // reference 클래스 인 경우에
                case 'L':
                    // Drops the leading 'L' and the trailing ';': for "[Ljava.lang.String;" (19
                    // chars) 'L' is at index 1, so 16 chars are taken from index 2.
                    String name = new String(a, i+1, a.length - i - 2);
                    String packageName = null;
                    String className = null;

                    int separatorIndex = name.lastIndexOf("");
                    if (separatorIndex < 0)
                        className = name;
                    else
                    {
                        packageName = name.substring(0, separatorIndex);
                        className = name.substring(separatorIndex + 1);
                    }
                    // leadString 과 tailString 삽입
                    if (leadString != null) className = leadString + className;
                    if (tailString != null) className = className + tailString;
                    // return result
                    if (insertPackage)
                        return (packageName == null ? className :
                            packageName + "" + className);
                    else
                        return className;
                case 'Z':
                    // boolean
                    return typeNames[5];
                case 'B':
                    // byte
                    return typeNames[6];
                case 'C':
                    // char
                    return typeNames[4];
                case 'S':
                    // short
                    return typeNames[10];
                case 'I':
                    // int
                    return typeNames[3];
                case 'J':
                    // long
                    return typeNames[9];
                case 'F':
                    // float
                    return typeNames[7];
                case 'D':
                    // double
                    return typeNames[8];
                case '[':
                    // Array
                    break;
            } // switch(a[i])
        } // for

        return null;
    }

    public static String getClassNameWithoutPackage(String str)
    {
        int separatorIndex = str.lastIndexOf("");
        if (separatorIndex < 0)
            return str;
        else
            return str.substring(separatorIndex+1);
    }

    /**
     * Fills two fields of a Test object and prints its rendering at depth 1.
     */
    public static void main(String args[])
    {
        Test it = new Test();

        it.m_szObjectID = typeNames[0];
        it.i = 10;

        System.out.println(toString(1,  it));

    }

    /**
     * A one-char input is XORed with 0x69 here and then with 0x28 in descramble, 0x41 overall;
     * other lengths pass through.
     */
    private static char[] toScrambledChars(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
        {
            a[0] ^= 0x69;
        }
        return a;
    }

    private static String descramble(char[] a)
    {
        int i, alen;
        // Keys cycle by i % 5 through 0x28, 0x2D, 0x0F, 0x25, 0x69; the array changes in place and
        // the result is interned.
        for (i = 0, alen = a.length; i  < alen; i++)
            a[i] ^= (i % 5 == 0) ? 0x28 : (i % 5 == 1) ? 0x2D :
            (i % 5 == 2) ? 0x0F : (i % 5 == 3) ? 0x25 : 0x69;
        return new String(a).intern();
    }
}
