package alrarix.storage.transfer;

import alrarix.common.util.CException;

/**
 * Storage classes throw SGException for internal exceptions;
 * the causing exception, if any, is kept as the nested exception.
 */
public class SGException extends CException
{
    Exception   m_Exception;

    public SGException(String msg)
    {
        super(msg);
    }

    public SGException(String msg, Exception e)
    {
        super(msg);

        m_Exception  = e;
    }

    public SGException(Exception e)
    {
        this( e.getMessage(), e );
    }

    public Exception getNestedException()
    {
        return m_Exception;
    }

    public void printStackTrace()
    {
        if ( m_Exception != null ) {
            m_Exception.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }

}
