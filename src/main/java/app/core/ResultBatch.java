package app.core;

import java.util.ArrayList;

public class ResultBatch {

  private final  int id;
  private final  ArrayList items;
  private final  NewsServer sink;
  private final  ListConsumer writer;
  private final  ResultCallback listener;
  private final  ArrayList pending;
  private volatile boolean cancelled;

  final /* outer */  JobQueue owner;

  public ResultBatch(JobQueue owner, int id, ArrayList items, NewsServer sink, ListConsumer writer, ResultCallback listener) {
    this.owner  = owner; cancelled = false;
    this.id       = id;
    this.items    = items;
    this.sink     = sink;
    this.writer   = writer;
    this.listener = listener;

    pending       = new ArrayList(items.size());
  }

  /**
   * Checks if this batch has been canceled.
   * @return <code>true</code> if the batch has been canceled.
   */
  public boolean isCancelled() { return cancelled; }
  public void cancel() { cancelled = true; }


  public ArrayList getItems() { return items; }
  public int getId() { return id; }
  public NewsServer getSink() { return sink; }
  public ResultCallback getListener() { return listener; }

  /**
   * Adds a result to the pending results. They are handed to the
   * writer by {@link #flush()}.
   */
  public synchronized void add(TaskProgress result) {
    pending.add(result);
  }

  /**
   * Hands recently added results to the writer and clears them.
   */
  public synchronized void flush() {
    if(writer != null) {
      if(pending.size() > 0) {
        writer.accept(pending);
        pending.clear();
      }
    }
  }

}
