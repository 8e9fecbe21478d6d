/*
 * Titled group of four radio buttons that map to integer match-type codes: 0 primary, 1 secondary,
 * 2 tertiary and 5 primary-IP. The constructor selects the button for the given code through
 * setMatchType. getMatchType reads the code back from whichever button is selected. checkSelection
 * throws DataException when no button is selected.
 */
package app.core;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class MatchTypePanel extends JPanel implements Icons, UiConstants {

  protected final AppContext     app;
  protected final BundleLoader   bundles;
  protected final LocaleProperties strings;

  protected final JRadioButton    tertiaryButton;
  protected final JRadioButton    secondaryButton;
  protected final JRadioButton    primaryButton;
  protected final JRadioButton    primaryIpButton;


  public MatchTypePanel(AppContext app, int matchType) {
    super(new FormLayout("cols=1, padx=2, pady=0, halign=left"));
    this.app    = app;
    bundles     = app.getBundles();
    strings     = bundles.getBundle("/bundles/zenrero");

    TitledBorder tb = BorderFactory.createTitledBorder(strings.lookup("dialog.match_type.title"));
    // Gives the border title the same font as ordinary labels.
    tb.setTitleFont(UIManager.getFont("Label.font"));
    setBorder(tb);

    tertiaryButton  = new JRadioButton(strings.lookup("dialog.match_type.tertiary"));
    add(tertiaryButton);
    secondaryButton = new JRadioButton(strings.lookup("dialog.match_type.secondary"));
    add(secondaryButton);
    primaryButton    = new JRadioButton(strings.lookup("dialog.match_type.primary"));
    add(primaryButton);
    primaryIpButton  = new JRadioButton(strings.lookup("dialog.match_type.primary_ip"));
    add(primaryIpButton);
    // The group lets at most one of the four buttons be selected; none is selected until
    // setMatchType picks one.
    ButtonGroup bg = new ButtonGroup();
    bg.add(tertiaryButton); bg.add(secondaryButton); bg.add(primaryButton); bg.add(primaryIpButton);
    // An unknown code selects nothing here, which leaves checkSelection to report the missing
    // choice.
    setMatchType(matchType);
  }


  public void setMatchType(int matchType) {
    switch(matchType) {
      case 0:  primaryButton.setSelected(true); break;
      case 1:  secondaryButton.setSelected(true); break;
      case 2:  tertiaryButton.setSelected(true); break;
      case 5:  primaryIpButton.setSelected(true); break;
      // Codes 3 and 4 and any others fall here. With assertions disabled, the current selection is
      // left unchanged.
      default:
        assert false : matchType;  // hit unknown match type
        break;
    }
  }

  public int getMatchType() {
    // The checks follow the same code mapping as setMatchType, so getMatchType after
    // setMatchType(5) returns 5.
    if(tertiaryButton.isSelected())  return 2;
    if(secondaryButton.isSelected()) return 1;
    if(primaryButton.isSelected())    return 0;
    if(primaryIpButton.isSelected())  return 5;
    assert false;
    // Reached only when no button is selected and assertions are off; 0 is the primary code.
    return 0;  // keep compiler happy
  }



  public void checkSelection() throws DataException {
    // This is the only check that guards against an empty selection before getMatchType is read.
    if(!tertiaryButton.isSelected() && !secondaryButton.isSelected() && !primaryButton.isSelected() && !primaryIpButton.isSelected()) {
      throw new DataException(strings.lookup("dialog.match_type.error_no_sel"));
    }
  }

}
