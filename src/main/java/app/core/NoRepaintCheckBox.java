package app.core;

import javax.swing.JCheckBox;

/**
 * A check box used as a rubber stamp to paint cells: it never repaints or
 * revalidates itself.
 */
public class NoRepaintCheckBox extends JCheckBox {

	public NoRepaintCheckBox() {
		setOpaque(false);
	}

	public void repaint(long tm, int x, int y, int width, int height) {}

	public void repaint() {}

	public void revalidate() {}
}
