/*
 * Tests SQLUtil's pooled-connection helpers and the JDBC wrapper classes against an in-memory H2
 * database. A default JDBCConnectionPool is registered once before all tests, and the doc table
 * and the TWICE function alias are created through it. Each test checks out a connection, works on
 * it, and checks it back in with or without commit. Named pools "limited" and "commit" hold at
 * most one connection for tests that need that limit. Tests that add rows delete them or roll
 * back, so the shared doc table starts empty.
 */
package alrarix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JDBC pool, SQLUtil and the tracing wrappers against an in-memory H2 database.
 */
public class SQLUtilTest {

    static final String DRIVER = "org.h2.Driver";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even with no open
     * connection, so the schema made once survives between check-outs.
     */
    static final String URL = "jdbc:h2:mem:sqlutil;DB_CLOSE_DELAY=-1";

    /**
     * Public and static so H2 can call it through the TWICE alias.
     */
    public static int twice(int n) {
        return n * 2;
    }

    static Properties props() {
        Properties p = new Properties();
        p.setProperty("user", "sa");
        p.setProperty("password", "");
        return p;
    }

    @BeforeAll
    static void registerPoolAndSchema() throws Exception {
        JDBCConnectionPool.registerJDBCConnectionPool(new JDBCConnectionPool(DRIVER, URL, props(), 0));
        Connection con = SQLUtil.checkoutConnection();
        try {
            SQLUtil.update("CREATE TABLE doc (id BIGINT PRIMARY KEY, name VARCHAR(100), pages INT, created TIMESTAMP, body VARBINARY(100))", con);
            // The alias names twice by its fully qualified class and method, for the
            // callable-statement test.
            SQLUtil.update("CREATE ALIAS TWICE FOR \"alrarix.common.util.SQLUtilTest.twice\"", con);
        } finally {
            SQLUtil.checkinConnection(con);
        }
    }

