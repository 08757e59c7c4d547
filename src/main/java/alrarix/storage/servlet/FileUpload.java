/*
 * Reads a multipart request body one section at a time and stores it. doFileUpload checks the
 * request length, content type and boundary, wraps the servlet input in a
 * MultipartServletInputStream, and calls doProcessMultipartFileUpload repeatedly until a section
 * reports the end of the body. Sections with a file name are streamed by processFile into the
 * output stream that FileManager gives for the shared StorageObject and are recorded in
 * m_arrFiles. Other sections become request attributes through processParameter. The request must
 * be set, by a constructor or by initialize, before doFileUpload runs, and m_arrFiles keeps
 * growing across calls on the same instance.
 */
package alrarix.storage.servlet;

import alrarix.storage.StorageObject;
import alrarix.storage.blobextend.BLOBExtendImpl;
import alrarix.storage.server.BLOBManager;
import alrarix.storage.server.FileManager;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * 파일 업로드에 대한 실제 처리를 담당한다.
 * 
 * @see MultipartServletInputStream
 * 
 */
public class FileUpload {
    public static Logger logger = LoggerFactory.getLogger(decodeString(decodeChars("")));
    /**
     * Holds each StorageObject that processFile finished writing, in upload order; getFilesInfo
     * returns this same list and processBLOBExtendProcess passes it on as an array.
     */
    public ArrayList m_arrFiles = new ArrayList();
    protected HttpServletRequest m_Request = null;
    protected HttpServletResponse m_Response = null;
    public static final int SAVE_AUTO = 0;
    public static final int SAVE_VIRTUAL = 1;
    public static final int SAVE_PHYSICAL = 2;

    /**
     * Leaves the request and response null, so initialize must be called before doFileUpload,
     * which otherwise throws IllegalArgumentException.
     */
    public FileUpload() {
        this(null, null);
    }

    public FileUpload(PageContext pc) {
        this((HttpServletRequest) pc.getRequest(), (HttpServletResponse) pc.getResponse());
    }

    public FileUpload(HttpServletRequest req, HttpServletResponse res) {
        this.m_Request = req;
        this.m_Response = res;
    }

    /**
     * Rebinds the instance to another page's request and response; m_arrFiles is not cleared, so
     * files from earlier uploads stay in the list.
     */
    public void initialize(PageContext pc) {
        this.m_Request = (HttpServletRequest) pc.getRequest();
        this.m_Response = (HttpServletResponse) pc.getResponse();
    }

    /**
     * Fails with an IOException, and writes nothing, when the content length is zero or negative,
     * the content type lacks the expected prefix, no boundary is found, or the first line is not
     * the boundary.
     */
    public void doFileUpload(StorageObject object) throws Exception {
        if (m_Request == null) {
            throw new IllegalArgumentException(lookupStrings[18]);
        } else {
            // get content-length and content-type
            int nRequestLength = m_Request.getContentLength();
            // The length goes into the logging context before it is validated, so rejected
            // requests carry it too.
            LogContext.put(lookupStrings[20], nRequestLength);
            if (nRequestLength <= 0) {
                throw new IOException(lookupStrings[23]);
            }

            String szUploadType = m_Request.getContentType();
            if (szUploadType == null || !szUploadType.toLowerCase().startsWith(lookupStrings[22])) {
                throw new IOException(lookupStrings[14]);
            }

            String szBoundary = getBoundary(szUploadType);
            if (szBoundary == null) {
                throw new IOException(szUploadType + lookupStrings[15]);
            }

            // When this header is present it is parsed as a long; a non-numeric value makes
            // NumberFormatException propagate out of this method.
            long lExtensionSize = 0;
            if(m_Request.getHeader(lookupStrings[7]) != null) {
                lExtensionSize = Long.parseLong(m_Request.getHeader(lookupStrings[7]));
            }

            long lRequestLength = 0;
            // getContentLength returns an int. When the header value is at least 2,000,000,000, it
            // is added to that int to form the read limit, so 3,000,000,000 plus 500 gives
            // 3,000,000,500. Otherwise the int alone is the limit.
            if(lExtensionSize >= 2000000000L) {
                lRequestLength = lExtensionSize + nRequestLength;
            } else {
                lRequestLength = nRequestLength;
            }

            // The limit caps how many bytes the wrapper reads, so reading ends at the computed
            // length.
            MultipartServletInputStream in = new MultipartServletInputStream(m_Request.getInputStream(), szBoundary, lRequestLength);
            String szLine = in.readLine();
            if (szLine == null) {
                throw new IOException(lookupStrings[21]);
            } else if (!szLine.startsWith(szBoundary.trim())) {
                throw new IOException(lookupStrings[16] + szLine + lookupStrings[17] + szBoundary + "");
            }

            // 업로드 처리
            boolean bFinished = false;
            // Each pass consumes one section; the loop ends when a section meets the closing
            // boundary or the stream runs out.
            do {
                bFinished = doProcessMultipartFileUpload(in, szBoundary, object);
            } while (!bFinished);

            if (bFinished) {
                // The extend step runs only when the object's EXTENDED_BLOB_USE header item equals
                // the lookup entry, and it covers every file collected so far, including those
                // from earlier calls.
                if (lookupStrings[19].equals(object.getFileHeaderItem(BLOBManager.EXTENDED_BLOB_USE))) {
                    processBLOBExtendProcess(object);
                }
            }
        }
    }

