package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Subjects matched by TextMatchFilter at each match type, with the shipped tables. */
public class TextMatchFilterTest {

	private static TextMatchFilter filter(int mode, String pattern) {
		TextMatchFilter filter = new TextMatchFilter();
		filter.setMode(mode);
		filter.setPattern(pattern);
		return filter;
	}

	@Test
	public void primaryIgnoresCaseAndAccents() {
		// Mode 0 ignores case and accents but not punctuation, as the three cases below show.
		TextMatchFilter filter = filter(0, "cafe");
		assertTrue(filter.matches("CAF\u00c9 DEL MAR"));
		// The decomposed form, e plus a combining acute, must match like the precomposed one.
		assertTrue(filter.matches("Cafe\u0301 del Mar"));
		// A dash inside the word breaks the match at this mode; mode 5 below skips it.
		assertFalse(filter.matches("Ca-fe del Mar"));
		assertTrue(filter(0, "\u043f\u0440\u0438\u0432\u0435\u0442").matches("\u041f\u0420\u0418\u0412\u0415\u0422 mir"));
	}

	@Test
	public void secondaryIgnoresCaseOnly() {
		assertTrue(filter(1, "cafe").matches("CAFE del Mar"));
		// At mode 1 the accent counts: plain e does not match e acute.
		assertFalse(filter(1, "cafe").matches("caf\u00e9 del mar"));
		// An accented pattern matches the same accent in upper case.
		assertTrue(filter(1, "caf\u00e9").matches("CAF\u00c9 DEL MAR"));
	}

	@Test
	public void tertiaryMatchesCaseAndAccents() {
		TextMatchFilter filter = filter(2, "Cafe");
		assertTrue(filter.matches("Cafe del Mar"));
		assertFalse(filter.matches("cafe del mar"));
		assertFalse(filter.matches("Caf\u00e9 del Mar"));
	}

	@Test
	public void primaryIgnoringPunctuationSkipsSpacesAndDashes() {
		// Mode 5 is primary strength with spaces and punctuation skipped.
		TextMatchFilter filter = filter(5, "cafe");
		assertTrue(filter.matches("Ca-fe del Mar"));
		assertTrue(filter.matches("C.A.F.\u00c9."));
		// A differing letter still fails once punctuation is skipped.
		assertFalse(filter.matches("Cave"));
	}

	@Test
	public void anchorsAndExclusions() {
		// A caret anchors the pattern to the start of the subject, still ignoring case and
		// accents.
		assertTrue(filter(0, "^cafe").matches("Caf\u00e9 del Mar"));
		assertFalse(filter(0, "^cafe").matches("Le Caf\u00e9"));
		assertTrue(filter(0, "mar$").matches("Caf\u00e9 del MAR"));
		// With a dollar anchor, mar followed by more letters is not a match.
		assertFalse(filter(0, "mar$").matches("Mars"));
		// A word after a minus excludes subjects that contain it.
		assertFalse(filter(0, "cafe -mar").matches("Caf\u00e9 del Mar"));
		assertTrue(filter(0, "cafe -mar").matches("Caf\u00e9 Paris"));
	}

	@Test
	public void aFilterMatchesByItsNewMatchTypeOnceChanged() {
		ArticleFilter filter = new ArticleFilter();
		filter.setSubject("Cafe");
		filter.setSubjectStrength(0);
		ArticleStatus article = new ArticleStatus(1, "cafe del mar", new Rating("a@b"), 0L, false, false, false, null);
		// apply returns non-null for a match and null otherwise.
		assertNotNull(filter.apply(article));
		// The new strength must take effect on the same filter object, with no rebuild.
		filter.setSubjectStrength(2);
		assertNull(filter.apply(article));
	}
}
