package alrarix.blues.orb.tcp;

/**
 * Used to keep expired connections from the connection pools.
 */
class IdleReaper implements Runnable {

	final ConnectionPool pool;

	private IdleReaper(ConnectionPool pool) {
		this.pool = pool;
	}

	/**
	 * Sleep for the time-out value and throw away expired connections. Thread
	 * dies when no connections are in the pool.
	 */
	public void run() {
		do {
			try {
				long sleepTime = ConnectionPool.getIdleTimeout();
				Thread.sleep(sleepTime);
			} catch (InterruptedException ie) {
			}

		} while (ConnectionPool.purgeOnce(pool));
		
	}

	IdleReaper(ConnectionPool pool, Placeholder unused) {
		this(pool);
	}

}
