/*
 * Search bar row with a text field and an options link, left-aligned with a 5-pixel gap between
 * them. Clicking the link opens a SearchOptionsDialog seeded with the current options value. If
 * the dialog returns result 0, the form's result count replaces options; otherwise options stays
 * as it was. Accessors read and set the text and options directly, and getDocument exposes the
 * field's model.
 */
package app.core;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class SearchPanel extends JPanel implements ActionListener {

  private final JTextField   searchField;

  /**
   * Starts at 0 and changes only through setOptions or an accepted options dialog.
   */
  private       int          options = 0;

  /**
   * Supplies the localized bundle for the link label and the context passed to the options dialog.
   */
  final /* outer */  FilterPanel app;


  public SearchPanel(FilterPanel app) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));

    this.app     = app;

    searchField = new JTextField();
    searchField.setColumns(15);
    searchField.setMargin(UiConstants.insets);
    searchField.addFocusListener(UiConstants.placeholder);
    add(searchField);

    OptionsLink optionsButton = new OptionsLink(app.bundle.lookup("main.search.action.options"));
    optionsButton.setForeground(UIManager.getDefaults().getColor("Label.foreground"));
    // The panel itself handles the link click in actionPerformed.
    optionsButton.addActionListener(this);
    add(Box.createHorizontalStrut(5));
    add(optionsButton);
  }


  public void setText(String text) {
    searchField.setText(text);
  }

  public String getText() {
    return searchField.getText();
  }

  public Document getDocument() {
    return searchField.getDocument();
  }


  public int getOptions() {
    return options;
  }

  public void setOptions(int options) {
    this.options = options;
  }


  // --- ActionListener ---

  public void actionPerformed(ActionEvent evt) {
    SearchOptionsDialog form = new SearchOptionsDialog(app.context, options);
    ComponentDialog dialog = new ComponentDialog(form);
    // The dialog is placed relative to this panel's root pane.
    dialog.showDialog(getRootPane());
    // Any result other than 0 discards the form's value and keeps the previous options.
    if(dialog.getResult() == 0) {
      options = form.getResultCount();
    }
  }

}
