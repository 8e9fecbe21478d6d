/*
 * A Runnable that, when run, adds one Rating to the key codec of the entry cache reached through
 * its DownloadWorker's owner.
 */
package app.core;

class DeferredUpdate implements Runnable {
	private final Rating item;
	final DownloadWorker owner;

	public DeferredUpdate(DownloadWorker owner, Rating item) {
		this.owner = owner;
		this.item = item; }

	public void run() {
		owner.owner.getEntryCache().getKeyCodec().addEntry(item); }
}
