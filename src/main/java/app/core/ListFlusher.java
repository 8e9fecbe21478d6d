package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the entries a HeaderFetchJob made, grouped by their store, to the
 * lists waiting for them; runs on the event dispatch thread.
 */
class ListFlusher implements Runnable {

	final HeaderFetchJob owner;

	private final HashMap lists;

	ListFlusher(HeaderFetchJob owner, HashMap lists) {
		this.owner = owner;
		this.lists = lists;
	}

	public void run() {
		for (Iterator iter = lists.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			owner.store.deliverResults((ArrayList) entry.getValue(),
					(CacheSource) entry.getKey());
		}
	}
}
