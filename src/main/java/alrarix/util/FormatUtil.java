package alrarix.util;

import java.text.DecimalFormat;

public class FormatUtil {
    public static final String PATTERN_COMMA_3;

    /**
     * 문자열 모음이다.
     */
     private static final String[] strings;

     static {
         strings = new String[10];

        strings[0] = xorToString(xorToChars(""));

        strings[1] = xorToString(xorToChars(""));

        PATTERN_COMMA_3 = xorToString(xorToChars(""));
        strings[2] = xorToString(xorToChars(""));

        strings[3] = xorToString(xorToChars(""));

        strings[4] = xorToString(xorToChars(""));

        strings[5] = xorToString(xorToChars(""));

        strings[6] = xorToString(xorToChars(""));

        strings[7] = xorToString(xorToChars(""));

        strings[8] = xorToString(xorToChars(""));

        strings[9] = xorToString(xorToChars(""));
     }

    /**
     * 해당 number 를 width 만큼의 자릿수를 가진 문자열로 리턴한다.<p/>
     * int number= 345;<br/>
     * String result= FormatUtil.getNumberWithFilledZero(number, 6);<br/>
     */
    public static String getNumberWithFilledZero(int number, int width) {
        String s = strings[0] + number;
        int resultLength= s.length();
        return s.substring(resultLength - width, resultLength);
    }

    /**
     * ex)<br/>
     * <pre>
     * //위치 : point: 0에서 아래에서 개수
     * float a = 0.6666666f;
     * // point에 따른 값
     * formatFloat(a, 0); // 1.0
     * formatFloat(a, 1); // 0.7
     * formatFloat(a, 2); // 0.67
     * formatFloat(a, 3); // 0.667
     * </pre>
     *
     * @param d 원래 소수값
     * @param point 어느 위치까지 나타낼지를 결정하는 값
     * @return 해당 소수값
     */
    public static float formatFloat(float d, int point) {
        int m = (int) Math.pow(10, point);
        return (float) Math.round(d * m) / m;
    }

    public static float formatFloat(float value, float total, int point) {
        return formatFloat(value/total * 100f, point);
    }
    /**
     * 해당 소수를 point 자리수를 가진 문자열로 리턴한다.
     *
     * @param value 원래 소수값
     * @param point 어느 위치까지 나타낼지를 결정하는 값
     */
    public static String formatFloatWithFixed(float value, int point) {
        float d = formatFloat(value, point);
        String s = d + strings[0];
        int resultLength = s.indexOf("");
        return s.substring(0, resultLength + point + (point > 0 ? 1 : 0));
    }

    /**
     * 숫자 문자열을 PATTERN_COMMA_3 패턴으로 형식화해서 String으로 반환한다.<p/>
     * 숫자로 읽을 수 없으면 오류를 출력하고 기본 문자열을 반환한다.
     */
    public static String formatComma(String string) {
        String retString = strings[7];
        try {

            DecimalFormat df = new DecimalFormat(PATTERN_COMMA_3);
            Long l = Long.parseLong(string);
            retString = df.format(l);
        } catch (NumberFormatException e) {
            System.err.print(strings[6] + string + "" + strings[8]);
            e.printStackTrace();
        }

        return retString;
    }

    public static String formatComma(int i) {
        return formatComma(String.valueOf(i));
    }

    public static String formatSize(String string) {
        return formatComma(string) + strings[9];
    }

    /**
     * int size 를 KB 단위로 바꾸어 스트링으로 리턴한다.<p/>
     */
    public static String formatSize(int i) {

        return formatSize(String.valueOf((i/1024)));
    }

    public static String getPadString(int i, int size) {

        String result = String.valueOf(i);

        for (int m=result.length();m<size;m++) {
            result = "" + result;
        }
        return result;
    }

    public static void main(String[] args) {
        System.out.println(strings[2] + Integer.decode(strings[5]));
        System.out.println(strings[4] + formatFloatWithFixed(1f , 2));
        String s1 = getNumberWithFilledZero(345, 6);
        System.out.println(strings[1] + s1);
        int result = Integer.parseInt(strings[3]);
        System.out.println(result);
    }

     private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 25;
        return chars;
    }
    private static String xorToString(char[] chars) {
        int max = chars.length;
        int i = 0;
        while(max > i) {
         chars[i] ^= (i % 5) == 0 ? 95 :
                      ((i % 5) == 1 ? 25 :
                       ((i % 5) == 2 ? 125 : ((i % 5) == 3 ? 106 : 25)));
         i++;
        }
        return new String(chars).intern();
    }
}
