/*
 * Matches text against WildcardQueryFilter's term lists by turning both terms and candidate text
 * into SequenceMatcher form through one shared StringMatcher/CollationKeyWriter pipeline. A term
 * starting with '^' becomes an EqualityItem, one ending with '$' a TypedItem, one with both
 * anchors yields both, and any other term a KeyObject. These predicates are tested against the
 * matchers. matches and matchesText reuse one lazily created matcher, matchesAny keeps one per
 * array slot, and setMode pushes the current mode into all of them.
 */
package app.core;

import java.util.ArrayList;

public class TextMatchFilter extends WildcardQueryFilter {
 private SequenceMatcher exactFilter = null;
 private SequenceMatcher[] arrayFilters = null;
 private int mode = 0;

 /**
  * matchAdder writes into matchBuffer, which forwards to whatever sink feedChars or feedFrom last
  * set, so the pair serves one destination matcher at a time.
  */
 private final CollationKeyWriter matchBuffer;
 private final StringMatcher matchAdder;

 public TextMatchFilter() {
  this.matchBuffer = new CollationKeyWriter();
  this.matchAdder = new StringMatcher(matchBuffer, true);
 }

 public void setMode(int mode) {
  this.mode = mode;
  if (exactFilter != null) exactFilter.setMode(mode);
  if (arrayFilters != null) {
   for (int i = (arrayFilters.length - 1); i >= 0; --i)
    arrayFilters[i].setMode(mode);
  }
  // Re-parsing the pattern rebuilds the term predicates under the new mode.
  if (!TextUtils.isEmpty(pattern)) setPattern(pattern);
 }

 @Override
 protected void addTerm(ArrayList coll, String term) {
  final int len = term.length();
  if (len == 0) return;
  // Anchors need at least two characters, so a lone "^" or "$" becomes a plain KeyObject term.
  final boolean w0 = (len >= 2) && (term.charAt(0) == '^');
  final boolean w1 = (len >= 2) && (term.charAt(len - 1) == '$');

  // Both anchors add an EqualityItem and a TypedItem for the inner text, both to the same list.
  if (w0 && w1) {
   // "^$" has no inner text and adds nothing.
   if (len == 2) return;
   final String nstr = term.substring(1, len - 1);
   // Capacity is twice the term length, e.g. 10 for "^abc$".
   final EqualityItem m0 = new EqualityItem(len << 1);
   feedChars(nstr, m0);
   addUnique(coll, m0);
   final TypedItem m1 = new TypedItem(len << 1);
   feedChars(nstr, m1);
   addUnique(coll, m1);
  }
  else if (w0) {
   final EqualityItem m0 = new EqualityItem(len << 1);
   feedChars(term.substring(1), m0);
   addUnique(coll, m0);
  }
  else if (w1) {
   final TypedItem m1 = new TypedItem(len << 1);
   feedChars(term.substring(0, len - 1), m1);
   addUnique(coll, m1);
  }
  else {
   final KeyObject m2 = new KeyObject(len << 1);
   feedChars(term, m2);
   addUnique(coll, m2);
  }
 }
 private void addUnique(ArrayList coll, ItemPredicate st) {
  // Duplicate detection depends on the predicates' equals.
  if (!coll.contains(st)) coll.add(st);
 }
 private SequenceMatcher feedChars(String str, SequenceMatcher dest) {
  dest.clear();
  // Only this path sets the mode. feedFrom relies on the mode set when exactFilter was created or
  // by setMode.
  dest.setMode(mode);
  matchBuffer.setSink(dest);
  for (int i = 0, size = str.length(); i < size; ++i)
   matchAdder.feed(str.charAt(i));
  // Flushing pushes any output still pending after the last character into the sink.
  matchAdder.flush();
  return (dest);
 }
 private SequenceMatcher feedFrom(TextBuffer tbuf, SequenceMatcher dest) {
  dest.clear();
  matchBuffer.setSink(dest);
  tbuf.copyTo(matchAdder);
  matchAdder.flush();
  return (dest);
 }
 private boolean matchesAll(SequenceMatcher mr) {
		ArrayList coll = mustMatch;
		for (int i = (coll.size() - 1); i >= 0; --i) {
			if (!((ItemPredicate) coll.get(i)).test(mr))
				return (false);
		}

		coll = mustNotMatch;
		for (int i = (coll.size() - 1); i >= 0; --i) {
			if (((ItemPredicate) coll.get(i)).test(mr))
				return (false);
		}

		if (anyOf.size() > 0) {
			coll = anyOf;
			for (int i = (coll.size() - 1); i >= 0; --i) {
				if (((ItemPredicate) coll.get(i)).test(mr))
					return (true);
			}
		} else return (true);

		return (false);
 }

