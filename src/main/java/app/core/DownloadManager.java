/*
 * Writes downloaded parts to disk on a background thread. finishItem queues each part, ordered by
 * part number within its download. run takes the first part whose earlier parts allow it, writes
 * it through writeItem, and releases its buffers in a finally block. A part with a header stream
 * is written as one or more tagged blocks into files whose names are checked and cleaned under the
 * download folder, seeking past missing earlier parts by an estimated block size. A part with only
 * an info buffer is appended to a .txt file. This object's monitor guards the queue, and a static
 * lock shared by all instances guards the choice of free file names.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;

public class DownloadManager implements Runnable, Icons {
  /** Lock used when finding and creating a new file for writing. */
  private static final Object LOCK = new Object();
  /** Special file names, which cannot be used/saved on Windows. */
  private static final String[] RESERVED_NAMES = {
    "AUX", "COM1", "COM2", "COM3", "COM4", "CON", "LPT1", "LPT2", "LPT3", "NUL", "NULL", "PRN"};

  /**
   * Lookup table: true at the index of every character in {@link #SAFE_CHARS}.
   * Array is used only from positions 0 until the largest character.
   */
  private static final boolean[] SAFE_CHAR_TABLE;
  /** Characters that are kept in file names. */
  private static final char[] SAFE_CHARS = {
    '.', '-', '_', ' ', '!', '&', '(', ')', '{', '}', '[', ']', '+', '\''};
  /** Parts waiting to be written. */
  private final LinkedList queue = new LinkedList();
  /**
   * Fixed to "PA" in the constructor and only read through getPrefix.
   */
  private final String prefix;
  private final AppContext context;
  private final NzbDownloadManager factory;
  /**
   * Receives markError for parts that fail and markAssembled for parts that have been written.
   */
  private final DownloadQueue errorReporter;
  /**
   * Takes back the spooling streams and random-access buffers of each part once the part has been
   * handled.
   */
  private final HandlePool resourceReleaser;
  private final BundleLoader localizer;
  private final LocaleProperties messages;
  private final FileTypeRegistry fileNameValidator;
  /**
   * Stem for random temporary file names; randomTempFile appends a random number to it.
   */
  private final String baseFileName;
  private final Settings2 settings;
  /**
   * Name of the subfolder for par2, sfv and packed files, used only when the settings ask for it.
   */
  private final String packedFilesDir;

  private final Random random = new Random();
  /**
   * Reused by computeBlockSize on every call, so no new list is allocated per part; only
   * writeItem, reached from run, uses it.
   */
  private final IntList intBuffer = new IntList(256);
  /**
   * Lent to each header block for its copyTo and taken back right after, so one 64 KiB buffer
   * serves every write.
   */
  private final byte[] copyBuffer = new byte[64*1024];
  /**
   * Reset and refilled by notifyListener for every write, so it only ever describes the latest
   * part.
   */
  private final ItemInfo transferLog = new ItemInfo();
  static {
    // The table only needs to reach the largest safe character; with the characters above that is
    // '}', giving a table of 126 entries. The loop stops at index 1 because index 0 is the
    // starting value.
    char maxValue = SAFE_CHARS[0];
    for (int i=SAFE_CHARS.length-1; i>0; i--) {
      if (SAFE_CHARS[i] > maxValue) {
        maxValue = SAFE_CHARS[i];
      }
    }
    SAFE_CHAR_TABLE = new boolean[maxValue+1];
    for (int i=SAFE_CHARS.length-1; i>=0; i--) {
      char ch = SAFE_CHARS[i];
      SAFE_CHAR_TABLE[ch] = true;
    }
  }

  /**
   * Collaborators are taken from the context and factory once. The base file name and packed-files
   * folder texts are looked up here and stay fixed for the life of the manager.
   */
  public DownloadManager(final AppContext context, final NzbDownloadManager factory) {
    this.context = context;
    this.factory = factory;
    this.errorReporter = factory.getEventHandler();
    this.resourceReleaser = factory.getTasks();
    this.localizer = context.getBundles();
    this.messages = localizer.getBundle("/bundles/zenrero");
    this.fileNameValidator = context.getNavigator();
    this.settings = context.getFilterManager();
    this.prefix = "PA";
    this.baseFileName = messages.lookup("main.io.base_file_name");
    this.packedFilesDir = messages.lookup("main.unpack.label.packed_files_dir");
  }

  public String getPrefix() {
    return prefix;
  }

  /**
   * Loops until the thread is interrupted, either while waiting on the queue or when a part has
   * just been taken.
   */
  public void run() {
    do {
      DownloadItem item = null;
      try {
        synchronized (this) {
          // Sleeps until insertSorted adds a part and calls notify.
          while (queue.size() == 0) {
            wait();
          }

          // Takes the first runnable part in queue order; blocked parts stay queued in their
          // place.
          for (Iterator iterator=queue.iterator(); iterator.hasNext();) {
            DownloadItem fileDownloadItem = (DownloadItem) iterator.next();
            if (isRunnable(fileDownloadItem)) {
              item = fileDownloadItem;
              iterator.remove();
              break;
            }
          }
          // Nothing can be written yet, so the thread checks again after at most two seconds
          // instead of waiting for a new part.
          if (item == null) {
            wait(2000);
            continue;
          }
        }

        assert item != null;
        try {
          // Checked after the part has left the queue, so the finally still releases its buffers
          // before the loop ends.
          if (Thread.interrupted()) {
            break;
          }
          // Parts already in error, or belonging to a failed download, are dropped silently, but
          // the finally still releases their buffers.
          if (item.getState() == DownloadState.ERROR) {
            continue;
          }
          if (item.getFile().getState() == GroupStatus.DOWNLOAD_ERROR) {
            // The download failed. Drop the part without reporting an error.
            continue;
          }

          writeItem(item);
        } finally {
          // Runs on every way out of the inner block, including continue, break and exceptions.
          releaseResources(item);
        }
      }
      catch (InterruptedException ex) {
        break;// thread interrupted
      }
      catch (IOException ex) {
        // A failure marks only this part as failed, and the loop goes on with the next part.
        errorReporter.markError(item, ex.getMessage());
      }
      catch (Throwable ex) {
        errorReporter.markError(item, ex.getMessage());
      }
    } while (true);
  }

  /**
   * Puts a part into the write queue.
   */
  public void finishItem(final DownloadItem item) {
    // A downloaded part whose header has exactly one block gets its retry count set to the
    // header's size.
    if (item.getState() == DownloadState.DOWNLOADED) {
      if (hasPendingPart(item)) {
        item.setRetries(item.getHeader().size());
      }
    }
    // writeItem uses the header before the info buffer, so once a header exists the info buffer
    // can go back to the pool at once.
    if (item.getHeader() != null) {
      // keep the header, release the info buffer
      resourceReleaser.releaseRandomAccessFile(item.getInfo());
      item.setInfo(null);
    }
    // Example: with queue [A1, B0, A4], a new A2 gives [A1, B0, A2, A4].
    insertSorted(item);
  }

  /**
   * Inserts item into the queue before the first queued part of the same
   * download with a higher number.
   */
  private void insertSorted(final DownloadItem newItem) {
    final Download download = newItem.getFile();
    final int itemNo = newItem.getNumber();

    boolean inserted = false;

    // This is the monitor run waits on, so the notify at the end wakes it.
    synchronized (this) {
      for (ListIterator iter = queue.listIterator(); iter.hasNext();) {
        final DownloadItem storedItem = (DownloadItem) iter.next();
        // Parts are compared only with parts of the same download, which is checked by identity.
        if (download == storedItem.getFile() && itemNo < storedItem.getNumber()) {
          // Steps back so that add puts the new part before the larger-numbered one, not after it.
          iter.previous();
          iter.add(newItem);
          inserted = true;
          break;
        }
      }

      if (!inserted) {
        // Add part to end of download queue
        queue.add(newItem);
      }

      // Notify thread that a new item exists
      notify();
    }
  }

  private void writeItem(final DownloadItem item) throws IOException {
    assert isRunnable(item);

    final Download download = item.getFile();
    final BufferedRandomAccessFile info = item.getInfo();
    final SpoolingOutputStream head = item.getHeader();
    final int num = item.getNumber();
    final int partCount = download.getPartCount();
    RandomAccessFile out = download.getRandomFile();
    // There are three cases: a header stream, an info buffer only, or neither, which is expected
    // only for missing parts.
    if (head != null) {
      String fileName;
      // The header has a single block; its tag, if present, names the file this part belongs to.
      if (head.getNext() == null) {
        assert hasPendingPart(item);
        fileName = head.getTag();
        boolean seek = false;
        if (TextUtils.isEmpty(fileName)) {
          // Part 0 has no open file to continue, so an unnamed part 0 is marked as failed and is
          // never marked assembled.
          if (num == 0) {
            // first part without a file name cannot be placed
            final String arg = fileName;
            final Object[] params = {arg};
            final String text = localizer.format(messages.lookup("main.message.file_bad_name"), params);
            errorReporter.markError(item, text);
            return;
          }
          // seek within file
          if (out == null) {
            assert allPriorMissing(download, num);
            File outFile = randomTempFile(download.getFile());
            fileName = outFile.getName();
            out = new RandomAccessFile(outFile, "rw");
            download.setRandomFile(out);
            download.setFileName(fileName);
            seek = true;
          }
          else {
            seek = true;
          }
        }
        else {
          // The name matches the file already open, so writing continues there after skipping any
          // missing parts.
          if (fileName.equals(download.getFileName())) {
            seek = true;// continuation from previous part
          }
          else {
            // A named part that follows only missing parts still seeks in its new file, so its
            // data lands where it would have been had those parts arrived.
            if (out == null && num > 0) {
              assert allPriorMissing(download, num) : (num+" "+partCount);
              seek = true;
            }
            else if (out != null) {
              // Close currently open file and find new file.
              out.close();
              out = null;
              download.setFileName(null);
            }

            try {
              // Resolve new file and open it for random access.
              out = openNamedFile(download, fileName);
              download.setFileName(fileName);
            }
            catch (ResultException ex) {
              errorReporter.markError(item, ex.getMessage());
              return;
            }
          }
        }
        assert out != null;
        // Counts the missing parts directly before this one. Example: if parts 3 and 4 are missing
        // and this is part 5, skip is 2 and the pointer moves ahead by two block sizes.
        if (seek) {
          int skip = 0;
          for (int i=num-1; i>=0; --i) {
            if (download.getPart(i).getState() != DownloadState.MISSING) {
              break;
            }
            skip += 1;
          }
          if (skip > 0) {
            final int blockSize = computeBlockSize(download);
            if (blockSize > 0) {
              // update file pointer
              out.seek(out.getFilePointer()+((long) skip*blockSize));
            }
          }
        }
        // buffer and write to random-access file
        head.setBuffer(copyBuffer);
        // The borrowed buffer is cleared again afterwards so the stream no longer holds the shared
        // copy buffer.
        head.copyTo(out);
        head.setBuffer(null);
        notifyListener(download, item);
      }
      else {
        // The part consists of several header blocks; write each of them.
        SpoolingOutputStream block = head;
        while (block != null) {
          fileName = block.getTag();
          boolean seek = false;
          // An unnamed block continues the open file; if no file is open, the block is skipped.
          // Unlike a single block, multi-block headers never seek.
          if (TextUtils.isEmpty(fileName)) {
            // block has no file name and continues the open file
            if (out == null) {
              // nothing open to write to; skip the block
              block = block.getNext();
              continue;
            }
          }
          else if (fileName.equals(download.getFileName())) {
            // same file as before
          }
          else {
            // block is for different file name. open output stream
            if (out != null) {
              // close previous file, if any
              out.close();
              out = null;
              download.setFileName(null);
            }
            try {
              out = openNamedFile(download, fileName);
              download.setFileName(fileName);
            }
            catch (ResultException ex) {
              errorReporter.markError(item, ex.getMessage());
              return;
            }
          }

          // buffer and write to random-access file
          block.setBuffer(copyBuffer);
          block.copyTo(out);
          block.setBuffer(null);

          // switch to next block
          block = block.getNext();
        }
        notifyListener(download, item);
      }
    }
    else if (info != null) {
      String fileName;
      // Text-only parts must go into a .txt file, so any other open file is closed first.
      if (out != null) {
        fileName = download.getFileName();
        if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".txt")) {
          // Ensure that we only have text content for text parts
          download.closeFile();
          out = null;
        }
      }
      // Creates a unique .txt file named after the download.
      if (out == null) {
        File outFile = createTextFile(download);
        fileName = outFile.getName();
        out = openFile(download, outFile);
        download.setFileName(fileName);
      }
      assert out != null;

      // directly copy to output stream without additional buffering
      info.copyTo(out);
      notifyListener(download, item);
    }
    else {
      // Neither buffer is present; the part is still passed to markAssembled below.
      assert item.getState() == DownloadState.MISSING : item.getState();
    }
    // Reached only on the normal path; the early returns after markError skip it.
    errorReporter.markAssembled(item);
  }

  /**
   * Counts parts whose state maps to index 1 or 2 in DownloadStateMap.stateIndex, leaving out the
   * last part.
   */
  private static int countAssembled(final Download download) {
    int count = 0;
    for (int i=download.getPartCount()-2; i>=0; --i) {
      final DownloadState state = download.getPart(i).getState();
      switch (DownloadStateMap.stateIndex[state.ordinal()]) {
        default:
          break;
        case 2:
          // fall through
        case 1:
          count += 1;
          break;
      }
    }
    return count;

  }

  private static int countUsable(final Download download) {
    int start;
    // For a canceled download, counting starts at the last part, excluding the final one, whose
    // index is not 3, 4 or 5. Example: with part indices [1, 1, 4, 3, x], start becomes 1 and the
    // count is 2. If every part matches, start stays 0.
    if (download.getState() == GroupStatus.DOWNLOAD_CANCELED) {
      start = 0;
      for (int i=download.getPartCount()-2; i>=0; --i) {
        final DownloadState state = download.getPart(i).getState();
        switch (DownloadStateMap.stateIndex[state.ordinal()]) {
          default:
            start = i;
            break;
          case 3:
            // fall through
          case 4:
            // fall through
          case 5:
            continue;
        }
        break;
      }
    }
    else {
      start = download.getPartCount()-2;
    }

    int count = 0;
    // Counts each part from start down to 0 whose index is not 4 or 5.
    for (int i=start; i>=0; --i) {
      final DownloadState state = download.getPart(i).getState();
      switch (DownloadStateMap.stateIndex[state.ordinal()]) {
        default:
          count += 1;
          break;
        case 4:
          // fall through
        case 5:
          break;
      }
    }
    return count;
  }

  /**
   * Computes block size that is usually used by the uploader of the specified
   * file.
   * @param download file to analyze, must not be null
   * @return block size in bytes for single part, or 0 if block size cannot be determined
   */
  private int computeBlockSize(final Download download) {
    final int partCount = download.getPartCount();
    // With fewer than two parts there is no part to measure once the last one is left out.
    if (partCount < 2) {
      return 0;
    }

    final IntList list = this.intBuffer;
    list.clear();
    list.ensureCapacity(partCount);
    // Leaves out the last part and any part whose total is 0 or less.
    for (int i=partCount-2; i>=0; --i) {
      final int bytes = download.getPart(i).getTotal();
      if (bytes > 0) {
        list.add(bytes);
      }
    }
    if (list.getSize() == 0) {
      return 0;// all parts empty
    }

    // sort list by value popularity
    NumberUtil.sortByFrequency(list);
    final int size = list.getSize();
    assert size > 0;
    // A single value after the frequency sort is returned as it is.
    if (size == 1) {
      return list.get(0);
    }

    // Prefer the largest size that is divisible by 3 or 128.
    list.sort();
    // Scans from the last value backwards. Example: 500000 is passed over because it is divisible
    // by neither 3 nor 128, and an earlier 384000 is chosen because it is divisible by both.
    for (int i=size-1; i>=0; --i) {
      final int value = list.get(i);
      assert value > 0;
      if (value%3 == 0 || value%128 == 0) {
        return value;
      }
    }
    // Otherwise take the last value in the list.
    return list.get(size-1);
  }

  private static boolean allPriorMissing(final Download file, final int num) {
    // Part 0 has nothing before it, so the result is true.
    for (int i=num-1; i>=0; --i) {
      final DownloadItem item = file.getPart(i);
      if (item.getState() != DownloadState.MISSING) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when item can be taken from the writing queue.
   */
  private static boolean isRunnable(final DownloadItem item) {
    // A part is runnable when the part directly before it is assembled, or when every earlier part
    // is in a skippable state and the whole download may start assembling.
    return isPreviousAssembled(item) || (isBlockedByPrevious(item) && isAssemblable(item.getFile()));
  }

  /**
   * Checks if previous part has completely been assembled and written to disk.
   */
  private static boolean isPreviousAssembled(final DownloadItem item) {
    final int number = item.getNumber();
    // Part 0 has no predecessor, so it is always runnable.
    return (number == 0) || item.getFile().getPart(number-1).getState() == DownloadState.ASSEMBLED;
  }

  /**
   * Checks whether all previous parts are in a state that lets this part be written.
   */
  private static boolean isBlockedByPrevious(final DownloadItem item) {
    final Download file = item.getFile();
    // Any earlier part whose state index is not 2 or 4 blocks this one.
    for (int i=item.getNumber()-1; i>=0; --i) {
      final DownloadItem prevItem = file.getPart(i);
      final DownloadState state = prevItem.getState();
      switch (DownloadStateMap.stateIndex[state.ordinal()]) {
        default:
          return false;
        case 2:
          // fall through
        case 4:
          break;
      }
    }
    return true;
  }

  private static boolean isAssemblable(final Download file) {
    // With at least 3 usable parts, writing may skip ahead only once 3 parts are assembled.
    // Otherwise it waits while any part, the last included, has state index 3 or 6.
    if (countUsable(file) >= 3) {
      return countAssembled(file) >= 3;
    }
    else {
      for (int i=file.getPartCount()-1; i>=0; --i) {
        switch (DownloadStateMap.stateIndex[file.getPart(i).getState().ordinal()]) {
          default:
            break;
          case 3:
            // fall through
          case 6:
            return false;// we cannot start assembling yet
        }
      }
      return true;
    }
  }

  /**
   * Checks if download descriptor item is still waiting for more information from header.
   */
  private static boolean hasPendingPart(final DownloadItem item) {
    final SpoolingOutputStream header = item.getHeader();
    // True when the header has exactly one block, the case writeItem handles by name and seek.
    return header != null && header.getNext() == null;
  }

  /**
   * Release references allocated to the specified item.
   */
  private void releaseResources(final DownloadItem item) {
    // Returns both buffers to the pool and clears the item's references to them.
    resourceReleaser.releaseSpoolingStreams(item.getHeader());
    resourceReleaser.releaseRandomAccessFile(item.getInfo());
    item.setHeader(null);
    item.setInfo(null);
  }

  private static final String TEXT_SUFFIX = ".txt";
  private static final int MAX_LENGTH = 64;

  private File createTextFile(final Download download) {
    // Passes 60 as the limit, so the stem is cut to 56 characters and the name with .txt is at
    // most 60.
    return createUniqueFile(download.getFile(), download.getName(), TEXT_SUFFIX, MAX_LENGTH-TEXT_SUFFIX.length());
  }

  protected File createUniqueFile(final File storageFolder, final String name, final String suffix, final int maxLen) {
    /*
     * Synchronized on a static lock so that two downloads cannot pick
     * the same free file name at the same time.
     */
    synchronized(LOCK) {
      return findFreeFileName(storageFolder, name, suffix, maxLen);
    }
  }

  private File findFreeFileName(
    final File storageFolder,
    final String name,
    final String requiredSuffix,
    int maxLength)

  {
    // The suffix has at most four characters, so the 12-character floor below still leaves room
    // for a stem.
    assert requiredSuffix.length() <= 4 : requiredSuffix;
    assert Thread.holdsLock(LOCK);

    if (!storageFolder.exists()) {
      storageFolder.mkdirs();
    }

    // A floor of 12 characters keeps very small limits from leaving no usable name.
    if (maxLength < 12) {
      maxLength = 12;
    }
    final int requiredLength = requiredSuffix.length();
    final int maxNameLength = maxLength-requiredLength;

    final TextBuffer fileName = new TextBuffer(name);
    if (fileName.length() > maxNameLength) {
      fileName.keepRange(0, maxNameLength);
    }
    // Letters, digits and SAFE_CHARS stay; every other character, including those beyond the
    // table, becomes '_'.
    for (int i=fileName.length()-1; i>=0; --i) {
      final char ch = fileName.charAt(i);
      if (!Character.isLetterOrDigit(ch) && (!(ch < SAFE_CHAR_TABLE.length) || !SAFE_CHAR_TABLE[ch])) {
        fileName.setChar(i, '_');
      }
    }
    fileName.append(requiredSuffix);

    TextBuffer fileNr = null;
    int copyNr = 0;
    // Tries the name first, then adds a growing number before the suffix, e.g. report.txt, then
    // report1.txt, then report2.txt. The previous number's length is used to strip it before the
    // next one is added.
    do {
      assert fileName.length() <= maxLength : (fileName.length()+" "+maxLength);
      final File file = new File(storageFolder, fileName.toString());
      if (!file.exists()) {
        return file;
      }

      if (fileNr == null) {
        fileNr = new TextBuffer(8);
        fileName.keepRange(0, fileName.length()-requiredLength);
      }
      else {
        fileName.keepRange(0, fileName.length()-requiredLength-fileNr.length());
      }
      fileNr.clear();
      fileNr.append(++copyNr);

      // If the number would push the name past the limit, the stem is shortened instead, so the
      // whole name never exceeds maxLength.
      if (fileName.length()+fileNr.length() > maxNameLength) {
        fileName.keepRange(0, maxNameLength-fileNr.length());
      }

      fileName.append(fileNr);
      fileName.append(requiredSuffix);
    } while (true);
  }

  private RandomAccessFile openNamedFile(final Download download, final String rawFileName) throws FileNotFoundException, ResultException {
    final File outFile = resolveFile(download, rawFileName);
    return openFile(download, outFile);
  }

  private RandomAccessFile openFile(final Download file, final File outFile) throws FileNotFoundException {
    final RandomAccessFile out = new RandomAccessFile(outFile, "rw");
    // Stores the stream on the download, where writeItem finds it through getRandomFile to
    // continue with the next part.
    file.setRandomFile(out);
    file.addFile(outFile);
    return out;
  }

  private File resolveFile(final Download file, final String rawFileName) throws ResultException {
    // Shares LOCK with createUniqueFile and randomTempFile, so name checks of all managers run one
    // at a time.
    synchronized(LOCK) {
      return resolveSafeFile(file, rawFileName);
    }
  }

  private File resolveSafeFile(final Download file, final String rawFileName) throws ResultException {
    assert Thread.holdsLock(LOCK);

    // Reserved names have at most four characters, so longer names skip the check; case is
    // ignored, so "con" is rejected too.
    if (rawFileName.length() <= 4) {
      // only short names can be reserved
      for (int i=RESERVED_NAMES.length-1; i>=0; --i) {
        if (RESERVED_NAMES[i].equalsIgnoreCase(rawFileName)) {
          final String text = messages.lookup("main.message.file_bad_name");
          final Object[] params = {rawFileName};
          throw new ResultException(this, localizer.format(text, params));
        }
      }
    }

    final String fileName = sanitizeName(rawFileName);
    File outputDir = file.getFile();
    // par2 files, sfv files and files FileTask supports go into the packed-files subfolder when
    // that setting is on.
    if (settings.isCreatePackedFilesDir() && isSpecialFileName(fileName)) {
      // special files go into inner folder
      outputDir = new File(outputDir, packedFilesDir);
    }
    if (!outputDir.exists()) {
      outputDir.mkdirs();
    }
    return checkFileAvailable(file, new File(outputDir, fileName));
  }

  private boolean isSpecialFileName(final String fileName) {
    return TextUtils.endsWithIgnoreCase(fileName, ".par2")
    || TextUtils.endsWithIgnoreCase(fileName, ".sfv")
    || FileTask.isSupportedFile(fileName);
  }

  private File randomTempFile(final File download) {
    File result;
    synchronized(LOCK) {
      // Draws numbers until the name is free in the download folder.
      do {
        final int number = Math.abs(random.nextInt());
        result = new File(download, baseFileName+Integer.toString(number));
      } while (result.exists());
    }
    return result;
  }

  private File checkFileAvailable(final Download download, final File file) throws ResultException {
    final String fileName = file.getName();
    if (fileNameValidator.isUnsafeName(fileName)) {
      final String downloadName = download.getName();
      // An unsafe name is allowed only if it occurs within the download name and the download size
      // is 4; otherwise the part fails.
      if (downloadName == null || downloadName.indexOf(fileName) < 0 || download.getSize() != 4) {
        final String text = messages.lookup("main.message.file_unsafe");
        final Object[] params = {fileName};
        final MessageFormat format = localizer.getMessageFormat(text);
        throw new ResultException(this, format.format(params));
      }
    }

    // An existing file gets a copy name if duplicates are allowed; otherwise the part fails.
    if (file.exists()) {
      if (context.getFilterManager().isDownloadDuplicates()) {
        return makeCopyName(file);
      }
      else {
        throw new ResultException(this, messages.lookup("main.message.file_exists"));
      }
    }
    else {
      return file;
    }
  }

  private static final int ABSOLUTE_MAX_LENGTH = 255;

  private String sanitizeName(final String rawFileName) {
    String trimmedFileName = rawFileName.trim();
    int length = trimmedFileName.length();
    // For names over 255 characters, the start is cut while the last dot and what follows are
    // kept. Example: 300 characters with a 4-character extension keep the first 251 characters
    // plus the extension.
    if (length > ABSOLUTE_MAX_LENGTH) {
      // if there is any extension-like string, try to preserve it
      int extStart = -1;
      for (int i=length-1;i >= 0; --i) {
        if (trimmedFileName.charAt(i) == '.') {
          extStart = i;
          break;
        }
      }
      final String shortenedName;
      if (extStart != -1 && length-extStart < ABSOLUTE_MAX_LENGTH) {
        shortenedName =
        trimmedFileName.substring(0, ABSOLUTE_MAX_LENGTH-(length-extStart))+
        trimmedFileName.substring(extStart);
      }
      else {
        shortenedName = trimmedFileName.substring(0, ABSOLUTE_MAX_LENGTH);
      }
      trimmedFileName = shortenedName.trim();
      length = trimmedFileName.length();
    }
    final StringBuilder fileName = new StringBuilder(length);

    boolean modified = false;
    for (int i=0; i<length; ++i) {
      final char ch = trimmedFileName.charAt(i);
      // Non-spacing marks are kept as well, so combining accents survive.
      if (Character.isLetterOrDigit(ch)
        || Character.getType(ch) == Character.NON_SPACING_MARK
        || (ch < SAFE_CHAR_TABLE.length && SAFE_CHAR_TABLE[ch]))
      {
        fileName.append(ch);
      }
      else {
        fileName.append('_');
        modified = true;
      }
    }

    // regionMatches is false for a negative offset, so names shorter than the suffix fall through.
    // A .url name has its last three letters replaced, e.g. link.url becomes link.txt.
    if (trimmedFileName.regionMatches(true, length-4, ".url", 0, 4)) {
      // do not keep .url files
      fileName.setCharAt(length-3, 't');
      fileName.setCharAt(length-2, 'x');
      fileName.setCharAt(length-1, 't');
      modified = true;
    }
    else if (
      trimmedFileName.regionMatches(true, length-4, ".htm", 0, 4) ||
      trimmedFileName.regionMatches(true, length-5, ".html", 0, 5))
    {
      fileName.append(TEXT_SUFFIX);
      modified = true;
    }

    // When nothing changed, the trimmed input itself is returned.
    return modified ? fileName.toString() : trimmedFileName;
  }

  private File makeCopyName(final File file)
  {
    final String path = file.getParent();
    String name = file.getName();
    final int dotIndex = name.lastIndexOf('.');
    String ext;
    if (dotIndex >= 0) {
      ext = name.substring(dotIndex, name.length());
      name = name.substring(0, dotIndex);
    }
    else {
      ext = "";
    }

    // Inserts the formatted copy label with a counter before the extension, counting up from 1
    // until the name is free.
    int copyNumber = 1;
    File copy;
    do {
      final String text = messages.lookup("main.label.file_copy");
      final Object[] params = {new Integer(copyNumber++)};
      final MessageFormat format = localizer.getMessageFormat(text);
      final String newName = name+format.format(params)+ext;
      copy = new File(path, newName);
    } while (copy.exists());

    return copy;
  }

  /**
   * Reports the latest written part together with the last file of the download.
   */
  private void notifyListener(final Download download, final DownloadItem item) throws IOException {
    final StorageManager navigator = context.getStorageManager();
    // Without a storage manager there is nothing to report; the assertion flags this when
    // assertions are enabled.
    if (navigator == null) {
      assert false;
      return;
    }
    // create info
    final ItemInfo info = transferLog;
    info.reset();

    // Only the most recently added file is reported, with its current length as the offset.
    final File[] files = download.getFiles();
    if(files != null && files.length > 0) {
      final File file = files[files.length-1];
      info.setOffset(file.length());
      info.setName(file.getCanonicalPath());
    }
    info.setIndex(item.getNumber());

    // Tracking failures are swallowed, so they never turn a finished write into a failed part.
    try {
      navigator.writeTracked(download.getSource(), info);
    }
    catch (Throwable ex) {
      // we ignore any problems
    }
  }
}
