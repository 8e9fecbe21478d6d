/*
 * A progress bar whose preferred width is fixed at 150 while its height stays the default.
 */
package app.core;

import java.awt.Dimension;

import javax.swing.JProgressBar;

class WideProgressBar extends JProgressBar {
	
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.width = 150;
		return size;
	}
	
}
