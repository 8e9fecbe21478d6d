package app.core;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/** Panel with check boxes for choosing the columns to search. */
public class SearchColumnsPanel extends JPanel implements Displayable, UiConstants {
    /** Controllers. */
    protected final AppContext context;
    protected final BundleLoader bundle;
    protected final LocaleProperties strings;

    /** Model whose columns are offered. */
    protected final ImageSourceInfo model;

    /** Search options. */
    protected final TextMatchFilter options;

    /** Components. */
    protected final ArrayList checkBoxes;
    protected final MatchTypePanel columnsPanel;

    /** Creates a new SearchColumnsPanel.
      * @param model the model whose columns are offered.
      * @param options the search options. */
    public SearchColumnsPanel(AppContext context, ImageSourceInfo model,
            TextMatchFilter options) {
        super(new FormLayout("cols=1, padx=0, pady=2, halign=left"));
        this.context = context;
        this.model = model;
        this.options = options;

        // Fetch resources.
        this.bundle = context.getBundles();
        this.strings = bundle.getBundle("/bundles/zenrero");
        
        // Make a border.
        this.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

        // Add main field group panel with a titled border.
        JPanel fieldsPanel = new JPanel(new FormLayout("cols=4, padx=2, pady=0, halign=left"));
        TitledBorder b = BorderFactory.createTitledBorder(
                 strings.lookup("dialog.search_options.columns_title"));
        b.setTitleFont(UIManager.getFont("Label.font"));
        fieldsPanel.setBorder(b);
        this.add(fieldsPanel, "halign=fill,expand=x");

        // One check box per column, checked when the column is visible.
        final int[] colModel = model.getPixels();
        final int[] visibleCols = model.getOwner().getFilterColumns();
        final int len = colModel.length;
        final ArrayList checkBoxes = this.checkBoxes = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            int col = colModel[i];
            JCheckBox box = new JCheckBox(model.getLabel(col), ArrayUtils.containsInt(visibleCols, col));
            box.setActionCommand(Integer.toString(col));
            fieldsPanel.add(box);
            checkBoxes.add(box);
        }

        this.columnsPanel = new MatchTypePanel(context, model.getIndex());
        this.add(this.columnsPanel, "halign=fill,expand=x");
    }
}
