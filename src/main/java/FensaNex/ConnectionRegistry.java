package FensaNex;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton mapping pool keys to SessionPool objects.
 */
public class ConnectionRegistry
{
	/**
	 * The idle timeout given to every SessionPool this registry creates.
	 */
	private static long idleTimeoutMillis = 180000; //3 minutes
	private static volatile ConnectionRegistry instance = null;
	private static Object instanceLock = new Object();
	private final Object registryLock = new Object();
	private static IntervalTimer sharedTimer = null;
	private static AtomicInteger idCounter = new AtomicInteger(0);

	/*----- END STATIC DATA MEMBERS ---------*/

	static
		{
		// Started once, when the class loads, with both intervals set to 2000 ms.
		sharedTimer = new IntervalTimer();
		sharedTimer.start(2000L, 2000L);
		}
	
	/**
	 * The second check under instanceLock keeps two first callers from both creating an instance.
	 */
	public static ConnectionRegistry getInstance()
		{
		if (instance == null)
			{
			synchronized(instanceLock)
				{
				if (instance == null)
					instance = new ConnectionRegistry();
				}
			}
		
		return instance;
		}
		
	// C O N N E C T I O N   P O O L I N G   S U P P O R T

	/**
	 * Builds a key identifying a pool
	 * 
	 * The key is built from the protocol, host and port of the URL, the username, and the hash
	 * codes of the password and the session info.
	 *
	 * @param urlString URL of the server
	 * @param username username for authentication, or <code>null</code>
	 * @param password authentication information
	 * @param sessionInfo some extra value to insure different connection configurations have unique pool keys.
	 * @param forceSSL whether the SSL marker is added to the key
	 * @exception MalformedURLException thrown if URL is invalid
	 */
	public static String buildKey(String urlString, String username, String password, String sessionInfo, boolean forceSSL)
		throws MalformedURLException
		{
		StringBuffer result = new StringBuffer();

		// now validate that the url string is well formed.
		URL url = new URL(urlString);

		result.append("U>");
		result.append(url.getProtocol()).append("://");
		result.append(url.getHost()).append(":");
		result.append(url.getPort());

		if(username != null && username.length() > 0 )
			{
			result.append("&A>").append(username);
			}

		if(password != null && password.length() > 0 )
			{
			// Password and sessionInfo enter only as hashCode values, so different values with
			// equal hashes give the same key.
			result.append("&C>").append(password.hashCode()+"");
			}

		if ( sessionInfo != null && sessionInfo.length() > 0)
			{
			result.append("&CS>").append(sessionInfo.hashCode());
			}

		if (forceSSL == true)
			{
			result.append("&ISSL>");
			}

		return result.toString();
		}

	/**
	 * Provide a unique id for new client objects, to be used in inter-object communication.
	 */
	public static int nextId()
		{
		// Starts at 1 and stays unique until the int counter wraps.
		return idCounter.incrementAndGet();
		}
			
	/*----- CONSTRUCTORS --------------*/
	private ConnectionRegistry()
		{}

	/**
	 * @param connectionKey the unique key identifying the connection pool
	 * @param reuseSession whether the session is taken from the pool
	 */
	public PooledSession acquireSession(String connectionKey, boolean reuseSession)
	throws Exception
	{
		// Without reuse, a fresh session is built outside any pool. prepare runs on every session
		// returned, whether new or reused.
		PooledSession session = null;
		if (reuseSession)
		{
			SessionPool poolInfo = poolFor(connectionKey);
			session = poolInfo.acquire();
		}
		else 
			session = new PooledSession(null, nextId());
		
		
		//Let the session know it is being (re)used.
		
		if (session != null)
			session.prepare();
		
		return session;
	}
	
	public void releaseSession(PooledSession session)
	{
		String connectionKey = session.getPoolKey();
		// Sessions without a pool key are closed, never pooled.
		if (connectionKey == null || connectionKey.length() == 0)
		{
			session.close();
			return;
		}
		
		SessionPool poolInfo = poolFor(connectionKey);
		poolInfo.release(session);
	}
	
	public void discardSession(PooledSession session)
	{
		String connectionKey = session.getPoolKey();
		if (connectionKey == null || connectionKey.length() == 0)
		{
			session.close();
			return;
		}
		
		SessionPool poolInfo = poolFor(connectionKey);
		poolInfo.discard(session);
	}

	/**
	 * Finds the pool corresponding to the specified key.  Creates it if necessary.
	 * 
	 * @return pool corresponding to the key.
	 * @param key the key in the form returned by <code>buildKey</code>.
	 */
	private SessionPool poolFor(String key)
	{
		// Lookup and creation happen under registryLock, so each key maps to exactly one
		// SessionPool.
		synchronized(registryLock)
		{
			if(pools.containsKey(key))
				return pools.get(key);

			SessionPool pool = new SessionPool(key, idleTimeoutMillis, 1000);
			pools.put(key, pool);
			return pool;

		}
	}

	public void closeAll()
	{
		synchronized(registryLock)
		{
			// Pools stay in the table after close, so poolFor keeps returning the same objects.
			if(pools.size() == 0) return;

			for(SessionPool p: pools.values())
			{
				// This closes all sessions without removing the pools from the hash table
				p.close();
			}
			return; 
		}  	    
	}

	private Hashtable<String, SessionPool> pools = 
		new Hashtable<String, SessionPool>();
}
