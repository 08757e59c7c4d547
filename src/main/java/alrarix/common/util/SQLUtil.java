/*
 * Wraps JDBC access for callers. Static methods obtain and return connections in one of three
 * modes: a JNDI lookup, Spring-managed data sources, or a built-in pool. The mode is chosen by
 * flags read from system properties at class load, and Spring mode can also be switched on by
 * setDataSource. An instance binds to one connection and owns the statements and result set it
 * opens on it. The static one-shot helpers construct an instance on the caller's connection, run a
 * single query or update, and close it in finally, leaving the connection to the caller, while
 * temp tables created through an instance are recorded and dropped when it is closed.
 */
package alrarix.common.util;

import alrarix.jazz.ConnectionManagerHolder;
import alrarix.util.logging.LogConstants;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Stack;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.web.context.ContextLoader;

/**
 * SQL statement helper
 * 		a) can set to auto close statements or manually close them
 * 		b) has multiple helper methods for common branching logics (e.g, checking existence) 
 */
public final class SQLUtil {
		
	/**
	 * Key under which the current thread's instance is stored in ThreadContext by
	 * setContextSQLUtil and read back by getContextSQLUtil; assigned in the static block.
	 */
	public static String THREAD_CONTEXT_KEY;
	public static String LOG_CONTEXT_KEY_SQL;
	public static String LOG_CONTEXT_KEY_PARAMS;
	public static String LOG_CONTEXT_KEY_ElapseTime;
	public static String LOG_CONTEXT_KEY_RESULT;
	/**
	 * Selects EJB mode; checked before s_bUseSpring in checkoutConnection and checkinConnection,
	 * so if both flags are true the EJB path wins.
	 */
	public static boolean s_bUseEJB;
	/**
	 * Selects Spring mode when s_bUseEJB is false; read from a system property at load and forced
	 * to true by setDataSource. When both flags are false the built-in pool is used.
	 */
	public static boolean s_bUseSpring;
	/**
	 * Name looked up through JNDI in EJB mode when the caller passes the default data-source key.
	 */
	public static String s_szDefaultJDBCDataSourceName;
	/**
	 * When true, a failing temp-table statement in executeTempStatement prints its SQL and reports
	 * one affected row instead of throwing.
	 */
	public static boolean s_bMockupTest;
	/**
	 * Bit flags for _close; each is a distinct power of two so they can be OR-ed together.
	 * CLOSE_ALL is 31 = 1+2+4+8+16, which selects all five resources.
	 */
	private static final int CLOSE_RS = 1;
	private static final int CLOSE_STMT = 2;
	private static final int CLOSE_PSTMT = 4;
	private static final int CLOSE_TEMP_PSTMT = 8;
	private static final int CLOSE_CSTMT = 16;
	private static final int CLOSE_ALL = 31;
	
	protected static Logger logger;
	/**
	 * Data source used in Spring mode for the default key; it is shared by all instances and set
	 * through setDataSource.
	 */
	protected static DataSource dataSource;
	
	/**
	 * Instance setter that writes static state, so injecting one bean switches every caller in the
	 * class loader to Spring mode with this data source.
	 */
	public void setDataSource(DataSource ds){
		dataSource = ds;
		s_bUseSpring = true;
	}
	/**
	 * Passes strings[3] as the default data-source key, which the overload below compares against
	 * to pick the configured default.
	 */
	public static Connection checkoutConnection() throws SQLException 
	{
		return checkoutConnection(strings[3]);
	}
	
	/**
	 * Returns a connection from the mode selected by the static flags. In EJB mode the default key
	 * is replaced by s_szDefaultJDBCDataSourceName before the JNDI lookup. In Spring mode the
	 * default key uses the injected data source, and any other name is fetched as a bean from the
	 * current web application context. Connections from the EJB and Spring paths are wrapped in
	 * JDBCConnection; the pool path returns what the pool hands out.
	 */
	public static Connection checkoutConnection(String szJNDIDataSourceName) throws SQLException 
	{
		// A. EJB Call is on
		if(s_bUseEJB)
		{
			DataSource dataSourceTmp = null;
			// A. try EJB 
			try {
				szJNDIDataSourceName = strings[3].equals(szJNDIDataSourceName) ? s_szDefaultJDBCDataSourceName : szJNDIDataSourceName;
				dataSourceTmp = (DataSource)JNDIUtil.lookup(szJNDIDataSourceName);
			} catch (NamingException ne){
				ne.printStackTrace();
				// The naming failure is kept as the cause, so callers that only catch SQLException
				// still see the original exception.
				throw (SQLException)new SQLException(ne.getMessage()).initCause(ne);
			}
			return new JDBCConnection(dataSourceTmp.getConnection());
		}
		// B. Spring transaction is on.
		if(s_bUseSpring){
			Connection connection = null;
			try{				
				if(strings[3].equals(szJNDIDataSourceName)) {
					// DataSourceUtils returns the connection bound to the current Spring
					// transaction if there is one, so calls made within one transaction share it.
					connection = DataSourceUtils.getConnection(dataSource);
				}else {
					DataSource datasourceTmp = null;
					ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
					datasourceTmp = (DataSource)ctx.getBean(szJNDIDataSourceName);
					connection = DataSourceUtils.getConnection(datasourceTmp);
	            }
			}catch(Exception e){
                // Any failure here, including a missing web context or bean, is reported as one
                // SQLException naming the data source.
                throw new SQLException(strings[4] + szJNDIDataSourceName + strings[2]);
            }
			return new JDBCConnection(connection);
			
		}
		// C. otherwise the built-in connection pool.
		else{
			return (JDBCConnectionPool.getInstance(szJNDIDataSourceName)).checkOutConnection();
		}
	}

	
	/**
	 * Commits before releasing the connection to the default data source.
	 */
	public static void checkinConnection(Connection conn) 
	{
		checkinConnection(conn, true);
	}
	