 public boolean matchesText(TextBuffer tbuf) {
  if ((tbuf == null) || (tbuf.length() == 0))
   return (false);

  // Created on first use and shared with matches, so each call overwrites the previous contents.
  if (exactFilter == null) {
   exactFilter = new SequenceMatcher(256);
   exactFilter.setMode(mode);
  }
  feedFrom(tbuf, exactFilter);
  return (matchesAll(exactFilter));
 }

 @Override
 public boolean matches(Object o) {
  if (o == null) return (false);
  final String str = o.toString();
  if (TextUtils.isEmpty(str)) return (false);
  if (exactFilter == null) {
   exactFilter = new SequenceMatcher(256);
   exactFilter.setMode(mode);
  }
  feedChars(str, exactFilter);
  return (matchesAll(exactFilter));
 }

 @Override
 public boolean matchesAny(Object[] values) {
  if ((values == null) || (values.length == 0)) return (false);
  final int size = values.length;

  boolean grow = false;
  if (arrayFilters == null) {
   arrayFilters = new SequenceMatcher[size];
   grow = true;
  }
  else if (arrayFilters.length < size) {
   final SequenceMatcher[] tmp = new SequenceMatcher[size];
   System.arraycopy(arrayFilters, 0, tmp, 0, arrayFilters.length);
   arrayFilters = tmp;
   grow = true;
  }
  if (grow) {
   for (int mi = (size - 1); mi >= 0; --mi) {
    if (arrayFilters[mi] == null)
     arrayFilters[mi] = new SequenceMatcher(256);
    // Mode is reapplied to every slot in range, including reused matchers.
    arrayFilters[mi].setMode(mode);
   }
  }

  boolean empty = true;
  String str;
  // Only the first size slots are used; slots for null or empty values are cleared so stale text
  // from an earlier call is never tested.
  for (int mi = (size - 1); mi >= 0; --mi) {
   if (values[mi] == null)
    arrayFilters[mi].clear();
   else {
    str = values[mi].toString();
    if (TextUtils.isEmpty(str)) arrayFilters[mi].clear();
    else {
     feedChars(str, arrayFilters[mi]);
     empty = false;
    }
   }
  }
  // When every value is null or empty, nothing can match.
  if (empty) return (false);

		ArrayList coll = mustMatch;
		ItemPredicate p;
		// E.g. mustMatch {"foo"} with values ["foo bar", null]: slot 1 is cleared and skipped,
		// slot 0 contains foo, so the check passes.
		for (int i = (coll.size() - 1); i >= 0; --i) {
			p = (ItemPredicate) coll.get(i);
			boolean found = false;
			for (int mi = (size - 1); mi >= 0; --mi) {
    if (!arrayFilters[mi].isEmpty() &&
     p.test(arrayFilters[mi])) {
					found = true;
					break;
				}
			}
			if (!found) return (false);
		}

		coll = mustNotMatch;
		for (int i = (coll.size() - 1); i >= 0; --i) {
			p = (ItemPredicate) coll.get(i);
			for (int mi = (size - 1); mi >= 0; --mi) {
    if (!arrayFilters[mi].isEmpty() &&
					p.test(arrayFilters[mi]))
					return (false);
			}
		}

		if (anyOf.size() > 0) {
			coll = anyOf;
			for (int i = (coll.size() - 1); i >= 0; --i) {
				p = (ItemPredicate) coll.get(i);
				for (int mi = (size - 1); mi >= 0; --mi) {
     if (!arrayFilters[mi].isEmpty() &&
						p.test(arrayFilters[mi]))
						return (true);
				}
			}
		} else return (true);

		return (false);
 }
}
