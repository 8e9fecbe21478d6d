/*
 * Runnable that stores a label under a path in a KeyValueStore and then passes the label to a
 * callback through SystemUtils.postResult. Any exception from either step is sent to
 * SystemUtils.postError instead. Only the store is required at construction; path, label and
 * callback are not checked.
 */
package app.core;

public class LaunchTask implements Runnable {
   private final KeyValueStore launcher;
   private final String label;
   private final String path;
   private final ResultCallback callback;

   public LaunchTask(KeyValueStore launcher, String path, String label, ResultCallback callback) {
      if(launcher == null) {
         throw new IllegalArgumentException("null launcher");
      } else {
         this.launcher = launcher;
         this.path = path;
         this.label = label;
         this.callback = callback;
      }
   }

   public void run() {
      try {
         this.launcher.put(this.path, this.label);
         SystemUtils.postResult(this.callback, this.label);
      } catch (Exception e) {
         SystemUtils.postError(this.callback, e);
      }
   }
}
