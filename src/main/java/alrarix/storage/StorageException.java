/*
 * Checked exception for storage failures, carrying an optional numeric error ID and optionally a
 * wrapped cause. Only the message-plus-cause constructor stores the cause in m_Exception.
 * getNestedException and the nested stack-trace print therefore apply only to that form; every
 * other constructor leaves the field null.
 */
package alrarix.storage;

public class StorageException extends Exception {
    private static final long   serialVersionUID = 60200L;

    Exception                   m_Exception;

    /**
     * Stays 0 unless a constructor taking an error ID is used; getErrorCode and getERROR_ID both
     * return it.
     */
    private int                 m_nErrorID       = 0;

    public StorageException() {

        super();
    }

    public StorageException(String strError) {

        super(strError);
    }

    public StorageException(String strError, int nErrorID) {

        super(strError);
        m_nErrorID = nErrorID;
    }

    public StorageException(String strError, Exception e) {

        super(strError, e);
        m_Exception = e;
    }

    public int getErrorCode() {

        return m_nErrorID;
    }

    public StorageException(Exception e, int nErrorID) {

        super(e);
        m_nErrorID = nErrorID;
    }

    public StorageException(Exception e) {

        super(e);
    }

    public Exception getNestedException() {

        return m_Exception;
    }

    /*
     * Prints the nested exception's stack trace if there is one
     */
    @Override
    public void printStackTrace() {

        if (m_Exception != null) {
            m_Exception.printStackTrace();
        }
        else {
            super.printStackTrace();
        }
    }

    /**
     * Exception ID
     * 
     * @return Exception ID
     */
    public int getERROR_ID() {

        return m_nErrorID;
    }
}
