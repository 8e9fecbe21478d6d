/*
 * Downloads ranges of article numbers from a news server into a disk cache on a worker thread.
 * Other threads call submit to merge ranges into the shared pending map under this object's lock
 * and wake the worker. run then repeatedly snapshots and clears pending and passes each snapshot
 * to downloadLoop, until it is interrupted, the source is stopped or a pass fails. Subclasses
 * supply the protocol through the abstract hooks: fetchBatch sends a request, prepareBatch runs
 * before each segment's reply, processItem and isItemWanted handle parsed lines, and finishBatch
 * ends a successful pass. Progress, completion and errors are posted to the event dispatch thread.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;

public abstract class ArticleFetcher implements Icons, Named, RangeTask {

	protected final AppContext context;

	protected final BundleLoader folder;

	protected final LocaleProperties bundle;

	protected final long startOffset;

	protected final NewsServer nzb;

	protected final Newsgroup sink;

	protected final TaskProgress range;

	protected final CacheKey progressListener;

	protected final TaskRunner source;

	/**
	 * Ranges submitted but not yet taken by run. Guarded by synchronizing on this object.
	 */
	private final RangeMap pending;

	protected final RangeFilter buffer, readyFilter, doneFilter;

	private final Segment outBlock = new Segment(), blockOne = new Segment(),
			blockTwo = new Segment();

	/**
	 * Scratch map reused on each pass. It holds the small gaps between pending ranges that were
	 * added only to join those ranges, flagged 3.
	 */
	private final RangeMap bitmap = new RangeMap(256, -987654321);

	private final SizeEstimator window;

	private final ResultList batch = new ResultList();

	/**
	 * Appended to the thread name so each fetcher gets its own name. It is incremented without a
	 * lock, and the constructor asserts that it runs on the event dispatch thread.
	 */
	private static int instanceCount = 0;

	private final String name;

	/**
	 * Set by downloadLoop or run on failure. If it is non-null when run ends, the error task is
	 * posted instead of the refresh task.
	 */
	Throwable error = null;

	public ArticleFetcher(final AppContext context, final TaskRunner source,
			final NewsServer nzb, final Newsgroup sink, final TaskProgress range,
			final CacheKey progressListener, final int defaultWindowSize,
			final int minWindowSize, final String threadName) {
		assert EventQueue.isDispatchThread();
		assert !range.isUnset() : range;
		assert !TextUtils.isEmpty(threadName);
		this.context = context;
		this.source = source;
		this.nzb = nzb;
		this.sink = sink;
		this.range = range;
		this.progressListener = progressListener;
		// The count at construction becomes the cache's start offset in run.
		startOffset = range.getCount();
		folder = context.getBundles();
		bundle = folder.getBundle("/bundles/zenrero");
		pending = new RangeMap(256, -987654321);
		buffer = new TwoValueFilter();
		doneFilter = new FilterTypeThree(this);
		readyFilter = new FilterTypeOne(this);
		window = new SizeEstimator(defaultWindowSize, minWindowSize);
		name = threadName + Integer.toString(instanceCount++);
	}

	protected abstract boolean isCheckingGaps();

	protected abstract Limitable nextItem();

	protected abstract int getBatchSize();

	protected abstract int fetchBatch(final NntpConnection conn,
			final RangeMap pending, final int targetSize, final ResultList ids)
			throws IOException;

	protected abstract void prepareBatch(final NntpConnection conn)
			throws StorageException, DecodeException;

	protected abstract void processItem(final Limitable item,
			final DiskCache writer);

	protected abstract boolean isItemWanted(final Limitable item)
			throws IOException;

	protected abstract void finishBatch();

	protected int getWindowSize() {
		return window.getMinSize();
	}

	/**
	 * Fetches every range in pending. Returns true once nothing remains and false after any
	 * failure or interrupt. The connection is returned to the pool or closed depending on the kind
	 * of failure.
	 */
	protected boolean downloadLoop(final RangeMap pending, final DiskCache writer) {
		final ConnectionPool nzbPool = nzb.getConnection();
		NntpConnection conn = null;
		final Limitable item = nextItem();
		final ResultList ids = batch;
		final RangeMap bitmap = this.bitmap;
		bitmap.clear();
		pending.setFilter(readyFilter);
		// gaps between pending ranges that are not wider than the window are fetched too
		if (pending.hasNext()) {
			// Walks ready ranges in pairs and joins close neighbours. For example, ranges 100..110
			// and 115..130 with a window of 8 leave a gap of 5, so 110..115 goes into bitmap. It
			// is then added to pending with flag 1 and fetched in the same batch.
			Segment bufferA = blockOne, bufferB = blockTwo;
			pending.next(bufferA);
			final int windowSize = getWindowSize();
			while (pending.hasNext()) {
				pending.next(bufferB);
				final long dr = bufferB.getStart() - bufferA.getEnd();
				assert dr > 0 : dr;
				assert bufferA.getFlags() == 1
						&& bufferB.getFlags() == 1 : bufferA.getFlags() + " "
						+ bufferB.getFlags();
				if (dr <= windowSize) {
					bitmap.put(bufferA.getEnd(), bufferB.getStart(), 3);
				}
				// Swaps the two segments so the current one becomes the previous one without
				// allocating.
				final Segment save = bufferA;
				bufferA = bufferB;
				bufferB = save;
			}
			bitmap.setFilter(doneFilter);
			while (bitmap.hasNext()) {
				bitmap.next(bufferA);
				assert bufferA.getFlags() == 3 : bufferA.getFlags();
				pending.put(bufferA.getStart(), bufferA.getEnd(), 1);
			}
		}
		int batchProgress = 0;
		long batchLength = 0;
		int downloaded = 0;
		long lastNotifyTime = System.currentTimeMillis();
		// Read once per pass. When set, article numbers the server skips are marked with status 2
		// in the cache.
		boolean checkGaps = isCheckingGaps();
		long pos;
		try {
			long limit;
			// Each iteration handles one batch. Finished segments are emptied from pending, so the
			// loop ends when nothing under the buffer filter remains.
			while (true) {
				pending.setFilter(buffer);
				if (!pending.hasNext()) {
					break;
				}
				if (Thread.interrupted()) {
					throw new InterruptedException("Interrupted");
				}
				// An existing connection is revalidated first. If that yields null, or there was
				// no connection, a new one is acquired.
				if (conn != null) {
					conn = nzbPool.reuseIfValid(conn, getBatchSize());
				}
				if (conn == null) {
					conn = nzbPool.acquire(getBatchSize(), sink);
				}
				conn.selectGroup(sink.getName());
				final long timeBefore = System.currentTimeMillis();
				// The batch size adapts from the previous batch's progress and duration, which are
				// both zero before the first batch.
				final int targetSize = window.estimateSize(ids.cursor, batchProgress,
						batchLength);
				final int curSize = fetchBatch(conn, pending, targetSize, ids);
				assert curSize > 0;
				assert ids.items.size() == curSize : ids.items.size() + " " + curSize;
				batchProgress = 0;
				int pos2 = 0;
				final BufferedLineReader lr = conn.getReader();
				final ByteSegment lb = conn.getResponse();
				while (pos2 < curSize) {
					final Segment item2 = ids.get(pos2++);
					pos = item2.getStart();
					prepareBatch(conn);
					while (true) {
						lr.readLine(lb);
						if (lb.isDot()) {
							break;
						}
						try {
							// A NumberFormatException while handling a line only skips that line.
							item.setPolicy(lb);
							batchProgress++;
							limit = item.getLimit();
							// The parsed number must lie inside the requested segment. Any other
							// number is reported as a bad range.
							if (limit >= item2.getStart() && limit < item2.getEnd()) {
								// With gap checking, a jump forward marks the skipped numbers with
								// status 2, and a number below the expected position is an
								// ordering error. Example: expecting 120 and receiving 123 marks
								// 120, 121 and 122.
								if (checkGaps && pos != limit) {
									if (pos > limit) {
										throw new StorageException(
												bundle.lookup("main.message.server_bad_order"));
									}
									markRange(writer, pos, limit, 2);
									downloaded += countMissing(bitmap, pos, limit);
								}
								pos = limit + 1;
								processItem(item, writer);
								// Items in a joining gap, or items the subclass does not want, are
								// processed but not counted.
								if (bitmap.get(limit) == 3 || !isItemWanted(item)) {
									continue;
								}
								downloaded++;
								final long currentTime = System.currentTimeMillis();
								// Progress is posted at most about once per second within a batch.
								// The remainder is posted after the batch.
								if (currentTime - lastNotifyTime >= 1000) {
									EventQueue.invokeLater(new ReconnectTask(this,
											downloaded));
									downloaded = 0;
									lastNotifyTime = System.currentTimeMillis();
								}
								continue;
							}
							throw new StorageException(
									bundle.lookup("main.message.server_bad_range"));
						} catch (final NumberFormatException e) {
							continue;
						}
					}
					// Numbers after the last received item, up to the segment end, are also marked
					// as skipped.
					if (checkGaps && pos != item2.getEnd()) {
						markRange(writer, pos, item2.getEnd(), 2);
						downloaded += countMissing(bitmap, pos, item2.getEnd());
					}
					// Writing the segment back with the empty value removes it from pending so it
					// is not requested again.
					outBlock.set(item2.getStart(), item2.getEnd(), -987654321);
					pending.putEntry(outBlock);
					if (item2.getFlags() == 2) {

						EventQueue.invokeLater(new ChunkWriter(this, item2.getStart(),
								item2.getEnd(), DayCounter.today()));

					}
				}
				batchLength = System.currentTimeMillis() - timeBefore;
				if (downloaded > 0) {
					EventQueue.invokeLater(new ReconnectTask(this, downloaded));
					downloaded = 0;
				}
				lastNotifyTime = System.currentTimeMillis();
			}
			nzbPool.returnConnection(conn);
			finishBatch();
			return true;
		} catch (final StorageException e) {
			error = e;
			nzbPool.close(conn);
		} catch (final DecodeException e) {
			error = e;
			nzbPool.returnConnection(conn);
		} catch (final IOException e) {
			error = e;
			nzbPool.close(conn);
		} catch (final InterruptedException e) {
			nzbPool.returnConnection(conn);
		} catch (final Throwable e) {
			error = e;
			nzbPool.close(conn);
		}
		return false;
	}

	/**
	 * Sets the cache status of each number in [start, end). Does nothing when start >= end.
	 */
	private static void markRange(final DiskCache writer, final long start,
			final long end, final int growFactor) {
		for (long p = start; p < end; p++) {
			writer.setStatus(p, growFactor);
		}
	}

	/**
	 * Counts the numbers in [start, end) that are not joining gaps. For 120..123 with 121 flagged
	 * 3, it returns 2.
	 */
	private static int countMissing(final RangeMap bitmap, final long start,
			final long end) {
		int result = 0;
		for (long p = start; p < end; p++) {
			if (bitmap.get(p) != 3) {
				result++;
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	/**
	 * The work map must use the same empty value as pending so that the merge keeps empty slots
	 * consistent.
	 */
	public void submit(final RangeMap work) {
		assert work.getEmptyValue() == -987654321 : work.getEmptyValue();
		synchronized (this) {
			pending.putAll(work);
			notify();
		}
	}

	/**
	 * Creates the cache and records the range bounds before any download. Each pass then works on
	 * a snapshot of what was submitted.
	 */
	@Override
	public void run() {
		final RangeMap pending = this.pending;
		final RangeMap ranges = new RangeMap(256, -987654321);
		DiskCache writer = null;
		try {
			writer = context.getCacheManager().createCache(nzb.getIndex(), sink.getName(),
					startOffset);

			writer.writeStoredLong2(range.getStart());
			writer.writeStoredLong3(range.getEnd());

			// stopped as well: the interrupt of a cancel can be swallowed, as loading an image does
			while (!Thread.interrupted() && !source.stopped) {
				synchronized (this) {
					// Waits while nothing is pending. An interrupt during the wait ends run, which
					// still goes through the finally block.
					while (pending.countNonEmpty() == 0) {
						try {
							wait();
						} catch (final InterruptedException e) {
							return;
						}
					}
					// The snapshot is taken and pending is cleared under the lock, so downloading
					// runs without holding the lock. Work submitted meanwhile goes to the next
					// pass.
					ranges.clear();
					ranges.putAll(pending);
					pending.clear();
				}
				if (Thread.interrupted()) {
					break;
				}
				assert ranges.countNonEmpty() > 0 : ranges;
				if (!downloadLoop(ranges, writer)) {
					break;
				}
			}
		} catch (final Throwable e) {
			error = e;
		} finally {
			// The cache is handed back to the cache manager even after a failure.
			if (writer != null) {
				context.getCacheManager().put(writer);
			}
			if (error != null) {
				EventQueue.invokeLater(new UpdateWithStateTask(this));
			} else {
				EventQueue.invokeLater(new RefreshTask(this));
			}
		}
	}

}
