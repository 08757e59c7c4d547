package alrarix.common.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text from a character-input stream, buffering characters so as to
 * provide for the efficient reading of lines.
 *
 * The buffer size may be specified, or the default size may be used. The
 * default is large enough for most purposes.
 */

public class BufferedFile extends Reader {

    /** The reader being buffered. */
    private Reader source;

    /** The buffered character buffer. */
    private char cb[];

    /** The number of useful characters in the buffer. */
    private int bufferLimit;

    /** The next character to read. */
    private int bufferPos;

    /** The current mark position. */
    private int markPos = -1;
    private final static int MARK_INVALID = -2;
    private final static int MARK_UNSET = -1;
    /**
     * The current limit for mark.  When reading past markPos+readAheadLimit,
     the mark is invalidated.
     */
    private int readAheadLimit = 0;
    
    /** If the next character is a line feed, skip it */
    private boolean skipLF = false;
    
    private boolean markValid = false;
    

    private static int DEFAULT_BUFFER_SIZE = 8192;

    private static int DEFAULT_LINE_CAPACITY = 80;

    /**
     * Creates a buffering character-input stream that uses an input buffer of
     * the specified size.
     *
     * @param  in   A Reader
     * @param  sz   Input-buffer size
     *
     * @exception  IllegalArgumentException  If sz <= 0
     */
    public BufferedFile(Reader in, int sz) {
        super(in);
        if (sz <= 0)
            throw new IllegalArgumentException(encodedStrings[0]);
        source = in;
        cb = new char[sz];
        bufferLimit = 0;
        bufferPos = 0;
    }

    /**
     * Creates a buffering character-input stream that uses a default-sized
     * input buffer.
     *
     * @param  in   A Reader
     */
    public BufferedFile (Reader in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }
    /**
     * Creates a buffering character-input stream from a file
     *
     * @param  fileName Name of file to read from
     */
    public BufferedFile (String fileName) throws FileNotFoundException {
        this(new BufferedFileReader(fileName));
    }

    /** Checks to make sure that the stream has not been closed */
    private void ensureOpen() throws IOException {
        if (source == null)
            throw new IOException(encodedStrings[1]);
    }

    /**
     * Fills the input buffer, taking the mark into account if it is valid.
     */
    private void fill() throws IOException {
        int nRead;
        int dst;       //Location to start at to receive data

        if (markPos <= MARK_UNSET) { 
            /* No mark */
            dst = 0;
        } else {
            /* Mark: ReadAheadLimit after mark */
            int delta = bufferPos - markPos; /* Length since mark */
            if (delta >= readAheadLimit) {
                /* Gone past read-ahead limit: Invalidate mark */
                markPos = MARK_INVALID;
                readAheadLimit = 0;
                dst = 0;
            } else {
                if (readAheadLimit <= cb.length) {
                    /* Improve speed by shifting mark to 0 location */
                    System.arraycopy(cb, markPos, cb, 0, delta);
                    markPos = 0;
                    dst = delta;
                } else {
                    /* Reallocate buffer to accommodate read-ahead limit */
                    char ncb[] = new char[readAheadLimit];
                    System.arraycopy(cb, markPos, ncb, 0, delta);
                    cb = ncb;
                    markPos = 0;
                    dst = delta;
                }
                bufferLimit = delta;
                bufferPos = delta;
            }
        }


        while ((nRead = source.read(cb, dst, cb.length - dst)) == 0);
        if (nRead > 0) {
            bufferLimit = dst + nRead;
            bufferPos = dst;
        }
    }

    /**
     * Not supported.
     */
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    private int readChars(char cbuf[], int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public int read(char cbuf[], int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }
    int lineBreaks = 0;

    /**
     * Read a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @param ignoreLF  If true, the next '\n' will be skipped
     *
     * @return     A String containing the contents of the line, not including
     any line-termination characters, or null if the end of the
     stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    String readLineInternal(boolean ignoreLF) throws IOException {
        lineBreaks = 0;
        StringBuffer s = null;
        int startChar;

        boolean omitLF = ignoreLF || skipLF;

        synchronized (lock) {
            ensureOpen();
            for (;;) {

                if (bufferPos >= bufferLimit)
                    fill();
                if (bufferPos >= bufferLimit) {
                    m_bEOF = true;
                    if (s != null && s.length() > 0) {
                    	position += (s.toString().getBytes().length + lineBreaks);
                        return s.toString();
                    }
                    else
                        return null;
                }
                boolean eol = false;
                char c = 0;
                int i;


                /* Skip a leftover '\n', if necessary */
                if (omitLF && (cb[bufferPos] == '\n'))
                {
                	lineBreaks++;
                    bufferPos++;
                }
                skipLF = false;
                omitLF = false;

            charLoop:
                for (i = bufferPos; i < bufferLimit; i++) {
                    c = cb[i];
                    if ((c == '\n') || (c == '\r')) {
                        eol = true;
                        break charLoop;
                    }
                }

                startChar = bufferPos;
                bufferPos = i;
                
                if (eol) {
                    String str;
                    if (s == null) {
                        str = new String(cb, startChar, i - startChar);
                    } else {
                        s.append(cb, startChar, i - startChar);
                        str = s.toString();
                    }
                    bufferPos++;
                    lineBreaks++;
                    if (c == '\r') {
                        skipLF = true;
                    }
                    position += (str.getBytes().length + lineBreaks);
                    return str;
                }

                if (s == null)
                    s = new StringBuffer(DEFAULT_LINE_CAPACITY);
                s.append(cb, startChar, i - startChar);
            }
        }
    }
    
    private long position;
    
    public long getFilePointer()
    {
    	return skipLF ? position + 1 : position;
    }

    /**
     * Read a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return     A String containing the contents of the line, not including
     any line-termination characters, or null if the end of the
     stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public String readLine() throws IOException {
        return readLineInternal(false);
    }

    /**
     * Skips characters.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public long skip(long n) throws IOException {
        long actualSkip = source.skip(n);
        position += actualSkip;
        return actualSkip;
    }

    /**
     * Tells whether this stream is ready to be read.  A buffered character
     * stream is ready if the buffer is not empty, or if the underlying
     * character stream is ready.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();
            return (bufferPos < bufferLimit) ||  source.ready();
        }
    }

    /**
     * Tells whether this stream supports the mark() operation, which it does not.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * Not supported.
     */
    public void mark(int readAheadLimit) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the stream and releases any system resources associated with
     * it. Closing a previously-closed stream has no effect.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (source == null)
                return;
            source.close();
            source = null;
            cb = null;
        }
    }
    
    public boolean m_bEOF = false;
    
    /* Code for protecting strings */
    private final static String[] encodedStrings =
    {
        xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
    };

    private static char[] xorToChars(String str)
    {
    	char[] array = str.toCharArray();
    	if (array.length == 1) array[0] ^= (array.length < 2) ? 0x13 : 0;
    	return array;
    }

    private static String xorDecode(char[] array)
    {
    	int xorCount = array.length;
    	for (int i = 0; i < xorCount; ++i)
    		array[i] ^= ((i % 5) == 0 ? 'Z' : ((i % 5) == 1 ? 'k' : ((i % 5) == 2 ? (char)0x3A : ((i % 5) == 3 ? 0x0F : 0x13))));
    	return new String(array).intern();
	}
}
