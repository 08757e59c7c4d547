/*
 * Checks a session context and one or several pGroup IDs, returning an Object result for each
 * check.
 */
package alrarix.common.util;

import javax.ejb.SessionContext;

/**
 * <p>Title: ISessionCheck interface</p>
 */

public interface ISessionCheck
{
    public Object checkSession (SessionContext sessionContext);
    public Object checkPGroup  (long pGroupID);
    public Object checkPGroup  (long [] pGroupIDs);
}
