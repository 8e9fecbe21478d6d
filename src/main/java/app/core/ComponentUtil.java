package app.core;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers for Swing components: message texts, shortcuts, button
 * bars, table columns and the busy cursor.
 */
public final class ComponentUtil {

	/** Width in pixels to which message texts are wrapped. */
	private static final int MESSAGE_WIDTH = 400;

	private ComponentUtil() {}

	/**
	 * Breaks a message text into lines that fit the width of a message dialog,
	 * at word boundaries, for the font of the option pane.
	 */
	public static String wrapMessage(String text, Component c) {
		// A null text gives null.
		if (text == null)
			return null;
		// The option pane font is used first, then the component's font. With neither, the text is
		// returned unwrapped.
		Font font = UIManager.getFont("OptionPane.messageFont");
		if (font == null)
			font = c.getFont();
		if (font == null)
			return text;
		FontMetrics fm = c.getFontMetrics(font);
		StringBuffer result = new StringBuffer(text.length() + 16);
		// Delimiters are returned as tokens, so each newline, including those of blank lines, is
		// copied as it is.
		StringTokenizer lines = new StringTokenizer(text, "\n", true);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			if (line.equals("\n")) {
				result.append('\n');
				continue;
			}
			int width = 0;
			StringTokenizer words = new StringTokenizer(line, " ");
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				int w = fm.stringWidth(word);
				// The first word of a line is never moved, even if it is wider than 400. For
				// example, width 380 plus a space of 4 plus a word of 30 gives 414, so the word
				// starts a new line.
				if (width > 0 && width + fm.charWidth(' ') + w > MESSAGE_WIDTH) {
					result.append('\n');
					width = 0;
				} else if (width > 0) {
					result.append(' ');
					width += fm.charWidth(' ');
				}
				result.append(word);
				width += w;
			}
		}
		return result.toString();
	}

	/**
	 * Returns the key stroke of a shortcut setting such as "ctrl F" or
	 * "shift ENTER", or <code>null</code> if it is empty or invalid.
	 */
	public static KeyStroke toKeyStroke(String s) {
		return TextUtils.isEmpty(s) ? null : KeyStroke.getKeyStroke(s);
	}

	/** Shows the shortcut of a component in its tool tip. */
	public static void setAccelerator(JComponent c, KeyStroke ks) {
		if (ks == null)
			return;
		String tip = c.getToolTipText();
		// The stroke is rebuilt from key code and modifiers so its text has the "pressed" form.
		// Dropping "pressed " leaves text such as "ctrl F".
		String key = KeyStroke.getKeyStroke(ks.getKeyCode(), ks.getModifiers()).toString().replace("pressed ", "");
		c.setToolTipText(TextUtils.isEmpty(tip) ? key : tip + " (" + key + ")");
	}

	/** Makes a column as wide as its widest cell, and keeps it so. */
	public static void fixColumnWidth(GridTable table, int column) {
		table.getColumn2(column).setFixedWidth(true);
	}

	/** Creates a bar to which buttons are added from left to right. */
	public static JComponent createBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bar.setOpaque(false);
		return bar;
	}

	/** Adds a button to a bar, with a small gap after the buttons before it. */
	public static void addToBar(JComponent bar, AbstractButton button) {
		// A strut goes only between buttons, never before the first one.
		if (bar.getComponentCount() > 0)
			bar.add(Box.createHorizontalStrut(4));
		bar.add(button);
	}

	/** Adds a gap to a bar that keeps the following buttons apart. */
	public static void addGlue(JComponent bar) {
		bar.add(Box.createHorizontalStrut(16));
	}

	/** Closes the group of buttons added to a bar so far, with a gap before what follows. */
	public static void endGroup(JComponent bar) {
		addGlue(bar);
	}

	/** Centers a dialog over a component, or on the screen. */
	public static void positionDialog(Window dialog, Component c) {
		dialog.setLocationRelativeTo(c);
	}

	/** Scrolls a tree so that the rows from first to last are visible, as far as they fit. */
	public static void scrollRowsToVisible(JTree tree, int first, int last) {
		Rectangle r = tree.getRowBounds(first);
		Rectangle end = tree.getRowBounds(last);
		// Nothing scrolls when the first row has no bounds. If only the last row has none, the
		// first row is scrolled to alone.
		if (r == null)
			return;
		if (end != null)
			r = r.union(end);
		Rectangle visible = tree.getVisibleRect();
		// The height is capped at the visible height so the top of the range stays in view.
		if (r.height > visible.height)
			r.height = visible.height;
		tree.scrollRectToVisible(r);
	}

	/** Shows the wait cursor over the window of a component. */
	public static void beginBusy(Component c) {
		// The component may itself be the window. Without a window, nothing changes.
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w != null)
			w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** Restores the cursor of the window of a component. */
	public static void endBusy(Component c) {
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w != null)
			w.setCursor(null);
	}

	/** Restores the cursor of every window, after a modal dialog. */
	public static void restoreCursor() {
		// Every window is reset, including those beginBusy never touched.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			windows[i].setCursor(null);
	}
}
