/*
 * Keeps idle connections to one host and port in a Vector used as a stack, guarded by
 * synchronizing on that Vector. acquire pops the newest entry, pings it and closes it if stale,
 * and opens and handshakes a new connection once the pool is empty. release pushes an open
 * connection back with an expiry time and starts a reaper thread if none is running. The reaper
 * sleeps idleTimeout, calls purgeOnce, and stops when purgeExpired finds the pool empty and clears
 * the reaper field.
 */
package alrarix.blues.orb.tcp;

import alrarix.blues.orb.BluesProtocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Pool of idle TCP connections to a single endpoint.
 */
public class ConnectionPool { 

	private Endpoint endpoint;

	public Vector connections = new Vector();
	
	private IdleReaper reaper = null;
	
	/**
	 * Milliseconds an idle connection may stay in the pool, taken from a system property or
	 * defaulting to 10*60*1000 = 600000 (ten minutes); the reaper also sleeps this long between
	 * sweeps.
	 */
	private static long idleTimeout = Long.getLong(xorDecode(toXorChars("")), 10*60*1000);
	static int threadCount = 0;
	private static final String[] s = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	private boolean purgeExpired () {
		synchronized (connections) {
			int size = connections.size();

			if (size > 0) {
				for (int i = 0; i < size; i++) {
					TcpConnection conn = (TcpConnection)connections.elementAt(i);
					if (conn.isExpired()) {						
						conn.close();
						// After a removal the later elements shift left, so size is read again and
						// i is stepped back to recheck slot i; with three entries and index 1
						// expired, the loop next looks at the old index 2, now at index 1.
						connections.removeElementAt(i);

						size = connections.size();
						i--;
					}
				}
			}

			// Clearing reaper under the same lock that release takes lets the next release start a
			// new thread once this one returns false.
			if (connections.isEmpty()) {
				reaper= null;				
				return false;						
			}
		}

		return true;						
	}	
	
	private TcpConnection newConnection() 
			throws IOException, java.rmi.RemoteException {
		TcpConnection freshConnection = new TcpConnection(this.endpoint.open());
		DataOutputStream data = freshConnection.getDataOutput();
		data.write(BluesProtocol.ENCODED_BYTES, 0, BluesProtocol.ENCODED_BYTES.length);
		data.writeByte(BluesProtocol.OP_HANDSHAKE);
		// When open, this waits for one reply byte and fails with RemoteException unless that byte
		// is OP_ACCEPTED; the single-call branch waits for no reply.
		if(freshConnection.isOpen()) {
			data.writeByte(BluesProtocol.OP_KEEP_ALIVE);
			data.flush();			
			byte check = freshConnection.getDataInput().readByte();
			if(check != BluesProtocol.OP_ACCEPTED) {					
				throw new RemoteException(s[0]);
			}
		} else {
			data.writeByte(BluesProtocol.OP_SINGLE_CALL);
			data.flush();			
		}
		return freshConnection;
	}
		
	public ConnectionPool(String host, int port) {
		this.endpoint = new Endpoint(host, port);
	}
	
	/**
	 * Gets an idle connection from the pool of connections. If no idle
	 * connections available, a new connection is created and returned.
	 * 
	 * @return An idle (or fresh) connection ready for use
	 */
	public TcpConnection acquire() throws IOException, RemoteException {
		TcpConnection conn = null;
		do {
			conn = null;
			synchronized (connections) {
				int size = connections.size();
				int index = size - 1;
				if (index >= 0) {
					conn = (TcpConnection)connections.elementAt(index);
					connections.removeElementAt(index);
				}
			} // end synchronized			
			
			// The ping runs outside the lock so network waits don't block other threads; the loop
			// ends only when the pool yields null.
			if (conn != null) {
				// Discard connections that no longer answer the ping.
				if (!conn.isStale()) {
					return conn;
				}
				conn.close();
			} // end if conn is not null
		} while ( conn != null ); // end do-while
		
		return newConnection();
	} 

	/**
	 * Returns a connection to the pool of idle connections.
	 */
	public void release(TcpConnection conn) throws IOException {

		if (conn == null)
			return;

		if (conn.isOpen()) {
			conn.flush();
			
			synchronized (connections) {
				connections.addElement(conn);
				
				if (reaper == null) {
					reaper = new IdleReaper(this, null);
					Thread reapThread = new Thread(reaper);
					reapThread.setName(s[1]+threadCount++);
					reapThread.start();
				}
			}
		

			// Expiry is now plus idleTimeout, for example now + 600000 with the default.
			long now = System.currentTimeMillis();
			conn.setLastUsed(now);
			conn.setExpiresAt(now + ConnectionPool.idleTimeout);

		} else {
			conn.close();
		}
	}
	
	public void closeAll() {
		synchronized (connections) {
			int size = connections.size();

			for (int i = 0; i < size; i++) {
				TcpConnection conn = (TcpConnection)connections.elementAt(i);
				conn.close();
			}

			connections.removeAllElements();
		}
		
	}

	static long getIdleTimeout() {
		return idleTimeout;
	}
	
	static boolean purgeOnce(ConnectionPool pool) {
		return pool.purgeExpired();
	}
	

    /**
    * XOR string decoding.
    */
    private static char[] toXorChars(String s)
    {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {ac[0] ^= 0x14;}
        return ac;
    }
    private static String xorDecode(final char[] ac)
    {
        char[] res = ac;

        final int n = res.length;
        for(int i=0; i<n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x9; break;
                case 1: key = 0x44; break;
                case 2: key = 0x47; break;
                case 3: key = 0x37; break;
                default: key = 0x14; break;
            }
            res[i] ^= key;
        }

        return new String(res).intern();
    }

}
