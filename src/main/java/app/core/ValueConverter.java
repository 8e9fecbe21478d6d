/*
 * Converts values in two directions. Forward gives a TaskProgress's label or any other object's
 * string, and null for null.
 */
package app.core;

public class ValueConverter implements Transformer {
  
  final ControlPanel delegate;

  protected ValueConverter(ControlPanel delegate) {
    this.delegate = delegate;
  }

  public Object forward(Object value) {
    if (value != null) {
      if (value instanceof TaskProgress) {
        return ((TaskProgress)value).getLabel();
      } else {
        return value.toString();
      }
    }
    return null;
  }
  
  public Object backward(Object value) {
    if (value != null) {
      // Backward converts only TaskProgress values, to their text. Any other value gives null.
      if (value instanceof TaskProgress) return ((TaskProgress)value).getText();
    }
    return null;
  }
   
}
