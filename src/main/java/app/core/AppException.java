/*
 * Checked exception that wraps another exception as its cause, or carries a message.
 */
package app.core;

public class AppException extends Exception {
  public AppException(Exception e) {
    super(e);
  }

  public AppException(String msg) {
    super(msg);
  }
}
