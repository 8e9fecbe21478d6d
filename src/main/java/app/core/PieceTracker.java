package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Status of the parts of an item.
 * <p/>
 * Each part has a length and a cache index; a negative cache index means the part is not
 * available.
 */
public class PieceTracker {
  public PieceTracker(CacheSource store, Rating descriptor, long expectedLength) {
    this.store = store;
    this.descriptor = descriptor;
    this.totalLength = expectedLength;
  }

  /**
   * Return the store this tracker is attached to.
   *
   * @return A store.
   */
  public CacheSource getStore() {
    return store;
  }

  /**
   * Return the expected length.
   *
   * @return The expected length.
   */
  public long getSize() {
    return totalLength;
  }

  /**
   * The sum of all part lengths.
   *
   * @return The sum. 0 if not initialized yet.
   */
  public int getSum() {
    return sum;
  }

  /**
   * Set the ranges.
   *
   * @param lengths      The length of each part.
   * @param availability An array of integers listing the cache index for each part (negative if
   *                     not available).
   */
  public void setRanges(int[] lengths, int[] availability) {
    assert lengths.length == availability.length :
        lengths.length + " " + availability.length;

    this.lengths = lengths;
    this.availability = availability;
    this.sum = 0;
    for (int length : lengths)
      sum += length;

    int validParts = 0;
    for (int cacheIndex : availability) {
      if (cacheIndex >= 0) {
        ++validParts;
      }
    }
    this.complete = validParts == availability.length;
  }

  public void addListener(Newsgroup l) {
    store.addListener(l);
    if (l != null && !listeners.contains(l))
      listeners.add(l);
  }

  public Newsgroup firstListener() {
    return listeners.size() > 0 ? (Newsgroup) listeners.get(0) : null;
  }

