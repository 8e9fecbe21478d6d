/*
 * Builds a panel whose header holds a toggle icon followed by the first component of a
 * ComponentPair, and whose body holds the second component inside an etched border. The body is
 * attached to the panel only while it is expanded. Clicks on either the icon or the summary go to
 * one shared ClickToggle, which is built with this panel and the scroll pane. setExpanded attaches
 * or detaches the body, switches the icon between the TreeScrollPane's expandedIcon and
 * collapsedIcon fields, redoes the layout and queues a ScrollToOrigin for this panel.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CollapsiblePanel extends JPanel {

	private final ComponentPair source;

	final TreeScrollPane owner;

	private final JLabel toggleLabel;

	private final JPanel headerPanel;

	private final JPanel bodyPanel;

	/**
	 * Starts false, so the constructor leaves the body detached and shows the collapsed icon.
	 */
	boolean expanded = false;

	public CollapsiblePanel(TreeScrollPane scroll, ComponentPair pair) {
		super(new BorderLayout(0, 0));
		owner = scroll;
		source = pair;
		setOpaque(false);

		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		headerPanel.setOpaque(false);
		add(headerPanel, BorderLayout.NORTH);
		toggleLabel = new JLabel();
		// One listener serves both the icon and the summary, so a click on either toggles the
		// panel the same way.
		ClickToggle listener = new ClickToggle(this, scroll);
		toggleLabel.addMouseListener(listener);
		headerPanel.add(toggleLabel);
		headerPanel.add(Box.createHorizontalStrut(5));

		Component summary = pair.getFirst();
		summary.addMouseListener(listener);
		headerPanel.add(summary);
		bodyPanel = new JPanel(new BorderLayout(0, 0));
		bodyPanel.setOpaque(false);
		bodyPanel.add(Box.createHorizontalStrut(scroll.iconWidth() + 5),	//	Pad the details panel so it lines up under the summary
				BorderLayout.WEST);
		JPanel details = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		details.setOpaque(true);
		details.setBorder(UiConstants.etchedBorder);
		details.add(pair.getSecond());
		bodyPanel.add(details, BorderLayout.CENTER);

		// Needed here because expanded starts false, so setExpanded(false) would return early and
		// never set the icon.
		updateIcon();
	}

	public JPanel getHeaderPanel() {
		return headerPanel;
	}

	public JPanel getBodyPanel() {
		return bodyPanel;
	}

	public void setExpanded(boolean yes) {
		// An unchanged state returns at once, so repeated calls do no layout work and queue
		// nothing.
		if (expanded != yes) {
			expanded = yes;
			updateIcon();
			if (expanded) {
				if (bodyPanel.getParent() != this)
					this.add(bodyPanel, BorderLayout.CENTER);
			}
			else {
				if (bodyPanel.getParent() == this)
					this.remove(bodyPanel);
			}
			// Attaching or detaching the body changes the panel's preferred size, so the container
			// must lay out again.
			revalidate();
			// invokeLater puts this behind the events already waiting on the event queue, so it
			// runs after the revalidation queued above.
			EventQueue.invokeLater(new ScrollToOrigin(this));
		}
	}

	private void updateIcon() {
		if (expanded) {
			toggleLabel.setIcon(owner.expandedIcon);
		}
		else {
			toggleLabel.setIcon(owner.collapsedIcon);
		}
	}

}
