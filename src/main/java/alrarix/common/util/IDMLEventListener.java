/*
 * Listener contract with one callback for each kind of data statement (insert, delete, update and
 * select). Each callback receives a DMLEvent and may fail with SQLException or
 * DAListenerException.
 */
package alrarix.common.util;

import java.sql.SQLException;

/**
 * <p>Title: IDMLEventListener interface</p>
 */
public interface IDMLEventListener extends IDAEventListener
{
    public void insert (DMLEvent event) throws SQLException, DAListenerException;
    public void delete (DMLEvent event) throws SQLException, DAListenerException;
    public void update (DMLEvent event) throws SQLException, DAListenerException;
    public void select (DMLEvent event) throws SQLException, DAListenerException;
}
