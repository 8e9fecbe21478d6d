package app.core;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that lets the user chooses whether to apply SSL a connection.
 */
public class SslCheckPanel extends JPanel implements Icons {

    /**
     * The checkbox for toggling whether to apply SSL.
     */
    private final JCheckBox sslCheckBox;

    /**
     * The label for displaying the SSL icon.
     * The icon is required to indicate the effect and to make that apparent.
     */
    private final JLabel iconLabel;


    /**
     * Creates a new check panel.
     *
     * @param  bundle  locale properties for resolving i18n strings
     */
    public SslCheckPanel(LocaleProperties bundle) {
        super(new FlowLayout(FlowLayout.LEFT, 0,0));
        setOpaque(false);

        this.sslCheckBox = new JCheckBox(bundle.lookup("dialog.server.button.use_ssl.name"));
        this.sslCheckBox.setOpaque(false);
        // The listener keeps the icon in step with later toggles. The call to updateIcon below
        // sets it for the initial state.
        this.sslCheckBox.addItemListener(new SslIconListener(this));
        add(this.sslCheckBox);

        this.iconLabel = new JLabel(lockIcon);
        add(Box.createHorizontalStrut(5));
        add(this.iconLabel);
        // A new checkbox starts unselected, so the panel first shows the scaled icon.
        updateIcon();
    }


    /**
     * Obtains the SSL checkbox.
     */
    public JCheckBox getSslCheckBox() {
        return this.sslCheckBox;
    }


    /**
     * Updates the icon based on the checkbox.
     */
    protected void updateIcon() {
        boolean sel = this.sslCheckBox.isSelected();
        // A selected box shows the full lock icon. Otherwise the scaled variant is shown.
        this.iconLabel.setIcon(sel ? lockIcon : lockIconScaled);
    }

} // class SslCheckPanel
