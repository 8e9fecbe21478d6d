/*
 * Runs batches of news-group status requests on a worker thread and reports each batch's outcome
 * through callbacks. submit, called on the event dispatch thread, copies the items into a
 * ResultBatch, appends it to the pending list and wakes run. run takes batches in order and hands
 * each to process, which sends item labels in pipelined chunks and records each group's article
 * count and range. While a batch runs, a one-second Swing timer calls actionPerformed to flush it.
 * The pending list is guarded by this object's monitor, and the current batch is read across
 * threads through a volatile field.
 */
package app.core;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Timer;

public class JobQueue implements ActionListener, Runnable, Icons {
   /**
    * Shared by all queues; each constructor call takes the next value as its name suffix.
    */
   private static int instanceCounter = 0;
   protected final AppContext owner;
   private final String name;
   protected final LinkedList pending = new LinkedList();
   protected final Timer timer;
   private int nextId = 0;
   /**
    * Written by the worker thread, read by cancel and by the timer on the event thread, hence
    * volatile; null when no batch is running.
    */
   protected volatile ResultBatch current = null;
   /**
    * Reused by every batch; its length of 64 fixes how many labels go into one chunk. Only process
    * uses it, and run calls process for one batch at a time.
    */
   private final String[] batchBuffer = new String[64];

   public JobQueue(AppContext owner) {
      this.owner = owner;
      this.timer = new Timer(1000, this);
      this.name = "ngld" + instanceCounter++;
   }

   public String getName() {
      return this.name;
   }

   public synchronized int submit(Collection items, NewsServer server, ListConsumer consumer, ResultCallback callback) {
      assert EventQueue.isDispatchThread() : Thread.currentThread();

      // The id is consumed even when nothing is queued, so ids stay distinct across empty
      // submissions.
      int id = this.nextId++;
      if(items != null && items.size() > 0) {
         int size = items.size();
         // The batch owns its own list, so later changes to the caller's collection do not reach
         // the worker.
         ArrayList copy = new ArrayList(size);
         copy.addAll(items);
         ResultBatch batch = new ResultBatch(this, id, copy, server, consumer, callback);
         this.pending.add(batch);
         this.notifyAll();
      } else {
         // A null or empty collection queues nothing and reports a null result at once.
         SystemUtils.postResult(callback, (Object)null);
      }

      return id;
   }

   /**
    * A running batch is only flagged, and process sees the flag at its next chunk boundary; a
    * pending batch is flagged and removed so run never takes it. An unknown id does nothing.
    */
   public synchronized void cancel(int id) {
      ResultBatch running = this.current;
      if(running != null && running.getId() == id) {
         running.cancel();
      } else if(this.pending.size() > 0) {
         Iterator iterator = this.pending.iterator();

         ResultBatch batch;
         do {
            if(!iterator.hasNext()) {
               return;
            }

            batch = (ResultBatch)iterator.next();
         } while(batch.getId() != id);

         batch.cancel();
         iterator.remove();
      }

   }

   protected boolean process(ResultBatch batch) {
      ConnectionPool pool = batch.getSink().getConnection();
      NntpConnection connection = null;
      String[] labels = this.batchBuffer;

      try {
         this.current = batch;
         this.timer.start();
         ArrayList items = batch.getItems();
         int size = items.size();

         // items are sent to the server in chunks of the label buffer's size
         int chunk;
         for(int start = 0; start < size && !batch.isCancelled(); start += chunk) {
            // For example, 150 items give chunks of 64, 64 and 22.
            chunk = Math.min(labels.length, size - start);

            int offset;
            for(offset = 0; offset < chunk; ++offset) {
               labels[offset] = ((TaskProgress)items.get(start + offset)).getLabel();
            }

            // Checked once per chunk; Thread.interrupted clears the flag, and the exception
            // reaches the handler that returns true and ends run.
            if (Thread.interrupted()) {
               InterruptedException interrupted = new InterruptedException("Interrupted");
               throw interrupted;
            }

            // A connection kept from an earlier chunk is checked first; a new one is acquired only
            // when there is none or reuseIfValid gives null.
            if(connection != null) {
               connection = pool.reuseIfValid(connection, 8);
            }

            if(connection == null) {
               connection = pool.acquire(8, (Newsgroup)null);
            }

            offset = 0;

            // pipelineStrings may send fewer labels than asked, so the loop sends the rest in
            // further rounds, reading one group reply per label sent in each round.
            while(offset < chunk) {
               int piped = connection.pipelineStrings(labels, offset, chunk - offset);

               assert piped > 0;

               for(int k = 0; k < piped; ++k) {
                  int count = 0;
                  long first = 0L;
                  long last = 0L;

                  try {
                     connection.finishGroup();
                     count = connection.getArticleCount();
                     first = connection.getFirstArticle();
                     last = connection.getLastArticle();
                  } catch (DecodeException e) {
                     // an unreadable group reports zero articles
                     count = 0;
                     first = 0L;
                     last = 0L;
                  }

                  // start + offset + k maps the k-th reply of this round back to its item, since
                  // replies are read in the order the labels were sent.
                  TaskProgress progress = (TaskProgress)items.get(start + offset + k);
                  progress.update(count, first, last);
                  batch.add(progress);
               }

               offset += piped;
            }
         }

         pool.returnConnection(connection);
         this.finish(batch);
      } catch (StorageException e) {
         pool.close(connection);
         this.fail(batch, e);
         return false;
      } catch (DecodeException e) {
         pool.returnConnection(connection);
         this.fail(batch, e);
         return false;
      } catch (IOException e) {
         pool.close(connection);
         this.fail(batch, e);
         return false;
      } catch (InterruptedException e) {
         pool.returnConnection(connection);
         this.fail(batch, e);
         return true;
      } catch (Throwable e) {
         pool.close(connection);
         this.fail(batch, e);
         return false;
      } finally {
         // Clears the slots this batch could have filled so its label strings are not held until
         // the next batch.
         for(int k = Math.min(labels.length, batch.getItems().size()) - 1; k >= 0; --k) {
            labels[k] = null;
         }

      }

      return false;
   }

   /**
    * Stops the timer and clears current before notifying, so actionPerformed no longer flushes a
    * finished batch.
    */
   private void finish(ResultBatch batch) {
      this.timer.stop();
      this.current = null;
      EventQueue.invokeLater(new BatchDoneNotifier(this, batch));
      SystemUtils.postResult(batch.getListener(), (Object)null);
   }

   private void fail(ResultBatch batch, Throwable error) {
      this.timer.stop();
      this.current = null;
      EventQueue.invokeLater(new BatchDoneNotifier(this, batch));
      SystemUtils.postError(batch.getListener(), error);
   }

   /**
    * Blocks on this monitor while nothing is pending; returns when that wait is interrupted or
    * when process returns true, otherwise takes the next batch.
    */
   public void run() {
      ResultBatch batch;
      do {
         synchronized(this) {
            while(this.pending.size() == 0) {
               try {
                  this.wait();
               } catch (InterruptedException e) {
                  return;
               }
            }

            batch = (ResultBatch)this.pending.removeFirst();
         }
      } while(!this.process(batch));

   }

   /**
    * Runs on the event thread once a second while a batch is active.
    */
   public void actionPerformed(ActionEvent event) {
      ResultBatch running = this.current;
      if(running != null) {
         running.flush();
      }

   }
}
