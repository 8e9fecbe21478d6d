package app.core;

import java.util.ArrayList;
import java.util.Arrays;

/** A wildcard filter to match a string. Allows and/or operators, quoting and +/- prefixes.
  * Uses shared scratch buffers while matching. */
public class WildcardQueryFilter implements EntryFilter {
    /** Operator words. */
    private static final String[] OR_OPERATORS = {"or", "|", "||"};
    private static final String[] AND_OPERATORS = {"and", "&", "&&"};

    /** Operator keywords. More can be added. */
    private final ArrayList orKeywords       = new ArrayList(4);
    private final ArrayList andKeywords        = new ArrayList(4);

    /** List of strings that must be matched. */
    protected final ArrayList mustMatch = new ArrayList(4);

    /** List of strings that must NOT be matched. */
    protected final ArrayList mustNotMatch = new ArrayList(4);

    /** List of strings where any match is sufficient to pass. */
    protected final ArrayList anyOf = new ArrayList(4);

    /** User-supplied pattern, may be null. */
    protected String pattern = null;

    /** Reused buffer for the input to match. */
    private TextBuffer scratchTerm = null;

    /** Reused buffers for the inputs to match. */
    private TextBuffer[] scratchTerms = null;

    /** Creates an empty WildcardQueryFilter. */
    public WildcardQueryFilter() { this(null); }

    /** Creates a new WildcardQueryFilter. */
    public WildcardQueryFilter(String pattern) {
        // Keyword lists are per instance, so keywords added to one filter do not change others.
        this.orKeywords.addAll(Arrays.asList(OR_OPERATORS));
        this.andKeywords.addAll(Arrays.asList(AND_OPERATORS));
        setPattern(pattern);
    }

    /** Sets the search pattern and parses it. */
    public void setPattern(String pattern) {
        this.pattern = pattern;
        // A failed parse is ignored and may leave the term lists only partly filled.
        try { parse(pattern); } catch (Throwable throwable) { } // Invalid search string.
    }

    /* Adds a keyword that is interpreted as the "or" operator. */
    public void addOrKeyword(String keyword) { addUnique(this.orKeywords, keyword); }

    /* Adds a keyword that is interpreted as the "and" operator. */
    public void addAndKeyword(String keyword) { addUnique(this.andKeywords, keyword); }

    /** Parses the expression. */
    protected void parse(String pattern) {
        // Clear lists.
        this.mustMatch.clear();
        this.mustNotMatch.clear();
        this.anyOf.clear();

        // Nothing to parse for an empty pattern or a lone wildcard.
        if (TextUtils.isEmpty(pattern) || pattern.equals("*"))
            return;

        // Split into search terms.
        ArrayList bits = new ArrayList(16);
        final int len = pattern.length();
        boolean quoted = false;
        final TextBuffer token = new TextBuffer(len);
        char ch;
        for (int i = 0; i < len; i++) {
            ch = pattern.charAt(i);
            switch (ch) {
                // Separators end a token unless inside quotes; parentheses split tokens but do not
                // group.
                case ' ': case '\t': case ',': case ';':
                case '(': case ')':
                    if (quoted) { token.append(ch); } // Quoted -- do not interpret.
                    else
                        if (token.length() > 0) {
                            bits.add(token.toString());
                            token.clear();
                        }
                    break;
                // Quote characters themselves are dropped; an unmatched quote keeps the rest of
                // the pattern quoted.
                case '"': // Quoted -- do not interpret.
                    quoted = !quoted;
                    break;
                // An unquoted '*' is dropped, so "foo*bar" becomes the term "foobar".
                case '*':
                    // Wildcard. Ignore.
                    if (quoted) token.append(ch);
                    break;
                default:
                    token.append(ch);
            }
        }
        if (token.length() > 0) bits.add(token.toString());

        boolean lastWasPredicate = false;
        final int numBits = bits.size();
        String bit;

        int bitIndex;
        // Loop through tokens and parse what we have.
        for (int i = 0; i < numBits; i++) {
            bit = (String) bits.get(i);

            // Predicate operator parsing.
            if (isOperator(bit) && i > 0 && i < numBits - 1) {
                // An operator counts only between two tokens; a leading or trailing "or" falls
                // through as a plain term. For "a or b or c", the first "or" adds a and b, the
                // second adds c.
                if (isOrKeyword(bit)) {
                    if (lastWasPredicate) {
                        bitIndex = i + 1;
                        addAnyOf((String) bits.get(bitIndex));
                        i = bitIndex; // Swallow right predicate next time.
                    } else {
                        addAnyOf((String) bits.get(i - 1));
                        // Operands of operators bypass the +/- handling, so "-x or y" adds "-x"
                        // literally.
                        addAnyOf((String) bits.get(i + 1));
                        lastWasPredicate = true;
                        i++;
                    }
                } else if (isAndKeyword(bit)) {
                    if (lastWasPredicate) {
                        // In "a and b or c" the "or" adds only c to the any-of list, since b was
                        // already taken by "and".
                        bitIndex = i + 1;
                        addMustMatch((String) bits.get(bitIndex));
                        i = bitIndex; // Swallow right predicate next time.
                    } else {
                        addMustMatch((String) bits.get(i - 1));
                        addMustMatch((String) bits.get(i + 1));
                        lastWasPredicate = true;
                        i++; // We already slurped right predicate.
                    }
                } else
                    assert false : bit;
            }

            // Do the right thing with non-predicate tokens:
            // If next thing is a predicate, don't add yet.
            else if (!(i + 2 < numBits && isOperator((String) bits.get(i + 1)))) {
                // The prefix is stripped only from tokens of at least two characters; a lone "-"
                // or "+" is a literal must-match term.
                if (bit.length() >= 2) {
                    if (bit.startsWith("-"))
                        addMustNotMatch(bit.substring(1));
                    else if (bit.startsWith("+"))
                        addMustMatch(bit.substring(1));
                    else
                        addMustMatch(bit);
                } else {
                    addMustMatch(bit);
                }
                lastWasPredicate = false;
            } else {
                // Skipped tokens are picked up as the left operand of the next operator.
                lastWasPredicate = false;
            }
        }
    }

