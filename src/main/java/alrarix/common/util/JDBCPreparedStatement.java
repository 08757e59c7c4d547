/*
 * Wraps a driver PreparedStatement so that every parameter binding goes to the driver first and,
 * only while debug logging is on, is also recorded as a "type label, separator, value text" string
 * keyed by its parameter index. The three execute methods call preprocess from JDBCStatement,
 * which pulls the rendered list through getParams into the log context. They then run the driver
 * call, store a return summary, and finish with postprocess in a finally block, which logs timing
 * and outcome. The params map is state kept across executions: only clearParameters and close
 * empty it, so earlier bindings stay listed until then. Label and message texts come from the
 * strings table, decoded once at class load.
 */
package alrarix.common.util;

import alrarix.util.logging.LogConstants;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.LogUtils;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Extending JDBCStatement lets this class reuse m_Stmt, m_rs, m_bSuccess, m_exception, the
 * stopwatch and the pre/postprocess pair; the overrides here act on delegate instead of m_Stmt.
 */
public class JDBCPreparedStatement extends JDBCStatement implements PreparedStatement {

    /**
     * The driver statement that every override forwards to; only the two-argument constructor sets
     * it, so it is null after the no-argument constructor and any forwarding call would then throw
     * NullPointerException.
     */
    PreparedStatement delegate;
    /**
     * Raw TreeMap from Integer parameter index to its rendered text; a second binding on the same
     * index replaces the first, and entries are added only while debug logging is enabled.
     */
    TreeMap params = new TreeMap();
    /**
     * Texts decoded once during class initialization and referred to by position, so inserting or
     * reordering entries changes which label or message each method uses.
     */
    private static final String[] strings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

    /**
     * Leaves delegate, m_Stmt and m_JDBCConn null.
     */
    public JDBCPreparedStatement() {
    }

    /**
     * The same driver statement is stored as m_Stmt, which inherited methods such as getWarnings
     * use, and as delegate, which the overrides here use, so both paths act on one object.
     */
    public JDBCPreparedStatement(PreparedStatement argStmt, JDBCConnection argJDBCConn) {
        m_Stmt = argStmt;
        delegate = argStmt;
        m_JDBCConn = argJDBCConn;
    }

    /**
     * The result set is closed first and its errors are swallowed so they cannot stop the
     * statement from closing; if delegate.close throws, params is left uncleared.
     */
    public void close() throws SQLException {
        if (m_rs != null) {
            try {
                m_rs.close();
            } catch (Exception e) {
            }
        }
        delegate.close();
        params.clear();
    }

