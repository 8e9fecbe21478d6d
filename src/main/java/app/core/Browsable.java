/*
 * Contract for a browsable view: component, title, active flag, settings, item groups.
 */
package app.core;

import java.awt.Component;

public interface Browsable {
    public Component getView();

    public String getTitle();

    public boolean isActive();

    public BundleLoader getSettings();

    public NamedItemList[] getGroups();
}
