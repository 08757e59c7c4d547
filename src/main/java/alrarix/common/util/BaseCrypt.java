/*
 * Converts between byte arrays and lowercase hex text, two digits per byte with the high nibble
 * first.
 */
package alrarix.common.util;

/**
 * Base of the crypt helpers: bytes to hex text and back.
 */
public class BaseCrypt
{
    protected BaseCrypt()
    {
    }

    public static String toString(byte[] b)
    {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            // The & 0xf drops the sign bits that >> 4 copies in for negative bytes; for example,
            // -1 (0xff) shifts to -1, and masking gives 15, which prints as 'f'.
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b[i] & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] toByte(String s)
    {
        // The length is halved with rounding down, so an odd-length string loses its last
        // character.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return b;
    }
}
