/*
 * Extracts a RAR archive whose volumes, named like foo.part01.rar or like foo.rar and foo.r00, are
 * handed in one at a time through processFile, which keeps them in a sorted list and adds their
 * sizes to a running total. doWork opens the first volume and writes each entry under the output
 * directory. When the unrar library needs the next volume it calls isNextVolumeReady, which blocks
 * on this object's monitor until processFile records that file and calls notify.
 */
package app.core;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.UnrarCallback;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class RarExtractor extends FileTask implements UnrarCallback
{
  private final String baseName;

  private final boolean multiPart;

  /**
   * Recorded volumes in binarySearch order; guarded by this, whose monitor the extraction thread
   * also waits on.
   */
  private final ArrayList volumes = new ArrayList(64);

  /**
   * First volume to open, later the name of the volume being waited for; returned by
   * getOutputName.
   */
  private volatile String nextVolumeName = null;

  private volatile File currentVolume = null;

  /**
   * Sum of recorded volume sizes; after a wait it is rebuilt from the awaited volume onward.
   */
  private volatile long totalLength = 0L;

  private volatile long completedLength = 0L;

  private volatile long currentVolumeLength = 0L;

  /**
   * Creates a new RAR extractor.
   */
  public RarExtractor(String volumeName, File outputDir)
  {
    super(toVolumePattern(volumeName), outputDir);

    multiPart = isMultiPart(volumeName);

    baseName = stripPartSuffix(volumeName);

    // For foo.part03.rar the two digits give the first volume foo.part01.rar, keeping the digit
    // width; foo.r05 gives foo.rar.
    if (multiPart)
    {
      // foo.part01.rar

      int count = 0;

      int pos1 = volumeName.lastIndexOf('.');

      int pos0 = volumeName.lastIndexOf('.', pos1 - 1) + 1;

      while (pos0 < pos1)
      {
        if (isDigit(volumeName.charAt(pos0++)))
          ++count;
      }

      StringBuilder sb = new StringBuilder(volumeName.length());

      sb.append(baseName);

      for (int i = count - 2; i >= 0; --i)
        sb.append('0');

      sb.append('1');
      sb.append(".rar");

      nextVolumeName = sb.toString();
    }
    else
    {
      // foo.rar
      nextVolumeName = baseName + "rar";
    }
  }

  /**
   * foo.part03.rar becomes foo.part*.rar; any other name gets rar as its last three characters, so
   * foo.r05 becomes foo.rar.
   */
  private static String toVolumePattern(String volumeName)
  {
    int len = volumeName.length();

    if (isMultiPart(volumeName))
    {
      // foo.part00.rar --> foo.part*.rar
      int pos1 = volumeName.lastIndexOf('.');
      int pos0 = volumeName.lastIndexOf('.', pos1 - 1);

      StringBuilder sb = new StringBuilder(len);
      sb.append(volumeName, 0, pos0 + 5);
      sb.append('*');
      sb.append(volumeName, pos1, len);
      return sb.toString();
    }
    else
    {
      // foo.r00 --> foo.rar
      StringBuilder sb = new StringBuilder(volumeName);
      sb.setCharAt(len - 3, 'r');
      sb.setCharAt(len - 2, 'a');
      sb.setCharAt(len - 1, 'r');
      return sb.toString();
    }
  }

  /**
   * True when the segment before the three-character extension is .part in any case followed only
   * by digits; the extension itself is not checked.
   */
  private static boolean isMultiPart(String volumeName)
  {
    int len = volumeName.length();
    int pos2 = volumeName.lastIndexOf('.');

    assert pos2 == len - 4 : (pos2 + " " + len);

    int pos0 = volumeName.lastIndexOf('.', pos2 - 1);

    if (pos0 <= 0 || !volumeName.regionMatches(true, pos0, ".part", 0, 5))
      return false;

    int count = 1;

    for (int i = pos0 + 5; i < pos2; ++i)
    {
      if (!isDigit(volumeName.charAt(i)))
        return false;
    }

    return true;
  }

  /**
   * Prefix shared by the set: foo.part03.rar gives foo.part and foo.r05 gives foo.
   */
  private static String stripPartSuffix(String volumeName)
  {
    int len = volumeName.length();

    if (isMultiPart(volumeName))
    {
      // foo.part00.rar --> foo.part
      return volumeName.substring(0, volumeName.lastIndexOf('.', volumeName.lastIndexOf('.') - 1) + 5);
    }
    else
    {
      // foo.rar --> foo.
      return volumeName.substring(0, volumeName.lastIndexOf('.') + 1);
    }
  }

  /**
   * Accepts names over four characters ending in .rar in any case, or a dot, a letter r to z in
   * either case and two digits, such as foo.S12; null gives false.
   */
  public static boolean isRarVolume(String fileName)
  {
    if (fileName != null)
    {
      int len = fileName.length();
      if (len <= 4)
        return false;

      int pos = len - 4;

      if (fileName.regionMatches(true, pos, ".rar", 0, 4))
        return true;

      if (fileName.charAt(pos++) != '.')
        return false;

      char c = Character.toLowerCase(fileName.charAt(pos++));

      if (c < 'r' || c > 'z')
        return false;

      if (!isDigit(fileName.charAt(pos++)) ||
          !isDigit(fileName.charAt(pos++)))
      {
        return false;
      }

      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Both names need a dot, not at the start, followed by three characters. Two .rar names must
   * share the text before .part case-sensitively at the same index and have only digits after
   * .part; otherwise the text before the last dot must be equal and both must pass isRarVolume, as
   * for foo.rar and foo.r00.
   */
  public static boolean isSameVolumeSet(String refName, String volName)
  {
    int refLen = refName.length();
    int volLen = volName.length();

    int refPos1 = refName.lastIndexOf('.');
    int volPos1 = volName.lastIndexOf('.');

    if (refPos1 <= 0 || volPos1 <= 0 ||
        refLen - refPos1 != volLen - volPos1 ||
        refLen - refPos1 != 4)
    {
      return false;
    }

    if (refName.regionMatches(true, refPos1, ".rar", 0, 4) &&
        volName.regionMatches(true, volPos1, ".rar", 0, 4))
    {
      int refPos0 = refName.lastIndexOf('.', refPos1 - 1);
      int volPos0 = volName.lastIndexOf('.', volPos1 - 1);

      if (refPos0 <= 0 || volPos0 <= 0 ||
          refPos0 != volPos0 ||
          !refName.regionMatches(0, volName, 0, refPos0))
      {
        return false;
      }

      if (!refName.regionMatches(true, refPos0, ".part", 0, 5) ||
          !volName.regionMatches(true, volPos0, ".part", 0, 5))
      {
        return false;
      }

      for (int i = refPos0 + 5; i < refPos1; ++i)
      {
        if (!isDigit(refName.charAt(i)))
          return false;
      }

      for (int i = volPos0 + 5; i < volPos1; ++i)
      {
        if (!isDigit(volName.charAt(i)))
          return false;
      }

      return true;
    }
    else if (refPos1 == volPos1 &&
        refName.regionMatches(0, volName, 0, refPos1))
    {
      return isRarVolume(refName) &&
          isRarVolume(volName);
    }
    else
    {
      return false;
    }
  }

  /**
   * foo.part07.rar gives 7; a plain .rar, or a part number of 0 or with non-digits, gives 1; the
   * .rNN style gives 2 + NN + 100 per letter past r, so foo.r00 is 2, foo.r99 is 101 and foo.s00
   * is 102.
   */
  static int getVolumeNumber(String volumeName)
  {
    int pos1 = volumeName.lastIndexOf('.');

    assert pos1 > 0 : pos1;

    if (volumeName.regionMatches(true, pos1, ".rar", 0, 4))
    {
      int pos0 = volumeName.lastIndexOf('.', pos1 - 1);

      if (pos0 <= 0 ||
          !volumeName.regionMatches(true, pos0, ".part", 0, 5))
      {
        return 1;
      }

      int num = 0;

      for (int i = pos0 + 5; i < pos1; ++i)
      {
        char c = volumeName.charAt(i);
        if (isDigit(c))
          num = 10 * num + (c - '0');
        else
        {
          num = 0;
          break;
        }
      }

      return (num > 0 ? num : 1);
    }
    else
    {
      char c0 = Character.toLowerCase(volumeName.charAt(pos1 + 1));
      char c1 = volumeName.charAt(pos1 + 2);
      char c2 = volumeName.charAt(pos1 + 3);

      assert !isDigit(c0) : c0;
      assert isDigit(c1) : c1;
      assert isDigit(c2) : c2;

      return 2 + 100 * (c0 - 'r') + 10 * (c1 - '0') + (c2 - '0');
    }
  }

  @Override
  public boolean acceptName(String fileName)
  {
    if (multiPart)
    {
      // foo.part01.rar
      int pos0 = baseName.length();
      if (baseName.regionMatches(0, fileName, 0, pos0))
      {
        int pos1 = fileName.length();
        int pos2 = baseName.length();
        // Skip the digits after the prefix; the name passes only if .rar in any case follows
        // exactly, so foo.part12.rar matches and foo.part12x.rar does not.
        while (pos2 < pos1 && isDigit(fileName.charAt(pos2)))
          ++pos2;

        if (pos2 == pos1 - 4 &&
            fileName.charAt(pos2) == '.' &&
            fileName.regionMatches(true, pos1 - 3, "rar", 0, 3))
        {
          return true;
        }
      }

      return false;
    }
    else
    {
      // foo.rar, foo.r00
      int pos1 = baseName.length();
      int pos2 = fileName.length();
      // Here a name must be the prefix plus three characters: rar in any case, or a non-digit
      // followed by two digits, such as r00.
      if (pos1 + 3 != pos2)
        return false;

      if (baseName.regionMatches(0, fileName, 0, pos1))
      {
        char c1 = fileName.charAt(pos1);
        char c2 = fileName.charAt(pos1 + 1);
        char c3 = fileName.charAt(pos1 + 2);

        return (fileName.regionMatches(true, pos2 - 3, "rar", 0, 3) ||
            (!isDigit(c1) && isDigit(c2) && isDigit(c3)));
      }

      return false;
    }
  }

  @Override
  public void processFile(File volume)
  {
    VersionedFile volumeRef = new VersionedFile(this, volume);
    // Version-0 files are not recorded, so they add no size and never wake the extractor.
    if (volumeRef.getVersion() == 0)
      return;

    int volumeIndex;
    synchronized (this)
    {
      // The search both drops duplicates and yields the insertion point -(index+1) that keeps the
      // list sorted.
      volumeIndex = Collections.binarySearch(volumes, volumeRef);
      if (volumeIndex >= 0)
        return;

      volumes.add(-(volumeIndex + 1), volumeRef);

      totalLength += volume.length();

      if (volumeRef.getVersion() == 1)
        currentVolume = volume;

      switch (getState())
      {
        case WAITING:
        {
          // While isNextVolumeReady waits, currentVolume is the awaited file; its arrival sets
          // READY_TO_UNPACK and notify wakes the waiting thread.
          if (volume.equals(currentVolume))
          {
            setState(UnpackState.READY_TO_UNPACK);

            notify();
          }
        }
      }
    }
  }

  @Override
  public String getOutputName()
  {
    return nextVolumeName;
  }

  @Override
  protected void doWork()
  {
    assert currentVolume != null;

    OutputStream os = null;
    setState(UnpackState.UNPACKING);
    Archive archive = null;

    try
    {
      // Passing this as the callback lets the library call isNextVolumeReady and
      // volumeProgressChanged as it crosses volumes.
      archive = new Archive(new RarVolume(currentVolume), this);

      setCurrentName(currentVolume.getName());
      currentVolumeLength = currentVolume.length();

      for (FileHeader fh; (fh = archive.nextFileHeader()) != null;)
      {
        if (isStopping())
          break;

        // An unusable entry name throws IOException, which fails the whole extraction.
        String[] fileName = sanitizePathParts(fh.getFileNameString(), getMaxNameLength());
        File outputFile = new File(getDirectory(), joinPath(fileName));

        if (fh.isDirectory())
        {
          if (!outputFile.exists())
            outputFile.mkdirs();
        }
        else
        {
          File parent = outputFile.getParentFile();
          if (!parent.exists())
            parent.mkdirs();

          os = new FileOutputStream(outputFile);

          addFile(outputFile);

          archive.extractFile(fh, os);

          os.close();
          // Clearing os after close keeps finally from closing it again; on a failure, finally
          // closes the stream still open.
          os = null;
        }
      }

      setState(isStopping() ? UnpackState.CANCELED :
          UnpackState.DONE);
    }
    catch (IOException ex)
    {
      fail(ex.getMessage());
    }
    catch (RarException ex)
    {
      fail(ex.getMessage());
    }
    catch (Throwable ex)
    {
      fail(ex.getMessage());
    }
    finally
    {
      FileUtils.closeQuietly(os);
      FileUtils.closeQuietly(archive);
    }
  }

  /**
   * Splits on / and \, trims, drops empty, . and .. parts, sanitizes each to maxLen and keeps only
   * the last eight: a/../b\c gives [a, b, c]. A null or empty name, or one with no parts left,
   * throws IOException.
   */
  private String[] sanitizePathParts(String fileName, int maxLen) throws IOException
  {
    if (!TextUtils.isEmpty(fileName))
    {
      ArrayList parts = new ArrayList(4);

      StringTokenizer st = new StringTokenizer(fileName, "/\\", false);

      while (st.hasMoreTokens())
      {
        String part = st.nextToken().trim();
        if (part.length() == 0 || ".".equals(part) || "..".equals(part))
          continue;

        part = FileUtils.sanitizeFileName(part, maxLen);

        parts.add(part);
      }

      int len = parts.size();
      if (len > 0)
      {
        len = Math.min(len, 8);
        String[] actual = new String[len];

        for (int i = parts.size() - len, j = 0; i < parts.size(); ++i, ++j)
          actual[j] = (String) parts.get(i);

        return actual;
      }
    }

    throw new IOException("Invalid file name");
  }

  private String joinPath(String[] pathParts)
  {
    assert pathParts != null && pathParts.length > 0;

    StringBuilder sb = new StringBuilder(256);

    for (int i = 0; i < pathParts.length; ++i)
    {
      if (i > 0)
        sb.append(File.separatorChar);
      sb.append(pathParts[i]);
    }

    return sb.toString();
  }

  /**
   * Returns true once the requested file is recorded, and false when a stop is requested or the
   * wait is interrupted.
   */
  public boolean isNextVolumeReady(NativeStorage nextVolume)
  {
    File nextFile = new File(nextVolume.getPath());
    try
    {
      // The volume just finished counts as completed before the next one is looked for.
      completedLength += currentVolume.length();

      // wait can return before the file is recorded, so each pass searches again.
      while (!isStopping())
      {
        boolean exists;

        synchronized (this)
        {
          VersionedFile nextIndex = new VersionedFile(this, nextFile);

          int volumeIndex = Collections.binarySearch(volumes, nextIndex);
          exists = (volumeIndex >= 0);
          // A zero total, as left by the reset after a wait, is rebuilt from the found volume and
          // the later ones in the list.
          if (exists && totalLength == 0L)
          {
            int count = volumes.size();
            for (int i = volumeIndex; i < count; ++i)
              totalLength += ((VersionedFile) volumes.get(i)).getFile().length();
          }

          if (!exists)
          {
            currentVolume = nextFile;

            nextVolumeName = nextFile.getName();

            setState(UnpackState.WAITING);

            // wait releases the monitor so processFile can record the file and call notify.
            wait();
          }
        }

        if (exists)
        {
          setCurrentName(nextFile.getName());

          setProgress(scaleProgress(completedLength, totalLength));

          setState(UnpackState.UNPACKING);

          currentVolumeLength = nextFile.length();

          return true;
        }
        else
        {
          // After a wait, progress restarts from the awaited volume.
          completedLength = 0L;
          totalLength = 0L;
        }
      }
    }
    catch (InterruptedException ex)
    {
    }

    return false;
  }

  /**
   * Uses the library's size for the current volume in place of its file length: with
   * completedLength 200, totalLength 500, currentVolumeLength 100, volDone 40 and volTotal 100,
   * progress is 240 of 500.
   */
  public void volumeProgressChanged(long volDone, long volTotal)
  {
    long done = completedLength + volDone;
    long total = (totalLength - currentVolumeLength + volTotal);

    setProgress(scaleProgress(done, total));
  }
}
