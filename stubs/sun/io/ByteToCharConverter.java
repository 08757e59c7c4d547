/*
 * Stand-in for sun.io.ByteToCharConverter, gone from the JDK since 8:
 * decodes for real through java.nio.charset.
 */
package sun.io;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Only decodes whole arrays through java.nio.charset, unlike the JDK's abstract sun.io class,
 * which had a subclass per encoding and abstract methods such as getCharacterEncoding and reset.
 */
public class ByteToCharConverter
{
    private final Charset charset;

    private ByteToCharConverter(Charset charset)
    {
        this.charset = charset;
    }

    public static ByteToCharConverter getDefault()
    {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    public static ByteToCharConverter getConverter(String enc) throws UnsupportedEncodingException
    {
        try
        {
            return new ByteToCharConverter(Charset.forName(enc));
        }
        catch (IllegalArgumentException e)
        {
            throw new UnsupportedEncodingException(enc);
        }
    }

    public char[] convertAll(byte[] input) throws CharConversionException
    {
        CharsetDecoder decoder = charset.newDecoder();
        try
        {
            CharBuffer out = decoder.decode(ByteBuffer.wrap(input));
            char[] chars = new char[out.remaining()];
            out.get(chars);
            return chars;
        }
        catch (CharacterCodingException e)
        {
            throw new CharConversionException(e.toString());
        }
    }
}
