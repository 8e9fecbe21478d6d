package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A query to beta.binaries.nl or binsearch.info, both answered by the stand-in
 * stubs/websearch/SearchSites.java through the http proxy settings, lists the matching posts page by page,
 * and Add as NZB opens the chosen post in an NZB tab.
 */
public class WebSearchTest {

	private static ZenreroFixture z;
	private static Process sites;

	@BeforeClass
	public static void start() throws Exception {
		// 60 posts match "alpha", 3 do not; the newest one is on the news server
		String group = NntpPoster.newGroup();
		byte[] data = new byte[3000];
		// Fixed seed, so the posted bytes are the same on every run.
		new Random(7).nextBytes(data);
		String id = NntpPoster.post(group, "\"alpha.bin\" yEnc (1/1)", "", NntpPoster.yencPart("alpha.bin", data, 1, 1, 0, data.length));
		long now = System.currentTimeMillis() / 1000;
		StringBuilder nzb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nzb>\n");
		// Message-IDs come back in angle brackets, which the NZB segment leaves out.
		nzb.append(file(group, "&quot;alpha.bin&quot; yEnc (1/1)", "bin", now, 3100, id.substring(1, id.length() - 1)));
		for (int i = 1; i < 63; i++)
			nzb.append(file(group, (i < 60 ? "alpha " : "beta ") + i + " yEnc (1/1)", "" + i, now - 60 * i, 50 * i, "p" + i + "@zenrero.test"));
		File dir = ZenreroFixture.tempDir();
		Files.write(new File(dir, "posts.nzb").toPath(), nzb.append("</nzb>\n").toString().getBytes(StandardCharsets.UTF_8));

		sites = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/websearch/SearchSites.java",
				dir.getPath(), "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(sites.getInputStream(), StandardCharsets.UTF_8)).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));

		z = ZenreroFixture.start();
		z.addLocalServer();
	}

	@AfterClass
	public static void stop() {
		if (sites != null)
			sites.destroy();
	}

	private static String file(String group, String subject, String poster, long date, int bytes, String id) {
		return "<file poster=\"P" + poster + " &lt;p@zenrero.test&gt;\" date=\"" + date + "\" subject=\"" + subject + "\">\n<groups><group>"
				+ group + "</group></groups>\n<segments><segment bytes=\"" + bytes + "\" number=\"1\">" + id + "</segment></segments>\n</file>\n";
	}

	@Test
	public void betaBinariesNlListsMatchesFiftyAPageAndAddsAnNzb() throws Exception {
		// 50 + 10 = 60, all the matches.
		searchPageByPageAndAddNzb("beta.binaries.nl", 3, 50, 10);
	}

	@Test
	public void binsearchInfoListsMatchesByItsPageSizeAndAddsAnNzb() throws Exception {
		// This site lists 25 a page: 25 + 25 + 10 = 60.
		searchPageByPageAndAddNzb("binsearch.info", 2, 25, 25, 10);
	}

	@Test
	public void anNzbRowShowsItsSizeInBytesAddedOnceOrTwice() throws Exception {
		final SearchTab tab = search("beta.binaries.nl", "alpha");
		waitForResults(tab);
		int row = rows(tab, 3).indexOf("\"alpha.bin\" yEnc (1/1) by Pbin <p@zenrero.test>");
		addNzb(tab, row);
		final NzbFileArticlesPanel nzb = tab.getFilter();
		final int pieces = ZenreroFixture.onEdt(() -> nzb.getItem(0).getSources().length);
		// The size column shows the 3100 bytes the NZB gives for its one segment.
		assertEquals(z.app.getBundles().formatSize(3100), nzb.table.getRow(0).getValues()[3]);
		addNzb(tab, row);
		// The same post added again gains a source but no new row.
		ZenreroFixture.waitUntil(() -> nzb.getItem(0).getSources().length == pieces + 1);
		// The total must still be 3100, not 6200: the shared segment is counted once.
		assertEquals(3100, (long) ZenreroFixture.onEdt(() -> nzb.getTotalBytes()));
	}

	@Test
	public void aClickOnTheSizeOrDateHeaderSortsTheResultsAndOneOnTheIconHeaderLeavesThem() throws Exception {
		final SearchTab tab = search("beta.binaries.nl", "alpha");
		waitForResults(tab);
		ZenreroFixture.clickHeader(tab.table, 2);
		assertSorted(tab, ArticleOverview::getSize);
		ZenreroFixture.clickHeader(tab.table, 4);
		assertSorted(tab, ArticleOverview::getTimestampSeconds);
		List<String> order = rows(tab, 3);
		// Column 0 is the icon column; a click there must not reorder.
		ZenreroFixture.clickHeader(tab.table, 0);
		assertEquals(order, rows(tab, 3));
	}

	/** Checks that the results are in ascending order of the value, which not all of them share. */
	private static void assertSorted(final SearchTab tab, final ToLongFunction<ArticleOverview> value) throws Exception {
		List<Long> values = ZenreroFixture.onEdt(() -> IntStream.range(0, tab.table.getRowCount())
				.mapToObj(i -> value.applyAsLong((ArticleOverview) tab.table.getRow(i).getExtra())).collect(Collectors.toList()));
		assertEquals(values.stream().sorted().collect(Collectors.toList()), values);
		// Strictly less, so a sort over all-equal or missing values cannot pass.
		assertTrue(values.toString(), values.get(0) < values.get(values.size() - 1));
	}

