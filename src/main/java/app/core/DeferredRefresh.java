package app.core;

/**
 * Notifies the owner's listener of a change at an index.
 */
public class DeferredRefresh
    implements Runnable {
    private final int index;
    final ReaderWorker owner;

    public DeferredRefresh(ReaderWorker owner, int index) {
	this.owner = owner;
	this.index = index;
    }

    public void run() {
	ReaderWorker r = owner;
	r.listener.reportProgress(r, index);
    }
}
