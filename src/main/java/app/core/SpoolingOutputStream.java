package app.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SpoolingOutputStream extends OutputStream implements Icons {

  private final File               file;
  private final RandomAccessFile   raf;

  private byte[]                   buffer;
  private int                      bufferLength;
  private int                      fileLength;
  private String                   tag;
  private SpoolingOutputStream     next;
  private boolean                  ready;
  private boolean                  flushed;


  public SpoolingOutputStream(File       outDir) throws IOException {
    bufferLength = 0;
    fileLength   = 0;
    tag          = null;
    buffer       = null;
    next         = null;
    ready        = false;
    flushed      = false;

    file = AppManagerAdapter.createTempFileIn(outDir);

    raf = new RandomAccessFile(file, "rw");
  }


  public String getTag() { return tag; }
  public void setTag(String tag) { this.tag = tag; }


  public int size() {
    return bufferLength + fileLength;
  }

  public void append(SpoolingOutputStream next) {
    if(this.next != null) this.next.append(next);
    else this.next = next;
  }

  public SpoolingOutputStream getNext() {
    return next;
  }


  /**
   * Sets a new buffer array to accept bytes.
   */
  public void setBuffer(byte[] buffer) throws IOException {
    if(bufferLength > 0) { flush(); }
    assert bufferLength == 0 : bufferLength;
    this.buffer = buffer;
  }


  public void reset() {
    bufferLength = 0;
    fileLength   = 0;
    tag          = null;
    next         = null;
    ready        = false;
    flushed      = false;
    // the buffer is kept
  }


  /**
   * Dumps the file and buffer to the specified sink.
   */
  public void copyTo(RandomAccessFile sink) throws IOException {
    // data has been spooled to the temporary file
    if(fileLength > 0) {
      // make sure all data is written before copying
      flush();
      assert bufferLength == 0 : bufferLength;
      // copy chunk-wise from disk into the sink
      byte[] tmp = buffer;
      int length = fileLength;
      raf.seek(0);
      while(length > 0) {
        int chunkLen = raf.read(tmp, 0, Math.min(tmp.length, length));
        sink.write(tmp, 0, chunkLen);
        length -= chunkLen;
      }
    }
    // all data is still in the buffer
    else if(bufferLength > 0) {
      sink.write(buffer, 0, bufferLength);
    }
  }




  // --- OutputStream ---

  public void write(byte[] bytes) throws IOException {
    if(bytes != null) write(bytes, 0, bytes.length);
  }

  public void write(byte[] bytes, int offset, int count) throws IOException {
    if(count == 0) return;
    if(count > buffer.length - bufferLength) { flush(); }

    // write directly onto the file
    if(count > buffer.length) {
      // bypass buffer and dump data into file
      raf.seek(fileLength);
      raf.write(bytes, offset, count);
      fileLength += count;
    }
    // write data into the buffer first
    else {
      System.arraycopy(bytes, offset, buffer, bufferLength, count);
      bufferLength += count;
    }
    assert bufferLength <= buffer.length : bufferLength + " " + buffer.length;
  }

  public void write(int b) throws IOException {
    if(bufferLength >= buffer.length) { flush(); }
    buffer[bufferLength++] = (byte) b;
  }

  public void flush() throws IOException {
    if(bufferLength > 0) {
      raf.seek(fileLength);
      raf.write(buffer, 0, bufferLength);
      fileLength += bufferLength;
      bufferLength = 0;
    }
  }

  public void close() throws IOException {
    raf.close();
    // removes the temporary file from disk
    file.delete();
  }




}
