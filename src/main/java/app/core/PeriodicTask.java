/*
 * TimerTask whose every run asks the owning ConnectionPool to evict stale entries.
 */
package app.core;

import java.util.TimerTask;

class PeriodicTask
    extends TimerTask {

    final ConnectionPool owner;

    PeriodicTask(ConnectionPool owner) {
	super();
	this.owner = owner;
    }

    @Override
    public void run() {
	owner.evictStale();
    }

}