  /**
   * Returns the descriptor.
   *
   * @return The descriptor.
   */
  public Rating getDescriptor() {
    return descriptor;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Return a problem description (if any error has been detected).
   *
   * @return An optional error message. Null if none.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  public int getLength(int index) {
    return lengths[index];
  }

  public int[] getAvailability() {
    return availability;
  }

  /**
   * The number of parts.
   *
   * @return The number of parts.
   */
  public int getCount() {
    return availability.length;
  }

  /**
   * Read the data of a particular part.
   *
   * @param ofs    The 0-based part index, e.g. 0 for the first part.
   * @param values The buffer.
   * @return The filled buffer, or the cleared buffer if the part is not available.
   * @throws IOException The read operation failed.
   */
  public ByteArray readPiece(int ofs, ByteArray values) throws IOException {
    int cacheIndex = availability[ofs];
    if (cacheIndex >= 0)
      return store.getQueue().get(cacheIndex, values);
    else {
      values.clear();
      return values;
    }
  }

  void setFlag(int flag) {
    assert flag >= 0 && flag < VIRTUAL_RANGE_COUNT :
        flag;

    synchronized (this) {
      completedMask |= 1 << flag;
    }
  }

  boolean isFlagSet(int flag) {
    assert flag >= 0 && flag < VIRTUAL_RANGE_COUNT :
        flag;

    boolean result;
    synchronized (this) {
      result = (completedMask & (1 << flag)) != 0;
    }
    return result;
  }

  /**
   * Test for whether the specified third of the parts contains any available part.
   *
   * @param flag 0=First third, 1=Second third or 2=Last third.
   * @return True if that third contains an available part.
   */
  boolean hasAvailable(int flag) {
    assert flag >= 0 && flag < VIRTUAL_RANGE_COUNT : flag;

    boolean result = false;
    int cacheCount = getCount();
    if (cacheCount <= VIRTUAL_RANGE_COUNT) {
      result = flag < cacheCount && availability[flag] >= 0;
    } else {
      final int base = cacheCount / VIRTUAL_RANGE_COUNT;
      assert base > 0 : base;
      int from = Integer.MAX_VALUE;
      int to = Integer.MIN_VALUE;

      switch (flag) {
        case 0:
          from = 0;
          to = base;
          break;

        case 1:
          from = base;
          to = base + base;
          break;

        case 2:
          from = base + base;
          to = cacheCount;
          break;

        default:
          assert false : flag;
      }

      for (int k = from; k < to; ++k) {
        if (availability[k] >= 0) {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Checks for any set bits in the completed mask.
   *
   * @return True if any bit is set.
   */
  boolean hasAnyFlag() {
    boolean result;
    synchronized (this) {
      result = completedMask != 0;
    }
    return result;
  }

  /**
   * Return a random available index from the specified third of the parts. With 3 or fewer
   * parts, the index equals the group.
   *
   * @param flag   The group: 0=First third (beginning), 1=Second third (middle) or
   *               2=Last third (end).
   * @param random A random provider.
   * @return An index within 0 and the number of parts (exclusive).
   */
  int pickIndex(int flag, Random random) {
    int result = -1;
    final int cacheCount = getCount();
    assert availability.length == cacheCount : availability.length + " " + cacheCount;

    if (cacheCount <= VIRTUAL_RANGE_COUNT) {
      switch (flag) {
        case 0:
          result = 0;
          break;

        case 1:
          result = 1;
          assert cacheCount >= 2 : cacheCount;
          break;

        case 2:
          result = 2;
          assert cacheCount >= 3 : cacheCount;
          break;

        default:
          assert false : flag;
      }
    } else {
      final int base = cacheCount / VIRTUAL_RANGE_COUNT;
      assert base >= 1 : base;

      switch (flag) {
        case 0:
          result = pickRandomIn(0, base, random);
          break;

        case 1:
          result = pickRandomIn(base, base + base, random);
          break;

        case 2:
          result = pickRandomIn(base + base, cacheCount, random);
          break;

        default:
          assert false : flag;
      }
    }

    assert result >= 0 && result < cacheCount : result + " " + cacheCount;
    return result;
  }

  private int pickRandomIn(int from, int to, Random random) {
    assert from < to : from + " " + to;

    // Return quickly if the first value tried is available.
    int pick = from + random.nextInt(to - from);
    if (availability[pick] >= 0)
      return pick;

    // This pick is not available, count the available ones.
    int countAvailable = 0;
    for (int k = from; k < to; ++k)
      if (availability[k] >= 0) {
        // Remember any pick as fallback.
        pick = k;
        ++countAvailable;
      }

    assert countAvailable > 0;
    // Try to pick a random.
    int localPick = random.nextInt(countAvailable);

    // Search for the n-th available.
    int position = 0;
    for (int k = from; k < to; ++k)
      if (availability[k] >= 0) {
        if (localPick == position) {
          return k;
        } else
          ++position;
      }

    assert false : position + " " + localPick;
    return pick;
  }

  /**
   * Return the state of this tracker.
   *
   * @return 0 = Nothing flagged; 1 = Partly flagged; 2 = All available thirds flagged.
   */
  int getState() {
    int myMask;
    synchronized (this) {
      myMask = completedMask;
    }

    int result = 0;
    if (myMask != 0) {
      if (!complete) {
        result = 1;
      } else {
        final int partCount = countAvailableThirds();

        for (int part = partCount - 1; part >= 0; --part) {
          if ((myMask & (1 << part)) == 0) {
            result = 1;
            break;
          }
        }

        // No unfinished part detected: All parts are complete.
        if (result == 0) {
          result = 2;
        }
      }
    }

    return result;
  }

  /**
   * Set the number of pending operations on this tracker.
   *
   * @param count The number of pending operations.
   */
  void setLockCount(int count) {
    synchronized (lock) {
      assert this.lockCount == 0 : this.lockCount;
      this.lockCount = count;
    }
  }

  /**
   * Mark one pending operation as done.
   */
  void decrementLock() {
    synchronized (lock) {
      --lockCount;
      assert lockCount >= 0 : lockCount;
    }
  }

  boolean isLocked() {
    boolean result;
    synchronized (lock) {
      result = lockCount > 0;
    }
    return result;
  }

  ArticleStatus getConsumer() {
    return consumer;
  }

  void setConsumer(ArticleStatus consumer) {
    this.consumer = consumer;
  }

  /**
   * Return the number of thirds of the parts that contain an available part. With 3 or fewer
   * parts, the available parts are counted.
   * <p/>
   * The method returns also 0 if no part is available.
   *
   * @return A value within 0 and 3 (including both).
   */
  int countAvailableThirds() {
    int result = 0;

    // Do we have 3 or less parts?
    int utilized = getCount();
    if (utilized <= VIRTUAL_RANGE_COUNT) {
      for (int k = 0; k < utilized; ++k) {
        if (availability[k] >= 0)
          ++result;
      }
    } else {
      int base = utilized / VIRTUAL_RANGE_COUNT;
      assert base > 0 : base;

      // Check slice 1.
      if (hasAvailableIn(0, base))
        ++result;

      // Check slice 2.
      if (hasAvailableIn(base, base + base))
        ++result;

      // Check slice 3.
      if (hasAvailableIn(base + base, utilized))
        ++result;
    }

    return result;
  }

  private boolean hasAvailableIn(int from, int to) {
    boolean result = false;
    for (int k = from; k < to; ++k) {
      if (availability[k] >= 0) {
        result = true;
        break;
      }
    }
    return result;
  }

  // The parts are split into this many groups.
  private static final int VIRTUAL_RANGE_COUNT = 3;

  private final CacheSource store;
  private final Rating descriptor;
  private final long totalLength;
  private String errorMessage = null;
  private int sum = 0;
  private volatile int[] availability = null;
  private int[] lengths = null;
  private boolean complete;
  private ArrayList listeners = new ArrayList(2);

  /**
   * Bit set of the flagged groups.
   */
  private int completedMask = 0;

  private int lockCount = 0;
  private final Object lock = new Object();
  private volatile ArticleStatus consumer = null;
}
