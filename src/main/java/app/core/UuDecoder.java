package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Decodes uuencoded body content.
 */
public class UuDecoder implements LineParser {
   /** The cache that creates the body chunks for the decoded data. */
   private final DownloadWorker sink;

   /** The file name given on the begin line. */
   private String fileName = null;

   /** The buffer attached to the body chunk while decoding. */
   private final byte[] buffer = new byte[4096];

   /** Stores the decoded line accepted before the decoding starts. */
   private final ByteArrayOutputStream header = new ByteArrayOutputStream(64);

   public UuDecoder(DownloadWorker cache) {
      sink = cache;
   }

   public boolean acceptLine(ByteSegment line, DownloadItem item) throws IOException {
      if (line.startsWith("begin")) try {
         int accessMode = line.parseIntAt(5);
         if (accessMode < 100 || accessMode > 777) return false;
         fileName = line.remainder();
         if (TextUtils.isEmpty(fileName)) return false;
         return true;
      } catch (NumberFormatException e) { return false; }
      // A LINE WITHOUT A BEGIN HEADER IS ONLY ACCEPTED FOR A PART NUMBER ABOVE ZERO
      if (item.getNumber() <= 0) return false;
      int len = line.getSize();
      if (len < 2) return false;
      // CHECK INDIVIDUAL CHARACTERS OF THE ARRAY
      int bytes = line.byteAt(0) & 255;
      if (!ByteCodec.isEncodedChar(bytes)) return false;
      // CALCULATES THE ACTUAL SIZE OF THE LINE ENCODING AS PER
      // THE 1ST CHARACTER
      int line2member = ((bytes - 32) * 4 + 2) / 3;
      // EXACT LINE LENGTH (OR ATLEAST ONE CHARACTER MORE REQUIRED)
      if (line2member + 1 > len) return false;
      // AT MOST 4 CHARACTERS MORE THAN THE ENCODED DATA
      if (len - line2member > 4) return false;
      // CHECK INDIVIDUAL CHARACTERS OF THE ARRAY
      for (int i = 1; i <= line2member; i++)
         if (!ByteCodec.isEncodedChar(line.byteAt(i) & 255)) return false;
      // SET THE CONTENTS OF THE LINE TO THE BYTE OUTPUT BUFFER
      line.writeUuDecoded(header);
      return true;
   }
   private boolean isEndLine(ByteSegment line) {
      return line.getSize() <= 4 && line.startsWithBytes((byte) 101, (byte) 110, (byte) 100);
   }

   public void reset() {
      fileName = null;
      header.reset();
   }

   public void decode(DownloadItem item, NntpConnection connection) throws IOException {
      DownloadWorker cache = sink;
      SpoolingOutputStream decode = cache.createBody(item);
      try {
         decode.setTag(fileName);
         decode.setBuffer(buffer);
         // WRITE THE LINE ACCEPTED EARLIER FIRST
         if (header.size() > 0) header.writeTo(decode);
         BufferedLineReader reader = connection.getReader();
         ByteSegment line = connection.getResponse();
         while (true) {
            // READ THE NEXT LINE
            cache.readRawChunk(reader, line);
            // TEST IF THE END OF TEXT IS REACHED
            if (line.isDot()) break;
            if (isEndLine(line)) break;
            // APPEND THE LINE TO THE BODY
            line.writeUuDecoded(decode);
         }
      } finally {
         decode.setBuffer(null);
      }
   }
}
