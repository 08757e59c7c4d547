/*
 * Writes to a socket through one buffered output stream: single bytes or chars, strings ended by a
 * byte of value 1, longs as decimal strings, and whole files in chunks, in the format
 * SocketReceiver reads. The stream is null when the socket cannot supply it and is set back to
 * null by close; isClosed reports that state, and writeChar, writeByte, writeString and flush
 * throw SGNetException while it holds. writeString does not flush, so callers call flush to push
 * buffered strings onto the wire.
 */
package alrarix.storage.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

public class SocketSender implements Transfer {

    private long           bytesTransferred = 0;
    private byte[]              buffer;

    private Socket               socket = null;
    private BufferedOutputStream output = null;

    /**
     * If getOutputStream throws, the exception is dropped and output and buffer both stay null, so
     * the sender starts out closed. The caller's array is stored as given and must hold at least
     * 65536 bytes for sendFile.
     */
    public SocketSender(Socket socket, byte[] buffer) {
        this.socket = socket;
        try {
            output = new BufferedOutputStream(this.socket.getOutputStream());
            this.buffer = buffer;
        } catch (IOException ex) {
        }
    }

    public final boolean isClosed() {
        boolean result = false;

        if (output == null) {
            result = true;
        }
        return result;
    }

    /**
     * Closing the buffered stream flushes pending bytes and then closes the socket's output
     * stream; errors are ignored and output is nulled so later writes see a closed sender.
     */
    public final void close() {
        if (!isClosed()) {
            try {
                output.close();
            } catch (Exception xex) {
            }
            output = null;
        }

    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so a char with value 0x141 goes out as
     * 0x41.
     */
    public final void writeChar(char value) throws SGNetException {
        if (isClosed()) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_NOT_CONNECTED)); }

        try {
            output.write(value);
        } catch (IOException ex) {
            throw new SGNetException(ex.getMessage());
        }
    }

    /**
     * As with any OutputStream.write(int), only the low 8 bits are sent: 300 goes out as 44.
     */
    public final void writeByte(int value) throws SGNetException {
        if (isClosed()) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_NOT_CONNECTED)); }

        try {
            output.write(value);
        } catch (IOException ex) {
            throw new SGNetException(ex.getMessage());
        }
    }

    /**
     * Encodes with the platform default charset and appends a byte of value 1 as terminator; a
     * value that itself contains that byte would end the string early on the reading side. The
     * bytes wait in the buffer until flush.
     */
    public final void writeString(String value) throws SGNetException {
        if (isClosed()) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_NOT_CONNECTED)); }

        try {
            output.write(value.getBytes());
            output.write(1);
        } catch (IOException ex) {
            throw new SGNetException(ex.getMessage());
        }
    }

    /**
     * Sends the decimal text followed by 1, so -15 goes out as "-15" and then the terminator,
     * ready for readLong.
     */
    public final void writeLong(long value) throws SGNetException {
        String sValue = String.valueOf(value);

        writeString(sValue);

    }

    public final void flush() throws SGNetException {
        if (isClosed()) { throw new SGNetException(SGMsgID.getMsg(SGMsgID.NETWORK_NOT_CONNECTED)); }

        try {
            this.output.flush();
        } catch (IOException ex) {
            throw new SGNetException(ex.getMessage());
        }
    }

    /**
     * Sends the file's bytes in chunks of at most 65536, flushing after each, and resets then
     * counts bytesTransferred. The amount sent is the length read when the call starts. A missing
     * path or a directory gives SGException naming the file.
     */
    public boolean sendFile(File file) throws SGException, SGNetException {
        BufferedInputStream in = null;
        long length = 0;
        int bytesRead = 0;
        if (file.exists() && file.isFile()) {
            length = file.length();

            try {
                this.bytesTransferred = 0;
                long totalBytesWritten = length;
                in = new BufferedInputStream(new FileInputStream(file));
                while (totalBytesWritten > 0) {
                    if (totalBytesWritten > (long) 65536) {
                        bytesRead = 65536;
                    } else {
                        bytesRead = (int) totalBytesWritten;
                    }

                    // A read may return fewer bytes than asked; the remaining total is reduced by
                    // the actual count, so the next pass asks for the rest.
                    bytesRead = in.read(buffer, 0, bytesRead);

                    this.output.write(this.buffer, 0, bytesRead);
                    this.output.flush();

                    totalBytesWritten -= bytesRead;
                    this.bytesTransferred += bytesRead;
                }

                in.close();
                in = null;
                return true;
            } catch (FileNotFoundException e) {
                throw new SGException(e.getLocalizedMessage());
            } catch (IOException e) {
                if ((Object) e.getClass() instanceof BufferedInputStream)
                    throw new SGNetException(e.getLocalizedMessage());
                else if ((Object) e.getClass() instanceof BufferedInputStream)
                    throw new SGNetException(e.getMessage());
                else
                    throw new SGException(e.getLocalizedMessage());
            } catch (SecurityException e) {
                throw new SGException(e.getLocalizedMessage());
            }
        } else {
            throw new SGException((file.toString() + SGMsgID.getMsg(SGMsgID.IS_NOT_FILE)));
        }
    }

    /**
     * Bytes sent by the latest sendFile, counted one chunk at a time.
     */
    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public void finish() {
        return;
    }

}
