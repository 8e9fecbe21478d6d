package app.core;

import java.awt.EventQueue;

class RangeUpdateTask implements Runnable {

  private final  NewsServer server;
  private final  Newsgroup group;
  private final  TaskProgress fromEvent;
  private final  TaskProgress toEvent;
  private final  DownloadOptions source;
  private final  Named callback;

  final /* outer */  TaskRunner owner;

  public RangeUpdateTask(TaskRunner owner, NewsServer server, Newsgroup group, TaskProgress fromEvent, TaskProgress toEvent, DownloadOptions source, Named callback) {
    this.owner = owner;
    this.server = server;
    this.group = group;
    this.fromEvent = fromEvent;
    this.toEvent = toEvent;
    this.source = source;
    this.callback = callback;
  }


  public void run() {
    // Runs on the event dispatch thread and reuses the owner's shared scratch segment.
    assert(EventQueue.isDispatchThread());
    // take a snapshot of the current map data
    RangeMap map = source.getRanges();
    // map that receives the result
    RangeMap updatedMap = new RangeMap(2 * map.countNonEmpty(), -987654321);
    Segment item = owner.scratch;
    TwoValueFilter filter = new TwoValueFilter();
    // get current range
    long from = fromEvent.getStart();
    long to = fromEvent.getEnd();

    // expected overall number of items wanted
    int wanted = 0;

    // (1) copy the snapshot ranges, shifted by the difference between
    // the current end and the end of the previous event
    long delta = to - toEvent.getEnd();
    map.setFilter(filter);
    while(map.hasNext()) {
      map.next(item);
      assert(item.getFlags() == 1);
      updatedMap.put(item.getStart() + delta, item.getEnd() + delta, 1);
      wanted += item.getLength();
    }

    // (2) block everything outside the current range
    updatedMap.put(-9223372036854775807L, from, -987654321);
    updatedMap.put(to + 1L, 9223372036854775806L, -987654321);

    // count the items that are left
    int have = 0;
    updatedMap.setFilter(filter);
    while(updatedMap.hasNext()) {
      updatedMap.next(item);
      assert(item.getFlags() == 1);
      have += item.getLength();
    }

    // check have < wanted (should lower or at most equal)
    assert(have <= wanted) : have + " " + wanted;

    // The shortfall is the number of items clipped away by the window.
    if(have < wanted) owner.reportProgress(callback, wanted - have);
    // Reschedules only when not stopped and something remains, removing the queued entry for this
    // server and group first.
    if(!owner.stopped && have > 0) {
      CacheKey listener = new CacheKey(server, group);
      owner.context.getStorageManager().dequeue(listener);
      owner.scheduleTasks(server, group, fromEvent, listener, source, updatedMap);
    }
    // Reached on every path, including when nothing is rescheduled.
    owner.onTaskDone(callback);
  }
}
