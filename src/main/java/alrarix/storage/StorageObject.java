/*
 * Describes one stored blob: its numeric ID, a type bit, status flags, length, name, page
 * selection and session identifiers, and converts that state to and from two outside forms. One
 * form is a Properties header that writeFileHeader puts in front of a stream and loadFileHeader
 * parses back from the start of a file. After either addFileHeader path,
 * setStorageObjectFromFileHeader copies header values back into the fields. The other form is a
 * servlet URL: getServletURL joined to either an encrypted query string from getURLParams or a
 * plain path from getPathInfo, with the method name choosing which values go in. A static
 * initializer fills every string constant, some from system properties, before any of this runs.
 */
package alrarix.storage;

import alrarix.common.util.StringUtil;
import alrarix.storage.server.BlobIDCrypt.ICryptor;
import alrarix.storage.servlet.URLCryptorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Serializable with all instance fields, including the header Properties and the untyped BLOB
 * entry. Serializing an instance whose BLOB entry is not serializable therefore fails with
 * NotSerializableException.
 */
public class StorageObject implements Serializable {
    public static final String HEADER_EOF_WITHOUT_CRLF;
    public static final String HEADER_EOF;
    public static final String HEADER_VERSION;
    /**
     * The header buffers in writeFileHeader and loadFileHeader use the literal 10240 rather than
     * this constant, so changing it alone changes neither. A header longer than this is never
     * found by loadFileHeader.
     */
    public static final int HEADER_MAXSIZE = 10240;
    public static final String HEADER_CHARACTER_ENC;
    public static String URL_FILE_SEPARATOR;
    public static String URL_PROTOCOL;
    public static String URL_CONTEXTPATH;
    public static String TAG_NO_HEADER;
    public static String TAG_FILE_TYPE;
    public static String TAG_FILE_STATUS;
    public static String TAG_FILE_NAME;
    public static String TAG_FILE_SIZE;
    public static String TAG_FILE_UPLOADED_AT;
    public static String TAG_FILE_ID;
    public static String TAG_POSTFIX;
    public static String TAG_OLD_FILE_TYPE;
    public static String TAG_OLD_FILE_STATUS;
    public static String TAG_OLD_FILE_NAME;
    public static String TAG_OLD_FILE_SIZE;
    public static String TAG_OLD_FILE_UPLOADED_AT;
    public static String TAG_FILE_NOT_FOUND;
    private static final long serialVersionUID = 60000L;
    /**
     * Type codes are single bits, but getType(byte) matches exact values only. A combined value
     * such as 3 falls back to the document type.
     */
    public static final byte TYPE_DOCUMENT = 1;
    public static final byte TYPE_PDF = 2;
    public static final byte TYPE_THUMBNAIL = 4;
    public static final byte TYPE_TIFF = 8;
    public static final byte TYPE_SYSTEM = 16;
    public static final String OBJECT_TYPE_DOCUMENT;
    public static final String OBJECT_TYPE_PDF;
    public static final String OBJECT_TYPE_THUMBNAIL;
    public static final String OBJECT_TYPE_TIFF;
    public static final String OBJECT_TYPE_SYSTEM;
    public static final String TAG_FILE_TYPE_ICON;
    public static final String TAG_FILE_TYPE_PHOTO;
    public static final String TAG_FILE_TYPE_DOC;
    public static final String TAG_POSTFIX_LIST;
    public static final String TAG_POSTFIX_VIEW;
    public static final String TAG_NOT_CHECKSESSION;
    /**
     * Status flags are OR-ed together, e.g. 6 means gzipped and encrypted. Only the gzip (2) and
     * encrypt (4) bits survive a round trip through a header string, because getStatus(String)
     * sets no others.
     */
    public static final int FILE_STATUS_NORMAL = 0;
    public static final int FILE_STATUS_GZIP = 2;
    public static final int FILE_STATUS_ENCRYPT = 4;
    public static final int FILE_STATUS_FTRINDEX = 8;
    public static final int FILE_STATUS_VIRUS_REPAIR = 16;
    /**
     * Matches the ID that every constructor starts from before an explicit ID is applied.
     */
    public static final long INITIAL_VALUE = -1L;
    public static String BLOB_SERVLET_GET_METHOD;
    public static String BLOB_SERVLET_GET_METHOD1;
    public static String BLOB_SERVLET_PUT_METHOD;
    public static String BLOB_SERVLET_ROUTE_METHOD;
    public static String BLOB_SERVLET_COPY_METHOD;
    public static String BLOB_SERVLET_GET_SYSTEM_FILE_METHOD;
    public static String BLOB_SERVLET_CHANGE_STATUS_METHOD;
    public static String BLOB_SERVLET_GET_FILE_SIZE_METHOD;
    public static String BLOB_SERVLET_GET_FILE_PATH_METHOD;
    public static String BLOB_SERVLET_GET_HEADER_SIZE_METHOD;
    public static String BLOB_SERVLET_REMOVE_METHOD;
    public static String BLOB_SERVLET_REMOVE_PDF_METHOD;
    public static String BLOB_SERVLET_PROXY_METHOD;
    public static String BLOB_SERVLET_PING_METHOD;
    public static String URLPARAM_METHOD;
    public static String URLPARAM_BLOBTYPE;
    public static String URLPARAM_FILESTATUS;
    public static String URLPARAM_FILESIZE;
    public static String URLPARAM_FILEID;
    public static String URLPARAM_MODE;
    public static String URLPARAM_BROWSER;
    public static String URLPARAM_FILENAME;
    public static String URLPARAM_PAGE;
    public static String URLPARAM_SESSIONID;
    public static String URLPARAM_STORAGEID;
    public static String URLPARAM_CONTEXT_NAME;
    public static String URLPARAM_JSESSIONID;

