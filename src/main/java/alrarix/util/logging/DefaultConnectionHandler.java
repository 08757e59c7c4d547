/*
 * Hands out a JDBC connection for Log4J database logging and takes it back afterwards.
 * getConnection caches one connection in conn. When url, user or password is null, it checks one
 * out from SQLUtil. Otherwise it opens one through DriverManager with auto-commit off. release
 * picks check-in or close by the same null test and clears the cache, so the next getConnection
 * obtains a new connection.
 */
package alrarix.util.logging;

import alrarix.common.util.SQLUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

/**
 * <p>Description: Log4J용 DB 연동 클래스</p>
 */
public class DefaultConnectionHandler extends ConnectionHandler {

    /**
     * Stays null when opening fails, so each later getConnection call tries again.
     */
    Connection conn = null;
    String url;
    String user;
    String password;

    /**
     * @Method Name : DefaultConnectionHandler
     * @비고 : 생성자
     *
     */
    public DefaultConnectionHandler(String jdbcurl, String jdbcuser, String jdbcpass) {
        super(jdbcurl, jdbcuser, jdbcpass);
        url = jdbcurl;
        user = jdbcuser;
        password = jdbcpass;
    }

    /**
     * Leaves url, user and password null, so every connection comes from SQLUtil.
     */
    public DefaultConnectionHandler() {
    }

    /**
     * @Method Name : getConnection
     * @비고 : Connection return;
     * @return Connection
     *
     */
    @Override
    public Connection getConnection() {
        if (conn != null) {
            return conn;
        }

        // One missing value is enough to choose the SQLUtil path.
        if (url == null || user == null || password == null) {
            try {
                conn = SQLUtil.checkoutConnection();
            } catch (Exception ex) {
                // The failure is logged, not thrown, and the caller receives null.
                org.apache.log4j.Logger.getRootLogger().error(messages[0], ex);
            }
        } else {
            try {
                DriverManager.registerDriver( (Driver) Class.forName(messages[1]).newInstance());
                conn = DriverManager.getConnection(url, user, password);
                // With auto-commit off, writes stay pending until a caller commits, and release's
                // rollback discards whatever is still pending.
                conn.setAutoCommit(false);
            } catch (Exception ex) {
                org.apache.log4j.Logger.getRootLogger().error(messages[2], ex);
            }
        }
        return conn;
    }

    /**
     * @Method Name : release
     * @비고 : Connection return logic;
     */
    @Override
    public void release(Connection conn) {
        try {
            if (conn != null) {
                conn.rollback();

                if (url == null || user == null || password == null) {
                    SQLUtil.checkinConnection(conn);
                } else {
                    conn.close();
                }
                // The cache is cleared even when the released connection is not the one held in
                // conn.
                this.conn = null;
            } else {
                org.apache.log4j.Logger.getRootLogger().warn(messages[4]);
            }
        } catch (Exception ex) {
            org.apache.log4j.Logger.getRootLogger().error(messages[3], ex);
        }
    }

    private final static String[] messages = {
    	    /* 00 */ xorDecode(toXorChars("")),
    	    /* 01 */ xorDecode(toXorChars("")),
    	    /* 02 */ xorDecode(toXorChars("")),
    	    /* 03 */ xorDecode(toXorChars("")),
    	    /* 04 */ xorDecode(toXorChars("")),
    	};

    /**
     * A one-character input is flipped once more before xorDecode runs; longer or empty inputs
     * pass through as they are.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'C';
        }
        return chars;
    }

    // Decodes the characters with a repeating five-key XOR.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] ^= key;
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }

}
