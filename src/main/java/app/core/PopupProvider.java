/*
 * Decides whether a mouse event is handled and supplies a popup menu.
 */
package app.core;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public interface PopupProvider
{
    boolean handleMouse(MouseEvent e);

    JPopupMenu getPopupMenu();
}
