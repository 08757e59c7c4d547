/*
 * Stand-in for sun.io.CharToByteConverter, gone from the JDK since 8:
 * encodes for real through java.nio.charset.
 */
package sun.io;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Only encodes whole arrays through java.nio.charset, unlike the JDK's abstract sun.io class,
 * which had a subclass per encoding and abstract methods such as getCharacterEncoding and reset.
 */
public class CharToByteConverter
{
    private final Charset charset;

    private CharToByteConverter(Charset charset)
    {
        this.charset = charset;
    }

    public static CharToByteConverter getDefault()
    {
        return new CharToByteConverter(Charset.defaultCharset());
    }

    public static CharToByteConverter getConverter(String enc) throws UnsupportedEncodingException
    {
        try
        {
            return new CharToByteConverter(Charset.forName(enc));
        }
        catch (IllegalArgumentException e)
        {
            throw new UnsupportedEncodingException(enc);
        }
    }

    public byte[] convertAll(char[] input) throws CharConversionException
    {
        CharsetEncoder encoder = charset.newEncoder();
        try
        {
            ByteBuffer out = encoder.encode(CharBuffer.wrap(input));
            byte[] bytes = new byte[out.remaining()];
            out.get(bytes);
            return bytes;
        }
        catch (CharacterCodingException e)
        {
            throw new CharConversionException(e.toString());
        }
    }
}
