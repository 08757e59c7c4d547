/*
 * Wraps a driver CallableStatement so callers get the CallableStatement interface on top of the
 * JDBCPreparedStatement wrapper it extends. The constructor points the inherited statement
 * references and its own callableDelegate at one driver object, so executing, indexed binding and
 * reading OUT values all act on a single statement. Nearly every method forwards unchanged to
 * callableDelegate, so driver exceptions and return values reach the caller as they are. The one
 * exception is registerOutParameter by index and type: when debug logging is on, it also records
 * an entry in the inherited parameter record. A pair of static helpers turns an encoded constant
 * into the label used in that entry.
 */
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

/**
 * Extends the prepared-statement wrapper, so indexed setters and execute methods come from that
 * class, while this class adds the OUT-parameter getters, registration and the name-based setters.
 */
public class JDBCCallableStatement extends JDBCPreparedStatement implements CallableStatement {

	/**
	 * Holds the same object as the inherited m_Stmt and delegate fields, but typed as
	 * CallableStatement, so the methods below can reach the OUT-parameter and name-based API
	 * without a cast; it has package access.
	 */
	CallableStatement callableDelegate;
	/**
	 * Built once during class initialization by passing the constant through toXorChars and then
	 * decodeString; it supplies the value text of the debug entry that registerOutParameter(int,
	 * int) records.
	 */
	private static final String outParamLabel = 
	decodeString(toXorChars(""));


	/**
	 * All three references must point at the same driver object; if they differed, values bound
	 * through base-class methods would go to a different statement than the one these getters read
	 * from. The owning connection is stored in the inherited m_JDBCConn.
	 */
	public JDBCCallableStatement(CallableStatement stmt, JDBCConnection c) {
		this.m_Stmt = stmt;
		delegate = stmt;
		this.callableDelegate = stmt;
		this.m_JDBCConn = c;
	}

	/**
	 * Index-based getters pass the 1-based parameter index straight to the driver; under JDBC, a
	 * value can be read only from a registered OUT or INOUT parameter after the statement has run.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		return callableDelegate.getArray(parameterIndex);
	}

	/**
	 * Name-based getters hand the parameter name to the driver unchanged, so how names are matched
	 * is up to the driver.
	 */
	public Array getArray(String parameterName) throws SQLException {
		return callableDelegate.getArray(parameterName);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return callableDelegate.getBigDecimal(parameterIndex);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return callableDelegate.getBigDecimal(parameterName);
	}

