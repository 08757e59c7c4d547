/*
 * Process-wide table from a long service ID to its DispatchingService. DispatchingService
 * constructors fill it, and ConnectionHandler reads it for each incoming call. Both operations
 * lock the shared map, and registering an ID that is already present replaces the earlier service.
 */
package alrarix.blues.orb;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
private static final String[] strings = {
    /* 01 */ xorDecode(xorChars("")),
    /* 02 */ xorDecode(xorChars("")),

};
private static Map services = new HashMap();

public ServiceRegistry() {
}

/**
 * An unregistered ID throws RemoteException, so this method never returns null.
 */
static DispatchingService lookup(long serviceID) throws RemoteException {
	DispatchingService ds = null;
	synchronized (services) {
		ds = (DispatchingService) services.get(new Long(serviceID));

		if (ds == null)
			throw new RemoteException(strings[0]);
	}

	return ds;
}

static void register(DispatchingService service, long serviceID) {
	synchronized (services) {
		services.put(new Long(serviceID), service);

		// The log line is printed while the lock is held, and it calls getName on the service
		// being registered.
		System.out.println(service.getName() + "" + serviceID + strings[1]);
	}

	return;
}

/* Obfuscation */
private static char[] xorChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1)
		cs[0] ^= 0x3f;
	return cs;
}

private static String xorDecode(char[] cs) {
	for (int i = 0, l = cs.length; i < l; i++)
		cs[i] ^= (i % 5 == 0 ? 0x4e : i % 5 == 1 ? 0x23
				: i % 5 == 2 ? 0x08 : i % 5 == 3 ? 0x02 : 0x3f);
	return (new String(cs)).intern();
}

}