    // The storage server ID is the eighth digit from the right of the object ID.
    public static int getStorageServerID(long id) {
        int ret = -1;
        // IDs of 10000000 or less, including negatives and exactly 10000000, return -1. For
        // 123456789 the cast applies to the remainder 23456789, and integer division by 10000000
        // then gives 2.
        if (id > 10000000L) {
            ret = (int) (id % 100000000L) / 10000000;
        }

        return ret;
    }

    public static String getStatus(int nStatus) {
        // Appends one piece per matching test, in the order normal, gzipped, encrypted. The tests
        // overlap: status 8 counts as normal, and status 6 adds both the gzip and the encrypt
        // piece.
        StringBuffer sbRet = new StringBuffer();
        if (isNormalFile(nStatus)) {
            sbRet.append("");
        }

        if (isGZippedFile(nStatus)) {
            sbRet.append("");
        }

        if (isEncryptedFile(nStatus)) {
            sbRet.append("");
        }

        return sbRet.toString();
    }

    /**
     * Parses a status string by character search only. Code 90 anywhere sets the gzip bit 2, and
     * code 67 anywhere sets the encrypt bit 4. Null or a string with neither gives 0, and no other
     * bit can come back.
     */
    public static int getStatus(String szType) {
        int nType = 0;
        if (szType == null) {
            return nType;
        } else {
            if (szType.indexOf(90) != -1) {
                nType |= 2;
            }

            if (szType.indexOf(67) != -1) {
                nType |= 4;
            }

            return nType;
        }
    }

    public static boolean isNormalFile(int nStatus) {
        // True when neither the gzip nor the encrypt bit is set, so 8 and 16 count as normal. The
        // status 0 test is already covered by the first clause.
        return !isEncryptedFile(nStatus) && !isGZippedFile(nStatus) || nStatus == 0;
    }

    public static boolean isEncryptedFile(int nStatus) {
        // The nonzero check never changes the result, since a set bit 4 implies a nonzero status.
        return (nStatus & 4) == 4 && nStatus != 0;
    }

    public static boolean isGZippedFile(int nStatus) {
        return (nStatus & 2) == 2 && nStatus != 0;
    }

    public static boolean isFTRIndexedFile(int nStatus) {
        return (nStatus & 8) == 8;
    }

    public static boolean isVirusRepair(int nStatus) {
        return (nStatus & 16) == 16;
    }

    /**
     * Any byte not listed, including combined bits and 1, maps to the document type name.
     */
    public static String getType(byte bType) {
        String sRet = OBJECT_TYPE_DOCUMENT;
        switch(bType) {
        case 2:
            sRet = OBJECT_TYPE_PDF;
            break;
        case 4:
            sRet = OBJECT_TYPE_THUMBNAIL;
            break;
        case 8:
            sRet = OBJECT_TYPE_TIFF;
            break;
        case 16:
            sRet = OBJECT_TYPE_SYSTEM;
        }

        return sRet;
    }

    /**
     * Null, unknown or document names all yield 1. Matching is exact and case-sensitive, via
     * equals.
     */
    public static byte getType(String szType) {
        int nType = 1;
        if (szType == null) {
            return (byte)nType;
        } else {
            if (szType.equals(OBJECT_TYPE_PDF)) {
                nType = 2;
            } else if (szType.equals(OBJECT_TYPE_THUMBNAIL)) {
                nType = 4;
            } else if (szType.equals(OBJECT_TYPE_TIFF)) {
                nType = 8;
            } else if (szType.equals(OBJECT_TYPE_SYSTEM)) {
                nType = 16;
            }

            return (byte)nType;
        }
    }

    /**
     * Short form used by getCustomURL and getCustomURLPath: default context path, fixed URI entry
     * 17, no parameter string.
     */
    protected static String getServletURL(String szServletName, int nStorageID) {
        return getServletURL(szServletName, nStorageID, URL_CONTEXTPATH, decodedStrings[17], (String)null);
    }

    /**
     * Assembles protocol, fixed separator and servlet name, then the storage ID only when positive
     * (0 or -1 adds nothing). The context path, URI and parameter are each appended only when
     * non-null and non-empty.
     */
    protected static String getServletURL(String szServletName, int nStorageID, String szContextPath, String szURI, String szParam) {
        StringBuffer sbURL = new StringBuffer(URL_PROTOCOL + decodedStrings[5]);
        sbURL.append(szServletName);
        if (nStorageID > 0) {
            sbURL.append("").append(nStorageID);
        }

        if (szContextPath != null && szContextPath.length() > 0) {
            sbURL.append("" + szContextPath);
        }

        sbURL.append(decodedStrings[4]);
        if (szURI != null && szURI.length() > 0) {
            sbURL.append("" + szURI);
        }

        if (szParam != null && szParam.length() > 0) {
            sbURL.append("" + szParam);
        }

        return sbURL.toString();
    }

    public static String getRouteServletURL(String szServletName, int nStorageID, String szSessionID) {
        // The session ID is concatenated raw, not URL-encoded. The URI is entry 19, the same value
        // used as the route method name.
        String szParam = URLPARAM_SESSIONID + "" + szSessionID;
        return getServletURL(szServletName, nStorageID, URL_CONTEXTPATH, decodedStrings[19], szParam);
    }

    /**
     * Starts at -1, the INITIAL_VALUE. getURLParams may rewrite a non-positive ID back to -1.
     */
    private long m_lID;
    protected byte m_bType;
    protected int m_nFileStatus;
    protected long m_lFileLength;
    protected String m_szFileName;
    protected String m_szDescription;
    /**
     * Page selection text parsed by getPages. Non-empty means isTiffPage is true.
     */
    protected String m_szPage;
    protected boolean m_bIgnoreFileStatus;
    /**
     * Header key/value store. Fields that header tags cover are re-derived from it by
     * setStorageObjectFromFileHeader, which can overwrite values set through constructors or
     * setters.
     */
    protected Properties m_pFHeader;
    /**
     * Only stored and returned here; nothing in this class computes it from the header.
     */
    protected int m_nHeaderSize;
    protected String m_szSessionID;
    protected String m_szContextName;
    protected String m_szJSessionID;

