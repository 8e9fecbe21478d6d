/*
 * Builds a form with a titled box containing a combo box of two mail header choices, subject and
 * from, followed by a match type panel. Both start from the values held by the object returned by
 * app.getFilterManager(). selectField and getSelectedField convert between a MailHeaderType and
 * the combo selection, so subclasses can read or set the chosen header.
 */
package app.core;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class BaseFilterOptionsPanel extends JPanel implements Icons, UiConstants {

  protected final AppContext     app;
  protected final BundleLoader   bundles;
  protected final LocaleProperties strings;

  protected final JComboBox      filterCombo;
  protected final MatchTypePanel matchPanel;


  public BaseFilterOptionsPanel(AppContext app) {
    super(new FormLayout("cols=1, padx=0, pady=2, halign=left"));
    this.app     = app;
    bundles      = app.getBundles();
    strings      = bundles.getBundle("/bundles/zenrero");

    Settings2 settings = app.getFilterManager();

    setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    JPanel filterPanel = new JPanel(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
    TitledBorder tb = BorderFactory.createTitledBorder(strings.lookup("dialog.filter_options.filter_by"));
    tb.setTitleFont(UIManager.getFont("Label.font"));
    filterPanel.setBorder(BorderFactory.createCompoundBorder(tb, BorderFactory.createEmptyBorder(2, 5, 2, 5)));
    add(filterPanel, "halign=fill, expand=x");

    FilterOption[] options = new FilterOption[] {
        new FilterOption(this, MailHeaderType.SUBJECT, strings.lookup("dialog.filter_options.subject")),
        new FilterOption(this, MailHeaderType.FROM,        strings.lookup("dialog.filter_options.from")),
    };
    ItemListModel itemListModel = new ItemListModel(this, options);
    filterCombo = new JComboBox(itemListModel);
    filterPanel.add(filterCombo);
    // Runs only after filterCombo is assigned, because selectField reads the combo's model; the
    // stored header picks the initial entry.
    selectField(settings.getFilterHeader());

    matchPanel = new MatchTypePanel(app, settings.getFilterStrength());
    add(matchPanel, "halign=fill,expand=x");
  }

  /**
   * Searches the options from last to first for the one whose field matches. If none matches,
   * index stays 0, so the first option (subject) is selected; for example, FROM selects index 1.
   */
  protected void selectField(MailHeaderType field) {
    ItemListModel itemListModel = (ItemListModel) filterCombo.getModel();
    int index = 0;
    for(int i = itemListModel.getSize() - 1; i >= 0; i--) {
      FilterOption option = (FilterOption) itemListModel.getElementAt(i);
      if(option.getField() == field) { index = i; break; }
    }
    filterCombo.setSelectedIndex(index);
  }

  protected MailHeaderType getSelectedField() {
    return ((FilterOption) filterCombo.getSelectedItem()).getField();
  }

}
