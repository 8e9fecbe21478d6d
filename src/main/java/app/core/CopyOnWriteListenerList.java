package app.core;

import java.util.EventListener;

/** A copy-on-write list of event listeners. */
public class CopyOnWriteListenerList {
	/**
	 * A published array is never changed. Readers take it without a lock, and it is null when no
	 * listener is registered.
	 */
	protected volatile EventListener[] listeners = null;

	/**
	 * Creates a new <code>CopyOnWriteListenerList</code>.
	 */
	public CopyOnWriteListenerList() {}

	/**
	 * Registers a listener.
	 * 
	 * @param l the listener
	 */
	public void addListener(EventListener l) {
		// Writers are serialized so concurrent changes cannot lose each other's copy.
		synchronized (this) {
			if (listeners == null) {
				listeners = new EventListener[] { l };
			} else {
				EventListener[] elo = new EventListener[listeners.length + 1];
				System.arraycopy(listeners, 0, elo, 0, listeners.length);
				elo[listeners.length] = l;
				listeners = elo;
			}
		}
	}

	/**
	 * Removes the specified listener from the collection.
	 * 
	 * @param l the listener
	 */
	public void removeListener(EventListener l) {
		synchronized (this) {
			if ((listeners == null) || (listeners.length == 0)) return;

			// Check for the index of the specified bound listener.
			int index = -1;
			// Listeners are matched by identity and searched from the end, so a listener added
			// twice loses its last registration.
			for (int i = listeners.length - 1; i >= 0; i--) {
				if (listeners[i] == l) {
					index = i;
					break;
				}
			}
			if (index == -1) return;

			// Set a new listeners array if components remain.
			if (listeners.length == 1) {
				// The last removal leaves null, not an empty array, as getListeners documents.
				listeners = null;
			} else {
				EventListener[] elo = new EventListener[listeners.length - 1];
				if (index == 0) {
					System.arraycopy(listeners, 1, elo, 0, listeners.length - 1);
				} else {
					System.arraycopy(listeners, 0, elo, 0, index);
					if (index < listeners.length - 1) System.arraycopy(listeners, index + 1, elo, index, listeners.length - index - 1);
				}
				listeners = elo;
			}
		}
	}

	/**
	 * Returns an array of all the listeners.
	 * 
	 * @return an array of listeners, or <code>null</code> if no listeners are currently
	 * set
	 */
	public EventListener[] getListeners() {
		// The returned array is shared, and callers must not change it.
		return listeners;
	}
}
