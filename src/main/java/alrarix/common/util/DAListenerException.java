package alrarix.common.util;

/**
 * DAEventListener에서 발생하는 Exception<br>
 * EventListener에서 전달한 Exception이기 때문에 nested Exception의 성격을 갖는다.
 */
public class DAListenerException extends alrarix.common.util.CException
{
    private Throwable m_Throwable;

    public DAListenerException(Throwable t)
    {
        m_Throwable = t;
    }
    public Throwable getCausedByException()
    {
        return m_Throwable;
    }
}
