package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A file-based B-tree map from byte array keys to byte array values.
 *
 * Each change is appended to a log file and modified pages are written to a
 * cache file. Compaction copies the cached pages to their positions in the
 * index file, then empties the cache file and deletes the log.
 *
 * <strong>Format</strong> A cache consists of three files in one directory:
 * the index file ({@code name.index}), the page cache ({@code name.cache}) and
 * the change log ({@code name.log}).
 */
public class LogStructuredCache {

  /**
   * The page size of the index and cache files.
   */
  private final int blockSize;

  /**
   * The maximum combined key and value length of an entry.
   */
  private final int maxEntryLength;

  /**
   * The index file holding the pages at their final positions.
   */
  private final SegmentedFile indexFile;

  /**
   * The cached root page of the tree.
   */
  private SlottedPage rootNode = null;

  /**
   * The list of recycled pages.
   *
   * @see #newNode()
   * @see #releaseNodes()
   */
  private final ArrayList freeNodes = new ArrayList(16);

  /**
   * The key indices along the last search path.
   */
  private final IntList pathIndices = new IntList(16);

  /**
   * The pages along the last search path of {@link #containsKey}.
   */
  private final ArrayList path = new ArrayList(16);

  /**
   * The pages modified since the last flush.
   */
  private final ArrayList dirtyPages = new ArrayList(16);

  /**
   * The pages currently in use.
   *
   * @see #newNode()
   * @see #releaseNodes()
   */
  private final ArrayList newNodes = new ArrayList(16);

  /**
   * The header page holding the slot records and the page allocation.
   */
  private final RecordStore header;

  /**
   * A reusable key wrapper to avoid memory allocations.
   */
  private final ByteSlice keyBuffer = new ByteSlice();

  /**
   * A reusable value wrapper to avoid memory allocations.
   */
  private final ByteSlice valueBuffer = new ByteSlice();

  /**
   * The cache file holding modified pages until compaction.
   */
  private final RandomAccessFileStore dataFile;

  /**
   * The change log replayed by {@link #recover()}.
   */
  private final File logFile;

  /**
   * The open log output stream, or null.
   */
  private DataOutputStream logOut = null;

  /**
   * True while {@link #recover()} runs; changes are then not logged.
   */
  private boolean replaying = false;

  /**
   * The next free page slot in the cache file.
   */
  private int nextSlot = 0;

  /**
   * Maps page indices to slots in the cache file. The map is cleared by
   * {@link #resetFiles()}.
   */
  private final SlotMap slotMap = new SlotMap(256);

  /**
   * True while {@link #compact()} copies the cached pages.
   */
  private boolean compacting = false;

  /**
   * The cache name.
   */
  private final String name;

  /**
   * The database directory.
   */
  private final File directory;

  /**
   * The file stream below {@link #logOut}.
   */
  private FileOutputStream logStream = null;

  /**
   * True when the cache is closed
   */
  private boolean closed = false;

  public LogStructuredCache(String name, File dir) throws IOException {
    this(name, dir, 2048);
  }

  public LogStructuredCache(String name, File dir, int blockSize)
    throws IOException {
    // The maximum file length defaults to 256 pages, 524288 bytes for 2048-byte pages.
    this(name, dir, blockSize, 256 * blockSize);
  }

