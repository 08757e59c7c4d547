/*
 * Abstract source of JDBC connections that subclasses hand out and later take back through
 * release.
 */
package alrarix.util.logging;

import java.sql.Connection;

public abstract class ConnectionHandler {
	public ConnectionHandler(String url, String userID, String pwd) {
	}

	public ConnectionHandler() {
	}

	public abstract Connection getConnection();

	public abstract void release(Connection paramConnection);
}
