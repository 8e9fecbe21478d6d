package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Hands out the header caches of the newsgroups. A cache is kept open while
 * tasks use it and closed when it is cleared or when the application ends;
 * tasks of the same server and group share one cache.
 */
public class CacheManager {

	/** The name of the cache files in a group directory. */
	private static final String CACHE_NAME = "cache1";

	private final MainApplication app;

	/** Maps "index/group" to the open cache. */
	private final HashMap caches = new HashMap(16);

	/** Maps an open cache to the number of tasks using it. */
	private final HashMap users = new HashMap(16);

	private final ByteRangeValue value = new ByteRangeValue();

	private final Counters counters = new Counters();

	private boolean stopped = false;

	public CacheManager(MainApplication app) {
		this.app = app;
	}

	/**
	 * Returns the cache of the group on the servers of the given cache index,
	 * opening it if no task uses it yet. It must be given back with
	 * {@link #put(DiskCache)}.
	 *
	 * @param numArticles the number of articles the group holds, which
	 *        sizes the buffers of a cache.
	 */
	public synchronized DiskCache createCache(int cacheIndex, String groupName,
		long numArticles) throws IOException {
		if (stopped)
			throw new IOException("shut down");
		String key = cacheIndex + "/" + groupName;
		DiskCache cache = (DiskCache) caches.get(key);
		if (cache == null) {
			cache = new DiskCache(CACHE_NAME, directoryOf(cacheIndex, groupName),
				cacheIndex, groupName, numArticles);
			caches.put(key, cache);
		}
		Integer count = (Integer) users.get(cache);
		users.put(cache, new Integer(count == null ? 1 : count.intValue() + 1));
		return cache;
	}

	/**
	 * Gives back a cache; its data are written to the disk when the last task
	 * using it gives it back.
	 */
	public synchronized void put(DiskCache cache) {
		if (cache == null)
			return;
		Integer count = (Integer) users.get(cache);
		if (count == null || count.intValue() <= 1) {
			users.remove(cache);
			cache.flush();
		}
		else {
			users.put(cache, new Integer(count.intValue() - 1));
		}
	}

	/**
	 * Looks the message ids of the pieces up in the caches of their groups and
	 * appends the first one found to the buffer.
	 */
	public synchronized void readPieces(LazyRecord[] pieces, ByteArray messageId) {
		for (int i = 0; i < pieces.length; i++) {
			NewsServer server = pieces[i].getKind(app);
			Newsgroup group = pieces[i].getIndex(app);
			if (server == null || group == null)
				continue;
			DiskCache cache = null;
			try {
				cache = createCache(server.getIndex(), group.getName(), 0L);
				cache.readFlagBit(pieces[i].getSize(), 8, value, counters);
				if (counters.secondCount == 1 && value.buffer.length() > 0) {
					messageId.append(value.buffer);
					return;
				}
			}
			catch (IOException e) {
				// try the next piece
			}
			finally {
				put(cache);
			}
		}
	}

	/**
	 * Closes the caches that no task uses, so that their files can be deleted.
	 */
	public synchronized void clear() {
		for (Iterator i = caches.values().iterator(); i.hasNext(); ) {
			DiskCache cache = (DiskCache) i.next();
			if (!users.containsKey(cache)) {
				cache.close();
				i.remove();
			}
		}
	}

	/**
	 * Hands out no more caches.
	 */
	public synchronized void shutdown() {
		stopped = true;
	}

	/**
	 * Writes all caches to the disk and closes them.
	 */
	public synchronized void reconcileDisk() {
		for (Iterator i = caches.values().iterator(); i.hasNext(); ) {
			((DiskCache) i.next()).close();
		}
		caches.clear();
		users.clear();
	}

	private File directoryOf(int cacheIndex, String groupName) throws IOException {
		ArrayList servers = app.getConfigStore().getServers();
		for (int i = 0; i < servers.size(); i++) {
			NewsServer server = (NewsServer) servers.get(i);
			if (server.getIndex() == cacheIndex)
				return app.getFileFor(server.getId(), groupName);
		}
		throw new IOException("no server for cache " + cacheIndex);
	}
}
