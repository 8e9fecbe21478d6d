/*
 * Captures a key and two arguments so that Download.fireNow can be invoked later through the
 * Runnable interface.
 */
package app.core;

class ArgsTask implements Runnable {

  final String key;
  final Object arg1;
  final Object arg2;
  final Download dispatcher;

  ArgsTask(Download dispatcher, String key, Object arg1, Object arg2) {
    this.dispatcher = dispatcher;
    this.key = key;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  public void run() {
    dispatcher.fireNow(key, arg1, arg2);
  }

}
