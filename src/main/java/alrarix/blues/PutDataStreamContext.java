/*
 * Put-side context that adds a return object and an output stream to the inherited request and
 * length. ServiceObject.startPut sets the length before serializing it.
 */
package alrarix.blues;

import java.io.IOException;
import java.io.OutputStream;

public class PutDataStreamContext extends DataStreamContext {

	private static final long serialVersionUID = 600L;
	
	private Object m_Return;
	private OutputStream m_OS;

	public PutDataStreamContext( Object request )
	{
		super( request );
	}

	public Object getReturn()
	{
		return m_Return;
	}

	public void setReturn( Object returnedObj )
	{
		m_Return = returnedObj;
	}

	public OutputStream getOutputStream()
	{
		return m_OS;
	}

	public void setOutputStream( OutputStream os )
	{
		m_OS = os;
	}

	public void closeOutputStream() throws IOException
	{
		// Does nothing when no stream was set.
		if ( m_OS != null ) m_OS.close();
	}

}
