/*
 * Reads article headers for a subscription worker's batches. Requests whose piece already has a
 * consumer go to an ArticleBatchFetcher running on its own thread, started in the constructor; the
 * rest are sent as pipelined HEAD commands over one pooled connection, parsed into a reused
 * ArticleHeader and handed to the store. Results are grouped by store and posted to the event
 * dispatch thread, and completions are dispatched once the batch is done. stop halts both this
 * worker and the fetcher.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A SubscriptionWorker that reads article headers with pipelined
 * HEAD commands.  Requests whose piece has a consumer are handed to a
 * separate fetcher.
 */
public class HeaderFetchJob extends SubscriptionWorker {

    private final ArticleBatchFetcher fetcher;

    /** Buffer for the received header lines */
    private final ByteSegment lineBuffer = new ByteSegment(256);

    /** A reusable header */
    private final ArticleHeader header = new ArticleHeader();

    public HeaderFetchJob(AppContext context,
			  GroupScanner cursor,
			  NewsServer spec) {
        super(context, cursor, spec, "nxl");

	fetcher = new ArticleBatchFetcher(context, cursor, spec);
	Thread t = context.startThread(fetcher, fetcher.getName());
        t.start();
    }

    protected void processBatch(ArticleRequest[] batch)
	throws InterruptedException {

	ArticleBatchFetcher f = fetcher;
	ArrayList u = new ArrayList(batch.length);
	for (int n = batch.length, ofs = 0; ofs < n; ++ofs) {
	    final ArticleRequest r = batch[ofs];

	    // Requests with a consumer go straight to the fetcher
	    if (r.getPiece().getConsumer() != null)
		f.enqueue(r);
	    else
		u.add(r);
	}

	if (u.size() > 0) {
	    fetchBatch(u);
	    // Read again after fetchBatch, which passes u to removeFinished before fetching;
	    // completions go out for the requests still in u.
	    final int length = u.size();
	    if (length > 0) {
		PieceTracker[] finished = new PieceTracker[length];
		for (int ofs = 0; ofs < length; ++ofs) {
		    final ArticleRequest r = (ArticleRequest) u.get(ofs);
		    finished[ofs] = r.getPiece();
		}
		store.dispatchCompletions(finished);
	    }
	}
    }

    private void fetchBatch(ArrayList u)
	throws InterruptedException {

	ConnectionPool m = cursor.getConnection();
	NntpConnection c = null;
	removeFinished(u);
	final int size = u.size();
	if (size == 0)
	    return;

	try {
	    ByteArray[] batch = collectResults(u);
	    assert batch.length == size : batch.length +" "+ size;

	    if (c != null) {
		c = m.reuseIfValid(c, 7);
	    }
	    if (c == null) {
		c = m.acquire(7, null);
	    }
	    BufferedLineReader reader = c.getReader();

	    int r = 0;
	    // ofs counts requests written and r counts responses read; each round writes as many HEAD
	    // commands as pipelineHead accepts, then reads exactly that many responses, so both end at
	    // size.
	    for (int ofs = 0; ofs < size; ) {
		if (Thread.interrupted())
		    throw new InterruptedException("Interrupted");

		int written = c.pipelineHead
		    (batch, ofs, batch.length - ofs);
		assert written > 0;

		// Collects the results per store
		HashMap pipelineMap = new HashMap(16);
		for (int i = 0; i < written; ++i, ++ofs) {
		    final ArticleRequest request = (ArticleRequest)
			u.get(r++);
		    final PieceTracker piece = request.getPiece();

		    assert piece.isLocked();

		    Selection selection = request.getSelection();
		    boolean ok = c.finishHead();

		    // Counted for every response, whether or not the header came back.
		    piece.getStore().addDoneSegment();

		    if (ok) {
			header.reset();
			while (true) {
			    // Reads header lines up to the terminating dot line; only the six listed headers
			    // are kept, and an unparsable Lines value leaves lines at 0.
			    reader.readInto(lineBuffer);
			    if (lineBuffer.isDot())
				break;

			    if (lineBuffer.startsWith("Subject:"))
				lineBuffer.trimLeading
				    ("Subject:".length(), header.subject);

			    else if (lineBuffer.startsWith("From:"))
				lineBuffer.trimLeading
				    ("From:".length(), header.from);

			    else if (lineBuffer.startsWith("Date:"))
				lineBuffer.trimLeading
				    ("Date:".length(), header.date);

			    else if (lineBuffer.startsWith("Message-ID:"))
				lineBuffer.trimLeading
				    ("Message-ID:".length(), header.messageId);

			    else if (lineBuffer.startsWith("References:"))
				lineBuffer.trimLeading
				    ("References:".length(), header.references);

			    else if (lineBuffer.startsWith("Lines:")) {
				try {
				    header.lines = lineBuffer.parseIntAt("Lines:".length());
				}
				catch (NumberFormatException e) {}
			    }
			}

			// The byte count comes from the piece, not from the headers.
			header.bytes = piece.getSum();
			if (!header.isValid()) {
			    updateStatus(request);
			    // An invalid header moves the request to its next selection and skips the store,
			    // priority and fetch steps.
			    continue;
			}

			ArticleStatus status = store.prepareRequest
			    (piece, header);

			if (status != null) {
			    // Group results by store
			    ArrayList list = (ArrayList)
				pipelineMap.get(piece.getStore());
			    if (list == null) {
				list = new ArrayList(written);
				pipelineMap.put(piece.getStore(), list);
			    }
			    list.add(status);
			}
				
			applyPriority(piece, selection);
			scheduleFetch(request);
		    }
		    else {
			updateStatus(request);
		    }
		}

		// A fresh map is built each round, so the one passed to ListFlusher is not touched again
		// by this thread.
		if (pipelineMap.size() > 0) {
		    // Hands the results over on the event dispatch thread
		    EventQueue.invokeLater(new ListFlusher(this, pipelineMap));
		}
	    }
	    assert r == size : r +" "+ size;
	    // Only a completed loop returns the connection here; StorageException, IOException and any
	    // other Throwable close it, DecodeException returns it, and an interrupt returns it and is
	    // rethrown.
	    m.returnConnection(c);
	    c = null;
	}
	catch (StorageException e) {
	    m.close(c);
	}
	catch (DecodeException e) {
	    m.returnConnection(c);
	}
	catch (IOException e) {
	    m.close(c);
	}
	catch (InterruptedException e) {
	    m.returnConnection(c);
	    throw e;
	}
	catch (Throwable e) {
	    m.close(c);
	}
    }

    public void stop() {
	super.stop();
	fetcher.stop();
    }

    private void updateStatus(ArticleRequest r) {
	PieceTracker p = r.getPiece();
	Selection s = r.getSelection()
	    .next(p);
	// Selection.NONE drops the request; any other next selection requeues it on this worker.
	if (s != Selection.NONE) {
	    r.setSelection(s);
	    enqueue(r);
	}
    }

    private void scheduleFetch(ArticleRequest r) {
	final PieceTracker p = r.getPiece();
	assert p.getConsumer() != null;
	Selection s = r.getSelection()
	    .next(p);
	if (s != Selection.NONE) {
	    r.setSelection(s);
	    // Unlike updateStatus, requeues on the fetcher, which requires the piece to have a
	    // consumer by now.
	    fetcher.enqueue(r);
	}
    }
}
