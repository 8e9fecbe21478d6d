package app.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
  /** Dialog owner. */
  final FilterDialog owner;

  /**
   * Creates new window close handler.
   * @param owner dialog owner
   */
  WindowCloseHandler(final FilterDialog owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e) {
    owner.onClose();
  }
}
