package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Represents a pool of connections to a server.
 * <p>
 * Idle connections are reused; if there is more than one candidate
 * connection, a connection bound to the group requested is preferred.
 */
public class ConnectionPool {
	
	/**
	 * A list of idle connections.
	 */
	private final ArrayList idleList = new ArrayList(8);
	/**
	 * A list of active connections.
	 */
	private final ArrayList activeList = new ArrayList(8);
	/**
	 * The activity manager.
	 */
	protected final AppContext owner;
	/**
	 * The highest serial number among the threads waiting for connections.
	 * Threads with a lower serial number are not allowed to take a
	 * connection.
	 */
	private int readyIndex = 0;
	/**
	 * The serial numbers of threads waiting for connection.
	 */
	private final IntList waiters = new IntList(8);
	/**
	 * The user specific configuration data for this server pool.
	 */
	protected final NewsServer config;
	/**
	 * The manager notified of the activity of this pool.
	 */
	protected final RateLimiter manager;
	/**
	 * The last known rate limit flag of the server configuration.
	 */
	private boolean rateLimited;
	/**
	 * The timer task closing stale idle connections while installed,
	 * <tt>null</tt> otherwise.
	 */
	private TimerTask reaperTask = null;
	
	/**
	 * Constructor.
	 * @param owner the resource manager.
	 * @param config the user specific configuration data for the server.
	 */
	public ConnectionPool(AppContext owner, NewsServer config) {
		super();
		this.owner = owner;
		this.config = config;
		this.rateLimited = config.isRateLimited();
		this.manager = owner.getRateLimiter();
	}
	
	/**
	 * Returns the number of active connections, that is, that have been
	 * procured, but not released yet.
	 * @return the number of active connections.
	 */
	public synchronized int activeCount() {
		return activeList.size();
	}
	
	/**
	 * Returns the user specific configuration data for this server pool.
	 * @return the user specific configuration data for this server pool;
	 * non-<tt>null</tt>.
	 */
	public NewsServer getConfig() {
		return config;
	}