	/**
	 * release connection back to pool 
	 * @param conn
	 * @param bCommit
	 */
	public static void checkinConnection(Connection conn, boolean bCommit) 
	{
		checkinConnection(strings[3], conn, bCommit);
	}
	
	public static void checkinConnection(String szJNDIDataSourceName, Connection conn) 
	{
		checkinConnection(szJNDIDataSourceName, conn, true);
	}

	/**
	 * Ends the connection's unit of work and hands it back in the same mode it was checked out
	 * from. A commit failure is held rather than thrown at once, so the connection is still closed
	 * or released before it is rethrown. Rollback failures are logged inside rollback and not
	 * rethrown. A null connection does nothing. The data-source name used at checkout should be
	 * passed here so Spring and pool mode release the connection to the right source.
	 */
	public static void checkinConnection(String szJNDIDataSourceName, Connection conn, boolean bCommit) 
	{
		if(conn == null){
			return;
		}
				
		EJBException commitError = null;
		if(bCommit){
			try {
				commit(conn);
			} catch(EJBException e) {
				commitError = e;
			}
		} else{
			rollback(conn);
		}
		
		if(s_bUseEJB) 
		{
			try
			{
				// In EJB mode closing the connection is how it is handed back; any failure becomes
				// an EJBException.
				conn.close();
			}
			catch(Exception e)
			{
				throw new EJBException(e);
			}			
		}
		else if(s_bUseSpring) 
		{
			try
			{
				DataSource dataSourceTmp = null;
				ApplicationContext ctx = null;
	      
				// Same default-key rule as checkoutConnection: the default key uses the injected
				// data source, and any other name is looked up as a bean.
				if(strings[3].equals(szJNDIDataSourceName)) {
					dataSourceTmp = dataSource;
				}else{
					ctx = ContextLoader.getCurrentWebApplicationContext();
					dataSourceTmp = (DataSource)ctx.getBean(szJNDIDataSourceName);
				}
				
				// if this operation is not under transaction, Connection is not released by Spring.
				if(! SpringTransactionUtil.isConnectionInTransaction()) {
					DataSourceUtils.releaseConnection(conn, dataSourceTmp);
				}
				
			}
			catch(Exception ne)
			{
				throw new EJBException(ne);
			}						
		}
		else
		{
			(JDBCConnectionPool.getInstance(szJNDIDataSourceName)).checkinConneciton(conn);
		}
		// Rethrown only after the connection has been handed back, so a commit failure does not
		// keep the connection checked out.
		if(commitError != null) throw commitError;
	}
	
	/**
	 * A null connection is a no-op. A failed commit is logged, printed to standard error and
	 * rethrown unchecked as EJBException, which checkinConnection relies on when it defers the
	 * failure.
	 */
	public static void commit(Connection conn) 
	{
		try
		{
			if(conn != null){
				conn.commit();
			}
		}
		catch(SQLException e)
		{
			logger.error(new java.util.Date() + " " + e.getMessage(), e);
			System.err.println(new java.util.Date() + " " + e.getMessage());		
			e.printStackTrace();
			throw new EJBException(e);
		}
	}
	
	/**
	 * Unlike commit, a failed rollback is only logged and printed, and the caller never sees it.
	 */
	public static void rollback(Connection conn) 
	{
		try
		{
			if(conn != null){
				conn.rollback();
			}
		}
		catch(SQLException e)
		{
			logger.error(new java.util.Date() + " " + e.getMessage(), e);
			System.err.println(new java.util.Date() + " " + e.getMessage());		
			e.printStackTrace();
		}
	}
	
	/**
	 * In Spring mode the result is the static value set through setDbSource, which is
	 * DBSource.UNKNOWN until then; otherwise it comes from the default pool instance.
	 */
	public static int getDBSource() 
	{
		if(SQLUtil.s_bUseSpring){
			// TODO generate different instance?
			return SQLUtil.getDbSource();
		}else{
			return (JDBCConnectionPool.getInstance()).getDBSource();
		}
	}

	/**
	 * @param szJNDIDataSourceName
	 * @return the database type of the given data source
	 */
	public static int getDBSource(String szJNDIDataSourceName)
	{
		// In Spring mode the data-source name is ignored and the single static value is returned.
		if(SQLUtil.s_bUseSpring){
			// TODO generate different instance?
			return SQLUtil.getDbSource();
		}else{
			return (JDBCConnectionPool.getInstance(szJNDIDataSourceName)).getDBSource();	
		}			
	}
	
	/**
	 * Finds the database type from the statement's own connection.
	 */
	public static void setLongString(PreparedStatement ps, int paramIndex, String strVar) throws SQLException 
	{
		try
		{
			setLongString(ps, paramIndex, strVar, ps.getConnection());
		}
		catch(AbstractMethodError e)
		{
			// driver without getConnection(): fall back to a plain string
			ps.setString(paramIndex, DBUtils.encode(strVar));
		}
	}

	/**
	 * For DBSource.ORACLE8X and SYBASE the encoded text is bound as a character stream together
	 * with its length. Every other database type gets a plain setString. A null encoding result is
	 * replaced before the stream is built, so neither the reader nor the length is taken from
	 * null.
	 */
	public static void setLongString(PreparedStatement ps, int paramIndex, String strVar, Connection conn) throws SQLException 
	{
		int dbSource = DBUtils.getDBSource(conn);
		if(dbSource == DBSource.ORACLE8X || dbSource == DBSource.SYBASE) 
		{
			String tmpStr = DBUtils.encode(strVar);
			tmpStr = (tmpStr == null) ? "" : tmpStr;
			java.io.Reader reader = new StringReader(tmpStr);
			ps.setCharacterStream(paramIndex, reader, tmpStr.length());
		}
		else
		{
			ps.setString(paramIndex, DBUtils.encode(strVar));
		}
	}
	
