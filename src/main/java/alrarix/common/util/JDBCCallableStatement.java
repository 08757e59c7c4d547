package alrarix.common.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class JDBCCallableStatement extends JDBCPreparedStatement implements CallableStatement {

	CallableStatement delegate2;
	private static final String outParamLabel = 
	decodeString(toXorChars(""));


	public JDBCCallableStatement(CallableStatement stmt, JDBCConnection c) {
		this.m_Stmt = stmt;
		delegate = stmt;
		this.delegate2 = stmt;
		this.m_JDBCConn = c;
	}

	public Array getArray(int parameterIndex) throws SQLException {
		return delegate2.getArray(parameterIndex);
	}

	public Array getArray(String parameterName) throws SQLException {
		return delegate2.getArray(parameterName);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return delegate2.getBigDecimal(parameterIndex);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return delegate2.getBigDecimal(parameterName);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return delegate2.getBigDecimal(parameterIndex, scale);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return delegate2.getBlob(parameterIndex);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return delegate2.getBlob(parameterName);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return delegate2.getBoolean(parameterIndex);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return delegate2.getBoolean(parameterName);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return delegate2.getByte(parameterIndex);
	}

	public byte getByte(String parameterName) throws SQLException {
		return delegate2.getByte(parameterName);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return delegate2.getBytes(parameterIndex);
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return delegate2.getBytes(parameterName);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return delegate2.getClob(parameterIndex);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return delegate2.getClob(parameterName);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return delegate2.getDate(parameterIndex);
	}

	public Date getDate(String parameterName) throws SQLException {
		return delegate2.getDate(parameterName);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return delegate2.getDate(parameterIndex, cal);
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return delegate2.getDate(parameterName, cal);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return delegate2.getDouble(parameterIndex);
	}

	public double getDouble(String parameterName) throws SQLException {
		return delegate2.getDouble(parameterName);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return delegate2.getFloat(parameterIndex);
	}

	public float getFloat(String parameterName) throws SQLException {
		return delegate2.getFloat(parameterName);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return delegate2.getInt(parameterIndex);
	}

	public int getInt(String parameterName) throws SQLException {
		return delegate2.getInt(parameterName);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return delegate2.getLong(parameterIndex);
	}

	public long getLong(String parameterName) throws SQLException {
		return delegate2.getLong(parameterName);
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return delegate2.getObject(parameterIndex);
	}

	public Object getObject(String parameterName) throws SQLException {
		return delegate2.getObject(parameterName);
	}

	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return delegate2.getObject(parameterIndex, map);
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return delegate2.getObject(parameterName, map);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		return delegate2.getRef(parameterIndex);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return delegate2.getRef(parameterName);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return delegate2.getShort(parameterIndex);
	}

	public short getShort(String parameterName) throws SQLException {
		return delegate2.getShort(parameterName);
	}

	public String getString(int parameterIndex) throws SQLException {
		return delegate2.getString(parameterIndex);
	}

	public String getString(String parameterName) throws SQLException {
		return delegate2.getString(parameterName);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return delegate2.getTime(parameterIndex);
	}

	public Time getTime(String parameterName) throws SQLException {
		return delegate2.getTime(parameterName);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return delegate2.getTime(parameterIndex, cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return delegate2.getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return delegate2.getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return delegate2.getTimestamp(parameterName);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return delegate2.getTimestamp(parameterIndex, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return delegate2.getTimestamp(parameterName, cal);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return delegate2.getURL(parameterIndex);
	}

	public URL getURL(String parameterName) throws SQLException {
		return delegate2.getURL(parameterName);
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		delegate2.registerOutParameter(parameterIndex, sqlType);
		if (logger.isDebugEnabled()) {
			String pType = SQLUtil.getParameterTypeName(sqlType);
			setParam(parameterIndex, getParamString(pType, outParamLabel));
		}
	}

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		delegate2.registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		delegate2.registerOutParameter(parameterIndex, sqlType, scale);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		delegate2.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		delegate2.registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		delegate2.registerOutParameter(parameterName, sqlType, typeName);
	}

	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		delegate2.setAsciiStream(parameterName, x, length);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		delegate2.setBigDecimal(parameterName, x);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		delegate2.setBinaryStream(parameterName, x, length);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		delegate2.setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		delegate2.setByte(parameterName, x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		delegate2.setBytes(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		delegate2.setCharacterStream(parameterName, reader, length);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		delegate2.setDate(parameterName, x);
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		delegate2.setDate(parameterName, x, cal);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		delegate2.setDouble(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		delegate2.setFloat(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		delegate2.setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		delegate2.setLong(parameterName, x);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		delegate2.setNull(parameterName, sqlType);
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		delegate2.setNull(parameterName, sqlType, typeName);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		delegate2.setObject(parameterName, x);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		delegate2.setObject(parameterName, x, targetSqlType);
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		delegate2.setObject(parameterName, x, targetSqlType, scale);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		delegate2.setShort(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		delegate2.setString(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		delegate2.setTime(parameterName, x);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		delegate2.setTime(parameterName, x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		delegate2.setTimestamp(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		delegate2.setTimestamp(parameterName, x, cal);
	}

	public void setURL(String parameterName, URL val) throws SQLException {
		delegate2.setURL(parameterName, val);
	}

	public boolean wasNull() throws SQLException {
		return delegate2.wasNull();
	}
	// First step of decoding the encoded string constants
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 'Z';
		}
		return cs;
	}
	// Applies the rotating XOR key and interns the result
	private static String decodeString(char[] cs) {
		int len = cs.length;
		for (int i = 0; i < len; ++i) {
			switch (i % 5) {
				case 0: cs[i] ^= 'N'; break;
				case 1: cs[i] ^= 31; break;
				case 2: cs[i] ^= '#'; break;
				case 3: cs[i] ^= 7; break;
				default: cs[i] ^= 'Z'; break;
			}
		}
		return new String(cs).intern();
	}

	public Reader getCharacterStream(String arg0) throws SQLException {
		return delegate2.getCharacterStream(arg0);
	}

	public Reader getCharacterStream(int arg0) throws SQLException {
		return delegate2.getCharacterStream(arg0);
	}

	public Reader getNCharacterStream(String arg0) throws SQLException {
		return delegate2.getNCharacterStream(arg0);
	}

	public Reader getNCharacterStream(int arg0) throws SQLException {
		return delegate2.getNCharacterStream(arg0);
	}

	public NClob getNClob(String arg0) throws SQLException {
		return delegate2.getNClob(arg0);
	}

	public NClob getNClob(int arg0) throws SQLException {
		return delegate2.getNClob(arg0);
	}

	public String getNString(String arg0) throws SQLException {
		return delegate2.getNString(arg0);
	}

	public String getNString(int arg0) throws SQLException {
		return delegate2.getNString(arg0);
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return delegate2.getObject(arg0, arg1);
	}

	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return delegate2.getObject(arg0, arg1);
	}

	public RowId getRowId(String arg0) throws SQLException {
		return delegate2.getRowId(arg0);
	}

	public RowId getRowId(int arg0) throws SQLException {
		return delegate2.getRowId(arg0);
	}

	public SQLXML getSQLXML(String arg0) throws SQLException {
		return delegate2.getSQLXML(arg0);
	}

	public SQLXML getSQLXML(int arg0) throws SQLException {
		return delegate2.getSQLXML(arg0);
	}

	public void setAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		delegate2.setAsciiStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(String arg0, InputStream arg1) throws SQLException {
		delegate2.setAsciiStream(arg0, arg1);
	}

	public void setBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		delegate2.setBinaryStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(String arg0, InputStream arg1) throws SQLException {
		delegate2.setBinaryStream(arg0, arg1);
	}

	public void setBlob(String arg0, InputStream arg1, long arg2) throws SQLException {
		delegate2.setBlob(arg0, arg1, arg2);
	}

	public void setBlob(String arg0, InputStream arg1) throws SQLException {
		delegate2.setBlob(arg0, arg1);
	}

	public void setBlob(String arg0, Blob arg1) throws SQLException {
		delegate2.setBlob(arg0, arg1);
	}

	public void setCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
		delegate2.setCharacterStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(String arg0, Reader arg1) throws SQLException {
		delegate2.setCharacterStream(arg0, arg1);
	}

	public void setClob(String arg0, Reader arg1, long arg2) throws SQLException {
		delegate2.setClob(arg0, arg1, arg2);
	}

	public void setClob(String arg0, Reader arg1) throws SQLException {
		delegate2.setClob(arg0, arg1);
	}

	public void setClob(String arg0, Clob arg1) throws SQLException {
		delegate2.setClob(arg0, arg1);
	}

	public void setNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
		delegate2.setNCharacterStream(arg0, arg1, arg2);
	}

	public void setNCharacterStream(String arg0, Reader arg1) throws SQLException {
		delegate2.setNCharacterStream(arg0, arg1);
	}

	public void setNClob(String arg0, Reader arg1, long arg2) throws SQLException {
		delegate2.setNClob(arg0, arg1, arg2);
	}

	public void setNClob(String arg0, Reader arg1) throws SQLException {
		delegate2.setNClob(arg0, arg1);
	}

	public void setNClob(String arg0, NClob arg1) throws SQLException {
		delegate2.setNClob(arg0, arg1);
	}

	public void setNString(String arg0, String arg1) throws SQLException {
		delegate2.setNString(arg0, arg1);
	}

	public void setRowId(String arg0, RowId arg1) throws SQLException {
		delegate2.setRowId(arg0, arg1);
	}

	public void setSQLXML(String arg0, SQLXML arg1) throws SQLException {
		delegate2.setSQLXML(arg0, arg1);
	}
}
