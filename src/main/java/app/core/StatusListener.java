/*
 * Callback contract for plain and keyed status messages, empty and reset events, and package
 * items.
 */
package app.core;

public interface StatusListener
{
  void onStatus( String message );
  void onStatusPair( String key, String message );
  void onEmpty();
  void onReset();
  void onItem( PackageInfo info );
}
