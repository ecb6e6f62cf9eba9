package oracle.sysman.siebel.management.emagent;

public abstract class CacheBase {
	private static final long SECOND = 1000;
	private static final long MINUTE = SECOND * 60;
	private long interval = MINUTE * 2;
	private long snapshot = 0;
	private Object cache;
	
	/**
	 * The stale period is in seconds, so 30 becomes 30000 ms.
	 */
	public CacheBase(long stale) {
		this.interval = stale * SECOND;
	}
	
	public CacheBase() {
		this.interval = MINUTE * 2;
	}
	
	/**
	* This method must be overriden by the subclass.  It should return
	* the same type of object as is returned by {@link #getData getData}.
	*/
	protected abstract Object retrieveData() throws Exception;
	
	/**
	 * Synchronized so only one caller refetches per expiry. If retrieveData throws, the old cache
	 * and time stay and the next call tries again.
	 */
	private synchronized void checkAndRefresh() throws Exception {
		if (isStale()) {
			this.cache = retrieveData();
			this.snapshot = System.currentTimeMillis();
		}
	}
	
	/**
	* Returns whether the cache has expired or was never filled.
	*/
	private boolean isStale() {
		if (snapshot == 0) {
			return true;
		} else {
			return (System.currentTimeMillis() - snapshot) > interval;
		}
	}
	
	protected Object getData() throws Exception {
		checkAndRefresh();
		return this.cache;
	}
	
}
