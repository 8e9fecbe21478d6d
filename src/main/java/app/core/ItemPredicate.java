package app.core;

/** Predicate over a SequenceMatcher. */
public interface ItemPredicate {
    /** Tests the given matcher. */
    public boolean test(SequenceMatcher m);
}
