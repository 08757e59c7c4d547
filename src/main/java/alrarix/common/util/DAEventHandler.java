package alrarix.common.util;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DMLEvent를 처리하는 클래스<br>
 * getInstance()를 통해 얻은 DAEventHandler의 Instance를 이용하여 각각의<br>
 * DAObject Instance에 대한 IDAEventListener를 등록할 수 있으며, 내부적으로<br>
 * 각각의 IDAEventListener를 호출한다.<br>
 *
 * @see IDAEventListener
 * @see IDMLEventListener
 */
public class DAEventHandler
{
	/**
	 * DAEventHandler를 생성
	 */
	private static DAEventHandler instance = new DAEventHandler();
	/**
	 * DAEventHandler의 Instance를 얻는다.
	 *
	 * @return DAEventHandler의 Instance
	 */
	public static DAEventHandler getInstance()
	{
		return instance;
	}
	/**
	 * PreEventListener<br>
	 * <Source, EventListenerTable>
	 *
	 * @see IDAEventListener
	 */
	private Hashtable preEventListeners = new Hashtable();
	/**
	 * PostEventListener<br>
	 * <Source, EventListenerTable>
	 *
	 * @see IDAEventListener
	 */
	private Hashtable postEventListeners = new Hashtable();

	/**
	 * 주어진 Table(preEventListeners or postEventListeners)에 DAEvent의 Listener를 추가
	 *
	 * @param  objSource     EventSource
	 * @param  eventListener DAEventListener
	 * @param  listeners     preEventListeners 또는 postEventListeners
	 */
	private void addEventListener(Object objSource, IDAEventListener eventListener, Hashtable listeners)
	{
		Hashtable eventListeners  = (Hashtable) listeners.get(objSource);
		if (eventListeners == null)
		{
			eventListeners = new Hashtable();
			listeners.put(objSource, eventListeners);
		}
		Class key=null;
		if(eventListener instanceof IDMLEventListener){
			key = IDMLEventListener.class;
		}
		Vector vListeners = (Vector) eventListeners.get(key);
		if (vListeners == null)
		{
			vListeners = new Vector();
			eventListeners.put(key, vListeners);
		}
		vListeners.add(eventListener);
	}

	/**
	 * 해당하는 DAEvent를 수행시킨다.
	 *
	 * @param  event         수행시킬 이벤트
	 * @param  listeners     preEventListeners 또는 postEventListeners
	 * @throws SQLException  SQLException 
	 * @throws DAListenerException    DAEventListener에서 발생한 Exception
	 *
	 * @see IDAEventListener
	 */
	private void invokeEvent(DAEvent event, Hashtable listeners) throws SQLException, DAListenerException
	{
		Hashtable eventListeners = (Hashtable) listeners.get(event.getSource());
		if (eventListeners == null)
		{
			return;
		}
		if(event instanceof DMLEvent){
			handleDMLEvent((DMLEvent)event, (Vector)eventListeners.get(IDMLEventListener.class));
		}
	}

	/**
	 * 해당하는 DAEvent의 Listener를 을 Return
	 *
	 * @param  objSource     EventSource
	 * @param  listenerClass Listener Class
	 * @param  listeners     preEventListeners 또는 postEventListeners
	 */
	private IDAEventListener[] getEventListeners(Object objSource, Class listenerClass, Hashtable listeners)
	{
		IDAEventListener[] daListeners;

		Hashtable eventListeners = (Hashtable) listeners.get(objSource);
		if (eventListeners == null)
		{
			daListeners = new IDAEventListener[0];
		}
		else
		{
			Vector vListeners = (Vector) eventListeners.get(listenerClass);
			if (vListeners == null)
			{
				daListeners = new IDAEventListener[0];
			}
			else
			{
				daListeners = new IDAEventListener[vListeners.size()];
				daListeners = (IDAEventListener[]) vListeners.toArray(daListeners);
			}
		}
		return daListeners;
	}
	protected void handleDMLEvent(DMLEvent dmlEvent, Vector vListenerCallBack) throws SQLException, DAListenerException{
		if(vListenerCallBack == null){
			return;
		}

		for(int i = vListenerCallBack.size()-1; i >= 0 ; i--){
			IDMLEventListener dmlListener = (IDMLEventListener)vListenerCallBack.get(i);
			switch(dmlEvent.getEventType()){
				case DMLEvent.DML_INSERT :
					dmlListener.insert(dmlEvent);
					break;
				case DMLEvent.DML_DELETE :
					dmlListener.delete(dmlEvent);
					break;
				case DMLEvent.DML_UPDATE :
					dmlListener.update(dmlEvent);
					break;
				case DMLEvent.DML_SELECT :
					dmlListener.select(dmlEvent);
					break;
			}
		}
	}

	/**
	 * DAEvent에 대한 PostEvent를 수행시킨다
	 *
	 * @param  daEvent       DAEvent
	 * @throws SQLException  SQLException
	 * @throws DAListenerException    DAEventListener에서 발생된 Exception
	 *
	 * @see #invokeEvent(DAEvent, Hashtable)
	 */
	public void invokePostEvent(DAEvent daEvent) throws SQLException, DAListenerException
	{
		invokeEvent(daEvent, postEventListeners);
	}

	/**
	 * DAEvent에 대한 PreEvent를 수행시킨다
	 *
	 * @param  daEvent       DAEvent
	 * @throws SQLException  SQLException
	 * @throws DAListenerException    DAEventListener에서 발생된 Exception
	 *
	 * @see #invokeEvent(DAEvent, Hashtable)
	 */
	public void invokePreEvent(DAEvent daEvent) throws SQLException, DAListenerException
	{
		invokeEvent(daEvent, preEventListeners);
	}

	/**
	 * 특정 DataObject의 PreEvent Listener를 등록
	 *
	 * @param  objSource        DataObject의 Source
	 * @param  eventListener    DataObject의 특정 DAEventListener
	 */
	public void addPreEventListener(Object objSource, IDAEventListener eventListener)
	{
		addEventListener(objSource, eventListener, preEventListeners);
	}

	/**
	 * 특정 DataObject의 PostEvent Listener를 등록
	 *
	 * @param  objSource        DataObject의 Source
	 * @param  eventListener    DataObject의 특정 DAEventListener
	 */
	public void addPostEventListener(Object objSource, IDAEventListener eventListener)
	{
		addEventListener(objSource, eventListener, postEventListeners);
	}

	/**
	 * 특정 DataObject의 PreEvent Listener(s)를 Return
	 *
	 * @param  objSource    DataObject의 Source
	 * @param  listenerClass Listener Class
	 * @return 특정 DataObject의 PreEvent Listeners
	 */
	public IDAEventListener[] getPreEventListeners(Object objSource, Class listenerClass)
	{
		return getEventListeners(objSource, listenerClass, preEventListeners);
	}

	/**
	 * 특정 DataObject의 PostEvent Listener(s)를 Return
	 *
	 * @param  objSource    DataObject의 Source
	 * @param  listenerClass Listener Class
	 * @return 특정 DataObject의 PostEvent Listeners
	 */
	public IDAEventListener[] getPostEventListeners(Object objSource, Class listenerClass)
	{
		return getEventListeners(objSource, listenerClass, postEventListeners);
	}

	/** DAEventHandler의 Default Constructor */
	private DAEventHandler()
	{
	}
}
