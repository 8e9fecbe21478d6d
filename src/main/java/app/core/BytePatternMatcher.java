/*
 * Filters byte segments against the three term lists inherited from WildcardQueryFilter: every
 * mustMatch term must occur, no mustNotMatch term may occur, and when anyOf is non-empty at least
 * one of its terms must occur. Terms are stored as UTF-8 byte arrays with no duplicate contents.
 * matches checks one ByteSegment; matchesAny checks an array, where a term counts as present if
 * any non-null, non-empty segment contains it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;

public class BytePatternMatcher extends WildcardQueryFilter {
 @Override
 protected void addTerm(ArrayList coll, String term) {
  final byte[] bytes = TextUtils.toUtf8Bytes(term);
  // Arrays.equals compares contents, whereas ArrayList.contains would use array identity and let
  // equal terms in twice.
  if (!containsBytes(coll, bytes))
   coll.add(bytes);
 }
 private static boolean containsBytes(ArrayList v, byte[] s) {
  byte[] element;
		for (int i = (v.size() - 1); i >= 0; --i) {
   element = (byte[]) v.get(i);
			if (Arrays.equals(element, s))
				return (true);
		}

		return (false);
	}

	@Override
	public boolean matches(Object el) {
		if (el == null) return (false);

  // A non-ByteSegment argument throws ClassCastException here.
  final ByteSegment segment = (ByteSegment) el;
		if ((segment == null) || (segment.getSize() == 0))
			return (false);

		ArrayList v = mustMatch;
		for (int i = (v.size() - 1); i >= 0; --i) {
			if (segment.indexOf((byte[]) v.get(i)) < 0)
				return (false);
		}

		v = mustNotMatch;
		for (int i = (v.size() - 1); i >= 0; --i) {
			if (segment.indexOf((byte[]) v.get(i)) >= 0)
				return (false);
		}

		// An empty anyOf list adds no constraint, so the segment passes once the first two checks
		// hold.
		if (anyOf.size() > 0) {
			v = anyOf;
			for (int i = (v.size() - 1); i >= 0; --i) {
				if (segment.indexOf((byte[]) v.get(i)) >= 0)
					return (true);
			}
		} else return (true);

		// Reached only when anyOf is non-empty and none of its terms occurred.
		return (false);
	}

 @Override
 public boolean matchesAny(Object[] segments) {
		if ((segments == null) || (segments.length == 0)) return (false);

  final int size = segments.length;
		ArrayList v = mustMatch;
  byte[] element;
  ByteSegment s;

		// Terms may be satisfied by different segments: mustMatch {"a","b"} against segments
		// ["xa","yb"] passes although neither segment holds both.
		for (int i = (v.size() - 1); i >= 0; --i) {
			element = (byte[]) v.get(i);
				boolean found = false;

			for (int j = (size - 1); j >= 0; --j) {
				s = (ByteSegment) segments[j];
					// Null and empty segments are skipped and never satisfy or violate a term.
					if ((s != null) && (s.getSize() != 0) &&
						s.indexOf(element) >= 0) {
					found = true;
					break;
				}
			}

			if (!found) return (false);
		}

		v = mustNotMatch;
		for (int i = (v.size() - 1); i >= 0; --i) {
			element = (byte[]) v.get(i);

			for (int j = (size - 1); j >= 0; --j) {
				s = (ByteSegment) segments[j];
				if ((s != null) && (s.getSize() != 0) &&
					(s.indexOf(element) >= 0))
					return (false);
			}
		}

		if (anyOf.size() > 0) {
			v = anyOf;
			for (int i = (v.size() - 1); i >= 0; --i) {
				element = (byte[]) v.get(i);
	
				for (int j = (size - 1); j >= 0; --j) {
					s = (ByteSegment) segments[j];
					if ((s != null) && (s.getSize() != 0) &&
						(s.indexOf(element) >= 0))
						return (true);
				}
			}
		} else return (true);

		return (false);
 }
}
