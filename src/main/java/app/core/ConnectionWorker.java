/*
 * Background worker that takes article-status requests queued from the event dispatch thread and
 * fetches their response lines over pooled NNTP connections. enqueue appends a request under the
 * worker's monitor and wakes run, which handles requests one at a time in FIFO order.
 * readResponses walks the pending tasks of each part and returns the lines of the first response
 * it reads in full. Results and errors reach the callback through SystemUtils. currentSession,
 * currentChannel and currentDecoder carry one connection from request to request.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * NNTP worker thread.
 */
public class ConnectionWorker implements Runnable {

    protected final AppContext app;

    private final RecordTable queueLock = new RecordTable();

    // NNTP
    protected final ServerList store;
    protected final GroupRegistry connections;
    private final CharsetRegistry profiles;
    private final ConnectionHelper serviceHelper;

    // session
    private ConnectionPool currentSession = null;
    /**
     * Kept between requests so that an open channel can be reused; the decoder belongs to this
     * channel.
     */
    protected NntpConnection currentChannel = null;
    private BufferedLineReader currentDecoder = null;

    protected final LinkedList requestQueue = new LinkedList();

    private static int instanceCount = 0;
    private final String name;

    public ConnectionWorker(AppContext app) {
        this.app = app;
        store = app.getConfigStore();
        connections = app.getExecutor();
        profiles = app.getCharsetRegistry();
        serviceHelper = new ConnectionHelper(app);
        // Post-increment, so the first worker is named ahld0, the next ahld1.
        name = "ahld" + instanceCount++;
    }

    public String getName() {
        return name;
    }

    public void enqueue(ArticleStatus status, ResultCallback callback) {
        // Must be called on the event dispatch thread.
        assert EventQueue.isDispatchThread() : Thread.currentThread();
        TrackLoader batch = new TrackLoader(app, status);
        batch.setUseSorting(false);

        QueuedRequest item = new QueuedRequest(this, batch, callback);
        // The monitor must be held for notify; it wakes run if it is waiting on an empty queue.
        synchronized (this) {
            requestQueue.add(item);
            notify();
        }
    }

    private ArrayList readResponses(TrackLoader batch) throws StorageException,
                DecodeException, IOException, InterruptedException {

        DownloadTask task;
        DownloadItem item;
        IOException seenError = null;

        int i = 0, count = batch.getPartCount();

        // The check is failures-- > 0, so the first four StorageExceptions only skip to the next
        // task and the fifth is rethrown.
        int failures = 4;

        while (i < count) {
            // process request
            item = batch.getPart(i++);
            while ((task = item.nextPending()) != null) {
                // Marked before the attempt, so a task that fails is still marked done.
                task.setDone(true);
                NewsServer server = task.getServer();

                // When the server changes, the old channel goes back to its own pool before the
                // new server's pool is taken.
                if (currentSession == null ||
                        currentSession.getConfig() != server) {
                    returnCurrent();
                    currentSession = server.getConnection();
                }
                // A SocketException closes the channel and retries while retries is 0 or 1, so a
                // task gets three attempts before it is given up.
                for (int retries = 0; ; retries++) {
                    ByteSegment buf;
                    try {
                        // A null result falls through to acquiring a fresh channel below.
                        if (currentChannel != null)
                            currentChannel = currentSession.reuseIfValid
                                (currentChannel, 10);

                        if (currentChannel == null) {
                            // The decoder is fetched only with a new channel; a reused channel
                            // keeps the decoder it already had.
                            currentChannel = currentSession.acquire(10, null);
                            currentDecoder = currentChannel.getReader();
                        }

                        buf = currentChannel.getResponse();
                        // The response charset follows the encoding registered for the batch
                        // source's type.
                        buf.setCharset(profiles.getEncoding(batch.getSource().getType()).getCharsetName());
                        task.receive(currentChannel);
                    } catch (SocketException e) {
                        seenError = e;
                        if (retries < 2) {
                            closeCurrent();
                            continue;
                        }
                        break; // fail item
                    } catch (DecodeException e) {
                        // go on with the next pending task
                        seenError = e;
                        break;
                    } catch (StorageException e) {
                        seenError = e;
                        if (failures-- > 0)
                            break;
                        throw e;
                    }
                    // collect response lines up to the terminating dot
                    assert currentDecoder != null;

                    ArrayList lines = new ArrayList(32);
                    // Lines are read into buf until the dot terminator; the dot line itself is not
                    // kept.
                    do {
                        currentDecoder.readLine(buf);
                        if (buf.isDot())
                            break;
                        lines.add(buf.toString());
                    } while (true);
                    // The channel is returned to the pool before returning, so currentChannel is
                    // null after each success.
                    returnCurrent();
                    return lines;
                }
            }
        }
        // Reached only when no task yielded a response; the last recorded error is thrown.
        assert seenError != null;
        throw seenError;
    }

    private void closeCurrent() {
        // Discards the channel instead of pooling it, for connections left in an unknown state.
        if (currentSession != null && currentChannel != null) {
            currentSession.close(currentChannel);
            currentChannel = null;
        }
    }

    private void returnCurrent() {
        if (currentSession != null && currentChannel != null) {
            currentSession.returnConnection(currentChannel);
            currentChannel = null;
        }
    }

    private void deliver(QueuedRequest item, ArrayList route) {
        SystemUtils.postResult(item.getCallback(), route);
    }

    private void deliverError(QueuedRequest item, Throwable t) {
        SystemUtils.postError(item.getCallback(), t);
    }

    // Runnable

    public void run() {
        for (;;) {
            QueuedRequest pair;
            synchronized (this) {
                // Loops rather than testing once, so it waits again if woken with the queue still
                // empty.
                while (requestQueue.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) { return; }
                }
                pair = (QueuedRequest) requestQueue.removeFirst();
            }
            try {
                ArrayList response = readResponses(pair.getBatch());
                deliver(pair, response);
            } catch (StorageException e) {
                closeCurrent();
                deliverError(pair, e);
            } catch (DecodeException e) {
                returnCurrent();
                deliverError(pair, e);
            } catch (IOException e) {
                closeCurrent();
                deliverError(pair, e);
            } catch (InterruptedException e) {
                returnCurrent();
                deliverError(pair, e);
                return;
            } catch (Throwable e) { // unexpected
                closeCurrent();
                deliverError(pair, e);
            }
        }
    }
}
