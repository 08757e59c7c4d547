/*
 * Stand-in for the application server's ConnectionManager (no artifact is served).
 */
package alrarix.jazz;

import java.sql.Connection;

import javax.sql.DataSource;

public interface ConnectionManager
{
    Connection getConnection(DataSource ds);

    ConnectionTracker getConnectionTracker();
}
