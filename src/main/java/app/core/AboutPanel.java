/*
 * Builds a padded two-column grid of label and value rows showing runtime details: the Java
 * version, the language support mode, the data directory, the newest log file and, if asked, the
 * license id. The constructor does all of the layout once. findLatestLog scans the log directory
 * to supply the log row. The remaining getters let a Browsable host show this panel as its own
 * view, under a title taken from the bundle.
 */
package app.core;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class AboutPanel extends JPanel implements Icons, Browsable {

    protected final AppContext context;
    protected final BundleLoader settings;
    protected final LocaleProperties bundle;

    public AboutPanel(AppContext context, boolean useLicenseId) {
	super(new FormLayout("columns=2, padding=2:2:2:2, align=top:left"));

	this.context = context;
	this.settings = context.getBundles();
	this.bundle = settings.getBundle("/bundles/zenrero");

	setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

	add(new JLabel(bundle.lookup("dialog.about.label.java_version")));
	add(new JLabel(System.getProperty("java.version")));

	add(new JLabel(bundle.lookup("dialog.about.label.lang")));
	// One of two bundle texts is chosen, depending on SystemUtils.isShiftJis().
	add(new JLabel(SystemUtils.isShiftJis()
		       ? bundle.lookup("dialog.about.label.lang_all")
		       : bundle.lookup("dialog.about.label.lang_eu")));

	add(new JLabel(bundle.lookup("dialog.about.label.dir")));
	add(new WrappingLabel(context.getDataDir().getPath(), 250));

	// The log label and its value are added together or not at all, so the two-column grid keeps
	// its label/value pairing when no log exists.
	File log = findLatestLog(context);
	if (log != null && log.exists()) {
	    add(new JLabel(bundle.lookup("dialog.about.label.log")));
	    add(new WrappingLabel(log.getAbsolutePath(), 250));
	}

	// The license row is a read-only, transparent JTextArea in the label font, so it looks like a
	// label but its text can still be selected.
	if (useLicenseId) {
	    LicenseKey key = context.getUiState().getLicenseKey();

	    add(new JLabel(bundle.lookup("dialog.about.label.license_num")));
	    JTextArea textArea = new JTextArea(key.formatId());
	    textArea.setEditable(false);
	    textArea.setOpaque(false);
	    textArea.setFont(UIManager.getFont("Label.font"));
	    add(textArea);
	}
    }

    public String getTitle() {
	return bundle.lookup("dialog.about.label.runtime_info_title");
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

    /**
     * This panel supplies no groups.
     */
    public NamedItemList[] getGroups() {
	return null;
    }

    /**
     * Returns the file in the log directory named prefix + integer + suffix with the highest
     * integer, or null if the directory is missing or nothing matches. For example, with
     * zenrero3.log, zenrero12.log, zenrero.log and zenreroX.log, the last two fail to parse and
     * are skipped, and 12 beats 3, so dir/zenrero12.log is returned.
     */
    private static File findLatestLog(AppContext context) {
	int maxId = -1;
	File dir = context.getResources().getLogDir();

	if (dir != null && dir.exists()) {
	    String best = null;

	    final String prefix = "zenrero";
	    final String suffix = ".log";
	    final int prefixLen = prefix.length();
	    final int suffixLen = suffix.length();

	    String[] files = dir.list();
	    for (String s : files) {
		if (s.startsWith(prefix) && s.endsWith(suffix)) {
		    // pick the log file with the highest number

		    int end = s.length() - suffixLen;

		    // Names whose middle part is not an integer, including an empty one, are silently
		    // skipped.
		    try {
			int id = Integer.parseInt(s.substring(prefixLen, end));
			if (id > maxId) {
			    best = s;
			    maxId = id;
			}
		    }
		    catch (NumberFormatException ex) {
		    }
		}
	    }

	    if (best != null) {
		assert(maxId >= 0): maxId;
		return new File(dir, best);
	    }
	}

	return null;
    }

}
