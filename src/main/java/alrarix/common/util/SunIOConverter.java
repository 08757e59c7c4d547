/*
 * Lets a Sybase jdbcx driver convert between Strings and bytes through the sun.io converter pair.
 * An encoder and a decoder are held together, setEncoding replaces both by encoding name, and each
 * conversion uses the pair set last, starting from the platform default.
 */
package alrarix.common.util;

import com.sybase.jdbcx.CharsetConverter;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;

public class SunIOConverter implements CharsetConverter
{
    private CharToByteConverter encoder;
    private ByteToCharConverter decoder;
   
    public SunIOConverter()
    {
        this.decoder = ByteToCharConverter.getDefault();
        this.encoder = CharToByteConverter.getDefault();
    }
   
    public void setEncoding(String enc) throws UnsupportedEncodingException
    {
        this.decoder = ByteToCharConverter.getConverter(enc);
        this.encoder = CharToByteConverter.getConverter(enc);
    }
   
    /**
     * convertAll converts the whole char array in a single call.
     */
    public final byte[] fromUnicode(String str) throws CharConversionException
    {
        return this.encoder.convertAll(str.toCharArray());
    }
   
    public final String toUnicode(byte[] origin) throws CharConversionException
    {
        return new String(this.decoder.convertAll(origin));
    }
}
