/*
 * Abstract base for data objects that turns result set rows into objects and describes their
 * columns. It routes pre/post event registration, lookup and dispatch through the one shared
 * DAEventHandler, using this instance as the key, so listeners added here fire only for events
 * whose source equals this object.
 */
package alrarix.common.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DataObject를 위한 abstract Class
 */

public abstract class DAObject{

    public abstract String getColumns();

    public abstract int getColumnCount();

    public abstract Object getResultSet(ResultSet rs, Object TemplateDO, long lSessionKey) throws SQLException;

    /**
     * Listeners for the event's source run in reverse registration order; a source with none
     * registered is skipped.
     */
    protected void invokePreEvent(DAEvent daEvent) throws SQLException, DAListenerException{
        DAEventHandler.getInstance().invokePreEvent(daEvent);
    }

    protected void invokePostEvent(DAEvent daEvent) throws SQLException, DAListenerException{
        DAEventHandler.getInstance().invokePostEvent(daEvent);
    }

    /**
     * Registrations accumulate, so adding the same listener twice makes it run twice per event.
     */
    public void addPreEventListener(IDAEventListener preEventListener){
        DAEventHandler.getInstance().addPreEventListener(this, preEventListener);
    }

    public void addPostEventListener(IDAEventListener postEventListener){
        DAEventHandler.getInstance().addPostEventListener(this, postEventListener);
    }

    /**
     * Returns an empty array, never null, when nothing is registered for this object and type.
     */
    public IDAEventListener[] getPreEventListeners(Class listenerType){
        return DAEventHandler.getInstance().getPreEventListeners(this, listenerType);
    }

    public IDAEventListener[] getPostEventListeners(Class listenerType){
        return DAEventHandler.getInstance().getPostEventListeners(this, listenerType);
    }
    public abstract String getInsertValues();
}
