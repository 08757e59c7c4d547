/*
 * Downloads an HTTP response body into an output stream, either a file opened at construction or a
 * caller-supplied stream, as a runnable transfer that records start time, expected size, bytes
 * moved and elapsed time in fields shared with its base class. run() executes the method, follows
 * a temporary-redirect status by building a new GET and calling itself, and rejects other non-OK
 * statuses. On success it copies the body in 64 KiB chunks, calling checkStatus() before each
 * read. On interruption or error it flags the file for deletion, and the finally block closes the
 * stream if allowed, deletes a flagged file and releases the connection.
 */
package alrarix.storage.httpclient;

import alrarix.blues.orb.TransferInterruptedException;
import alrarix.storage.StorageException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;

class HttpGetDataTransfer extends HttpDataTransfer {
    /**
     * Set on interruption or error so that the finally block in run() deletes m_File instead of
     * leaving a partial download.
     */
    private boolean m_bFileDelete = false;
    /**
     * Stays true for the file constructor, whose stream this class opened; the stream constructor
     * lets the caller keep its stream open.
     */
    protected boolean m_bCloseOutputStream = true;
    protected OutputStream m_Out;
    /**
     * Built once at class load by the two decode overloads; strings[1] and strings[5] are passed
     * to getResponseHeader as header names, and the others prefix log and error texts.
     */
    private static final String[] strings = {decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};

    public HttpGetDataTransfer(HttpClient httpClient, File file, HttpMethod httpMethod) throws IOException {
        super(httpClient, httpMethod, file);
        // Creates or truncates the file at construction, before run() starts.
        this.m_Out = new FileOutputStream(file);
    }

    public HttpGetDataTransfer(HttpClient httpClient, OutputStream outputStream, boolean closeOutputStream, HttpMethod httpMethod) throws IOException {
        super(httpClient, httpMethod, null);
        this.m_bCloseOutputStream = closeOutputStream;
        this.m_Out = outputStream;
    }

    @Override
    public void run() {
        String redirectTarget;
        // Polls every 10 ms until an output stream is set; an interrupt during the sleep is
        // ignored and polling goes on.
        while (this.m_Out == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        try {
            this.m_lStartTime = System.currentTimeMillis();
            int statusCode = this.m_httpClient.executeMethod(this.m_httpMethod);
            if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                Header responseHeader = this.m_httpMethod.getResponseHeader(strings[1]);
                if (responseHeader != null) {
                    // Follow the redirect with a new GET request and run the transfer again
                    redirectTarget = responseHeader.getValue();
                    logger.debug(strings[4] + redirectTarget);
                    // The HttpURL is discarded; constructing it only makes an unparsable target
                    // throw into the generic catch, failing the transfer.
                    new HttpURL(redirectTarget);
                    URI uri = this.m_httpMethod.getURI();
                    StringBuilder sb = new StringBuilder();
                    sb.append(redirectTarget);
                    sb.append(URIUtil.getFromPath(uri.toString()));
                    this.m_httpMethod = new GetMethod(sb.toString());
                    logger.debug(strings[3] + this.m_httpMethod.getURI());
                    // The nested run() redoes the whole transfer, including the start time, and
                    // sets m_bCompleted; this frame's finally still runs afterwards and releases
                    // the method now held in m_httpMethod.
                    run();
                    return;
                }
                String statusText = strings[2] + this.m_httpMethod.getStatusText();
                // A temporary redirect without the header fails with the status text, code and
                // server reason in the message.
                throw new StorageException(HttpStatus.getStatusText(statusCode) + strings[0] + statusCode + statusText);
            } else if (statusCode != HttpStatus.SC_OK) {
                String statusText = strings[2] + this.m_httpMethod.getStatusText();
                System.out.println(statusText);
                throw new StorageException(HttpStatus.getStatusText(statusCode) + strings[0] + statusCode + statusText);
            } else {
                Header sizeHeader = this.m_httpMethod.getResponseHeader(strings[5]);
                if (sizeHeader != null) {
                    // A non-numeric value makes parseLong throw, which the generic catch stores in
                    // m_Exception.
                    this.m_lSize = Long.parseLong(sizeHeader.getValue());
                }
                InputStream bufferedInputStream = new BufferedInputStream(this.m_httpMethod.getResponseBodyAsStream());
                // If m_lSize is zero or negative here, the download aborts with a StorageException
                // before any byte is copied.
                if (this.m_lSize <= 0) {
                    throw new StorageException();
                }
                synchronized (bufferedInputStream) {
                    synchronized (this.m_Out) {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            checkStatus();
                            int read = bufferedInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            this.m_Out.write(buffer, 0, read);
                            // Flushing each chunk means every byte counted in m_lTransferedSize
                            // has been passed on to the stream.
                            this.m_Out.flush();
                            this.m_lTransferedSize += (long) read;
                            // Stops once the expected size is reached, without waiting for end of
                            // stream; e.g. if reads return 65536 and then 34464 bytes, a size of
                            // 100000 is met after the second chunk.
                            if (this.m_lSize > 0 && this.m_lSize == this.m_lTransferedSize) {
                                break;
                            }
                        }
                    }
                }
                this.m_lTransferTime = System.currentTimeMillis() - this.m_lStartTime;
            }
        } catch (TransferInterruptedException e) {
            // Returning from this catch skips setting m_bCompleted, unlike the generic error path,
            // though finally still runs.
            this.m_bFileDelete = true;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is kept rather than thrown, since run() cannot throw checked exceptions;
            // m_bCompleted is still set afterwards.
            this.m_Exception = e;
            this.m_bFileDelete = true;
        } finally {
            try {
                if (this.m_bCloseOutputStream && this.m_Out != null) {
                    this.m_Out.close();
                }
            } catch (IOException e) {
            }
            if (this.m_bFileDelete && this.m_File != null) {
                this.m_File.delete();
            }
            this.m_httpMethod.releaseConnection();
        }
        this.m_bCompleted = true;
    }

    // Decodes an obfuscated string constant
    private static char[] decode(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            // A one-character input is first XORed with 75; longer inputs reach the second step
            // unchanged.
            charArray[0] = (char) (charArray[0] ^ 75);
        }
        return charArray;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 (66, 4, 122, 118, 75), so
     * index 7 uses 122, then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 75;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }
}
