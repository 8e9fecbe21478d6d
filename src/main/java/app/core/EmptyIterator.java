/*
 * Iterator over no elements: hasNext is always false, next always throws NoSuchElementException,
 * and remove is unsupported.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class EmptyIterator implements Iterator {
  EmptyIterator() {
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public Object next() {
    throw new NoSuchElementException("No more elements.");
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("remove() not supported.");
  }
}
