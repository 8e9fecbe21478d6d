package app.core;

public class VersionText {

  private VersionText() {}
  
  /** Renders the standard version string for the User Interface based on the
   *   version numbers; never returns null.
   * @param loader used to create the message format.
   * @param bundle the bundle holding the version patterns.
   * @param major the major version.
   * @param minor the minor version.
   * @param patch the patch number.
   * @param beta whether the version is a beta.
   * @return the string object.
   */
  public static String buildVersionString(
    final BundleLoader loader, final LocaleProperties bundle,
    final short major, final short minor, final short patch, 
    final boolean beta
  ) {
    final TextBuffer b = new TextBuffer(16);
    b.appendNumber(major);
    b.append('.');
    b.appendNumber(minor);
    if (beta) { //beta versions pass the patch number to the pattern
      final Object[] f = new Object[] {b.toString(), new Integer(patch)};
      return loader.getFormat(bundle.lookup("dialog.splash.label.version_beta"))
          .format(f);
    }
    else {
      if (patch > 0) {
        b.append('.');
        b.appendNumber(patch);
      }
      final Object[] f = new Object[] {b.toString()};
      return loader.getFormat(bundle.lookup("dialog.splash.label.version"))
          .format(f);
    }
  } //end buildVersionString

} //end VersionText
