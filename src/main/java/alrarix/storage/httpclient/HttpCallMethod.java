package alrarix.storage.httpclient;

import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;

/**
 * this class execute method with HttpClient and HttpMethod
 * when execute method is successfully done it returns some extra information
 * by calling getReturn()
 */
public class HttpCallMethod {
    // http client to connect storage server
    protected HttpClient m_httpClient;
    // http method
    protected HttpMethod m_httpMethod;
    // method type
    protected String m_szMethod;
    // StorageObject instance. it holds storage id and file information
    protected StorageObject m_so;

    private static final String [] strings = { // encoded string
            decode (decode("")),
            decode (decode("")),
            decode (decode(""))
     };

    /**
     * constructor
     * 
     * @param pSO
     *            storage object
     * @param pMethod
     *            http method type
     * @param pHttpClient
     *            apache http client
     * @param pHttpMethod
     *            apache http method
     */
    public HttpCallMethod(final StorageObject pSO, final String pMethod,
            final HttpClient pHttpClient, final HttpMethod pHttpMethod) {
        m_httpClient = pHttpClient;
        m_httpMethod = pHttpMethod;
        m_httpMethod.setFollowRedirects(true); // with this instruction,
                                                // HttpClient will follow
                                                // automatically redirection
        m_szMethod = pMethod;
        m_so = pSO;
    }

    /**
     * execute http method
     * 
     * @return Object return object.
     * @throws StorageException
     */
    public Object execute() throws StorageException {
        try {
            m_httpClient.setConnectionTimeout(5000); // 5secs for connection
                                                        // timeout
            int answer = m_httpClient.executeMethod(m_httpMethod);
            if (answer == HttpStatus.SC_OK) {
                return getReturn();
            }
            throw new StorageException(HttpStatus.getStatusText(answer) + strings[0] + answer);
        }
        catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * handle return from the server according to HttpMethod type
     * 
     * @throws Exception
     */
    Object getReturn() throws Exception {
        if (m_szMethod.equals(StorageObject.BLOB_SERVLET_COPY_METHOD)) {
            String t_szResponse = null;
            try {
                t_szResponse = m_httpMethod.getResponseBodyAsString();
                Long id = new Long(t_szResponse);
                m_so.setID(id);
                return m_so;
            }
            catch (Exception ex) {
                throw new StorageException(strings[2] + t_szResponse + strings[1]
                        + ex.getMessage());
            }
        }
        else if (m_szMethod.equals(StorageObject.BLOB_SERVLET_CHANGE_STATUS_METHOD)
                || m_szMethod.equals(StorageObject.BLOB_SERVLET_REMOVE_METHOD)
                || m_szMethod.equals(StorageObject.BLOB_SERVLET_REMOVE_PDF_METHOD))
            return new Boolean(m_httpMethod.getResponseBodyAsString());
        else if (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_HEADER_SIZE_METHOD)) {
            String t_szResponse = null;
            try {
                t_szResponse = m_httpMethod.getResponseBodyAsString();
                return new Integer(m_httpMethod.getResponseBodyAsString());
            }
            catch (Exception ex) {
                throw new StorageException(strings[2] + t_szResponse + strings[1]
                        + ex.getMessage());
            }
        }
        else if (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_FILE_SIZE_METHOD)) {
            String t_szResponse = null;
            try {
                t_szResponse = m_httpMethod.getResponseBodyAsString();
                return new Long(t_szResponse);
            }
            catch (Exception ex) {
                throw new StorageException(strings[2] + t_szResponse + strings[1]
                        + ex.getMessage());
            }
        }
        else if (m_szMethod.equals(StorageObject.BLOB_SERVLET_GET_FILE_PATH_METHOD)) {
            return m_httpMethod.getResponseBodyAsString();
        }
        return m_httpMethod.getResponseBodyAsString();
    }

    private static char[] decode (String pString) {
        char [] t_chars = pString.toCharArray (); 
        if (t_chars.length == 1) t_chars[0] ^= 0x55;
        return t_chars;
    }

    private static String decode (char [] pChars) {
        for (int i=0, t_keygen=0, t_length=pChars.length; i < t_length; i++) {
            switch (i % 5) {
                case 0: t_keygen = 0x6d; break;
                case 1: t_keygen = 0x2c; break;
                case 2: t_keygen = 0x29; break;
                case 3: t_keygen = 0x26; break;
                default: t_keygen = 0x55; break;
            }
            pChars[i] ^= t_keygen;
        }
        return new String (pChars).intern ();
    }

}
