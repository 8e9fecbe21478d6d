/*
 * Range filter that accepts exactly the value 3 and rejects all others.
 */
package app.core;

class FilterTypeThree
 implements RangeFilter
{
  final ArticleFetcher owner;

  FilterTypeThree( ArticleFetcher owner )
  {
    this.owner = owner;
  }

  public boolean accept( int value ) {
    return value == 3;
  }
}
