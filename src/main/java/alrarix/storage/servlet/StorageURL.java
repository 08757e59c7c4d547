package alrarix.storage.servlet;

import alrarix.common.util.HttpUtils;
import alrarix.common.util.StringUtil;
import alrarix.storage.StorageObject;
import alrarix.storage.server.BlobIDCrypt.ICryptor;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class StorageURL {
    private String m_szMethod, m_szBLOBType, m_szFileStatus, m_szMode, m_szBrowser;
    private String m_szFileName, m_szCustomFileID, m_szPage, m_szSessionID, m_szContextName, m_szJSessionID;
    private long m_lFileID, m_lFileSize;
    private java.util.Properties m_props;
    private int m_nStorageID;
    public static final boolean s_UseURLDecodeUtil;
    static {
        s_UseURLDecodeUtil = Boolean.getBoolean(decodeStrings(toXorChars("")));
    }


    public StorageURL(HttpServletRequest request) throws ServletException {
        m_szBLOBType = "";
        m_szFileStatus = "";
        m_lFileID = -1;
        m_lFileSize = 0;
        m_szCustomFileID = "";
        m_szMode = "";
        m_szBrowser = "";
        m_szFileName = "";
        m_szPage = "";
        m_szMethod = "";
        m_props = null;
        m_szSessionID = "";
        m_szContextName = "";
        m_szJSessionID = "";
        m_nStorageID = 0;
        if (request == null) {
            return;
        }
        String szPathInfo = request.getPathInfo();
        String szQueryString = request.getQueryString();
        String szRequestURI = request.getRequestURI();

        if (szPathInfo == null) {
            ICryptor cryptor = null;
            cryptor = URLCryptorFactory.getURLCryptor();

            String szEnc = request.getParameter(strings[1]);
            boolean hasMoreTokens = true;
            String szMsg = "";
            java.util.Hashtable m_Params = null;

            if (URLCryptorFactory.getURLCryptUse() == true && szEnc != null && szEnc.length() > 0) {

                String szParameters = "";
                try {
                    szParameters = cryptor.decValue(szEnc);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                m_Params = HttpUtils.parseQueryString(szParameters);
                String[] params = null;
                String szMessage = "";

                params = (String[]) m_Params.get(StorageObject.URLPARAM_METHOD);
                m_szMethod = null;
                if (params != null && params.length > 0) {
                    m_szMethod = params[0];
                }
            } else {
                m_szMethod = request.getParameter(StorageObject.URLPARAM_METHOD);
            }
        } else {
            StringTokenizer st = new StringTokenizer(szPathInfo, "", false);
            m_szMethod = st.nextToken();
        }
        if (m_szMethod == null) {
            throw new ServletException(strings[0] + StorageObject.URLPARAM_METHOD + strings[2]);
        }

        if (m_szMethod.equals(StorageObject.BLOB_SERVLET_PUT_METHOD)) {
            setPutUrl(request);
            return;
        }

        setGetUrl(request);
    }


    public String getMethod() {
        return m_szMethod;
    }


    public String getPage() {
        return m_szPage;
    }


    public long getFileSize() {
        return m_lFileSize;
    }


    public long getFileID() {
        return m_lFileID;
    }


    public String getBLOBType() {
        return m_szBLOBType;
    }


    public String getFileName() {
        return m_szFileName;
    }


    public String getMode() {
        return m_szMode;
    }


    public String getBrowser() {
        return m_szBrowser;
    }


    public java.util.Properties getAdditionalProperties() {
        return m_props;
    }


    public String getFileStatus() {
        return m_szFileStatus;
    }


    public int getStorageID() {
        return m_nStorageID;
    }


    public String getSessionID() {
        return m_szSessionID;
    }


    public String getContextName() {
        return m_szContextName;
    }


    public String getJSessionID() {
        return m_szJSessionID;
    }


    protected void setGetUrl(HttpServletRequest request) throws ServletException {
        String szPathInfo = request.getPathInfo();

        String szFileSize = null;

        if (szPathInfo == null) {
            setParameter(request);
        } else {
            StringTokenizer st = new StringTokenizer(szPathInfo, "", false);
            boolean sessionID = false;

            m_szMethod = st.nextToken();

            // Get
            if ((m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_METHOD)) || (m_szMethod.equals(StorageObject.BLOB_SERVLET_COPY_METHOD)) || (m_szMethod.equals(StorageObject.BLOB_SERVLET_CHANGE_STATUS_METHOD)) || (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_SYSTEM_FILE_METHOD))) {
                m_szBLOBType = st.nextToken();
                m_szFileStatus = st.nextToken();
                szFileSize = st.nextToken();
                m_szCustomFileID = st.nextToken();
                m_szMode = st.nextToken();
                m_szBrowser = st.nextToken();

                if (st.hasMoreTokens()) {
                    m_szFileName = decode(st.nextToken());
                }

                if (st.hasMoreTokens()) {
                    String szToken = st.nextToken();

                    if (strings[5].equalsIgnoreCase(szToken)) {
                        sessionID = true;
                        m_szSessionID = szToken;
                    } else {
                        m_szPage = szToken;
                    }
                }

                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szSessionID = st.nextToken();
                }
                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szContextName = st.nextToken();
                }
                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szJSessionID = st.nextToken();
                }
            } else if (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_METHOD1)) {
                m_szBLOBType = st.nextToken();
                m_szCustomFileID = st.nextToken();
                m_szMode = st.nextToken();
                m_szBrowser = st.nextToken();

                if (st.hasMoreTokens()) {
                    m_szFileName = decode(st.nextToken());
                }

                if (st.hasMoreTokens()) {
                    String szToken = st.nextToken();

                    if (strings[5].equalsIgnoreCase(szToken)) {
                        sessionID = true;
                        m_szSessionID = szToken;
                    } else {
                        m_szPage = szToken;
                    }
                }

                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szSessionID = st.nextToken();
                }
                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szContextName = st.nextToken();
                }
                if ((st.hasMoreTokens()) && (sessionID == false)) {
                    m_szJSessionID = st.nextToken();
                }
            } else {
                throw new ServletException(strings[4]);
            }
        }

        if (szFileSize != null && szFileSize.length() > 0) {
            m_lFileSize = java.lang.Long.parseLong(szFileSize);
        }
        if (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_SYSTEM_FILE_METHOD)) {
            m_szBLOBType = StorageObject.getType(StorageObject.TYPE_SYSTEM);
        }

        setCustomFileID();
    }


    private void setPutUrl(HttpServletRequest request) throws ServletException {
        String szPathInfo = request.getPathInfo();

        if (szPathInfo == null) {
            m_szBLOBType = request.getParameter(StorageObject.URLPARAM_BLOBTYPE);
            m_szFileStatus = request.getParameter(StorageObject.URLPARAM_FILESTATUS);
            m_szFileName = request.getParameter(StorageObject.URLPARAM_FILENAME);
            m_szCustomFileID = request.getParameter(StorageObject.URLPARAM_FILEID);
            m_szSessionID = request.getParameter(StorageObject.URLPARAM_SESSIONID);
            m_szContextName = request.getParameter(StorageObject.URLPARAM_CONTEXT_NAME);
            m_szJSessionID = request.getParameter(StorageObject.URLPARAM_JSESSIONID);
            String szStorageIDParam = request.getParameter(StorageObject.URLPARAM_STORAGEID);
            if (szStorageIDParam != null && szStorageIDParam.length() > 0) {
                m_nStorageID = Integer.parseInt(szStorageIDParam);
            }
        } else {
            StringTokenizer st = new StringTokenizer(szPathInfo, "", false);

            // skip the method token
            st.nextToken();

            if (st.hasMoreTokens()) m_szBLOBType = st.nextToken();
            if (st.hasMoreTokens()) m_szFileStatus = st.nextToken();
            if (st.hasMoreTokens()) m_szCustomFileID = st.nextToken();
            if (st.hasMoreTokens()) m_szSessionID = st.nextToken();
            if (st.hasMoreTokens()) m_szContextName = st.nextToken();
            if (st.hasMoreTokens()) m_szJSessionID = st.nextToken();
        }

        setCustomFileID();
    }


    public void setCustomFileID() {
        String file_id = StorageURL.getPrimaryProperty(m_szCustomFileID);
        if (file_id != null && file_id.length() > 0) {
            if (file_id.endsWith("")) {
                file_id = file_id.substring(0, file_id.length() - 1);
            }

            if (file_id.startsWith(StorageObject.TAG_FILE_ID + "")) {
                file_id = file_id.substring(file_id.indexOf("") + 1);
            }

            m_lFileID = java.lang.Long.parseLong(file_id);
        }

        m_props = StorageURL.getAdditionalProperties(m_szCustomFileID);
    }


    public static java.util.Properties getAdditionalProperties(String szArg) {
        java.util.Properties ret = new java.util.Properties();
        if (szArg == null || szArg.length() == 0) {
            return ret;
        }

        String[] proplist = StringUtil.getTokenizedStringsWithDelimiter(decode(StringUtil.replace(szArg, StorageObject.URL_FILE_SEPARATOR, File.separator)), "");
        for (int i = 0; (proplist != null) && i < proplist.length; i++) {
            int idx = proplist[i].indexOf("");
            if (idx != -1) {
                ret.setProperty(proplist[i].substring(0, idx), proplist[i].substring(idx + 1));
            }
        }

        return ret;
    }


    public static String getPrimaryProperty(String szArg) {
        if (szArg == null) {
            return null;
        }

        int index = szArg.indexOf("");
        if (index != -1) {
            return szArg.substring(0, index);
        }

        return szArg;
    }


    public static String decode(String szText) {
        if (s_UseURLDecodeUtil) {
            return parseName(szText, new StringBuffer());
        }

        try {
            return URLDecoder.decode(szText, strings[3]);
        } catch (Exception e) {
            e.printStackTrace();
            return szText;
        }
    }


    private static String parseName(String s, StringBuffer sb) {
        sb.setLength(0);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '+': {
                    sb.append(' ');
                    break;
                }
                case '%': {
                    if (i < s.length() - 2) {
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                            i += 2;
                        } catch (NumberFormatException e) {
                            sb.append("");
                        }
                    } else {
                        sb.append("");
                    }
                    break;
                }
                default: {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }

    public boolean setParameter(HttpServletRequest request) {
        ICryptor cryptor;
        String szEnc;
        cryptor = URLCryptorFactory.getURLCryptor();
        szEnc = request.getParameter(strings[1]);

        String szParameters;

        boolean hasMoreTokens = true;

        String szMsg = "";
        String[] params = null;
        Hashtable m_Params = null;
        m_szBLOBType = request.getParameter(StorageObject.URLPARAM_BLOBTYPE);
        m_szFileStatus = request.getParameter(StorageObject.URLPARAM_FILESTATUS);

        String szFileSize = request.getParameter(StorageObject.URLPARAM_FILESIZE);
        m_szCustomFileID = request.getParameter(StorageObject.URLPARAM_FILEID);
        m_szMode = request.getParameter(StorageObject.URLPARAM_MODE);
        m_szBrowser = request.getParameter(StorageObject.URLPARAM_BROWSER);
        m_szFileName = request.getParameter(StorageObject.URLPARAM_FILENAME);
        m_szPage = request.getParameter(StorageObject.URLPARAM_PAGE);
        m_szSessionID = request.getParameter(StorageObject.URLPARAM_SESSIONID);
        m_szContextName = request.getParameter(StorageObject.URLPARAM_CONTEXT_NAME);
        m_szJSessionID = request.getParameter(StorageObject.URLPARAM_JSESSIONID);

        String szStorageId = request.getParameter(StorageObject.URLPARAM_STORAGEID);
        if (szStorageId != null && szStorageId.length() > 0) {
            m_nStorageID = Integer.parseInt(szStorageId);
        }

        if (URLCryptorFactory.getURLCryptUse() == true && szEnc != null && szEnc.length() > 0) {

            try {
                szParameters = cryptor.decValue(szEnc);
            } catch (Exception e) {

                e.printStackTrace();

                return false;
            }
            m_Params = HttpUtils.parseQueryString(szParameters);

            params = (String[]) m_Params.get(StorageObject.URLPARAM_BLOBTYPE);
            m_szBLOBType = null;
            if (params != null && params.length > 0) {
                m_szBLOBType = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_FILESTATUS);
            m_szFileStatus = null;
            if (params != null && params.length > 0) {
                m_szFileStatus = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_FILESIZE);
            szFileSize = null;
            if (params != null && params.length > 0) {
                szFileSize = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_FILEID);
            m_szCustomFileID = null;
            if (params != null && params.length > 0) {
                m_szCustomFileID = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_MODE);
            m_szMode = null;
            if (params != null && params.length > 0) {
                m_szMode = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_BROWSER);
            m_szBrowser = null;
            if (params != null && params.length > 0) {
                m_szBrowser = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_FILENAME);
            m_szFileName = null;
            if (params != null && params.length > 0) {
                m_szFileName = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_PAGE);
            m_szPage = null;
            if (params != null && params.length > 0) {
                m_szPage = params[0];
            }

            params = (String[]) m_Params.get(StorageObject.URLPARAM_SESSIONID);
            m_szSessionID = null;
            if (params != null && params.length > 0) {
                m_szSessionID = params[0];
            }
            params = (String[]) m_Params.get(StorageObject.URLPARAM_CONTEXT_NAME);
            m_szContextName = null;
            if (params != null && params.length > 0) {
                m_szContextName = params[0];
            }
            params = (String[]) m_Params.get(StorageObject.URLPARAM_JSESSIONID);
            m_szJSessionID = null;
            if (params != null && params.length > 0) {
                m_szJSessionID = params[0];
            }
            params = (String[]) m_Params.get(StorageObject.URLPARAM_STORAGEID);
            String szStorageIDParam = null;
            if (params != null && params.length > 0) {
                szStorageIDParam = params[0];
            }
            if (szStorageIDParam != null && szStorageIDParam.length() > 0) {
                m_nStorageID = Integer.parseInt(szStorageIDParam);
            }
        }

        if (szFileSize != null && szFileSize.length() > 0) {
            m_lFileSize = java.lang.Long.parseLong(szFileSize);
        }
        return true;
    }


    public static void main(String[] args) throws java.lang.Exception {
        System.out.println(strings[8] + java.net.URLDecoder.decode(strings[13]));
        System.out.println(strings[7] + java.net.URLEncoder.encode(strings[11]));
        System.out.println(strings[8] + java.net.URLDecoder.decode(strings[14], strings[3]));
        System.out.println(strings[8] + StorageURL.decode(strings[14]));

        StorageURL obj = new StorageURL(null);
        obj.m_szCustomFileID = strings[9];
        obj.setCustomFileID();
        System.out.println(strings[6] + obj.m_lFileID);
        System.out.println(strings[10] + StorageURL.decode(strings[12]));
    }

    private static final String[] strings = {decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};

    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0001';
        }

        return chars;
    }

    // XOR-decodes the string constants with a repeating five-value mask
    private static String decodeStrings(char[] chars) {
        int i = 0;
        int j = chars.length;

        while (i < j) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 1;
            }

            chars[i] = (char) (chars[i] ^ mask);
            ++i;
        }

        return (new String(chars)).intern();
    }
}
