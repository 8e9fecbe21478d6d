package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bundle lookups of the test bundle /bundles/test (base file and German file). */
public class BundleLoaderTest {

	@Test
	public void lookupFallsBackFromLocaleFileToBaseFile() {
		LocaleProperties bundle = new BundleLoader("de").getBundle("/bundles/test");
		// The German file wins where both hold a key; the base file answers keys that only it
		// holds.
		assertEquals("Deutsch beide", bundle.lookup("test.both"));
		assertEquals("Base text", bundle.lookup("test.only_base"));
		// A key in neither file gives the empty string, not null.
		assertEquals("", bundle.lookup("test.missing"));
	}

	@Test
	public void formatFillsInTheParameters() {
		BundleLoader loader = new BundleLoader("de");
		LocaleProperties bundle = loader.getBundle("/bundles/test");
		assertEquals("Can't open news.dat: 3 files",
				loader.format(bundle, "test.message", new Object[] {"news.dat", Integer.valueOf(3)}));
	}
}
