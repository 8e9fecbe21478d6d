package app.core;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Fills either a menu or a popup menu, so that one handler builds both.
 */
public class MenuBuilder {

	private JMenu menu = null;
	private JPopupMenu popupMenu = null;

	public MenuBuilder() {}

	public MenuBuilder(JMenu menu) {
		setMenu(menu);
	}

	public MenuBuilder(JPopupMenu popupMenu) {
		setMenu(popupMenu);
	}

	public void setMenu(JMenu menu) {
		this.menu = menu;
		this.popupMenu = null;
	}

	public void setMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
		this.menu = null;
	}

	public void add(JMenuItem item) {
		if (popupMenu != null)
			popupMenu.add(item);
		else
			menu.add(item);
	}

	/** Returns true if this builder fills a popup menu. */
	public boolean isPopup() {
		return popupMenu != null;
	}

	public int getItemCount() {
		return popupMenu != null ? popupMenu.getComponentCount() : menu.getItemCount();
	}

	public void addSeparator() {
		if (popupMenu != null)
			popupMenu.addSeparator();
		else
			menu.addSeparator();
	}
}
