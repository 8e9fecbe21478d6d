/*
 * Gathers the (key, value, tail) triples pushed through emit and compares such sequences at three
 * depths. Each stored key records in keyOffsets and tailOffsets how many values and tails existed
 * when it arrived, so the values and tails emitted after one key and before the next form that
 * key's group. setMode chooses the depth, keys only, keys and values, or all three;
 * containsSequence, startsWith and endsWith read the flags of the instance they are called on,
 * never those of the argument.
 */
package app.core;

public class SequenceMatcher implements CharVisitor {
    /**
     * Class constructor.
     */
    public SequenceMatcher() {
        this(64);
    }

    /**
     * Class constructor.
     *
     * @param capacity Initial buffer capacity (at least 16).
     */
    public SequenceMatcher(int capacity) {
        // Capacities below 16 are raised to 16.
        if (capacity < 16)
            capacity = 16;
        this.keys = new IntList(capacity);
        this.values = new ShortList(capacity);
        this.tails = new ByteSeq(capacity);
        this.keyOffsets = new IntList(capacity);
        this.tailOffsets = new IntList(capacity);
    }

    /**
     * Set the search mode.
     *
     * @param mode One of 0, 1, 2 or 5.
     */
    public void setMode(int mode) {
        // Mode 0 compares keys only, 1 keys and values, 2 keys, values and tails, and 5 keys only
        // while emit zeroes keys up to 0x9d0; any other mode throws.
        switch (mode) {
            case 0:
                firstOnly = true;
                lastOnly = false;
                caseFolded = false;
                break;
            case 1:
                firstOnly = false;
                lastOnly = true;
                caseFolded = false;
                break;
            case 2:
                firstOnly = false;
                lastOnly = false;
                caseFolded = false;
                break;
            case 5:
                firstOnly = true;
                lastOnly = false;
                caseFolded = true;
                break;
            default:
                throw new IllegalArgumentException(Integer.toString(mode));
        }
    }

    public boolean isEmpty() {
        return keys.getSize() == 0 && values.size() == 0 && tails.length() == 0;
    }

    public String toString() {
        return super.toString();
    }

    public void clear() {
        keys.clear();
        values.clear();
        tails.clear();
        keyOffsets.clear();
        tailOffsets.clear();
    }

    public boolean containsSequence(SequenceMatcher m) {
        int offset = 0;
        final int keysSize = keys.getSize(),
            mKeysSize = m.keys.getSize(),
            mValuesSize = m.values.size(),
            mTailsSize = m.tails.length();
        for (;;) {
            // offset is the key position indexOfList reports for m's keys at or after the current
            // offset; a negative result ends the search with false.
            offset = keys.indexOfList(m.keys, offset);
            if (offset < 0)
                return false;
            if (firstOnly)
                return true;

            final int valuesOffset = keyOffsets.get(offset);
            // more tells whether a key follows the matched run; if so the run's values end where
            // that key's group begins, else at the end of values. With keyOffsets {0, 2, 5} and 7
            // values, one key matched at 0 gives valuesSize 2, matched at 2 gives 7 - 5 = 2.
            final boolean more = offset + mKeysSize < keysSize;
            int valuesSize;
            if (more)
                valuesSize = keyOffsets.get(offset + mKeysSize) - valuesOffset;
            else
                valuesSize = values.size() - valuesOffset;
            // The group's size must equal m's value count exactly, so a longer group with the same
            // leading values does not match.
            if (valuesSize == mValuesSize
                && values.regionMatches(valuesOffset, m.values, 0, mValuesSize)) {
                if (lastOnly)
                    return true;

                final int tailOffset = tailOffsets.get(offset);
                int tailSize;
                if (more)
                    tailSize = tailOffsets.get(offset + mKeysSize) - tailOffset;
                else
                    tailSize = tails.length() - tailOffset;
                if (tailSize == mTailsSize
                    && tails.regionMatches(tailOffset, m.tails, 0, mTailsSize))
                    return true;
            }
            // Searching resumes one key further on, so later and overlapping occurrences are tried
            // too.
            ++offset;
        }
    }

