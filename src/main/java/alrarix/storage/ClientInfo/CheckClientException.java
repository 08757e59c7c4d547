/*
 * Exception raised by the download checks, carrying an optional numeric error code and an optional
 * nested exception. The nested exception is kept in its own field besides the standard cause, and
 * the code stays zero unless a constructor taking nError sets it.
 */
package alrarix.storage.ClientInfo;

public class CheckClientException extends Exception
{
    private static final long serialVersionUID = 60700L;

    Exception m_Exception;
    /**
     * Stays 0 for constructors without an nError argument; CheckClientInfo passes 403, 404 or 500.
     */
    private int m_nErrorID = 0;

    public CheckClientException()
    {
    }

    public CheckClientException( String strMessage )
    {
        super(strMessage);
    }

    public CheckClientException( String strMessage, int nError )
    {
        super(strMessage);
        m_nErrorID = nError;
    }

    public CheckClientException( String strMessage, Exception exception )
    {
        super(strMessage, exception);
        m_Exception = exception;
    }

    public int getErrorCode()
    {
        return m_nErrorID;
    }

    public CheckClientException( Exception exception, int nError )
    {
        super(exception);
        m_nErrorID = nError;
    }

    public CheckClientException( Exception exception )
    {
        super(exception);
    }

    public Exception getNestedException()
    {
        return m_Exception;
    }

    /**
     * Prints the nested exception's trace in place of this one when the message-and-exception
     * constructor stored it; every other constructor leaves m_Exception null, so this exception's
     * own trace is printed.
     */
    public void printStackTrace()
    {
        if (m_Exception != null)
        {
            m_Exception.printStackTrace();
        }
        else
        {
            super.printStackTrace();
        }
    }
    public int getERROR_ID()
    {
        return m_nErrorID;
    }
}
