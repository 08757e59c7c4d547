/*
 * Serializable pair of a client request object and a stream length. The length starts at
 * UNKNOWN_STREAM_SIZE (-1) until setStreamLength replaces it.
 */
package alrarix.blues;

import java.io.Serializable;

public class DataStreamContext implements Serializable {
	
	private static final long serialVersionUID = 400L;
	public static final long UNKNOWN_STREAM_SIZE = -1;

	private Object m_Request;
	private long m_lStreamLength = UNKNOWN_STREAM_SIZE; 


	public DataStreamContext( Object request )
	{
		m_Request = request;
	}
	
	public Object getRequest()
	{
		return m_Request;
	}
	
	public long getStreamLength()
	{
		return m_lStreamLength;
	}

	public void setStreamLength( long streamLength )
	{
		m_lStreamLength = streamLength;
	}

}
