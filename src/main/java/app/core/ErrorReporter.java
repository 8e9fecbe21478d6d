/*
 * Runnable that, when run, sets its owning DirectoryLister's idle flag and then passes the stored
 * Throwable to the listener's onError.
 */
package app.core;

public class ErrorReporter implements Runnable {
  private final ResultCallback listener;
  private final Throwable error;
  final /* outer */ DirectoryLister owner;

  public ErrorReporter(DirectoryLister owner, ResultCallback listener, Throwable error) {
    this.owner  = owner;
    this.listener = listener;
    this.error    = error;
  }
  public void run() {
    // mark the lister as idle again
    owner.idle = true;
    // The flag is set first, so the lister already reads as idle when the listener is notified.
    listener.onError(error);
  }
}
