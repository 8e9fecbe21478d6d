package app.core;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * The active list of a tab: it fills the article menu of the menu bar and
 * its popup menu with its actions.
 */
public interface PdEventHandler extends MenuBuilderHandler {

	/** Returns true if the mouse event opens the popup menu. */
	default boolean isPopupEvent(MouseEvent event) {
		return event.isPopupTrigger();
	}

	/** Creates the popup menu with the actions of this list. */
	default JPopupMenu createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		handle(new MenuBuilder(popupMenu));
		return popupMenu;
	}
}