    public ArrayList getFilesInfo() {
        return m_arrFiles;
    }

    /**
     * Reads the header line, then an extra line for file sections, then the separator line, then
     * the body. A true result tells doFileUpload to stop.
     */
    protected boolean doProcessMultipartFileUpload(MultipartServletInputStream in, String szBoundary, StorageObject object) throws Exception {
        String szLine = in.readLine();
        if (szLine == null) {
            return true;
        }

        String[] tokens = getDispostionInfo(szLine);
        String szTokenName = tokens[0];
        String szInputName = tokens[1];
        String szInputFilename = tokens[2];
        String szContentType = null;

        // An empty object name takes this section's file name, which is null for a plain
        // parameter; once a name is set, later file sections write under it.
        if(object.getFileName() == null || object.getFileName().length() == 0) {
            object.setFileName(szInputFilename);
        }

        boolean isFile = (szInputFilename != null);

        if (isFile) {
            szLine = in.readLine();
            if (szLine == null) { // 해당 필드는 설정하였으나, 실제로는 웹상에서 파일을 제공조차 하지 않음.
                return true;
            }

            szContentType = getContentType(szLine);
        }

        // blank line
        szLine = in.readLine();
        // When the line after the headers starts with the lookup entry, one more line is consumed
        // before the body is read.
        if (szLine != null && szLine.startsWith(lookupStrings[0])) {
            in.readLine();
        }

        boolean bUploadEnded = false;
        if (isFile) {
            // The file is saved under the object's name, not the name from this section's header.
            bUploadEnded |= processFile(in, szBoundary, object.getFileName(), szContentType, object);
        } else {
            bUploadEnded |= processParameter(in, szBoundary, szInputName);
        }

        return bUploadEnded;
    }