    public StorageObject() {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
    }

    public StorageObject(long lID, byte bType) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_lID = lID;
        this.m_bType = bType;
    }

    /**
     * Overload resolution matters here: new StorageObject(5L, 1) picks this status constructor,
     * because the literal 1 is an int. Passing a type needs a (byte) cast.
     */
    public StorageObject(long lID, int nFileStatus) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_lID = lID;
        this.m_nFileStatus = nFileStatus;
    }

    public StorageObject(long lID, byte bType, int nFileStatus) {
        this(lID, bType);
        this.m_nFileStatus = nFileStatus;
    }

    /**
     * new StorageObject(id, (byte) 1, 100) binds to the int status overload, not this one. A
     * length needs a long argument such as 100L.
     */
    public StorageObject(long lID, byte bType, long lFileLength) {
        this(lID, bType);
        this.m_lFileLength = lFileLength;
    }

    public StorageObject(long lID, byte bType, int nFileStatus, long lFileLength) {
        this(lID, bType);
        this.m_nFileStatus = nFileStatus;
        this.m_lFileLength = lFileLength;
    }

    public StorageObject(long lID) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_lID = lID;
    }

    public StorageObject(byte bType) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_bType = bType;
    }

    /**
     * Copies status, type and name directly, then merges the source header entry by entry into
     * this object's own Properties, so the two do not share a map. The merge ends with a resync,
     * so header tags win over the copied fields, and ID and length come only from header tags.
     */
    public StorageObject(StorageObject toObj) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_nFileStatus = toObj.m_nFileStatus;
        this.m_bType = toObj.m_bType;
        this.m_szFileName = toObj.m_szFileName;
        this.addFileHeader(toObj.getFileHeader());
    }

    public StorageObject(byte bType, int nFileStatus) {
        this.m_lID = -1L;
        this.m_bType = 1;
        this.m_nFileStatus = 0;
        this.m_lFileLength = 0L;
        this.m_szFileName = "";
        this.m_szPage = "";
        this.m_bIgnoreFileStatus = false;
        this.m_pFHeader = new Properties();
        this.m_nHeaderSize = 0;
        this.m_szSessionID = "";
        this.m_szContextName = "";
        this.m_szJSessionID = "";
        this.m_bType = bType;
        this.m_nFileStatus = nFileStatus;
    }

    public long getID() {
        return this.m_lID;
    }

    public byte getType() {
        return this.m_bType;
    }

    public int getFileStatus() {
        return this.m_nFileStatus;
    }

    public long getFileLength() {
        return this.m_lFileLength;
    }

    public int[] getPages() {
        // Splits the page text into tokens. A token containing the range separator is expanded
        // inclusively from its first to its second number, and any other token is one page number.
        // For a single page 3 and a range 5 to 7 the result is [3, 5, 6, 7]. Order and duplicates
        // are kept, a range whose start exceeds its end adds nothing, and a non-numeric token
        // throws NumberFormatException.
        String[] szPages = StringUtil.getTokenizedStringsWithDelimiter(this.m_szPage, "");
        List nPages = new ArrayList();

        for(int i = 0; i < szPages.length; ++i) {
            if (szPages[i].indexOf("") != -1) {
                String[] w = StringUtil.getTokenizedStringsWithDelimiter(szPages[i], "");
                int nFrom = Integer.parseInt(w[0]);
                int nTo = Integer.parseInt(w[1]);

                for(int p = nFrom; p <= nTo; ++p) {
                    nPages.add(new Integer(p));
                }
            } else {
                nPages.add(new Integer(szPages[i]));
            }
        }

        int[] nRet = new int[nPages.size()];

        for(int i = 0; i < nPages.size(); ++i) {
            nRet[i] = (Integer)nPages.get(i);
        }

        return nRet;
    }

    public boolean isNormalFile() {
        return isNormalFile(this.m_nFileStatus);
    }

    public boolean isEncryptedFile() {
        return isEncryptedFile(this.m_nFileStatus);
    }

    public boolean isGZippedFile() {
        return isGZippedFile(this.m_nFileStatus);
    }

    public boolean isFTRIndexedFile() {
        return isFTRIndexedFile(this.m_nFileStatus);
    }

    public boolean isVirusRepair() {
        return isVirusRepair(this.m_nFileStatus);
    }

    /**
     * Any non-empty page text counts, whether or not getPages could parse it.
     */
    public boolean isTiffPage() {
        return this.m_szPage != null && this.m_szPage.length() > 0;
    }

    public void setID(long lFileID) {
        this.m_lID = lFileID;
    }

    public void setType(byte bType) {
        this.m_bType = bType;
    }

    public void setPage(String iPage) {
        this.m_szPage = iPage;
    }

    public void setFileStatus(int nFileStatus) {
        this.m_nFileStatus = nFileStatus;
    }

    public void setFileLength(long lLength) {
        this.m_lFileLength = lLength;
    }

    public void setIgnoreFileStatus(boolean bIgnoreFileStatus) {
        this.m_bIgnoreFileStatus = bIgnoreFileStatus;
    }

    public void setFileName(String szFileName) {
        this.m_szFileName = szFileName;
    }

    public void setDescription(String szDescription) {
        this.m_szDescription = szDescription;
    }

    public boolean isIgnoreFileStatus() {
        return this.m_bIgnoreFileStatus;
    }

    public int getFileHeaderSize() {
        return this.m_nHeaderSize;
    }

    public void setFileHeaderSize(int nLength) {
        this.m_nHeaderSize = nLength;
    }

    public int getStorageServerID() {
        return getStorageServerID(this.m_lID);
    }

    public void setSessionID(String szSessionID) {
        this.m_szSessionID = szSessionID;
    }

    public void setContextName(String szContextName) {
        this.m_szContextName = szContextName;
    }

    public void setJSessionID(String szJSessionID) {
        this.m_szJSessionID = szJSessionID;
    }

    /**
     * Untyped attachment passed through unchanged; this class never reads it.
     */
    private Object m_BLOBEntry = null;
    /**
     * Twenty fixed strings filled by the static initializer: URL pieces, mode and browser values,
     * error messages and property names. Indexes are referenced directly throughout, so entries
     * must not be reordered.
     */
    private static final String[] decodedStrings;

    public void setBLOBEntry(Object pBLOBEntry) {
        this.m_BLOBEntry = pBLOBEntry;
    }

    public Object getBLOBEntry() {
        return this.m_BLOBEntry;
    }

    public String getSessionID() {
        return this.m_szSessionID;
    }

    public String getContextName() {
        return this.m_szContextName;
    }

    public String getJSessionID() {
        return this.m_szJSessionID;
    }

    public String getURL(String szServletName, int nStorageID, String szMethod, boolean bViewMode, String szBrowser, String szFileName) {
        return this.getCustomURL(szServletName, nStorageID, szMethod, bViewMode, szBrowser, szFileName, (Properties)null);
    }

    /**
     * The query string from getURLParams is already encrypted, so it is appended as is.
     */
    public String getCustomURL(String szServletName, int nStorageID, String szMethod, boolean bViewMode, String szBrowser, String szFileName, Properties pProperties) {
        String szParam = this.getURLParams(szMethod, bViewMode, szBrowser, szFileName, pProperties);
        return getServletURL(szServletName, nStorageID) + szParam;
    }

    public String getURLPath(String szServletName, int nStorageID, String szMethod, boolean bViewMode, String szBrowser, String szFileName) {
        return this.getCustomURLPath(szServletName, nStorageID, szMethod, bViewMode, szBrowser, szFileName, (Properties)null);
    }

    /**
     * Unlike getCustomURL, the path suffix is plain text and accepts a smaller set of methods.
     */
    public String getCustomURLPath(String szServletName, int nStorageID, String szMethod, boolean bViewMode, String szBrowser, String szFileName, Properties pProperties) {
        String szParam = this.getPathInfo(szMethod, bViewMode, szBrowser, szFileName, pProperties);
        return getServletURL(szServletName, nStorageID) + szParam;
    }

    protected String getURLParams(String szMethod, boolean bViewMode, String szBrowser, String szFileName, Properties pProperties) {
        // A null or empty browser falls back to entry 10 before the value is placed in the string.
        if (szBrowser == null || szBrowser.length() == 0) {
            szBrowser = decodedStrings[10];
        }

        ICryptor pCryptor = URLCryptorFactory.getURLCryptor();
        StringBuffer sbValues = new StringBuffer();
        // Full parameter set for the read, copy, status-change, system-file, size, header-size,
        // path and remove methods: type, status, length, ID, custom properties, view or download
        // mode, browser and file name. The file name is not URL-encoded in this branch. A null
        // szMethod throws NullPointerException here.
        if (szMethod.equals(BLOB_SERVLET_GET_METHOD) || szMethod.equals(BLOB_SERVLET_COPY_METHOD) || szMethod.equals(BLOB_SERVLET_CHANGE_STATUS_METHOD) || szMethod.equals(BLOB_SERVLET_GET_SYSTEM_FILE_METHOD) || szMethod.equals(BLOB_SERVLET_GET_FILE_SIZE_METHOD) || szMethod.equals(BLOB_SERVLET_GET_HEADER_SIZE_METHOD) || szMethod.equals(BLOB_SERVLET_GET_FILE_PATH_METHOD) || szMethod.equals(BLOB_SERVLET_REMOVE_METHOD) || szMethod.equals(BLOB_SERVLET_REMOVE_PDF_METHOD)) {
            sbValues.append(URLPARAM_METHOD).append("").append(szMethod).append("").append(URLPARAM_BLOBTYPE).append("").append(getType(this.m_bType)).append("").append(URLPARAM_FILESTATUS).append("").append(getStatus(this.m_nFileStatus)).append("").append(URLPARAM_FILESIZE).append("").append(this.m_lFileLength).append("").append(URLPARAM_FILEID).append("").append(this.m_lID).append(this.getCustomProperties(pProperties)).append("").append(URLPARAM_MODE).append("").append(bViewMode ? decodedStrings[9] : decodedStrings[11]).append("").append(URLPARAM_BROWSER).append("").append(szBrowser).append("").append(URLPARAM_FILENAME).append("").append(szFileName);
        } else if (szMethod.equals(BLOB_SERVLET_GET_METHOD1)) {
            // GET_METHOD1 sends type and ID but omits status and length.
            sbValues.append(URLPARAM_METHOD).append("").append(szMethod).append("").append(URLPARAM_BLOBTYPE).append("").append(getType(this.m_bType)).append("").append(URLPARAM_FILEID).append("").append(this.m_lID).append(this.getCustomProperties(pProperties)).append("").append(URLPARAM_MODE).append("").append(bViewMode ? decodedStrings[9] : decodedStrings[11]).append("").append(URLPARAM_BROWSER).append("").append(szBrowser).append("").append(URLPARAM_FILENAME).append("").append(szFileName);
        } else {
            // Only PUT is left among accepted methods; route, proxy, ping and anything else throw
            // IllegalArgumentException.
            if (!szMethod.equals(BLOB_SERVLET_PUT_METHOD)) {
                throw new IllegalArgumentException(decodedStrings[8]);
            }

            sbValues.append(URLPARAM_METHOD).append("").append(szMethod).append("").append(URLPARAM_BLOBTYPE).append("").append(getType(this.m_bType)).append("").append(URLPARAM_FILESTATUS).append("").append(getStatus(this.m_nFileStatus)).append("");
            if (szFileName != null && szFileName.length() > 0) {
                try {
                    // If encoding fails, the stack trace is printed and the raw name is used.
                    szFileName = URLEncoder.encode(szFileName, decodedStrings[6]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sbValues.append(URLPARAM_FILENAME).append("").append(szFileName);
            }

            // This rewrites the object's own ID, so after building a PUT URL a 0 ID reads back as
            // -1.
            if (this.m_lID <= 0L) {
                this.m_lID = -1L;
            }

            sbValues.append("").append(URLPARAM_FILEID).append("").append(this.m_lID).append(this.getCustomProperties(pProperties));
        }

        // Session, context name and JSession ID are added in every accepted branch, each only when
        // set.
        if (this.m_szSessionID != null && this.m_szSessionID.length() > 0) {
            sbValues.append("").append(URLPARAM_SESSIONID).append("").append(this.m_szSessionID);
        }

        if (StringUtil.isNotNull(this.m_szContextName)) {
            sbValues.append("").append(URLPARAM_CONTEXT_NAME).append("").append(this.m_szContextName);
        }

        if (StringUtil.isNotNull(this.m_szJSessionID)) {
            sbValues.append("").append(URLPARAM_JSESSIONID).append("").append(this.m_szJSessionID);
        }

        StringBuffer sbRet = new StringBuffer("");
        // The prefix depends on the factory's crypt-use flag, but the values always pass through
        // the cryptor. If encValue throws, the trace is printed and the result holds at most the
        // prefix, with no parameters.
        if (URLCryptorFactory.getURLCryptUse()) {
            sbRet.append(decodedStrings[7]);
        }

        try {
            String szEncrypted = pCryptor.encValue(sbValues.toString());
            sbRet.append(szEncrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sbRet.toString();
    }

    private String getPathInfo(String szMethod, boolean bViewMode, String szBrowser, String szFileName, Properties pProperties) {
        if (szBrowser == null || szBrowser.length() == 0) {
            szBrowser = decodedStrings[10];
        }

        StringBuffer sbValues = new StringBuffer("");
        // Path form: read, copy, status-change and system-file methods take the else branch below.
        // GET_METHOD1 and PUT are handled inside, and every other method, including size, path and
        // remove, reaches the throw at the end.
        if (!szMethod.equals(BLOB_SERVLET_GET_METHOD) && !szMethod.equals(BLOB_SERVLET_COPY_METHOD) && !szMethod.equals(BLOB_SERVLET_CHANGE_STATUS_METHOD) && !szMethod.equals(BLOB_SERVLET_GET_SYSTEM_FILE_METHOD)) {
            if (szMethod.equals(BLOB_SERVLET_GET_METHOD1)) {
                sbValues.append(szMethod).append("").append(getType(this.m_bType)).append("").append(this.m_lID).append(this.getCustomProperties(pProperties)).append("").append(bViewMode ? decodedStrings[9] : decodedStrings[11]).append("").append(szBrowser).append("").append(szFileName);
                // Null page and session fields are overwritten on the object itself before they
                // are appended, so the call has a lasting side effect.
                if (this.m_szPage == null) {
                    this.m_szPage = "";
                }

                if (this.m_szSessionID == null) {
                    this.m_szSessionID = "";
                }

                sbValues.append("" + this.m_szPage + "" + this.m_szSessionID);
                return sbValues.toString();
            }

            if (szMethod.equals(BLOB_SERVLET_PUT_METHOD)) {
                sbValues.append(szMethod).append("").append(getType(this.m_bType)).append("").append(getStatus(this.m_nFileStatus));
                // PUT paths carry type, status and ID plus the session, but no page, mode, browser
                // or file name. The session is not null-checked here.
                sbValues.append(decodedStrings[12]).append(this.m_lID);
                sbValues.append("" + this.m_szSessionID);
                return sbValues.toString();
            }
        } else {
            // Same order as the query form: type, status, length, ID, custom properties, mode,
            // browser, file name, then page and session.
            sbValues.append(szMethod).append("").append(getType(this.m_bType)).append("").append(getStatus(this.m_nFileStatus)).append("").append(this.m_lFileLength).append("").append(this.m_lID);
            sbValues.append(this.getCustomProperties(pProperties));
            sbValues.append("").append(bViewMode ? decodedStrings[9] : decodedStrings[11]).append("").append(szBrowser).append("").append(szFileName);
            if (this.m_szPage == null) {
                this.m_szPage = "";
            }

            if (this.m_szSessionID == null) {
                this.m_szSessionID = "";
            }

            sbValues.append("" + this.m_szPage + "" + this.m_szSessionID);
            return sbValues.toString();
        }

        throw new IllegalArgumentException(decodedStrings[8]);
    }

    @Override
    public String toString() {
        StringBuffer sbRet = new StringBuffer(decodedStrings[3]);
        sbRet.append(this.m_lID).append(decodedStrings[2]).append(getType(this.m_bType)).append(decodedStrings[0]).append(getStatus(this.m_nFileStatus));
        // A zero length is left out of the text, so a length-zero object and an unknown length
        // print the same.
        if (this.m_lFileLength != 0L) {
            sbRet.append(decodedStrings[1]).append(this.m_lFileLength);
        }

        sbRet.append("");
        return sbRet.toString();
    }

    public void addFileHeader(Properties pFHeader) {
        this.addFileHeader(pFHeader, true);
    }

    /**
     * When isAppend is true, incoming entries overwrite existing keys. When false, only keys not
     * already present are added; for example, an existing file name stays while a new size is
     * added. Keys and values are cast to String, so other entry types throw ClassCastException.
     * The resync runs once after all entries; a null argument returns with no resync.
     */
    public void addFileHeader(Properties pFHeader, boolean isAppend) {
        if (pFHeader == null) {
            return;
        }

        Iterator iter = pFHeader.entrySet().iterator();

        while(true) {
            Entry en;
            do {
                if (!iter.hasNext()) {
                    this.setStorageObjectFromFileHeader();
                    return;
                }

                en = (Entry)iter.next();
            } while(!isAppend && this.m_pFHeader.containsKey(en.getKey()));

            this.m_pFHeader.setProperty((String)en.getKey(), (String)en.getValue());
        }
    }

    public void addFileHeaderItem(String name, String value) {
        // Writes straight to the header without the resync, so the typed fields stay stale until
        // setStorageObjectFromFileHeader runs.
        this.m_pFHeader.setProperty(name, value);
    }

    public String getFileHeaderItem(String name) {
        return this.m_pFHeader.getProperty(name);
    }

    public String getFileHeaderItem(String name, String value) {
        return this.m_pFHeader.getProperty(name, value);
    }

    public void addDefaultFileHeader(File pFile) {
        this.addDefaultFileHeaderwithStatus(pFile, this.m_nFileStatus);
    }

    public void addDefaultFileHeaderwithStatus(File pFile, int nStatus) {
        // The name is set only when missing: taken from m_szFileName if non-empty, otherwise from
        // the file, and URL-encoded with the charset in entry 6. After the resync at the end,
        // m_szFileName holds that encoded form, e.g. a space becomes '+'.
        if (!this.existsFileHeaderItem(TAG_FILE_NAME)) {
            String szFileName = null;
            if (this.m_szFileName != null && this.m_szFileName.length() > 0) {
                szFileName = this.m_szFileName;
            } else {
                szFileName = pFile.getName();
            }

            try {
                this.addFileHeaderItem(TAG_FILE_NAME, URLEncoder.encode(szFileName, decodedStrings[6]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type, status and size are always overwritten. The size is File.length(), which is 0 for
        // a missing file. The resync re-parses the status string, so bits 8 and 16 of nStatus do
        // not reach m_nFileStatus.
        this.addFileHeaderItem(TAG_FILE_TYPE, getType(this.m_bType));
        this.addFileHeaderItem(TAG_FILE_STATUS, getStatus(nStatus));
        this.addFileHeaderItem(TAG_FILE_SIZE, String.valueOf(pFile.length()));
        this.setStorageObjectFromFileHeader();
    }

    public String getFileName() {
        return this.m_szFileName;
    }

    public Properties getFileHeader() {
        // Returns the live Properties; changes made through it skip the resync.
        return this.m_pFHeader;
    }

    public OutputStream writeFileHeader(OutputStream pOut) throws StorageException {
        // Headers are written only when the system property named by entry 13 is set; otherwise
        // the stream passes through untouched.
        if (!withFileHeader()) {
            return pOut;
        } else {
            try {
                byte[] e = HEADER_EOF.getBytes(HEADER_CHARACTER_ENC);
                ByteArrayOutputStream os = new ByteArrayOutputStream(10240);
                // Properties.store writes ISO 8859-1 text: a comment line holding HEADER_VERSION,
                // a timestamp comment, then the entries. loadFileHeader searches for that version
                // text to find the header.
                this.m_pFHeader.store(os, HEADER_VERSION);
                byte[] bMetaInfo = os.toByteArray();
                ByteArrayInputStream inMeta = new ByteArrayInputStream(bMetaInfo);
                ByteArrayInputStream inEoF = new ByteArrayInputStream(e);

                int b;
                // Copies the buffered header and then the end marker to pOut one byte at a time.
                // The stream is neither flushed nor closed and is returned for chaining. Any
                // failure is wrapped in StorageException.
                while((b = inMeta.read()) != -1) {
                    pOut.write(b);
                }

                while((b = inEoF.read()) != -1) {
                    pOut.write(b);
                }

                return pOut;
            } catch (Exception ex) {
                throw new StorageException(ex);
            }
        }
    }

    public static boolean withFileHeader() {
        // Boolean.getBoolean is true only when the named system property equals "true", ignoring
        // case.
        return Boolean.getBoolean(decodedStrings[13]);
    }

    public InputStream loadFileHeader(InputStream pIn, boolean isAppend) throws StorageException {
        // Needs a FileInputStream because it repositions the underlying FileChannel. It expects
        // the stream at the start of the file: the scan offsets are buffer offsets, but the final
        // position call sets them as absolute file positions.
        if (!(pIn instanceof FileInputStream)) {
            throw new StorageException(decodedStrings[16]);
        } else {
            try {
                int nVersionFound = 0;
                int nIdx1 = 0;
                int nEOFFound = 0;
                int nIdx = 0;
                int bCrLf = 0;
                byte[] bVersion = HEADER_VERSION.getBytes(HEADER_CHARACTER_ENC);
                byte[] bEOFMark = HEADER_EOF_WITHOUT_CRLF.getBytes(HEADER_CHARACTER_ENC);
                int nVersionLen = bVersion.length;
                int nEOFLen = bEOFMark.length;
                ByteBuffer bbHeader = ByteBuffer.allocate(10240);
                FileInputStream fis = (FileInputStream)pIn;
                FileChannel channel = fis.getChannel();
                // One channel read of at most 10240 bytes. A header that extends past what this
                // read returns is treated as absent.
                int readNum = channel.read(bbHeader);
                int nPos = 0;

                // Find the version line first, then scan for the end-of-header marker.
                while(nPos < readNum) {
                    byte bBuf = bbHeader.get(nPos++);
                    // Matching the version bytes restarts at index 0 on a mismatch. After a match,
                    // nIdx1 keeps counting past the version, so the test below looks at the second
                    // byte after it; a line feed there marks a two-byte line ending.
                    if (nVersionFound == 0) {
                        if (bBuf == bVersion[nIdx1]) {
                            if (nIdx1++ == bVersion.length - 1) {
                                nVersionFound = 1;
                            }
                        } else {
                            nIdx1 = 0;
                        }
                    } else {
                        if (nIdx1++ == nVersionLen + 1 && bBuf == 10) {
                            bCrLf = 1;
                        }

                        // Only after the version is found does the scan look for the end marker.
                        // nPos stops just past the marker's last byte.
                        if (bBuf == bEOFMark[nIdx]) {
                            if (nIdx++ == nEOFLen - 1) {
                                nEOFFound = 1;
                                break;
                            }
                        } else {
                            nIdx = 0;
                        }
                    }
                }

                // Example: the marker's last byte is at index 99, so nPos is 100, and the
                // increment skips the terminator byte at 100. With a two-byte ending, byte 101
                // must be 10 and nPos becomes 102; otherwise it stays 101. That many bytes are
                // loaded as the header, and the channel is moved there so the caller reads content
                // next.
                if (nEOFFound != 0) {
                    ++nPos;
                    if (bCrLf != 0 && (nPos >= readNum || bbHeader.get(nPos++) != 10)) {
                        // This exception is caught by the handler below and replaced with the
                        // generic message from entry 15.
                        throw new StorageException(decodedStrings[14]);
                    }

                    ByteArrayInputStream bi = new ByteArrayInputStream(bbHeader.array(), 0, nPos);
                    Properties pHeader = new Properties();
                    // Properties.load ignores the version and timestamp comment lines, so only the
                    // key/value entries are merged. isAppend decides overwrites exactly as in
                    // addFileHeader.
                    pHeader.load(bi);
                    Iterator iter = pHeader.entrySet().iterator();

                    while(true) {
                        Entry en = null;
                        do {
                            if (!iter.hasNext()) {
                                this.setStorageObjectFromFileHeader();
                                bi.close();
                                en = null;
                                break;
                            }

                            en = (Entry)iter.next();
                        } while(!isAppend && this.m_pFHeader.containsKey(en.getKey()));

                        if (en == null) {
                            break;
                        }

                        this.m_pFHeader.setProperty((String)en.getKey(), (String)en.getValue());
                    }
                }

                // With no marker found the header is left unchanged, there is no resync, and the
                // channel rewinds to 0 so the whole file reads as content.
                fis.getChannel().position(nEOFFound != 0 ? (long)nPos : 0L);
            } catch (Exception e) {
                e.printStackTrace();
                throw new StorageException(decodedStrings[15]);
            }

            return pIn;
        }
    }

    public boolean existsFileHeaderItem(String szKey) {
        return this.m_pFHeader.containsKey(szKey);
    }

    public void setStorageObjectFromFileHeader() {
        // Current tags are applied first and the TAG_OLD tags after them, so an old-style value
        // wins when both are present. Size and ID must parse as long, or NumberFormatException
        // escapes.
        if (this.existsFileHeaderItem(TAG_FILE_TYPE)) {
            this.m_bType = getType(this.getFileHeaderItem(TAG_FILE_TYPE));
        }

        if (this.existsFileHeaderItem(TAG_FILE_STATUS)) {
            this.m_nFileStatus = getStatus(this.getFileHeaderItem(TAG_FILE_STATUS));
        }

        if (this.existsFileHeaderItem(TAG_FILE_SIZE)) {
            this.m_lFileLength = Long.parseLong(this.getFileHeaderItem(TAG_FILE_SIZE));
        }

        if (this.existsFileHeaderItem(TAG_FILE_NAME)) {
            this.m_szFileName = this.getFileHeaderItem(TAG_FILE_NAME);
        }

        if (this.existsFileHeaderItem(TAG_FILE_ID)) {
            this.m_lID = Long.parseLong(this.getFileHeaderItem(TAG_FILE_ID));
        }

        if (this.existsFileHeaderItem(TAG_OLD_FILE_TYPE)) {
            this.m_bType = getType(this.getFileHeaderItem(TAG_OLD_FILE_TYPE));
        }

        if (this.existsFileHeaderItem(TAG_OLD_FILE_STATUS)) {
            this.m_nFileStatus = getStatus(this.getFileHeaderItem(TAG_OLD_FILE_STATUS));
        }

        if (this.existsFileHeaderItem(TAG_OLD_FILE_SIZE)) {
            this.m_lFileLength = Long.parseLong(this.getFileHeaderItem(TAG_OLD_FILE_SIZE));
        }

        if (this.existsFileHeaderItem(TAG_OLD_FILE_NAME)) {
            this.m_szFileName = this.getFileHeaderItem(TAG_OLD_FILE_NAME);
        }

    }

    public boolean IsFileNoHeader() {
        // Only presence matters: any non-empty value counts as "no header".
        String szNoHeader = this.getFileHeaderItem(TAG_NO_HEADER);
        return szNoHeader != null && szNoHeader.length() > 0;
    }

    public void setFileNoHeader() {
        this.addFileHeaderItem(TAG_NO_HEADER, decodedStrings[18]);
    }

    /**
     * Each entry is appended with a separator before it, in Hashtable iteration order rather than
     * insertion order. Keys and values are not encoded.
     */
    protected String getCustomProperties(Properties pProperties) {
        if (pProperties == null) {
            return "";
        } else {
            Iterator keys = pProperties.entrySet().iterator();
            StringBuffer sbValues = new StringBuffer();

            while(keys.hasNext()) {
                Entry en = (Entry)keys.next();
                sbValues.append("");
                sbValues.append(en.getKey() + "" + en.getValue());
            }

            return sbValues.toString();
        }
    }

    private static char[] toScrambledChars(String ks) {
        // Only one-character strings get the extra XOR with 'Z', applied before decodeString's
        // per-position key.
        char[] cs = ks.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 'Z';
        }

        return cs;
    }

    // Reverses the XOR scrambling of the embedded string constants.
    private static String decodeString(char[] cs) {
        int i = 0;

        // The key depends only on the index modulo 5. XOR undoes itself, so running the same loop
        // again restores the input.
        for(int len = cs.length; len > i; ++i) {
            char c = cs[i];
            byte key;
            switch(i % 5) {
            case 0:
                key = 65;
                break;
            case 1:
                key = 16;
                break;
            case 2:
                key = 70;
                break;
            case 3:
                key = 4;
                break;
            default:
                key = 90;
            }

            cs[i] = (char)(c ^ key);
        }

        // Interned, so equal decoded constants share one String instance.
        return (new String(cs)).intern();
    }

    static {
        String[] strings = new String[20];
        HEADER_EOF_WITHOUT_CRLF = decodeString(toScrambledChars(""));
        OBJECT_TYPE_TIFF = decodeString(toScrambledChars(""));
        TAG_POSTFIX_VIEW = decodeString(toScrambledChars(""));
        OBJECT_TYPE_DOCUMENT = decodeString(toScrambledChars(""));
        TAG_FILE_TYPE_PHOTO = decodeString(toScrambledChars(""));
        HEADER_CHARACTER_ENC = decodeString(toScrambledChars(""));
        HEADER_VERSION = decodeString(toScrambledChars(""));
        TAG_POSTFIX_LIST = decodeString(toScrambledChars(""));
        TAG_NOT_CHECKSESSION = decodeString(toScrambledChars(""));
        OBJECT_TYPE_THUMBNAIL = decodeString(toScrambledChars(""));
        OBJECT_TYPE_SYSTEM = decodeString(toScrambledChars(""));
        OBJECT_TYPE_PDF = decodeString(toScrambledChars(""));
        TAG_FILE_TYPE_DOC = decodeString(toScrambledChars(""));
        TAG_FILE_TYPE_ICON = decodeString(toScrambledChars(""));
        strings[0] = decodeString(toScrambledChars(""));
        strings[1] = decodeString(toScrambledChars(""));
        strings[2] = decodeString(toScrambledChars(""));
        strings[3] = decodeString(toScrambledChars(""));
        strings[4] = decodeString(toScrambledChars(""));
        strings[5] = decodeString(toScrambledChars(""));
        strings[6] = decodeString(toScrambledChars(""));
        strings[7] = decodeString(toScrambledChars(""));
        strings[8] = decodeString(toScrambledChars(""));
        strings[9] = decodeString(toScrambledChars(""));
        strings[10] = decodeString(toScrambledChars(""));
        strings[11] = decodeString(toScrambledChars(""));
        strings[12] = decodeString(toScrambledChars(""));
        strings[13] = decodeString(toScrambledChars(""));
        strings[14] = decodeString(toScrambledChars(""));
        strings[15] = decodeString(toScrambledChars(""));
        strings[16] = decodeString(toScrambledChars(""));
        strings[17] = decodeString(toScrambledChars(""));
        strings[18] = decodeString(toScrambledChars(""));
        strings[19] = decodeString(toScrambledChars(""));
        decodedStrings = strings;
        // The end-of-header text is the marker plus the value of a system property, read once at
        // class load.
        HEADER_EOF = HEADER_EOF_WITHOUT_CRLF + System.getProperty(decodeString(toScrambledChars("")));
        URL_FILE_SEPARATOR = decodeString(toScrambledChars(""));
        // Protocol and context path come from system properties with built-in defaults. The
        // context path's default depends on comparing another property's value, all fixed at class
        // load.
        URL_PROTOCOL = System.getProperty(decodeString(toScrambledChars("")), decodeString(toScrambledChars("")));
        URL_CONTEXTPATH = System.getProperty(decodeString(toScrambledChars("")),
                System.getProperty(decodeString(toScrambledChars("")), decodeString(toScrambledChars("")))
                .equals(decodeString(toScrambledChars(""))) ? decodeString(toScrambledChars("")) : decodeString(toScrambledChars("")));
        TAG_NO_HEADER = decodeString(toScrambledChars(""));
        TAG_FILE_TYPE = decodeString(toScrambledChars(""));
        TAG_FILE_STATUS = decodeString(toScrambledChars(""));
        TAG_FILE_NAME = decodeString(toScrambledChars(""));
        TAG_FILE_SIZE = decodeString(toScrambledChars(""));
        TAG_FILE_UPLOADED_AT = decodeString(toScrambledChars(""));
        TAG_FILE_ID = decodeString(toScrambledChars(""));
        TAG_POSTFIX = decodeString(toScrambledChars(""));
        TAG_OLD_FILE_TYPE = decodeString(toScrambledChars(""));
        TAG_OLD_FILE_STATUS = decodeString(toScrambledChars(""));
        TAG_OLD_FILE_NAME = decodeString(toScrambledChars(""));
        TAG_OLD_FILE_SIZE = decodeString(toScrambledChars(""));
        TAG_OLD_FILE_UPLOADED_AT = decodeString(toScrambledChars(""));
        TAG_FILE_NOT_FOUND = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_METHOD1 = decodeString(toScrambledChars(""));
        BLOB_SERVLET_PUT_METHOD = decodeString(toScrambledChars(""));
        // The route method name is the same string as the route URI passed by getRouteServletURL.
        BLOB_SERVLET_ROUTE_METHOD = decodedStrings[19];
        BLOB_SERVLET_COPY_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_SYSTEM_FILE_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_CHANGE_STATUS_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_FILE_SIZE_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_FILE_PATH_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_GET_HEADER_SIZE_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_REMOVE_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_REMOVE_PDF_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_PROXY_METHOD = decodeString(toScrambledChars(""));
        BLOB_SERVLET_PING_METHOD = decodeString(toScrambledChars(""));
        URLPARAM_METHOD = decodeString(toScrambledChars(""));
        URLPARAM_BLOBTYPE = decodeString(toScrambledChars(""));
        URLPARAM_FILESTATUS = decodeString(toScrambledChars(""));
        URLPARAM_FILESIZE = decodeString(toScrambledChars(""));
        URLPARAM_FILEID = decodeString(toScrambledChars(""));
        URLPARAM_MODE = decodeString(toScrambledChars(""));
        URLPARAM_BROWSER = decodeString(toScrambledChars(""));
        URLPARAM_FILENAME = decodeString(toScrambledChars(""));
        URLPARAM_PAGE = decodeString(toScrambledChars(""));
        URLPARAM_SESSIONID = decodeString(toScrambledChars(""));
        URLPARAM_STORAGEID = decodeString(toScrambledChars(""));
        URLPARAM_CONTEXT_NAME = decodeString(toScrambledChars(""));
        URLPARAM_JSESSIONID = decodeString(toScrambledChars(""));
    }
}
