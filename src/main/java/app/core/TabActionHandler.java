package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.netbeans.swing.tabcontrol.event.TabActionEvent;

/**
 * Closes a tab of the main panel when its close button is pressed, after the
 * tab has confirmed it.
 */
class TabActionHandler implements ActionListener {
	final MainPanel owner;

	TabActionHandler(MainPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		if (!(e instanceof TabActionEvent) || !TabbedContainer.COMMAND_CLOSE.equals(e.getActionCommand())) {
			return;
		}
		TabActionEvent event = (TabActionEvent) e;
		event.consume();
		int index = event.getTabIndex();
		if (index < 0 || index >= owner.tabs.getTabCount()) {
			return;
		}
		TabContent tab = owner.getTab(index);
		try {
			tab.confirmClose();
		} catch (LoadException ex) {
			return;
		}
		owner.closeTab(tab);
		owner.tabs.getModel().removeTab(index);
	}
}
