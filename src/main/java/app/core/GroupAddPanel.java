/*
 * Form page that asks for the name of a newsgroup to add to a given server. The prompt shows the
 * server's text and wraps to the width of the 30-column name field. apply validates the trimmed
 * name, adds the group to the server and stores the resulting progress entry for getGroup. It then
 * notifies listeners that the server changed. The page reports itself active and supplies no item
 * groups.
 */
package app.core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GroupAddPanel extends JPanel implements Icons, UiConstants, ApplyablePage
{
	protected final AppContext app;

	protected final BundleLoader bundleFactory;
	protected final LocaleProperties bundle;
	protected final NewsServer group;
	protected final JTextField nameField;
	/**
	 * Only the first slot is filled, with the server's text, for the label format.
	 */
	protected final Object[] args=new Object[2];
	protected TaskProgress entry = null;

	public GroupAddPanel(AppContext app, NewsServer group)
	{
		this.app = app;
		this.group = group;

		bundleFactory = app.getBundles();
		bundle = bundleFactory.getBundle("/bundles/zenrero");

		setLayout(new FormLayout("cols=1, padx=0, pady=2, halign=left"));
		setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

		args[0]=group.toString();
		WrappingLabel nameLabel = new WrappingLabel(bundleFactory.format(bundle.lookup("dialog.group_add.label.name"), args));

		add(nameLabel);

		//name
		nameField = new JTextField();
		nameField.setColumns(30);
		nameField.setMargin(insets);
		add(nameField);
		// Done after the field is created so the label wraps to the field's preferred width.
		nameLabel.setWrapWidth(nameField.getPreferredSize().width);
	}

	/** Returns the entry of the added newsgroup. */
	public TaskProgress getGroup()
	{
		// Null until apply succeeds.
		return entry;
	}

	public void apply() throws DataException
	{
		String name = nameField.getText().trim();
		// An empty or whitespace-only name throws with a localized message and leaves entry
		// unchanged.
		if (TextUtils.isEmpty(name))
			throw new DataException(bundle.lookup("dialog.group_add.message.name_missing"));
		entry = group.addGroupNamed(name).getEntry(group);
		group.notifyServerChanged();
	}

	public String getTitle()
	{
		return bundle.lookup("dialog.group_add.label.title");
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
		return bundleFactory;
	}

	public NamedItemList[] getGroups()
	{
		return null;
	}
}
