/*
 * Wraps a driver Connection, adds logging and statement accounting, and also runs as a Runnable
 * that prints statement counts. The constructor detects the database source; for Sybase it runs
 * session setup statements and sets a transaction-active flag held by ConnectionManagerHolder. For
 * Sybase, commit and rollback run SQL and clear that flag, and close prints a stack trace if the
 * flag is still set. addStmt and removeStmt keep a map of live statement wrappers plus live and
 * cumulative counters, all guarded by that map's lock, and run reports them every ten minutes. The
 * one-argument prepare methods wrap driver statements and write the SQL and failures to
 * LogContext. Fixed texts come from a table built by the xorChars/xorDecode pair.
 */
package alrarix.common.util;

import alrarix.jazz.ConnectionManagerHolder;
import alrarix.util.logging.LogConstants;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.sql.CallableStatement;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Implements Runnable only for the periodic statistics loop in run; the rest of the class is the
 * Connection wrapper.
 */
public class JDBCConnection implements Connection, Runnable {
	// Shared value stored for every tracked statement
	private int[] stmtMarker = new int[1];
	/**
	 * Static initializers run top to bottom, and messages near the end is ready before any
	 * constructor runs, so the constructor and other methods can use it freely; these early fields
	 * call the static decode methods directly.
	 */
	static Logger logger = LoggerFactory.getLogger(
	xorDecode(xorChars("")));
	private static int sessionSeq = 0;
	/**
	 * Read from a system property through Integer.getInteger, which falls back to 1000000 when the
	 * property is missing or not an integer; the value is appended to a Sybase setup statement.
	 */
	private static int cacheSize = Integer.getInteger(
	xorDecode(xorChars("")), 1000000);
	/**
	 * Falls back to 0 in the same way and is appended to the second setup statement.
	 */
	private static int tempLimit = Integer.getInteger(
	xorDecode(xorChars("")), 0);
	/**
	 * Boolean.getBoolean is true only when the named system property equals "true", ignoring case.
	 */
	private static boolean traceEnabled = Boolean.getBoolean(
	xorDecode(xorChars("")));
	protected Connection m_Conn;
	/**
	 * Used as a set of live statement wrappers keyed by the wrapper, and also serves as the lock
	 * for all four counters.
	 */
	protected HashMap m_hmStmt = new HashMap();
	/**
	 * The two current counts go up and down; the two totals below only ever go up.
	 */
	protected int m_nStmtCount = 0;
	protected int m_nPstmtCount = 0;
	protected int m_nTotalPstmtCount = 0;
	protected int m_nTotalStmtCount = 0;
	protected int m_nDBSource = DBSource.UNKNOWN;
	private String logPrefix;

	public JDBCConnection(Connection conn) {
		m_Conn = conn;
		try {
			// If this call throws, m_nDBSource stays UNKNOWN, so commit and rollback later go to
			// the driver instead of taking the Sybase path.
			m_nDBSource = DBUtils.getDBSource(conn);
			// Sybase gets session setup statements and explicit transaction handling
			if (m_nDBSource == DBSource.SYBASE) {
				Statement stmt = conn.createStatement();
				// The three setup statements run before the flag is set, so a failure skips the
				// flag. The catch below only logs, so construction still succeeds.
				stmt.executeUpdate(messages[6] + cacheSize);
				stmt.executeUpdate(messages[3] + tempLimit);
				stmt.executeUpdate(messages[5]);
				ConnectionManagerHolder.setTransactionActive(true);
				stmt.close();
			}
		} catch (SQLException se) {
			logger.error(messages[4], se);
		}
	}
	
	protected void addStmt(JDBCStatement stmt) {
		synchronized (m_hmStmt) {
			// A non-null marker value lets removeStmt treat a null result from remove as "not
			// tracked". Adding the same statement twice keeps one map entry but raises the
			// counters twice, so the counts can then exceed the map size.
			m_hmStmt.put(stmt, stmtMarker);
			m_nStmtCount += 1;
			m_nTotalStmtCount += 1;
		}
	}
	
	/**
	 * A JDBCCallableStatement passed with its own static type resolves to this overload and is
	 * counted as a prepared statement.
	 */
	protected void addStmt(JDBCPreparedStatement stmt) {
		synchronized (m_hmStmt) {
			m_hmStmt.put(stmt, stmtMarker);
			m_nPstmtCount += 1;
			m_nTotalPstmtCount += 1;
		}
	}
	
	protected void removeStmt(JDBCStatement stmt) {
		synchronized (m_hmStmt) {
			// The check comes before the decrement, so removing an unknown statement throws
			// CRuntimeException and leaves the counters unchanged.
			Object removed = m_hmStmt.remove( stmt );
			if( removed == null ) {
				throw new CRuntimeException(messages[2] );
			}
			m_nStmtCount -= 1;
		}
	}
	
	protected void removeStmt(JDBCPreparedStatement stmt) {
		synchronized (m_hmStmt) {
			Object removed = m_hmStmt.remove( stmt );
			if( removed == null ) {
				throw new CRuntimeException(messages[2] );
			}
			m_nPstmtCount -= 1;
		}
	}

