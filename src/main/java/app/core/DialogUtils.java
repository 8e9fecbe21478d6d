package app.core;

import java.lang.reflect.Method;

import javax.swing.UIManager;

/**
 * Static helpers that prepare Swing before the first window opens: the look
 * and feel, and the texts of the standard dialogs.
 */
public final class DialogUtils {

	private DialogUtils() {}

	/**
	 * Sets the look and feel of the settings: the system's, or the named class,
	 * running the initializers around it.
	 */
	public static void loadIni(LookAndFeelSettings settings) {
		try {
			invoke(settings.getPreInitializer());
			if (settings.isUseSystem())
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			else if (!TextUtils.isEmpty(settings.getClassName()))
				UIManager.setLookAndFeel(settings.getClassName());
			invoke(settings.getInitializer());
			invoke(settings.getPostInitializer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Runs a static method given as "package.Class.method()"; nothing if empty. */
	private static void invoke(String call) throws Exception {
		if (TextUtils.isEmpty(call))
			return;
		String name = call.endsWith("()") ? call.substring(0, call.length() - 2) : call;
		int dot = name.lastIndexOf('.');
		Method m = Class.forName(name.substring(0, dot)).getMethod(name.substring(dot + 1));
		m.invoke(null);
	}

	/** Gives the buttons of the standard option dialogs the texts of the form bundle. */
	public static void initBundles(BundleLoader bundles) {
		LocaleProperties form = bundles.getBundle("/bundles/form");
		UIManager.put("OptionPane.okButtonText", form.lookup("button.ok.name"));
		UIManager.put("OptionPane.cancelButtonText", form.lookup("button.cancel.name"));
	}
}
