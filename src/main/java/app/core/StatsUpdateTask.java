/*
 * Sends the context's index to its listener, then a result tag (the boxed index when no tag is
 * set), then timestamps the server and announces the change.
 */
package app.core;

class StatsUpdateTask implements Runnable {

  final ConnectionContext context;

  StatsUpdateTask(ConnectionContext context) {
    this.context = context;
  }

  public void run() {
    context.listener.setValue(context.index);
    Object tag = context.tag != null? context.tag : new Integer(context.index);
    context.listener.onResult(tag);
    context.server.setLastUpdate(System.currentTimeMillis());
    context.server.notifyServerChanged();
  }

}
