/*
 * Checks that MultipartServletInputStream.readLine splits a request body into lines without their
 * line endings, and returns null once the declared length has been read.
 */
package alrarix.storage.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;

import org.junit.jupiter.api.Test;

class MultipartServletInputStreamTest {

    static ServletInputStream body(String text) {
        // ISO-8859-1 turns each character into one byte, so the string's length is also the byte
        // count passed as the request length.
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
        return new ServletInputStream() {
            public int read() {
                return in.read();
            }
        };
    }

    @Test
    void readsTheLinesOfARequestUpToItsLength() throws Exception {
        // The body mixes a CRLF ending, a bare LF and a final line with no ending.
        String text = "--b\r\nname=x\r\n\nlast";
        MultipartServletInputStream in = new MultipartServletInputStream(body(text), "--b", text.length());
        assertEquals("--b", in.readLine());
        assertEquals("name=x", in.readLine());
        assertEquals("", in.readLine(), "a line of a bare line feed is empty");
        assertEquals("last", in.readLine(), "a last line without CRLF keeps all its characters");
        assertNull(in.readLine());
    }
}
