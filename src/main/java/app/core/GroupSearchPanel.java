/*
 * Options page whose apply() copies the binaries-only checkbox and the newsgroup path field into
 * prefs, then refreshes the main view, but only when either value differs from prefs.
 */
package app.core;

import java.awt.Component;

public class GroupSearchPanel extends SearchOptionsPanel implements ApplyablePage
{
	private boolean changed = false;

	public GroupSearchPanel( AppContext context )
	{
		super( context );
	}

	public boolean isChanged()
	{
		return changed;
	}

	public String getTitle()
	{
		return bundle.lookup( "dialog.group_search.label.title_opt" );
	}

	public boolean isActive()
	{
		return true;
	}

	public Component getView()
	{
		return this;
	}

	public BundleLoader getSettings()
	{
		return settings;
	}

	public NamedItemList[] getGroups()
	{
		return groups;
	}

	public void apply()
	{
		boolean checked = showBinButton.isSelected();
		String group = pathField.getText();
		// Null and empty paths compare equal here. Once changed is set it stays true, and nothing
		// in this class resets it.
		if ( checked != prefs.isShowBinariesOnly() || ! TextUtils.equalsNullSafe( group, prefs.getBinaryNewsgroups() ) )
		{
			changed = true;
			prefs.setShowBinariesOnly( checked );
			prefs.setBinaryNewsgroups( group );
			prefs.refreshMain();
		}
	}
}
