package alrarix.common.util;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Data Manipulation Event
 */
public class DMLEvent extends DAEvent {
	public static final int DML_INSERT = 0;
	public static final int DML_DELETE = 1;
	public static final int DML_UPDATE = 2;
	public static final int DML_SELECT = 3;

	private int eventType;
	private Map metaData; // 메타정보저장

	/**
	 * DMLEvent constuctor
	 *
	 * @param source Object
	 * @param target Object
	 * @param eventType int
	 * @param c Connection
	 */
	public DMLEvent(Object source, Object target, int eventType, Connection c) {
		super(source, target, c);
		this.eventType = eventType;
	}

	/**
	 * event 타입을 설정한다.
	 * @param eventType int
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * event 타입을 리턴한다.
	 * @return eventType
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * 메타정보를 설정한다.
	 * @param key String
	 * @param value
	 */
	public void setMetaData(String key, Object value) {
		if (metaData == null)
			metaData = new HashMap();

		metaData.put(key, value);
	}

	/**
	 * 메타정보를 가져온다.
	 * @param key String
	 * @return value
	 */
	public Object getMetaData(String key) {
		if (metaData == null)
			return null;

		return metaData.get(key);
	}
}
