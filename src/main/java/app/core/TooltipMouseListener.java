/*
 * Copies a hovered component's tooltip text into a TextSink when the mouse enters, and writes null
 * when it exits.
 */
package app.core;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class TooltipMouseListener extends MouseAdapter {

	private final TextSink tooltipHost;

	public TooltipMouseListener(TextSink tooltipHost) {
		this.tooltipHost = tooltipHost;
	}

	public void mouseEntered(MouseEvent e) {
		Component component = e.getComponent();
		if (component instanceof JComponent) {
			String toolTip = ((JComponent) component).getToolTipText();
			// Tooltips that TextUtils.isEmpty rejects are not written, so the sink keeps its
			// earlier text.
			if (!TextUtils.isEmpty(toolTip))
				tooltipHost.write(toolTip);
		}
	}

	public void mouseExited(MouseEvent e) {
		tooltipHost.write(null);
	}

}
