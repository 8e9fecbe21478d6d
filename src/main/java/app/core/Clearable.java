package app.core;

/**
 * An instance whose contents can be cleared.
 */
public interface Clearable {
  public void clear();
}
