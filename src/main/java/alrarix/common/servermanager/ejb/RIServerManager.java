package alrarix.common.servermanager.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface RIServerManager extends EJBObject
{
	void ping() throws RemoteException;

	/**
	 * Shuts down an application server.
	 * @param seconds the number of seconds to wait before shutdown.
	 * @exception RemoteException
	 */
	void shutdown(long seconds) throws RemoteException;
}