    @Test
    void storesAndReadsRowsThroughThePooledWrappers() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        // The pool hands out JDBCConnection wrappers, not the driver's own connection objects.
        assertTrue(con instanceof JDBCConnection);
        try {
            // Parameters can be given as an array bound in order, a single object, or a long, and
            // each statement reports one row changed.
            assertEquals(1, SQLUtil.updatePreparedStatement("INSERT INTO doc (id, name, pages) VALUES (?, ?, ?)",
                    new Object[] { Long.valueOf(1), "first", Integer.valueOf(10) }, con));
            assertEquals(1, SQLUtil.updatePreparedStatement("INSERT INTO doc (id, name, pages) VALUES (2, ?, 20)", "second", con));
            assertEquals(1, SQLUtil.updatePreparedStatement("UPDATE doc SET pages = pages + 1 WHERE id = ?", 2L, con));

            assertEquals("first", SQLUtil.selectOneRecordString("SELECT name FROM doc WHERE id = ?", 1, 1L, con));
            assertEquals(21, SQLUtil.selectOneRecordInt("SELECT pages FROM doc WHERE name = ?", 1, "second", con));
            // Row 2 went from 20 to 21 pages, so the sum over ids 1 and 2 is 10 + 21 = 31.
            assertEquals(31L, SQLUtil.selectOneRecordLong("SELECT SUM(pages) FROM doc WHERE id IN (?, ?)", 1,
                    new Object[] { Long.valueOf(1), Long.valueOf(2) }, con));
            assertEquals(10.0f, SQLUtil.selectOneRecordFloat("SELECT pages FROM doc WHERE id = ?", 1, 1L, con));
            assertTrue(SQLUtil.existRecord("SELECT 1 FROM doc WHERE name = ?", "second", con));
            assertFalse(SQLUtil.existRecord("SELECT 1 FROM doc WHERE id = ?", 99L, con));

            SQLUtil util = new SQLUtil(con);
            try {
                ResultSet rs = util.executeQuery("SELECT id, name FROM doc ORDER BY id");
                assertTrue(rs.next());
                assertEquals("first", rs.getString(2));
                assertTrue(rs.next());
                assertEquals(2L, rs.getLong(1));
                assertFalse(rs.next());
                // Constructing an SQLUtil makes it the one getContextSQLUtil returns.
                assertSame(util, SQLUtil.getContextSQLUtil());
            } finally {
                util.close();
            }
        } finally {
            // Rows are removed and the connection returned even when an assertion fails.
            SQLUtil.update("DELETE FROM doc", con);
            SQLUtil.checkinConnection(con);
        }
    }

    @Test
    void aCheckedInConnectionIsReused() throws Exception {
        Connection first = SQLUtil.checkoutConnection();
        SQLUtil.checkinConnection(first);
        // This is the pool's size after the check-in. The next check-out must reuse the idle
        // connection rather than open another.
        int pooled = JDBCConnectionPool.getInstance().getTotalObjNumInPool();
        Connection again = SQLUtil.checkoutConnection();
        try {
            assertTrue(JDBCConnectionPool.getInstance().getTotalObjNumInPool() <= pooled, "no connection is made while one is idle");
        } finally {
            SQLUtil.checkinConnection(again);
        }
    }

    @Test
    void checkInCommitsOrRollsBack() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        SQLUtil.updatePreparedStatement("INSERT INTO doc (id, name) VALUES (?, ?)", new Object[] { Long.valueOf(10), "undone" }, con);
        // false rolls back the insert of row 10, while true commits row 11.
        SQLUtil.checkinConnection(con, false);

        con = SQLUtil.checkoutConnection();
        SQLUtil.updatePreparedStatement("INSERT INTO doc (id, name) VALUES (?, ?)", new Object[] { Long.valueOf(11), "kept" }, con);
        SQLUtil.checkinConnection(con, true);

        // A DriverManager connection outside the pool sees only committed rows, so it shows which
        // check-in committed.
        Connection other = DriverManagerConnection.open();
        try {
            assertFalse(SQLUtil.existRecord("SELECT 1 FROM doc WHERE id = ?", 10L, other));
            assertTrue(SQLUtil.existRecord("SELECT 1 FROM doc WHERE id = ?", 11L, other));
            SQLUtil.update("DELETE FROM doc", other);
        } finally {
            other.close();
        }
    }

    /** A connection outside the pool, to see what the pool's connections committed. */
    static class DriverManagerConnection {
        static Connection open() throws Exception {
            return java.sql.DriverManager.getConnection(URL, props());
        }
    }

    @Test
    void aPoolHoldsItsMaximumAndReplacesAConnectionThatFailsValidation() throws Exception {
        JDBCConnectionPool pool = new JDBCConnectionPool(DRIVER, URL, props(), 0, Long.MAX_VALUE, 0, 1, Long.MAX_VALUE, "SELECT 1");
        JDBCConnectionPool.registerJDBCConnectionPool("limited", pool);
        // Per these assertions, this configuration allows at most one connection and keeps a
        // minimum of none.
        assertEquals(1, pool.getMaxObjects());
        assertEquals(0, pool.getMinObjects());

        Connection only = SQLUtil.checkoutConnection("limited");
        AtomicReference<Object> second = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                second.set(SQLUtil.checkoutConnection("limited"));
            } catch (Exception e) {
                second.set(e);
            }
        });
        t.start();
        // After 300 ms the second check-out still waits, because the only connection is out.
        t.join(300);
        assertTrue(t.isAlive(), "a second check-out waits at the pool's maximum");
        SQLUtil.checkinConnection("limited", only);
        t.join(5000);
        // The check-in hands the same connection to the waiting thread.
        assertSame(only, second.get());

        // Closing the connection before check-in makes it unusable, so the pool must give out a
        // different, open one next.
        only.close();
        SQLUtil.checkinConnection("limited", only, false);
        Connection fresh = SQLUtil.checkoutConnection("limited");
        try {
            assertNotSame(only, fresh);
            assertFalse(fresh.isClosed());
        } finally {
            SQLUtil.checkinConnection("limited", fresh);
        }
    }

    @Test
    void parametersAndResultsPassThroughThePreparedWrapperUnchanged() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        try {
            // Fractional seconds, a NULL, non-ASCII text and negative bytes check that each value
            // passes through the wrapper unchanged.
            Timestamp when = Timestamp.valueOf("2026-12-12 10:20:30.5");
            byte[] body = { 0, 1, -2, 127, -128 };
            PreparedStatement ps = con.prepareStatement("INSERT INTO doc (id, name, pages, created, body) VALUES (?, ?, ?, ?, ?)");
            assertTrue(ps instanceof JDBCPreparedStatement);
            ps.setLong(1, 5L);
            ps.setString(2, "한글 name");
            ps.setNull(3, Types.INTEGER);
            ps.setTimestamp(4, when);
            ps.setBytes(5, body);
            assertEquals(1, ps.executeUpdate());
            ps.close();

            Statement st = con.createStatement();
            assertTrue(st instanceof JDBCStatement);
            ResultSet rs = st.executeQuery("SELECT name, pages, created, body FROM doc WHERE id = 5");
            assertTrue(rs.next());
            assertEquals("한글 name", rs.getString(1));
            // Under JDBC, getInt on SQL NULL returns 0, so only wasNull tells that the column held
            // NULL.
            rs.getInt(2);
            assertTrue(rs.wasNull());
            assertEquals(when, rs.getTimestamp(3));
            assertArrayEquals(body, rs.getBytes(4));
            st.close();
        } finally {
            SQLUtil.checkinConnection(con, false);
        }
    }

    @Test
    void theCallableWrapperPassesInAndOutParameters() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        SQLUtil util = new SQLUtil(con);
        try {
            // JDBC escape syntax for calling a function, with its result read as out parameter 1;
            // TWICE(21) gives 42.
            CallableStatement cs = util.getCallableStatement("{? = call TWICE(?)}");
            assertTrue(cs instanceof JDBCCallableStatement);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 21);
            cs.execute();
            assertEquals(42, cs.getInt(1));
        } finally {
            util.close();
            SQLUtil.checkinConnection(con);
        }
    }

    @Test
    void aFailingStatementReachesTheCaller() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        try {
            // A bad update and a statement that cannot be prepared must both surface as
            // SQLException.
            assertThrows(java.sql.SQLException.class, () -> SQLUtil.update("INSERT INTO no_such_table VALUES (1)", con));
            assertThrows(java.sql.SQLException.class, () -> con.prepareStatement("SELECT FROM WHERE"));
        } finally {
            SQLUtil.checkinConnection(con, false);
        }
    }

    @Test
    void nullObjectsBindAsSqlNullWhileTracing() throws Exception {
        Connection con = SQLUtil.checkoutConnection();
        ((alrarix.util.logging.SimpleLoggerImpl) JDBCStatement.logger).setLevel(alrarix.util.logging.Logger.DEBUG);
        // The logger was raised to DEBUG so the binds run through the tracing path; the finally
        // block sets it back to INFO.
        try {
            PreparedStatement ps = con.prepareStatement("INSERT INTO doc (id, name, pages) VALUES (?, ?, ?)");
            ps.setLong(1, 7L);
            // setObject with null and no type must still bind SQL NULL, as the IS NULL query
            // confirms.
            ps.setObject(2, null);
            ps.setObject(3, null, Types.INTEGER);
            assertEquals(1, ps.executeUpdate());
            ps.close();
            assertTrue(SQLUtil.existRecord("SELECT 1 FROM doc WHERE id = 7 AND name IS NULL AND pages IS NULL", con));
        } finally {
            ((alrarix.util.logging.SimpleLoggerImpl) JDBCStatement.logger).setLevel(alrarix.util.logging.Logger.INFO);
            SQLUtil.checkinConnection(con, false);
        }
    }

    @Test
    void aFailedCommitReachesTheCallerAndStillReleasesTheConnection() throws Exception {
        JDBCConnectionPool pool = new JDBCConnectionPool(DRIVER, URL, props(), 0, Long.MAX_VALUE, 0, 1, Long.MAX_VALUE, "SELECT 1");
        JDBCConnectionPool.registerJDBCConnectionPool("commit", pool);
        Connection con = SQLUtil.checkoutConnection("commit");
        // Committing on a closed connection fails. The test expects an EJBException from check-in,
        // with the used count dropping to 0 anyway.
        con.close();
        assertThrows(javax.ejb.EJBException.class, () -> SQLUtil.checkinConnection("commit", con, true));
        assertEquals(0, pool.getUsedObjNumInPool());
    }

    @Test
    void aPoolWhoseBackendIsDownStaysUsableBelowItsMinimum() throws Exception {
        // No driver accepts this URL, so every attempt to open a connection fails; the pool asks
        // for a minimum of 1 and a maximum of 2.
        JDBCConnectionPool pool = new JDBCConnectionPool(DRIVER, "jdbc:nosuch:db", props(), 0, Long.MAX_VALUE, 1, 2, 60000, "SELECT 1");
        pool.startCleanUpThread();
        // Gives the clean-up thread time to try, and fail, to fill the pool to its minimum.
        Thread.sleep(200);
        AtomicReference<Object> outcome = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                outcome.set(pool.checkOut());
            } catch (Exception e) {
                outcome.set(e);
            }
        });
        t.start();
        // If check-out blocked instead of failing, outcome would still be null after 5 seconds and
        // the assertion would fail.
        t.join(5000);
        assertTrue(outcome.get() instanceof java.sql.SQLException, "check-out reports the backend's error instead of blocking");
    }

    @Test
    void aPageBeyondTheLastRowIsEmpty() {
        String[] rows = { "a", "b", "c" };
        // Offset 1 with up to 5 rows gives b and c. An offset past the end gives an empty array,
        // unlike the null result for no rows at all.
        assertArrayEquals(new String[] { "b", "c" }, new SortedResultSet(rows, 1, 5).getResultArray());
        assertEquals(0, new SortedResultSet(rows, 5, 5).getResultArray().length);
    }

    @Test
    void anInSubQueryIsRenderedInsideItsOuterQuery() {
        SelectQuery outer = new SelectQuery(6);
        outer.addSelectColumn("id");
        outer.addFromTable("doc");
        SelectQuery sub = new SelectQuery(6);
        sub.addSelectColumn("doc_id");
        sub.addFromTable("page");
        // Adding sub as an IN condition on id marks it as a subquery and puts its text inside
        // outer's; adding the same subquery again must be rejected.
        outer.addWhereInCondition(sub, "id", true);
        assertTrue(sub.isInSubQuery());
        assertFalse(outer.isInSubQuery());
        assertTrue(outer.toString().contains(sub.toString()));
        assertThrows(IllegalArgumentException.class, () -> outer.addWhereInCondition(sub, "id", false));
    }

    @Test
    void aLoggingConnectionIsNotHandedOutAgainAfterItsRelease() throws Exception {
        alrarix.util.logging.DefaultConnectionHandler handler = new alrarix.util.logging.DefaultConnectionHandler();
        // The handler's first connection is released before the pool hands one out, so the pool
        // may give that same connection to other.
        handler.release(handler.getConnection());
        Connection other = SQLUtil.checkoutConnection();
        Connection again = handler.getConnection();
        try {
            // The handler's next connection must not be the one the pool just gave to another
            // caller.
            assertNotSame(other, again);
        } finally {
            SQLUtil.checkinConnection(other);
            handler.release(again);
        }
    }
}
