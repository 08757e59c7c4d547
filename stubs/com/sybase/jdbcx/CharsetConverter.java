/*
 * Stand-in for the jConnect driver's CharsetConverter interface (not served),
 * which common/util/SunIOConverter implements.
 */
package com.sybase.jdbcx;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

public interface CharsetConverter
{
    void setEncoding(String enc) throws UnsupportedEncodingException;

    byte[] fromUnicode(String str) throws CharConversionException;

    String toUnicode(byte[] origin) throws CharConversionException;
}
