/*
 * Buffers log4j events and writes each one as a table row, with one column per configured MDC key.
 * activateOptions must run first: it creates the buffer, instantiates the ConnectionHandler named
 * by connectionHandlerClass, splits columns into columnList, builds insertSQL and optionally
 * registers a shutdown hook. append queues events and calls flush once the buffer grows past
 * bufferSize. flush opens a connection if needed, inserts each event, commits and empties the
 * buffer. close flushes, then releases the connection.
 */
package alrarix.util.logging;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class DBAppender extends AppenderSkeleton {
	private String url;
	private String user;
	private String password;
	private String table;
	private String columns;
	private int bufferSize;
	private String connectionHandlerClass;
	/**
	 * Read in activateOptions with Boolean.valueOf, so any text other than "true" (ignoring case)
	 * turns the shutdown hook off.
	 */
	private String hook = this.messages[14];
	private ConnectionHandler connectionHandler;
	private boolean isHook = true;
	private Connection conn = null;
	private ArrayList columnList;
	private String insertSQL;
	private ArrayList buffer;
	/**
	 * Fixed texts: error messages, SQL fragments (12, 8, 7, 9), the column delimiter (10), the
	 * default handler class (13) and the default hook setting (14).
	 */
	private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTable() {
		return this.table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getColumns() {
		return this.columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public String getConnectionHandlerClass() {
		return this.connectionHandlerClass;
	}

	public void setConnectionHandlerClass(String connectionHandlerClass) {
		this.connectionHandlerClass = connectionHandlerClass;
	}

	public String getHook() {
		return this.hook;
	}

	public void setHook(String hook) {
		this.hook = hook;
	}

	public void activateOptions() {
		// bufferSize is only the initial capacity; the list still grows past it.
		this.buffer = new ArrayList(this.bufferSize);
		if (this.connectionHandlerClass == null) {
			this.connectionHandlerClass = this.messages[13];
		}
		try {
			// All three credentials set selects the reflective three-String constructor, otherwise
			// the no-arg one; a failure is only logged and leaves connectionHandler null.
			if ((this.url != null) && (this.user != null) && (this.password != null))
				this.connectionHandler = ((ConnectionHandler) Class.forName(this.connectionHandlerClass)
						.getConstructor(new Class[] { String.class, String.class, String.class })
						.newInstance(new Object[] { this.url, this.user, this.password }));
			else {
				this.connectionHandler = ((ConnectionHandler) Class.forName(this.connectionHandlerClass)
						.newInstance());
			}
		}
		catch (Exception e) {

			Logger.getRootLogger().error(this.messages[11] + this.connectionHandlerClass + "", e);
		}

		if (this.columns != null) {
			// StringTokenizer skips empty tokens, so repeated delimiters add no blank columns.
			StringTokenizer st = new StringTokenizer(this.columns, this.messages[10]);

			this.columnList = new ArrayList(st.countTokens());
			while (st.hasMoreTokens()) {
				this.columnList.add(st.nextToken());
			}
		}
		// Without columns and a table, insertSQL stays null and every insert logs messages[5] and
		// writes nothing.
		if ((this.columnList != null) && (this.columnList.size() > 0) && (this.table != null)) {
			StringBuffer sql = new StringBuffer(messages[12] + this.table + this.messages[8]);

			for (int i = 0; i < this.columnList.size(); i++) {
				sql.append((i > 0 ? "" : "") + (String) this.columnList.get(i));
			}
			sql.append(this.messages[7]);

			// Adds messages[9] once for each column after the first, e.g. twice for three columns.
			for (int i = 0; i < this.columnList.size(); i++) {
				sql.append(i > 0 ? this.messages[9] : "");
			}
			sql.append("");

			this.insertSQL = sql.toString();
		}
		if (this.hook != null) {
			this.isHook = Boolean.valueOf(this.hook).booleanValue();
		}
		if (this.isHook)
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					DBAppender.this.flush();
				}
			});
	}

	protected void append(LoggingEvent event) {
		// Snapshots the logging thread's MDC into the event, so a later flush on another thread
		// reads the values current when the event was logged.
		event.getMDCCopy();
		this.buffer.add(event);
		// Triggers only when size exceeds bufferSize: with bufferSize 10, the 11th event flushes
		// 11 rows.
		if (this.buffer.size() > this.bufferSize)
			flush();
	}

	public void flush() {
		// Nothing is written before activateOptions has created the buffer, or when it is empty.
		if ((this.buffer == null) || (this.buffer.size() < 1)) {
			return;
		}
		try {
			// Each reconnect attempt logs messages[2] first.
			if ((this.conn == null) || (this.conn.isClosed())) {
				Logger.getRootLogger().error(this.messages[2]);
				if (this.connectionHandler != null) {
					try {
						this.conn = getConnection(this.connectionHandler);
					}
					catch (Exception ex) {
						Logger.getRootLogger().error(this.messages[4]);
					}
				}
			}
			for (int i = 0; i < this.buffer.size(); i++) {
				insert((LoggingEvent) this.buffer.get(i));
			}
			// The batch commits together; a statement failure on one row is logged inside insert,
			// and the loop continues.
			this.conn.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				this.conn.rollback();
			}
			catch (Exception rex) {
				Logger.getRootLogger().error(this.messages[0], rex);
			}

			// The log text depends on whether the failure was an SQLException.
			if ((e instanceof SQLException)) {
				Logger.getRootLogger().error(this.messages[3], e);
			}
			else
				Logger.getRootLogger().error(this.messages[1], e);
		}
		// Cleared after failures too, so a failed batch is dropped, not retried.
		this.buffer.clear();
	}

	/**
	 * Binds each column from the event's MDC value of the same name, choosing the setter by the
	 * value's runtime type.
	 */
	public void insert(LoggingEvent event) throws SQLException {
		if ((this.conn == null) || (this.conn.isClosed())) {
			try {
				this.conn = getConnection(this.connectionHandler);
			} catch (Exception ex) {
				Logger.getRootLogger().error(this.messages[4]);
			}
		}
		if ((this.insertSQL == null) || (this.columnList == null))
		{
			Logger.getRootLogger().error(this.messages[5]);
			return;
		}

		PreparedStatement smt = null;
		try {
			smt = this.conn.prepareStatement(this.insertSQL);
			Object value = null;
			for (int i = 0; i < this.columnList.size(); i++) {
				value = event.getMDC((String) this.columnList.get(i));
				// Timestamp is tested before the Date types because it is also a java.util.Date
				// and would otherwise lose its time of day.
				if (value == null)
					smt.setNull(i + 1, 12);
				else if ((value instanceof Timestamp))
					smt.setTimestamp(i + 1, (Timestamp) value);
				else if ((value instanceof Date))
					smt.setDate(i + 1, (Date) value);
				else if ((value instanceof java.util.Date))
					smt.setDate(i + 1, new Date(((java.util.Date) value).getTime()));
				else if ((value instanceof Integer))
					smt.setInt(i + 1, ((Integer) value).intValue());
				else if ((value instanceof Long))
					smt.setLong(i + 1, ((Long) value).longValue());
				else if ((value instanceof String))
					smt.setString(i + 1, (String) value);
				else {
					// Other types are left to the driver's own conversion.
					smt.setObject(i + 1, value);
				}
			}
			smt.executeUpdate();
		}
		catch (SQLException sqlEx) {
			Logger.getRootLogger().error(this.messages[6], sqlEx);
		}
		finally {
			if (smt != null)
				smt.close();
		}
	}

	/**
	 * Returns null when no handler could be created in activateOptions.
	 */
	private Connection getConnection(ConnectionHandler connectionHandler)
	{
		if (connectionHandler != null) {
			return connectionHandler.getConnection();
		}
		return null;
	}

	public void close()
	{
		// Flushing first lets buffered rows use the connection before it is handed back.
		flush();
		if (this.connectionHandler != null)
			this.connectionHandler.release(this.conn);
	}

	public boolean requiresLayout()
	{
		// Rows are built from MDC values, so no layout is needed.
		return false;
	}

	/**
	 * Only a one-character string is changed, by XOR with 0xC.
	 */
	private static char[] toXorChars(String str) {
		char[] buf = str.toCharArray();
		int len = buf.length;
		if (len == 1) {
			buf[0] = (char)(buf[0] ^ 0xC);
		}
		return buf;
	}

	// Removes the repeating five-value XOR mask from a stored string.
	private static String decodeString(char[] buf) {
		for(int i = 0, len = buf.length; i < len; i++) {
			// The mask value is chosen by position modulo 5, e.g. index 6 gives 6 % 5 = 1 and uses
			// 104.
			switch (i % 5) {
			case 0:
				buf[i] = (char)(buf[i] ^ 46);
				break;
			case 1:
				buf[i] = (char)(buf[i] ^ 104);
				break;
			case 2:
				buf[i] = (char)(buf[i] ^ 97);
				break;
			case 3:
				buf[i] = (char)(buf[i] ^ 114);
				break;
			default:
				buf[i] = (char)(buf[i] ^ 12);
			}
		}
		return new String(buf).intern();
	}
}
