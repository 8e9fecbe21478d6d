package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

/** A default filter on the subject and a filter of the newsgroup on the size, made in the filter dialogs, reject headers and are saved. */
public class FilterTest {

	@Test
	public void defaultAndNewsgroupFiltersRejectHeadersAndAreSaved() throws Exception {
		final ZenreroFixture z = ZenreroFixture.start();
		z.app.getFilterManager().setAskNoNewsgroup(false);
		final NewsServer server = z.addLocalServer();
		final String group = NntpPoster.newGroup();
		NntpPoster.post(group, "wanted file", "small\n");
		NntpPoster.post(group, "spam offer", "small\n");
		// 4000 lines of 6 bytes make 24000 bytes, over the 10 KB limit below; the other two bodies
		// are 6 bytes each.
		NntpPoster.post(group, "big file", "large\n".repeat(4000));
		final ArticleTabPanel tab = ZenreroFixture.onEdt(new Callable<ArticleTabPanel>() {
			public ArticleTabPanel call() {
				ArticleTabPanel panel = z.app.getTabbedPane().getCurrentNzbTab();
				panel.getHeaderOptions().setSelectedItem(server);
				server.addGroupNamed(group);
				server.notifyServerChanged();
				z.app.getTabbedPane().updateArticleSelection(); // as the newsgroup dialogs do after subscribing
				return panel;
			}
		});

		// a default filter on the subject; articles that no filter matches are accepted
		z.clickMenu("Tools", "Default Filters...");
		JDialog list = z.waitForDialog("Default Filters");
		final FilterListPage defaults = ZenreroFixture.find(list, FilterListPage.class);
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				// Action 1 accepts; it is saved as defaultFilterAction=1 and lets "wanted file"
				// through.
				defaults.actionCombo.selectAction(1);
				return null;
			}
		});
		addFilter(z, defaults, "no spam", "spam", "");
		z.click(list, "Close");
		// a filter of the newsgroup on the size, before the default filters
		z.clickMenu("Tools", "Filters for " + group + "...");
		list = z.waitForDialog("Filters for " + group);
		addFilter(z, ZenreroFixture.find(list, FilterListPage.class), "no big files", "", "10 KB");
		z.click(list, "Close");

		File ini = new File(z.dataDir(), "filters.ini");
		// Waits for the files to be written before a fresh session reads them back.
		ZenreroFixture.waitForText(ini, "no spam", true);
		ZenreroFixture.waitForText(ini, "no big files", true);
		ZenreroFixture.waitForText(new File(z.dataDir(), "zenrero.ini"), "defaultFilterAction=1", true);
		// A new session reads filters.ini and zenrero.ini anew, so these checks see what was saved
		// rather than the live lists.
		ChangeSession reloaded = new ChangeSession((MainApplication) z.app);
		reloaded.start();
		assertEquals(1, reloaded.getDefaultFilterList().getFilterCount());
		assertEquals("spam", ((ArticleFilter) reloaded.getDefaultFilterList().getFilter(0)).getSubject());
		FilterList filters = reloaded.getFilterList(z.app.getExecutor().findGroup(group));
		assertEquals(2, filters.getFilterCount());
		// "10 KB" is stored as 10240 bytes.
		assertEquals(10 * 1024L, ((ArticleFilter) filters.getFilter(0)).getMinSize());
		// The group's list ends in a reference to the default list, so its own filters run before
		// the default ones.
		assertTrue(filters.getFilter(1) instanceof FilterListRef);

		// the list opens again in the order of its filters
		z.clickMenu("Tools", "Filters for " + group + "...");
		list = z.waitForDialog("Filters for " + group);
		FilterListPage again = ZenreroFixture.find(list, FilterListPage.class);
		assertEquals("no big files", again.table.getRow(0).getValues()[1]);
		assertEquals("Default Filters", again.table.getRow(1).getValues()[1]);
		z.click(list, "Close");

		// Go is clicked only once it is enabled and a range of articles is selected.
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tab.getHeaderOptions().goButton.isEnabled()
						&& tab.getHeaderOptions().getHeaderOptions().rangeList.getSelectedItems().length > 0;
			}
		});
		z.click(tab, "Go");
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !tab.isBusy() && tab.getAcceptedPanel().table.getRowCount() + tab.getRejectedPanel().table.getRowCount() == 3;
			}
		});
		assertEquals(names("wanted file"), names(tab.getAcceptedPanel()));
		// "spam offer" is rejected by the default filter, "big file" by the size filter of the
		// group.
		assertEquals(names("spam offer", "big file"), names(tab.getRejectedPanel()));

		// the Test tab of a new filter shows the articles of the tab that it matches, with their icons
		z.clickMenu("Tools", "Default Filters...");
		list = z.waitForDialog("Default Filters");
		z.click(list, "Add...");
		JDialog add = z.waitForDialog("Add Filter");
		final FilterEditDialog page = ZenreroFixture.find(add, FilterEditDialog.class);
		Object[] row = ZenreroFixture.onEdt(new Callable<Object[]>() {
			public Object[] call() {
				page.subjectBox.setText("big");
				// Index 1 is the Test tab, which lists the articles of the tab that the filter
				// being edited matches.
				page.tabs.setSelectedIndex(1);
				return page.resultTable.getRow(0).getValues();
			}
		});
		assertEquals(1, page.resultTable.getRowCount());
		assertEquals(ArticleStatus.statusIconFor(0), row[0]);
		assertEquals("big file", row[2]);
		// its Size column reads as the lists show the size
		assertEquals(z.app.getBundles().formatSize(((ArticleStatus) page.resultTable.getRow(0).getExtra()).getProgress()), row[3]);
		z.click(add, "Cancel");
		z.click(list, "Close");

		// once the default filter accepts spam, Go moves its row from the Rejected list to the Accepted one
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				((ArticleFilter) z.app.getSerializer().getDefaultFilterList().getFilter(0)).setAction(1);
				return null;
			}
		});
		z.click(tab, "Go");
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !tab.isBusy() && tab.getAcceptedPanel().table.getRowCount() == 2;
			}
		});
		assertEquals(names("wanted file", "spam offer"), names(tab.getAcceptedPanel()));
		assertEquals(names("big file"), names(tab.getRejectedPanel()));
	}

	/** Adds a filter that rejects, through the Add Filter dialog of the list. */
	private static void addFilter(ZenreroFixture z, final FilterListPage list, final String name, final String subject,
			final String minSize) throws Exception {
		// Counted before the click, so the wait below sees the one added filter.
		final int count = list.filterModel.getFilterCount();
		z.click(list, "Add...");
		JDialog add = z.waitForDialog("Add Filter");
		final FilterEditDialog page = ZenreroFixture.find(add, FilterEditDialog.class);
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				page.nameField.setText(name);
				page.subjectBox.setText(subject);
				page.sizeMinField.setText(minSize);
				// Action 2 rejects.
				page.actionChoice.selectAction(2);
				return null;
			}
		});
		z.click(add, "OK");
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.filterModel.getFilterCount() == count + 1;
			}
		});
	}

	/**
	 * Sets, because the checks compare which rows are in a list, not their order.
	 */
	private static Set<String> names(String... names) {
		return new HashSet<String>(java.util.Arrays.asList(names));
	}

	private static Set<String> names(final ToolPanel list) throws Exception {
		return ZenreroFixture.onEdt(new Callable<Set<String>>() {
			public Set<String> call() {
				Set<String> names = new HashSet<String>();
				for (int i = list.table.getRowCount() - 1; i >= 0; i--)
					names.add(list.getItemAt(i, false).getName());
				return names;
			}
		});
	}
}
