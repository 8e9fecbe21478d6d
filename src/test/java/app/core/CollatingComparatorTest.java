package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Subjects sorted by CollatingComparator with the shipped tables. */
public class CollatingComparatorTest {

	private final CollatingComparator comparator = new CollatingComparator();

	@Test
	public void lettersDecideBeforeAccentsAndAccentsBeforeCase() {
		List subjects = new ArrayList(Arrays.asList(new String[] {
				"abd", "\u00c4BC", "ABC", "b", "\u00e4bc", "abc", "Abd", "a bc"}));
		Collections.sort(subjects, comparator);
		// Letters decide first (every abc form before abd), then accents (abc and ABC before äbc),
		// then case, with lower first.
		assertEquals(Arrays.asList(new String[] {
				"a bc", "abc", "ABC", "\u00e4bc", "\u00c4BC", "abd", "Abd", "b"}), subjects);
	}

	@Test
	public void shorterSubjectAndDigitsComeFirst() {
		assertTrue(comparator.compare("abc", "abcd") < 0);
		assertTrue(comparator.compare("10", "abc") < 0);
		assertTrue(comparator.compare("Zeta", "alpha") > 0);
	}

	@Test
	public void canonicallyEquivalentSubjectsAreEqual() {
		assertEquals(0, comparator.compare("\u00e4bc", "a\u0308bc"));
		// The Angstrom sign and o plus a combining diaeresis are canonically the precomposed
		// letters.
		assertEquals(0, comparator.compare("\u00c5ngstr\u00f6m", "\u212bngstro\u0308m"));
		// The two combining marks in either order are canonically equivalent.
		assertEquals(0, comparator.compare("xa\u0301\u0323", "xa\u0323\u0301"));
	}
}
