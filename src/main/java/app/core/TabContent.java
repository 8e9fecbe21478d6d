/*
 * Contract for a component shown as a tab: its title and icon, row line painting, reload and
 * refresh, the active list, and a close check that refuses by throwing LoadException.
 */
package app.core;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface TabContent {
 public abstract JComponent asComponent();
 public abstract void setPaintRowLines(boolean paintRowLines);
 public abstract void reload();
 public abstract PdEventHandler getActiveList();
 public abstract String getTabTitle();
 public abstract Icon getTabIcon();
 public abstract void addPropertyChangeListener(PropertyChangeListener l);
 public abstract void removePropertyChangeListener(PropertyChangeListener l);
 public abstract void confirmClose() throws LoadException;
 public abstract void refresh();
}