    public boolean startsWith(SequenceMatcher m) {
        IntList mKeys = m.keys;
        int keysSize = this.keys.getSize();
        int mKeysSize = mKeys.getSize();
        if (mKeysSize > keysSize)
            return false;
        // i and n advance together, so key i of this list is compared with key i of m.
        int n = 0;
        for (int i = n; i < mKeysSize; ++i)
            if (this.keys.get(i) != mKeys.get(n++))
                return false;
        if (firstOnly)
            return true;

        // Values and tails are compared from index 0 of the whole lists, so any values emitted
        // before the first key take part.
        ShortList mValues = m.values;
        int valuesSize = this.values.size();
        int mValuesSize = mValues.size();
        if (mValuesSize > valuesSize)
            return false;
        n = 0;
        for (int i = n; i < mValuesSize; ++i)
            if (this.values.get(i) != mValues.get(n++))
                return false;
        if (lastOnly)
            return true;

        ByteSeq mTails = m.tails;
        int tailsSize = this.tails.length();
        int mTailsSize = mTails.length();
        if (mTailsSize > tailsSize)
            return false;
        n = 0;
        for (int i = n; i < mTailsSize; ++i)
            if (this.tails.get(i) != mTails.get(n++))
                return false;
        return true;
    }

    public boolean endsWith(SequenceMatcher m) {
        IntList mKeys = m.keys;
        int keysSize = this.keys.getSize();
        int mKeysSize = mKeys.getSize();
        if (mKeysSize > keysSize)
            return false;
        // offset is the first key of the trailing run that must equal m's keys; with 5 keys here
        // and 2 in m it is 3.
        int offset = keysSize - mKeysSize;
        int n = 0;
        for (int i = n + offset; n < mKeysSize; ++i)
            if (this.keys.get(i) != mKeys.get(n++))
                return false;
        if (firstOnly)
            return true;

        ShortList mValues = m.values;
        int valuesSize = this.values.size();
        int mValuesSize = mValues.size();
        // offset now switches to the value position where that run's group starts, and m's value
        // count is compared from there.
        offset = this.keyOffsets.get(offset);
        if (mValuesSize > valuesSize - offset)
            return false;
        n = 0;
        for (int i = n + offset; n < mValuesSize; ++i)
            if (this.values.get(i) != mValues.get(n++))
                return false;
        if (lastOnly)
            return true;

        ByteSeq mTails = m.tails;
        int tailsSize = this.tails.length();
        int mTailsSize = mTails.length();
        // The tail start is found the same way, through tailOffsets of the first key in the
        // trailing run.
        offset = tailOffsets.get(keysSize - mKeysSize);
        if (mTailsSize > tailsSize - offset)
            return false;
        n = 0;
        for (int i = n + offset; n < mTailsSize; ++i)
            if (this.tails.get(i) != mTails.get(n++))
                return false;
        return true;
    }

    /**
     * Equality covers all five lists but not the mode flags, so matchers in different modes can be
     * equal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SequenceMatcher))
            return false;
        SequenceMatcher m = (SequenceMatcher) o;
        return this.keys.equals(m.keys) && this.values.equals(m.values) &&
            this.tails.equals(m.tails) && this.keyOffsets.equals(m.keyOffsets)
            && this.tailOffsets.equals(m.tailOffsets);
    }

    public int hashCode() {
        // Uses only fields that equals also compares, so equal matchers get equal hash codes.
        return keys.hashCode() ^ values.hashCode() ^ tailOffsets.hashCode();
    }

    public void finish() {
        // no-op
    }

    public void emit(char key, short value, byte tail) {
        // in this mode keys up to 0x9d0 are dropped
        if (caseFolded && key <= 0x9d0)
            key = 0;
        // A zero key opens no group, so its value and tail join the previous key's group:
        // emit('a', 3, 1) then emit(0, 4, 0) gives keys {97}, keyOffsets {0}, values {3, 4}, tails
        // {1}.
        if (key > 0) {
            keys.add(key);
            keyOffsets.add(values.size());
            tailOffsets.add(tails.length());
        }
        // Values and tails that are zero or negative are not recorded.
        if (value > 0)
            values.add(value);
        if (tail > 0)
            tails.append(tail);
    }

    private final IntList keys, keyOffsets, tailOffsets;
    private final ShortList values;
    private final ByteSeq tails;
    /**
     * All false by default, which compares like mode 2 until setMode is called.
     */
    private boolean firstOnly = false, lastOnly = false, caseFolded = false;
}
