/*
 * Range filter that accepts exactly the value 1 and rejects all others.
 */
package app.core;

class FilterTypeOne
 implements RangeFilter
{
  final ArticleFetcher owner;

  FilterTypeOne( ArticleFetcher owner )
  {
    this.owner = owner;
  }

  public boolean accept( int value ) {
    return value == 1;
  }
}
