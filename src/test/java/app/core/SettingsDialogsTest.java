package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings dialogs (Tools › Settings) save their choices and the program uses them. */
public class SettingsDialogsTest {

	private static ZenreroFixture z;

	@BeforeClass
	public static void start() throws Exception {
		z = ZenreroFixture.start();
		// the folders as the first downloads leave them: Settings › OK asks to make none
		new File(z.app.getFilterManager().getCacheDir()).mkdirs();
		new File(z.app.getFilterManager().getDownloadDir()).mkdirs();
	}

	@Test
	public void addedFileTypeIsSavedAndClassifiesFiles() throws Exception {
		JDialog settings = openSettings();
		z.click(settings, "File Types...");
		JDialog types = z.waitForDialog("File Types");
		final FileTypePanel panel = ZenreroFixture.find(types, FileTypePanel.class);
		ZenreroFixture.onEdt(() -> {
			// The new type is added under code 6; the check at the end expects the same code back.
			panel.typeCombo.selectCode(6);
			return null;
		});
		z.click(types, "Add...");
		JDialog add = z.waitForDialog("Add File Type");
		final FileTypeEditor editor = ZenreroFixture.find(add, FileTypeEditor.class);
		ZenreroFixture.onEdt(() -> {
			editor.extensionField.setText(".zq9");
			editor.descriptionField.setText("Test sound");
			return null;
		});
		z.click(add, "OK");
		z.click(types, "Close");
		// Cancel on Settings does not undo the file type: it is saved on its own.
		z.click(settings, "Cancel");

		// The extension entered as ".zq9" is expected upper case in the file.
		ZenreroFixture.waitForText(new File(z.dataDir(), "filetypes.ini"), "ZQ9", true);
		assertEquals(6, z.app.getNavigator().findType("song.zq9").getType());
	}

	@Test
	public void downloadDirectoryAndRangeSizeAreSavedAndUsed() throws Exception {
		final File dir = ZenreroFixture.tempDir();
		JDialog dialog = openSettings();
		final SettingsPanel panel = ZenreroFixture.find(dialog, SettingsPanel.class);
		ZenreroFixture.onEdt(() -> {
			panel.downloadDirField.setText(dir.getPath());
			panel.rangeSizeField.setText("4321");
			return null;
		});
		z.click(dialog, "OK");

		File ini = new File(z.dataDir(), "zenrero.ini");
		ZenreroFixture.waitForText(ini, "4321", true);
		ZenreroFixture.waitForText(ini, dir.getPath(), true);
		// A group made after OK must take both the new directory and the range size.
		Newsgroup group = ZenreroFixture.onEdt(() -> z.app.getExecutor().createGroup("alt.binaries.settings"));
		// A group's output goes to a folder named after it, inside the download directory.
		assertEquals(new File(dir, "alt.binaries.settings"), group.getOutputFile());
		assertEquals(4321, group.getRangeSize());
	}

	@Test
	public void bandwidthLimitAndHistoryOffAreKeptAndABadHistoryShowsItsTab() throws Exception {
		JDialog dialog = openSettings();
		final SettingsPanel panel = ZenreroFixture.find(dialog, SettingsPanel.class);
		ZenreroFixture.onEdt(() -> {
			panel.blimBox.setSelected(true);
			panel.blimField.setText("2048");
			panel.historySaveBox.setSelected(false);
			return null;
		});
		z.click(dialog, "OK");
		// Turning history off is saved as zero days.
		ZenreroFixture.waitForText(new File(z.dataDir(), "zenrero.ini"), "historyDays=0", true);
		assertEquals(2048, z.app.getFilterManager().getDownloadRateLimit());

		// reopened, the grouped limit is taken as it is shown; an empty history count shows the history tab
		dialog = openSettings();
		final SettingsPanel reopened = ZenreroFixture.find(dialog, SettingsPanel.class);
		assertEquals(false, reopened.historySaveBox.isSelected());
		ZenreroFixture.onEdt(() -> {
			reopened.historySaveBox.setSelected(true);
			reopened.historyCountField.setText("");
			return null;
		});
		z.click(dialog, "OK");
		// An empty day count is refused with an error, and the tab holding the field is brought
		// up.
		JDialog error = z.waitForDialog("Invalid Entry");
		assertTrue(ZenreroFixture.texts(error), ZenreroFixture.texts(error).contains("days to remember"));
		assertTrue(ZenreroFixture.onEdt(() -> ((Container) reopened.tabs.getSelectedComponent()).isAncestorOf(reopened.historyCountField)));
		z.click(error, "OK");
		// Cancel after the error leaves the saved settings as they were.
		z.click(dialog, "Cancel");
	}

