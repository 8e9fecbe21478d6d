/*
 * Keeps the menu bar's downloads-tab and unpack-tab check items in step with settings by
 * re-reading the matching setting whenever that property changes.
 */
package app.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class TabVisibilityListener
    implements PropertyChangeListener {

    final MainMenuBar owner;

    TabVisibilityListener(MainMenuBar owner) {
	this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent event) {
	String property = event.getPropertyName();

	// Property names are compared by reference, so only these exact interned literals match, and
	// any other property is ignored.
	if (property == "showDownloadsTab") {
	    MainMenuBar.setCheckedIfChanged(owner.downloadsTabItem, owner.settings.isShowDownloadsTab());
	}
	else if (property == "showUnpackTab") {
	    MainMenuBar.setCheckedIfChanged(owner.unpackTabItem, owner.settings.isShowUnpackTab());
	}
    }
}
