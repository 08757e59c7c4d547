/*
 * Answers an HTTP GET with the total byte size of a list of stored files, printed as a decimal
 * number. doGet splits the request into entries of primary key, file group and optional page, and
 * measures files on this storage server locally. Entries for other servers are batched per server
 * and sent to that server's copy of this servlet by requestFileSizerServlet, and the replies are
 * added to the total. TIFF page requests are sized through FileDownload.readPageInfo, so the
 * figure matches the Content-Length that FileDownload.putTiff declares for the same pages.
 */
package alrarix.storage.servlet;

import alrarix.common.util.HttpUtils;
import alrarix.common.util.StringUtil;
import alrarix.common.util.Utils;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.server.FileManager;
import alrarix.storage.server.SSInfoList;
import alrarix.util.image.tiff.TIFF;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state: everything doGet builds lives in local variables, and the only
 * static fields are the logger and constants.
 */
public class FileSizerServlet extends HttpServlet {

    /**
     * The logger name comes from a system property, with a built-in default when the property is
     * absent.
     */
    public final static String s_LoggerName =
        System.getProperty(
            decode(toXorChars("")),
            decode(toXorChars("")));
    static Logger logger = LoggerFactory.getLogger(s_LoggerName);

    /**
     * KEY names the request parameter read when there is no path info; DELIM separates file
     * entries and DELIM1 separates the fields within one entry.
     */
    public static final String KEY = decode(toXorChars(""));
    public static final String DELIM = "";
    public static final String DELIM1 = "";

