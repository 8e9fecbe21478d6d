package app.core;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class TreeScrollPane extends JScrollPane implements UiConstants {
	
	/**
	 * A list of pairs of components conisting of an header component that is
	 * completely visible at all times and a body component thats visibility
	 * depends on the expansion state of the header component.
	 * @see #rowPanel
	 */
	final ArrayList rows = new ArrayList(16);
	final Icon collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
	final Icon expandedIcon = UIManager.getIcon("Tree.expandedIcon");
	
	private final ScrollablePanel rowPanel = new ScrollablePanel(this);
	
	public TreeScrollPane() {
		super();
		getViewport().setView(rowPanel);
	}
	
	public Dimension getPreferredSize() {
		// reckon component size
		ArrayList rows = this.rows;
		int headerWidth = 0, bodyWidth = 0;
		int headerHeight = 0, bodyHeight = 0;
		int totalHeight = 0, maxHeight = 0;
		for (int i = rows.size() - 1; i >= 0; i--) {
			CollapsiblePanel panel = (CollapsiblePanel) rows.get(i);
			Dimension headerSize = panel.getHeaderPanel().getPreferredSize();
			headerWidth = Math.max(headerWidth, headerSize.width);
			headerHeight = headerSize.height;
			totalHeight += headerHeight;
			Dimension bodySize = panel.getBodyPanel().getPreferredSize();
			bodyWidth = Math.max(bodyWidth, bodySize.width);
			bodyHeight = bodySize.height;
			maxHeight = Math.max(maxHeight, headerHeight + bodyHeight);
		}
		if (headerWidth < bodyWidth)
			headerWidth = bodyWidth;
		if (totalHeight < maxHeight)
			totalHeight = maxHeight;
		// build with insets
		Insets insets = getInsets();
		headerWidth += insets.left + insets.right;
		totalHeight += insets.top + insets.bottom;
		// row panel has additional indent
		insets = rowPanel.getInsets(insets);
		headerWidth += insets.left + insets.right;
		totalHeight += insets.top + insets.bottom;
		// add scroll bar
		headerWidth += this.getVerticalScrollBar().getPreferredSize().width;
		// done
		return new Dimension(headerWidth, totalHeight);
	}
	
	/**
	 * Returns the width of the largest header icon in the current scroll pane.
	 * The method never returns a negative number.
	 */
	final int iconWidth() {
		return Math.max(
			Math.max(0, collapsedIcon.getIconWidth()),
			expandedIcon.getIconWidth());
	}
	
	/**
	 * Appends a row for a pair of components.
	 * @param pair a row filled with components.
	 */
	public void addRow(ComponentPair pair) {
		// append pair of components
		CollapsiblePanel panel = new CollapsiblePanel(this, pair);
		rows.add(panel);
		rowPanel.add(panel);
	}

}
