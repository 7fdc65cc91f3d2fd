package FensaNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bounded pool of PooledConnection objects. Each idle connection is one entry in idleList, one
 * count in idleCount and one permit in available. addIdle and release add one of each, and
 * pollIdle takes one of each.
 */
public class ConnectionPool{

	public ConnectionPool(String poolName, String user, String url, 
			Hashtable initialProps,
			PoolSettings config,
			ConnectionFactory factory)
		throws Exception
	{
		this.config = config;
		this.factory = factory;
		 
		if (StringUtil.isEmpty(poolName))
			this.poolName = "Data Provider";
		else
			this.poolName = poolName;
		
		this.url = url;
		this.user = user;
		
		//Copy the initial properties into the pool's own table.
		Enumeration enumeration = initialProps.keys();
		while (enumeration.hasMoreElements())
		{
			String propName = (String)enumeration.nextElement();
			properties.put(propName, initialProps.get(propName));
		}
		
		idleCount = new AtomicInteger(0);
		totalCount = new AtomicInteger(0);
		// A fair semaphore with no permits at the start, so waiting acquirers are served in
		// arrival order as connections come back.
		available = new Semaphore(0, true);
		closed = false;
		
		// Opens config.minSize connections up front. A creation failure here makes the constructor
		// throw.
		initialize();
	}

	/**
	 * Returns null once the pool is closed. Otherwise it creates a connection or waits for an idle
	 * one, and throws ProviderException when none is obtained.
	 */
	public PooledConnection acquire()
		throws Exception
	{
		if (closed) return null;
		
		PooledConnection conn =  null;
		long waitTill = config.waitTimeout + System.currentTimeMillis();
		do
		{
			// Under lock, only one acquirer at a time decides whether to create a new connection
			// or wait.
			synchronized (lock) {
				// Creates only when nothing is idle and the pool is below maxSize. Otherwise it
				// waits for a released connection.
				if (idleCount.get() == 0 && totalCount.get() < config.maxSize) {
					conn = createConnection();
					break;
				}

				// pollIdle() will either wait for a connection object to be returned to the pool
				//  or for config.waitTimeout milliseconds.
				conn = pollIdle(config.waitTimeout);
			}
		} while (conn == null && !closed && waitTill > System.currentTimeMillis());

		if (closed) {
			//pool closed while we are were waiting
			//so destroy the connection
			if (conn != null)
				destroy(conn);
			return null;
		}
		
		if (conn != null && conn.getState() == 3)
			conn = replace(conn);
		
		if (conn == null) {
			throw new ProviderException("ProviderPooledConnection", "Timeout exceeded when opening pooled connection.");
		}
		
		// The idle expiry is renewed on every hand-out. For example, an idleTimeout of 60000 sets
		// the expiry to one minute from now.
		conn.setState(1);
		conn.setExpiry(config.idleTimeout + System.currentTimeMillis());
		return conn;
	}

	/**
	 * On a closed pool, or with pooling disabled, the connection is closed instead of being kept.
	 * Connections in state 2, or past maxLifetime, are destroyed, which frees their slot in
	 * totalCount.
	 */
	public void release(PooledConnection conn)
		throws Exception
	{
		if (closed) {
			destroy(conn);
			return;
		}
		
		if (config.poolingEnabled) {
			if (conn.getState() == 2) {
				destroy(conn);
				return;
			}
			
			// A maxLifetime of 0 or less turns lifetime checks off.
			if (config.maxLifetime > 0) {
				if (isExpired(conn, config.maxLifetime))
				{
					destroy(conn);
					return;
				}
			}
			
			// Renews the expiry that evictIdle checks and clears cached statements, so the next
			// borrower starts fresh.
			conn.setExpiry(config.idleTimeout + System.currentTimeMillis());
			conn.setState(0);
			conn.getStatementCache().clear(); //clear the statement cache
			synchronized (idleList) {
				idleList.addLast(conn);
				idleCount.incrementAndGet();
			}
			
			available.release(); //notify any waiting acquirers that at least one connection is ready.
		}
		else //connections are never reused, so just destroy it 
			destroy(conn);
	}
	
	public boolean isClosed()
	{
		return closed;
	}
	
	public void close() 
	{
		// Only sets the flag. Idle connections stay open until removeIdle runs, and other
		// connections are destroyed when release or acquire sees the flag.
		closed = true;
	}