  public LogStructuredCache(String cacheName, File cacheDir, int blockSize,
    int maxFileLength) throws IOException {
    if (blockSize < SlottedPage.defaultBytes() ||
      blockSize > SlottedPage.maxBytes()) {
      throw new IllegalArgumentException(Integer.toString(blockSize));
    }

    name = cacheName;
    directory = cacheDir;
    slotMap.fill(-1);

    SegmentedFile indexFile_ = null;
    RandomAccessFileStore dataFile_ = null;
    try {
      File indexName = new File(directory, name + ".index");
      indexFile = indexFile_ =
        new SegmentedFile(indexName, "rw", maxFileLength);

      long len = indexFile_.getLength();
      RecordStore newHeader;
      if (len > 0) {
        // read the block size from the existing header.
        int size = RecordStore.readFreeOffset(indexFile_, 0);
        if (size >= SlottedPage.defaultBytes()) {
          blockSize = size;
        }

        // A file shorter than one page cannot hold the header page.
        if (len < blockSize) {
          throw new ReadException(Long.toString(len) + " " +
            Integer.toString(blockSize));
        }
        newHeader = new RecordStore(blockSize);
        newHeader.read(indexFile_, 0);
      } else {
        newHeader = new RecordStore(blockSize);
        // create the root index
        newHeader.reset();
      }
      header = newHeader;
      assert (newHeader.getFreeOffset() == blockSize) :
        (newHeader.getFreeOffset() + " " + blockSize);

      this.blockSize = blockSize;
      maxEntryLength = SlottedPage.capacityFor(blockSize);

      logFile = new File(directory, name + ".log");

      File dataName = new File(directory, name + ".cache");
      dataFile = dataFile_ = new RandomAccessFileStore(dataName, "rw");

      if (dataFile_.getLength() > 0 || logFile.length() > 0) {
        // replay any changes since the last compaction.
        recover();
      }

    } catch (IOException e) {
      // The file fields are final and unreachable after a throw, so both files are closed here.
      closeQuietly(indexFile_);
      closeQuietly(dataFile_);
      throw e;
    }
  }

  private SlottedPage rootNode() throws IOException {
    if (rootNode == null) {
      // The root is found by following getLevel links from page 1 until a page reports isLeaf.
      if (header.getFreeCount() > 1) {
        SlottedPage node = newNode();
        // follow the page links starting at page 1
        int index = 1;
        while (true) {
          loadPage(index, node);
          if (node.isLeaf()) {
            rootNode = node;
            return rootNode;
          }
          index = node.getLevel();
        }
      } else {
        rootNode = createRootNode();
      }
    }
    return rootNode;
  }

  private void openLog() throws FileNotFoundException {
    // Opening truncates any existing log file.
    logStream = new FileOutputStream(logFile);
    logOut =
      new DataOutputStream(new BufferedOutputStream(logStream, blockSize));
  }

  private SlottedPage newNode() {
    SlottedPage node;
    if (freeNodes.size() > 0) {
      node = (SlottedPage) freeNodes.remove(freeNodes.size() - 1);
      // initialize the node buffer contents for reuse
      node.reset();
    } else {
      node = new SlottedPage(this, blockSize);
    }
    // Every handed-out node is tracked so that releaseNodes can recycle it.
    newNodes.add(node);
    return node;
  }

  /**
   * Returns a node with a newly allocated page index.
   */
  private SlottedPage createRootNode() {
    SlottedPage newRoot = newNode();
    newRoot.setValue(header.allocateIndex());
    return newRoot;
  }

  private void releaseNodes() {
    final ArrayList nodes = newNodes;
    final Object rootNode_ = rootNode;

    // The cached root is never recycled, because rootNode still refers to it.
    for (int i = nodes.size() - 1; i >= 0; --i) {
      Object o = nodes.get(i);
      if (o != rootNode_) {
        freeNodes.add(o);
      }
    }
    nodes.clear();
  }

  public ByteArray get(ByteArray key, ByteArray value)
    throws IOException {
    final ByteSlice keyWrap = this.keyBuffer;
    keyWrap.setFrom(key);
    return getWithBuffer(keyWrap, value);
  }

  public ByteArray getWithBuffer(ByteSlice key, ByteArray value)
    throws IOException {
    // A read during an interrupted compaction first recovers, so the cache and the index agree
    // again.
    if (compacting) {
      recover();
    }
    value.clear();
    SlottedPage root = rootNode();
    int keyIndex = root.binarySearch(key);
    if (keyIndex >= 0) {
      root.readEntry(keyIndex, value);
    } else {
      // A negative search result encodes the insertion point: -3 means index 2, whose slot offset
      // is the child page index, 0 for none.
      keyIndex = -(keyIndex + 1);
      // read on a child page
      int pageIndex = root.getSlotOffset(keyIndex);
      if (pageIndex > 0) {
        SlottedPage page = newNode();
        loadPage(pageIndex, page);
        // descend until a match is found or no child page exists.
        while ((keyIndex = page.binarySearch(key)) < 0) {
          pageIndex = page.getSlotOffset(-(keyIndex + 1));
          if (pageIndex == 0) {
            // halt the search with no result
            break;
          }
          loadPage(pageIndex, page);
        }

        if (keyIndex >= 0) {
          // read the index entry value
          page.readEntry(keyIndex, value);
        }
        // pages must be freed
        releaseNodes();
      }
    }
    return value;
  }

