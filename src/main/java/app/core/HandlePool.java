package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HandlePool {

   /** Limit for temp. re-use pools. */
   private final int maxPoolSize = 16;

   /** Temp. directory, shared by all handles. */
   private final File baseDir;

   /** Pools that hold file handles. */ 
   private final ArrayList /*BufferedRandomAccessFile*/ freeFiles = new ArrayList(64);
   private final ArrayList /*SpoolingOutputStream*/     freeStreams  = new ArrayList(64);
   
   /** Create pool that opens handles in specified directories. */
   public HandlePool(File baseDir) { this.baseDir = baseDir; }

   /** 
    * Acquire a random access file. 
    * Must be returned to the pool afterwards.
    */
   public synchronized BufferedRandomAccessFile acquireRandomAccessFile() throws IOException { 
      int len = freeFiles.size();
      if(len > 0) {
         return (BufferedRandomAccessFile)freeFiles.remove(len-1);
      }
      return new BufferedRandomAccessFile(baseDir);
   } 

   /** 
    * Acquire a spooling output stream. 
    * Must be returned to the pool afterwards.
    */
   public synchronized SpoolingOutputStream acquireSpoolingStream() throws IOException { 
      int len = freeStreams.size();
      if(len > 0) {
         return (SpoolingOutputStream)freeStreams.remove(len-1);
      }
      return new SpoolingOutputStream(baseDir);
   } 

   /** Release an acquired random access file. */
   public synchronized void releaseRandomAccessFile(BufferedRandomAccessFile braf) {  
      if(braf == null) { 
         return;
      }
      braf.reset();
      assert !freeFiles.contains(braf);
      freeFiles.add(braf);
   }

   /** 
    * Release chain of acquired streams. 
    * Chain must be terminated by 'null' in the next 
    * field.
    */
   public synchronized void releaseSpoolingStreams(SpoolingOutputStream e) {
      while(e != null) { 
         SpoolingOutputStream nextEntry = e.getNext();

         e.reset();
         assert !freeStreams.contains(e);
         if(freeStreams.size() < maxPoolSize) {
            freeStreams.add(e);
         } else {
            FileUtils.closeQuietly(e);
         }
         e = nextEntry;
      } 
   }
}
