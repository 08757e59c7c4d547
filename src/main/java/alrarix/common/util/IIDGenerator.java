/*
 * Source of long IDs, one at a time or as an array of a requested size.
 */
package alrarix.common.util;

import java.rmi.RemoteException;

public interface IIDGenerator {
    public long getID() throws RemoteException ;
    public long[] getID(int size) throws RemoteException ;
}
