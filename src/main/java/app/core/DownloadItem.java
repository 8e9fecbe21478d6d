package app.core;

public abstract class DownloadItem {
   /** The media file to which this course belongs. */
   private final FileGroup file;
   /** The number that identifies this course within its media file. */
   private final int number;
   private final int total;
   /** Indicates whether the course has already been downloaded/cached. */
   private volatile DownloadState state = DownloadState.NOT_DOWNLOADED;
   /** Information about the article blocks of the course. */
   private volatile FileTarget info = null;
   /** The header segment of the course. */
   private volatile FileWriteChunk header = null;
   /** The retries left attached to the course. */
   private int retries = 0;

   /** The article parts of this course. */
   private volatile DownloadTask[] segments = null;
   /** Indicates whether the article parts have been initialized. */
   private volatile boolean segmentsLoaded = false;

   public DownloadItem(FileGroup file, int number, int total) {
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

   public FileGroup getFile() { return file; }

   public int getNumber() { return number; }
   
   public int getTotal() { return total; }

   public DownloadState getState() { return state; }
   public void setState(DownloadState state) { this.state = state; }

   public void setInfo(FileTarget info) { this.info = info; }
   public FileTarget getInfo() { return info; }

   public void setHeader(FileWriteChunk header) { this.header = header; }
   public void addHeader(FileWriteChunk data) {
      if (header == null) header = data;
      else header.append(data);
   }

   public void setRetries(int retries) { this.retries = retries; }
   public FileWriteChunk getHeader() { return header; }

   public DownloadTask nextPending() {
      for (DownloadTask part : getSegments())
         if (!part.isFinished()) return part;
      return null;
   }
}
