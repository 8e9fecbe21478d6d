package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Base64;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The dialogs the menus and prompts open: add a server, search and edit
 * newsgroups, and enter a license key.
 */
public class ActionDialogs {
	// don't allow instances
	private ActionDialogs() {
	}

	/** Opens the server list, where a server can be added. */
	public static void showAddServer(AppContext app) {
		// The server list opens as a filter dialog whose content is the server creator.
		ServerCreator creator = new ServerCreator(app);
		FilterDialog dialog = new FilterDialog(creator);
		dialog.showDialog3(app.getTabbedPane(), true);
		// The menu's server items are rebuilt after the dialog returns, so servers added in it
		// show up.
		app.getMenuBar().updateServerItems();
	}

	/** Opens the newsgroup search of the given server. */
	public static void showNewsgroupSearch(AppContext app, NewsServer server) {
		// A null server opens nothing.
		if (server == null) return;
		server.clearDefaultGroups();
		GroupSearchBrowsePanel panel = new GroupSearchBrowsePanel(app, server);
		FilterDialog dialog = new FilterDialog(panel);
		dialog.showDialog3(app.getTabbedPane(), true);
		app.getTabbedPane().updateArticleSelection();
	}

	/**
	 * Offers the newsgroup search when the selected server has no newsgroups,
	 * unless the user turned the question off.
	 */
	public static void show(AppContext app, NewsServer server) {
		Settings2 settings = app.getFilterManager();
		// No question is asked when the server already has newsgroups or the user turned the
		// question off.
		if (server.getGroupCount() > 0 || !settings.isAskNoNewsgroup()) return;
		LocaleProperties bundle = app.getBundles().getBundle("/bundles/zenrero");
		LabeledCheckBox showAgain = new LabeledCheckBox(bundle.lookup("main.message.no_newsgroup"),
				bundle.lookup("main.message.dont_show_again"));
		int result = JOptionPane.showConfirmDialog(app.getTabbedPane(), showAgain,
				bundle.lookup("main.message.no_newsgroup_title"), JOptionPane.YES_NO_OPTION);
		// The "don't show again" box counts whether the user answered yes or no.
		if (showAgain.isChecked()) {
			settings.setAskNoNewsgroup(false);
			settings.refreshMain();
		}
		if (result == JOptionPane.YES_OPTION) showNewsgroupSearch(app, server);
	}

	/** Opens the settings of a newsgroup; the open lists follow its changes. */
	public static void showEditNewsgroup(AppContext app, Newsgroup group, Component owner) {
		// The old view, range size and font are read before the dialog opens, so the tab pane gets
		// them with the edited group afterwards.
		Article view = group.getGroupView();
		int rangeSize = group.getRangeSize();
		String font = group.getFontName();
		ComponentDialog dialog = new ComponentDialog(new GroupEditPanel(app, group));
		dialog.showDialog(owner);
		app.getTabbedPane().onJobUpdated(group, view, rangeSize, font);
	}

	/**
	 * Asks for a license key; a key that passes the license check is stored,
	 * any other is refused.
	 */
	public static void showBuyLicense(AppContext app, Component owner) {
		LocaleProperties bundle = app.getBundles().getBundle("/bundles/zenrero");
		String title = bundle.lookup("dialog.eval.button.buy.name");
		JTextArea keyArea = new JTextArea(new LicenseKeyDocument(), null, 4, 52);
		keyArea.setFont(new Font("Monospaced", Font.PLAIN, keyArea.getFont().getSize()));
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.add(new JLabel(bundle.lookup("dialog.register.label.info")), BorderLayout.NORTH);
		panel.add(new JScrollPane(keyArea), BorderLayout.CENTER);
		if (JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so a key pasted over several lines still decodes. Bad padding throws
			// IllegalArgumentException, and the key is refused.
			LicenseKey key = new LicenseKey(Base64.getMimeDecoder().decode(keyArea.getText()));
			LicenseVerifier.verify(key);
			// The key is stored and flushed only after verify returned without an exception.
			SessionConfig state = app.getUiState();
			state.setLicenseKey(key);
			state.flushState();
			app.getMenuBar().setLicensed(true);
		} catch (IllegalArgumentException e) {
			refuse(owner, bundle, title);
		} catch (ConfigException e) {
			refuse(owner, bundle, title);
		} catch (CodedException e) {
			refuse(owner, bundle, title);
		}
	}

	private static void refuse(Component owner, LocaleProperties bundle, String title) {
		JOptionPane.showMessageDialog(owner, bundle.lookup("dialog.register.message.invalid"), title,
				JOptionPane.ERROR_MESSAGE);
	}
}
