/*
 * Places the components of a container as a tree of anchors. On each call, arrange resets every
 * component to its preferred size, widens or heightens it to match components whose handler has
 * the same file, and links it under the anchor named by its CellConstraints. Components with no
 * usable anchor are roots at 0,0, and place positions their descendants depth first, growing the
 * covered area. Nothing is cached, so preferredLayoutSize and layoutContainer each redo the whole
 * pass.
 */
package app.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * Lays out a bar of buttons. Each component is placed against another one as its
 * {@link CellConstraints} say (one without constraints starts the bar); the buttons of a
 * {@link SizeGroup} get the same size. The bar sits in the top left corner of the container.
 */
public class ButtonBarLayout implements LayoutManager2 {
	/**
	 * Base spacing in pixels; CellConstraints.gap takes a percent of it, e.g. gap 10 with c.gap 50
	 * gives 5.
	 */
	private int gap = 0;
	/** The ComponentBounds of each component: its place in the tree of anchors and its bounds. */
	private final HashMap bounds = new HashMap();
	/**
	 * Holds only CellConstraints values; addLayoutComponent drops any other constraint object.
	 */
	private final HashMap constraints = new HashMap();

	public void setGap(int gap) {
		this.gap = gap;
	}

	public SizeGroup createSizeGroup() {
		return new SizeGroup(this);
	}

	/**
	 * Creates the node lazily; it stays in the map until removeLayoutComponent.
	 */
	ComponentBounds boundsOf(Component comp) {
		ComponentBounds node = (ComponentBounds) bounds.get(comp);
		if (node == null) {
			node = new ComponentBounds();
			node.component = comp;
			bounds.put(comp, node);
		}
		return node;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof CellConstraints) constraints.put(comp, constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		bounds.remove(comp);
		constraints.remove(comp);
	}

	/** Sizes and places the components from their anchors on; returns the area they cover. */
	private Rectangle arrange(Container parent) {
		int count = parent.getComponentCount();
		for (int i = 0; i < count; i++) {
			ComponentBounds node = boundsOf(parent.getComponent(i));
			node.size = node.component.getPreferredSize();
			// Clears the links of the previous pass, so a changed anchor never leaves a stale
			// child.
			node.parent = null;
			node.children = new Vector();
		}
		for (int i = 0; i < count; i++) {
			ComponentBounds node = boundsOf(parent.getComponent(i));
			// Runs only for a node with a handler, and the node matches itself.
			for (int j = 0; node.handler != null && j < count; j++) {
				ComponentBounds other = boundsOf(parent.getComponent(j));
				if (other.handler == null || other.handler.file != node.handler.file) continue;
				Dimension d = other.component.getPreferredSize();
				if ((node.handler.index & 1) != 0) node.size.width = Math.max(node.size.width, d.width);
				if ((node.handler.index & 2) != 0) node.size.height = Math.max(node.size.height, d.height);
			}
			CellConstraints c = (CellConstraints) constraints.get(node.component);
			// An anchor outside this container is ignored, so the component becomes a root.
			if (c != null && c.anchor.getParent() == parent) {
				node.parent = boundsOf(c.anchor);
				node.parent.children.add(node);
			}
		}
		Rectangle area = null;
		for (int i = 0; i < count; i++) {
			ComponentBounds node = boundsOf(parent.getComponent(i));
			if (node.parent == null) {
				// Every root starts at the origin, and its descendants are placed relative to it.
				node.setBounds(0, 0, node.size.width, node.size.height);
				area = place(node, area == null ? new Rectangle(node) : area.union(node));
			}
		}
		// An empty container covers a zero rectangle.
		return area == null ? new Rectangle() : area;
	}

	/** Places the components anchored on node, and theirs; returns area grown by them. */
	private Rectangle place(ComponentBounds node, Rectangle area) {
		for (int i = 0; i < node.children.size(); i++) {
			ComponentBounds child = (ComponentBounds) node.children.get(i);
			CellConstraints c = (CellConstraints) constraints.get(child.component);
			int w = child.size.width, h = child.size.height, space = gap * c.gap / 100;
			// By default the child is centered on the anchor, e.g. anchor x 0 width 100 with child
			// width 40 gives x 30.
			int x = node.x + (node.width - w) / 2, y = node.y + (node.height - h) / 2;
			if (c.anchorSide == SwingConstants.EAST || c.anchorSide == SwingConstants.WEST) {
				// anchorSide picks which edge of the anchor to start from; side then puts the
				// child before that edge (EAST) or after it (WEST), with the gap between.
				x = c.anchorSide == SwingConstants.EAST ? node.x + node.width : node.x;
				x = c.side == SwingConstants.EAST ? x - space - w : x + space;
				if (c.align == SwingConstants.NORTH) y = node.y;
				else if (c.align == SwingConstants.SOUTH) y = node.y + node.height - h;
			} else {
				y = c.anchorSide == SwingConstants.SOUTH ? node.y + node.height : node.y;
				y = c.side == SwingConstants.SOUTH ? y - space - h : y + space;
				if (c.align == SwingConstants.WEST) x = node.x;
				else if (c.align == SwingConstants.EAST) x = node.x + node.width - w;
			}
			child.setBounds(x, y, w, h);
			// Recurses into the child's own children, so deeper anchors see its final bounds.
			area = place(child, area.union(child));
		}
		return area;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Rectangle area = arrange(parent);
			return new Dimension(area.width + insets.left + insets.right, area.height + insets.top + insets.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The layout does not shrink, so the minimum is the preferred size.
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Rectangle area = arrange(parent);
			for (int i = 0; i < parent.getComponentCount(); i++) {
				ComponentBounds node = boundsOf(parent.getComponent(i));
				// Children can land at negative coordinates, such as left of a root, so every
				// bound is shifted by the area's origin to put its top left at the insets.
				node.component.setBounds(node.x - area.x + insets.left, node.y - area.y + insets.top, node.width, node.height);
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
