/*
 * Shares download bandwidth among registered connection pools, combining a global limit read from
 * the filter manager with per-server limits from each pool's config. While any limit applies and a
 * pool is registered, a task repeats on the timer every second and all pools are marked throttled;
 * when no limit applies, the task is cancelled and the mark cleared. tick turns elapsed time into
 * allowances per active connection. Registration and rate changes are synchronized and re-check
 * whether the task should run.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;

public class RateLimiter {

   protected final ConnectionPool[] throttled = new ConnectionPool[0];

   protected final AppContext app;

   private final Timer timer;
   /**
    * Non-null exactly while the repeating task is scheduled; startTicking and stopTicking use it
    * as their on/off flag.
    */
   private TimerTask tickTask = null;
   private final ItemList activePools = new ItemList();
   /**
    * 0 means no tick has run since ticking started, so the next tick assumes one second.
    */
   private long lastTickMillis = 0;
   /**
    * 0 or below means no global limit; volatile so isThrottling can read it without the lock.
    */
   private volatile int rateLimit = 0;

   public RateLimiter(AppContext app) {
      this.app = app;
      this.timer = new Timer();
      this.rateLimit = app.getFilterManager().getDownloadRateLimit();
   }

   public Timer getTimer() {
      return this.timer;
   }

   /**
    * If a limit applies, ensures the task runs. Whether ticking just started or was already on,
    * the new pool's throttled flag is then set from isThrottling, which is false only when neither
    * a global limit nor its own server's limit applies.
    */
   public synchronized void register(ConnectionPool pool) {
      this.activePools.addChecked(pool, true);
      if (this.isActive()) {
         this.startTicking();
         if (this.tickTask != null) {
            pool.setThrottled(this.isThrottling(pool.getConfig()));
         }
      }

   }

   public synchronized void unregister(ConnectionPool pool) {
      this.activePools.remove(pool);
      if (!this.isActive()) {
         this.stopTicking();
      }

   }

   /**
    * The pool argument is not used; the check covers the global rate and every registered pool.
    */
   public synchronized void refresh(ConnectionPool pool) {
      if (this.isActive()) {
         this.startTicking();
      } else {
         this.stopTicking();
      }

   }

   public boolean isThrottling(NewsServer server) {
      return this.rateLimit > 0 || server.isRateLimited();
   }

   private boolean isActive() {
      if (this.rateLimit > 0) {
         return true;
      } else {
         Object[] list = this.activePools.getItems();
         if (list != null) {
            for (int i = list.length - 1; i >= 0; --i) {
               ConnectionPool pool = (ConnectionPool) list[i];
               if (pool.getConfig().isRateLimited()) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   public synchronized void updateRate() {
      int newRate = this.app.getFilterManager().getDownloadRateLimit();
      if (this.rateLimit != newRate) {
         this.rateLimit = newRate;
         if (this.isActive()) {
            this.startTicking();
         } else {
            this.stopTicking();
         }
      }

   }

   /**
    * Starts only if no task runs and at least one pool is registered, so a limit set with no pools
    * starts nothing until register. Resets the tick clock, then marks all pools throttled.
    */
   private void startTicking() {
      if (this.tickTask == null && this.activePools.size() > 0) {
         this.lastTickMillis = 0;
         this.tickTask = new FlushTask(this);
         this.timer.schedule(this.tickTask, 1000 /* delay */, 1000 /* period */);
         this.setThrottled(true);
      }

   }

   private void stopTicking() {
      if (this.tickTask != null) {
         this.tickTask.cancel();
         this.tickTask = null;
         this.setThrottled(false);
      }

   }

   private void setThrottled(boolean throttled) {
      Object[] list = this.activePools.getItems();
      if (list != null) {
         for (int i = list.length - 1; i >= 0; --i) {
            ((ConnectionPool) list[i]).setThrottled(throttled);
         }
      }

   }

   /**
    * Elapsed time is scaled so 1,024 units make one second: 1,500 ms gives 1,536, and the first
    * tick after starting assumes 1,024. With a global limit, each active connection's share is
    * rateLimit × units / all active connections, e.g. 100 × 1,024 / 4 = 25,600.
    */
   final void tick() {
      Object[] list = this.activePools.getItems();
      if (list != null && list.length != 0) {
         long nowMillis = System.currentTimeMillis();
         int dtTenths = 1024;
         if (this.lastTickMillis != 0) {
            long l = (nowMillis - this.lastTickMillis) * 1024L;
            dtTenths = (int) (l / 1000L);
         }

         this.lastTickMillis = nowMillis;
         int totalAllotted = 0;
         if (this.rateLimit > 0) {
            int totalActive = 0;

            for (int i = list.length - 1; i >= 0; --i) {
               ConnectionPool pool = (ConnectionPool) list[i];
               totalActive += pool.activeCount();
            }

            // No active connection anywhere ends the tick with no allowances set, though the clock
            // has already moved on.
            if (totalActive == 0) {
               return;
            }

            totalAllotted = this.rateLimit * dtTenths / totalActive;
         }

         for (int i = list.length - 1; i >= 0; --i) {
            ConnectionPool pool = (ConnectionPool) list[i];
            int serverAllotted = pool.getConfig().getRateLimit();
            if (serverAllotted == 0) {
               if (totalAllotted > 0) {
                  pool.setAllowance(totalAllotted);
               }
            } else {
               // A limited server's limit is split over its own active connections and capped by
               // the global share: limit 50 with 2 active and 1,024 units gives 25,600, cut to
               // 10,000 if that is the global share. Pools with no active connection are skipped.
               int serverActive = pool.activeCount();
               if (serverActive > 0) {
                  if (totalAllotted > 0) {
                     pool.setAllowance(Math.min(totalAllotted, serverAllotted * dtTenths / serverActive));
                  } else {
                     pool.setAllowance(serverAllotted * dtTenths / serverActive);
                  }
               }
            }
         }

      }
   }

}
