/*
 * Builds and shows the main window on startup. run picks a look and feel for the platform,
 * initialises dialog bundles and the NetBeans look and feel, and exits when the JVM version is too
 * old. It then builds the application context and puts its menu bar and tabbed pane in a frame. It
 * restores the saved bounds or centres a default size, then swaps the splash for the frame. A
 * dialog and exit handle failures while building the context.
 */
package app.core;

import zenrero.MacHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.netbeans.swing.plaf.Startup;

public class AppLauncher implements Runnable {

	private final SplashWindow splash;
	private final RuntimeConfig config;
	private final BundleLoader bundleLoader;
	private final Settings settings;
	
	public AppLauncher(SplashWindow splash, RuntimeConfig config, BundleLoader bl, Settings settings) {
		this.splash = splash;
		this.config = config;
		this.bundleLoader = bl;
		this.settings = settings;
	}
	
	public void run() {
		LocaleProperties bundle = bundleLoader.getBundle("/bundles/zenrero");
		// On macOS the Quaqua look and feel is tried, and a failure only prints the stack trace;
		// other platforms load the ini file instead.
		if (SystemUtils.isMacOs()) {
			try {
				UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DialogUtils.loadIni(config.getIniFile());
		}

		DialogUtils.initBundles(bundleLoader);
		
		LookAndFeel laf = UIManager.getLookAndFeel();
		Startup.run(laf != null? laf.getClass() : null, 0, null);
		
		JFrame helper = new JFrame();
		
		String jvmVer = System.getProperty("java.vm.version");
		String minVer = "1.5";
		// The versions are compared as strings, so "1.5".compareTo("1.4.2") is positive and a
		// 1.4.2 JVM gets the dialog and exits with status 1.
		if (minVer.compareTo(jvmVer) > 0) {
			Object[] params = new Object[] { jvmVer, minVer };
			JOptionPane.showMessageDialog(helper, ComponentUtil.wrapMessage(bundleLoader.format(bundle, "main.message.jvm_bad_ver", params), helper), bundle.lookup("main.message.jvm_bad_ver_title"), JOptionPane.INFORMATION_MESSAGE);
			System.exit(1);
		}
			
		// An IllegalStateException anywhere in this block gets the running_err message; any other
		// Throwable gets the generic error with its message.
		try {
			AppContext c = new MainApplication(config, bundleLoader, settings);
			
			if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
				helper.setUndecorated(true);
				helper.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
			}

			helper.setJMenuBar(c.getMenuBar());
			// Closing does nothing by default so that MainWindowCloseHandler alone decides whether
			// and how the window closes.
			helper.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			helper.getContentPane().setLayout(new BorderLayout());
			helper.addWindowListener(new MainWindowCloseHandler(this, c));
			helper.setIconImage(Icons.appIcon);
			helper.setTitle("Zenrero");
			helper.getContentPane().add(c.getTabbedPane(), BorderLayout.CENTER);
			helper.validate();
			helper.pack();

			Rectangle r = c.getFilterManager().getWindowBounds();
			// Saved bounds are used only when both sides are positive; otherwise a default of
			// 885x725, clipped to the screen, is centred. On a 1280x800 screen that gives
			// x=(1280-885)/2=197 and y=(800-725)/2=37.
			if (r.width > 0 && r.height > 0) {
				UiUtil.fitWindowToScreen(helper, r);
			} else {
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				int w = Math.min(885, d.width);
				int h = Math.min(725, d.height);
				r.width = w;
				r.height = h;
				r.x = Math.max(0, (d.width - r.width) / 2);
				r.y = Math.max(0, (d.height - r.height) / 2);
	  			helper.setBounds(r);
			}
			
			if (SystemUtils.isMacOs()) {
				new MacHandler(c);
			}
			
			// The frame is shown before the splash is hidden and disposed, and the no-server check
			// is queued after both.
			helper.setVisible(true);
			splash.setVisible(false);
			splash.dispose();
			EventQueue.invokeLater(new NoServerDialogTask(c, bundleLoader, bundle));
		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(helper, ComponentUtil.wrapMessage(bundle.lookup("main.message.running_err"), helper), bundle.lookup("main.message.running_err_title"), JOptionPane.INFORMATION_MESSAGE);
			System.exit(1);
		} catch (Throwable e) {
			Object[] params = new Object[] { e.getMessage() };
			JOptionPane.showMessageDialog(helper, bundleLoader.format(bundle.lookup("main.message.err"), params), bundle.lookup("main.message.zenrero_err"), JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

}
