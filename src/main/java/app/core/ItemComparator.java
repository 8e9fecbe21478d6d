/*
 * Orders FontEntry objects by comparing their names with the collator from the owning
 * FontChooser's bundle factory.
 */
package app.core;

import java.util.Comparator;

public class ItemComparator
 implements Comparator
{
  final FontChooser owner;

  public ItemComparator( FontChooser owner )
  {
    this.owner = owner;
  }

  public int compare( Object o1, Object o2 ) {
    return( owner.bundleFactory.getCollator().compare(
               ( ( FontEntry )o1 ).getName(),
               ( ( FontEntry )o2 ).getName() ) );
  }
}