	@Test
	public void aSearchThatCannotReachTheSiteSaysWhy() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Takes a free port and closes it, so the proxy address refuses connections.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		try {
			SearchTab tab = search("beta.binaries.nl", "alpha");
			waitForResults(tab);
			assertTrue(tab.statusLabel.getText(), tab.statusLabel.getText().startsWith("Search failed: "));
			assertEquals(0, tab.table.getRowCount());
		}
		finally {
			// Restored because the proxy properties are JVM-wide and the other tests rely on the
			// stub.
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Searches the site for "alpha", adds the post on the news server as an NZB from the first page, then
	 * pages through the rest: each page lists the given number of posts, each with its poster (in the
	 * column given), all matching and none listed before.
	 */
	private static void searchPageByPageAndAddNzb(String site, int posterColumn, int... pageSizes) throws Exception {
		final SearchTab tab = search(site, "alpha");
		final int index = ZenreroFixture.onEdt(new Callable<Integer>() {
			public Integer call() {
				return Arrays.asList(z.app.getTabbedPane().getTabs()).indexOf(tab);
			}
		});
		Set<String> seen = new HashSet<String>();
		for (int page = 0; page < pageSizes.length; page++) {
			if (page > 0)
				assertTrue(ZenreroFixture.onEdt(new Callable<Boolean>() {
					public Boolean call() {
						// addNzb on the first page brought the NZB tab to front; the search tab is
						// selected again before paging.
						z.app.getTabbedPane().tabs.getSelectionModel().setSelectedIndex(index);
						// Read before activating, as the click may disable the button while the
						// next page loads.
						boolean enabled = tab.nextButton.isEnabled();
						tab.nextButton.activate();
						return enabled;
					}
				}));
			waitForResults(tab);
			List<String> rows = rows(tab, posterColumn);
			assertEquals(rows.toString(), pageSizes[page], rows.size());
			for (String row : rows)
				assertTrue(row, row.matches("(alpha (\\d+) yEnc \\(1/1\\) by P\\2|\"alpha.bin\" yEnc \\(1/1\\) by Pbin) <p@zenrero.test>") && seen.add(row));
			if (page == 0)
				assertEquals("\"alpha.bin\" yEnc (1 parts)", addNzb(tab, rows.indexOf("\"alpha.bin\" yEnc (1/1) by Pbin <p@zenrero.test>")));
		}
		// No next page after the last one.
		assertFalse(tab.nextButton.isEnabled());

		// the tab's toolbar holds both buttons; Add All as NZB opens the last page's posts in the NZB tab
		assertTrue(ZenreroFixture.onEdt(() -> ZenreroFixture.findButton(tab, "Add as NZB") != null));
		z.click(tab, "Add All as NZB");
		z.click(ZenreroFixture.waitForDialog("Add as NZB"), "Yes");
		ZenreroFixture.waitUntil(() -> z.app.getTabbedPane().getSelectedTab() == tab.getFilter()
				&& tab.getFilter().table.getRowCount() == 1 + pageSizes[pageSizes.length - 1]);
	}

	/** Adds the row as NZB and returns what the NZB tab that opens lists. */
	private static String addNzb(final SearchTab tab, final int row) throws Exception {
		ZenreroFixture.onEdt(new Callable<Object>() {
			public Object call() {
				tab.table.setRowSelected(row, true);
				tab.getAddNzbAction().actionPerformed(new ActionEvent(tab, ActionEvent.ACTION_PERFORMED, "anc2"));
				return null;
			}
		});
		final NzbFileArticlesPanel nzb = tab.getFilter();
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The newly opened NZB tab must be in front and list exactly the one post.
				return z.app.getTabbedPane().getSelectedTab() == nzb && nzb.table.getRowCount() == 1;
			}
		});
		assertTrue(nzb.getNzbName(), nzb.getNzbName().startsWith("NZB from " + tab.getSearchName()));
		return (String) nzb.table.getRow(0).getValues()[2];
	}

	private static void waitForResults(final SearchTab tab) throws Exception {
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !tab.isSearching();
			}
		});
	}

	/** The rows of the results, as "subject by poster". */
	private static List<String> rows(final SearchTab tab, final int posterColumn) throws Exception {
		return ZenreroFixture.onEdt(new Callable<List<String>>() {
			public List<String> call() {
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < tab.table.getRowCount(); i++)
					rows.add(tab.table.getRow(i).getValues()[1] + " by " + tab.table.getRow(i).getValues()[posterColumn]);
				return rows;
			}
		});
	}

	/** Opens a search tab from Tabs › New Search Tab and runs the query in it. */
	private static SearchTab search(final String site, final String query) throws Exception {
		return ZenreroFixture.onEdt(new Callable<SearchTab>() {
			public SearchTab call() {
				JMenuBar bar = z.frame.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++)
					for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
						JMenuItem item = bar.getMenu(i).getItem(j);
						if (item instanceof JMenu && "New Search Tab".equals(item.getText()))
							for (int k = 0; k < ((JMenu) item).getItemCount(); k++)
								if (site.equals(((JMenu) item).getItem(k).getText()))
									((JMenu) item).getItem(k).doClick();
					}
				SearchTab tab = (SearchTab) z.app.getTabbedPane().getSelectedTab();
				tab.searchField.setText(query);
				tab.searchButton.doClick();
				return tab;
			}
		});
	}
}
