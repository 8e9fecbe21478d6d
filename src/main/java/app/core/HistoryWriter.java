package app.core;

import java.io.IOException;

/** A class for reading and writing the download status in the history file.
 * <p>
 * Two identical histories are maintained in separate files. This ensures
 * redundancy and loss of one of the files does not result in loss of history. */
public class HistoryWriter extends DualFileStore {
   private final ByteArray headerBuffer = new ByteArray(8);
   private final byte[] headerBytes = new byte[8];

   /** Constructs a reader/writer to the history file.
    * @param context  the core application component. */
   public HistoryWriter(AppContext context) throws IOException {
      super(context, "history", context.getTempDir(),
            8192, context.getFilterManager().getHistoryDays());
   }
   
   /** Reads the download state of the course item from the history file.
    * @param buffer  the temporary byte array buffer to read in data for
    * processing.
    * @param item  the course item under observation. */
   public void readRecord(ByteArray buffer, ArticleStatus item) throws IOException {
      primaryFile.get(buffer, headerBuffer);
      if (headerBuffer.size() != 8) return;
      byte[] bytes = headerBuffer.toBytes();
      item.setType(bytes[0] & 0xff);
      item.setPhase(bytes[1] & 0xff);
      item.setStage(bytes[2] & 0xff);
   }

   /** Returns the state flags attached to the course item.
    * @param buffer  the temporary byte array buffer to read in data for
    * processing. */
   public int readFlags(ByteArray buffer) throws IOException {
      primaryFile.get(buffer, headerBuffer);
      if (headerBuffer.size() != 8) return 0;
      return headerBuffer.toBytes()[2] & 0xff;
   }

   /** Writes the download state of the course item to the history file.
    * @param buffer  the temporary byte array buffer to encode and write the data.
    * @param item  the course item which has changed state. */
   public void writeRecord(ByteArray buffer, ArticleStatus item) throws IOException {
      byte[] bytes = headerBytes;
      bytes[0] = (byte) item.getType();
      bytes[1] = (byte) item.getPhase();
      bytes[2] = (byte) item.getStage();
      // WRITE TO BOTH THE PRIMARY AND SECONDARY FILES
      primaryFile.put(buffer, bytes);
      secondaryFile.put(buffer, bytes);
   }

   /** Finishes both history files.
    * @throws  IOException  if a file cannot be saved. */
   public void finish() throws IOException {
      // FINISH PRIMARY FILE
      primaryFile.sync();
      // FINISH SECONDARY FILE
      secondaryFile.sync();
   }
}
