/*
 * Wraps a driver Statement, forwarding settings and queries to it while bracketing each execute
 * call with preprocess and postprocess. Only when debug logging is enabled, that pair times the
 * call with a Stopwatch and fills LogContext with parameters, start time, outcome, SQL text and
 * elapsed time, then writes one debug entry with any captured exception. The fields m_szSQLString,
 * m_bSuccess, m_exception and m_rs carry the state of the latest execution between those steps.
 * JDBCPreparedStatement reuses this state and overrides getParams. Several JDBC 3 methods throw an
 * SQLException with a fixed message instead of forwarding.
 */
package alrarix.common.util;

import alrarix.util.logging.LogConstants;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Date;

/**
 * <pre>
 * 해당 클래스를 사용함으로써 Query의 수행시간, Parameter, 결과값을 Msg Tracking 할 수 있습니다.
 * </pre>
 * 
 */
public class JDBCStatement implements Statement {

    /**
     * Its isDebugEnabled check gates all timing and LogContext writes in preprocess and
     * postprocess.
     */
    static Logger logger = LoggerFactory.getLogger(decodeString(toXorChars("")));
    protected Statement m_Stmt = null;
    protected JDBCConnection m_JDBCConn = null;
    protected String m_szSQLString = null;
    /**
     * One stopwatch per statement, restarted by each preprocess and read by postprocess.
     */
    protected Stopwatch m_sw = new Stopwatch();
    /**
     * Reset to false by preprocess only when debug is on; postprocess reads it to choose the
     * success or fail value.
     */
    protected boolean m_bSuccess = false;
    protected Throwable m_exception;
    /**
     * Latest result set from executeQuery or getResultSet, closed by close.
     */
    protected ResultSet m_rs = null;
    private static final String strings[] = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    /**
	 * Constructor
	 */
    public JDBCStatement() {
    }

    public JDBCStatement(Statement argStmt, JDBCConnection argJDBCConn) {
        m_Stmt = argStmt;
        m_JDBCConn = argJDBCConn;
    }

    /**
     * For prepared statements, this is the only way SQL text reaches m_szSQLString, because their
     * execute methods take no SQL.
     */
    public void setSQL(String argSQL) {
        m_szSQLString = argSQL;
    }

    /**
     * The SQL is stored after preprocess but before the driver call, so postprocess logs it even
     * when the query fails.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            preprocess();
            m_szSQLString = sql;
            m_rs = m_Stmt.executeQuery(sql);
            m_bSuccess = true;
            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RETURN, getReturnString(m_rs));
            return m_rs;
        } catch (SQLException e) {
            m_exception = e;
            throw e;
        } finally {
            postprocess();
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        try {
            preprocess();
            m_szSQLString = sql;
            int ret = m_Stmt.executeUpdate(sql);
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

    /**
     * Result set errors are swallowed so the driver statement is still closed.
     */
    public void close() throws SQLException {

        if (m_rs != null) {
            try {
                m_rs.close();
            } catch (Exception e) {
            }
        }
        m_Stmt.close();
    }

