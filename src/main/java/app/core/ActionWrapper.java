/*
 * Adapts a BaseSearchPanel to a Swing Action: any button or menu item built from it hands the
 * unchanged event to the panel's actionPerformed.
 */
package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// forwards action events to the wrapped panel
public class ActionWrapper extends AbstractAction {
    final BaseSearchPanel action;

    public ActionWrapper(BaseSearchPanel action) {
        super();
        this.action = action;
    }

    public ActionWrapper(BaseSearchPanel action, String name, Icon icon) {
        super(name, icon);
        this.action = action;
    }

    public void actionPerformed(ActionEvent event) {
        action.actionPerformed(event);
    }
}
