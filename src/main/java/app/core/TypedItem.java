/*
 * A SequenceMatcher that also works as a predicate, accepting any value ending with this sequence;
 * it only equals other TypedItem instances.
 */
package app.core;

public class TypedItem extends SequenceMatcher implements ItemPredicate {

  public TypedItem() {
    super();
  }

  public TypedItem(int cap) {
    super(cap);
  }

  public boolean equals(Object other) {
    if (other == null || !(other instanceof TypedItem)) return false;
    return super.equals(other);
  }

  public boolean test(SequenceMatcher value) {
    return value.endsWith(this);
  }

}
