package app.core;

class DeferredUpdate implements Runnable {
	private final Rating item;
	final YencContext owner;

	public DeferredUpdate(YencContext owner, Rating item) {
		this.owner = owner;
		this.item = item; }

	public void run() {
		owner.owner.getKeyCodec().addEntry(item); }
}
