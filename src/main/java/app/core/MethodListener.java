package app.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Connects the macOS application menu (Quit, About, Preferences) and the
 * opening of files from the Finder to methods of a target object. The Apple
 * classes are reached by reflection, so this class compiles and loads on
 * every platform.
 */
public class MethodListener implements InvocationHandler {

	/** The application object of com.apple.eawt, once created. */
	private static Object macApplication = null;

	/** Name of the ApplicationListener method this listener handles. */
	protected final String proxySignature;
	protected final Object target;
	protected final Method method;

	protected MethodListener(String proxySignature, Object target, Method handler) {
		this.proxySignature = proxySignature;
		this.target = target;
		this.method = handler;
	}

	public static void setQuitHandler(Object target, Method handler) {
		setHandler(new MethodListener("handleQuit", target, handler));
	}

	public static void setAboutHandler(Object target, Method handler) {
		setHandler(new MethodListener("handleAbout", target, handler));
		enableMenu("setEnabledAboutMenu");
	}

	public static void setPreferencesHandler(Object target, Method handler) {
		setHandler(new MethodListener("handlePreferences", target, handler));
		enableMenu("setEnabledPreferencesMenu");
	}

	public static void setFileHandler(Object target, Method handler) {
		setHandler(new FileNameMethodListener("handleOpenFile", target, handler));
	}

	/** Registers the listener as a proxy of com.apple.eawt.ApplicationListener. */
	private static void setHandler(MethodListener listener) {
		try {
			Class appClass = Class.forName("com.apple.eawt.Application");
			if (macApplication == null) {
				macApplication = appClass.getConstructor((Class[]) null).newInstance((Object[]) null);
			}
			Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
			Object proxy = Proxy.newProxyInstance(MethodListener.class.getClassLoader(),
					new Class[] { listenerClass }, listener);
			appClass.getDeclaredMethod("addApplicationListener", new Class[] { listenerClass })
					.invoke(macApplication, new Object[] { proxy });
		} catch (Exception e) {
			// not on macOS: there is nothing to connect to
		}
	}

	private static void enableMenu(String methodName) {
		try {
			macApplication.getClass().getDeclaredMethod(methodName, new Class[] { boolean.class })
					.invoke(macApplication, new Object[] { Boolean.TRUE });
		} catch (Exception e) {
			// not on macOS
		}
	}

	/**
	 * Calls the target method for the given event; returns true if the event
	 * was handled.
	 */
	public boolean handle(Object event) throws Exception {
		Object result = method.invoke(target, (Object[]) null);
		return result == null || Boolean.valueOf(result.toString()).booleanValue();
	}

	public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
		if (proxySignature.equals(called.getName()) && args != null && args.length == 1) {
			boolean handled = handle(args[0]);
			try {
				args[0].getClass().getDeclaredMethod("setHandled", new Class[] { boolean.class })
						.invoke(args[0], new Object[] { Boolean.valueOf(handled) });
			} catch (Exception e) {
				// the event cannot be marked
			}
		}
		return null;
	}
}
