package app.core;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A panel for selecting the maximum age of obtained values for filtering.
 */
public class MaxAgePanel extends TitledClosablePanel
                         implements Icons, UiConstants {

    /** The options for days. Sorted in ascending order. */
    private final static int[] dayOptions = {
        2, 7, 14, 30, 45,
    };


    private final AppContext app;


    /** The application settings. */
    private final Settings2 settings;

    /** The resources for the Bin/Bot package. */
    private final LocaleProperties bundle3;

    /** The combo box for choosing the maximum age. */
    private final JComboBox maxAgeCombo;


    /**
     * Creates a new maximum age selector.
     *
     * @param  app       the application context
     * @param  title     the title of the panel
     */
    public MaxAgePanel(final AppContext app, final String title) {
        super(app.getBundles(), title, options24Icon);
        this.app = app;
        this.settings = app.getFilterManager();
        this.bundle3 = resources.getBundle("/bundles/zenrero");

        this.contentPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0,3));
        this.contentPane.add(new JLabel(bundle3.lookup("main.web_search.label.max_age")));
        this.contentPane.add(Box.createHorizontalStrut(5));

        // create the combo box for selecting the maximum age
        this.maxAgeCombo = new JComboBox(new FormattedListModel(MaxAgePanel.dayOptions,
                                                                this.resources,
                                                                this.bundle3,
                                                                "main.web_search.label.days"));
        setMaxAge(settings.getBbnMaxAge());
        this.maxAgeCombo.addActionListener(new OwnerActionListener(this));
        this.contentPane.add(this.maxAgeCombo);
    }


    /**
     * Obtains the maximum age selected in this combo box.
     */
    public int getMaxAge() {
        return MaxAgePanel.dayOptions[this.maxAgeCombo.getSelectedIndex()];
    }


    /**
     * Sets the maximum age selected in this combo box.
     * Falls back to the third option if the value is not offered.
     */
    public void setMaxAge(final int maxAge) {
        int index = 2;
        for (int i=MaxAgePanel.dayOptions.length-1; i>=0; i--) {
            if (MaxAgePanel.dayOptions[i] == maxAge) {
                index = i;
                break;
            }
        }
        this.maxAgeCombo.setSelectedIndex(index);
    }


    /**
     * Saves the max age to the application settings.
     */
    protected void saveSettings() {
        this.settings.setBbnMaxAge(getMaxAge());
        this.settings.refreshMain();
    }

} // class MaxAgePanel
