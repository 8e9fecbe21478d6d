/*
 * Calls the owner's tick method once each time it is run.
 */
package app.core;

class TickTask implements Runnable {
	final TransferMeter owner;

	TickTask(TransferMeter owner) {
		this.owner = owner;
	}

	public void run() {
		owner.tick();
	}
}
