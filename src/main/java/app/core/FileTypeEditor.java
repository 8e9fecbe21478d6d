package app.core;

import java.awt.Component;

public class FileTypeEditor extends FileTypePanel implements ApplyablePage {


  public FileTypeEditor(AppContext app, int typeCode) {
    this(app, typeCode, (FileType) null);
  }

  /**
   * Constructor for a preset file type.
   */
  public FileTypeEditor(AppContext app, int typeCode, FileType fileType) {
    super(app, typeCode, fileType);
  }


  public FileType getFileType() {
    return fileType;
  }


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
      if(TextUtils.isEmpty(fileExt)) {
        throw new DataException(strings.lookup("dialog.file_type.message.ext_missing"));
      }
      if(fileType == null && app.getNavigator().getFileTypeRegistry().findByExtension(fileExt) != null) {
        throw new DataException(strings.lookup("dialog.file_type.message.ext_exists"));
      }
      fileType = new FileType(fileExt.toUpperCase(), typeCode);
    }
    // save changes
    fileType.setDescription(descriptionField.getText());
  }

  @Override
  public String getTitle() {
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
