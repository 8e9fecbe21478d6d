package app.core;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that keeps the resource loader it formats its texts with.
 */
public class BasePanel extends JPanel {

	/** The resource loader. */
	protected final BundleLoader owner;

	public BasePanel(BundleLoader owner, LayoutManager layout) {
		super(layout);
		this.owner = owner;
	}
}
