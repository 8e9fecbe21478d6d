/*
 * Accepts every plain file, but only directories named data or tmp (any case) or whose names start
 * with server.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {

  final Settings root;

  DirectoryFilter(Settings root) {
    super();
    this.root = root;
  }

  public boolean accept(File file) {
    boolean res;
    if (file.isDirectory()) {
      String name = file.getName();
      // For example, a directory named SERVER01 passes, while logs is rejected.
      res = "data".equalsIgnoreCase(name) || "tmp".equalsIgnoreCase(name)
          || TextUtils.startsWithIgnoreCase(name, "server");
    } else {
      res = true;
    }
    return res;
  }

}
