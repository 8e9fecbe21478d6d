/*
 * Keeps the configured file types in list order and indexes them in a hash map keyed by
 * case-folded extension, while tracking the shortest and longest key length. The constructor reads
 * the revision and one FileType per config section, then indexes the list from last to first.
 * Because of that order, when two types share a folded extension, the earliest one in the list
 * ends up in the map. handle writes the revision and each type back out in list order.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileTypeTable implements ItemConsumer {

  private int revision = 0;
  private final ArrayList fileTypes = new ArrayList(512);
  private final HashMap typesByKey;
  private int minKeyLength = Integer.MAX_VALUE;
  private int maxKeyLength = Integer.MIN_VALUE;
  /**
   * One buffer is reused by findFileType and removeFileType to build the folded lookup key without
   * allocating.
   */
  private TextBuffer lookupKey = new TextBuffer(16);

  public FileTypeTable(IniConfig config) {
    SettingsStore section;
    section = config.getSection("FileTypeList");
    if (section != null) {
      revision = section.getInt("rev", 0);
    }
    ArrayList secs = config.getSectionList("FileType");
    if (secs != null) {
      int count = secs.size();
      ArrayList list = fileTypes;
      list.ensureCapacity(count);
      for (int i = 0; i < count; ++i) {
        SettingsStore store = (SettingsStore) secs.get(i);
        FileType type = FileType.fromConfig(store);
        if (type != null) list.add(type);
      }
    }
    // The capacity is twice the type count but at least 512, so 300 types give 600.
    int hashSize = Math.max(2 * fileTypes.size(), 512);
    typesByKey = new HashMap(hashSize);
    for (int i = fileTypes.size() - 1; i >= 0; --i) {
      FileType type = (FileType) fileTypes.get(i);
      indexFileType(type);
    }
  }

  public int getRevision() {
    return revision;
  }

  public void setRevision(int revision) {
    this.revision = revision;
  }

  public void addFileType(FileType type) {
    fileTypes.add(type);
    indexFileType(type);
  }

  public boolean removeFileType(FileType fileType) {
    TextBuffer key = lookupKey;
    key.setText(fileType.getExtension());
    key.foldCase();
    // Removing a type leaves minKeyLength and maxKeyLength unchanged.
    typesByKey.remove(key);
    boolean res = fileTypes.remove(fileType);
    return res;
  }

  public int getFileTypeCount() {
    return fileTypes.size();
  }

  public FileType getFileType(int index) {
    return (FileType) fileTypes.get(index);
  }

  public FileType findFileType(String id) {
    TextBuffer key = lookupKey;
    key.setText(id);
    key.foldCase();
    FileType type = (FileType) typesByKey.get(key);
    return type;
  }

  /**
   * Finds the file type, if present.
   *
   * @param ext   file extension, case folded
   * @return  the corresponding file type, or <code>null</code>
   */
  public FileType findFileTypeByKey(TextBuffer ext) {
    FileType result = (FileType) typesByKey.get(ext);
    return result;
  }

  public int getMinKeyLength() {
    return minKeyLength;
  }

  public int getMaxKeyLength() {
    return maxKeyLength;
  }

  private void indexFileType(FileType type) {
    // Each key gets its own buffer because the map keeps it, and reusing lookupKey would let later
    // lookups alter stored keys.
    TextBuffer key = new TextBuffer(type.getExtension());
    key.foldCase();
    int length = key.length();
    assert length > 0: length;
    // The first indexed type sets both bounds, and with no types they stay at MAX_VALUE and
    // MIN_VALUE.
    if (minKeyLength > length) minKeyLength = length;
    if (maxKeyLength < length) maxKeyLength = length;
    typesByKey.put(key, type);
  }

  public void handle(ConfigWriter writer) throws IOException {
    writer.beginSection("FileTypeList");
    writer.write("rev", revision);
    ArrayList ft = this.fileTypes;
    final int size = ft.size();
    for (int i = 0; i < size; ++i) {
      FileType fileType = (FileType) ft.get(i);
      fileType.handle(writer);
    }
  }

}
