/*
 * Timer callback that calls tick on its rate limiter each time it fires.
 */
package app.core;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final RateLimiter target;

    FlushTask(RateLimiter limiter) {
        super();
        this.target = limiter;
    }

    public void run() {
        this.target.tick();
    }
}
