/*
 * Presents the about panel as a Browsable page: a title from the bundle, always active, itself as
 * the view, and the inherited factory and actions as its settings and groups.
 */
package app.core;

import java.awt.Component;

public class AboutDialog
 extends AboutPanel2
 implements Browsable
{
  public AboutDialog( AppContext app ) {
    super( app );
  }

  public String getTitle() {
    return( bundle.lookup( "dialog.about.label.title" ) );
  }

  public boolean isActive() {
    return( true );
  }

  public Component getView() {
    return( this );
  }

  public BundleLoader getSettings() {
    return( factory );
  }

  public NamedItemList[] getGroups() {
    return( actions );
  }
}
