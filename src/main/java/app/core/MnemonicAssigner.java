/*
 * Picks keyboard mnemonics for a set of buttons gathered from NamedItemList groups, so that each
 * label gets a letter of its own that none of its bindings already holds. The assign method
 * collects the labelled ButtonSpecs, keeps each preset mnemonic that is still free, and runs a
 * backtracking search with a 500 ms budget for the rest. Each ButtonSpec's separator field holds
 * its working choice, and '.' marks "none". getMnemonic and applyMnemonic re-run assign whenever
 * items have changed since the last run.
 */
package app.core;

import java.util.ArrayList;

import javax.swing.AbstractButton;

public class MnemonicAssigner {

    protected final ArrayList items = new ArrayList(8);
    /**
     * Distinct ButtonSpecs with non-empty labels; their order fixes both the search order and the
     * order of assignedChars.
     */
    private final ArrayList candidates = new ArrayList(32);
    /**
     * Best result found so far, with one char per candidate in candidate order.
     */
    private final TextBuffer assignedChars = new TextBuffer(32);

    /**
     * Number of '.' entries in the best result.
     */
    private int bestFailures;
    /**
     * Smallest candidate index that has no mnemonic in the best result, or -1.
     */
    private int bestIndex;
    /**
     * Largest candidate index that has no mnemonic in the best result, or -1.
     */
    private int bestFirstIndex;
    private long deadline;
    private boolean timedOut = false;

    // dirty
    private boolean dirty = true;

    /**
     * Returns the separator of the last candidate whose base key equals key (null keys match each
     * other), or '.' when none matches.
     */
    public char getMnemonic(String key) {
        if (dirty) {
            assign();
        }

        for (int i = candidates.size() - 1; i >= 0; i--) {
            ButtonSpec bs = (ButtonSpec)candidates.get(i);
            if (TextUtils.equalsNullSafe(key, bs.getBaseKey()))
                return bs.getSeparator();
        }

        return '.';
    }

    /**
     * Leaves the button's current mnemonic alone when no letter was found for key.
     */
    public void applyMnemonic(AbstractButton button, String key) {
        final char mnemonic = getMnemonic(key);
        if (mnemonic != '.') {
            button.setMnemonic(mnemonic);
        }
    }

    /**
     * Only forgets the groups; mnemonics already set on buttons stay until the next assign.
     */
    public void reset() {
        items.clear();
        candidates.clear();
        dirty = true;
    }

    public void addItem(NamedItemList item) {
        // Adding the same group again neither duplicates it nor forces a new assign.
        if (items.indexOf(item) == -1) {
            items.add(item);
            dirty = true;
        }
    }

    public void assign() {
        candidates.clear();

        // collect all buttons with a valid label into a list

        final ArrayList items = this.items;
        // A ButtonSpec that occurs in several groups is taken once, because indexOf skips it if it
        // is already a candidate.
        final int S = items.size();
        for (int i = 0; i < S; i++) {
            NamedItemList lmb = (NamedItemList)items.get(i);

            for (int j = 0, T = lmb.size(); j < T; j++) {
                ButtonSpec bs = lmb.get(j);

                if (candidates.indexOf(bs) == -1) {
                    if (!TextUtils.isEmpty(bs.getLabel())) {
                        candidates.add(bs);
                    } else {
                        // empty label, no mnemonic
                        bs.setSeparator('.');
                    }
                }
            }
        }

        final int count = candidates.size();

        // fill in the label mnemonic for each button

        for (int i = 0; i < count; i++) {
            // A preset mnemonic is kept only if no binding of the button already has that char;
            // otherwise the button starts with '.' and the search picks a letter for it.
            ButtonSpec bs = (ButtonSpec)candidates.get(i);

            char lm = bs.getMnemonic();
            if (lm != '.') {
                for (int j = bs.getBindingCount() - 1; j >= 0; j--) {
                    if (!bs.getBinding(j).noneHasChar(lm)) {
                        lm = '.';      // unusable
                        break;
                    }
                }
            }
            bs.setSeparator(lm);
        }

        // search for mnemonics

        assignedChars.clear();
        // Starting at count means the first complete result the search reaches is recorded, since
        // a result with every candidate failing still has a smallest failing index of 0, which
        // beats -1.
        bestFailures = count;
        bestIndex = -1;
        bestFirstIndex = -1;

        // The search checks this deadline at leaves and dead ends, and once timedOut is set it
        // stops trying further letters and unwinds.
        deadline = System.currentTimeMillis() + 500L;
        timedOut = false;

        search(candidates, 0);

        // A complete result always holds exactly one char per candidate.
        assert assignedChars.length() == candidates.size() :
                assignedChars.length() + " " +
                candidates.size();

        // update

        for (int i = candidates.size() - 1; i >= 0; i--) {
            // Writes the chosen char back into the spec, then sets it on the button, or 0 to clear
            // it when none was found.
            char mc = assignedChars.charAt(i);

            ButtonSpec bs = (ButtonSpec)candidates.get(i);
            bs.setSeparator(mc);

            if (bs.getButton() != null) {
                if (mc != '.') {
                    bs.getButton().setMnemonic(mc);
                } else {
                    bs.getButton().setMnemonic(0);
                }
            }
        }

        dirty = false;
    }