  /**
   * @param value an array block.
   */
  public void put(ByteArray key, byte[] value) throws IOException {

    final ByteSlice keyWrap = this.keyBuffer, valueWrap = this.valueBuffer;
    keyWrap.setFrom(key);
    // reuse the wrapper
    valueWrap.setData(value);
    insert(keyWrap, valueWrap);
  }

  public void putEntry(ByteArray key, ByteArray value) throws IOException {
    final ByteSlice keyWrap = this.keyBuffer, valueWrap = this.valueBuffer;
    keyWrap.setFrom(key);
    // reuse the wrapper
    valueWrap.setFrom(value);
    insert(keyWrap, valueWrap);
  }

  public void putWithBuffer(ByteSlice key, byte[] value) throws IOException {
    // reuse the wrapper
    final ByteSlice valueWrap = this.valueBuffer;
    valueWrap.setData(value);
    insert(key, valueWrap);
  }

  public void insert(ByteSlice key, ByteSlice value) throws IOException {
    // Checked before any change, so a rejected entry is neither applied nor logged.
    if (key.length + value.length > maxEntryLength) {
      throw new IndexOutOfBoundsException("invalid length = " +
        (key.length + value.length));
    }
    // During replay, recover() is already running and must not be entered again.
    if (compacting && !replaying) {
      recover();
    }
    if (containsKey(key)) {
      // replace an existing entry
      int keyIndex= pathIndices.get(pathIndices.getSize() - 1);
      SlottedPage page= (SlottedPage) path.get(path.size() - 1);
      page.writeEntry(keyIndex,value);
      markDirty(page);
    } else {
      // insert a new entry
      splitAndInsert(key, value, pathIndices.getSize()- 1, 0,0);
      header.incrementTopIndex();
    }

    // write the dirty pages.
    flushDirty();
    // allow the page cache reuse
    releaseNodes();

    if (!replaying) {
      if (logOut == null) {
        openLog();
      }
      // log the inserted or replaced entry.
      logOut.write('P');
      logOut.writeShort(5 + key.length + value.length);
      logOut.writeShort(key.length);

      logOut.write(key.data, key.offset, key.length);
      logOut.write(value.data, value.offset, value.length);

      // After 128 cache slots, the pages are copied into the index and the log is deleted.
      if (nextSlot >= 128) {
        compact();
      }
    }
  }

  ///////////////// Header slots ////////////////////////////////////

  /**
   * Updates a header record. Note that this updates the in memory version.
   */
  public void writeSlot(int slot, ByteSlice value) throws IOException {
    // The header is not marked dirty; flushRoots() writes it during compaction.
    header.setRecord(slot, value);

    if (!replaying) {
      if (logOut == null) {
        openLog();
      }
      // log the slot entry.
      logOut.write('V');
      // Length 7 adds two bytes for the slot number; replay reads the key length 2 and gets the
      // value length back: 10 bytes, record 17, 17 - 2 - 5 = 10.
      logOut.writeShort(7 + value.length);
      // the length of the slot field
      logOut.writeShort(2);
      logOut.writeShort((short) slot);

      logOut.write(value.data, value.offset, value.length);

    }
  }

  public void setAt(int slot, ByteArray value) throws IOException {
    // keyBuffer serves as the value wrapper here; writeSlot uses no key.
    final ByteSlice valueWrap = this.keyBuffer;
    valueWrap.setFrom(value);
    writeSlot(slot, valueWrap);
  }

