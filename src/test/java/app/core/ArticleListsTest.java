package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Accepted and Rejected lists of an Articles tab filled with the headers of a newsgroup
 * on INN 2, their search bar, and the actions on their rows (mark, discard, delete, cancel, properties, copy,
 * drag out).
 */
public class ArticleListsTest {

	private static ZenreroFixture z;
	private static NewsServer server;
	private static ArticleTabPanel tab;
	/** A Russian word ("file"), in KOI8-R the bytes that read as "\u00c6\u00c1\u00ca\u00cc" in ISO-8859-1. */
	private static final String KOI8 = "\u0444\u0430\u0439\u043b";

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
		server = z.addLocalServer();
		// Dismisses the dialog shown on start.
		z.click(z.waitForDialog("No Server"), "No");
		// accept by default, reject "spam" by a default filter, as the filter lists do
		ZenreroFixture.onEdt(() -> {
			z.app.getFilterManager().setDefaultFilterAction(1);
			ArticleFilter filter = new ArticleFilter();
			filter.setSubject("spam");
			filter.setAction(2);
			z.app.getSerializer().addFilter(filter);
			// At the head of the default list, so it is checked before the others.
			z.app.getSerializer().getDefaultFilterList().insertFilter(0, filter);
			return null;
		});
		tab = load("alpha.bin", "omega.bin", "spam.bin", "mark.bin", "discard.bin", "delete.bin", "drag.bin", "cancel.bin", "gone.bin");
	}

	/**
	 * Posts two-part yEnc files of the given names, their Subject folded over two lines, to a new group, and injects
	 * an article whose sender and subject are raw KOI8-R bytes; subscribes the group, chooses server and group in the
	 * Articles tab and presses Go.
	 */
	private static ArticleTabPanel load(String... names) throws Exception {
		final String group = NntpPoster.newGroup();
		// 300 bytes in two parts: part 1 covers 0 to 150, part 2 150 to 300.
		byte[] data = new byte[300];
		for (String name : names)
			for (int p = 1; p <= 2; p++)
				NntpPoster.post(group, "file \"" + name + "\"\r\n yEnc (" + p + "/2)", "",
						NntpPoster.yencPart(name, data, p, 2, (p - 1) * 150, p * 150));
		NntpPoster.inject(group, ("From: " + KOI8 + " <koi8@zenrero.test>\nSubject: " + KOI8 + " \"koi8.bin\" yEnc (1/1)\n")
				.getBytes("KOI8-R"));
		NntpPoster.post(group, "=?ISO-8859-1?Q?Gr=FC=DFe?= \"gruss.bin\"", "body");
		final ArticleTabPanel tab = z.chooseGroup(server, group);
		z.click(tab, "Go");
		// The KOI8 and gruss articles each add a row: 9 names give 11 rows in both lists together.
		ZenreroFixture.waitUntil(() -> !tab.isBusy() && rows(tab.getAcceptedPanel()) + rows(tab.getRejectedPanel()) == names.length + 2);
		return tab;
	}

	static int rows(ToolPanel list) {
		return list.table.getRowCount();
	}

	/** Runs the action as its menu item or button does, on the event thread, without waiting for it. */
	static void perform(final Action action) {
		// Not waiting keeps a confirmation dialog from blocking the test thread; callers flush the
		// event thread or wait for the dialog.
		EventQueue.invokeLater(() -> action.actionPerformed(new ActionEvent(action, 0, (String) action.getValue(Action.ACTION_COMMAND_KEY))));
	}

	/** Selects the row of the file of the given name alone, and returns its item. */
	static ArticleStatus select(final ToolPanel list, final String name) throws Exception {
		return ZenreroFixture.onEdt(() -> {
			list.table.clearSelection();
			for (int i = 0; i < list.table.getRowCount(); i++)
				if (list.getItem(i).getName().contains("\"" + name + "\"")) {
					list.table.setRowSelected(i, true);
					return list.getItem(i);
				}
			// On failure, lists the names that were present.
			throw new AssertionError(name + " not among " + IntStream.range(0, list.table.getRowCount()).mapToObj(i -> list.getItem(i).getName())
					.collect(Collectors.toList()));
		});
	}

	@Test
	public void switchesBetweenAcceptedAndRejectedAndSearchesInAList() throws Exception {
		final AcceptedArticlesTable accepted = tab.getAcceptedPanel();
		final RejectedArticlesTable rejected = tab.getRejectedPanel();
		z.click(tab, "Rejected");
		assertTrue(rejected.isShowing() && !accepted.isShowing());
		assertEquals(rejected, tab.getActiveList());
		// Only spam.bin meets the rejecting filter.
		assertEquals(1, rows(rejected));
		assertTrue(rejected.getItem(0).getName().contains("spam.bin"));
		z.click(tab, "Accepted");
		assertTrue(accepted.isShowing());

		// the Search toggle shows the search bar; what is typed there filters the rows
		z.click(accepted, "Search");
		final JTextComponent field = (JTextComponent) accepted.getSearchBar().getFocusTarget();
		assertTrue(field.isShowing());
		int all = rows(accepted);
		ZenreroFixture.onEdt(() -> {
			field.setText("omega");
			return null;
		});
		assertEquals(1, rows(accepted));
		assertTrue(accepted.getItem(0).getName().contains("omega.bin"));
		// The second click hides the search bar; clearing the text then brings back all rows.
		z.click(accepted, "Search");
		ZenreroFixture.onEdt(() -> {
			field.setText("");
			return null;
		});
		assertEquals(all, rows(accepted));
	}

	@Test
	public void decodesASubjectAgainInTheEncodingChosenFromTheMenu() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		// an encoded word reads in its own charset
		assertEquals("Gr\u00fc\u00dfe \"gruss.bin\"", select(list, "gruss.bin").getName());
		final ArticleStatus item = select(list, "koi8.bin");
		// the group's encoding, ISO-8859-1, first
		assertTrue(item.getName(), item.getName().startsWith("\u00c6\u00c1\u00ca\u00cc \"koi8.bin\""));
		// the Encoding submenu the Article menu shows for the list decodes its rows, selected or not
		ZenreroFixture.onEdt(() -> {
			// Cleared, to show the encoding applies to unselected rows too.
			list.table.clearSelection();
			ZenreroFixture.item(list.getEncodingMenu(false), "(KOI8-R)").doClick();
			return null;
		});
		assertTrue(item.getName(), item.getName().startsWith(KOI8 + " \"koi8.bin\""));
		assertEquals(item.getName(), list.table.findRow(item).getValues()[2]);
		assertTrue(item.getCategory().getLabel(), item.getCategory().getLabel().contains(KOI8));
		// and keeps the choice for the group, marked in the menu
		ZenreroFixture.waitForText(new File(z.dataDir(), "newsgroups.ini"), "encoding=16", true);
		assertTrue(ZenreroFixture.onEdt(() -> ZenreroFixture.item(list.getEncodingMenu(false), "(KOI8-R)").isSelected()));
	}

	@Test
	public void marksDiscardsAndDeletesRows() throws Exception {
		AcceptedArticlesTable list = tab.getAcceptedPanel();
		ArticleStatus item = select(list, "mark.bin");
		perform(list.getMarkAction());
		ZenreroFixture.flushEdt();
		// Matches the stage markSelected sets for the mark action; unmark sets 0.
		assertEquals(5, item.getStage());
		perform(list.getUnmarkAction());
		ZenreroFixture.flushEdt();
		assertEquals(0, item.getStage());

		int all = rows(list);
		select(list, "discard.bin");
		perform(list.getDiscardAction());
		ZenreroFixture.flushEdt();
		assertEquals(all - 1, rows(list));
		ArticleStatus deleted = select(list, "delete.bin");
		perform(list.getDeleteAction());
		z.click(z.waitForDialog("Delete"), "Yes");
		assertEquals(all - 2, rows(list));
		// the header store forgets the deleted file alone
		assertNull(z.app.getStorageManager().loadRecord(deleted));
		// A file left listed keeps its record.
		assertNotNull(z.app.getStorageManager().loadRecord(select(list, "alpha.bin")));
	}

	@Test
	public void aDeletedRowStaysGoneAfterGo() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		select(list, "gone.bin");
		perform(list.getDeleteAction());
		z.click(z.waitForDialog("Delete"), "Yes");
		// Go lists again the rows of the newsgroup's header cache that the list lacks, but not the deleted one
		z.click(tab, "Go");
		ZenreroFixture.waitUntil(() -> !tab.isBusy());
		assertFalse(ZenreroFixture.onEdt(() -> IntStream.range(0, rows(list)).anyMatch(i -> list.getItem(i).getName().contains("\"gone.bin\""))));
	}

	@Test
	public void showsThePropertiesOfARow() throws Exception {
		AcceptedArticlesTable list = tab.getAcceptedPanel();
		select(list, "alpha.bin");
		perform(list.getPropertiesAction());
		final JDialog dialog = z.waitForDialog("Properties");
		final JTextPane text = ZenreroFixture.find(dialog, JTextPane.class);
		// the folded Subject shows whole
		ZenreroFixture.waitUntil(() -> text.getText().contains("alpha.bin\" yEnc (1/2)"));
		ZenreroFixture.onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	public void sortsTheRowsBySizeOnAClickOnItsHeader() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		z.click(tab, "Accepted");
		ZenreroFixture.clickHeader(list.table, 3);
		List<Integer> sizes = ZenreroFixture.onEdt(() -> IntStream.range(0, rows(list)).mapToObj(i -> list.getItem(i).getSizeKb())
				.collect(Collectors.toList()));
		assertEquals(sizes.stream().sorted().collect(Collectors.toList()), sizes);
		// Strict, so a list of equal sizes cannot pass as sorted.
		assertTrue(sizes.toString(), sizes.get(0) < sizes.get(sizes.size() - 1));
	}

	@Test
	public void copiesRowsToTheClipboard() throws Exception {
		AcceptedArticlesTable list = tab.getAcceptedPanel();
		select(list, "omega.bin");
		perform(list.getCopyAction());
		ZenreroFixture.flushEdt();
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text, text.contains("omega.bin") && !text.contains("alpha.bin"));
	}

	@Test
	public void dragsTheFilesOfDownloadedRowsOut() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		final ArticleStatus item = select(list, "drag.bin");
		perform(list.getDownloadAction());
		final DownloadsPanel downloads = z.app.getTabbedPane().getDownloadsPanel();
		// Waits until the file is finished and its download no longer busy.
		ZenreroFixture.waitUntil(() -> item.isFinished() && (downloads.getDownload(item) == null || !downloads.getDownload(item).isBusy()));
		Transferable dragged = ZenreroFixture.onEdt(() -> ((ArticleFileTransferHandler) list.table)
				.createTransferable(new int[] { list.table.indexOfRow(list.table.findRow(item)) }));
		List<?> files = (List<?>) dragged.getTransferData(DataFlavor.javaFileListFlavor);
		assertEquals(1, files.size());
		assertEquals("drag.bin", ((File) files.get(0)).getName());
		// The two 150-byte parts joined.
		assertEquals(300, ((File) files.get(0)).length());
	}

	@Test
	public void cancelsTheDownloadOfARow() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		final DownloadsPanel downloads = z.app.getTabbedPane().getDownloadsPanel();
		final DownloadQueue queue = z.app.getDownloadManager().getEventHandler();
		// Paused, so the download stays queued long enough to cancel; unpaused in the finally so
		// later tests can download.
		queue.setPaused(true);
		try {
			final ArticleStatus item = select(list, "cancel.bin");
			perform(list.getDownloadAction());
			ZenreroFixture.waitUntil(() -> downloads.getDownload(item) != null);
			assertTrue(item.isDownloading());
			select(list, "cancel.bin");
			perform(list.getCancelAction());
			ZenreroFixture.waitUntil(() -> downloads.getDownload(item) == null);
			assertFalse(item.isDownloading());
		}
		finally {
			queue.setPaused(false);
		}
	}

	/** Presses the mouse on the row with the given modifiers, as a click does. */
	static void press(final ToolPanel list, final int row, final int modifiers) throws Exception {
		ZenreroFixture.onEdt(() -> {
			Rectangle r = list.table.getRowBounds(row, new Rectangle());
			list.table.dispatchEvent(new MouseEvent(list.table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					modifiers | InputEvent.BUTTON1_DOWN_MASK, r.x + 40, r.y + 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void selectsSeveralRowsWithCtrlAndShiftClicks() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		z.click(tab, "Accepted");
		press(list, 0, 0);
		press(list, 2, InputEvent.CTRL_DOWN_MASK);
		assertArrayEquals(new int[] { 0, 2 }, list.table.getSelectedIndices());
		// Shift extends from row 0 through 4, replacing the ctrl selection: 5 rows.
		press(list, 4, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(5, list.table.getSelectedCount());
	}

	@Test
	public void drawsTheStatusAndTypeOfARowAsIcons() throws Exception {
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		z.click(tab, "Accepted");
		final ArticleStatus item = select(list, "mark.bin");
		int[][] cells = ZenreroFixture.onEdt(() -> {
			GridTable table = list.table;
			Rectangle r = table.getRowBounds(table.indexOfRow(table.findRow(item)), new Rectangle());
			BufferedImage drawn = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = drawn.getGraphics();
			table.paint(g);
			// what the two 16-pixel columns should show: the row's background (from its empty right end) and the icons
			BufferedImage expected = new BufferedImage(32, r.height, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 32; x++)
				for (int y = 0; y < r.height; y++)
					expected.setRGB(x, y, drawn.getRGB(table.getWidth() - 10, r.y + y));
			g = expected.getGraphics();
			// Centered vertically: a 20-pixel row puts the 16-pixel icon at y = 2.
			ArticleStatus.statusIconFor(item.getStage()).paintIcon(table, g, table.getCellPadding(), (table.getRowHeight() - 16) / 2);
			item.getIcon().paintIcon(table, g, 16 + table.getCellPadding(), (table.getRowHeight() - 16) / 2);
			// without the row's edges, where the list with the focus draws the dotted frame of its lead row
			return new int[][] { expected.getRGB(1, 1, 31, r.height - 2, null, 0, 31), drawn.getRGB(1, r.y + 1, 31, r.height - 2, null, 0, 31) };
		});
		assertArrayEquals(cells[0], cells[1]);
	}

	@Test
	public void aClickTicksTheNewRangeAfterARefreshAndGoListsItsPostMatchingTheFilter() throws Exception {
		final HeaderOptionsPanel options = tab.getHeaderOptions().getHeaderOptions();
		String group = ZenreroFixture.onEdt(() -> tab.getSelectedCategory().getName());
		NntpPoster.post(group, "\"second.rar\" yEnc (1/1)", "", NntpPoster.yencPart("second.rar", new byte[300], 1, 1, 0, 300));
		ZenreroFixture.onEdt(() -> {
			options.refreshButton.activate();
			return null;
		});
		ZenreroFixture.waitUntil(() -> options.rangeList.getItemCount() == 2);
		// the range not downloaded yet is ticked by a click on it, as the downloaded one is
		final Item fresh = ZenreroFixture.onEdt(() -> {
			DownloadListView list = options.rangeList;
			// The range not downloaded yet is the one that is not enabled.
			int row = list.getItem(0).isEnabled() ? 1 : 0;
			Rectangle r = list.getRowBounds(row);
			int x = list.columnOffsets[DownloadListView.columnOrder[3]] + 1;
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				list.dispatchEvent(new MouseEvent(list, id, 0L, 0, x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			options.filterField.setText("second");
			return list.getItem(row);
		});
		assertFalse(fresh.isEnabled());
		assertTrue(fresh.isSelected());
		// Go reads the new range and lists the post whose subject holds the filter's text
		z.click(tab, "Go");
		final AcceptedArticlesTable list = tab.getAcceptedPanel();
		ZenreroFixture.waitUntil(() -> !tab.isBusy());
		select(list, "second.rar");
	}
}
