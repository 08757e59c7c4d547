package alrarix.common.util;

import java.sql.Connection;

/**
 * DAEvent 추상클래스
 *
 * @see DMLEvent
 */
public abstract class DAEvent
{
    /** 발생된 이벤트의 Source */
    protected     Object     m_objSource;
    /** 발생된 이벤트의 DataObject */
    protected     Object     m_objDataObject;
    /** 이벤트를 처리한 Listener의 return 값 */
    protected     Object     m_objReturn;
    /** RDB에서 현재 사용되는 Connection */
    protected     Connection m_Connection;

    public DAEvent(Object objSource, Object objDataObject, Connection con)
    {
        m_objSource     = objSource;
        m_objDataObject = objDataObject;
        m_Connection    = con;
    }
    public Object getSource()
    {
        return m_objSource;
    }
    public Object getDataObject()
    {
        return m_objDataObject;
    }
    public Object getReturn()
    {
        return m_objReturn;
    }
    public void setReturn(Object objReturn)
    {
        m_objReturn = objReturn;
    }
    public Connection getConnection()
    {
        return m_Connection;
    }
}
