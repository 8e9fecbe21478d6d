package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.netbeans.swing.tabcontrol.event.TabActionEvent;

/** Tabs › New Articles Tab, Tabs › View › Downloads / Unpacked Files, and a tab's close button. */
public class TabsTest {

	@Test
	public void opensShowsHidesAndClosesTabs() throws Exception {
		final ZenreroFixture z = ZenreroFixture.start();
		final NzbTabbedPane main = z.app.getTabbedPane();
		// Snapshot taken before the menu click, so the new tab is the one entry in after that is
		// not in before.
		List<TabContent> before = tabs(main);

		z.clickMenu("Tabs", "New Articles Tab");
		List<TabContent> after = tabs(main);
		assertEquals(before.size() + 1, after.size());
		final ArticleTabPanel added = ZenreroFixture.onEdt(() -> main.getSelectedNzbTab());
		assertTrue(after.contains(added) && !before.contains(added));

		// Each View item toggles, so the expected state is the opposite of whatever it was at
		// start; the test holds either way.
		boolean downloads = tabs(main).contains(main.getDownloadsPanel());
		clickView(z, "Downloads");
		assertEquals(!downloads, tabs(main).contains(main.getDownloadsPanel()));
		// The toggle must also reach the filter manager, not just the tab list.
		assertEquals(!downloads, z.app.getFilterManager().isShowDownloadsTab());
		boolean unpack = tabs(main).contains(main.unpackTab);
		clickView(z, "Unpacked Files");
		assertEquals(!unpack, tabs(main).contains(main.unpackTab));
		assertEquals(!unpack, z.app.getFilterManager().isShowUnpackTab());

		// the close button of the new tab asks first
		final int index = tabs(main).indexOf(added);
		// Posted with invokeLater, not onEdt: the close asks in a modal dialog, and invokeAndWait
		// would block until it closed, so the Yes below could never be clicked.
		EventQueue.invokeLater(() -> new TabActionHandler(main)
				.actionPerformed(new TabActionEvent(main.tabs, TabbedContainer.COMMAND_CLOSE, index)));
		z.click(z.waitForDialog("Close Tab"), "Yes");
		assertFalse(tabs(main).contains(added));
		assertEquals(after.size() - 1, tabs(main).size());
	}

	private static List<TabContent> tabs(final MainPanel main) throws Exception {
		// Read on the event thread, as tabs change there.
		return ZenreroFixture.onEdt(() -> Arrays.asList(main.getTabs()));
	}

	/** Clicks the check item of Tabs › View. */
	private static void clickView(final ZenreroFixture z, final String item) throws Exception {
		final JMenuItem found = ZenreroFixture.onEdt(() -> {
			// Searches only the View submenu of Tabs; a same-named item elsewhere is ignored.
			for (int i = 0; i < z.frame.getJMenuBar().getMenuCount(); i++)
				if ("Tabs".equals(z.frame.getJMenuBar().getMenu(i).getText()))
					for (java.awt.Component c : z.frame.getJMenuBar().getMenu(i).getMenuComponents())
						if (c instanceof JMenu && "View".equals(((JMenu) c).getText()))
							for (java.awt.Component d : ((JMenu) c).getMenuComponents())
								if (d instanceof JMenuItem && item.equals(((JMenuItem) d).getText()))
									return (JMenuItem) d;
			// Null when no such item exists; the caller turns that into an assertion failure.
			return null;
		});
		if (found == null)
			throw new AssertionError("no Tabs > View > " + item);
		ZenreroFixture.onEdt(() -> {
			found.doClick();
			return null;
		});
	}
}
