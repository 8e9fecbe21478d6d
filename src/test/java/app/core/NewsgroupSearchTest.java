package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.Test;

/** A search of the newsgroup list finds a group; its article count comes from the server; it is subscribed. */
public class NewsgroupSearchTest {

	@Test
	public void searchFindsTheGroupWithItsCountAndSubscribes() throws Exception {
		final ZenreroFixture z = ZenreroFixture.start();
		z.app.getFilterManager().setAskNoNewsgroup(false);
		final NewsServer server = z.addLocalServer();
		final String group = NntpPoster.newGroup();
		NntpPoster.post(group, "one", "a\n");
		NntpPoster.post(group, "two", "b\n");
		z.clickMenu("Newsgroup", "Search Newsgroups...");
		final JDialog dialog = z.waitForDialog("Newsgroups on");
		final JTabbedPane tabs = ZenreroFixture.find(dialog, JTabbedPane.class);
		final GroupSearchBrowsePanel panel = ZenreroFixture.find(dialog, GroupSearchBrowsePanel.class);
		// The Update tab loads the group list first, since the search runs on it; a status text
		// means the update has ended.
		selectTab(tabs, 2);
		z.click(dialog, "Update Now");
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return panel.historyPanel.statusLabel.getText().length() > 0;
			}
		});

		selectTab(tabs, 0);
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				panel.searchPanel.getSearchPanel().getSearchField().setText(group);
				return null;
			}
		});
		z.click(dialog, "Search");
		final GridTable table = panel.searchPanel.getResultsPanel().getTable();
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// One row, with the count 2 for the two posts; column 1 holds the name, column 2
				// the count.
				return table.getRowCount() == 1 && "2".equals(table.getRow(0).getValues()[2]);
			}
		});
		assertEquals(group, table.getRow(0).getValues()[1]);

		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				table.setRowSelected(0, true);
				return null;
			}
		});
		z.click(dialog, "Subscribe");
		// Subscribe must take effect before the click returns, so the server has the group at
		// once.
		assertTrue(server.hasGroup(group));

		// closed, the Articles tab offers the new group with its count (GROUP)
		z.click(dialog, "Close");
		final SourceSelectionPanel source = z.app.getTabbedPane().getCurrentNzbTab().getHeaderOptions();
		// The label is the group and the text its count from GROUP: 2.
		ZenreroFixture.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				TaskProgress selected = source.getSelectedProvider();
				return selected != null && group.equals(selected.getLabel()) && "2".equals(selected.getText());
			}
		});
	}

	static void selectTab(final JTabbedPane tabs, final int index) throws Exception {
		ZenreroFixture.onEdt(new Callable<Void>() {
			public Void call() {
				tabs.setSelectedIndex(index);
				return null;
			}
		});
	}
}
