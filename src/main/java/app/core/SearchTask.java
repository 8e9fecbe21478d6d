/*
 * Searches cached entries within a set of ranges and sorts each one by the flag data read from a
 * disk cache. For each offset, the flag counters decide the outcome. An entry may have its header
 * text decoded and matched against the pattern. It may be staged in a range map for one of two
 * sinks. Otherwise it is only counted as progress. Full-header matches go straight to the result
 * writer. Staged ranges are flushed at most every two seconds, and progress counts are posted to
 * the Swing event thread at most once a second. Whatever is left over is flushed after the loop.
 * Interrupts are checked before each range and after each flush.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;

public class SearchTask extends ReaderWorker {
  public SearchTask(AppContext app, TaskRunner taskRunner, NewsServer newsServer,
                    Newsgroup newsgroup, long numMessages,
                    ArticleProcessor resultList,
                    SearchResultView otherList, MatchSink matchSink,
                    MailHeaderType headerType, String pattern, int mode) {

    super(app, taskRunner, newsServer, newsgroup, numMessages);
    this.otherSink = otherList;
    this.matchSink = matchSink;
    // The name is "fcl" followed by the static counter's value at construction, so the first
    // instance is named fcl0.
    id = "fcl" + Integer.toString(instanceCount++);
    resultWriter = resultList;
    this.searchParams = headerType;
    this.sourceRegistry = app.getCharsetRegistry();
    query = new TextMatchFilter();
    // The OR and AND keywords come from message lookups and are registered before the mode and
    // pattern are set.
    query.addOrKeyword(messages.lookup("main.search.syntax.or"));
    query.addAndKeyword(messages.lookup("main.search.syntax.and"));
    query.setMode(mode);
    query.setPattern(pattern);
    // This is the default charset, used when an entry carries no encoding code of its own.
    sourceName = newsgroup.getGroupView().getCharsetName();
  }

  public String getName() {
    return id;
  }

  @Override
  protected void process(RangeMap cache, DiskCache slot) throws IOException, InterruptedException {
    // Reusable buffers are read from fields into locals. Both maps are cleared first so ranges
    // left from an earlier call are not submitted again.
    Segment range = cursor;
    cache.setFilter(rangeFilter);
    ArticleHeader header = scratch;
    ByteRangeValue headerData = searchState;
    Counters counters = state;
    TextBuffer headerText = charBuffer;
    RangeMap matchMap = matchSet;
    RangeMap miscMap = otherSet;
    TextMatchFilter matchFilter = query;
    String groupName = sourceName;
    matchMap.clear();
    miscMap.clear();

    // This header-type code is passed to readFlagBit and also used as a mask against firstCount.
    int onFlags = searchParams.getCode();
    int stagedMatches = 0;
    int stagedMisc = 0;
    // Counts entries that were handled without staging; the count is reported as progress and then
    // reset.
    int pendingRead = 0;
    long lastReadRefresh = System.currentTimeMillis();
    long lastMatchFlush = lastReadRefresh;
    long lastMiscFlush = lastReadRefresh;

    while (cache.hasNext()) {
      if (Thread.interrupted())
        throw new InterruptedException("interrupted");
      cache.next(range);
      final long start = range.getStart();
      final long end = range.getEnd();
      assert start < end : start + " " + end;
      for (long offset = start; offset < end; ++offset) {
        // Fills headerData and counters for this offset; secondCount selects the branch below.
        slot.readFlagBit(offset, onFlags, headerData, counters);
        switch (counters.secondCount) {
          case 0:
            miscMap.put(offset, offset + 1, 1);
            ++stagedMisc;
            break;
          case 1:
          {
            // With none of the masked fields present, the entry is staged in the misc map instead.
            if ((counters.firstCount & onFlags) != 0) {
              String charsetName;
              // A nonzero thirdCount is an encoding code resolved through the charset registry.
              if (counters.thirdCount != 0) {
                charsetName = sourceRegistry.getEncoding(counters.thirdCount).getCharsetName();
              } else {
                charsetName = groupName; // fall back to default charset name
              }
              headerData.buffer.append(headerText, charsetName);
              // Does the content match the pattern?
              if (matchFilter.matchesText(headerText)) {
                // Is this a full header read?
                if (counters.firstCount == 0xff) {
                  slot.readRecord(offset, header, counters);
                  assert counters.firstCount == 0xff : counters.firstCount;
                  resultWriter.add(header);
                  ++pendingRead;
                } else { // pattern match results
                  // Each staged entry is a single-unit range from offset to offset + 1 with value
                  // 1.
                  matchMap.put(offset, offset + 1, 1);
                  ++stagedMatches;
                }
              } else {
                ++pendingRead;
              }
            } else {
              miscMap.put(offset, offset + 1, 1); // Does not contain any of the masked fields
              ++stagedMisc;
            }
            break;
          }
          case 2:
            ++pendingRead;
            break;
          default:
            assert false : counters.secondCount;
            break;
        }

        // Report progress every second, flush the collected ranges every two seconds.
        long now = System.currentTimeMillis();
        // For example, if the last refresh was at 5000 ms, a refresh posts at 6000 ms or later,
        // and only when pendingRead is positive.
        if (pendingRead > 0 && (now - lastReadRefresh) >= 1000L) {
          EventQueue.invokeLater(new DeferredRefresh(this, pendingRead));
          pendingRead = 0;
          lastReadRefresh = now;
          if (Thread.interrupted())
            throw new InterruptedException("interrupted");
        }

        // Each flush submits the whole map and then clears it, so the same map is reused for the
        // next batch.
        if (stagedMatches > 0 && (now - lastMatchFlush) >= 2000L) {
          matchSink.submit(matchMap);
          matchMap.clear();
          stagedMatches = 0;
          lastMatchFlush = now;
          if (Thread.interrupted())
            throw new InterruptedException("interrupted");
        }

        if (stagedMisc > 0 && (now - lastMiscFlush) >= 2000L) {
          otherSink.submit(miscMap);
          miscMap.clear();
          stagedMisc = 0;
          lastMiscFlush = now;
          if (Thread.interrupted())
            throw new InterruptedException("interrupted");
        }
      }
    }

    // After the loop, leftover counts and staged ranges are sent regardless of elapsed time.
    if (pendingRead > 0) {
      EventQueue.invokeLater(new DeferredRefresh(this, pendingRead));
    }

    if (stagedMatches > 0) {
      assert matchMap.countNonEmpty() > 0;
      matchSink.submit(matchMap);
      matchMap.clear();
    }

    if (stagedMisc > 0) {
      assert miscMap.countNonEmpty() > 0;
      otherSink.submit(miscMap);
      miscMap.clear();
    }
  }

  private static int instanceCount = 0;
  private final String id;
  private final SearchResultView otherSink;
  private final MatchSink matchSink;
  private final ArticleProcessor resultWriter;
  private final TextMatchFilter query;
  private final MailHeaderType searchParams;
  private final CharsetRegistry sourceRegistry;
  /**
   * Installed on the cache at the start of process, before iteration begins.
   */
  private final RangeFilter rangeFilter = new TwoValueFilter();
  private final Counters state = new Counters();
  private final ArticleHeader scratch = new ArticleHeader();
  private final ByteRangeValue searchState = new ByteRangeValue();
  private final TextBuffer charBuffer = new TextBuffer(256);
  private final Segment cursor = new Segment();
  private final ByteArray byteBuffer = new ByteArray(256);
  private final String[] parts = new String[1];
  // record matches
  private final RangeMap matchSet = new RangeMap(256, -987654321);
  private final RangeMap otherSet = new RangeMap(256, -987654321);
  private final String sourceName;
}
