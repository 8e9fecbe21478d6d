/*
 * Contract for storing string values by key and listing the stored entries.
 */
package app.core;

import java.util.List;

public interface KeyValueStore
{
  void put( String key, String value )
    throws  CommandException, AppException;

  List getEntries();
}
