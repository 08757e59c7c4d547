/*
 * Wraps a ServletInputStream so that multipart parsing reads line by line and stops at a byte
 * limit set at construction. The byte-array readLine counts bytes against that limit. The String
 * readLine builds on it: it joins buffer-sized pieces into one line, can re-decode each piece
 * between two charsets, and strips the line ending.
 */
package alrarix.storage.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletInputStream;

/**
 * 멀티파트 스트림을 Filtering 처리하는 역할을 수행한다.
 * 
 */
public class MultipartServletInputStream {

    private ServletInputStream m_servletInputStream;
    private String m_szBoundary;
    private int m_nTotalExpected;
    /**
     * The byte limit that readLine checks; every constructor sets it.
     */
    private long m_lTotalExpected;
    /**
     * Bytes read so far; once this reaches the limit, every read returns -1.
     */
    private long m_lTotalRead = 0;
    private int m_nTotalRead = 0;
    /**
     * Scratch buffer for the String readLine; its 8 KB size decides when a line is read in several
     * pieces.
     */
    private byte[] m_arrByte = new byte[8 * 1024];
    private String m_szCharsetFrom;
    private String m_szCharsetTo;

    public MultipartServletInputStream(ServletInputStream in, String boundary, int totalExpected) {
        this(in, boundary, totalExpected, null, null);
    }

    public MultipartServletInputStream(ServletInputStream in, String boundary, long totalExpected) {
        this(in, boundary, totalExpected, null, null);
    }

    /**
     * Conversion happens only when both charsets are non-null; the shorter constructors pass null,
     * which leaves text decoded with the platform default charset.
     */
    public MultipartServletInputStream(ServletInputStream in, String boundary, long totalExpected, String charsetFrom, String charsetTo) {
        this.m_servletInputStream = in;
        this.m_szBoundary = boundary;
        this.m_lTotalExpected = totalExpected;
        this.m_szCharsetFrom = charsetFrom;
        this.m_szCharsetTo = charsetTo;
    }

    public MultipartServletInputStream(ServletInputStream in, String boundary, int totalExpected, String charsetFrom, String charsetTo) {
        this.m_servletInputStream = in;
        this.m_szBoundary = boundary;
        this.m_nTotalExpected = totalExpected;
        this.m_lTotalExpected = totalExpected;
        this.m_szCharsetFrom = charsetFrom;
        this.m_szCharsetTo = charsetTo;
    }

    public int available() throws IOException {
        return this.m_servletInputStream.available();
    }

    public String readLine() throws IOException {
        StringBuffer sBuff = new StringBuffer();
        int nRead = 0;

        // Keeps reading while each piece fills the whole buffer, treating a full buffer as a line
        // that may continue.
        do {
            nRead = this.readLine(m_arrByte, 0, m_arrByte.length);
            if (nRead != -1) {
                sBuff.append(converseCharSet(new String(this.m_arrByte, 0, nRead), this.m_szCharsetFrom, this.m_szCharsetTo));
            }
        } while (nRead == m_arrByte.length); // 입력된 데이터의 길이가 byte 길이와
        // 같으면

        if (sBuff.length() == 0) {
            // null means end of input; an empty line still gives an empty string, because its line
            // ending was read.
            return null;
        }

        // 줄 끝의 CRLF 또는 LF만 잘라낸다.
        int nEnd = sBuff.length();
        if (sBuff.charAt(nEnd - 1) == '\n') nEnd--;
        if (nEnd > 0 && sBuff.charAt(nEnd - 1) == '\r') nEnd--;
        sBuff.setLength(nEnd);

        return sBuff.toString();
    }

    public int readLine(byte[] b, int off, int len) throws IOException {
        // At the limit, -1 is returned without touching the servlet stream; non-positive read
        // results are not counted.
        if (m_lTotalRead >= m_lTotalExpected) {
            return -1;
        }

        int nRead = this.m_servletInputStream.readLine(b, off, len);
        if (nRead > 0) {
            m_lTotalRead += nRead;
        }

        return nRead;
    }

    /**
     * Encodes the text with the source charset and decodes it with the target; an unsupported
     * charset name leaves the text unchanged.
     */
    private String converseCharSet(String szData, String charsetFrom, String charsetTo) {
        if (szData != null && szData.length() > 0 && charsetFrom != null && charsetTo != null) {
            try {
                return new String(szData.getBytes(charsetFrom), charsetTo);
            } catch (UnsupportedEncodingException e) {
                return szData;
            }
        } else {
            return szData;
        }
    }
}