    protected boolean processFile(MultipartServletInputStream in, String szBoundary, String szSaveFileName, String szContentType, StorageObject object)
            throws Exception {
        // Header properties are attached to the object before the output stream is requested, so
        // they are in place when storage opens it.
        byte nFileType = object.getType();
        int nFileStatus = object.getFileStatus();

        Properties pros = new Properties();
        pros.put(StorageObject.TAG_FILE_TYPE, StorageObject.getType(nFileType));
        pros.put(StorageObject.TAG_FILE_STATUS, StorageObject.getStatus(nFileStatus));
        // The same request header used for the length calculation in doFileUpload is stored as the
        // size tag when present.
        if (m_Request.getHeader(lookupStrings[7]) != null) {
            pros.put(StorageObject.TAG_FILE_SIZE, m_Request.getHeader(lookupStrings[7]));
        }

        object.addFileHeader(pros);

        OutputStream os = FileManager.getInstance().getOutputStream(object);
        BufferedOutputStream out = new BufferedOutputStream(os, 8 * 1024);

        byte[] moBuff = new byte[8 * 1024];
        boolean bUploadEnded = false;
        int nRealRead = 0;
        boolean bWasCRLF = false;
        try {
            while ((nRealRead = in.readLine(moBuff, 0, moBuff.length)) != -1) {
                // A line is treated as a possible boundary only when it has more than two bytes
                // and starts with two dashes; a matching boundary line is never written.
                if (nRealRead > 2 && moBuff[0] == '-' && moBuff[1] == '-') {
                    String szBuff = new String(moBuff, 0, nRealRead);
                    if (szBuff.startsWith(szBoundary.trim())) {
                        if (szBuff.endsWith(lookupStrings[8])) {
                            bUploadEnded = true;
                        }

                        break;
                    }
                }
                // A trailing CRLF is held back and written only when another data line follows, so
                // the CRLF before the boundary stays out of the file. For example, the lines
                // 'ab\r\n' and 'cd\r\n' followed by the boundary write 'ab', CRLF, 'cd'.
                if (bWasCRLF) {
                    out.write('\r');
                    out.write('\n');
                    bWasCRLF = false;
                }
                if (nRealRead >= 2 && moBuff[nRealRead - 2] == '\r' && moBuff[nRealRead - 1] == '\n') {
                    bWasCRLF = true;
                    out.write(moBuff, 0, nRealRead - 2);
                } else {
                    // A line longer than the 8 KB buffer arrives in pieces without a CRLF, so
                    // those pieces are written whole and join back unchanged.
                    out.write(moBuff, 0, nRealRead);
                }
            }

            out.flush();
        } finally {
            out.close();
        }

        m_arrFiles.add(object);
        return bUploadEnded;
    }

    /**
     * BLOB Extend Function을 수행한다.
     */
    public void processBLOBExtendProcess(StorageObject object) throws Exception {
        // With no stored files nothing is extended; otherwise the list is copied into an array of
        // the same size.
        if (m_arrFiles.size() > 0) {
            StorageObject[] objects = new StorageObject[m_arrFiles.size()];
            BLOBExtendImpl.getInstance().extend((StorageObject[]) m_arrFiles.toArray(objects));
        }
    }

    /**
     * Joins the section's lines, each followed by the lookup separator, until a boundary line is
     * reached. The text is stored as a request attribute named after the field. The result reports
     * whether that boundary ended the body.
     */
    protected boolean processParameter(MultipartServletInputStream in, String szBoundary, String szParamName) throws Exception {
        StringBuffer sbBuff = new StringBuffer();
        String line = "";
        boolean bUploadEnded = false;

        while ((line = in.readLine()) != null) {
            if (!line.startsWith(szBoundary)) {
                sbBuff.append(line + lookupStrings[13]);
            } else {
                if (line.endsWith(lookupStrings[10])) {
                    bUploadEnded = true;
                }
                break;
            }
        }

        sbBuff.setLength(sbBuff.length() - 2);
        m_Request.setAttribute(szParamName, sbBuff.toString());

        return bUploadEnded;
    }

    /**
     * Joins lines in the same way as processParameter but returns the text instead of storing it;
     * null means no line came before the boundary.
     */
    protected String readParameter(MultipartServletInputStream in, String szBoundary) throws IOException {
        StringBuffer sbBuff = new StringBuffer();
        String line = "";

        while ((line = in.readLine()) != null) {
            if (!line.startsWith(szBoundary)) {
                sbBuff.append(line + lookupStrings[13]);
            } else {
                break;
            }
        }

        if (sbBuff.length() == 0) {
            return null;
        }

        sbBuff.setLength(sbBuff.length() - 2);
        return sbBuff.toString();
    }

    /**
     * The key is found case-insensitively, but the value is cut from the original string, so the
     * boundary keeps its case and includes everything after the key. A missing key gives null.
     */
    protected String getBoundary(String szUploadType) {
        String szKey = lookupStrings[9];
        int nInd = szUploadType.toLowerCase().indexOf(szKey);
        if (nInd == -1) {
            return null;
        }

        String szBoundary = szUploadType.substring(nInd + szKey.length());

        return lookupStrings[10] + szBoundary;
    }

