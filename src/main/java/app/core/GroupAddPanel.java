package app.core;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GroupAddPanel extends JPanel implements Icons, UiConstants
{
	protected final AppContext app;

	protected final BundleLoader bundleFactory;
	protected final LocaleProperties bundle;
	protected final NewsServer group;
	protected final JTextField nameField;
	protected final Object[] args=new Object[2];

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
		nameLabel.setWrapWidth(nameField.getPreferredSize().width);
	}
}
