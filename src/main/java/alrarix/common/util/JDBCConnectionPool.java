package alrarix.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The <code>JDBCConnectionPool</code> class extends ObjectPool to provide
 * Connection objects.
 * Users can get JDBC connections from <code>JDBCConnectionPool</code> class.
 * 
 * <pre>
 * JDBCConnectionPool conPool = JDBCConnectionPool.getInstance();
 * java.sql.Connection conn = conPool.checkOutConnection();
 * </pre>
 * 
 * The connection pool allows applications to register a non-default JDBC
 * pool under a name. These applications should pass the pool name to
 * retrieve the pool connection for their use:
 * 
 * <pre>
 * java.sql.Connection conn = SQLUtil.checkoutConnection(szPoolName);
 * //...
 * SQLUtil.checkinConnection(szPoolName, conn);
 * </pre>
 * 
 * @see SQLUtil
 */

public class JDBCConnectionPool extends ObjectPool {

   static {
      s_bUseSpring = Boolean.getBoolean(xorDecode(toXorChars("")));
   }
   private static boolean s_bUseSpring;

   /**
    * Hash map of JDBC connection pools.
    */
   private static Map s_hmConnPool;
   static {
      // synchronized to be thread-safe
      s_hmConnPool = Collections.synchronizedMap(new HashMap());
   }

   protected static boolean s_bUseEJB;
   static {
      s_bUseEJB = Boolean.getBoolean(xorDecode(toXorChars("")));
   }

   protected String                     m_szDriver;
   protected String                     m_szURL;
   protected java.util.Properties       m_Props;

   /**
    * Returns an instance of default JDBC connection pool.
    */
   public static JDBCConnectionPool getInstance() {
      return getInstance(strings[0]);
   }

   /**
    * Returns an instance of the specified JDBC connection pool given an id.
    * 
    * @param	szName	a String representation of JDBC connection pool id.
    * @return the instance of the named JDBC connection pool.
    */
   public static JDBCConnectionPool getInstance(String szName) {
      return (JDBCConnectionPool) s_hmConnPool.get(szName);
   }

   /**
    * Registers a connection pool of the specified name.
    * 
    * @param	szName	a string representation of JDBC connection pool id
    * @param	connPool	connection pool to register
    */
   public static void registerJDBCConnectionPool(String szName,
                                                 JDBCConnectionPool connPool) {
      s_hmConnPool.put(szName, connPool);
   }

   /**
    * Registers a default connection pool.
    * 
    * @param	connPool	connection pool to register
    */
   public static void registerJDBCConnectionPool(JDBCConnectionPool connPool) {
      s_hmConnPool.put(strings[0], connPool);
   }

   protected long  m_lCleanUpThreadSleepTime = Long.MAX_VALUE;
   protected int   m_DBSource                = DBSource.UNKNOWN;
   protected boolean                    m_bFlagJDBCConnection;

   protected String                     m_szValidationQuery;

   protected boolean m_bTimedStatistics;
   protected boolean m_bSqlTrace;
   protected String m_szUserDumpDest;
   protected int m_nMaxDumpSize;

