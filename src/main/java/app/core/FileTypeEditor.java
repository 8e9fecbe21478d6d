/*
 * Form panel for creating or editing a FileType, with one text field for the extension and one for
 * the description; a preset type fills both and locks the extension. apply() commits the form. For
 * a new type it strips leading dots from the extension, rejects an empty or already-known
 * extension with DataException, and builds an upper-cased FileType with the stored type code. In
 * both cases it then copies the description onto the type. getFileType returns null until apply
 * succeeds for a new type, and the title switches from add to edit once a type exists.
 */
package app.core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileTypeEditor extends JPanel implements ApplyablePage, UiConstants {
  protected final AppContext app;
  protected final BundleLoader bundles;
  protected final LocaleProperties strings;
  /**
   * Only used when apply creates a new type.
   */
  protected final int typeCode;
  /**
   * Null means the panel is in create mode; apply fills it in.
   */
  protected FileType fileType;

  protected final JTextField extensionField;
  protected final JTextField descriptionField;

  public FileTypeEditor(AppContext app, int typeCode) {
    // A null preset puts the panel in create mode: the extension stays editable and apply builds
    // the type.
    this(app, typeCode, (FileType) null);
  }

  /**
   * Constructor for a preset file type.
   */
  public FileTypeEditor(AppContext app, int typeCode, FileType fileType) {
    super(new FormLayout("columns=2, padding=3:4:3:0, align=center:left, fill=x"));
    this.app = app;
    this.bundles = app.getBundles();
    this.strings = bundles.getBundle("/bundles/zenrero");
    this.typeCode = typeCode;
    this.fileType = fileType;
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    add(new JLabel(strings.lookup("dialog.file_type.label.col_ext")));
    extensionField = new JTextField(10);
    extensionField.setMargin(insets);
    extensionField.addFocusListener(placeholder);
    add(extensionField);

    add(new JLabel(strings.lookup("dialog.file_type.label.col_desc")));
    descriptionField = new JTextField(30);
    descriptionField.setMargin(insets);
    descriptionField.addFocusListener(placeholder);
    add(descriptionField);

    if(fileType != null) {
      // the extension of an existing file type is fixed
      extensionField.setText(fileType.getExtension());
      extensionField.setEditable(false);
      descriptionField.setText(fileType.getDescription());
    }
  }


  public FileType getFileType() {
    return fileType;
  }


  /**
   * Skips every leading '.', so "..txt" gives "txt" and "..." gives an empty string; null passes
   * through as null.
   */
  private static String stripLeadingDots(String str) {
    if(str == null) return null;

    // remove any leading dots
    int start = 0;
    int end = str.length();
    while(start < end && str.charAt(start) == '.') ++start;
    str = str.substring(start);

    return str;
  }

  // --- ApplyablePage ---

  @Override
  public void apply() throws DataException {
    if(fileType == null) {
      // set file extension only if new file type is created
      String fileExt = stripLeadingDots(extensionField.getText());
      // Input made only of dots ends up here too, because stripping leaves an empty string.
      if(TextUtils.isEmpty(fileExt)) {
        throw new DataException(strings.lookup("dialog.file_type.message.ext_missing"));
      }
      // The lookup uses the stripped but not yet upper-cased text.
      if(fileType == null && app.getNavigator().getTable().findFileType(fileExt) != null) {
        throw new DataException(strings.lookup("dialog.file_type.message.ext_exists"));
      }
      // The stored extension is upper-cased, so "txt" becomes "TXT".
      fileType = new FileType(fileExt.toUpperCase(), typeCode);
    }
    // save changes
    fileType.setDescription(descriptionField.getText());
  }

  @Override
  public String getTitle() {
    // After a successful apply in create mode, fileType is set, so the title changes to the edit
    // text.
    return fileType != null ? strings.lookup("dialog.file_type.label.title_edit") : strings.lookup("dialog.file_type.label.title_add");
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public Component getView() {
    return this;
  }

  @Override
  public BundleLoader getSettings() {
    return bundles;
  }

  @Override
  public NamedItemList[] getGroups() {
    return null;
  }

}
