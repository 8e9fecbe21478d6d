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
    b.append(major);
    b.append('.');
    b.append(minor);
    if (beta) { //beta versions pass the patch number to the pattern
      final Object[] f = new Object[] {b.toString(), new Integer(patch)};
      return loader.getMessageFormat(bundle.lookup("dialog.splash.label.version_beta"))
          .format(f);
    }
    else {
      if (patch > 0) {
        b.append('.');
        b.append(patch);
      }
      final Object[] f = new Object[] {b.toString()};
      return loader.getMessageFormat(bundle.lookup("dialog.splash.label.version"))
          .format(f);
    }
  } //end buildVersionString

} //end VersionText
