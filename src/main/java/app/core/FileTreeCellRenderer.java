/*
 * Tree cell renderer that starts from the default label for each cell and then swaps in an icon
 * chosen by the state of its FileNode.
 */
package app.core;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FileTreeCellRenderer extends DefaultTreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    JLabel component = (JLabel) super.getTreeCellRendererComponent(tree, value,
        selected, expanded, leaf, row,
        hasFocus);
    // Every value in the tree must be a FileNode, or this cast throws ClassCastException.
    FileNode node = (FileNode) value; // current node
    // The checks run in order and the first match wins, so an accessed root child shows the
    // waiting icon whatever else holds. A node that matches neither check and has a null icon
    // keeps the default renderer's icon.
    if (node.isRootChild() && node.isAccessed()) {
      component.setIcon(WAITING_ICON);
    } else if (node.isLoaded()) {
      component.setIcon(ERROR_ICON);
    } else {
      Icon icon = node.getIcon();
      if (icon != null) {
        component.setIcon(icon);
      }
    }
    return component;
  }

  /**
   * Both icons load once, when the class initializes, and every cell shares them.
   */
  private static final ImageIcon WAITING_ICON = new ImageIcon(UiUtil.loadCachedImage("/resources/waiting.gif"));
  private static final ImageIcon ERROR_ICON = new ImageIcon(UiUtil.loadCachedImage("/resources/download_error.png"));
}
