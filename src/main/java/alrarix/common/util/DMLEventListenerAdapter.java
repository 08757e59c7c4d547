/*
 * Gives the four DML callbacks empty bodies, so a listener subclass overrides only the ones it
 * needs and the rest return without doing anything.
 */
package alrarix.common.util;

import java.sql.SQLException;

public class DMLEventListenerAdapter implements IDMLEventListener {
	public void insert(DMLEvent event) throws SQLException, DAListenerException {
	}

	public void delete(DMLEvent event) throws SQLException, DAListenerException {
	}

	public void update(DMLEvent event) throws SQLException, DAListenerException {
	}

	public void select(DMLEvent event) throws SQLException, DAListenerException {
	}
}
