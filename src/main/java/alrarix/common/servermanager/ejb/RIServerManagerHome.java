/*
 * EJB home interface whose create method returns the remote RIServerManager used for ping and
 * shutdown calls.
 */
package alrarix.common.servermanager.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RIServerManagerHome extends EJBHome
{
    RIServerManager create() throws RemoteException, CreateException;
}