	/**
	 * The scale is passed on as given; no rounding happens in this wrapper.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return callableDelegate.getBigDecimal(parameterIndex, scale);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return callableDelegate.getBlob(parameterIndex);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return callableDelegate.getBlob(parameterName);
	}

	/**
	 * For SQL NULL, JDBC primitive getters such as this one return false or zero, so the caller
	 * must call wasNull to tell NULL apart from a real false or zero.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return callableDelegate.getBoolean(parameterIndex);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return callableDelegate.getBoolean(parameterName);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return callableDelegate.getByte(parameterIndex);
	}

	public byte getByte(String parameterName) throws SQLException {
		return callableDelegate.getByte(parameterName);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return callableDelegate.getBytes(parameterIndex);
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return callableDelegate.getBytes(parameterName);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return callableDelegate.getClob(parameterIndex);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return callableDelegate.getClob(parameterName);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return callableDelegate.getDate(parameterIndex);
	}

	public Date getDate(String parameterName) throws SQLException {
		return callableDelegate.getDate(parameterName);
	}

	/**
	 * The Calendar is handed to the driver as it is, and JDBC uses its time zone to build the
	 * date; this wrapper neither copies nor changes it.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return callableDelegate.getDate(parameterIndex, cal);
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return callableDelegate.getDate(parameterName, cal);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return callableDelegate.getDouble(parameterIndex);
	}

	public double getDouble(String parameterName) throws SQLException {
		return callableDelegate.getDouble(parameterName);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return callableDelegate.getFloat(parameterIndex);
	}

	public float getFloat(String parameterName) throws SQLException {
		return callableDelegate.getFloat(parameterName);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return callableDelegate.getInt(parameterIndex);
	}

	public int getInt(String parameterName) throws SQLException {
		return callableDelegate.getInt(parameterName);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return callableDelegate.getLong(parameterIndex);
	}

	public long getLong(String parameterName) throws SQLException {
		return callableDelegate.getLong(parameterName);
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return callableDelegate.getObject(parameterIndex);
	}

	public Object getObject(String parameterName) throws SQLException {
		return callableDelegate.getObject(parameterName);
	}

	/**
	 * The raw Map passes to the driver unchanged, and the driver uses it to map SQL user-defined
	 * types to Java classes.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return callableDelegate.getObject(parameterIndex, map);
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return callableDelegate.getObject(parameterName, map);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		return callableDelegate.getRef(parameterIndex);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return callableDelegate.getRef(parameterName);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return callableDelegate.getShort(parameterIndex);
	}

	public short getShort(String parameterName) throws SQLException {
		return callableDelegate.getShort(parameterName);
	}

	public String getString(int parameterIndex) throws SQLException {
		return callableDelegate.getString(parameterIndex);
	}

	public String getString(String parameterName) throws SQLException {
		return callableDelegate.getString(parameterName);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return callableDelegate.getTime(parameterIndex);
	}

	public Time getTime(String parameterName) throws SQLException {
		return callableDelegate.getTime(parameterName);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return callableDelegate.getTime(parameterIndex, cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return callableDelegate.getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return callableDelegate.getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return callableDelegate.getTimestamp(parameterName);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return callableDelegate.getTimestamp(parameterIndex, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return callableDelegate.getTimestamp(parameterName, cal);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return callableDelegate.getURL(parameterIndex);
	}

	public URL getURL(String parameterName) throws SQLException {
		return callableDelegate.getURL(parameterName);
	}

	/**
	 * The driver registration runs first, so a rejected registration throws before anything is
	 * recorded. The debug check comes second, so the type-name lookup and string building cost
	 * nothing when debug is off. For example, registering index 2 records at index 2 the string
	 * getParamString builds from SQLUtil's name for that sqlType and outParamLabel.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		callableDelegate.registerOutParameter(parameterIndex, sqlType);
		if (logger.isDebugEnabled()) {
			String pType = SQLUtil.getParameterTypeName(sqlType);
			setParam(parameterIndex, getParamString(pType, outParamLabel));
		}
	}

	/**
	 * Unlike registerOutParameter(int, int), this overload and the four below only forward.
	 * Parameters registered by name, with a scale or with a type name never get a debug entry.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		callableDelegate.registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		callableDelegate.registerOutParameter(parameterIndex, sqlType, scale);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		callableDelegate.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		callableDelegate.registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		callableDelegate.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * None of the name-based setters from here down calls setParam; each binds directly on the
	 * driver, so values bound by name are absent from the inherited parameter record.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		callableDelegate.setAsciiStream(parameterName, x, length);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		callableDelegate.setBigDecimal(parameterName, x);
	}

	/**
	 * Takes an int length; the JDBC 4 overloads further down take a long or no length, and all of
	 * them forward unchanged.
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		callableDelegate.setBinaryStream(parameterName, x, length);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		callableDelegate.setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		callableDelegate.setByte(parameterName, x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		callableDelegate.setBytes(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		callableDelegate.setCharacterStream(parameterName, reader, length);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		callableDelegate.setDate(parameterName, x);
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		callableDelegate.setDate(parameterName, x, cal);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		callableDelegate.setDouble(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		callableDelegate.setFloat(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		callableDelegate.setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		callableDelegate.setLong(parameterName, x);
	}

	/**
	 * setNull takes the JDBC type code; the typeName overload below adds the SQL type name that
	 * JDBC uses for user-defined and REF parameters.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		callableDelegate.setNull(parameterName, sqlType);
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		callableDelegate.setNull(parameterName, sqlType, typeName);
	}

	/**
	 * The driver picks the SQL type from the object's Java class; the overloads below let the
	 * caller fix the target type and scale.
	 */
	public void setObject(String parameterName, Object x) throws SQLException {
		callableDelegate.setObject(parameterName, x);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		callableDelegate.setObject(parameterName, x, targetSqlType);
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		callableDelegate.setObject(parameterName, x, targetSqlType, scale);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		callableDelegate.setShort(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		callableDelegate.setString(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		callableDelegate.setTime(parameterName, x);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		callableDelegate.setTime(parameterName, x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		callableDelegate.setTimestamp(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		callableDelegate.setTimestamp(parameterName, x, cal);
	}

	public void setURL(String parameterName, URL val) throws SQLException {
		callableDelegate.setURL(parameterName, val);
	}

	/**
	 * Reports on the last getter call made on this driver statement. Every getter here forwards to
	 * the same callableDelegate, so the order of calls is kept, but any getter called in between
	 * replaces the answer.
	 */
	public boolean wasNull() throws SQLException {
		return callableDelegate.wasNull();
	}
	// First step of decoding the encoded string constants
	private static char[] toXorChars(String s) {
		// toCharArray gives a fresh array, so the in-place XOR below and in decodeString leaves
		// the caller's string unchanged.
		char[] cs = s.toCharArray();
		// Only a one-character array is changed at this step; empty and longer arrays are returned
		// untouched. With a single character, this XOR with 'Z' and decodeString's XOR with 'N' at
		// position 0 combine to a net XOR with 20 (0x5A ^ 0x4E).
		if (cs.length == 1) {
			cs[0] ^= 'Z';
		}
		return cs;
	}
	// Applies the rotating XOR key and interns the result
	private static String decodeString(char[] cs) {
		// XORs the array in place and then builds the String from that same array.
		int len = cs.length;
		for (int i = 0; i < len; ++i) {
			// The key repeats every five positions: 'N', 31, '#', 7, 'Z', then 'N' again at index
			// 5. Because XOR undoes itself, applying the same key twice gives back the input.
			switch (i % 5) {
				case 0: cs[i] ^= 'N'; break;
				case 1: cs[i] ^= 31; break;
				case 2: cs[i] ^= '#'; break;
				case 3: cs[i] ^= 7; break;
				default: cs[i] ^= 'Z'; break;
			}
		}
		// intern returns the pooled instance, so equal decoded values share one String object.
		return new String(cs).intern();
	}

	/**
	 * The JDBC 4 getters from here on (character and national streams, NClob, NString, typed
	 * getObject, RowId, SQLXML) follow the same pass-through pattern as the older getters.
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return callableDelegate.getCharacterStream(parameterName);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return callableDelegate.getCharacterStream(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return callableDelegate.getNCharacterStream(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return callableDelegate.getNCharacterStream(parameterIndex);
	}

	public NClob getNClob(String parameterName) throws SQLException {
		return callableDelegate.getNClob(parameterName);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return callableDelegate.getNClob(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return callableDelegate.getNString(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException {
		return callableDelegate.getNString(parameterIndex);
	}

	/**
	 * The driver converts the value to the requested class; it throws SQLException if it does not
	 * support that conversion.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return callableDelegate.getObject(parameterName, type);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return callableDelegate.getObject(parameterIndex, type);
	}

	public RowId getRowId(String parameterName) throws SQLException {
		return callableDelegate.getRowId(parameterName);
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		return callableDelegate.getRowId(parameterIndex);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return callableDelegate.getSQLXML(parameterName);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return callableDelegate.getSQLXML(parameterIndex);
	}

	/**
	 * Under JDBC, the overloads without a length read the stream to its end; the long-length ones
	 * take a length beyond the int range of the older overloads.
	 */
	public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableDelegate.setAsciiStream(parameterName, inputStream, length);
	}

	public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
		callableDelegate.setAsciiStream(parameterName, inputStream);
	}

	public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableDelegate.setBinaryStream(parameterName, inputStream, length);
	}

	public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
		callableDelegate.setBinaryStream(parameterName, inputStream);
	}