	/**
	 * Removes and closes all available idle connections (if any).
	 */
	public void removeIdle() 
			throws Exception {

		// Takes the idleList lock, then allConnections inside destroy. Other paths that hold both
		// locks must keep this order.
		synchronized (idleList) {
			for (PooledConnection c : idleList) {
				try {
					destroy(c);
				}
				catch(Exception e) {
					// ignore any exceptions during connection closure.
				}
			}
			
			idleList.clear();
			idleCount.set(0);
			available.drainPermits();
		}
	}

	/**
	 * Removes any expired connections from the pool (assuming the config settings indicate pooling
	 * is in use).
	 * 
	 * Closes any expired connections which are sitting idle in the pool.
	 * 
	 * @return the number of available connections in the pool.
	 */
	public int evictIdle() {
		/*
		 * If there is no expiry, then there's nothing for this function to do
		 */
		if (config.idleTimeout <= 0) return 0;
		// The snapshot bounds the loop so each idle connection is examined about once. Live
		// connections go back to the tail.
		int idleConnections = idleCount.get();
		
		if (config == null || !config.poolingEnabled || idleConnections == 0) {
			return 0;
		}
		for (int i=0; i<idleConnections; i++) { 
			if (idleCount.get() > 0) {
				try {
					// Waits at most about 1 ms. With validateOnAcquire set, pollIdle also
					// validates, so broken idle connections are dropped here.
					PooledConnection c = pollIdle(1);
					if (c != null) {
						// Expiry is an absolute time in milliseconds, set to now plus idleTimeout
						// on acquire and release.
						if (c.getExpiry() < System.currentTimeMillis()) {
							destroy(c);
						}
						else {
							addIdle(c);
						}
					}
				}
				catch (Exception e) {
					// ignore exceptions, idle evictions might fail sometimes.
				}
			}
		}
		
		return idleCount.get();			
	} 

	/**
	 * Adds up to 20% random jitter so connections created together don't all retire at once. For
	 * example, 60000 gives a window of 60000 to 71999 ms. Needs at least 5, since nextInt throws
	 * for a bound of 0.
	 */
	private static boolean isExpired(PooledConnection conn, int expiryTimeoutMillis) 
	{
		int actualExpiryWindow = expiryTimeoutMillis +
				threadRandom().nextInt((int) (expiryTimeoutMillis * 0.2 /*20% of the configured timeout*/));
		
		// returns true for any connections that have expired.
		return (conn.getCreatedTime() + actualExpiryWindow) < System.currentTimeMillis();
	}

	/**
	 * One Random per thread, created lazily, so threads never share an instance.
	 */
	private static Random threadRandom() 
	{
		if (threadRandom.get() == null) {
			threadRandom.set(new Random());
		}
		return threadRandom.get();
	}

	private static ThreadLocal<Random> threadRandom = new ThreadLocal<Random>();
	
	/**
	 * Adds the list entry and the count before the permit, so a waiter woken by the permit finds
	 * an entry.
	 */
	private void addIdle(PooledConnection conn) 
	{
		synchronized (idleList) {
			idleList.addLast(conn);
			idleCount.incrementAndGet();
		}
		available.release(); //notify any waiters
	}

	/**
	 * Waits for a permit, then takes the oldest idle connection. A timeout of 0 or less waits in
	 * 20 ms slices. Returns null on timeout, on closure or when validation fails.
	 */
	private PooledConnection pollIdle(int timeoutMillis) 
			throws ProviderException 
	{
		PooledConnection conn = null;
		boolean acquired = false;
		long waitTill = timeoutMillis + System.currentTimeMillis();

		while (
			((timeoutMillis <= 0) ||
			(timeoutMillis > 0 && waitTill > System.currentTimeMillis())) &&
			(!closed)
			) {
				try {
					if (timeoutMillis <= 0) {
						// by default, we'll only wait 20 ms at a time, then restart the loop
						// to check for waits, and pool closure.
						acquired = available.tryAcquire(20, TimeUnit.MILLISECONDS);
					}
					else {
						// else we'll honour the timeout.
						acquired = available.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
					}

					if (acquired) break; // we got a connection
				}
				catch(InterruptedException e) {
				}
			}
			
		if (closed) //was the pool closed while we were waiting
			return null;
		
		if (acquired)
		{
			// The count and the list change together under the idleList lock, matching addIdle and
			// release.
			synchronized(idleList) {
				idleCount.decrementAndGet();
				conn = idleList.removeFirst();
			}
			
			if (config.validateOnAcquire && conn != null) {
				try
				{
					conn.validate();
				} 
				catch (Exception e)
				{
					// State 2 is the same state that release only destroys.
					conn.setState(2);
					destroy(conn);
					conn=null;
				}
			}
		}
		
		return conn;
	} //pollIdle

