/*
 * Extends Rectangle with public, mutable fields linking a node to its parent, child vector,
 * component, size, handler and style.
 */
package app.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

public final class ComponentBounds extends Rectangle {
  protected ComponentBounds() {
    super();
  }

  public ComponentBounds parent;
  public Component component;
  public Dimension size;
  public Vector children;
  public SizeGroupMember handler;
  public Counts style;
}