    /** Requires this match string. */
    public void addMustMatch(String s) { if (!TextUtils.isEmpty(s)) this.addTerm(this.mustMatch, s); }

    /** Requires this NOT match string. */
    public void addMustNotMatch(String s) { if (!TextUtils.isEmpty(s)) this.addTerm(this.mustNotMatch, s); }

    /** Requires ANY of these "AnyOf ..." strings. */
    public void addAnyOf(String s) { if (!TextUtils.isEmpty(s)) this.addTerm(this.anyOf, s); }

    /** Adds a normalized term unless already present. */
    protected void addTerm(ArrayList list, String s) {
        // Terms are normalized the same way as inputs in matches, and duplicates are dropped by
        // TextBuffer equality.
        final TextBuffer term = new TextBuffer(s);
        term.normalize();
        if (!list.contains(term)) {
            list.add(term);
        }
    }   

    /** Returns a printable representation. */
    @Override
    public String toString() { return this.pattern; }

    @Override
    public boolean equals(Object that) {
        // Compares only the parsed terms, ignoring pattern text, keywords and term order.
        if (that == null || !(that instanceof WildcardQueryFilter)) return false;
        WildcardQueryFilter other = (WildcardQueryFilter) that;
        return sameTerms(this.mustMatch, other.mustMatch)
                && sameTerms(this.mustNotMatch, other.mustNotMatch)
                && sameTerms(this.anyOf, other.anyOf);
    }

    @Override
    public int hashCode() {
        // Order-independent sums, consistent with equals because addTerm keeps each list free of
        // duplicates.
        return termsHash(this.mustMatch) ^ termsHash(this.mustNotMatch) ^ termsHash(this.anyOf);
    }