    /**
     * Built by decode at class load, this table holds debug prefixes, the response content type,
     * an error-id header name, and the protocol and path prefix used for calls to other servers.
     */
    private static final String[] strings = { 
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars(""))};

    public void init() throws ServletException {
    }

    /*
     * 요청된 파일들의 크기 합계를 돌려준다.
     * 다른 저장 서버에 있는 파일은 해당 서버의 FileSizerServlet에 크기를 요청한다.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws IOException {
        Vector htmlBuffer = new Vector();
        Hashtable filesQuery = new Hashtable();

        long length = 0;

        logger.debug(strings[0] + req.getPathInfo());
        logger.debug(strings[2] + req.getQueryString());
        
        // Path info wins over the KEY parameter, and only its first token is kept. If both are
        // missing, name stays null and the tokenizer below throws a NullPointerException outside
        // the try block.
        String name = req.getPathInfo();
        if (name == null) {
            name = req.getParameter(KEY);
        } else {
            StringTokenizer st = new StringTokenizer(name, "", false);
            name = st.nextToken();
        }
        
        StringTokenizer st = new StringTokenizer(name, DELIM, false);
        String primaryKeyString = null;
        byte fileGroup = 0;
        long primaryKey = 0;
        int serverID = 0;
        StorageObject object = null;
        String page = null;
        StringBuffer sb = null;
        try {
            while (st.hasMoreElements()) {
                name = st.nextToken();
                StringTokenizer t = new StringTokenizer(name, DELIM1, false);
                // Each entry holds the primary key string, the file group byte and an optional
                // page, in that order.
                primaryKeyString = t.nextToken();
                if (primaryKeyString != null) {
                    // URL file separators are turned into the platform separator before
                    // URL-decoding, then StorageURL extracts the numeric primary key. A malformed
                    // number raises NumberFormatException, which is handled below.
                    primaryKeyString = StringUtil.replace(primaryKeyString,
                            StorageObject.URL_FILE_SEPARATOR,
                            File.separator);
                    primaryKeyString = decode(primaryKeyString);
                }
                primaryKey =
                    Long.parseLong(
                        StorageURL.getPrimaryProperty(primaryKeyString));
                fileGroup = Byte.parseByte(t.nextToken());

                page = t.hasMoreElements() ? t.nextToken() : null;
                // The storage server ID is derived from the primary key. An ID of zero or below,
                // or this server's own ID, means the file is measured here.
                serverID = StorageObject.getStorageServerID(primaryKey);
                if (serverID > 0
                    && serverID != FileManager.getInstance().getServerID()) {
                    // Remote entries are grouped by server ID, so each other server gets one
                    // request. Each entry is rewritten from the numeric primary key, the file
                    // group and the page, each followed by DELIM1.
                    sb = (StringBuffer) filesQuery.get(new Integer(serverID));
                    if (sb == null) {
                        if (page == null) {
                            sb = new StringBuffer(Long.toString(primaryKey)
                                    + DELIM1
                                    + Byte.toString(fileGroup)
                                    + DELIM1);
                        } else {
                            sb = new StringBuffer(Long.toString(primaryKey)
                                    + DELIM1
                                    + Byte.toString(fileGroup)
                                    + DELIM1
                                    + page
                                    + DELIM1);
                        }
                        filesQuery.put(new Integer(serverID), sb);
                    } else {
                        if (page == null) {
                            sb.append(Long.toString(primaryKey)
                                    + DELIM1
                                    + Byte.toString(fileGroup)
                                    + DELIM1);
                        } else {
                            sb.append(Long.toString(primaryKey)
                                    + DELIM1
                                    + Byte.toString(fileGroup)
                                    + DELIM1
                                    + page
                                    + DELIM1);
                        }
                    }
                } else {
                    long fileLength = 0;
                    object = new StorageObject(primaryKey, fileGroup);
                    // Additional properties from the key string go into the object's file header
                    // before the header size is looked up.
                    object.addFileHeader(StorageURL.getAdditionalProperties(primaryKeyString));
                    object.setPage(page);
                    int headerSize = FileManager.getInstance().getHeaderSize(object);
                    object.setFileHeaderSize(headerSize);
                    // When the object has a stored header and is not a TIFF page request, the
                    // length recorded in that header is used.
                    if (headerSize > 0
                            && StorageObject.withFileHeader() 
                            && object.isTiffPage() == false) {
                        object.addFileHeader(FileManager.getInstance().getHeader(object));
                        fileLength = object.getFileLength();
                    }
                    // Without a header length, a plain file is measured by its size on disk. For a
                    // TIFF page request, the structure is read and the size is computed the same
                    // way FileDownload computes its Content-Length, with the file closed in
                    // finally.
                    if (fileLength <= 0) {
                        if (object.isTiffPage() == false) {
                            fileLength = FileManager.getInstance().getFile(object).length();
                        } else {
                            // TIFF 처리를 기존의 servlet과 공유하도록 한다. 
                            object.setPage(page);
                            File inputFile = 
                                FileManager.getInstance().getFile(object);
                            RandomAccessFile in = new RandomAccessFile(inputFile,"");
                            try {
                                TIFF tiff = new TIFF(object.getFileHeaderSize());
                                tiff.readStructure(in);

                                fileLength = FileDownload.readPageInfo(tiff, object, in);
                            } finally {
                                in.close();
                            }
                        }
                    }
                    length += fileLength;
                }
            }
            // Each batched server query adds that server's reply to the total; any failure there
            // aborts the whole sum through the handlers below.
            Enumeration e = filesQuery.keys();
            Integer key = null;
            while (e.hasMoreElements()) {
                key = (Integer) e.nextElement();
                serverID = key.intValue();
                length += requestFileSizerServlet(
                    SSInfoList.getInstance().get(serverID),
                    ((StringBuffer) filesQuery.get(key)).toString());
            }
        } catch (NumberFormatException e) {
            // A bad number sets the error-id header to 33, and a StorageException sets it to its
            // own error ID when that is nonzero. Every case answers with status 500 and the
            // exception text.
            res.setHeader(
                strings[3],
                Integer.toString(33));
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Utils.toString(e));
        } catch (StorageException e) {
            int errid = e.getERROR_ID();
            if (errid != 0) {
                res.setHeader(strings[3], Integer.toString(errid));
            }
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Utils.toString(e));
        } catch (Exception e) {
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Utils.toString(e));
        }
        // The body is the total as plain decimal text. For example, local files of 100 and 250
        // plus a reply of 400 from one remote server print 750, which is the format
        // requestFileSizerServlet parses.
        PrintWriter pwriter = res.getWriter();
        res.setContentType(strings[1]);
        pwriter.print(length);
    }

    /*
     * 다른 저장 서버의 FileSizerServlet에 파일 크기를 요청한다.
     */
    private long requestFileSizerServlet(SSInfo ssinfo, String query)
            throws StorageException {
        URL url;
        String response;
        long size = 0;
        try {
            // The URL combines a fixed protocol and path prefix with the target server's host name
            // and servlet port, and appends the batched query.
            url = new URL(
                    strings[4],
                    ssinfo.getHostName(),
                    ssinfo.getServletPort(),
                    strings[5] + query);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));

            // Only the first line of the reply is read. A missing or non-numeric line makes
            // parseLong throw, which, like any connection error, becomes a StorageException.
            response = in.readLine();
            size = Long.parseLong(response);
            in.close();
        } catch (Exception e) {
            throw new StorageException(e);
        }
        return size;
    }
    
    /**
     * This public String overload URL-decodes through HttpUtils.parseName. The private char[]
     * overload below decodes constants, and Java picks between the two by argument type.
     */
    public static String decode(String url) {
        return HttpUtils.parseName(url, new StringBuffer());
    }

    public void destroy() {
    }

    private static char[] toXorChars(String s) {
        // A one-character input has its character XORed with 53; longer inputs are returned as
        // their plain char array.
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 53);
        }
        return c;
    }

    private static String decode(char[] c) {
        int size = c.length;
        // Each character is XORed with a key picked by its index modulo 5: 19, 82, 114, 49, then
        // 53, repeating, so index 6 uses 82. The array changes in place and the resulting string
        // is interned.
        for (int i = 0; i < size; i++) {
            c[i] = (char) (c[i] ^ ((char) (i % 5 != 0
                    ? (i % 5 != 1
                            ? (i % 5 != 2 ? (i % 5 != 3 ? 53 : 49) : 114) : 82)
                            : 19)));
        }
        return (new String(c)).intern();
    }
}
