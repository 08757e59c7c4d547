/*
 * Streams a stored object's file to an HTTP response, either as the whole stored file or as a
 * rebuilt TIFF holding only the requested pages. doFileDownload picks the storage server from the
 * object's ID, sets the content type and disposition headers, then branches. Plain objects are
 * copied to the response by that server. TIFF page requests go to putTiff, which asks readPageInfo
 * for the exact byte count, sets it as Content-Length, and then writes the same pages in the same
 * order. Header constants and the logger name are built once at class load from an in-class XOR
 * table.
 */
package alrarix.storage.servlet;

import alrarix.common.util.MimeType;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.server.FileManager;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.StorageFactory;
import alrarix.util.image.tiff.TIFF;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * File Download Handler.
 */
public class FileDownload {

    /**
     * Assigned once in the static block below, from a name produced by decode.
     */
    public static Logger logger;

    /**
     * Set by the constructors or by initialize; the download methods take their response as a
     * parameter instead.
     */
    protected HttpServletRequest m_Request;
    protected HttpServletResponse m_Response;

    /**
     * Built by decode at class load, this table holds header names, disposition prefixes, a
     * fallback content type, a log key and an error-message prefix, with fixed indexes used below.
     */
    private static final String[] strings = {
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars(""))};

    static {
        logger = LoggerFactory.getLogger(decode(toXorChars("")));
    }

    /**
     * Leaves both request and response null until initialize is called.
     */
    public FileDownload() {
        this(null, null);
    }

    /**
     * Takes the request and response from a JSP page context; the casts throw ClassCastException
     * if they are not HTTP ones.
     */
    public FileDownload(PageContext pageContext) {
        this(
            ((HttpServletRequest) pageContext.getRequest()),
            ((HttpServletResponse) pageContext.getResponse()));
    }

    public FileDownload(
        HttpServletRequest request,
        HttpServletResponse response) {
        m_Request = request;
        m_Response = response;
    }

    /**
     * Rebinds this instance to another page context, replacing both fields.
     */
    public void initialize(PageContext pageContext) {
        m_Request = (HttpServletRequest) pageContext.getRequest();
        m_Response = (HttpServletResponse) pageContext.getResponse();
    }

    /**
     * 저장 객체의 파일을 응답 스트림으로 내려보낸다.
     */
    public void doFileDownload(
        HttpServletResponse response,
        StorageObject object,
        String contentType,
        String description,
        boolean saveAs)
        throws IOException, StorageException, GeneralSecurityException {
        String contentDisposition = null;
        long length = 0;
        RIStorage server = null;

        object.getType();
        length = object.getFileLength();
        // The server ID is derived from the object's ID; when no server is registered under it,
        // the default server serves the file.
        server =
            StorageFactory.getServer(
                StorageObject.getStorageServerID(object.getID()));
        if (server == null) {
            server = StorageFactory.getDefaultServer();
        }
        // The disposition is built from the contentType argument as passed in, before the next
        // line replaces that variable with a MIME type, and saveAs picks between two prefixes.
        // Swapping these two steps would put the MIME type into the disposition.
        contentDisposition =
            ((saveAs)
                ? strings[3]
                : strings[2])
                + contentType;
        contentType = MimeType.getContentTypeFor(contentType);
        // An unknown or empty MIME lookup falls back to a fixed default type.
        if (contentType == null || contentType.length() <= 0) {
            contentType = strings[6];
        }

        response.setContentType(contentType);
        response.setHeader(strings[5], contentDisposition);
        // The header size must be on the object before getFileSize, getFilePath and the TIFF
        // check, which all receive the object.
        object.setFileHeaderSize(server.getHeaderSize(object));
        // A zero or negative length on the object means unknown, so the server is asked for the
        // size.
        if (length <= 0) {
            length = server.getFileSize(object);
        }
        // PAGE 정보가 있어도 TIFF 형식이 아니면 페이지 정보를 무시한다.
        if (object.isTiffPage()) {
            File file =
                new File(
                    server.getFilePath(object));
            // Clearing the page makes the isTiffPage test below false, so a non-TIFF file that
            // came with page info is sent whole through the plain path.
            if (TIFF.isTiffFormat(file, object.getFileHeaderSize()) == false) {
                object.setPage(null);
                response.addHeader(strings[0], "");
            }
        }

        // The plain path declares the full length, records it in the log context and lets the
        // server copy the file to the response stream. Any failure there, checked or not, is
        // rethrown as a StorageException whose message is a fixed prefix plus the cause's message,
        // with the cause kept.
        if (object.isTiffPage() == false) {
            response.addHeader(
                strings[1],
                Long.toString(length));
            LogContext.put(strings[7], length);
            try {
                server
                    .get(response.getOutputStream(), false, object)
                    .isComplete(true);
            } catch (Exception e) {
                throw (StorageException) new StorageException(
                    strings[4]
                        + e.getMessage())
                    .initCause(e);
            }
        }
        // TIFF 이면 2개 이상의 페이지를 처리해야 한다.
        else {
            // The TIFF path locates the file through FileManager rather than the server chosen
            // above, and putTiff sets its own length header.
            putTiff(object, FileManager.getInstance().getFile(object), response);
        }
    }

    /**
     * 페이지 정보를 가져오는 처리를 한다.
     */
    public static int readPageInfo(
            TIFF tiff,
            StorageObject object,
            RandomAccessFile in)
            throws IOException {
        // The result is the byte count putTiff declares: the stream header size, plus 4 for the
        // page count, plus an amount for each requested page. A 0 entry adds one structure size, a
        // valid page number adds that page's image data size plus 8, and any other number adds
        // nothing. For example, pages {0, 2, 9} on a three-page file give header + 4 + structure +
        // (page 2 data + 8). The IFD index is the page number minus one.
        int contentLength = 0;
        int pages[] = null;
        pages = object.getPages();
        contentLength = tiff.getStreamHeaderSize();
        contentLength += 4; // page count 표시
        // 선택된 페이지에 대해서만 계산한다.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == 0) {
                contentLength += tiff.getStreamStructureSize();
                continue;
            }
            if (tiff.isValidPageNumber(pages[i])) {
                tiff.getIFD(pages[i] -1).readOffsetData(in);
                contentLength += tiff.getIFD(pages[i] -1).getOffsetImageDataSize();
                contentLength += 8;
            }
        }
        return contentLength;
    }
    /**
     * 다중 페이지 TIFF Display를 위한 처리를 한다.
     */
    public void putTiff(StorageObject object, File file, HttpServletResponse response)
        throws StorageException, IOException {
        // Content-Length is set from readPageInfo before any byte is written. The loop then emits
        // the header, the page count and each requested page under the same three cases as
        // readPageInfo, so the declared length and the body agree only while both loops stay in
        // step.
        int pages[] = null;
        OutputStream outStream = response.getOutputStream();
        RandomAccessFile in = null;
        int contentLength = 0;
        try {
            in = new RandomAccessFile(file, "");
            TIFF tiff = new TIFF(object.getFileHeaderSize());
            tiff.readStructure(in);

            contentLength = readPageInfo(tiff, object, in);
            pages = object.getPages();

            response.setContentLength(contentLength);
            
            // Writing happens under the output stream's monitor, so threads sharing this stream
            // cannot interleave their pages.
            synchronized (outStream) {
                 tiff.writeHeader(outStream);
                 tiff.writePageCount(outStream);

                 for (int i = 0; i < pages.length; i++) {
                     if (pages[i] == 0) {
                         tiff.writeStructure(outStream);
                         continue;
                     }
                     if (tiff.isValidPageNumber(pages[i])) {
                         // Each page's image data is read from the file right before its offset
                         // data and image data are written.
                         tiff.getIFD(pages[i] - 1).readImageData(in);
                         tiff.getIFD(pages[i] - 1).writeOffsetData(outStream);
                         tiff.getIFD(pages[i] - 1).writeImageData(outStream);
                         tiff.writeEndOfPage(pages[i], outStream);
                     }
                 }
                 outStream.flush();
            }
        } catch (IOException e) {
            // An IOException is printed and rethrown as a StorageException; other exceptions pass
            // through unchanged.
            e.printStackTrace();
            throw new StorageException(e);
        }
        finally {
            // Both the file and the response output stream are closed on every exit. A close
            // failure is only printed, so it never hides the exception already in flight.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static char[] toXorChars(String s) {
        // A one-character input has its character XORed with 111; longer inputs come back as their
        // plain char array, for decode to turn back.
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 111);
        }
        return c;
    }

    private static String decode(char[] c) {
        int size = c.length;
        // Each character is XORed with a key chosen by its index modulo 5: 72, 63, 2, 83, then
        // 111, repeating, so index 7 uses 2. The array is changed in place and the resulting
        // string is interned.
        for (int i = 0; i < size; i++) {
            c[i] = (char) (c[i] ^ ((char) (i % 5 != 0
                 ? (i % 5 != 1
                   ? (i % 5 != 2
                     ? (i % 5 != 3
                       ? 111
                       : 83)
                     : 2)
                   : 63)
                 : 72)));
        }
        return (new String(c)).intern();
    }

}
