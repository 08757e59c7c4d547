/*
 * Base class for EJB session beans: it stores the SessionContext, leaves the lifecycle callbacks
 * empty, and gives subclasses JDBC connections and thread pools looked up by JNDI name, with
 * default names taken from system properties. When a system property enables it, connections go
 * through the process's ConnectionManager, and any connection the manager does not already hold is
 * wrapped and registered with its tracker. Session and permission checks are delegated to the
 * ISessionCheck from SessionCheckFactory.
 */
package alrarix.common.util;

import alrarix.jazz.ZServer;
import alrarix.jazz.ConnectionManagerHolder;
import alrarix.jazz.ConnectionTracker;
import alrarix.jazz.ConnectionManager;
import alrarix.jazz.jdbc.ExtConnection;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.sql.DataSource;

public class SessionBeanBase implements SessionBean {
    protected SessionContext m_ejbContext;
    private static boolean jazzEnabled;

    private static final String[] encodedStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    static {
        // Read once at class load; later changes to the property have no effect.
        jazzEnabled = Boolean.getBoolean(xorDecode(toXorChars("")));

        // Failures in this optional setup are logged, not thrown, so the class still loads.
        try {
            if(Boolean.getBoolean(xorDecode(toXorChars("")))) {
                ZServer.getLogger().info(xorDecode(toXorChars("")));

                if(ZServer.getInstance() != null) {
                        // init AS specific class loading stuff
                    ZServer.getInstance().initCustomClassLoading();
                }
            }
        } catch(Exception e) {
            ZServer.getLogger().error(xorDecode(toXorChars("")),e);
        }
    }

    public void setSessionContext(SessionContext _ejbContext) 
        throws EJBException, RemoteException
    {
        m_ejbContext=_ejbContext;
    }

    public SessionContext getEJBContext() {
        return m_ejbContext;
    }

    public void ejbActivate() {}

    public void ejbPassivate() {}

    public void unsetSessionContext()   {}

    public void ejbRemove() {}

    public void ejbCreate() {}

    protected Connection getConnection() throws SQLException {
        return getConnection(System.getProperty(encodedStrings[1]));
    }

    protected Connection getConnection(String dataSource) 
            throws SQLException {

        Connection connection = null;
        // The lookup result is cast to DataSource, so a name bound to another type throws
        // ClassCastException.
        DataSource ds = (DataSource) JNDIUtil.lookupUnchecked(dataSource);

        if(jazzEnabled) {
            ConnectionManager mgr = ConnectionManagerHolder.getConnectionManager();
            if(mgr != null) {
                // The manager may already hold a connection for this data source; only when it
                // returns null is a new one opened, wrapped and registered with the tracker.
                connection = mgr.getConnection(ds);
                if(connection == null) {

                    connection = new ExtConnection(
                        new JDBCConnection(ds.getConnection()), ds);
                    ConnectionTracker tracker = mgr.getConnectionTracker();

                    // A missing tracker raises an EJBException rather than returning a connection
                    // that is not registered.
                    if(tracker == null) {
                        throw new EJBException(encodedStrings[0]);
                    }
                    tracker.addConnection(ds, connection);
                }
            }   // mgr != null
            else connection = ds.getConnection();
        } // jazzEnabled
        else {
            connection = ds.getConnection();
        }
        return connection;
    }

    protected ThreadPool getThreadPool() throws SQLException {
        return getThreadPool(System.getProperty(encodedStrings[2]));
    }

    protected ThreadPool getThreadPool(String poolName) 
            throws SQLException {

        return (ThreadPool) JNDIUtil.lookupUnchecked(poolName);
    }


    /**
     * Accepts null; an SQLException on close is printed and swallowed.
     */
    protected void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }
    
    /**
     * Passes the context stored by setSessionContext, which is null before the container calls it;
     * fails with NullPointerException if SessionCheckFactory could not create its checker.
     */
    protected Object checkSession(){
        return SessionCheckFactory.getSessionCheck().checkSession(getEJBContext());
    }
    
    protected Object checkPGroup(long gid){
        return SessionCheckFactory.getSessionCheck().checkPGroup(gid);
    }
    
    protected Object checkPGroup(long[] gid){
        return SessionCheckFactory.getSessionCheck().checkPGroup(gid); 
    }
    private static char[] toXorChars(String str) {
        char[] c    = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x32;
        }
        return c;
    }

    /**
     * Position mod 5 selects the key: 0x4b, 0x42, 0x32, 0x09, 0x32, since positions 2 and 4 both
     * fall to the default; toXorChars first XORs one-char strings with 0x32.
     */
    private static String xorDecode(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
            case 0 : encoded[i] ^= 0x4b; break;
            case 1 : encoded[i] ^= 0x42; break;
            case 3 : encoded[i] ^= 0x9; break;
            default : encoded[i] ^= 0x32;
            }   // switch
        }   // for
        return (new String(encoded)).intern();
    }
}
