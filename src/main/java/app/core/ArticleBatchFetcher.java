/*
 * Processes batches of article requests for a subscription worker. A request whose piece already
 * has the flag for its current selection is counted as done at once, and the rest are sent as one
 * pipelined batch of stat commands over a pooled connection. Each handled request moves to its
 * next selection and is queued again until that selection becomes NONE. After the batch, every
 * piece in it is handed to the store for completion dispatch.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;

public class ArticleBatchFetcher extends SubscriptionWorker {

  public ArticleBatchFetcher(AppContext app, GroupScanner group, NewsServer cursor) {
    super(app, group, cursor, "nsl");
  }

  protected void processBatch(ArticleRequest[] maps) throws InterruptedException {
    ArrayList set = new ArrayList(maps.length);
    for (int i = 0; i < maps.length; ++i) {
      ArticleRequest map = maps[i];
      PieceTracker m = map.getPiece();
      Selection sel = map.getSelection();
      assert sel != Selection.NONE;
      // The flag is already set, so no network round trip is needed and the request is advanced
      // right away.
      if (m.isFlagSet(sel.getValue())) {
        m.getStore().addDoneSegment();
        finishItem(map);
      } else {
        set.add(map);
      }
    }
    if (set.size() > 0) fetchGroup(set);
    int count = maps.length;
    assert count > 0;
    PieceTracker[] capsules = new PieceTracker[count];
    for (int i = 0; i < capsules.length; ++i) {
      ArticleRequest map = maps[i];
      PieceTracker capsule = map.getPiece();
      capsules[i] = capsule;
    }
    // This also covers requests that finishItem queued again, but it is skipped when fetchGroup
    // throws InterruptedException.
    this.store.dispatchCompletions(capsules);
  }

  private void fetchGroup(ArrayList maps) throws InterruptedException {
    ConnectionPool server = this.cursor.getConnection();
    NntpConnection conn = null;
    removeFinished(maps);
    int count = maps.size();
    if (count == 0) return;
    assert count > 0;
    try {
      ByteArray[] bufs = collectResults(maps);
      assert bufs.length == count: bufs.length + " " + count;
      if (conn != null) conn = server.reuseIfValid(conn, 6);
      if (conn == null) conn = server.acquire(6, null);
      conn.getReader();
      int remain = count;
      int offset = 0;
      int index = 0;
      while (remain > 0) {
        if (Thread.interrupted()) throw new InterruptedException("Interrupted");
        // pipelineStat returns how many of the remaining buffers it sent, and the loop reads
        // exactly that many replies in order, so the list index and the buffer offset advance
        // together.
        int n = conn.pipelineStat(bufs, offset, bufs.length - offset);
        assert n > 0;
        for (int i = 0; i < n; ++i) {
          ArticleRequest map = (ArticleRequest) maps.get(index);
          PieceTracker m = map.getPiece();
          assert m.isLocked();
          Selection flags = map.getSelection();
          boolean conf = conn.finishStat();
          if (conf) {
            applyPriority(m, flags);
          }
          CacheSource store = m.getStore();
          store.addDoneSegment();
          finishItem(map);
          --remain;
          ++offset;
          ++index;
        }
      }
      assert remain == 0 && index == count: index + " " + count;
      server.returnConnection(conn);
      conn = null;
    } catch (StorageException ex) {
      server.close(conn);
    } catch (DecodeException ex) {
      server.returnConnection(conn);
    } catch (IOException ex) {
      server.close(conn);
    } catch (InterruptedException ex) {
      server.returnConnection(conn);
      throw ex;
    } catch (Throwable ex) {
      server.close(conn);
    }
  }

  private void finishItem(ArticleRequest map) {
    PieceTracker m = map.getPiece();
    assert m.getConsumer() != null;
    Selection flags = map.getSelection();
    flags = flags.next(m);
    if (flags != Selection.NONE) {
      map.setSelection(flags);
      enqueue(map);
    }
  }

}
