/*
 * Uploads data from a file or a caller-supplied input stream as one part of a multipart POST, run
 * as a transfer that shares size, timing and progress fields with its base class. run() adds an
 * UploadFilePart bound to this transfer, executes the method and, on status 200, parses a number
 * out of the response body into m_Return. The part's sendData reads m_In directly and adds each
 * chunk to m_lTransferedSize, while lengthOfData reports the file's length or the size given.
 * Errors go to m_Exception, and the finally block closes the input if allowed and releases the
 * connection.
 */
package alrarix.storage.httpclient;

import alrarix.blues.orb.TransferInterruptedException;
import alrarix.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HttpPutDataTransfer extends HttpDataTransfer {
    /**
     * Read by UploadFilePart.sendData while the request is sent, not by run() itself.
     */
    protected InputStream m_In;
    protected boolean m_bCloseInputStream = true;
    /**
     * Registered under the FilePart class name, so trace lines from UploadFilePart appear in
     * FilePart's log category.
     */
    private static final Log LOG = LogFactory.getLog(FilePart.class);
    /**
     * strings[0] names the part when there is no file, strings[1] is the missing-input message,
     * and the rest delimit the response body or prefix error texts.
     */
    private static final String[] strings = {decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};

    public HttpPutDataTransfer(HttpClient httpClient, File file, HttpMethod httpMethod) throws IOException {
        super(httpClient, httpMethod, file);
        this.m_In = new FileInputStream(file);
        // Size is read from the file once, at construction; later changes to the file do not
        // update m_lSize.
        this.m_lSize = file.length();
    }

    public HttpPutDataTransfer(HttpClient httpClient, InputStream inputStream, long size, boolean closeInputStream, HttpMethod httpMethod) throws IOException {
        super(httpClient, httpMethod, null);
        this.m_bCloseInputStream = closeInputStream;
        this.m_In = inputStream;
        // With no file, this size is what lengthOfData reports as the part's length.
        this.m_lSize = size;
    }

    @Override
    public void run() {
        InputStream inputStream = this.m_In;
        // Waits once, for 100 ms, for m_In to be set, then throws if it is still null; this is
        // before the try, so no finally runs and m_bCompleted stays false.
        if (inputStream == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (this.m_In == null) {
                throw new RuntimeException(strings[1]);
            }
        }
        // The method passed to the constructor must be a MultipartPostMethod; any other type
        // throws ClassCastException here, also outside the try.
        MultipartPostMethod multipartPostMethod = (MultipartPostMethod) this.m_httpMethod;
        try {
            UploadFilePart uploadFilePart = new UploadFilePart(this, this.m_File != null ? this.m_File.getName() : strings[0], this.m_File);
            multipartPostMethod.addPart(uploadFilePart);
            // The 5000 ms connection timeout is set on the shared client, so later requests
            // through it keep it.
            this.m_httpClient.setConnectionTimeout(5000);
            this.m_lStartTime = System.currentTimeMillis();
            int statusCode = this.m_httpClient.executeMethod(multipartPostMethod);
            if (statusCode == HttpStatus.SC_OK) {
                // Time is taken once the status is known, before the body is read and parsed.
                this.m_lTransferTime = System.currentTimeMillis() - this.m_lStartTime;
                String responseBodyAsString = multipartPostMethod.getResponseBodyAsString();
                try {
                    // With the strings[5] prefix, the number lies between 8 characters past the
                    // first strings[2] and the first strings[4]; e.g. strings[2] at index 10 and
                    // strings[4] at 22 give characters 18 to 21.
                    if (responseBodyAsString.startsWith(strings[5])) {
                        String substring = responseBodyAsString.substring(responseBodyAsString.indexOf(strings[2]) + 8, responseBodyAsString.indexOf(strings[4]));
                        this.m_Return = new Long(substring);
                    } else {
                        // Otherwise the whole body except its last character is parsed, so "42"
                        // plus one trailing character gives 42; an empty body throws from
                        // substring.
                        String substring = responseBodyAsString.substring(0, responseBodyAsString.length() - 1);
                        this.m_Return = new Long(substring);
                    }
                } catch (Exception e) {
                    // Index and number-format errors become a StorageException with the original
                    // message, which the outer catch stores in m_Exception.
                    throw new StorageException(strings[7] + e.getMessage());
                }
            } else {
                throw new StorageException(HttpStatus.getStatusText(statusCode) + strings[3] + statusCode + (strings[6] + this.m_httpMethod.getStatusText()));
            }
        } catch (TransferInterruptedException e) {
            // Leaves m_Exception and m_bCompleted unset; the finally block still closes the input
            // and releases the connection.
            return;
        } catch (Exception e) {
            this.m_Exception = e;
        } finally {
            try {
                if (this.m_bCloseInputStream && this.m_In != null) {
                    this.m_In.close();
                }
            } catch (IOException e) {
            }
            multipartPostMethod.releaseConnection();
        }
        this.m_bCompleted = true;
    }

    // Decodes an obfuscated string constant
    private static char[] decode(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            // A one-character input is first XORed with 3.
            charArray[0] = (char) (charArray[0] ^ 3);
        }
        return charArray;
    }

    /**
     * Keys by index mod 5 are 5, 45, 91, 95 and 3, applied in place, so index 6 uses 45; the
     * result is interned.
     */
    private static String decode(char[] chars) {
        int key;
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 3;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

    // File part that streams the transfer's input and counts the bytes sent
    public static class UploadFilePart extends FilePart {
        /**
         * Back reference whose m_In, m_File and m_lSize the part reads and whose m_lTransferedSize
         * it advances.
         */
        final HttpPutDataTransfer transfer;
        private static final String[] strings = {decode(decode("")), decode(decode(""))};

        public UploadFilePart(HttpPutDataTransfer httpPutDataTransfer, String name, File file) throws FileNotFoundException {
            // Receives the transfer's file, which is null for stream uploads; getSource() is used
            // only when a file exists.
            super(name, file);
            this.transfer = httpPutDataTransfer;
        }

        /**
         * Replaces FilePart's body writer so bytes come from the transfer's stream in 64 KiB
         * chunks and progress is counted as each chunk is written to the connection.
         */
        protected void sendData(OutputStream outputStream) throws IOException {
            HttpPutDataTransfer.LOG.trace(strings[0]);
            byte[] buffer = new byte[65536];
            InputStream inputStream = this.transfer.m_In;
            // run() closes the stream when the transfer is done, as its flag says
            while (true) {
                // Only -1 ends the copy; a read of 0 bytes writes nothing and the loop reads
                // again.
                int read = inputStream.read(buffer);
                if (read >= 0) {
                    outputStream.write(buffer, 0, read);
                    HttpPutDataTransfer httpPutDataTransfer = this.transfer;
                    // Counted after each write, so the total reaches the full size only when every
                    // chunk has been handed to the output stream.
                    httpPutDataTransfer.m_lTransferedSize += (long) read;
                } else {
                    return;
                }
            }
        }

        /**
         * Serves as the part's length in the request: the source length for files, otherwise the
         * size given to the stream constructor.
         */
        protected long lengthOfData() throws IOException {
            HttpPutDataTransfer.LOG.trace(strings[1]);
            return this.transfer.m_File != null ? getSource().getLength() : this.transfer.m_lSize;
        }

        private static char[] decode(String str) {
            char[] charArray = str.toCharArray();
            if (charArray.length == 1) {
                // A one-character input is first XORed with the character '2'.
                charArray[0] = (char) (charArray[0] ^ '2');
            }
            return charArray;
        }

        /**
         * Keys by index mod 5 are 51, 40, 106, 95 and 50, applied in place, so index 4 uses 50;
         * the result is interned.
         */
        private static String decode(char[] chars) {
            int key;
            int length = chars.length;
            char[] result = chars;
            for (int i = 0; i < length; i++) {
                switch (i % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 95;
                        break;
                    default:
                        key = 50;
                        break;
                }
                result[i] = (char) (result[i] ^ key);
            }
            return new String(result).intern();
        }
    }
}
