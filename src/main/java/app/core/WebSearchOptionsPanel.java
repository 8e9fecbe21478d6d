/*
 * Builds the web-search options area from two columns in a horizontal BoxLayout. The left column
 * is a form with max-age and max-results combo boxes. The right column, after a strut, holds a
 * search-in combo and an SSL checkbox. The combos display labels while static arrays hold the
 * matching values, and the getters and setters translate between the two through ComboBoxPanel's
 * helpers. Each control is loaded from settings in the constructor and then gets its own listener
 * class, each constructed with this panel.
 */
package app.core;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebSearchOptionsPanel
    extends ComboBoxPanel {
    /**
     * Day values in the order the age combo lists them. The combo's labels come from
     * FormattedListModel using the days resource key.
     */
    private static final int[] ageOptions={
        1,7,14,21,50,70,99,120,200,0,
    };

    private static final int[] resultOptions={
        25,50,100,250,
    };

    /**
     * Each value is appended to the search_in_val key prefix to look up its label. searchInLabels
     * keeps the same order, so combo indexes line up with these values.
     */
    private static final String[] searchInValues={
        "","2",
    };

    /**
     * Must be filled before searchInCombo is built, because JComboBox copies the array's contents
     * into its model when it is created.
     */
    private final String[] searchInLabels=
        new String[WebSearchOptionsPanel.searchInValues.length];


    private final JComboBox ageCombo;

    private final JComboBox resultsCombo;

    private final JComboBox searchInCombo;

    private final SslCheckPanel optionPanel;

    public WebSearchOptionsPanel(
        AppContext context, String titleKey) {
        super(context,titleKey);

        for (int i=0;i<WebSearchOptionsPanel.searchInValues.length;++i) {
            this.searchInLabels[i]=bundle2.lookup(
                "main.web_search.label.search_in_val"+
                WebSearchOptionsPanel.searchInValues[i]);
        }

        this.contentPane.setLayout(new BoxLayout(
                             this.contentPane,BoxLayout.X_AXIS));

        JPanel lfs=
            new JPanel(
                new FormLayout(
                    "columns=2, padding=2:2:2:2, align=center:left"));
        lfs.setOpaque(false);
        this.contentPane.add(lfs);

        lfs.add(new JLabel(
                    bundle2.lookup("main.web_search.label.max_age")));
        this.ageCombo=
            new JComboBox(
                new FormattedListModel(
                    WebSearchOptionsPanel.ageOptions,
                    this.resources,this.bundle2,
                    "main.web_search.label.days"));
        // The stored selection is applied before the listener is attached. Because the combo has
        // no listener yet, restoring the value fires no handler. The other three controls follow
        // the same order.
        setMaxAge(settings.getBsiMaxAge());
        this.ageCombo.addActionListener(
            new ScheduleSaveListener(this));
        lfs.add(this.ageCombo,"fill=x");
        lfs.add(new JLabel(
                    bundle2.lookup("main.web_search.label.max_results")));
        this.resultsCombo=
            new JComboBox(
                new FormattedListModel(
                    WebSearchOptionsPanel.resultOptions,
                    this.resources));
        setMaxResults(settings.getBsiMaxResults());
        this.resultsCombo.addActionListener(
            new OptionActionListener(this));
        lfs.add(this.resultsCombo,"fill=x");

        JPanel rs=
            new JPanel(
                new FormLayout(
                    "columns=1, padding=2:2:2:2, align=center:left"));
        rs.setOpaque(false);
        // A 20-pixel strut separates the left form from the right column.
        this.contentPane.add(Box.createHorizontalStrut(20));
        this.contentPane.add(rs);

        // The FlowLayout has zero gaps, so the 5-pixel strut added below is the only space between
        // the label and the combo.
        JPanel hs0=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        hs0.setOpaque(false);
        rs.add(hs0);

        hs0.add(new JLabel(
                    bundle2.lookup("main.web_search.label.search_in")));
        this.searchInCombo=
            new JComboBox(this.searchInLabels);
        setSearchIn(settings.getBsiSearchIn());
        this.searchInCombo.addActionListener(
            new LoadActionListener(this));
        hs0.add(Box.createHorizontalStrut(5));
        hs0.add(this.searchInCombo);

        this.optionPanel=
            new SslCheckPanel(bundle2);
        setOptionSelected(settings.isBsiSslEnabled());
        this.optionPanel.getSslCheckBox().addActionListener(
            new ApplyActionListener(this));
        rs.add(Box.createVerticalStrut(2));
        rs.add(this.optionPanel);
    }

    public int getMaxAge() {
        // Passes the combo and the same array its model was built from, so reordering ageOptions
        // changes both the labels and the values returned.
        return selectedValue(
            this.ageCombo,WebSearchOptionsPanel.ageOptions);
    }

    protected void setMaxAge(int value) {
        selectByValue(
            this.ageCombo,WebSearchOptionsPanel.ageOptions,
            value,7);
    }

    public int getMaxResults() {
        return selectedValue(
            this.resultsCombo,WebSearchOptionsPanel.resultOptions);
    }

    protected void setMaxResults(int value) {
        selectByValue(
            this.resultsCombo,WebSearchOptionsPanel.resultOptions,
            value,25);
    }

    public String getSearchIn() {
        return selectedName(
            this.searchInCombo,WebSearchOptionsPanel.searchInValues);
    }

    protected void setSearchIn(String name) {
        selectByName(
            this.searchInCombo,WebSearchOptionsPanel.searchInValues,
            name,"");
    }

    public boolean isOptionSelected() {
        return this.optionPanel.getSslCheckBox().isSelected();
    }

    protected void setOptionSelected(boolean state) {
        this.optionPanel.getSslCheckBox().setSelected(state);
    }

}
