/*
 * Holds look-and-feel preferences and keeps them in step with the configuration through
 * TaskListener callbacks. onIniLoaded reads the "LookAndFeel" section, and onConfigWritten writes
 * the same five keys back to it. Only useSystem and className have setters. The three initializer
 * strings change only when the configuration is loaded.
 */
package app.core;

import java.io.IOException;

public class LookAndFeelSettings implements TaskListener {

    // UI
    private boolean useSystem = true;
    private String className = null;
    private String preInitializer = null;
    private String initializer = null;
    private String postInitializer = null;

    public boolean isUseSystem() {
        return useSystem;
    }

    public void setUseSystem(boolean val) {
        useSystem = val;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String val) {
        className = val;
    }

    public String getPreInitializer() {
        return preInitializer;
    }

    public String getInitializer() {
        return initializer;
    }

    public String getPostInitializer() {
        return postInitializer;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void onIniLoaded(IniConfig config) {
        SettingsStore node = config.getSection("LookAndFeel");
        // When a key is absent, the defaults are to use the system look and feel with no class
        // name or initializers.
        useSystem = node.getBoolean("useSystem", true);
        className = node.getString("className", (String) null);
        preInitializer = node.getString("preInitializer", (String) null);
        initializer = node.getString("initializer", (String) null);
        // Only on Windows does a missing postInitializer default to a font-size initializer
        // expression. Elsewhere it stays null.
        postInitializer = node.getString("postInitializer", SystemUtils.isWindows() ?
            "com.ixnetro.swing.SystemFontSizeInitializer.init()" : null);
    }

    public void onConfigWritten(ConfigWriter conf) throws IOException {
        // The keys match those read in onIniLoaded, so the values written here are what the next
        // load picks up.
        conf.beginSection("LookAndFeel");
        conf.write("useSystem", useSystem);
        conf.write("className", className);
        conf.write("preInitializer", preInitializer);
        conf.write("initializer", initializer);
        conf.write("postInitializer", postInitializer);
    }
}
