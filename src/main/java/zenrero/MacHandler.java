/*
 * Registers four public methods of this object, found by name through reflection, as the MacOS
 * quit, about, preferences and file-open handlers. Each event is forwarded to the menu bar or
 * tabbed pane held by the shared AppContext.
 */
package zenrero;

import java.io.File;

import app.core.AppContext;
import app.core.MethodListener;
import app.core.SystemUtils;
import app.core.TextUtils;

/**
 * Handle a few MacOS-specific events.
 */
public class MacHandler {

  private final AppContext controller;

  public MacHandler(final AppContext controller) {
    assert (SystemUtils.isMacOs());
    this.controller = controller;
    try {
      // A null parameter-type array finds the no-argument method by name. A missing method throws,
      // and the catch below then skips every later registration.
      MethodListener.setQuitHandler(this, this.getClass().getDeclaredMethod("q", (Class[]) null));
      MethodListener.setAboutHandler(this, this.getClass().getDeclaredMethod("a", (Class[]) null));
      MethodListener.setPreferencesHandler(this, this.getClass().getDeclaredMethod("p", (Class[]) null));
      MethodListener.setFileHandler(this, this.getClass().getDeclaredMethod("o", String.class));
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called reflectively through MethodListener.
   */
  public void q() {
    controller.getMenuBar().onExit();
  }

  /**
   * Called reflectively through MethodListener.
   */
  public void a() {
    controller.getMenuBar().onAbout();
  }

  /**
   * Called reflectively through MethodListener.
   */
  public void p() {
    controller.getMenuBar().onSettings();
  }

  /**
   * Called reflectively through MethodListener; opens an existing .nzb file.
   */
  public void o(final String path) {
    // Matching ignores case, so "Show.NZB" passes, while an empty path or "show.txt" is dropped
    // silently.
    if (!TextUtils.isEmpty(path) && TextUtils.endsWithIgnoreCase(path, ".nzb")) {
      final File file = new File(path);
      if (file.exists()) {
        controller.getTabbedPane().openDroppedFiles(new File[] { file });
      }
    }
  }
}
