/*
 * Holds a Throwable and passes it to the context listener's onError when run.
 */
package app.core;

class ErrorNotifyTask implements Runnable {

  final Throwable error;
  final ConnectionContext context;

  ErrorNotifyTask(ConnectionContext context, Throwable error) {
    this.context = context;
    this.error = error;
  }

  public void run() {
    context.listener.onError(this.error);
  }

}
