/*
 * Search options page whose apply collects the column numbers of the checked boxes, stores them
 * and the chosen match type in the model, and refreshes the main filter view.
 */
package app.core;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JCheckBox;

public class SearchBarOptionsPanel extends SearchColumnsPanel implements ApplyablePage {

    public SearchBarOptionsPanel(AppContext app, ImageSourceInfo viewOptions, TextMatchFilter panel) {
        super(app, viewOptions, panel);
    }

    // ApplyablePage

    public void apply() throws DataException {
        ArrayList list = checkBoxes;
        int count = list.size();
        IntList out = new IntList(count);

        JCheckBox checkBox;
        for (int i = 0; i < count; i++) {
            checkBox = (JCheckBox) list.get(i);
            if (checkBox.isSelected())
                out.add(Integer.parseInt(checkBox.getActionCommand()));
        }
        // With every box unchecked, apply throws before the model is touched, so the previous
        // settings stay.
        if (out.getSize() == 0)
            throw new DataException(strings.lookup("dialog.search_options.error_no_sel"));

        columnsPanel.checkSelection();
        int options = columnsPanel.getMatchType();

        model.setIndex(options);
        // options may be null; the model is updated either way.
        if (this.options != null)
            this.options.setMode(options);
        model.setPixels(out.toArray());

        context.getFilterManager().refreshMain();
    }

    // Browsable

    public String getTitle() {
        return strings.lookup("dialog.search_options.title");
    }

    public boolean isActive() {
        return true;
    }

    public Component getView() {
        return this;
    }

    public BundleLoader getSettings() {
        return bundle;
    }

    public NamedItemList[] getGroups() {
        // The page has no groups.
        return null;
    }
}