	@Test
	public void chosenFontIsAppliedToTheArticleLists() throws Exception {
		// a file of a newsgroup in the Articles tab, handed over as the header download hands its files over
		final ArticleTabPanel tab = ZenreroFixture.onEdt(() -> z.app.getTabbedPane().getCurrentNzbTab());
		final GridTable list = tab.getAcceptedPanel().table;
		ZenreroFixture.onEdt(() -> {
			Newsgroup group = z.app.getExecutor().createGroup("alt.binaries.fonts");
			// One item, so the list has a row whose font can be checked.
			tab.getAcceptedPanel().onItemsLoaded(new ArrayList<Object>(Arrays.asList(
					new ArticleStatus(1, "font.bin", null, 0L, false, false, false, group))));
			return null;
		});
		assertEquals(1, list.getRowCount());

		JDialog settings = openSettings();
		final SettingsPanel panel = ZenreroFixture.find(settings, SettingsPanel.class);
		ZenreroFixture.onEdt(() -> {
			panel.tabs.setSelectedIndex(panel.tabs.indexOfTab("Appearance"));
			return null;
		});
		z.click(settings, "Select Font...");
		JDialog fonts = z.waitForDialog("Select Font");
		final FontChooser chooser = ZenreroFixture.find(fonts, FontChooser.class);
		ZenreroFixture.onEdt(() -> {
			// Monospaced is a logical font every Java runtime provides, so the choice exists on
			// any machine.
			chooser.selectFont("Monospaced", Font.PLAIN, 24);
			return null;
		});
		z.click(fonts, "OK");
		z.click(settings, "OK");

		Font font = ZenreroFixture.onEdt(() -> list.getCellFont(list.getRow(0), 0));
		assertEquals("Monospaced", font.getFamily());
		assertEquals(24, font.getSize());
		// Rows must grow to fit the larger font.
		assertTrue(ZenreroFixture.onEdt(() -> list.getRowHeight() >= list.getFontMetrics(font).getHeight()));
		ZenreroFixture.waitForText(new File(z.dataDir(), "zenrero.ini"), "Monospaced", true);
	}

	/**
	 * Xvfb has no system tray and no window manager: the test takes the no-tray branch, and sends the frame the
	 * event a window manager sends when it iconifies it.
	 */
	@Test
	public void iconifyingHidesTheWindowOnlyWhereThereIsATray() throws Exception {
		boolean tray = ZenreroFixture.onEdt(() -> {
			z.app.getFilterManager().setMinimizeToSystemTray(true);
			assertTrue(Arrays.stream(z.frame.getWindowStateListeners()).anyMatch(l -> l instanceof TrayStateListener));
			// A state change from NORMAL to ICONIFIED, as a window manager sends it.
			z.frame.dispatchEvent(new WindowEvent(z.frame, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, Frame.ICONIFIED));
			return SystemTray.isSupported();
		});
		// Lets events queued by the listener run before visibility is read.
		ZenreroFixture.flushEdt();
		assertEquals(!tray, ZenreroFixture.onEdt(() -> z.frame.isVisible()));
	}

	/** Opens Tools › Settings as the menu does. */
	private static JDialog openSettings() throws Exception {
		z.clickMenu("Tools", "Settings...");
		return z.waitForDialog("Settings");
	}
}
