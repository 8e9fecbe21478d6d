/*
 * An empty class whose no-argument constructor does nothing.
 */
package app.core;

class EmptyMarker {

  EmptyMarker() {
  }

}
