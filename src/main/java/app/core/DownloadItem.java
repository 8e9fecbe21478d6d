package app.core;

public abstract class DownloadItem {
   /** The media file to which this course belongs. */
   private final Download file;
   /** The number that identifies this course within its media file. */
   private final int number;
   private final int total;
   /** Indicates whether the course has already been downloaded/cached. */
   private volatile DownloadState state = DownloadState.NOT_DOWNLOADED;
   /** Information about the article blocks of the course. */
   private volatile BufferedRandomAccessFile info = null;
   /** The header segment of the course. */
   private volatile SpoolingOutputStream header = null;
   /** The retries left attached to the course. */
   private int retries = 0;

   /** The article parts of this course. */
   private volatile DownloadTask[] segments = null;
   /** Indicates whether the article parts have been initialized. */
   private volatile boolean segmentsLoaded = false;

   public DownloadItem(Download file, int number, int total) {
      this.file = file;
      this.number = number;
      this.total = total;
   }
   
   /** Returns the article blocks attached to this course.
    * @return  the article blocks attached to this course. */
   protected DownloadTask[] getSegments() {
      if (segments == null) {
         assert !segmentsLoaded;
         segments = loadSegments();
         segmentsLoaded = true;
      }
      assert segments != null;
      return segments;
   }

   /** Loads the article blocks attached to this course.
    * @return  the article blocks attached to this course. */
   protected abstract DownloadTask[] loadSegments();

   public Download getFile() { return file; }

   public int getNumber() { return number; }
   
   public int getTotal() { return total; }

   public DownloadState getState() { return state; }
   public void setState(DownloadState state) { this.state = state; }

   public void setInfo(BufferedRandomAccessFile info) { this.info = info; }
   public BufferedRandomAccessFile getInfo() { return info; }

   public void setHeader(SpoolingOutputStream header) { this.header = header; }
   public void addHeader(SpoolingOutputStream data) {
      if (header == null) header = data;
      else header.append(data);
   }

   public void setRetries(int retries) { this.retries = retries; }
   public SpoolingOutputStream getHeader() { return header; }

   public DownloadTask nextPending() {
      for (DownloadTask part : getSegments())
         if (!part.isDone()) return part;
      return null;
   }
}
