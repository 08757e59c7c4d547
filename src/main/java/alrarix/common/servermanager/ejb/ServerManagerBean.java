/*
 * Session bean whose ping does nothing and whose shutdown starts a ShutdownThread, so the remote
 * call returns before the process ends.
 */
package alrarix.common.servermanager.ejb;

import alrarix.common.util.SessionBeanBase;

public class ServerManagerBean extends SessionBeanBase {

    public ServerManagerBean()
    {
		super();
	}

    @Override
    public void ejbCreate() {
	}

	public void ping() {
		return;
	}

    public void shutdown(long seconds) {
		new ShutdownThread(this, seconds).start();
	}
}