  /**
   * Stores a range of {@code data} in a header slot.
   */
  public void setAtRange(int slot, byte[] data, int offset, int length)
    throws IOException {
    final ByteSlice keyWrap = this.keyBuffer;
    keyWrap.data = data;
    keyWrap.offset = offset;
    keyWrap.length = length;

    writeSlot(slot, keyWrap);
  }

  public ByteArray getAt(int slot, ByteArray value) {
    return header.getRecord(slot, value);
  }

  /**
   * Returns true iff the header holds a record in the slot.
   */
  public boolean hasSlot(int slot) {
    return header.hasRecord(slot);
  }

  /**
   * Searches the tree for a key and records the visited pages in
   * {@link #path} and the key indices in {@link #pathIndices}.
   *
   * @return true when the key was found.
   */
  private boolean containsKey(ByteSlice key) throws IOException {
    int keyIndex;

    IntList indexPath = pathIndices;
    final ArrayList recordPath = path;

    indexPath.clear();
    recordPath.clear();

    int pageIndex;
    SlottedPage node= rootNode();
    do {
      keyIndex = node.binarySearch(key);

      recordPath.add(node);
      if (keyIndex >= 0) {
        // add the key match index
        indexPath.add(keyIndex);
        return true;
      } else {
        // add the insertion index
        keyIndex = -(keyIndex + 1);
        indexPath.add(keyIndex);

        // read on a child page
        pageIndex = node.getSlotOffset(keyIndex);
        // Page 0 is the header, read at offset 0, so 0 serves as "no child".
        if (pageIndex == 0) {
          return false;
        }
        // Each level gets its own buffer, so the pages in path stay distinct for splitAndInsert.
        node= newNode();
        loadPage(pageIndex, node);
      }
    } while (true);
  }

  private SlottedPage splitAndInsert(ByteSlice key, ByteSlice value,
    int pageIndex, int leftSlot, int rightSlot) {
    SlottedPage page= (SlottedPage) path.get(pageIndex);
    int keyIndex= pathIndices.get(pageIndex);

    if (!page.hasRoomFor(key.length + value.length)) {
      // split the page when the entry doesn't fit.
      int splitPoint= page.findSplitPoint(keyIndex);
      SlottedPage leafNode= createRootNode();
      SlottedPage output;
      // The separator goes up into the parent, linking this page on the left and the new page on
      // the right; the returned page is the one that received it, which may itself be a fresh
      // split half.
      if (pageIndex > 0) {
        // insert the split entry into the parent page
        output= splitAndInsert(page.loadSlot(splitPoint),
          page.loadSplitSlot(splitPoint),
          pageIndex - 1, page.getValue(), leafNode.getValue());
      } else {
        // create a new root above both pages
        output= createRootNode();

        output.insertEntry(0,page.loadSlot(splitPoint),
          page.loadSplitSlot(splitPoint));
        output.setSlotOffset(0, page.getValue());
        output.setEndOffset(0, leafNode.getValue());

        // The new root is skipped by flushDirty and written by flushRoots().
        rootNode= output;
        markDirty(rootNode);
      }
      // Both halves store the index of the page holding their separator; rootNode() follows these
      // links.
      page.setLevel(output.getValue());
      leafNode.setLevel(output.getValue());
      page.splitInto(splitPoint, leafNode);

      markDirty(page);
      markDirty(leafNode);

      if (keyIndex <= splitPoint) {
        page.insertEntry(keyIndex,key, value);
        page.setSlotOffset(keyIndex, leftSlot);
        page.setEndOffset(keyIndex, rightSlot);

        // return the left page
        return page;
      }
      // For example, split point 4 and key index 7 give index 2 in the right page.
      keyIndex -= splitPoint + 1;
      leafNode.insertEntry(keyIndex,key, value);
      leafNode.setSlotOffset(keyIndex, leftSlot);
      leafNode.setEndOffset(keyIndex, rightSlot);
      // return the right page
      return leafNode;
    } else {
      page.insertEntry(keyIndex,key, value);
      page.setSlotOffset(keyIndex, leftSlot);
      page.setEndOffset(keyIndex, rightSlot);
      markDirty(page);
      return page;
    }
  }