	/**
	 * The method gives priority to the waiting thread with the highest
	 * serial number. That is, if <tt>thread</tt> has a lower number, it may
	 * wait infinitely long.
	 * @param thread the serial number of the thread requesting the connection.
	 * @param group the group preferred for the connection; may be <tt>null</tt>.
	 * @return a connection.
	 */
	public synchronized NntpConnection acquire(int thread, Newsgroup group)
		throws IOException
	{
		try {
			NntpConnection connection;
			// preempt?
			if (thread >= readyIndex) {
				connection = takeConnection(group);
				// yes, I accept the bid; yet still I may have to wait
				if (connection != null)
					return connection;
			}
			// Registering raises readyIndex to this thread when it is higher, which holds back all
			// lower-numbered waiters.
			markWaiting(thread);
			try {
				// wait() releases the monitor. Wakeups come from notifyAll in close, returnToIdle,
				// adjustPool and releaseWaiting. A spurious wakeup only loops again.
				for (;;) {
					// wait for a connection to become available
					wait();
					// not allowed to take yet?
					if (thread < readyIndex)
						continue;
					// allocate next connection
					connection = takeConnection(group);
					if (connection != null)
						return connection;
				}
			} finally {
				// Runs even when takeConnection throws or wait is interrupted, so readyIndex is
				// never left pointing at a thread that has gone.
				releaseWaiting(thread);
			}
		} catch (Throwable e) {
			// Rethrows IOException and InterruptedException unchanged; the second escapes although
			// it is not declared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Removes an available connection from the pool, or opens a new one.
	 * The method never waits.
	 * @return a connection; or <tt>null</tt>, if the connection limit
	 * has been exhausted.
	 */
	private NntpConnection takeConnection(Newsgroup hint)
		throws IOException
	{
		NntpConnection connection = null;
		int index = -1;
		String preferredGroup = (hint != null ? hint.getName() : null);
		// try to find connection linked to the same group
		for (int i = idleList.size() - 1; i >= 0; i--) {
			NntpConnection candidate = (NntpConnection) idleList.get(i);
			// evaluate connection
			if (candidate.getServer() != config)
				continue;
			connection = candidate;
			index = i;
			if (preferredGroup == null
				|| preferredGroup.equalsIgnoreCase(candidate.getGroup()))
			{
				break;
			}
		}
		// found candidate?
		if (connection != null) {
			idleList.remove(index);
			markActive(connection);
			return connection;
		}
		// try allocate new
		int weight = config.getWeight();
		int connectionLimit = config.getConnectionLimit();
		// A limit of 0 means unlimited. The weight counts this server's open connections. It is
		// raised only after openConnection returns, so a failed open leaves it unchanged.
		if (connectionLimit != 0 && weight >= connectionLimit)
			return null;
		// create
		connection = openConnection();
		// increment weight
		config.setWeight(weight + 1);
		// done
		markActive(connection);
		return connection;
	}
	
	/**
	 * Adds a thread to the waiting list.
	 * @param thread the serial number of the thread waiting.
	 */
	private void markWaiting(int thread) {
		waiters.add(thread);
		// publish lower bound, while not done already
		if (readyIndex < thread)
			readyIndex = thread;
	}
	
	/**
	 * Removes a thread from the waiting list.
	 * @param thread the serial number of the thread to remove.
	 */
	private void releaseWaiting(int thread) {
		waiters.remove(thread);
		// Only when the leaving thread held the bound is readyIndex recomputed from the remaining
		// waiters. notifyAll lets the new highest take a connection.
		if (readyIndex == thread) {
			readyIndex = waiters.max(0);
			// let the remaining waiters recheck
			notifyAll();
		}
	}
	
	/**
	 * Establishes a connection.
	 * @return a connection, non-<tt>null</tt>.
	 * @throws IOException if the connection fails.
	 */
	private NntpConnection openConnection()
		throws IOException
	{
		// allocate stub
		NntpConnection connection = new NntpConnection(owner, config);
		// connect
		if (manager.isThrottling(config))
			connection.getReader().setThrottled(true);
		// done
		return connection;
	}
	
	/**
	 * Closes a connection taken from the pool.
	 * @param connection a connection from the pool.
	 */
	public synchronized void close(NntpConnection connection) {
		// Only a connection still in the active list is closed, so a repeated close does not lower
		// the weight twice.
		if (connection != null && unmarkActive(connection)) {
			// close the connection
			closeConnection(connection);
			// notify
			notifyAll();
		}
	}
	
	/**
	 * Returns a connection to the idle connections of the pool, or closes it
	 * if it does not fit into the connection limit any more.
	 * @param connection a connection from the pool.
	 */
	public synchronized void returnConnection(NntpConnection connection) {
		if (connection != null)
			returnToIdle(connection);
	}
	
	/**
	 * Returns a connection from the list of <i>active</i> connections
	 * to the list of <i>idle</i> connections.
	 * @param connection the connection to return.
	 */
	private void returnToIdle(NntpConnection connection) {
		// consistancy check
		if (connection == null)
			return;
		// remove, or not in the list?
		if (unmarkActive(connection)) {
			int limit = config.getConnectionLimit();
			// When the limit was lowered below the weight, a surplus connection is closed on
			// return instead of idling. A limit of 0 never closes it.
			if (limit > 0 && config.getWeight() > limit)
				// this connection does not fit any more, close
				closeConnection(connection);
			else {
				// freeze time
				connection.setLastTime(System.currentTimeMillis());
				// return to idle list
				markIdle(connection);
				// notify
				notifyAll();
			}
		}
	}
	
	/**
	 * Lets the requester keep a connection, if it is allowed to; otherwise
	 * returns the connection to the pool.
	 * @see #returnConnection(NntpConnection)
	 * @param connection a connection from the pool.
	 * @param thread the thread id that wants to reuse the connection.
	 * @return the same connection again, if the requester is allowed to keep
	 * the connection; <tt>null</tt> otherwise.
	 */
	public synchronized NntpConnection reuseIfValid(NntpConnection connection, int thread) {
		// The caller keeps the connection while no higher-numbered thread is waiting.
		if (thread >= readyIndex)
			return connection;
		returnToIdle(connection);
		return null;
	}
	
	/**
	 * Closes connections the have been idle for more than 120 seconds.
	 */
	final synchronized void evictStale() {
		// The reaper stops once nothing is idle; markIdle starts it again.
		if (idleList.size() == 0) {
			stopReaper();
			return;
		}
		long time = System.currentTimeMillis();
		for (int i = idleList.size() - 1; i >= 0; i--) {
			NntpConnection connection = (NntpConnection) idleList.get(i);
			long diff = time - connection.getLastTime();
			// 120000 ms is 120 s. With the 30 s reaper period, a connection can stay idle for up
			// to about 150 s.
			if (diff > 120000l) {
				idleList.remove(i);
				closeConnection(connection);
			}
		}
	}
	
	/**
	 * Closes a connection and decrements the weight counter of the
	 * associtated pool.
	 * @param connection the connection to close.
	 */
	private void closeConnection(NntpConnection connection) {
		// close
		connection.quit();
		// weight
		NewsServer config = connection.getServer();
		// Lowers the weight of the connection's own server configuration, undoing the increment in
		// takeConnection.
		config.setWeight(config.getWeight() - 1);
	}
	
	/**
	 * Closes all idle connections. Does <i>not</i> affect
	 * active connections.
	 */
	public synchronized void closeIdle() {
		for (int i = idleList.size() - 1; i >= 0; i--)
			closeConnection((NntpConnection) idleList.get(i));
		idleList.clear();
	}
	
	/**
	 * Adjusts the pool to the connection limit of the server.
	 * This is meant to be called when the user modifies the configuration data.
	 */
	public synchronized void adjustPool() {
		int weight = config.getWeight();
		int connectionLimit = config.getConnectionLimit();
		if (weight > connectionLimit) {
			// close idle connections to last
			int exceeded = weight - connectionLimit;
			// Closes at most weight - limit idle connections, newest first. For example, weight 5
			// and limit 3 close two idle ones.
			for (int i = idleList.size() - 1; i >= 0 && exceeded > 0; i--, exceeded--) {
				NntpConnection remove = (NntpConnection) idleList.remove(i);
				closeConnection(remove);
			}
			// active connections will be closed on return
		} else if (weight < connectionLimit)
			// wake up waiting threads
			notifyAll();
		// alter level?
		if (rateLimited != config.isRateLimited()) {
			rateLimited = config.isRateLimited();
			manager.refresh(this);
		}
	}

	/**
	 * Turns rate limiting on or off for the entire pool.
	 * @param throttled the new attribute, <tt>true</tt> for throttled,
	 * <tt>false</tt> otherwise.
	 */
	public synchronized void setThrottled(boolean throttled) {
		// alter connections
		ArrayList list = activeList;
		for (int i = list.size() - 1; i >= 0; i--) {
			NntpConnection connection = (NntpConnection) list.get(i);
			connection.getReader().setThrottled(throttled);
		}
		list = idleList;
		for (int i = list.size() - 1; i >= 0; i--) {
			NntpConnection connection = (NntpConnection) list.get(i);
			connection.getReader().setThrottled(throttled);
		}
	}

	/**
	 * Adds the specified connection to the list of active connections.
	 * @param connection the connection to add.
	 */
	private void markActive(NntpConnection connection) {
		// The pool registers with the manager on its first active connection and unregisters when
		// the last is removed.
		activeList.add(connection);
		// first active?
		if (activeList.size() == 1)
			manager.register(this);
	}
	
	/**
	 * Removes the specified connection from the list of active connections.
	 * @param connection the connection to remove.
	 * @return <tt>true</tt> if the connection was in the list;
	 * <tt>false</tt> otherwise.
	 */
	private boolean unmarkActive(NntpConnection connection) {
		boolean removed = activeList.remove(connection);
		// last removed?
		if (removed && activeList.size() == 0)
			manager.unregister(this);
		return removed;
	}
	
	public synchronized void setAllowance(int allowance) {
		for (int i = activeList.size() - 1; i >= 0; i--) {
			NntpConnection connection = (NntpConnection) activeList.get(i);
			connection.getReader().setAllowance(allowance);
		}
	}

	/**
	 * Adds the specified connection to the list of idle connections.
	 * @param connection the connection to add.
	 */
	private void markIdle(NntpConnection connection) {
		idleList.add(connection);
		startReaper();
	}
	
	/**
	 * Installs the timer task, if not installed yet.
	 */
	private void startReaper() {
		if (reaperTask == null) {
			reaperTask = new PeriodicTask(this);
			// First run after 30 s, then every 30 s.
			manager.getTimer().schedule(reaperTask, 30 * 1000l, 30 * 1000l);
		}
	}
	
	/**
	 * Uninstalls the timer task.
	 */
	private void stopReaper() {
		if (reaperTask != null) {
			reaperTask.cancel();
			reaperTask = null;
		}
	}

	/**
	 * Rethrows a throwable unchanged, whether checked or not.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked because T is erased. The declared return type only lets callers
		// write throw, so the compiler sees the path end.
		throw (T) thrown;
	}

}