    public int getMaxFieldSize() throws SQLException {
        return m_Stmt.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException {
        m_Stmt.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return m_Stmt.getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException {
        m_Stmt.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        m_Stmt.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return m_Stmt.getQueryTimeout();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        m_Stmt.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        m_Stmt.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return m_Stmt.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        m_Stmt.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        m_Stmt.setCursorName(name);
    }

    /**
     * The driver's boolean result is stored directly in m_bSuccess, which is both the summary text
     * and what postprocess reads for the outcome.
     */
    public boolean execute(String sql) throws SQLException {
        try {
            preprocess();
            m_szSQLString = sql;
            m_bSuccess = m_Stmt.execute(sql);
            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RETURN, getReturnString(m_bSuccess));
            return m_bSuccess;
        } catch (SQLException e) {
            m_exception = e;
            throw e;
        } finally {
            postprocess();
        }
    }

    /**
     * Updating m_rs means close releases the most recently fetched result set.
     */
    public ResultSet getResultSet() throws SQLException {
        m_rs = m_Stmt.getResultSet();
        return m_rs;
    }

    public int getUpdateCount() throws SQLException {
        return m_Stmt.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return m_Stmt.getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException {
        m_Stmt.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return m_Stmt.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        m_Stmt.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return m_Stmt.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return m_Stmt.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return m_Stmt.getResultSetType();
    }

    public void addBatch(String sql) throws SQLException {
        m_Stmt.addBatch(sql);
    }

    public void clearBatch() throws SQLException {
        m_Stmt.clearBatch();
    }

    /**
     * Batches skip preprocess and postprocess, so they are not timed or added to LogContext.
     */
    public int[] executeBatch() throws SQLException {
        return m_Stmt.executeBatch();
    }

    /**
     * Returns the wrapping connection given to the constructor, not the driver's own.
     */
    public Connection getConnection() throws SQLException {
        return m_JDBCConn;
    }

    /**
     * This and the following methods up to getResultSetHoldability throw with the same message and
     * never reach the driver.
     */
    public boolean getMoreResults(int current) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException(strings[0]);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public int executeUpdate(String sql, int columnIndexes[]) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public int executeUpdate(String sql, String columnNames[]) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public boolean execute(String sql, int columnIndexes[]) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public boolean execute(String sql, String columnNames[]) throws SQLException {
        throw new SQLException(strings[0]);
    }

    public int getResultSetHoldability() throws SQLException {
        throw new SQLException(strings[0]);
    }

    /**
     * Empty here; JDBCPreparedStatement overrides it with its rendered parameter list.
     */
    protected String getParams() {
        return "";
    }

    /**
     * Parameters and start time are captured before the call; m_bSuccess and m_exception are reset
     * so values from an earlier execution are not logged again.
     */
    protected void preprocess() {
        if (logger.isDebugEnabled()) {
            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_PARAMS, getParams());
            m_sw.start();
            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_StartTime, new Date(m_sw.getStartTime()));
            m_bSuccess = false;
            m_exception = null;
        }
    }

    /**
     * SQL text is added only when non-empty, and elapsed time comes from the stopwatch stopped
     * here; the debug entry carries an empty message plus m_exception, which is null after
     * success.
     */
    protected void postprocess() {
        if (logger.isDebugEnabled()) {
            m_sw.stop();
            if (m_bSuccess) {
                LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT, LogConstants.LOG_CONTEXT_VALUE_SUCESS);
            } else {
                LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT, LogConstants.LOG_CONTEXT_VALUE_FAIL);
            }
            if (m_szSQLString != null && m_szSQLString.length() > 0)
                LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL, strings[3] + m_szSQLString + "");
            LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_ElapseTime, String.valueOf(m_sw.getElapsedTime()));
            logger.debug("", m_exception);
        }
    }

    /**
     * Every path returns strings[1], so the result set is never read and its cursor stays before
     * the first row.
     */
    protected String getReturnString(java.sql.ResultSet rs) {
        try {
            if (rs == null) {
                return strings[1];
            } else {
                return strings[1];
            }
        } catch (Exception e) {
            return strings[1];
        }
    }

    /**
     * e.g. an update count of 3 gives strings[2] + "3".
     */
    protected String getReturnString(int rs) {
        return strings[2] + rs + "";
    }

    protected String getReturnString(boolean rs) {
        return strings[2] + rs + "";
    }

    /**
     * Returns the characters of data, XORing the only character in place when the input has
     * exactly one.
     */
    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys picked by position modulo 5, then
     * interns the string.
     */
    private static String decodeString(char[] encoded) {
        char[] result;
        final int l = (result = encoded).length;
        for (int k = 0, j = l; k < j; k++) {
            result[k] ^= (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 0x21 : 0x2d : 0x6b : 0x6b : 0x57);
        }

        return new String(result).intern();
    }

	public void closeOnCompletion() throws SQLException {
		m_Stmt.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return m_Stmt.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return m_Stmt.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return m_Stmt.isPoolable();
	}

	/**
	 * isWrapperFor and unwrap go to the driver statement, so an unwrapped object bypasses this
	 * class's logging.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return m_Stmt.isWrapperFor(iface);
	}

	public void setPoolable(boolean poolable) throws SQLException {
		m_Stmt.setPoolable(poolable);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return m_Stmt.unwrap(iface);
	}
}
