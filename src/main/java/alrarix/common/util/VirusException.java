/*
 * Unchecked exception raised when a scanned file is found infected. Besides the message, it
 * carries a repairable flag and a numeric error code. Each is set only by its own constructor, so
 * the other keeps its default of false or 0.
 */
package alrarix.common.util;

/**
 * VirusException 바이러스가 존재할 경우 발생되는 예외
 */
public class VirusException
        extends CRuntimeException
{
    private static final long   serialVersionUID = 10500L;
    private boolean             m_repairable     = false;
    private int                 m_nErrCode       = 0;

    /**
     * constructor
     * 
     * @param szMsg String
     */
    public VirusException(String szMsg)
    {
        super(szMsg);
    }

    public VirusException(String szMsg, boolean repairable)
    {
        super(szMsg);
        m_repairable = repairable;
    }

    public VirusException()
    {
        super();
    }

    public boolean isRepairable()
    {
        return m_repairable;
    }

    public VirusException(String szMsg, int errCode)
    {
        super(szMsg);
        m_nErrCode = errCode;
    }

    public int getErrCode()
    {
        return m_nErrCode;
    }
}
