/*
 * Opens URLs through MRJFileUtils.openURL, which is looked up by reflection once in the
 * constructor; if the class or method is missing, construction fails with AppException. openUrl
 * calls the static method with a null receiver and wraps any failure in CommandException. As a
 * KeyValueStore it ignores the key and lists one entry.
 */
package app.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Browser opener for MacOS. Uses default browser.
 */
public class MacBrowserOpener implements KeyValueStore {

  private Method openUrlMethod;

  public MacBrowserOpener() throws AppException {
    try {
      Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
      openUrlMethod = clazz.getDeclaredMethod("openURL", new Class[] { String.class } );
    }
    catch(Exception x) {
      throw new AppException(x);
    }
  }

  public void openUrl(String urlStr) throws CommandException {
    try {
      openUrlMethod.invoke(null, new Object[] { urlStr });
    }
    catch(Exception x) {
      throw new CommandException(x);
    }
  }


  // --- KeyValueStore ---

  public void put(String key, String value) throws CommandException {
    // The key is ignored; the value is treated as the URL to open.
    openUrl(value);
  }

  public List getEntries() {
    List entries = new ArrayList(1);
    // Fixed single entry, because this opener can only use the system default browser.
    entries.add("Default");
    return entries;
  }


}
