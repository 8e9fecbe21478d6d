/*
 * Sizes itself to its text plus the border insets and paints the text at the font ascent below the
 * top inset, underlined one pixel under the baseline. The mouse and key handlers attached in the
 * constructor are given this link, and activate sends one ActionEvent to every registered
 * listener.
 */
package app.core;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * A button drawn as an underlined link text. Clicking it, or pressing Enter or
 * Space while it has the focus, fires its action.
 */
public class OptionsLink extends JComponent {

	private final String text;
	/**
	 * Null until set, so events carry a null command by default.
	 */
	private String actionCommand = null;
	private final EventListenerList actionListeners = new EventListenerList();

	public OptionsLink(String text) {
		this.text = text;
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		// These insets enter the preferred size and offset the painted text.
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setFocusable(true);
		addMouseListener(new ButtonMouseHandler(this));
		addKeyListener(new ActivationKeyListener(this));
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class, l);
	}

	/** Fires the action of this link. */
	public void activate() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
		// Every listener receives the same event object.
		ActionListener[] listeners = (ActionListener[]) actionListeners.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].actionPerformed(e);
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		Insets insets = getInsets();
		return new Dimension(fm.stringWidth(text) + insets.left + insets.right,
				fm.getHeight() + insets.top + insets.bottom);
	}

	/**
	 * Layouts that honor the maximum size won't stretch the link past its text.
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		Insets insets = getInsets();
		int y = insets.top + fm.getAscent();
		int width = fm.stringWidth(text);
		// A disabled link uses the look and feel's disabled label color, falls back to the
		// foreground if there is none, and loses its underline.
		Color color = isEnabled() ? getForeground() : UIManager.getColor("Label.disabledForeground");
		g.setFont(getFont());
		g.setColor(color != null ? color : getForeground());
		g.drawString(text, insets.left, y);
		if (isEnabled())
			g.drawLine(insets.left, y + 1, insets.left + width - 1, y + 1);
	}
}
