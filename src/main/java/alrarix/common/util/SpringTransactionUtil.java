/*
 * Reports whether Spring transaction synchronization is active on the calling thread.
 */
package alrarix.common.util;

import org.springframework.transaction.support.TransactionSynchronizationManager;

public class SpringTransactionUtil {
    
    public static boolean isConnectionInTransaction() {
    		return TransactionSynchronizationManager.isSynchronizationActive();
    }

}
