package app.core;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The window shown while the program starts: logo, version and copyright.
 */
public class SplashWindow extends JWindow {

	public SplashWindow(BundleLoader loader) {
		LocaleProperties bundle = loader.getBundle("/bundles/zenrero");

		JPanel panel = new JPanel(new BorderLayout(0, 4));
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		panel.add(new ImagePanel("/resources/zenrero_logo.png"), BorderLayout.NORTH);
		panel.add(new JLabel(VersionText.buildVersionString(loader, bundle, (short) 2, (short) 0, (short) 0, false)),
				BorderLayout.CENTER);
		panel.add(new JLabel(bundle.lookup("dialog.splash.label.c1") + ' ' + bundle.lookup("dialog.splash.label.c2")),
				BorderLayout.SOUTH);
		getContentPane().add(panel);
	}
}
