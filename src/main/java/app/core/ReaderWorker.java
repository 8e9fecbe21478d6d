package app.core;

import java.awt.EventQueue;
import java.io.IOException;

/** A worker that waits for queued interval sets and processes them with a
 * reader opened for its server and connection. */
public abstract class ReaderWorker implements Runnable, Displayable, Named, RangeTask {

   protected final AppContext app;
   /** The primary server to connect to. */
   protected final NewsServer server;
   /** The connection to be used for the retrieval request. */
   protected final Newsgroup connection;
   protected final long timeoutMs;
   protected final BundleLoader config;
   protected final LocaleProperties messages;
   /** The listener notified when the task ends. */
   protected final TaskRunner listener;
   /** The interval sets waiting to be processed. */
   private final RangeMap queue;

   protected Throwable error = null;

   /** Creates an instance of the download task.
    * @param  app  the core application component.
    * @param  listener  the listener notified when the task ends.
    * @param  server  the primary server to get the data from.
    * @param  connection  the connection to be used.
    * @param  timeoutMs  the timeout to impose on the network connection. */
   public ReaderWorker(AppContext app, TaskRunner listener,
         NewsServer server, Newsgroup connection, long timeoutMs) {
      this.app = app;
      this.listener = listener;
      this.server = server;
      this.connection = connection;
      this.timeoutMs = timeoutMs;
      this.config = app.getBundles();
      this.messages = config.getBundle("/bundles/zenrero");
      // THE SETS USE -987654321 AS THEIR EMPTY VALUE
      this.queue = new RangeMap(256, -987654321);
   }

   protected abstract void process(RangeMap set, DiskCache reader)
      throws IOException, InterruptedException;

   public void submit(RangeMap set) {
      assert queue.getEmptyValue() == -987654321 : set.getEmptyValue();
      // run() drains the queue under this same lock, and notify wakes it if it is waiting.
      synchronized (this) {
         queue.putAll(set);
         notify();
      }
   }

   public void run() {
      // set aliases the shared queue, so it is only touched while holding the lock.
      RangeMap set = queue, target = new RangeMap(8, -987654321);
      DiskCache reader = null;
      try {
         // OBTAIN A NEW, INDEPENDENT READER
         reader = app.getCacheManager().createCache(server.getIndex(),
               connection.getName(), timeoutMs);
         loop:
         while (true) {
            // Interrupts are checked before waiting and again before processing, so a stop takes
            // effect between jobs.
            if (Thread.interrupted()) break;
            // WAIT FOR QUEUED SETS
            synchronized (this) {
               // The count is rechecked after every wake, so a spurious wakeup just waits again.
               while (true) {
                  if (set.countNonEmpty() != 0) break;
                  try {
                     wait();
                  } catch (InterruptedException e) {
                     // An interrupt while idle ends the worker with error unset, so it reports
                     // success.
                     break loop;
                  }
               }
               // Moving the work into target and clearing the queue lets submit refill it while
               // process runs without the lock.
               target.clear();
               target.putAll(set);
               set.clear();
            }
            // HANDLE THE RETRIEVAL JOB
            if (Thread.interrupted()) break;
            assert target.countNonEmpty() > 0 : target;
            process(target, reader);
         }
      } catch (IOException e) {
         error = e;
      } catch (InterruptedException e) {
      } catch (Throwable e) {
         error = e;
      } finally {
         // The reader is still null here if createCache threw.
         app.getCacheManager().put(reader);
         // Listeners are notified on the event dispatch thread.
         if (error != null) {
            EventQueue.invokeLater(new FailureNotifier(this));
         } else {
            EventQueue.invokeLater(new SuccessNotifier(this));
         }
      }
   }
}
