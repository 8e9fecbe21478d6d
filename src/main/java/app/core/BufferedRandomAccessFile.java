package app.core;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Buffers decoded part content in a temporary file.
 */
public class BufferedRandomAccessFile implements Closeable,Icons,LineParser {

  /**
   * The write buffer.
   */
  private final byte[] buffer;

  /**
   * The buffered byte length in {@code buffer} which has not been flushed to
   * {@code raf}.
   */
  private int bufferLength = 0;

  /**
   * The byte length written to {@code raf}.
   */
  private int fileLength = 0;

  /**
   * The temp file.
   */
  private final File file;

  /**
   * The temp file access.
   */
  private final RandomAccessFile raf;

  /**
   * The length of the record marker.
   */
  private final int markerLength = ByteCodec.MARKER.length;

  /**
   * The raw input bytes.
   */
  private final ByteArray bytes = new ByteArray(256);

  /**
   * The decoded text.
   */
  private final TextBuffer scratch = new TextBuffer(256);

  /**
   * The charsets used by {@link #write} and by {@link #update} and
   * {@link #commit}.
   */
  private String keyName = null,valueName=null;

  /**
   * The encoding of the current part.
   */
  private int mode= -1;

  private final boolean[] flags=new boolean[1];

  /**
   * Decodes the input bytes to text.
   */
  private final MimeTextDecoder digest = new MimeTextDecoder();

  /**
   * Creates a buffered file with a 4096 byte buffer.
   */
  public BufferedRandomAccessFile(File dir) throws IOException {
    this(dir, 4096);
  }

  /**
   * Creates a buffered file with the given buffer length, at least 256.
   *
   * @param size the buffer length.
   */
  public BufferedRandomAccessFile(File dir, int size) throws IOException {
    if (size < 256) {
      size = 256;
    }
    buffer = new byte[size];

    file = AppManagerAdapter.createTempFileIn(dir);
    raf = new RandomAccessFile(file,"rw");
  }


  /**
   * Loads this stream state from the part header.
   */
  public void loadHeader(PartHeader header) {
    mode=header.getEncoding();
    String charset= header.getCharset();
    if (!TextUtils.isEmpty(charset)) {
      valueName= charset;
    }
  }

  /**
   * Decodes and appends the input bytes, followed by a marker.
   *
   * @param v the input bytes.
   * @throws IOException when writing the file fails.
   */
  public void write(ByteSegment v) throws IOException {
    final ByteArray bytes = this.bytes;
    bytes.clear();
    v.writeTo(bytes);
    digest.reset();
    digest.setCharset(keyName);
    digest.decodeBytes(bytes, true);
    digest.appendTo(scratch);
    TextUtils.encodeUtf8Into(scratch,bytes);
      scratch.clear();
    appendRecord(bytes);
    writeMarker();
  }

  /**
   * Decodes and appends the input bytes. A marker follows unless the input
   * ends at a terminator.
   *
   * @param v the input bytes.
   * @throws IOException when writing the file fails.
   */
  public void update(ByteSegment v) throws IOException {
    final ByteArray bytes = this.bytes;
    bytes.clear();
    v.writeTo(bytes);

    boolean recordEntry=true;
    if (bytes.length() > 0) {
      switch (mode) {
        case 0:
          recordEntry = !bytes.isTerminator();
          break;
        case 3:
          recordEntry = !(bytes.matchesTerminator(flags) && flags[0]);
          break;
      }
      digest.setCharset(valueName);

      digest.decodeBytes(bytes, false);
      digest.appendTo(scratch);
      TextUtils.encodeUtf8Into(scratch,bytes);
      scratch.clear();

      appendRecord(bytes);
    }
    if (recordEntry) {
      writeMarker();
    }
  }

  /**
   * Decodes and appends the remaining input.
   *
   * @throws IOException when writing the file fails.
   */
  public void commit() throws IOException {
    digest.decodeString(valueName);
    digest.appendTo(scratch);
    if (scratch.length()>0) {
      TextUtils.encodeUtf8Into(scratch,bytes);
      scratch.clear();
      appendRecord(bytes);
    }
  }

  /**
   * Buffers the bytes, or writes them directly when they exceed the buffer.
   */
  private void appendRecord(ByteArray array) throws IOException {
    final int length = array.length();
    final byte[] buffer = this.buffer;
    if (length > buffer.length) {
      // flush the previous data and write the large array directly
      flushBuffer();
      raf.seek(fileLength);
      raf.write(array.getBytes(),0,length);
      fileLength += length;
    } else {
      if (bufferLength + length > buffer.length) {
        flushBuffer();
      }
      if (length>0) {
        System.arraycopy(array.getBytes(), 0, buffer, bufferLength, length);
        bufferLength += length;
      }
    }
  }

  /**
   * Appends the record marker to the buffer.
   */
  private void writeMarker() throws IOException {
    if (bufferLength + markerLength > buffer.length) {
      flushBuffer();
    }
    final byte[] buffer = this.buffer, marker = ByteCodec.MARKER;
    for (int i = 0; i < markerLength; ++i, ++bufferLength) {
      buffer[bufferLength] = marker[i];
    }
  }

  /**
   * Appends the buffered bytes to the file.
   *
   * @throws IOException when writing the file fails.
   */
  private void flushBuffer() throws IOException {
    if (bufferLength > 0) {
      raf.seek(fileLength);
      raf.write(buffer,0,bufferLength);
      fileLength += bufferLength;
      bufferLength = 0;
    }
  }

  /**
   * Discards the content.
   */
  public void reset() {
    bufferLength = 0;
    fileLength  = 0;
    digest.reset();
  }

  /**
   * Copies the content to the output file.
   */
  public void copyTo(RandomAccessFile out) throws IOException {
    if (bufferLength > 0 && fileLength == 0) {
      // all content is in the buffer
      out.write(buffer, 0,bufferLength);
    } else {
      flushBuffer();
      byte[] buffer = this.buffer;
      raf.seek(0);
      int i = fileLength;
      while (i > 0) {
        int size = raf.read(buffer, 0, Math.min(buffer.length, i));
        out.write(buffer,0,size);
        i-= size;
      }
      assert (i == 0) : i;
    }
  }

  public void close() throws IOException {
    raf.close();
  }
}
