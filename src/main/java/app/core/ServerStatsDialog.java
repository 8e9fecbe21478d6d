/*
 * Builds a two-column form of label and value pairs for one news server: its name, the bytes read
 * formatted as a size, and the time of the last statistics reset. As a Browsable it gives its own
 * panel as the view, a localized title and no groups.
 */
package app.core;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows how much has been downloaded from a news server since its
 * statistics were last reset.
 */
public class ServerStatsDialog extends JPanel implements Browsable {

    protected final AppContext context;
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;

    public ServerStatsDialog(AppContext context, NewsServer server) {
	super(new FormLayout("columns=2, padding=2:2:2:2, align=top:left"));

	this.context = context;
	this.settings = context.getBundles();
	this.bundle = settings.getBundle("/bundles/zenrero");

	setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

	add(new JLabel(bundle.lookup("dialog.server_stats.label.server")));
	add(new JLabel(server.toString()));

	add(new JLabel(bundle.lookup("dialog.server_stats.label.read")));
	add(new JLabel(settings.formatSize(server.getBytesRead())));

	// Without a positive reset time the since row is left out, so the form then has two rows.
	if (server.getLastReset() > 0) {
	    // The reset time is shown as a medium date with a short time, in the format that the
	    // bundles give.
	    DateFormat format = settings.getDateFormat(DateFormat.MEDIUM, DateFormat.SHORT);
	    add(new JLabel(bundle.lookup("dialog.server_stats.label.since")));
	    add(new JLabel(format.format(new Date(server.getLastReset()))));
	}
    }

    public String getTitle() {
	return bundle.lookup("main.menu.server.stats.name");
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
