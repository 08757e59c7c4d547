/*
 * Checked exception for the extension path, built from either a message or a wrapped exception.
 */
package alrarix.storage.blobextend;

public class BLOBExtendException extends Exception
{
    private static final long serialVersionUID = 60705L; 
    Exception m_Exception;

    public BLOBExtendException(String pMessage)
    {
        super(pMessage);
    }

    public BLOBExtendException(Exception pException)
    {
        super(pException);
        m_Exception = pException;
    }

    /**
     * Returns null when the message constructor was used.
     */
    public Exception getNestedException()
    {
        return m_Exception;
    }

    /**
     * When a cause was given, only its trace is printed, not this wrapper's own frames.
     */
    public void printStackTrace()
    {
	    if(m_Exception != null)
	        m_Exception.printStackTrace();
        else
            super.printStackTrace();
    }
}