  /**
   * Adds a page to the dirty pages unless it is already listed.
   */
  private void markDirty(IntRecord node) {
    final ArrayList dirtyPages_ = dirtyPages;
    // Linear scan; each page is listed at most once.
    if (dirtyPages_.indexOf(node) < 0) {
      dirtyPages_.add(node);
    }
  }

  private IntRecord loadPage(int pageIndex, IntRecord buffer)
    throws IOException {
    int slot = slotMap.get(pageIndex);
    long slotOffset;

    // The slot map is filled with -1, meaning the page is not cached. Offsets are long because
    // 1048576 pages of 2048 bytes already exceed the int range.
    if (slot != -1) {
      // the page is held in the cache file
      slotOffset = (long) slot * blockSize;
      buffer.read(dataFile, slotOffset);
    } else {
      // read the page from the index file
      slotOffset = (long) pageIndex * blockSize;
      buffer.read(indexFile, slotOffset);
    }
    return buffer;
  }

  /**
   * Writes the dirty pages to the cache file.
   */
  private void flushDirty() throws IOException {
    if (dirtyPages.size() == 0) {
      return;
    }
    RecordStore headerMask = header;
    SlottedPage rootMask = rootNode;

    for (int i = dirtyPages.size() - 1; i >= 0; --i) {
      Object value = dirtyPages.get(i);
      // the header and root pages are written by flushRoots()
      if (value != headerMask && value != rootMask) {
        writePage((IntRecord)value);
      }
    }
    dirtyPages.clear();
  }

  ////////////////////////////// Recovery and Initialization //////////////////

  /**
   * Replays the log, if any, and compacts the cache.
   */
  private void recover() throws IOException {
    // While this flag is set, replayed changes are not logged and do not start a nested
    // compaction; finally clears it on failure too.
    replaying = true;
    try {
      if (logFile.exists() && logFile.length() > 0) {
        replayLogFile();
      }
      compact();
    } finally {
      replaying = false;
    }
  }

