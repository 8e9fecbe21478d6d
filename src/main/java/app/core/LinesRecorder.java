/*
 * Command that walks items through one reused parsed field, marking each slot with status 1 when
 * the field's count is positive and 2 otherwise. Positive items are collected as one-wide ranges
 * in a range map, which is handed to the consumer worker and cleared at most every two seconds and
 * once more when a batch finishes.
 */
package app.core;

public class LinesRecorder extends StringCommand {
   private final ParsedField lineSource = new ParsedField();
   private final ReaderWorker sink2;
   private final RangeMap histogram = new RangeMap(256, -987654321);
   private long lastFlush;

   public LinesRecorder(AppContext appContext, TaskRunner runner, NewsServer server, Newsgroup group, TaskProgress progress, CacheKey listener, ReaderWorker consumer) {
      super(appContext, runner, server, group, progress, listener, 8192, 2048, "vcl", "Lines");
      this.sink2 = consumer;
      this.lastFlush = System.currentTimeMillis();
   }

   @Override
   protected Limitable nextItem() {
      // Returns the same instance every time, so its fields only ever describe the latest item.
      return this.lineSource;
   }

   @Override
   protected void processItem(Limitable item, DiskCache slot) {
      slot.setStatus(item.getLimit(), ((ParsedField)item).count > 0?1:2);
   }

   @Override
   protected boolean isItemWanted(Limitable item) {
      if(((ParsedField)item).count > 0) {
         // Reads the limit from the shared field, which is the same object just returned by
         // nextItem.
         long limit = this.lineSource.getLimit();
         this.histogram.put(limit, limit + 1L, 1);
         long now = System.currentTimeMillis();
         // pass collected ranges on at most every two seconds
         if(now - this.lastFlush >= 2000L) {
            this.sink2.submit(this.histogram);
            this.histogram.clear();
            this.lastFlush = now;
         }

         // Items with a positive count are recorded in the range map and reported as not wanted.
         return false;
      } else {
         return true;
      }
   }

   @Override
   protected void finishBatch() {
      // Flushes leftovers so ranges gathered since the last timed flush are not lost.
      if(this.histogram.countNonEmpty() > 0) {
         this.sink2.submit(this.histogram);
         this.histogram.clear();
         this.lastFlush = System.currentTimeMillis();
      }

   }
}
