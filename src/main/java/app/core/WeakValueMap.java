/*
 * Holds map values through weak references that carry their key and are queued on staleRefs. put
 * and get unwrap these references, and get gives null once a value is collected. Both methods
 * drain the queue, removing a key only while it still maps to that same reference, so a newer
 * value under the same key survives.
 */
package app.core;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

public class WeakValueMap extends HashMap {
	
	private final ReferenceQueue staleRefs;
	
	public WeakValueMap() {
		super();
		this.staleRefs = new ReferenceQueue();
	}

	public WeakValueMap(int initialCapacity) {
		super(initialCapacity);
		this.staleRefs = new ReferenceQueue();
	}
	
	public Object put(Object key, Object value) {
		expungeStale();
		AttachedWeakReference oldRef = (AttachedWeakReference)
			super.put(key, new AttachedWeakReference(value, staleRefs, key));
		return (oldRef != null ? oldRef.get() : null);
	}
	
	public Object get(Object key) {
		AttachedWeakReference weakRef = (AttachedWeakReference) super.get(key);
		Object value = (weakRef != null ? weakRef.get() : null);
		expungeStale();
		return value;
	}
	
	private void expungeStale() {
		ReferenceQueue queue = staleRefs;
		AttachedWeakReference abandoned;
		while ((abandoned = (AttachedWeakReference) queue.poll()) != null) {
			Object attachment = abandoned.getAttachment();
			if (super.get(attachment) == abandoned) {
				remove(attachment);
			}
		}
	}
	
}
