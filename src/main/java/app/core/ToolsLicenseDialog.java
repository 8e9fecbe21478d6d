/*
 * Builds a two-column form that shows the formatted id of the license key held in the UI state, or
 * empty text when there is no key. The Browsable methods return this panel as the view, a title
 * from the bundle, the bundle loader and no groups, and they report the panel as always active.
 */
package app.core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shows the number of the license the program is registered with.
 */
public class ToolsLicenseDialog extends JPanel implements Browsable {

    protected final AppContext context;
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;

    public ToolsLicenseDialog(AppContext context) {
	super(new FormLayout("columns=2, padding=2:2:2:2, align=top:left"));

	this.context = context;
	this.settings = context.getBundles();
	this.bundle = settings.getBundle("/bundles/zenrero");

	setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

	LicenseKey key = context.getUiState().getLicenseKey();
	add(new JLabel(bundle.lookup("dialog.about.label.license_num")));
	// A non-editable, transparent text area with the label font looks like a label but still lets
	// the number be selected and copied.
	JTextArea textArea = new JTextArea(key != null ? key.formatId() : "");
	textArea.setEditable(false);
	textArea.setOpaque(false);
	textArea.setFont(UIManager.getFont("Label.font"));
	add(textArea);
    }

    public String getTitle() {
	return bundle.lookup("main.menu.tools.license_info.name");
    }

    public boolean isActive() {
	return true;
    }

    public Component getView() {
	return this;
    }

    public BundleLoader getSettings() {
	return settings;
    }

    public NamedItemList[] getGroups() {
	return null;
    }
}
