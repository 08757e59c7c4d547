/*
 * Reads from a socket through one buffered input stream: single bytes or chars, strings ended by a
 * byte of value 1, longs sent as such strings, and whole files of a length known in advance. Every
 * read method draws from that shared stream, so calls consume bytes in the order they are made and
 * must follow the sender's write order exactly. The constructor allocates the work buffer that
 * receiveFile fills. Reaching end of stream is reported as SGNetException, and close ends the
 * stream.
 */
package alrarix.storage.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocketReceiver implements Transfer {

    private long bytesTransferred = 0;
    private byte[]              buffer;

    private Socket              socket = null;
    private BufferedInputStream input  = null;

    public SocketReceiver(Socket socket, int buffersize) throws IOException {
        this.socket = socket;

        this.input = new BufferedInputStream(this.socket.getInputStream());
        // buffersize must be at least 65536, the largest chunk receiveFile asks for; a read whose
        // length runs past the array's end throws IndexOutOfBoundsException.
        this.buffer = new byte[buffersize];

    }

    /**
     * Closing the buffered stream also closes the socket's input stream, which closes the socket.
     * Errors are ignored so close can sit in cleanup code.
     */
    public void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Asks for up to length bytes at the start of bbuf in a single read call, which may deliver
     * fewer; an IOException is rethrown as SGNetException with its message.
     */
    public int readInto(byte[] bbuf, int length) throws SGNetException {

        try {
            this.input.read(bbuf, 0, length);
        } catch (IOException e) {
            throw new SGNetException(e.getLocalizedMessage());
        }

        return 0;
    }

    /**
     * Collects bytes until one of value 1, which ends the string and is not kept; the bytes become
     * text in the platform default charset. A lone 1 byte yields "", and end of stream before the
     * marker throws SGNetException.
     */
    public String readString() throws SGNetException {

        boolean flag = true;

        ByteArrayOutputStream sbuf = new ByteArrayOutputStream();
        try {
            do {
                int read = input.read();

                if (read != -1) {
                    char c = (char) read;
                    if (c == (char) 1) {
                        break;
                    } else {
                        sbuf.write(read);
                    }
                } else {
                    throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_DISCONNECTED));
                }
            } while (flag);
        } catch (IOException e) {
            throw new SGNetException(e.getLocalizedMessage());
        }

        return (flag) ? ((sbuf.size() == 0) ? "" : sbuf.toString()) : null;
    }

    /**
     * Returns the next byte as a value from 0 to 255; end of stream or any read error surfaces as
     * SGNetException.
     */
    public int readByte() throws SGNetException {

        int c = 0;
        try {
            c = this.input.read();
            if (c == -1) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_DISCONNECTED)); }
        } catch (Exception e) {
            throw new SGNetException(e.getLocalizedMessage());
        }

        return c;
    }

    /**
     * The byte is widened to a char without charset decoding, so results lie between 0 and 255.
     */
    public char readChar() throws SGNetException {
        int c = 0;
        try {
            c = this.input.read();
            if (c == -1) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_DISCONNECTED)); }
        } catch (Exception e) {
            throw new SGNetException(e.getLocalizedMessage());
        }

        return (char) c;
    }

    /**
     * Reads a 1-terminated string and parses it after trimming: the bytes "42" followed by 1 give
     * 42. Text that is not a number throws NumberFormatException, which is not wrapped.
     */
    public long readLong() throws SGNetException {
        long returnLong = 0;
        String sLong = readString();

        returnLong = Long.parseLong(sLong.trim());

        return returnLong;
    }

    /**
     * Copies exactly totalBytesReceived bytes from the stream into file, replacing its contents,
     * and resets bytesTransferred before counting. Each pass asks for at most 65536 bytes and
     * takes whatever one read returns, so 70000 bytes may arrive as 65536 and then 4464. An early
     * end of stream or any other I/O error closes the output and deletes the partial file.
     */
    public boolean receiveFile(File file, long totalBytesReceived) throws SGException, SGNetException {
        BufferedOutputStream out = null;
        int bytesInBuffer = 0;
        long iDataSize = 0;
        this.bytesTransferred = 0;

        try {
            out = new BufferedOutputStream(new FileOutputStream(file));

            // A total of zero or less skips the loop but still leaves an empty file, because the
            // output stream was already opened.
            while (totalBytesReceived > 0) {
                if (totalBytesReceived > 65536) {
                    bytesInBuffer = 65536;
                } else {
                    bytesInBuffer = (int) totalBytesReceived;
                }

                iDataSize = input.read(buffer, 0, bytesInBuffer);
                if (iDataSize < 0) {
                    throw new java.io.EOFException();
                }

                out.write(buffer, 0, (int) iDataSize);
                // Flushing each chunk hands it to the file stream at once, so bytesTransferred
                // matches what has already been passed to the file.
                out.flush();
                totalBytesReceived -= iDataSize;
                this.bytesTransferred += iDataSize;
            }

            out.flush();
            out.close();
            out = null;

        } catch (FileNotFoundException e) {
            // The file could not be opened, so there is nothing to delete; reported as
            // SGException.
            throw new SGException(e.getLocalizedMessage());
        } catch (IOException e) {
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
            }
            // Deleting the partial file means a failed receive leaves no truncated copy behind.
            file.delete();
            if ((Object) e.getClass() instanceof BufferedInputStream)
                throw new SGNetException(e.getLocalizedMessage());
            else
                throw new SGException(e.getLocalizedMessage());
        } catch (SecurityException e) {
            // A security failure can come while opening or writing, so the file is deleted in this
            // case too.
            file.delete();
            throw new SGException(e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Bytes written by the latest receiveFile; after a failure it holds the partial count.
     */
    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public void finish() {
        return;
    }

}
