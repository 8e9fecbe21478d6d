/*
 * Keeps two log-structured caches, named baseName plus '1' and '2' in one directory, each stamped
 * in slot 0 with an 8-byte time. The constructor opens both, orders them so the older-stamped
 * cache becomes primary, and rotates when the newer stamp is too old. Rotating deletes the
 * primary, promotes the secondary, and creates a freshly stamped secondary. closeFiles and
 * flushFiles act on both caches together.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class DualFileStore {
  protected final AppContext owner;
  protected final String baseName;
  protected final File directory;
  protected final LogStructuredCache primaryFile;
  protected final LogStructuredCache secondaryFile;
  protected final String primaryName;
  protected final String secondaryName;

  public DualFileStore(AppContext owner, String baseName, File directory, int blockSize, int maxAgeDays) throws IOException {
    this.owner = owner;
    this.baseName = baseName;
    this.directory = directory;
    String firstName = baseName + '1';
    String secondName = baseName + '2';
    LogStructuredCache first;
    // On ReadException the cache's files are deleted and the open is retried once; a second
    // failure propagates.
    try {
      first = new LogStructuredCache(firstName, directory, blockSize);
    }
    catch (ReadException ex) {
      removeStore(firstName);
      first = new LogStructuredCache(firstName, directory, blockSize);
    }
    assert first != null;
    LogStructuredCache second;
    try {
      second = new LogStructuredCache(secondName, directory, blockSize);
    }
    catch (ReadException ex) {
      removeStore(secondName);
      second = new LogStructuredCache(secondName, directory, blockSize);
    }
    assert second != null;
    long firstTime = readTimestamp(first);
    long secondTime = readTimestamp(second);
    // Names and times swap along with the caches so each stays paired with its own cache.
    if (firstTime > secondTime) {
      LogStructuredCache tmp = first;
      first = second;
      second = tmp;
      String tmpName = firstName;
      firstName = secondName;
      secondName = tmpName;
      long tmpTime = firstTime;
      firstTime = secondTime;
      secondTime = tmpTime;
    }
    assert firstTime <= secondTime : firstTime + " " + secondTime;
    // Age is whole days since the newer stamp, truncated, so 7.9 days counts as 7 and does not
    // exceed a maxAgeDays of 7.
    int ageDays = (int) (Math.abs(System.currentTimeMillis() - secondTime) / 86400000); // milliseconds in one day
    // A maxAgeDays of zero or less forces a rotation on every construction.
    if (maxAgeDays <= 0 || ageDays > maxAgeDays) {
      first.close();
      removeStore(firstName);
      String tmpName = firstName;
      firstName = secondName;
      secondName = tmpName;
      first = second;
      second = new LogStructuredCache(secondName, directory, blockSize);
      writeTimestamp(second, System.currentTimeMillis());
    }
    assert !firstName.equals(secondName) : firstName;
    primaryName = firstName;
    secondaryName = secondName;
    primaryFile = first;
    secondaryFile = second;
  }

  /**
   * If slot 0 does not yield exactly 8 bytes, as in a new cache, the current time is written there
   * and returned.
   */
  protected long readTimestamp(LogStructuredCache file) throws IOException {
    ByteArray buffer = new ByteArray(8);
    file.getAt(0, buffer);
    long time;
    if (buffer.size() == 8) {
      time = ByteCodec.readLong(buffer.getBytes(), 0);
    }
    else {
      time = System.currentTimeMillis();
      writeTimestamp(file, time);
    }
    return time;
  }

  protected void writeTimestamp(LogStructuredCache file, long time) throws IOException {
    byte[] bytes = new byte[8];
    ByteCodec.writeLong(time, bytes, 0);
    file.writeSlot(0, new ByteSlice(bytes));
  }

  protected void removeStore(String name) {
    LogStructuredCache.deleteCache(name, directory);
  }

  public void closeFiles() {
    primaryFile.close();
    secondaryFile.close();
  }

  public void flushFiles() {
    primaryFile.delete();
    secondaryFile.delete();
  }
}