	/**
	 * Sleeps 600000 ms (ten minutes) between reports. The loop ends only through an exception,
	 * including InterruptedException when the thread is interrupted; the stack trace is printed
	 * and the method returns.
	 */
	public void run() {
		StringBuffer buf = null;
		try {
			for (;;) {
				Thread.sleep(600000);
				buf = new StringBuffer(logPrefix);
				// Holding the map lock while reading means the live counts, map size and totals
				// come from one moment and do not interleave with addStmt or removeStmt.
				synchronized (m_hmStmt) {
					System.out.println(buf.append(messages[9])
					 .append(m_nStmtCount).append(messages[10])
					 .append(m_nPstmtCount).append(messages[11])
					 .append(m_hmStmt.size()).append(messages[8])
					 .append(m_nTotalStmtCount).append(messages[7])
					 .append(m_nTotalPstmtCount).toString() );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Statement createStatement() throws SQLException {
		// Only this no-argument overload wraps the driver statement; the two- and three-argument
		// forms below do not.
		JDBCStatement stmt = new JDBCStatement(m_Conn.createStatement(), this);
		return stmt;
	}
	
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			// String concatenation turns a null sql into the text "null" in the log context.
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL,
			 ""+messages[0]+sql+"");
			// The driver prepares the statement before it is wrapped. If it throws, the catch
			// marks the result as FAIL, logs at debug level and rethrows the same exception
			// object, so the caller sees the driver's error.
			JDBCPreparedStatement pstmt = new JDBCPreparedStatement(m_Conn.prepareStatement(sql), this);
			pstmt.setSQL(sql);
			return pstmt;
		} catch (SQLException se) {
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT,
			 LogConstants.LOG_CONTEXT_VALUE_FAIL );
			logger.debug(messages[15], se);
			throw se;
		} catch (RuntimeException re) {
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT,
			 LogConstants.LOG_CONTEXT_VALUE_FAIL );
			logger.debug(messages[14], re);
			throw re;
		}
	}
	
	/**
	 * Follows the prepareStatement pattern but wraps the driver call in a JDBCCallableStatement
	 * and logs with different message entries.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL,
			 ""+messages[0]+sql+"");
			JDBCCallableStatement pstmt = new JDBCCallableStatement(m_Conn.prepareCall(sql), this);
			pstmt.setSQL(sql);
			return pstmt;
		} catch (SQLException se) {
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT,
			 LogConstants.LOG_CONTEXT_VALUE_FAIL );
			logger.debug(messages[17], se);
			throw se;
		} catch (RuntimeException re) {
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT,
			 LogConstants.LOG_CONTEXT_VALUE_FAIL );
			logger.debug(messages[18], re);
			throw re;
		}
	}
	
	/**
	 * Records the SQL but has no FAIL marking; driver errors propagate directly.
	 */
	public String nativeSQL(String sql) throws SQLException {
		LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL,
		 ""+messages[0]+sql+"");
		return m_Conn.nativeSQL(sql);
	}
	
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		m_Conn.setAutoCommit(autoCommit);
	}
	
	public boolean getAutoCommit() throws SQLException {
		return m_Conn.getAutoCommit();
	}
	
	/**
	 * For Sybase, runs messages[16] on a new statement instead of calling the driver's commit. The
	 * flag is cleared only after that update succeeds, so a failed commit leaves the flag set.
	 */
	public void commit() throws SQLException {
		if( m_nDBSource == DBSource.SYBASE ) {
			Statement stmt = m_Conn.createStatement();
			stmt.executeUpdate(messages[16]);
			stmt.close();
			ConnectionManagerHolder.setTransactionActive(false);
		} else {
			m_Conn.commit();
		}
	}
	
	/**
	 * Same pattern as commit, using messages[12], and it also prints messages[13] to standard
	 * output after clearing the flag.
	 */
	public void rollback() throws SQLException {
		if( m_nDBSource == DBSource.SYBASE ) {
			Statement stmt2 = m_Conn.createStatement();
			stmt2.executeUpdate( messages[12] );
			stmt2.close();
			ConnectionManagerHolder.setTransactionActive(false);
			System.out.println(messages[13] );
		} else {
			m_Conn.rollback();
		}
	}
	
	public void close() throws SQLException {
		// Prints a stack trace when closing while the flag is still set
		if (m_nDBSource == DBSource.SYBASE && ConnectionManagerHolder.isTransactionActive()) {
			try {
				// Throwing and catching right here captures a stack trace that shows who called
				// close; the driver connection is closed below in either case.
				throw new RuntimeException(messages[19]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_Conn.close();
	}
	
	public boolean isClosed() throws SQLException {
		return m_Conn.isClosed();
	}
	
	public DatabaseMetaData getMetaData() throws SQLException {
		return m_Conn.getMetaData();
	}
	
	public void setReadOnly(boolean readOnly) throws SQLException {
		m_Conn.setReadOnly(readOnly);
	}
	
	public boolean isReadOnly() throws SQLException {
		return m_Conn.isReadOnly();
	}
	
	public void setCatalog(String catalog) throws SQLException {
		m_Conn.setCatalog(catalog);
	}
	
	public String getCatalog() throws SQLException {
		return m_Conn.getCatalog();
	}
	
	public void setTransactionIsolation(int level) throws SQLException {
		m_Conn.setTransactionIsolation(level);
	}
	
	public int getTransactionIsolation() throws SQLException {
		return m_Conn.getTransactionIsolation();
	}
	
	public SQLWarning getWarnings() throws SQLException {
		return m_Conn.getWarnings();
	}
	
	public void clearWarnings() throws SQLException {
		m_Conn.clearWarnings();
	}
	
	/**
	 * This overload and the two below return the driver's objects without wrapping them, so those
	 * statements are never counted or given setSQL and get no FAIL marking. prepareStatement here
	 * logs the SQL without the messages[0] prefix.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return m_Conn.createStatement(resultSetType, resultSetConcurrency);
	}
	
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL, sql );
		return m_Conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}
	
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_SQL,
		 ""+messages[0]+sql+"");
		return m_Conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}
	
	public Map getTypeMap() throws SQLException {
		return m_Conn.getTypeMap();
	}
	
	public void setTypeMap(Map map) throws SQLException  {
		m_Conn.setTypeMap(map);
	}
	
	/**
	 * This method and every one through prepareStatement(String, String[]) always throws
	 * SQLException with messages[1], so holdability, savepoints, generated keys and
	 * column-selected statements cannot be used through this wrapper.
	 */
	public int getHoldability() throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public void setHoldability(int holdability) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public Savepoint setSavepoint() throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public void releaseSavepoint(Savepoint savepoint) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public void rollback(Savepoint savepoint) throws SQLException  {
		throw new SQLException(messages[1]);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public Savepoint setSavepoint(String name) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException  {
		throw new SQLException(messages[1]);
	}
	
	/**
	 * Entries are found by position: 0 prefixes logged SQL, 1 is the unsupported-call error, 2 the
	 * unknown-statement error, 3, 5 and 6 the Sybase setup SQL, 4 the constructor error, 7 to 11
	 * the report labels, 12 and 16 the rollback and commit SQL, 13 the rollback notice, 14, 15, 17
	 * and 18 the prepare debug messages, and 19 the close warning. Reordering entries changes
	 * behavior.
	 */
	private static final String[] messages = new String[] {
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};
	// First step of decoding the encoded string constants
	private static char[] xorChars(String s) {
		// toCharArray gives a fresh array, so the caller's string stays unchanged.
		char[] cs = s.toCharArray();
		// Only a one-character array changes here. Combined with xorDecode's '>' at position 0, a
		// single character ends up XORed with 28 (0x22 ^ 0x3E).
		if (cs.length == 1) {
			cs[0] ^= '"';
		}
		return cs;
	}
	// Applies the rotating XOR key and interns the result
	private static String xorDecode(char[] cs) {
		int len = cs.length;
		for (int i = 0; i < len; ++i) {
			// The key repeats every five positions: '>', 'c', 28, '~', '"', then '>' again at
			// index 5.
			switch (i % 5) {
				case 0: cs[i] ^= '>'; break;
				case 1: cs[i] ^= 'c'; break;
				case 2: cs[i] ^= 28; break;
				case 3: cs[i] ^= '~'; break;
				default: cs[i] ^= '"'; break;
			}
		}
		// Interning makes equal decoded values share one pooled String.
		return new String(cs).intern();
	}

	/**
	 * The JDBC 4 methods from here down forward directly to the driver connection and add no
	 * logging or accounting.
	 */
	public void abort(Executor executor) throws SQLException {
		m_Conn.abort(executor);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return m_Conn.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException {
		return m_Conn.createBlob();
	}

	public Clob createClob() throws SQLException {
		return m_Conn.createClob();
	}

	public NClob createNClob() throws SQLException {
		return m_Conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return m_Conn.createSQLXML();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return m_Conn.createStruct(typeName, attributes);
	}

	public Properties getClientInfo() throws SQLException {
		return m_Conn.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		return m_Conn.getClientInfo(name);
	}

	public int getNetworkTimeout() throws SQLException {
		return m_Conn.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return m_Conn.getSchema();
	}

	public boolean isValid(int timeout) throws SQLException {
		return m_Conn.isValid(timeout);
	}

	/**
	 * isWrapperFor and unwrap below ask the driver connection, so they answer for the driver's
	 * classes rather than for this wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return m_Conn.isWrapperFor(iface);
	}

	/**
	 * Declares SQLClientInfoException, as the Connection interface does for both setClientInfo
	 * overloads.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		m_Conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		m_Conn.setClientInfo(properties);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		m_Conn.setNetworkTimeout(executor, milliseconds);
	}

	public void setSchema(String schema) throws SQLException {
		m_Conn.setSchema(schema);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return m_Conn.unwrap(iface);
	}
}
