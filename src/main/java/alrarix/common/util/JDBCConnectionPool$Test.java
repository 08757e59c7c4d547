package alrarix.common.util;

import java.sql.ResultSet;
import java.util.Properties;

/**
 * A JDBC Connection pool test driver.
 */
public class JDBCConnectionPool$Test {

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
        if(s.length<2) s[0]=(char)(s[0]^0x75);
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
