/*
 * Get-side context that adds a settable input stream slot to the request and length kept by its
 * parent.
 */
package alrarix.blues;

import java.io.InputStream;

public class GetDataStreamContext extends DataStreamContext {

	private static final long serialVersionUID = 500L;
	
	private InputStream m_IS;

	public GetDataStreamContext( Object request )
	{
		super( request );
	}

	public InputStream getInputStream()
	{
		return m_IS;
	}

	public void setInputStream( InputStream is )
	{
		m_IS = is;
	}

}