	/**
	 * Returns null at maxSize. The slot is reserved by incrementing totalCount under the
	 * allConnections lock before opening, so concurrent creators cannot exceed maxSize.
	 */
	private PooledConnection createConnection()
		throws Exception
	{
		PooledConnection conn =null;
		boolean isFirstTime=false;
		synchronized(allConnections)
		{
			if (this.totalCount.get() >= config.maxSize)
				return null;

			if (factory == null)
				conn = new PooledConnection(poolName); 
			else
				conn = factory.createConnection(poolName);
			// Only the first connection gets the properties one by one. Its resulting table then
			// becomes the pool's and is copied to every later connection.
			if (this.totalCount.incrementAndGet() == 1) isFirstTime = true;
			allConnections.add(conn);
		}
		
		try
		{
			conn.setUser(user);
			conn.setExpiry(config.idleTimeout + System.currentTimeMillis());
			conn.setPool(this);
			conn.setUrl(url);
			//Honour the DriverConfigOnly property; it defaults to false when not passed in
			if (StringUtil.toBoolean((String)properties.get("DriverConfigOnly".toLowerCase()), false))
				conn.getConfig().setConfigOnly(true);
			
			if (isFirstTime) 
			{
				applyProperties(conn);
				properties = conn.getProperties();
			}
			else
				conn.setProperties(properties);
			conn.open();
		 
			return conn;
		} 
		catch (Exception e) 
		{
			// Closes the connection and gives back the reserved slot before rethrowing.
			destroy(conn);
			throw e;
		}
	}
	
	/**
	 * Closes conn and removes it from our pool.
	 * 
	 * @param conn the connection to be destructed.
	 * 
	 */
	private void destroy(PooledConnection conn)  {
		try {
			conn.close();
		}
		catch(Exception e) {
			
		}
		synchronized (allConnections)
		{
			allConnections.remove(conn);
			totalCount.decrementAndGet();
		}
	}

	/**
	 * Builds the replacement from the pool's shared properties and the old connection's
	 * config-only flag, and opens it before the old one is destroyed.
	 */
	private PooledConnection replace(PooledConnection conn)
		throws ProviderException
	{
		PooledConnection newConn = null;
		if (factory == null)
			newConn = new PooledConnection(poolName);
		else
			newConn = factory.createConnection(poolName);
		
		newConn.setUser(user);
		newConn.setExpiry(config.idleTimeout + System.currentTimeMillis());
		newConn.setPool(this);
		newConn.setUrl(url);
		newConn.setProperties(properties);
		newConn.getConfig().setConfigOnly(conn.getConfig().isConfigOnly());
		try {
			newConn.open();
		}
		catch (ProviderException e) {
			// The old connection still frees its slot.
			destroy(conn);
			throw e;
		}
		
		synchronized (allConnections)
		{
			destroy(conn);
			allConnections.add(newConn);
			totalCount.incrementAndGet();
		}
		
		return newConn;
	}
	
	private void initialize()
		throws Exception
	{
		for(int i=0; i<config.minSize; i++)
		{
			PooledConnection conn = createConnection();
			if (conn != null)
				release(conn);
		}
	}
	
	private void applyProperties(PooledConnection conn)
		throws ProviderException
	{
		Enumeration enumeration = properties.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			conn.setProperty(key, properties.get(key));
		}
	}
	
	/**
	 * Tops the pool up to minSize. Creation errors are ignored, and the planned count is returned:
	 * minSize 5 with 3 open returns 2.
	 */
	public int ensureMinimum() 
	{
		if (this.config.minSize <= 0) {
			return 0;
		}

		if (totalCount.get() >= config.minSize) {
			return 0;  // no need to get anything, there's enough
		}

		int howMany = config.minSize - totalCount.get();
		for (int i = 0; i < howMany; i++) {
			try {
				PooledConnection conn = createConnection();
				if (conn != null) {
					// This is how you return a connection to the pool.
					release(conn);
				}
			}
			catch(Exception e) {
			}
		}
		return howMany;
	}
	
	private Hashtable properties = new Hashtable();
	private PoolSettings config;
	private Semaphore available;
	private Object lock = new Object();
	private AtomicInteger idleCount;
	private AtomicInteger totalCount;
	private Vector<PooledConnection> allConnections = new Vector<PooledConnection>();
	private LinkedList<PooledConnection> idleList = new LinkedList<PooledConnection>();
	private volatile boolean closed;
	private String poolName;
	private String url;
	private String user;
	private ConnectionFactory factory;  
};
