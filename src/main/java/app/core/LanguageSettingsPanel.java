/*
 * Settings dialog page for choosing a language.
 */
package app.core;

import java.awt.Component;

/**
 * Implements the language settings dialog page.
 */
public class LanguageSettingsPanel extends LanguagePanelBase implements
  ApplyablePage {

  public LanguageSettingsPanel(AppContext app) {
    super(app);
  }

  /**
   * Returns true when a different language is selected.
   */
  public boolean hasChanges() {
    // Compares the index recorded by the base class with the current selection in the combo box.
    return selectedIndex != localeBox.getSelectedIndex();
  }

  @Override
  public void apply() {
    if (hasChanges()) {
      // Writes the tag only when it changed, then saves the configuration.
      config.getTempFile().setLocale(getSelectedTag());
      config.saveSafely();
    }
  }

  public String getTitle() {
    return bundle.lookup("dialog.lang.label.title");
  }

  public boolean isActive() {
    return true;
  }

  public Component getView() {
    return this;
  }

  public BundleLoader getSettings() {
    return theme;
  }

  public NamedItemList[] getGroups() {
    return null;
  }
}