  /**
   * Applies the logged changes again.
   */
  private void replayLogFile() throws IOException {
    // The log holds every change since the last compaction, so replay starts from an empty cache
    // file.
    resetFiles();
    closeLog();
    int maxEntryLength_ = maxEntryLength;
    byte[] keyBuffer = new byte[maxEntryLength_], valueBuffer =
      new byte[maxEntryLength_];
    final ByteSlice keyWrap = new ByteSlice(),
      valueWrap = new ByteSlice();
    keyWrap.data = keyBuffer;
    valueWrap.data = valueBuffer;
    keyWrap.offset = 0;
    valueWrap.offset = 0;

    DataInputStream in = null;
    try {
      long availableCount = logFile.length();
      in =
        new DataInputStream(new BufferedInputStream(new
        FileInputStream(logFile),
        blockSize));

      replay:
      while (availableCount > 5) {
        int recordType = in.read();
        int recordLength = in.readShort();
        int keyLength = in.readShort();
        int valueLength = recordLength - keyLength - 5;

        // validate the entry
        if (recordLength < 5 || keyLength <= 0 || valueLength < 0 ||
          availableCount < recordLength ||
          keyLength + valueLength > maxEntryLength_) {
          break;
        }

        switch (recordType) {
          case 'P':
            in.readFully(keyBuffer, 0, keyLength);
            in.readFully(valueBuffer, 0, valueLength);
            // The count drops only after the whole record was read.
            availableCount -= recordLength;

            keyWrap.length = keyLength;
            valueWrap.length = valueLength;
            insert(keyWrap, valueWrap);
            break;
          case 'V':
            short slot = in.readShort();
            in.readFully(valueBuffer, 0, valueLength);
            availableCount -= recordLength;

            valueWrap.length = valueLength;
            writeSlot(slot, valueWrap);
            break;
          default:
            break replay;
        }
      }
    } catch (Throwable e) {
      // a truncated or damaged log ends the replay
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Writes a page to its slot in the cache file, allocating the next slot
   * when the page has none.
   */
  private void writePage(IntRecord record) throws IOException {
    final int page = record.getValue();
    int minIndex = slotMap.get(page);
    // A page gets the next slot on its first write; later writes overwrite that slot.
    if (minIndex == -1) {
      minIndex = nextSlot;
      slotMap.put(page, minIndex);
      nextSlot++;
    }
    long slotOffset = (long) minIndex * blockSize;

    record.write(dataFile, slotOffset);
  }

  /**
   * Fills the slot map from the page indices stored in the cache file.
   */
  private void rebuildSlotMap() throws IOException {
    long offset = 0;
    // The first int of each cached page is taken as its page index.
    int slotCount = (int) (dataFile.getLength() / blockSize);
    for (int i = 0; i < slotCount; i++) {
      slotMap.put(ByteCodec.readInt(dataFile, offset), i);
      offset += blockSize;
    }
  }

  // compaction

  private void compact() throws IOException {
    flushRoots();
    long inSize = dataFile.getLength();

    // When nothing is cached, nothing is copied and the log is kept.
    if (inSize == 0) {
      return;
    }
    // A partial page means an incomplete write.
    if (inSize % blockSize != 0) {
      throw new IOException("cache currupted");
    }
    // The cache is synced before the log is deleted, so the changes survive in one of them.
    dataFile.sync();
    closeLog();
    if (logFile.exists()) {
      logFile.delete();
    }

    // After reopening, the map is empty and is rebuilt from the cache file.
    if (slotMap.size() == 0) {
      rebuildSlotMap();
    }
    // copy the cached pages in page index order.
    int[] recordIDs = slotMap.keys();
    Arrays.sort(recordIDs);
    int slotCount = recordIDs.length;

    byte[] data = new byte[blockSize];
    // If the copy throws, the flag stays set, and the next get or insert recovers and compacts
    // again.
    compacting = true;
    for (int i = 0; i < slotCount; i++) {
      int slotInt = recordIDs[i];
      dataFile.seek((long) slotMap.get(slotInt) * blockSize);
      dataFile.read(data, 0, blockSize);
      indexFile.seek((long) slotInt * blockSize);
      indexFile.write(data, 0, blockSize);
    }
    // Clearing the slot map makes loadPage read from the index file again.
    resetFiles();
    compacting = false;
  }

  /**
   * Writes the header and root pages to the cache file.
   */
  private void flushRoots() throws IOException {
    // An empty cache with no header record 0 writes nothing.
    if (header.getTopIndex() > 0 || header.hasRecord(0)) {
      writePage(header);
      if (rootNode != null) {
        writePage(rootNode);
      }
    }
  }

  /**
   * Empties the cache file and the slot map.
   */
  private void resetFiles() throws IOException {
    nextSlot = 0;
    slotMap.clear();
    dataFile.setLength(0);
    dataFile.sync();
  }

  ////////////////////// Cleanup Methods //////////////////////////////////////

  public void close() {
    if (closed) {
      return;
    }

    // Compaction errors are ignored; a log left behind is replayed on the next open.
    closeLog();
    try {
      compact();
    } catch (IOException e) {
      // ignored on close
    }

    closeQuietly(indexFile);
    closeQuietly(dataFile);
    closed = true;
  }

  private static void closeQuietly(RandomAccessStream file) {
    if (file != null) {
      try {
        file.close();
      } catch (IOException e) {
      }
    }
  }

  public void delete() {
    deleteCache(name, directory);
  }

  public static void deleteCache(String cacheName, File parentDir) {
    File file = new File(parentDir, cacheName + ".index");
    SegmentedFile.deleteAll(file);
    file = new File(parentDir, cacheName + ".cache");
    file.delete();
    file = new File(parentDir, cacheName + ".log");
    file.delete();
  }

  private void closeLog() {
    if (logOut != null) {
      try {
        logOut.close();
      } catch (IOException e) {
      }
      logOut = null;
      logStream = null;
    }
  }

  /**
   * Flushes the log and forces it to the disk.
   */
  public void sync() throws IOException {
    if (logOut != null && logStream != null) {
      logOut.flush();
      // Forces the flushed log bytes to the device.
      logStream.getFD().sync();
    }
  }
}