	/**
	 * The InputStream and Reader forms of setBlob, setClob and setNClob send stream contents,
	 * while the forms that take a Blob, Clob or NClob pass an existing LOB object.
	 */
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableDelegate.setBlob(parameterName, inputStream, length);
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		callableDelegate.setBlob(parameterName, inputStream);
	}

	public void setBlob(String parameterName, Blob value) throws SQLException {
		callableDelegate.setBlob(parameterName, value);
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		callableDelegate.setCharacterStream(parameterName, reader, length);
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		callableDelegate.setCharacterStream(parameterName, reader);
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		callableDelegate.setClob(parameterName, reader, length);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		callableDelegate.setClob(parameterName, reader);
	}

	public void setClob(String parameterName, Clob value) throws SQLException {
		callableDelegate.setClob(parameterName, value);
	}

	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		callableDelegate.setNCharacterStream(parameterName, reader, length);
	}

	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
		callableDelegate.setNCharacterStream(parameterName, reader);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		callableDelegate.setNClob(parameterName, reader, length);
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		callableDelegate.setNClob(parameterName, reader);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		callableDelegate.setNClob(parameterName, value);
	}

	/**
	 * Binds a national character value; like every name-based setter here, it skips setParam.
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		callableDelegate.setNString(parameterName, value);
	}

	public void setRowId(String parameterName, RowId value) throws SQLException {
		callableDelegate.setRowId(parameterName, value);
	}

	public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
		callableDelegate.setSQLXML(parameterName, value);
	}
}