    /**
     * Depth-first search over candidates from index onward: it tries each usable letter of the
     * current label in turn, recurses, and then restores '.' so that earlier frames see the slot
     * as unassigned again.
     */
    private void search(ArrayList bs, int index) {
        final int S = bs.size();

        if (index == S) {

            // count failures, add as result if best yet

            int failures = 0;
            int firstIndex = -1;
            int lastIndex = -1;

            // Counts the '.' entries from the top down, so firstIndex ends as the largest failing
            // index and lastIndex as the smallest.
            for (int i = S - 1; i >= 0; i--) {
                ButtonSpec b = (ButtonSpec)bs.get(i);
                if (b.getSeparator() == '.') {
                    failures++;

                    lastIndex = i;
                    if (firstIndex == -1) {
                        firstIndex = i;
                    }
                }
            }

            // Fewer failures wins; on a tie, the result whose first failure comes later wins. For
            // example, with four candidates, failures at 2 and 3 beat failures at 1 and 3.
            if (failures < bestFailures ||
                failures == bestFailures && lastIndex > bestIndex) {
                assignedChars.clear();

                for (int i = 0; i < S; i++) {
                    final ButtonSpec b = (ButtonSpec)bs.get(i);
                    assignedChars.append(b.getSeparator());
                }

                bestFailures = failures;
                bestIndex = lastIndex;
                bestFirstIndex = firstIndex;
            }

            timedOut = System.currentTimeMillis() >= deadline;
        } else {

            // find mnemonic for bs.get(index), recurse

            ButtonSpec b = (ButtonSpec)bs.get(index);
            // A preset mnemonic from assign is kept as is and is never reset to '.' by this frame.
            if (b.getSeparator() != '.') {
                search(bs, index + 1);
                return;
            }

            final String label = b.getLabel();
            final int L = label.length();
            final int T = b.getBindingCount();
            boolean found = false;

            // Every char of the label is a possible mnemonic, and the first position in the label
            // is tried first.
            for (int i = 0; i < L; i++) {
                final char lm = label.charAt(i);

                boolean unique = true;
                for (int j = T - 1; j >= 0; j--) {
                    if (!b.getBinding(j).noneHasChar(lm)) {
                        unique = false;
                        break;
                    }
                }

                if (unique) {
                    found = true;
                    b.setSeparator(lm);
                    search(bs, index + 1);

                    // Stops trying further letters for this button once a result with no failures
                    // exists, or once the best result's largest failing index lies before this
                    // button.
                    if (bestFailures == 0 || bestFirstIndex < index)
                        break;
                }

                if (timedOut)
                    break;
            }

            // Undoes this frame's choice so that the caller's next attempt starts from a clean
            // slot.
            b.setSeparator('.');

            // A button with no usable letter is allowed to fail only if the failures so far could
            // still beat the best result; otherwise this branch is cut off.
            if (!found) {
                // no mnemonic found for b[index]

                if (canImprove(bs, index)) {
                    search(bs, index + 1);
                    return;
                }

                timedOut = System.currentTimeMillis() >= deadline;
            }
        }
    }

    /**
     * Bound check for a dead end at index: it counts the '.' entries from 0 through index,
     * including the current one, and finds the smallest failing index among them. The rest of the
     * candidates can only add failures, so the branch is worth pursuing only if this prefix
     * already has fewer failures than the best result, or the same number with a later first
     * failure.
     */
    private boolean canImprove(ArrayList bs, int index) {
        int failures = 0;
        int lastIndex = index;

        for (int i = index; i >= 0; i--) {
            ButtonSpec b = (ButtonSpec)bs.get(i);
            if (b.getSeparator() == '.') {
                failures++;

                lastIndex = i;
            }
        }

        if (failures < bestFailures)
            return true;

        if (failures == bestFailures) {
            return lastIndex > bestIndex;
        }

        return false;
    }
}
