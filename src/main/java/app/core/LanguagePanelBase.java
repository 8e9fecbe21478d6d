package app.core;

import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to select a language from the available bundle files.
 */
public class LanguagePanelBase extends JPanel implements Icons,
  UiConstants {
  protected final AppContext app;
  protected final BundleLoader theme;
  protected final LocaleProperties bundle;
  protected final RuntimeConfig config;

  /**
   * The sorted list of selectable locales.
   */
  final ArrayList locales;
  /**
   * The locale selection box.
   */
  protected final JComboBox localeBox;
  /**
   * The initially selected index.
   */
  protected final int selectedIndex;

  /**
   * Creates a locale list panel using the locale combo box view.
   */
  public LanguagePanelBase(AppContext app) {
    super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
    this.app= app;
    theme = app.getBundles();
    bundle = theme.getBundle("/bundles/zenrero");
    config= app.getRuntimeConfig();
    locales = loadLocales();
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel headView=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    add(headView);
    headView.add(new JLabel(bundle.lookup("dialog.lang.label.instr")));

    headView.add(Box.createHorizontalStrut(5));
    localeBox = new JComboBox(new LanguageListModel(this));
    // select the locale index of the configured language
    selectedIndex = findLocaleIndex(config.getTempFile().getLocale());
    // findLocaleIndex gives -1 when neither the configured tag nor "en" scores above zero, for
    // example when every entry lacked a display name; setSelectedIndex(-1) then leaves the box
    // with no selection.
    assert (selectedIndex >= 0) :  selectedIndex;
    localeBox.setSelectedIndex(selectedIndex);
    headView.add(localeBox);
  }

  /**
   * Returns the locale tag at the selected index.
   */
  protected String getSelectedTag() {
    int newIndex= localeBox.getSelectedIndex();
    // Needs a selection, because get(-1) would throw; indices line up with locales because the
    // combo model reads the same list.
    return ((LocaleEntry) locales.get(newIndex)).getTag();
  }

  /**
   * @return the locales of the bundle files with a display name
   */
  private ArrayList loadLocales(){
    // find the language bundle names
    String[] names = new File("bundles").list();

    HashSet tags= new HashSet(16);
    if(names!=null) {
      String ext = ".properties";
      for (int i=names.length-1;i>=0;--i){
        String name = names[i];
        if (name.length() > ext.length()) {
          int offset= name.length()-ext.length();
          // Case-insensitive suffix test: "zenrero_pt_BR.PROPERTIES" also matches.
          if(name.regionMatches(true,offset, ext, 0, ext.length())) {
            // store the tag after the first underscore
            int e= name.indexOf('_');
            // Needs text before the first underscore and a non-empty tag after it, so
            // "zenrero_pt_BR.properties" yields "pt_BR", and "zenrero.properties" is skipped.
            if (e>0 && e+1< offset) {
              tags.add(name.substring(e+1,offset));
            }
          }
        }
      }
    }
    // always include the default language tag.
    tags.add("en");

    int size = tags.size();
    assert size >= 0;

    ArrayList locales= new ArrayList(size);
    for(Iterator i= tags.iterator();i.hasNext();) {
      LocaleEntry entry= new LocaleEntry(this, (String) i.next());
      String name =entry.getDisplayName();

      // Entries without a display name are dropped, "en" included.
      if (!TextUtils.isEmpty(name)) {
        locales.add(entry);
      }
    }
    Collections.sort(locales);
    return locales;
  }

  private int findLocaleIndex(String localeTag) {
    int i;
    if((i= findBestLocaleIndex(localeTag))< 0) {
      // fall back to the default language
      i= findBestLocaleIndex("en");
    }
    return i;
  }

  private int findBestLocaleIndex(String localeTag) {
    Locale locale = LocaleUtils.parseLocale(localeTag);
    final ArrayList locales_ = this.locales;
    int i = -1;
    // A score of 0 never matches; on equal scores the entry with the highest index wins, because
    // the scan runs downward and needs a strictly greater score.
    int maxScore = 0;
    for (int j = locales_.size() - 1; j >= 0; --j) {
      LocaleEntry item = (LocaleEntry) locales_.get(j);
      int newScore = LocaleUtils.matchScore(locale, item.getLocale());
      if (newScore>maxScore) {
        i=j;
        maxScore=newScore;
      }
    }
    return i;
  }
}
