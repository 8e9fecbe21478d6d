/*
 * Builds the form for one news server's connection settings: name, optional nickname, port, SSL
 * toggle, authentication name and password, and an Advanced button. When a server is given, every
 * field is pre-filled from it; when it is null, the port starts at 119 and the other fields stay
 * empty. The SSL checkbox drives the default-port hint and may swap the port between the two
 * defaults, and the auth checkbox enables or disables the credential fields. Each listener is
 * registered before its update method runs once, so the initial display already matches the
 * checkbox states. The SettingsSnapshot made from the server is what the advanced dialog receives.
 */
package app.core;

import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ServerSettingsPanel extends JPanel implements Icons, UiConstants {
	protected final AppContext app;
	protected final BundleLoader bundles;
	protected final LocaleProperties labels;
	protected NewsServer server;
	protected final SettingsSnapshot serverHelper;

	protected final JLabel authNameLabel;
	protected final JLabel authPassLabel;
	protected final JLabel sslIconLabel;

	protected final JTextField nameField;
	protected final JTextField portField;
	protected final JTextField authNameField;
	protected final JTextField nickField;

	protected final JPasswordField passwordField;

	protected final JCheckBox authCheck;
	protected final JCheckBox sslCheck;

	protected final JButton advancedButton;
	protected final JPanel portDefaultPanel;

	protected final Object[] portArgs = new Object[2];

	protected final NamedItemList[] actionGroups;

	/**
	 * Creates a new dialog pane.
	 * 
	 * @param app the global application context
	 * @param server the news server whose settings are shown, or <code>null</code>
	 */
	public ServerSettingsPanel(AppContext app, NewsServer server) {
		super(new FormLayout("columns=1, padding=0:2:0:2, align=top:left"));
		this.app = app;
		this.server = server;
		this.bundles = app.getBundles();
		this.labels = bundles.getBundle("/bundles/zenrero");
		// The snapshot is created once here and kept, so every opening of the advanced dialog
		// works on this same object.
		this.serverHelper = new SettingsSnapshot(server);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

		WrappingLabel instr = new WrappingLabel(labels.lookup("dialog.server.label.instr"));
		add(instr);
		add(Box.createVerticalStrut(5));
		add(new JLabel(labels.lookup("dialog.server.label.name")));
		nameField = new JTextField();
		nameField.setColumns(30);
		nameField.setMargin(insets);
		nameField.addFocusListener(placeholder);
		if (server != null) nameField.setText(server.getName());
		add(nameField);
		// Ties the instruction text's wrap width to the name field's preferred width, so the
		// paragraph wraps no wider than the field beneath it.
		instr.setWrapWidth(nameField.getPreferredSize().width);

		// Nickname/port container panel.
		JPanel clientPanel = new JPanel(new FormLayout("columns=2, padding=2:2:2:2, align=center:left"));
		add(clientPanel, "padding=2:0:0:0");
		// Nickname label/field.
		clientPanel.add(new JLabel(labels.lookup("dialog.server.label.nick")));
		JPanel nickPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		clientPanel.add(nickPanel);
		nickField = new JTextField();
		nickField.setColumns(16);
		nickField.setMargin(insets);
		nickField.addFocusListener(placeholder);
		if (server != null) nickField.setText(server.getNickname());
		nickPanel.add(nickField);
		nickPanel.add(Box.createHorizontalStrut(5));
		nickPanel.add(new JLabel(labels.lookup("dialog.server.label.optional")));
		// Port label/field.
		clientPanel.add(new JLabel(labels.lookup("dialog.server.label.port")));
		JPanel portPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		clientPanel.add(portPanel);
		portField = new JTextField();
		portField.setColumns(8);
		portField.setMargin(insets);
		portField.setHorizontalAlignment(SwingConstants.RIGHT);
		portField.addFocusListener(placeholder);
		// The numeric document has to be set before the text, because setDocument replaces the
		// field's content model and would throw away any text set earlier.
		portField.setDocument(new NumericDocument(bundles, 5));
		if (server != null) {
			portField.setText(Integer.toString(server.getPort()));
		} else {
			// 119 is the standard NNTP port and is the default for a new server; 563, the SSL
			// default, is used below.
			portField.setText(Integer.toString(119));
		}
		portPanel.add(portField);
		// Default-port label panel (will be updated when port selection changes).
		portDefaultPanel = new JPanel(new CardLayout(0, 0));
		portPanel.add(Box.createHorizontalStrut(5));
		portPanel.add(portDefaultPanel);
		// Non-SSL label.
		portArgs[0] = new Integer(119);
		String defaultPort = bundles.format(labels.lookup("dialog.server.label.port_default"), portArgs);
		// The card names "1" (plain) and "2" (SSL) must match the names that updatePortDefault
		// passes to the CardLayout.
		portDefaultPanel.add(new JLabel(defaultPort), "1");
		// SSL label.
		portArgs[0] = new Integer(563);
		String altDefaultPort = bundles.format(labels.lookup("dialog.server.label.port_default"), portArgs);
		portDefaultPanel.add(new JLabel(altDefaultPort), "2");

		JPanel sslPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sslPanel.setOpaque(false);
		add(sslPanel);
		sslCheck = new JCheckBox(labels.lookup("dialog.server.button.use_ssl.name"));
		if (server != null) sslCheck.setSelected(server.isSslEnabled());
		sslPanel.add(sslCheck);
		sslIconLabel = new JLabel(lockIcon);
		sslPanel.add(Box.createHorizontalStrut(5));
		sslPanel.add(sslIconLabel);

		authCheck = new JCheckBox(labels.lookup("dialog.server.button.auth_required.name"));
		if (server != null) authCheck.setSelected(server.isAuthenticate());
		add(authCheck);

		// Auth panel that shows name/pass textfields when login is enabled.
		JPanel authPanel = new JPanel(new FormLayout("columns=2, padding=2:2:2:2, align=center:left"));
		TitledBorder border = BorderFactory.createTitledBorder(labels.lookup("dialog.server.label.auth_title"));
		border.setTitleFont(UIManager.getFont("Label.font"));
		authPanel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		add(authPanel, "padding=2:0:0:0, fill=x");
		// Auth name label/field.
		authNameLabel = new JLabel(labels.lookup("dialog.server.label.auth_name"));
		authPanel.add(authNameLabel);
		authNameField = new JTextField();
		authNameField.setColumns(15);
		authNameField.setMargin(insets);
		authNameField.addFocusListener(placeholder);
		if (server != null) authNameField.setText(server.getUserName());
		authPanel.add(authNameField, "fill=x");
		// Auth password label/field.
		authPassLabel = new JLabel(labels.lookup("dialog.server.label.auth_pass"));
		authPanel.add(authPassLabel);
		passwordField = new JPasswordField();
		passwordField.setColumns(15);
		passwordField.setMargin(insets);
		passwordField.addFocusListener(placeholder);
		if (server != null) passwordField.setText(server.getPassword());
		authPanel.add(passwordField, "fill=x");

		advancedButton = new JButton(labels.lookup("dialog.server.button.advanced.name"));
		advancedButton.setActionCommand("ac0");
		// Keeps this button from becoming the dialog's default button, so pressing Enter does not
		// open the advanced dialog.
		advancedButton.setDefaultCapable(false);
		add(advancedButton, "padding=4:0:4:0");

		advancedButton.addActionListener(new OpenAdvancedListener(this));
		authCheck.addItemListener(new ItemRefreshListener(this));
		// Runs once now so the enabled state of the credential fields matches the auth checkbox as
		// pre-filled from the server.
		updateAuthFields();

		sslCheck.addItemListener(new SslToggleListener(this));
		// For a server with SSL on and port 563, the port stays 563 and card "2" is shown; with
		// SSL off and port 119, nothing changes and card "1" is shown.
		updatePortDefault();

		NamedItemList buttonGroup = new NamedItemList();
		buttonGroup.add(new ButtonSpec(labels, "dialog.server.button.use_ssl", sslCheck));
		buttonGroup.add(new ButtonSpec(labels, "dialog.server.button.auth_required", authCheck));
		buttonGroup.add(new ButtonSpec(labels, "dialog.server.button.advanced", advancedButton));
		// The group pairs each toggle or button with its label key prefix, and it is built
		// eagerly, so its contents are fixed once construction ends.
		actionGroups = new NamedItemList[] { buttonGroup };
	}

	/**
	 * Enables or disables the authentication fields based on the auth checkbox state and
	 * updates the SSL icon.
	 */
	protected void updateAuthFields() {
		boolean isSelected = authCheck.isSelected();
		authNameLabel.setEnabled(isSelected);
		authNameField.setEnabled(isSelected);
		// A disabled field also stops painting its background, so it blends into the panel.
		authNameField.setOpaque(isSelected);
		authPassLabel.setEnabled(isSelected);
		passwordField.setEnabled(isSelected);
		passwordField.setOpaque(isSelected);
		// isSelected is reused for the SSL state, so the lock icon is refreshed whenever this
		// method runs, not only when the auth state changes.
		isSelected = sslCheck.isSelected();
		sslIconLabel.setIcon((isSelected) ? lockIcon : lockIconScaled);
	}

	/** Applies relevant default ports based on the state of the SSL check box. */
	protected void updatePortDefault() {
		boolean useSsl = sslCheck.isSelected();
		// Switch the port only if it still holds the other mode's default.
		boolean defaultPort = ((useSsl ? Integer.toString(119) : Integer.toString(563)).equals(portField.getText()));
		if (defaultPort) portField.setText((useSsl ? Integer.toString(563) : Integer.toString(119)));
		// Only the hint card changes here; a custom port stays as typed even though the other
		// mode's default is now displayed.
		String cardName = (useSsl) ? "2" : "1";
		((CardLayout) portDefaultPanel.getLayout()).show(portDefaultPanel, cardName);
	}

	/** Shows the advanced options dialog for configuring connections. */
	protected void openAdvanced() {
		// The advanced dialog is given the shared serverHelper snapshot rather than the server,
		// and it is shown relative to this panel.
		ServerAdvancedDialog dialog = new ServerAdvancedDialog(app, serverHelper);
		new ComponentDialog(dialog).showDialog(this);
	}
}
