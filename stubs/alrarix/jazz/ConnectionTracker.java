/*
 * Stand-in for the application server's ConnectionTracker (no artifact is served).
 */
package alrarix.jazz;

import java.sql.Connection;

import javax.sql.DataSource;

public interface ConnectionTracker
{
    void addConnection(DataSource ds, Connection connection);
}
