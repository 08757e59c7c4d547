package alrarix.common.util;

import java.sql.SQLException;
import java.util.Date;

/**
 * Class representing exception of database source.
 */
public class DatabaseException extends java.sql.SQLException
{

	private static final long serialVersionUID = 0x0000000000002904L;


/**
 * Constructor with database source and internal exception.
 * @param nDBSource int
 * @param e java.sql.SQLException
 */
public DatabaseException(int nDBSource, java.sql.SQLException e)
{
	super( e.getMessage() );
	m_nDBSource = nDBSource;
	m_SQLException = e;

	System.err.println( e.getMessage() + " " + new Date() );
	e.printStackTrace();
}
/**
 * Returns database source.
 *
 */
public int getDBSource()
{
	return m_nDBSource;
}
/**
 * Returns name of database source.
 *
 */
public String getDBSourceAsString()
{
	return DBSource.getDBName( m_nDBSource );
}
/**
 * Returns exception message detailed with database source.
 *
 */
public String getMessage()
{
	return m_SQLException.getMessage() + separator + DBSource.getDBName( m_nDBSource ) + "";
}
/**
 * Returns the XOPEN type SQLState for this SQLException object.
 * @return String	: the XOPEN type SQLState, if it is available; null otherwise.
 */
public String getSQLState()
{
	return m_SQLException.getSQLState();
}
/**
 * Gets the error code for this SQLException object.
 * @return int	: the error code. 
 */
public int getErrorCode()
{
	return m_SQLException.getErrorCode();
}
/**
 * Gets the SQLExecpion by next in this chain.
 * @return SQLExecpion	: the SQL exception.
 */
public java.sql.SQLException getNextException()
{
	return m_SQLException.getNextException();
}
/**
 * Adds a SQLException object to the end of the chain.
 * This is just wrapper of <code>m_SQLException.setNextException()</code></p>
 * @param SQLException e	: Some object of SQLException class.
 * @see 		java.sql.SQLException
 */
public void setNextException(java.sql.SQLException e)
{
	m_SQLException.setNextException( e );
}
/**
 * This is just wrapper of <code>m_SQLException.printStackTrace()</code></p>
 * @see 		java.lang.Throwable
 */
public void printStackTrace()
{
	super.printStackTrace();
	m_SQLException.printStackTrace();
}
// DB number
private int m_nDBSource = DBSource.UNKNOWN;

private SQLException m_SQLException;

private static final String separator = decodeChars(toXorChars(""));

private static char[] toXorChars(String s) {
	char[] aChars = s.toCharArray();
	if (aChars.length == 1)
		aChars[0] ^= 0x25;
	return aChars;
}

private static String decodeChars(char[] c) {
	char[] c2 = c;
	int c2len = c2.length;
	for( int i = 0; i < c2len; i++ )
	{
		char r = c2[i];
		int k;
		switch(i % 5)
		{
			case 0: k = 0x5b; break;
			case 1: k = 0x73; break;
			case 2: k = 0x6b; break;
			case 3: k = 0x25; break;
			default: k = 0x25; break;
		}
		r ^= k;
		c2[i] = r;
	}
	return new String(c2).intern();
}
}
