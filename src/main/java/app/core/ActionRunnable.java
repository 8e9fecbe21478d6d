/*
 * Runnable that, when run, calls load(true) on the FileNode it was given.
 */
package app.core;

class ActionRunnable implements Runnable {

	final FileNode owner;

	ActionRunnable(FileNode node) {
		owner = node;
	}

	public void run() {
		owner.load(true);
	}
}