   /**
    * Default constructor. Reads the pool settings from system properties.
    * 
    */
   public JDBCConnectionPool() throws java.io.IOException {

      if (System.getProperties().getProperty(strings[1]) != null)
         m_bFlagJDBCConnection = Boolean.getBoolean(strings[1]);
      else
         m_bFlagJDBCConnection = true;

      m_bTimedStatistics = false;
      m_bSqlTrace = false;

      m_szDriver = System.getProperties().getProperty(strings[8], null);
      m_szURL = System.getProperties().getProperty(strings[11], null);
      m_DBSource = Integer.getInteger(strings[2], DBSource.UNKNOWN).intValue();
      m_lCleanUpThreadSleepTime = Long.getLong(strings[20], 
                                               Long.MAX_VALUE).longValue();

      m_bTimedStatistics = Boolean.getBoolean(strings[15]);
      m_bSqlTrace = Boolean.getBoolean(strings[3]);
      m_szUserDumpDest = System.getProperties().getProperty(strings[19]);
      m_nMaxDumpSize = Integer.getInteger(strings[10], 0).intValue();
      
      if (m_bFlagJDBCConnection) {
         System.out.println(strings[7]);
      }

      String szUserName = System.getProperties().getProperty(strings[17], null);
      String szPassword = System.getProperties().getProperty(strings[6],null);
      String szDefaultSchema = System.getProperties().getProperty(strings[14], null);
      String szLobLocator = System.getProperties().getProperty(strings[12], null);

      m_Props = new java.util.Properties();
      if (szUserName != null)
         m_Props.setProperty(strings[13], szUserName);

      if (szPassword != null)
         m_Props.setProperty(strings[16], szPassword);

      if (szDefaultSchema != null) {
         m_Props.setProperty(strings[18], szDefaultSchema);
         m_Props.setProperty(strings[4], szDefaultSchema);
      }

      if (szLobLocator != null) {
         m_Props.setProperty(strings[5], szLobLocator);
         m_Props.setProperty(strings[21], strings[9]);
      }
      if( !s_bUseSpring ) {
         try {
            Class.forName(m_szDriver).newInstance();      
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }


   }

   /**
    * Constructs JDBC connection pool from the given information
    * 
    * @param	szDriver	JDBC driver class name
    * @param	szURL	connection string
    * @param	props	JDBC connection properties, which may varies from JDBC
    * driver to JDBC driver
    * @param	nDBSource	DB source type of the database
    */
   public JDBCConnectionPool(String szDriver, String szURL,
                             java.util.Properties props, int nDBSource) {

      if (System.getProperties().getProperty(strings[1]) != null)
         m_bFlagJDBCConnection = Boolean.getBoolean(strings[1]);
      else
         m_bFlagJDBCConnection = true;

      m_bTimedStatistics = false;
      m_bSqlTrace = false;

      if( !s_bUseSpring ) {
         try {
            Class.forName(szDriver).newInstance();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }

      m_szDriver = szDriver;
      m_szURL = szURL;
      m_Props = props;
      m_DBSource = nDBSource;

   }
   
   /**
    * Constructs JDBC connection pool from the given information
    * 
    * @param	szDriver	JDBC driver class name
    * @param	szURL	connection string
    * @param	props	JDBC connection properties
    * @param	nDBSource	DB source type of the database
    * @param	lTimeOut	time out of pooled objects
    * @param	nMinObjects	minimum number of objects in the pool (optimal)
    * @param	nMaxObjects	maximum number of objects in the pool
    * @param	lCleanUpThreadSleepTime	sleep time of the thread freeing
    * unused JDBC connections
    */
   public JDBCConnectionPool(String szDriver, String szURL,
                             java.util.Properties props, int nDBSource,
                             long lTimeOut, int nMinObjects, int nMaxObjects,
                             long lCleanUpThreadSleepTime) {
      this(szDriver, szURL, props, nDBSource, lTimeOut, nMinObjects,
           nMaxObjects, lCleanUpThreadSleepTime, null);
   }

   
   /**
    * Constructs Database Connection Pool from the given information
    * 
    * @param	szDriver	JDBC driver class name
    * @param	szURL	connection string
    * @param	props	JDBC connection properties, which may varies from JDBC
    * driver
    * to JDBC driver
    * @param	nDBSource	DB source type of the database
    * @param	lTimeOut	time out of pooled objects
    * @param	nMinObjects	minimum number of objects in the pool (optimal)
    * @param	nMaxObjects	maximum number of objects in the pool
    * @param	lCleanUpThreadSleepTime	sleep time of the thread freeing
    * unused JDBC connections. Long.MAX_VALUE means no thread to be run.
    * @param	szValidationQuery	query string to be used to validate
    * the checked out JDBC connection. It should be not too
    * expensive, otherwise the performance of the connection pool will be very
    * bad; Recommended value is something like "select sysdate from dual", or
    * "select 1", or "select sysdate" or "select 'x' from dual" etc.
    */
   public JDBCConnectionPool(String szDriver, String szURL,
                             java.util.Properties props, int nDBSource,
                             long lTimeOut, int nMinObjects, int nMaxObjects,
                             long lCleanUpThreadSleepTime, String szValidationQuery) {
      super(lTimeOut, nMaxObjects, nMinObjects);

      if (System.getProperties().getProperty(strings[1]) != null)
         m_bFlagJDBCConnection = Boolean.getBoolean(strings[1]);
      else
         m_bFlagJDBCConnection = true;

      m_bTimedStatistics = false;
      m_bSqlTrace = false;

      if( !s_bUseSpring ) {
         try {
            Class.forName(szDriver).newInstance();
         }
      catch(Exception e) {
         e.printStackTrace();
      }
      }


      m_szDriver = szDriver;
      m_szURL = szURL;
      m_Props = props;
      m_DBSource = nDBSource;
      m_lCleanUpThreadSleepTime = lCleanUpThreadSleepTime;
	  
      // Initialize the validation query
      m_szValidationQuery = szValidationQuery;
   }

   /**
    * Constructs Database pool.
    * 
    * @param	szDriver	JDBC driver class name
    * @param	szURL	connection string
    * @param	props	JDBC connection properties, which may varies from JDBC
    * driver
    * to JDBC driver
    * @param	nDBSource	DB source type of the database
    * @param	bOldConnectionPool	whether created connections are wrapped
    * in a JDBCConnection
    */
   public JDBCConnectionPool(String szDriver, String szURL,
                             java.util.Properties props, int nDBSource,
                             boolean bOldConnectionPool) {
      this(szDriver, szURL, props, nDBSource);
      m_bFlagJDBCConnection = bOldConnectionPool;
   }

   /*
    * (non-Javadoc)
    * 
    * @see ObjectPool#create()
    */
   @Override
   Object create() throws SQLException {
      Connection conn = null;

      // Allocate the DB connection
      conn = DriverManager.getConnection(m_szURL, m_Props);

      if ( m_DBSource != DBSource.SYBASE )
          conn.setAutoCommit(false);      
      else {
          conn.setAutoCommit(true);
      }

      if (m_DBSource == DBSource.ORACLE8X) {

         java.sql.Statement stmt = conn.createStatement();

         if (m_bSqlTrace)
            stmt.executeUpdate(strings[22]);

         if (m_bTimedStatistics)
            stmt.executeUpdate(strings[24]);

         if ((m_szUserDumpDest != null) && (m_szUserDumpDest.length() > 0))
              stmt.executeUpdate(strings[25]+ m_szUserDumpDest + "");

         if (m_nMaxDumpSize > 0)
            stmt.executeUpdate(strings[23]+ m_nMaxDumpSize);

         stmt.close();

      }

      if ( m_DBSource != DBSource.SYBASE )
          conn.commit();

      return m_bFlagJDBCConnection ? (Object) new JDBCConnection(conn)
              : (Object) conn;
   }

   /*
    * (non-Javadoc)
    * 
    * @see ObjectPool#expire(java.lang.Object)
    */
   @Override
   void expire(Object o) {
      try {
         ((Connection) o).close();
      } catch (SQLException e) {
         e.printStackTrace();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see ObjectPool#validate(java.lang.Object)
    */
   @Override
   boolean validate(Object o) {
      try {
         if (m_szValidationQuery != null && m_szValidationQuery.length() > 0) {
            Connection con = (Connection) o;

            // if the connection is closed it is not valid
            if (con.isClosed())
               return false;

            // Create a Statement
            Statement stmt = null;
            ResultSet rs = null;

            try {
               stmt = con.createStatement();
               rs = stmt.executeQuery(m_szValidationQuery);

               //If the statement and/or resultset throws an exeption, that
               //is OK
               boolean b = rs.next();

               if (b)
                  return true;

            } //In this case, there is an exception.
            catch (SQLException e) {
               return false;
            } //At the minimum, close the statement and result set.
            finally {
               if (rs != null)
                  try {
                     rs.close();
                  } catch (Exception e) {
                  }
               if (stmt != null)
                  try {
                     stmt.close();
                  } catch (Exception e) {
                  }
            }
         }
         // without a validation query or a returned row, an open connection is valid
         return !((Connection) o).isClosed();
      } catch (SQLException e) {
         e.printStackTrace();
      }

      return false;
   }

   public void checkinConneciton(java.sql.Connection conn) {
      super.checkin(conn);
   }

   public java.sql.Connection checkOutConnection() throws java.sql.SQLException {
      try {
         return (java.sql.Connection) super.checkOut();
      } catch (Exception e) {
         throw (SQLException) e;
      }
   }
   public int getDBSource() {
      return m_DBSource;
   }

   public String getURL() {
      return m_szURL;
   }

   public String getDriver() {
      return m_szDriver;
   }

   public String getValidationQuery() {
      return m_szValidationQuery;
   }

   public void startCleanUpThread() {
      if( s_bUseSpring )
         return;
      if( m_lCleanUpThreadSleepTime != Long.MAX_VALUE)
         startCleanUpThread(m_lCleanUpThreadSleepTime);
      
   }
   private final static String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    
   private static char[] toXorChars(String res) {
      char[] s = res.toCharArray();
      if(s.length==1) s[0]=(char)(s[0]^0x2e);
      return s;
   }

   private static String xorDecode(char[] s) {
      char[] res=s;
      final int len=s.length;
      for(int i=0;i<len;++i) {
          res[i]=(char)(s[i]^((i%5)==0?0x6a:((i%5)==1?0xe:(((i%5)==2?0x4d:((i%5)==3?0x79:0x2e))))));
      }
      return new String(res).intern();
   }

    public static class Test {

        private final static String[] strings = {decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))};

        /**
         * Command line main method.
         */
        public static void main(String[] args) throws Exception {

            String szDriver1 = strings[5];
            String szDriver2 = strings[6];

            String szURL1 = strings[1]; 
            String szURL2 = strings[2];

            String szUser1 = strings[11];
            String szPassword1 = strings[7];

            String szDBName2 = strings[10];

            String szUser3 = strings[11];
            String szPassword3 = strings[7];

            Properties props1 = new Properties();
            props1.setProperty(strings[3], szUser1);
            props1.setProperty(strings[8], szPassword1);
            props1.setProperty(strings[9], szDBName2);

            Properties props2 = new Properties();
            props2.setProperty(strings[3], szUser3);
            props2.setProperty(strings[8], szPassword3);

            // Register a default JDBC Connection pool
            JDBCConnectionPool.registerJDBCConnectionPool(new JDBCConnectionPool(
                    szDriver1, szURL1, props1, 4));

            // Register a non-default JDBC Connection pool
            JDBCConnectionPool
                    .registerJDBCConnectionPool(
                            strings[12],
                            new JDBCConnectionPool(szDriver2, szURL2, props2, 2));

            // Check out a connection from default JDBC Connection pool
            java.sql.Connection conn = SQLUtil.checkoutConnection();
            SQLUtil sqlUtil = new SQLUtil(conn);
            try {
                ResultSet rs = sqlUtil
                        .executeQuery(strings[4]);

                while (rs.next()) {
                    System.out.println(rs.getString(1));
                }
            } finally {
                sqlUtil.close();
                sqlUtil.commit();
                SQLUtil.checkinConnection(conn);
            }

            // Check out a connection from non-default JDBC Connection pool
            conn = SQLUtil.checkoutConnection(strings[12]);
            sqlUtil = new SQLUtil(conn);
            try {
                ResultSet rs = sqlUtil.executeQuery(strings[0]);

                while (rs.next()) {
                    System.out.println(rs.getLong(1));
                }
            } finally {
                sqlUtil.close();
                sqlUtil.commit();
                SQLUtil.checkinConnection(strings[12], conn);
            }
        }

        private static char[] prepareChars(String res) {
            char[] s = res.toCharArray();
            if(s.length==1) s[0]=(char)(s[0]^0x75);
            return s;
        }

        private static String decodeString(char[] s) {
            char[] res=s;
            final int len=s.length;
            for(int i=0;i<len;++i) {
                res[i]=(char)(s[i]^((i%5)==0?0x60:((i%5)==1?0x20:(((i%5)==2?0x2d:((i%5)==3?0x2f:0x75))))));
            }
            return new String(res).intern();
        }
    }
}
