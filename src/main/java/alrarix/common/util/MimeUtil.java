/*
 * Hands MIME header text encoding and decoding straight to javax.mail's MimeUtility, so its
 * encoded-word rules and exceptions apply unchanged.
 */
package alrarix.common.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * MIME header text encoding, handed on to javax.mail.
 */
public class MimeUtil
{
    /**
     * szEncoding picks the encoded-word form, which MimeUtility takes as "B" or "Q".
     */
    public static String encodeText(String szText, String szCharset, String szEncoding)
        throws UnsupportedEncodingException
    {
        return MimeUtility.encodeText(szText, szCharset, szEncoding);
    }

    public static String decodeText(String szText) throws UnsupportedEncodingException
    {
        return MimeUtility.decodeText(szText);
    }
}
