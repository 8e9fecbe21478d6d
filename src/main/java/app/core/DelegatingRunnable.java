/*
 * Runnable that, when run, reports the given search task as finished to that task's owner through
 * onSearchDone.
 */
package app.core;

class DelegatingRunnable implements Runnable {

    final BinSearchTask owner;

    DelegatingRunnable(BinSearchTask owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.onSearchDone(owner);
    }
}
