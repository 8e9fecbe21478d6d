/*
 * Sequence matcher that also serves as an item predicate, accepting any item that starts with this
 * matcher's sequence.
 */
package app.core;

public class EqualityItem extends SequenceMatcher implements ItemPredicate {
   public EqualityItem() {
   }

   public EqualityItem(int maxLevels) {
      super(maxLevels);
   }

   @Override
   public boolean equals(Object obj) {
      // Objects of any other class compare unequal, while instances of this class defer to the
      // inherited comparison.
      return obj != null && obj instanceof EqualityItem ? super.equals(obj) : false;
   }

   public boolean test(SequenceMatcher item) {
      return item.startsWith(this);
   }
}
