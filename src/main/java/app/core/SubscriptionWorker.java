package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Abstract superclass of the background workers that take queued work items
 * and process them in batches.
 */
public abstract class SubscriptionWorker implements Runnable {

    protected final AppContext app;

    protected final GroupScanner store;

    protected final NewsServer cursor;

    protected final ArrayList pending = new ArrayList(256);

    /**
     * A fixed seed makes the sequence of index picks repeat identically for every worker instance.
     */
    private final Random random = new Random(0);

    private static int instanceCounter = 0;

    private final String name;

    private volatile boolean stopped = false;

    public SubscriptionWorker(AppContext app, GroupScanner store, NewsServer cursor, String base) {

        assert EventQueue.isDispatchThread() : Thread.currentThread();

        this.app = app;
        this.store = store;
        this.cursor = cursor;

        // Names are the base plus a running number over all instances, e.g. base "w" gives "w0",
        // then "w1". The counter is not synchronized, so construction is expected on the event
        // dispatch thread, as asserted above.
        this.name = base + (instanceCounter++);
    }

    // processes a batch of work items
    protected abstract void processBatch(ArticleRequest[] items) throws InterruptedException;

    public String getName() {

        return this.name;
    }

    // Adds a work item describing the specified piece to the batch queue for
    // processing in the background, using a priority level chosen by the
    // kind of availability the piece has
    public void submit(PieceTracker tracker) {

        // The first availability level that holds decides the priority: 0 gives THIRD1, 1 gives
        // THIRD2, otherwise THIRD3.
        if (tracker.hasAvailable(0)) {

            enqueue(new ArticleRequest(this, tracker, Selection.THIRD1));

        } else if (tracker.hasAvailable(1)) {

            enqueue(new ArticleRequest(this, tracker, Selection.THIRD2));

        } else {

            // With assertions disabled, a tracker with no availability is still queued as THIRD3.
            assert tracker.hasAvailable(2);

            enqueue(new ArticleRequest(this, tracker, Selection.THIRD3));
        }
    }

    // enqueues a work item and wakes up the worker thread
    protected void enqueue(ArticleRequest item) {

        synchronized (this) {

            pending.add(item);
            // Adding and notifying under the same lock as the wait in run() means a wakeup cannot
            // be missed.
            notify();
        }
    }

    // removes all work items whose store is finished from the specified list
    protected void removeFinished(final ArrayList items) {

        // Walking backwards keeps removals from shifting elements not yet visited.
        for (int i = items.size() - 1; i >= 0; i--) {

            if (((ArticleRequest) items.get(i)).getPiece().getStore().isFinished()) {

                items.remove(i);
            }
        }
    }

    // stops this worker immediately
    public void stop() {

        synchronized (this) {

            stopped = true;
            notify();
        }
    }


    // applies the value of the specified priority to the piece
    protected void applyPriority(PieceTracker piece, Selection priority) {

        piece.setFlag(priority.getValue());
    }

    // returns an array containing the data of the pieces whose work items were
    // provided, in the order of the work items
    protected ByteArray[] collectResults(final ArrayList pieces) throws IOException {

        int count = pieces.size();

        ByteArray[] results = new ByteArray[count];

        for (int i = 0; i < count; i++) {

            ArticleRequest item = ((ArticleRequest) pieces.get(i));

            final PieceTracker piece = item.getPiece();
            final int[] slots = piece.getAvailability();

            final CacheStore cache = piece.getStore().getQueue();

            final int slotCount = piece.getCount();

            assert (slots.length == slotCount) : slots.length + " " + slotCount;

            int index = piece.pickIndex(item.getSelection().getValue(), random);

            assert (index >= 0 && index < slotCount) : index + " " + slotCount;

            results[i] = cache.get(slots[index]);
        }

        return results;
    }

    // processes queued work items until stop() is called or the thread is interrupted
    public void run() {

        while (true) {

            ArticleRequest[] items;
            int count;

            synchronized (this) {

                // Once stopped, the worker exits even when items are still pending; they are
                // dropped.
                if (stopped) return;

                while (pending.size() == 0 && !stopped) {

                    try {

                        wait();

                    } catch (InterruptedException ex) {

                        // An interrupt ends the worker and leaves queued items in place.
                        return;
                    }
                }

                if (stopped) return;

                count = pending.size();

                assert count > 0 : count;

                // at most 20 items are taken per batch: a queue within this
                // limit is copied out at once, a larger one is broken down
                // into batches

                if (count <= 20) {

                    items = new ArticleRequest[count];
                    pending.toArray(items);

                    pending.clear();

                } else {

                    // Items are taken from the front, so order is kept; e.g. 45 pending gives
                    // batches of 20, 20 and 5.
                    items = new ArticleRequest[20];

                    for (int i = 0; i < items.length; i++) {

                        items[i] = ((ArticleRequest) pending.remove(0));
                    }

                    assert (pending.size() == count - items.length) : pending.size() + " " + count;
                }
            }

            try {

                // Processing runs outside the lock so submit() and stop() do not block during a
                // batch.
                processBatch(items);

            } catch (InterruptedException ex) {

                return;
            }
        } // while (true)
    }

} // SubscriptionWorker