	/**
	 * A null timestamp is bound as SQL NULL of type TIMESTAMP instead of passing null to
	 * setTimestamp.
	 */
	public static void setTimestamp(PreparedStatement ps, int paramIndex, Timestamp timestamp) throws SQLException 
	{
		if(timestamp == null) 
		{
			ps.setNull(paramIndex, Types.TIMESTAMP);
		}
		else
		{
			ps.setTimestamp(paramIndex, timestamp);
		}
	}


	/**
	 * Returns the column value, decoding String values.
	 * 
	 * @param tempRs
	 * @param paramIndex
	 */
	public static Object getObject(ResultSet tempRs, int paramIndex) throws SQLException 
	{
		// Only String values are decoded; all other values, including nulls, are returned as the
		// driver gives them.
		Object obj = tempRs.getObject(paramIndex);
		if(obj instanceof String) {
			obj = DBUtils.decode((String)obj);
		}
		return obj;
	}
	
	// Helper Methods
	public static boolean existRecord(String sql, Connection con) throws SQLException 
	{
		// The helpers from here on share one pattern. Each wraps the caller's connection in a new
		// instance, runs one operation, and closes the instance in finally, so its statements,
		// result set and any temp tables are released even on failure. The connection itself stays
		// open for the caller. Constructing the instance also makes it the thread's context
		// instance.
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.existRecord(sql);
		}
		finally 
		{
			util.close();
		}
	}

	public static boolean existRecord(String sql, String column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			// The value is bound at placeholder 1 and checked with existPSRecord, which reads at
			// most one row.
			PreparedStatement ps = util.getPreparedStatement(DBUtils.encode(sql));
			ps.setString(1, DBUtils.encode(column));
			return util.existPSRecord();
		}
		finally 
		{
			util.close();
		}
	}

	public static boolean existRecord(String sql, long column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			PreparedStatement ps = util.getPreparedStatement(DBUtils.encode(sql));
			ps.setLong(1, column);
			return util.existPSRecord();
		}
		finally 
		{
			util.close();
		}
	}

	/**
	 * Returns 0 when the query yields no row.
	 */
	public static int selectOneRecordInt(String sql, int column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordInt(sql , column);
		}
		finally 
		{
			util.close();
		}
	}

	public static int selectOneRecordInt(String sql, int column, String param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordInt(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static int selectOneRecordInt(String sql, int column, long param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordInt(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static int selectOneRecordInt(String sql, int column, Object[] param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordInt(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static long selectOneRecordLong(String sql, int column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordLong(sql, column);
		}
		finally 
		{
			util.close();
		}
	}

	public static long selectOneRecordLong(String sql, int column, String param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordLong(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static long selectOneRecordLong(String sql, int column, long param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordLong(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static long selectOneRecordLong(String sql, int column, Object[] param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordLong(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}
	public static float selectOneRecordFloat(String sql, int column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordFloat(sql, column);
		}
		finally 
		{
			util.close();
		}
	}

	public static float selectOneRecordFloat(String sql, int column, String param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordFloat(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static float selectOneRecordFloat(String sql, int column, long param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordFloat(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static float selectOneRecordFloat(String sql, int column, Object[] param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordFloat(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static String selectOneRecordString(String sql, int column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordString(sql, column);
		}
		finally 
		{
			util.close();
		}
	}

	public static String selectOneRecordString(String sql, int column, String param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordString(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static String selectOneRecordString(String sql, int column, long param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordString(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}

	public static String selectOneRecordString(String sql, int column, Object[] param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordString(sql, column, param);
		}
		finally 
		{
			util.close();
		}
	}
	
	public static Object selectOneRecordObject(String sql, int column, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.selectOneRecordObject(sql, column);
		}
		finally 
		{
			util.close();
		}
	}

	/**
	 * Returns the update count from Statement.executeUpdate.
	 */
	public static int update(String sql, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			return util.update(sql);
		}
		finally 
		{
			util.close();
		}
	}

	public static int updatePreparedStatement(String sql, String param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			// The single parameter goes to placeholder 1 and is encoded like every other String
			// bound in this class.
			PreparedStatement ps = util.getPreparedStatement(sql);
			ps.setString(1, DBUtils.encode(param));
			return util.updatePreparedStatement();
		}
		finally 
		{
			util.close();
		}
	}

	public static int updatePreparedStatement(String sql, long param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			PreparedStatement ps = util.getPreparedStatement(sql);
			ps.setLong(1, param);
			return util.updatePreparedStatement();
		}
		finally 
		{
			util.close();
		}
	}

	/**
	 * On a binding failure the log context's SQL result is set to the fail value and the exception
	 * is logged at debug level, then rethrown unchanged.
	 */
	public static void setPreparedStatement(PreparedStatement ps,  Object[] param) throws SQLException
	{
		try{
			setPreparedStatement(ps, param, 1);
		}catch(SQLException sqle){			
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_SQL_RESULT, LogConstants.LOG_CONTEXT_VALUE_FAIL);
			logger.debug(strings[1], sqle);
			throw sqle;
		}
	}
	
  /**
   * Binds each element by its runtime type to placeholder i + parameterStartIndex. With param
   * {"a", 5L} and a start of 1 this calls setString(1, encoded "a") and then setLong(2, 5); with a
   * start of 3 the indexes are 3 and 4. A null array binds nothing. A null element fails every
   * instanceof test and reaches setObject, as do types not listed here, such as BigDecimal.
   */
  public static void setPreparedStatement(PreparedStatement ps, Object[] param, int parameterStartIndex) throws SQLException {
    
    if(param == null){
      return;
    }
    
    int i;
    for(i = 0; i < param.length; i++){
      if(param[i] instanceof java.lang.String) {
        ps.setString(i + parameterStartIndex, DBUtils.encode((String)param[i]));
      }else if(param[i] instanceof java.lang.Long){
        ps.setLong(i + parameterStartIndex, ((Long)param[i]).longValue());
      } else if(param[i] instanceof java.sql.Timestamp){
        ps.setTimestamp(i + parameterStartIndex, (java.sql.Timestamp)param[i]);
      } else if(param[i] instanceof java.sql.Date){
        ps.setDate(i + parameterStartIndex, (java.sql.Date)param[i]);
      } else if(param[i] instanceof java.lang.Integer){
        ps.setInt(i + parameterStartIndex, ((Integer)param[i]).intValue());
      } else if(param[i] instanceof java.lang.Double){
        ps.setDouble(i + parameterStartIndex, ((Double)param[i]).doubleValue());
      } else if(param[i] instanceof java.lang.Short){
        ps.setShort(i + parameterStartIndex, ((Short)param[i]).shortValue());
      } else if(param[i] instanceof java.lang.Float){
        ps.setFloat(i + parameterStartIndex, ((Float)param[i]).floatValue());
      } else if(param[i] instanceof java.lang.Boolean){
        ps.setBoolean(i + parameterStartIndex, ((Boolean)param[i]).booleanValue());
      } else if(param[i] instanceof java.lang.Byte){
        ps.setByte(i + parameterStartIndex, ((Byte)param[i]).byteValue());
      } else if(param[i] instanceof java.sql.Time){
        ps.setTime(i + parameterStartIndex, (java.sql.Time)param[i]);
      } else {
        ps.setObject(i + parameterStartIndex, param[i]);
      }
    }
  }
	
	/**
	 * return parameter type defined by java.sql.Types
	 */
	public static String getParameterTypeName(int type){
		// Maps a java.sql.Types code to a name from the strings table. Several codes share one
		// entry: the three binary types, CHAR, VARCHAR and LONGVARCHAR, NUMERIC and DECIMAL, and
		// FLOAT and DOUBLE. Any code not listed returns strings[23].
		switch(type){
			case java.sql.Types.BIT: return strings[27];
			case java.sql.Types.TINYINT: return strings[11];
			case java.sql.Types.BIGINT: return strings[7];
			case java.sql.Types.LONGVARBINARY: return strings[16];
			case java.sql.Types.VARBINARY: return strings[16];
			case java.sql.Types.BINARY: return strings[16];
			case java.sql.Types.LONGVARCHAR: return strings[28];
			case java.sql.Types.NULL: return strings[18];
			case java.sql.Types.CHAR: return strings[28];
			case java.sql.Types.NUMERIC: return strings[26];
			case java.sql.Types.DECIMAL: return strings[26];
			case java.sql.Types.INTEGER: return strings[9];
			case java.sql.Types.SMALLINT: return strings[24];
			case java.sql.Types.FLOAT: return strings[22];
			case java.sql.Types.REAL: return strings[30];
			case java.sql.Types.DOUBLE: return strings[22];
			case java.sql.Types.VARCHAR: return strings[28];
			case java.sql.Types.BOOLEAN: return strings[12];
			case java.sql.Types.DATALINK: return strings[15];
			case java.sql.Types.DATE: return strings[29];
			case java.sql.Types.TIME: return strings[25];
			case java.sql.Types.TIMESTAMP: return strings[10];
			case java.sql.Types.OTHER: return strings[17];
			case java.sql.Types.JAVA_OBJECT: return strings[19];
			case java.sql.Types.DISTINCT: return strings[8];
			case java.sql.Types.STRUCT: return strings[13];
			case java.sql.Types.ARRAY: return strings[14];
			case java.sql.Types.BLOB: return strings[20];
			case java.sql.Types.CLOB: return strings[21];
		}
		return strings[23];
	}
	
	/**
	 * Binds all parameters through setPreparedStatement, so a binding failure is logged and marked
	 * in the log context before it propagates.
	 */
	public static int updatePreparedStatement(String sql, Object[] param, Connection con) throws SQLException 
	{
		SQLUtil util = new SQLUtil(con);
		try 
		{
			PreparedStatement ps = util.getPreparedStatement(sql);
			setPreparedStatement(ps, param);
			return util.updatePreparedStatement();
		}
		finally
		{
			util.close();
		}
	}
	
	/**
	 * Returns the instance most recently constructed on a connection on this thread, or most
	 * recently passed through executeQueryWithMaxRows(SelectQuery, int); the cast assumes only
	 * instances of this class are stored under the key.
	 */
	public static SQLUtil getContextSQLUtil(){
		return (SQLUtil)ThreadContext.get(THREAD_CONTEXT_KEY);
	}
	
	public static void setContextSQLUtil(SQLUtil sqlUtil){
		ThreadContext.put(THREAD_CONTEXT_KEY, sqlUtil);
	}
	/**
	 * The single connection this instance works on; it is never closed by this class.
	 */
	private Connection m_Conn = null;
	/**
	 * Main prepared statement. It is replaced by getPreparedStatement and by the parameterised
	 * select methods, and executed by executePS, existPSRecord and updatePreparedStatement.
	 */
	private PreparedStatement m_Pstmt = null;
	/**
	 * Separate slot for temp-table statements, so creating or dropping a temp table does not close
	 * the main prepared statement.
	 */
	private PreparedStatement m_TempPstmt = null;
	private Statement m_Stmt = null;
	/**
	 * Latest result set. It is returned to callers but still owned here, and it is closed by the
	 * next auto-closing query or by close.
	 */
	private ResultSet m_Rs = null;
	private CallableStatement m_Cstmt = null;
	// If true, resources of the previous statement are closed before each new query
	private boolean m_bCloseState = true;
	/**
	 * Names of temp tables created through executeTempStatement; the stack is created on first use
	 * and emptied most-recent-first by close.
	 */
	private Stack m_stackTempTable = null;	
	/**
	 * Shared by all instances and consulted only in Spring mode.
	 */
	private static int dbSource;
	/**
	 * Fixed strings for keys, messages and SQL text, rebuilt by unmask at class load. Methods
	 * refer to them only by index, so the order of the entries must not change.
	 */
	private static final String[] strings = {
		unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
		unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars(""))
	};

	static {
		// Runs after the strings table above, because static initializers run in textual order.
		// Boolean.getBoolean is true only when the named system property equals "true", ignoring
		// case, so an unset property leaves that mode off.
		THREAD_CONTEXT_KEY = unmask(toMaskedChars(""));
		LOG_CONTEXT_KEY_SQL = unmask(toMaskedChars(""));
		LOG_CONTEXT_KEY_PARAMS = unmask(toMaskedChars(""));
		LOG_CONTEXT_KEY_ElapseTime = unmask(toMaskedChars(""));
		LOG_CONTEXT_KEY_RESULT = unmask(toMaskedChars(""));
		s_bUseEJB = Boolean.getBoolean(unmask(toMaskedChars("")));
		s_bUseSpring = Boolean.getBoolean(unmask(toMaskedChars("")));
		// The second unmasked value is the fallback used when the property is not set.
		s_szDefaultJDBCDataSourceName = System.getProperties().getProperty(unmask(toMaskedChars("")),
				unmask(toMaskedChars("")));
		s_bMockupTest = Boolean.getBoolean(unmask(toMaskedChars("")));
		logger = LoggerFactory.getLogger(unmask(toMaskedChars("")));
		dataSource = null;
		dbSource = DBSource.UNKNOWN;
	}
	
	/**
	 * Reuses an existing statement; a new one is created only after _close has cleared m_Stmt.
	 */
	private void setStatement() throws SQLException 
	{
		if(m_Stmt == null){
			m_Stmt = m_Conn.createStatement();
		}
	}
	
	/**
	 * The result set type and concurrency take effect only when a new statement is created here;
	 * an existing statement keeps its own settings.
	 */
	private void setStatement(int iResultset, int iConcurrency) throws SQLException 
	{
		if(m_Stmt == null){
			m_Stmt = m_Conn.createStatement(iResultset, iConcurrency);
		}
	}
	
	/**
	 * With auto close off nothing is closed here, so resources from earlier calls stay open until
	 * close or sclose.
	 */
	private void checkClose(int iCloseTemp) 
	{
		if(m_bCloseState){
			_close(iCloseTemp);
		}
	}
	
	/**
	 * Closes each resource whose flag bit is set in param and nulls its field. For sclose's value
	 * 6 (CLOSE_STMT | CLOSE_PSTMT), 6 & 1 is 0 so the result set is kept, while 6 & 2 and 6 & 4
	 * match. Close failures are logged and printed but not thrown, and the field is cleared either
	 * way so the next call starts fresh.
	 */
	private void _close(int param) 
	{		
		if(m_Rs != null && (param&CLOSE_RS) == CLOSE_RS) 
		{
			try
			{
				m_Rs.close();
			}
			catch(SQLException sqle)
			{
				logger.error(new java.util.Date() + " " + sqle.getMessage(), sqle);
				sqle.printStackTrace();				
			}
			m_Rs = null;
		}
		if(m_Stmt != null && (param&CLOSE_STMT) == CLOSE_STMT) 
		{
			try 
			{
				m_Stmt.close();
			} 
			catch(SQLException sqle)
			{
				logger.error(new java.util.Date() + " " + sqle.getMessage(), sqle);
				sqle.printStackTrace();			
			}
			m_Stmt = null;
		}
		if(m_Pstmt != null && (param&CLOSE_PSTMT) == CLOSE_PSTMT) 
		{
			try 
			{
				m_Pstmt.close();
			} 
			catch(SQLException sqle) 
			{				
				logger.error(new java.util.Date() + " " + sqle.getMessage(), sqle);
				sqle.printStackTrace();			
			}
			m_Pstmt = null;
		}
		if(m_TempPstmt != null && (param&CLOSE_TEMP_PSTMT) == CLOSE_TEMP_PSTMT) 
		{
			try 
			{
				m_TempPstmt.close();
			} 
			catch(SQLException sqle)
			{		
				logger.error(new java.util.Date() + " " + sqle.getMessage(), sqle);
				sqle.printStackTrace();
			}
			m_TempPstmt = null;
		}
		if(m_Cstmt != null && (param&CLOSE_CSTMT) == CLOSE_CSTMT) 
		{
			try
			{
				m_Cstmt.close();
			} 
			catch(SQLException sqle) 
			{			
				logger.error(new java.util.Date() + " " + sqle.getMessage(), sqle);
				sqle.printStackTrace();								
			}
			m_Cstmt = null;
		}				
	}

	/**
	 * Leaves m_Conn null and does not register the instance with the thread context.
	 */
	protected SQLUtil() 
	{
		
	}
	
	/**
	 * Every instance built on a connection replaces the thread's context instance, so nested
	 * helper calls change what getContextSQLUtil returns.
	 */
	public SQLUtil(Connection con) 
	{
		m_Conn = con;
		setContextSQLUtil(this);
	}
	
	/**
	 * Passing false for bCloseState keeps earlier statements and result sets open across queries
	 * until close is called.
	 */
	public SQLUtil(Connection con, boolean bCloseState) 
	{
		this(con);
		m_bCloseState = bCloseState;
	}
	
	/**
	 * If true, resources of the previous statement are closed before each new query.
	 */
	public void setAutoClose(boolean bCloseState){
		m_bCloseState = bCloseState;
	}
	
	/**
	 * If true, resources of the previous statement are closed before each new query.
	 */
	public boolean getAutoClose(){
		return m_bCloseState;
	}
	
	/**
	 * Clears earlier resources if auto close is on, then runs the encoded query on the shared
	 * statement; the returned result set stays owned by this instance.
	 */
	public ResultSet executeQuery(String query) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs;
	}
	
	/**
	 * The query string is encoded inside getPreparedStatement, so only the parameter is encoded
	 * here.
	 */
	public ResultSet executePSQuery(String query, String param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		PreparedStatement ps = getPreparedStatement(query);
		ps.setString(1, DBUtils.encode(param));
		return executePS();
	}
	
	public ResultSet executeQuery(String query, int iResultset, int iConcurrency) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement(iResultset, iConcurrency);
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs;
	}
	
	/**
	 * The statement is always forward-only; only the concurrency is chosen by the caller.
	 */
	public ResultSet executeQuery(String query, int iConcurrency) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement(ResultSet.TYPE_FORWARD_ONLY, iConcurrency);
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs;
	}
	
	/**
	 * The row limit stays on the statement, so with auto close off, later queries that reuse it
	 * keep the limit.
	 */
	public ResultSet executeQueryWithMaxRows(String query, int iMaxRows) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Stmt.setMaxRows(iMaxRows);
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs;
	}
	
	/**
	 * Fetch size is a hint to the driver about how many rows to fetch per round trip, and like max
	 * rows it persists on a reused statement.
	 */
	public ResultSet executeQueryWithFetchSize(String query, int iFetchSize) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Stmt.setFetchSize(iFetchSize);
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs;
	}
	
	/**
	 * Executes the current prepared statement as a query.
	 */
	public ResultSet executePS() throws SQLException 
	{
		// Runs m_Pstmt as the caller bound it and does not close earlier resources, so
		// getPreparedStatement and parameter binding must come first.
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs;
	}
	
	/**
	 * Executes the current prepared statement as a query, limited to the given number of rows.
	 */
	public ResultSet executePSWithMaxRows(int iMaxRows) throws SQLException 
	{
		// Same precondition as executePS; the limit stays on m_Pstmt for later executions.
		m_Pstmt.setMaxRows(iMaxRows);
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs;
	}
	
	public ResultSet executeQuery(SelectQuery sq) throws SQLException 
	{
		// Uses the query's own stored row limit.
		return executeQueryWithMaxRows(sq, sq.getMaxRow());
	}
	
	public ResultSet executeQueryWithMaxRow(SelectQuery sq, int iMaxRows) throws SQLException 
	{
		// The limit is stored into the query object, so it remains there for later calls that read
		// sq.getMaxRow().
		sq.setMaxRow(iMaxRows);
		return executeQueryWithMaxRows(sq, sq.getMaxRow());
	}
	
	/**
	 * Uses a prepared statement when the query carries where parameters and a plain statement
	 * otherwise. A limit of 0 or less sets no row limit in either path. The prepared path does not
	 * call checkClose, so only the previous prepared statement is closed, through
	 * getPreparedStatement. The where parameters are bound here only while no temp table has been
	 * recorded on this instance.
	 */
	public ResultSet executeQueryWithMaxRows(SelectQuery sq, int iMaxRows) throws SQLException 
	{
		// Re-registers this instance as the thread's context instance before running the query.
		setContextSQLUtil(this);
		if(sq.getWherePSObject().length != 0) 
		{
			m_Pstmt = getPreparedStatement(sq.toString());
			if(iMaxRows > 0)
			{
				m_Pstmt.setMaxRows(iMaxRows);
			}
			if(m_stackTempTable == null) 
			{
				setPreparedStatement(m_Pstmt, sq.getWherePSObject());
			}
			m_Rs = m_Pstmt.executeQuery();
			return m_Rs;
		} 
		else 
		{
			checkClose(CLOSE_ALL);
			setStatement();
			if(iMaxRows > 0) 
			{
				m_Stmt.setMaxRows(iMaxRows);
			}
			
			m_Rs = m_Stmt.executeQuery(DBUtils.encode(sq.toString()));
			return m_Rs;
		}
	}	
	/**
	 * Always binds the query's where parameters and always sets the limit; under JDBC a limit of 0
	 * means no limit.
	 */
	public ResultSet executePSWithMaxRows(SelectQuery sq, int iMaxRows) throws SQLException 
	{
		m_Pstmt = getPreparedStatement(sq.toString());
		setPreparedStatement(m_Pstmt, sq.getWherePSObject());
		m_Pstmt.setMaxRows(iMaxRows);
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs;
	}
	
	/**
	 * Auto close applies first, then the encoded statement runs and its update count is returned.
	 */
	public int update(String query) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		return m_Stmt.executeUpdate(DBUtils.encode(query));
	}
	
	/**
	 * Reads only the first row and returns null when there is none. A String value passes through
	 * DBUtils.convertString, whereas the static getObject uses DBUtils.decode.
	 */
	public Object selectOneRecordObject(String query, int column) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		Object obj = null;
		if(m_Rs.next()) 
		{
			obj = m_Rs.getObject(column);
			if(obj instanceof String) {
				obj = DBUtils.convertString((String)obj);
			}
		}
		return obj;
	}
	
	/**
	 * Reads the column from the first row only. No row gives 0, which callers cannot tell apart
	 * from a stored 0, and JDBC getInt also returns 0 for SQL NULL.
	 */
	public int selectOneRecordInt(String query, int column) throws SQLException {
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		if(m_Rs.next()) {
			return m_Rs.getInt(column);
		}
		return 0;
	}
	
	public int selectOneRecordInt(String query, int column, String param) throws SQLException {
		checkClose(CLOSE_ALL);
		// Prepared directly rather than through getPreparedStatement; with auto close on,
		// checkClose has already closed the previous statement.
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setString(1, DBUtils.encode(param));
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getInt(column);
		}
		return 0;
	}
	
	public int selectOneRecordInt(String query, int column, long param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setLong(1, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getInt(column);
		}
		return 0;
	}
	
	public int selectOneRecordInt(String query, int column, Object[] param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		setPreparedStatement(m_Pstmt, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getInt(column);
		}
		return 0;
	}
	
	/**
	 * Same first-row rule as selectOneRecordInt: the result is 0L when there is no row or the
	 * value is SQL NULL.
	 */
	public long selectOneRecordLong(String query, int column) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		if(m_Rs.next()) {
			return m_Rs.getLong(column);
		}
		return 0L;
	}
	
	public long selectOneRecordLong(String query, int column, String param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setString(1, DBUtils.encode(param));
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) {
			return m_Rs.getLong(column);
		}
		return 0L;
	}
	
	public long selectOneRecordLong(String query, int column, long param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setLong(1, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) {
			return m_Rs.getLong(column);
		}
		return 0L;
	}
	
	public long selectOneRecordLong(String query, int column, Object[] param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		setPreparedStatement(m_Pstmt, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getLong(column);
		}
		return 0L;
	}
	
	/**
	 * The result is 0F when there is no row or the value is SQL NULL.
	 */
	public float selectOneRecordFloat(String query, int column) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		if(m_Rs.next()) 
		{
			return m_Rs.getFloat(column);
		}
		return 0F;
	}
	
	public float selectOneRecordFloat(String query, int column, String param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setString(1, DBUtils.encode(param));
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getFloat(column);
		}
		return 0F;
	}
	
	public float selectOneRecordFloat(String query, int column, long param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setLong(1, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getFloat(column);
		}
		return 0F;
	}
	
	public float selectOneRecordFloat(String query, int column, Object[] param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		setPreparedStatement(m_Pstmt, param);
		m_Rs = m_Pstmt.executeQuery();
		if(m_Rs.next()) 
		{
			return m_Rs.getFloat(column);
		}
		return 0F;
	}
	
	/**
	 * Returns null when there is no row; otherwise the first row's value goes through
	 * DBUtils.convertString.
	 */
	public String selectOneRecordString(String query, int column) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		setStatement();
		m_Rs = m_Stmt.executeQuery(DBUtils.encode(query));
		return m_Rs.next() ? DBUtils.convertString(m_Rs.getString(column)) : null;
	}
	
	public String selectOneRecordString(String query, int column, String param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setString(1, DBUtils.encode(param));
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs.next() ? DBUtils.convertString(m_Rs.getString(column)) : null;
	}
	
	public String selectOneRecordString(String query, int column, long param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		m_Pstmt.setLong(1, param);
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs.next() ? DBUtils.convertString(m_Rs.getString(column)) : null;
	}
	
	public String selectOneRecordString(String query, int column, Object[] param) throws SQLException 
	{
		checkClose(CLOSE_ALL);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		setPreparedStatement(m_Pstmt, param);
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs.next() ? DBUtils.convertString(m_Rs.getString(column)) : null;
	}
	
	/**
	 * A limit of 1 makes the database return at most one row. The result set is left in m_Rs and
	 * closed later by the next auto-closing call or by close.
	 */
	public boolean existRecord(String query) throws SQLException 
	{
		return executeQueryWithMaxRows(query, 1).next();
	}
	
	/**
	 * Requires m_Pstmt to have been prepared and bound already; rows and fetch size are limited to
	 * one because only existence is checked.
	 */
	public boolean existPSRecord() throws SQLException 
	{
		m_Pstmt.setMaxRows(1);
		m_Pstmt.setFetchSize(1);
		m_Rs = m_Pstmt.executeQuery();
		return m_Rs.next();
	}

	/**
	 * Closes only the previous prepared statement, leaving any result set and other statements
	 * open; the query is encoded before it is prepared.
	 */
	public PreparedStatement getPreparedStatement(String query) throws SQLException 
	{
		_close(CLOSE_PSTMT);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query));
		return m_Pstmt;
	}
	
	public PreparedStatement getPreparedStatement(String query, int iConcurrency) throws SQLException 
	{
		_close(CLOSE_PSTMT);
		m_Pstmt = m_Conn.prepareStatement(DBUtils.encode(query), ResultSet.TYPE_FORWARD_ONLY, iConcurrency);
		return m_Pstmt;
	}
	
	/**
	 * Each call closes and replaces the previous callable statement.
	 */
	public CallableStatement getCallableStatement(String query) throws SQLException 
	{
		_close(CLOSE_CSTMT);
		m_Cstmt = m_Conn.prepareCall(DBUtils.encode(query));
		return m_Cstmt;
	}
	
	public CallableStatement getCallableStatement(String query, int iConcurrency) throws SQLException {
		_close(CLOSE_CSTMT);
		m_Cstmt = m_Conn.prepareCall(DBUtils.encode(query), ResultSet.TYPE_FORWARD_ONLY, iConcurrency);
		return m_Cstmt;
	}
	
	/**
	 * Executes m_Pstmt as last prepared and bound.
	 */
	public int updatePreparedStatement() throws SQLException 
	{
		return m_Pstmt.executeUpdate();
	}
	
	public int updateCallableStatement() throws SQLException 
	{
		return m_Cstmt.executeUpdate();
	}
	
	/**
	 * Creates a temp table and records its name so close drops it.
	 */
	public void createTempTable(String tempTablePSQuery, String tempTableName) 
	{
		executeTempStatement(tempTablePSQuery, tempTableName, null);
	}
	
	/**
	 * Runs a fixed statement from the strings table on a throwaway Statement, which is closed in
	 * finally. ConnectionManagerHolder is marked as in a transaction only if that statement
	 * succeeds.
	 */
	public void beginTran() throws SQLException 
	{
		Statement tranStmt = null;
		try
		{
		  tranStmt = m_Conn.createStatement();
			tranStmt.executeUpdate(strings[0]);
			ConnectionManagerHolder.setInTransaction(true);
		}
		finally 
		{
		  if(tranStmt != null){
		    tranStmt.close();
		  }
		}
	}
	
	/**
	 * Counterpart of beginTran: runs another fixed statement and clears the in-transaction flag
	 * only on success.
	 */
	public void commitTran() throws SQLException 
	{
		Statement tranStmt = null;
		try
		{
		  tranStmt = m_Conn.createStatement();
			tranStmt.executeUpdate(strings[5]);
			ConnectionManagerHolder.setInTransaction(false);
		}
		finally 
		{
		  if(tranStmt != null){
		    tranStmt.close();
		  }
		}
	}
	
	/**
	 * No table name is recorded, so close drops nothing for this call.
	 */
	public int insertTempTable(String tempTablePSQuery, Object[] param) 
	{
		return executeTempStatement(tempTablePSQuery, null, param);
	}
	
	/**
	 * Steps run in this order: prepare and bind, end the current transaction with commitTran,
	 * execute, then begin a new transaction in EJB mode only. A non-empty table name is pushed for
	 * dropping on close only after the statement succeeds. The query text reaches the driver
	 * without DBUtils.encode. In mockup-test mode any failure prints the query and returns 1;
	 * otherwise it is logged and rethrown as an unchecked RuntimeException.
	 */
	public int executeTempStatement(String tempTablePSQuery, String tempTableName, Object[] param) 
	{
		_close(CLOSE_TEMP_PSTMT);
		try 
		{
			m_TempPstmt = m_Conn.prepareStatement(tempTablePSQuery);
			if(param != null) 
			{
				setPreparedStatement(m_TempPstmt, param);
			}
			commitTran();
			int ret = m_TempPstmt.executeUpdate();
			if(s_bUseEJB) {
				beginTran();
			}
			if(tempTableName != null && tempTableName.length() > 0) 
			{
				if(m_stackTempTable == null) 
				{
					m_stackTempTable = new Stack();
				}
				m_stackTempTable.push(tempTableName);
			}
			return ret;
		} 
		catch(Exception e) 
		{
			if(s_bMockupTest)
			{
				System.out.println(tempTablePSQuery); 
				return 1;
			}
			else 
			{
				logger.error(new java.util.Date() + " " + e.getMessage(), e);
				e.printStackTrace();								
				throw new RuntimeException(new java.util.Date() + " " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Builds the drop statement by appending the table name to a fixed prefix from the strings
	 * table. Like executeTempStatement it commits first, but afterwards it begins a new
	 * transaction in every mode. SQL failures become a RuntimeException.
	 */
	public void dropTempTable(String tempTableName) 
	{
		_close(CLOSE_TEMP_PSTMT);
		try {
			m_TempPstmt = m_Conn.prepareStatement(strings[6] + tempTableName);
			commitTran();
			m_TempPstmt.executeUpdate();
			beginTran();
		} 
		catch(SQLException se) 
		{
			logger.error(new java.util.Date() + " " + se.getMessage(), se);
			se.printStackTrace();				
			throw new RuntimeException(new java.util.Date() + " " + se.getMessage(), se);
		} 
	}
	
	/**
	 * Drops tables in reverse creation order; the stack is emptied but kept, so a second close has
	 * nothing to drop.
	 */
	private void dropTempTables() 
	{
		if(m_stackTempTable == null) 
		{
			return;
		}
		// A RuntimeException from one drop ends the loop, with the remaining names still on the
		// stack.
		while(!m_stackTempTable.empty()) 
		{
			dropTempTable((String)m_stackTempTable.pop());
		}
	}
	
	/**
	 * Drops the recorded temp tables, then closes every statement and the result set; the
	 * connection is left open for checkinConnection.
	 */
	public void close() 
	{
		dropTempTables();
		_close(CLOSE_ALL);
	}
	
	/**
	 * Closes the statement and the prepared statement, keeping the result set open.
	 */
	public void sclose() 
	{
		// Leaves m_Rs open so a result set returned earlier can still be read; close releases it
		// later.
		_close(CLOSE_STMT | CLOSE_PSTMT);
	}
	
	/**
	 * Delegates to the static commit, so failures surface as EJBException; the matching rollback
	 * only logs its failures.
	 */
	public void commit() 
	{
		SQLUtil.commit(m_Conn);
	}
	
	public void rollback() 
	{
		SQLUtil.rollback(m_Conn);
	}
	
	/**
	 * Just in case manually closing does not work
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		try 
		{
			// Only the statements and result set are closed here; recorded temp tables are dropped
			// only by close.
			_close(CLOSE_ALL);
		} 
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Sets the database type returned by getDBSource() in Spring mode.
	 * @param dbSource The dbSource to set.
	 */
	public void setDbSource(int dbSource) 
	{
		// Instance setter on a static field, so the value is shared by every caller.
		SQLUtil.dbSource = dbSource;
	}

	/**
	 * @return Returns the dbSource.
	 */
	private static int getDbSource() 
	{
		return dbSource;
	}

	/**
	 * Returns the string's characters. A one-character string is also XOR-ed with 0x19 here, so
	 * together with unmask's position-0 step it receives two XORs.
	 */
	private static final char[] toMaskedChars(String x) {
	  char[] z = x.toCharArray();
	  // single-character strings carry an extra mask
	  if (z.length == 1)
	    z[0] ^= 0x19;
	  return z;
	}

	/**
	 * XORs each character in place with one of five key values, chosen by its position modulo 5.
	 * Characters 0, 5 and 10 share a key, as do 1, 6 and 11, and so on. The result is interned, so
	 * repeated values share one String instance.
	 */
	private static final String unmask(char[] x) {
	  int i;
	  for (i = 0;  i < x.length;  i++) {
	    char c = x[i];
	    switch (i % 5) {
	      case 0: c ^= 0x4c;
	        break;
	      case 1: c ^= 0x9;
	        break;
	      case 2: c ^= 0x40;
	        break;
	      case 3: c ^= 0x31;
	        break;
	      default:
	        c ^= 0x19;
	        break;
	    }
	    x[i] = c;
	  }
	  return (new String(x)).intern();
	}
}