    /**
     * Returns the disposition type, the field name, and a file name that is null when the filename
     * key is absent. Keys are searched in the lowercased copy while values are cut from the
     * original; positions match, so case is preserved. A disposition type other than the expected
     * entry throws IOException.
     */
    protected String[] getDispostionInfo(String reqInfo) throws IOException {
        String xszReqInfo = reqInfo.toLowerCase();

        int ind = 0;

        String szParseKey = lookupStrings[2];
        int endIdx = 0;
        ind = xszReqInfo.indexOf(szParseKey, endIdx);
        endIdx = xszReqInfo.indexOf("");
        if (ind == -1 || endIdx == -1) {
            throw new IOException(lookupStrings[3] + reqInfo);
        }

        String szTokenName = reqInfo.substring(ind + lookupStrings[2].length(), endIdx);
        if (szTokenName.equalsIgnoreCase(lookupStrings[1])) {
            szParseKey = lookupStrings[4];
            ind = xszReqInfo.indexOf(szParseKey, endIdx);
            endIdx = xszReqInfo.indexOf("", ind + szParseKey.length());
            if (ind == -1 || endIdx == -1) {
                throw new IOException(lookupStrings[3] + reqInfo);
            }

            String szInputName = reqInfo.substring(ind + lookupStrings[4].length(), endIdx);
            String szInputFileName = null;
            szParseKey = lookupStrings[5];
            // The file name search starts two characters past the end of the field name value.
            ind = xszReqInfo.indexOf(szParseKey, endIdx + 2);
            endIdx = xszReqInfo.indexOf("", ind + szParseKey.length());
            if (ind == -1) {
                szInputFileName = null;
            } else if (ind == -1 || endIdx == -1) {
                szInputFileName = null;
            } else {
                szInputFileName = getFileName(reqInfo.substring(ind + lookupStrings[5].length(), endIdx));
            }

            String[] tokens = new String[3];
            tokens[0] = szTokenName;
            tokens[1] = szInputName;
            tokens[2] = szInputFileName;

            return tokens;
        } else {
            throw new IOException(lookupStrings[6] + szTokenName);
        }
    }

    protected String getFileName(String value) {
        char piece = 0;

        int ind = value.lastIndexOf("");
        if (ind != -1) {
            return value.substring(ind + 1, value.length());
        }

        ind = value.lastIndexOf("");
        if (ind != -1) {
            return value.substring(ind + 1, value.length());
        }

        return value;
    }

    /**
     * Returns the text that follows the key, matched case-insensitively; a line without the key
     * falls back to a default entry from the lookup table.
     */
    protected String getContentType(String value) {
        String szKey = lookupStrings[11];
        int ind = value.toLowerCase().indexOf(szKey);
        if (ind != -1) {
            return value.substring(ind + szKey.length(), value.length());
        }

        return lookupStrings[12];
    }

    /**
     * Returns the text from the second character up to the first match, dropping the first
     * character; with no match the value is returned whole.
     */
    private String getTypeMIME(String value) {
        int ind = value.indexOf("");

        if (ind != -1) {
            return value.substring(1, ind);
        }

        return value;
    }

    /**
     * Returns everything after the first match, or the whole value when there is none.
     */
    private String getSubTypeMIME(String value) {
        int ind = value.indexOf("");

        if (ind != -1) {
            ind++;
            return value.substring(ind, value.length());
        }

        return value;
    }
    /**
     * Text constants are built once when the class loads and are read by position throughout the
     * parser, so reordering entries changes behaviour.
     */
    private static final String[] lookupStrings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    /**
     * A single-character input is XORed with a fixed value first; longer inputs pass to
     * decodeString unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] arrChars = str.toCharArray();
        if (arrChars.length == 1) {
            arrChars[0] ^= 'w';
        }
        return arrChars;
    }
    /**
     * XORs each character with a key chosen by its position modulo 5 and interns the result, so
     * equal strings share one instance.
     */
    private static String decodeString(char[] arrChars) {
        for (int i = 0, len = arrChars.length; i < len; i++) {
            int nAsc = 'w';
            switch (i % 5) {
                case 0: nAsc = 23; break;
                case 1: nAsc = 44; break;
                case 2: nAsc = 33; break;
                case 3: nAsc = 43; break;
            }
            arrChars[i] ^= nAsc;
        }
        return new String(arrChars).intern();
    }
}