    private static int termsHash(ArrayList list) {
        int hash = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            hash += list.get(i).hashCode();
        }
        return hash;
    }

    private boolean sameTerms(ArrayList list, ArrayList otherList) {
        if (list.size() != otherList.size()) {
            return false; // Quit as soon as we know.
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!otherList.contains(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isOperator(String s) { return  isOrKeyword(s) || isAndKeyword(s); }
    private boolean isOrKeyword(String s) { return containsIgnoreCase(this.orKeywords, s); }
    private boolean isAndKeyword(String s) { return containsIgnoreCase(this.andKeywords, s); }

    private static void addUnique(ArrayList list, String s) {
        if (!TextUtils.isEmpty(s) && !containsIgnoreCase(list, s)) {
            list.add(s);
        }
    }
    private static boolean containsIgnoreCase(ArrayList list, String s) {
        for (int i = list.size() - 1; i >= 0; i--) {
            // Keywords match without regard to case, so "OR" and "And" are operators.
            if (s.equalsIgnoreCase((String) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** Returns true if no terms were parsed. */
    public boolean isEmpty() {
        return this.mustMatch.size() == 0
                && this.mustNotMatch.size() == 0
                && this.anyOf.size() == 0;
    }

    /** Returns whether the input string matches this search expression. */
    public boolean matches(Object obj) {
        if (obj == null) return false;

        // Copy input and normalize it for matching.
        if (this.scratchTerm == null) this.scratchTerm = new TextBuffer();
        // matches and matchesAny write to instance scratch buffers, so concurrent calls on one
        // instance overwrite each other's input.
        final TextBuffer term = this.scratchTerm;
        if (obj instanceof String) term.setText((String) obj);
        else if (obj instanceof TextBuffer) term.copyFrom((TextBuffer) obj);
        else term.setText(obj.toString());
        // Empty input never matches, even when no terms were parsed; non-empty input matches an
        // empty filter.
        if (term.length() == 0) return false;
        term.normalize();

        TextBuffer needed;

        // Must match all of the "match" strings.
        ArrayList actions = this.mustMatch;
        int count = actions.size() - 1;
        for (int i = count; i >= 0; i--) {
            needed = (TextBuffer) actions.get(i);
            if (!term.contains(needed)) return false;
        }

        // Must match none of the "must not match" strings.
        ArrayList actionScripts = this.mustNotMatch;
        count = actionScripts.size() - 1;
        for (int i = count; i >= 0; i--) {
            needed = (TextBuffer) actionScripts.get(i);
            if (term.contains(needed)) return false;
        }

        // Must match one of the "has one" strings.
        if (this.anyOf.size() > 0) {
            ArrayList values = this.anyOf;
            count = values.size() - 1;
            for (int i = count; i >= 0; i--) {
                if (term.contains((TextBuffer) values.get(i))) return true;
            }
            return false;
        }

        // Return match if here.
        return true;
    }

    /** Returns whether the given values, taken together, match this search expression.
      * @param data the values to match; null or empty values are skipped. */
    public boolean matchesAny(Object[] data) {
        // Each must-match term may be found in a different value, while one value containing a
        // must-not term rejects the whole set.
        if (data == null || data.length == 0) return false;

        boolean allEmpty;
        final int numTerms = data.length;

        // Allocate scratch TextBuffers to use.
        if (this.scratchTerms == null) {
            this.scratchTerms = new TextBuffer[numTerms];
        } else if (this.scratchTerms.length < numTerms) {
            // The scratch array only grows and keeps its existing buffers; only the first numTerms
            // entries are filled and read.
            TextBuffer[] copy = new TextBuffer[numTerms];
            System.arraycopy(this.scratchTerms, 0, copy, 0, this.scratchTerms.length);
            this.scratchTerms = copy;
        }
        for (int i = numTerms - 1; i >= 0; i--) {
            if (this.scratchTerms[i] == null) this.scratchTerms[i] = new TextBuffer();
        }

        // Copy input and normalize it for matching.
        allEmpty = true;
        String s;
        for (int i = numTerms - 1; i >= 0; i--) {
            if (data[i] == null) this.scratchTerms[i].clear(); // Empty -- no match.
            else {
                s = data[i].toString();
                if (TextUtils.isEmpty(s)) {
                    this.scratchTerms[i].clear();
                } else {
                    this.scratchTerms[i].setText(s);
                    this.scratchTerms[i].normalize();
                    allEmpty = false;
                }
            }
        }
        // All values null or empty never match.
        if (allEmpty) return false;

        // Must match all of the "match" strings.
        ArrayList actions = this.mustMatch;
        int count = actions.size() - 1;
        boolean hadMatch;
        TextBuffer needed;
        int j;
        for (int i = count; i >= 0; i--) {
            needed = (TextBuffer) actions.get(i);
            hadMatch = false;
            for (j = numTerms - 1; j >= 0; j--) {
                if (this.scratchTerms[j].isEmpty()) continue; // Empty -- no match.
                if (this.scratchTerms[j].contains(needed)) { hadMatch = true; break; }
            }
            if (!hadMatch) return false;
        }

        // Must match none of the "must not match" strings.
        ArrayList actionScripts = this.mustNotMatch;
        count = actionScripts.size() - 1;
        for (int i = count; i >= 0; i--) {
            needed = (TextBuffer) actionScripts.get(i);
            for (j = numTerms - 1; j >= 0; j--) {
                if (this.scratchTerms[j].isEmpty()) continue; // Empty -- no match.
                if (this.scratchTerms[j].contains(needed)) return false;
            }
        }

        // Must match one of the "has one" strings.
        if (this.anyOf.size() > 0) {
            ArrayList values = this.anyOf;
            count = values.size() - 1;
            for (int i = count; i >= 0; i--) {
                needed = (TextBuffer) values.get(i);
                for (j = numTerms - 1; j >= 0; j--) {
                    if (this.scratchTerms[j].isEmpty()) continue; // Empty -- no match.
                    if (this.scratchTerms[j].contains(needed)) return true;
                }
            }
            return false;
        }

        // Return match if here.
        return true;
    }
}