    /**
     * Like every setter below, this forwards before recording, so a binding the driver rejects
     * never reaches params. The debug check skips all string building when debug is off; here the
     * label is the SQL type name from SQLUtil and the value is a fixed text.
     */
    public void setNull(int index, int sqlType) throws SQLException {
        delegate.setNull(index, sqlType);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(SQLUtil.getParameterTypeName(sqlType), strings[14]));
        }
    }

    public void setBoolean(int index, boolean value) throws SQLException {
        delegate.setBoolean(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[20], String.valueOf(value)));
        }
    }

    public void setByte(int index, byte value) throws SQLException {
        delegate.setByte(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[16], String.valueOf(value)));
        }
    }

    public void setShort(int index, short value) throws SQLException {
        delegate.setShort(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[13], String.valueOf(value)));
        }
    }

    public void setInt(int index, int value) throws SQLException {
        delegate.setInt(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[23], String.valueOf(value)));
        }
    }

    public void setLong(int index, long value) throws SQLException {
        delegate.setLong(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[22], String.valueOf(value)));
        }
    }

    public void setFloat(int index, float value) throws SQLException {
        delegate.setFloat(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[24], String.valueOf(value)));
        }
    }

    public void setDouble(int index, double value) throws SQLException {
        delegate.setDouble(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[28], String.valueOf(value)));
        }
    }

    public void setBigDecimal(int index, BigDecimal x) throws SQLException {
        delegate.setBigDecimal(index, x);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[11], String.valueOf(x)));
        }
    }

    public void setString(int index, String value) throws SQLException {
        delegate.setString(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[21], String.valueOf(value)));
        }
    }

    /**
     * String.valueOf on a byte array yields the array's identity text (type and hash code), not
     * its contents, so the bytes are not copied into the log.
     */
    public void setBytes(int index, byte[] value) throws SQLException {
        delegate.setBytes(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[18], String.valueOf(value)));
        }
    }

    public void setDate(int index, Date value) throws SQLException {
        delegate.setDate(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[3], String.valueOf(value)));
        }
    }

    public void setTime(int index, Time value) throws SQLException {
        delegate.setTime(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[4], String.valueOf(value)));
        }
    }

    public void setTimestamp(int index, Timestamp value) throws SQLException {
        delegate.setTimestamp(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[8], String.valueOf(value)));
        }
    }

    /**
     * The stream object's toString is logged instead of its data, so nothing is read from the
     * stream before the driver consumes it.
     */
    public void setAsciiStream(int index, InputStream value, int length) throws SQLException {
        delegate.setAsciiStream(index, value, length);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[19], String.valueOf(value)));
        }
    }

    public void setUnicodeStream(int index, InputStream value, int length) throws SQLException {
        delegate.setUnicodeStream(index, value, length);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[15], String.valueOf(value)));
        }
    }

    public void setBinaryStream(int index, InputStream value, int length) throws SQLException {
        delegate.setBinaryStream(index, value, length);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[5], String.valueOf(value)));
        }
    }

    /**
     * Both the driver's bindings and the recorded texts are cleared together, so the logged list
     * matches what the driver will send.
     */
    public void clearParameters() throws SQLException {
        delegate.clearParameters();
        params.clear();
    }

    /**
     * This overload records a fixed label from the table instead of the value's class name.
     */
    public void setObject(int index, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        delegate.setObject(index, value, targetSqlType, scaleOrLength);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[5], String.valueOf(value)));
        }
    }

    /**
     * The label is the value's class name without package when the value is non-null, else the
     * name of targetSqlType from SQLUtil; e.g. setObject(1, new Integer(5), Types.VARCHAR) is
     * labelled by the Integer class name, with value text "5".
     */
    public void setObject(int index, Object value, int targetSqlType) throws SQLException {
        delegate.setObject(index, value, targetSqlType);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(value == null ? SQLUtil.getParameterTypeName(targetSqlType) : LogUtils.getClassNameWithoutPackage(value.getClass().getName()), String.valueOf(value)));
        }
    }

    /**
     * A null value gets the fixed label strings[5] and the value text "null", which String.valueOf
     * produces.
     */
    public void setObject(int index, Object value) throws SQLException {
        delegate.setObject(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(value == null ? strings[5] : LogUtils.getClassNameWithoutPackage(value.getClass().getName()), String.valueOf(value)));
        }
    }

    /**
     * Reader, Ref, Blob, Clob and Array bindings are logged with the fixed placeholder strings[2]
     * instead of their content, so none of these objects is read or consumed for logging.
     */
    public void setCharacterStream(int index, Reader value, int length) throws SQLException {
        delegate.setCharacterStream(index, value, length);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[26], strings[2]));
        }
    }

    public void setRef(int index, Ref value) throws SQLException {
        delegate.setRef(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[17], strings[2]));
        }
    }

    public void setBlob(int index, Blob value) throws SQLException {
        delegate.setBlob(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[12], strings[2]));
        }
    }

    public void setClob(int index, Clob value) throws SQLException {
        delegate.setClob(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[27], strings[2]));
        }
    }

    public void setArray(int index, Array value) throws SQLException {
        delegate.setArray(index, value);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[1], strings[2]));
        }
    }

    /**
     * Passed straight to the driver; metadata lookups are neither timed nor logged.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return delegate.getMetaData();
    }

    public void setDate(int index, Date value, Calendar cal) throws SQLException {
        delegate.setDate(index, value, cal);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[3], String.valueOf(value)));
        }
    }

    public void setTime(int index, Time value, Calendar cal) throws SQLException {
        delegate.setTime(index, value, cal);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[4], String.valueOf(value)));
        }
    }

    public void setTimestamp(int index, Timestamp value, Calendar cal) throws SQLException {
        delegate.setTimestamp(index, value, cal);

        if (logger.isDebugEnabled()) {
            setParam(index, getParamString(strings[8], String.valueOf(value)));
        }
    }

    /**
     * The record is built by direct concatenation rather than getParamString, and it carries the
     * given typeName; a null typeName shows as "null".
     */
    public void setNull(int index, int sqlType, String typeName) throws SQLException {
        delegate.setNull(index, sqlType, typeName);

        if (logger.isDebugEnabled()) {
            setParam(index, strings[7] + typeName + "");
        }
    }

    /**
     * preprocess must run before the driver call so the start time and parameter list are
     * captured. m_rs is kept so close can close it, m_bSuccess is set only after the return
     * summary is stored, and an SQLException is saved for the log, then rethrown. postprocess runs
     * in finally on every path, including runtime exceptions, which leave m_bSuccess unchanged.
     */
    public ResultSet executeQuery() throws SQLException {
        try {
            preprocess();
            m_rs = delegate.executeQuery();

            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RETURN, getReturnString(m_rs));
            m_bSuccess = true;

            return m_rs;
        } catch (SQLException e) {
            m_exception = e;
            throw e;
        } finally {
            postprocess();
        }
    }

    /**
     * Same bracket as executeQuery, with the return summary built from the driver's update count.
     */
    public int executeUpdate() throws SQLException {
        try {
            preprocess();
            int ret = delegate.executeUpdate();

            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RETURN, getReturnString(ret));
            m_bSuccess = true;

            return ret;
        } catch (SQLException e) {
            m_exception = e;
            throw e;
        } finally {
            postprocess();
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        delegate.setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws SQLException {
        delegate.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        delegate.setEscapeProcessing(enable);
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        delegate.setQueryTimeout(seconds);
    }

    public void setCursorName(String name) throws SQLException {
        delegate.setCursorName(name);
    }

    /**
     * m_bSuccess becomes true whenever the driver call returns, whichever boolean it returns; the
     * boolean itself only goes into the return summary.
     */
    public boolean execute() throws SQLException {
        try {
            preprocess();
            boolean ret = delegate.execute();

            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RETURN, getReturnString(ret));
            m_bSuccess = true;

            return ret;
        } catch (SQLException e) {
            m_exception = e;
            throw e;
        } finally {
            postprocess();
        }
    }

    public void setFetchDirection(int dir) throws SQLException {
        delegate.setFetchDirection(dir);
    }

    public void setFetchSize(int count) throws SQLException {
        delegate.setFetchSize(count);
    }

    /**
     * Only forwarded: no parameter list is snapshotted per batch entry, and params keeps the last
     * values bound.
     */
    public void addBatch() throws SQLException {
        delegate.addBatch();
    }

    /**
     * Always throws with a message from the table; the driver is not called and nothing is
     * recorded.
     */
    public void setURL(int x, URL u) throws SQLException {
        throw new SQLException(strings[25]);
    }

    /**
     * Counts distinct recorded indexes, not the highest index.
     */
    public int getParamSize() {
        return params.size();
    }

    public String getParam(int i) {
        return (String) params.get(new Integer(i));
    }

    /**
     * Walks indexes 1 through getParamSize, looks each up in params, and appends only the present
     * ones; the result is what preprocess stores in the log context.
     */
    public String getParams() {
        StringBuffer sb = new StringBuffer();
        String value = null;

        for (int i = 1; i <= getParamSize(); i++) {
            value = getParam(i);

            if (value != null) {
                // Each entry is prefix strings[10], the index, separator strings[9], then the
                // value passed through DBUtils.decode; e.g. index 2 gives strings[10] + "2" +
                // strings[9] + decoded text.
                sb.append(strings[10] + (i < 10 ? "" + String.valueOf(i) : String.valueOf(i)) + strings[9]).append(DBUtils.decode(value));
            }
        }

        return sb.toString();
    }

    /**
     * The index is boxed as an Integer key, which getParam rebuilds for its lookup.
     */
    protected void setParam(int index, Object param) {
        params.put(new Integer(index), param);
    }

    /**
     * Joins label, the strings[0] separator and value text; the empty appends add nothing, so the
     * layout is simply label + separator + value.
     */
    protected String getParamString(String value_type, String value_value) {
        return new StringBuffer().append("").append(value_type).append(strings[0]).append(value_value).append("").toString();
    }

    /**
     * Always throws instead of asking the driver.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new SQLException(strings[6]);
    }

    /**
     * Returns the characters of data, XORing the only character in place when the input has
     * exactly one.
     */
    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys chosen by its position modulo 5,
     * then interns the result; the passed array itself is changed.
     */
    private static String decodeString(char[] encoded) {
        char[] result;
        final int length = (result = encoded).length;
        for (int i = 0, j = length; i < j; i++) {
            result[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x72 : 0x50 : 0x7b : 0x30 : 0x73);
        }
        return new String(result).intern();
    }

	/**
	 * This and the following JDBC 4 stream, NClob, NString, RowId and SQLXML setters only forward,
	 * so their bindings never appear in the logged parameter list, even with debug on.
	 */
	public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		delegate.setAsciiStream(parameterIndex, inputStream, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
		delegate.setAsciiStream(parameterIndex, inputStream);
	}

	public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		delegate.setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
		delegate.setBinaryStream(parameterIndex, inputStream);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		delegate.setBlob(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		delegate.setBlob(parameterIndex, inputStream);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		delegate.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		delegate.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		delegate.setClob(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		delegate.setClob(parameterIndex, reader);
	}

	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		delegate.setNCharacterStream(parameterIndex, reader, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		delegate.setNCharacterStream(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		delegate.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		delegate.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		delegate.setNClob(parameterIndex, value);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		delegate.setNString(parameterIndex, value);
	}

	public void setRowId(int parameterIndex, RowId value) throws SQLException {
		delegate.setRowId(parameterIndex, value);
	}

	public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {
		delegate.setSQLXML(parameterIndex, value);
	}
}
