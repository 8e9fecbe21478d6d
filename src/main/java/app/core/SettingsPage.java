package app.core;

import java.awt.Component;
import java.io.File;
import java.text.ParseException;

import javax.swing.JOptionPane;

public class SettingsPage extends SettingsPanel implements ApplyablePage {
 
	public SettingsPage (AppContext app){
		super(app);
	}

	// --- Directory validity check ---
	protected void checkDirectory(String path, int tabIndex) throws DataException {
		File dir = new File(path);

		// if directory doesn't exist ...
		if (!dir.exists()) {
			messageArgs[0] = path;
			int result = JOptionPane.showConfirmDialog(this,
					ComponentUtil.wrapMessage(
							context.format(bundle.lookup("dialog.shared.message.dir_create"),
									messageArgs), this),
					bundle.lookup("dialog.shared.message.dir_create_title"),
					JOptionPane.YES_NO_CANCEL_OPTION);

			switch (result) {
			case JOptionPane.YES_OPTION:
				dir.mkdirs();
				break;
			case JOptionPane.CANCEL_OPTION:
				// The tab is selected before throwing, so the dialog shows the field in error.
				tabs.setSelectedIndex(tabIndex);
				throw new CancelledException();
			} // end switch

		} else if (!dir.isDirectory()) {
			// selected directory is a file, not a directory
			tabs.setSelectedIndex(tabIndex);
			messageArgs[0] = path;
			throw new DataException(
					context.format(bundle.lookup("dialog.shared.message.dir_invalid"),
							messageArgs));
		} // end if
	}

	// --- Apply changes ---
	/**
	 * Validates the input fields and stores their values in the settings.
	 */
	public void apply () throws DataException {

		// get download directory; make sure it isn't empty
		String newDir = downloadDirField.getText();
		// Each check selects the tab of its field before throwing. No setting is stored until
		// every check has passed.
		if (TextUtils.isEmpty(newDir)) {
			tabs.setSelectedIndex(1);
			throw new DataException(bundle
					.lookup("dialog.settings.message.dl_dir_missing"));
		} else {
			// check that the directory exists
			checkDirectory(newDir, 1);
		}

		String newBlim;
		// 0 is stored when the limit is turned off.
		int newBlimInt = 0; // default buffer limit

		if (!blimBox.isSelected()) {
			newBlim = null;
		} else {
			newBlim = blimField.getText();
			if (TextUtils.isEmpty(newBlim)) {
				tabs.setSelectedIndex(2);
				throw new DataException(bundle
						.lookup("dialog.settings.message.blim_missing"));
			} else {
				// try to parse the data
				try {
					newBlimInt = context.getNumberFormat().parse(newBlim).intValue();
					// Zero and negative limits are rejected like unparsable text.
					if (newBlimInt <= 0) {
						throw new ParseException(newBlim, 0);
					}
				} catch (ParseException e) {
					// rethrow exception with translatable string
					tabs.setSelectedIndex(2);
					messageArgs[0] = newBlim;
					throw new DataException(context.format(
							bundle.lookup("dialog.settings.message.blim_invalid"),
							messageArgs));
				}
			} // end if
		} // end if

		// History expiration settings
		String newHistoryCount = null;
		// 0 is stored when history saving is off; a parsed value above 90 is rejected.
		int newHistoryCountInt = 0;
		if (historySaveBox.isSelected()) {
			newHistoryCount = historyCountField.getText();
			if (TextUtils.isEmpty(newHistoryCount)) {
				tabs.setSelectedIndex(4);
				throw new DataException(bundle
						.lookup("dialog.settings.message.history_missing"));
			} else {
				// try to parse the data
				try {
					newHistoryCountInt = context.getNumberFormat().parse
						(newHistoryCount).intValue();
					if (newHistoryCountInt > 90) {
						throw new ParseException(newHistoryCount, 0);
					}
				} catch (ParseException e) {
					// rethrow exception with translatable string
					tabs.setSelectedIndex(4);
					messageArgs[0] = newHistoryCount;
					messageArgs[1] = new Integer(0);
					messageArgs[2] = new Integer(90);
					throw new DataException(
							context.format(
									bundle.lookup("dialog.settings.message.history_err"),
									messageArgs));
				}
			} // end if
		} // end if

		// try to parse the range size string
		String newRangeSize = rangeSizeField.getText();
		int newRangeSizeInt = 0;
		if (TextUtils.isEmpty(newRangeSize)) {
			tabs.setSelectedIndex(0);
			throw new DataException(bundle
					.lookup("dialog.shared.message.range_size_missing"));
		} else {
			// try to parse text
			try {
				newRangeSizeInt = context.getNumberFormat().parse(
						newRangeSize).intValue();

				// Accepts 1000 through 10000000 inclusive.
				if (newRangeSizeInt < 1000
						|| newRangeSizeInt > 10000000) {
					throw new ParseException(newRangeSize, 0);
				}
			} catch (ParseException e) {
				// rethrow with translatable message
				tabs.setSelectedIndex(0);
				messageArgs[0] = newRangeSize;
				messageArgs[1] = new Integer(1000);
				messageArgs[2] = new Integer(10000000);
				throw new DataException(context.format(
						bundle.lookup("dialog.shared.message.range_size_err"),
						messageArgs));
			} // end if
		} // end if

		// get cache directory; make sure it isn't empty
		String newCacheDir = cacheDirField.getText();
		if (TextUtils.isEmpty(newCacheDir)) {
			tabs.setSelectedIndex(0);
			throw new DataException(
					bundle.lookup("dialog.settings.message.cache_dir_missing"));
		} else {
			// check that the cache directory exists
			checkDirectory(newCacheDir, 0);
		}

		// try to parse the cache verification period
		String newCacheValidate;
		int newCacheValidateInt = 24; // default period to check against

		// parse the cache validation period
		if (!cacheValidateBox.isSelected()) {
			newCacheValidate = null;
			// With checking off, 10000 is stored instead of a period.
			newCacheValidateInt = 10000; // used when validation is disabled
		} else {
			newCacheValidate = cacheValidateField.getText();
			if (TextUtils.isEmpty(newCacheValidate)) {
				tabs.setSelectedIndex(0);
				throw new DataException(
						bundle.lookup("dialog.settings.message.validate_cache_missing"));
			} else {
				// try to parse the input number
				try {
					newCacheValidateInt = context.getNumberFormat().parse
						(newCacheValidate).intValue();
				} catch (ParseException e) {
					tabs.setSelectedIndex(0);
					messageArgs[0] = newCacheValidate;
					throw new DataException(
							context.format(
									bundle.lookup("dialog.settings.message.validate_cache_err"),
									messageArgs));
				}
			} // end if
		} // end if

		// get settings file directory; make sure it isn't empty
		String newSettingsDir = settingsDirField.getText();
		if (TextUtils.isEmpty(newSettingsDir)) {
			tabs.setSelectedIndex(0);
			throw new DataException(
					bundle.lookup("dialog.settings.message.settings_dir_missing"));
		} else {
			// check that the settings file directory exists
			checkDirectory(newSettingsDir, 2);
		}

		// all numeric strings are valid: update the settings

		settings.setDownloadDir(newDir);
		settings.setCreateNewsgroupDir(createSubdirBox.isSelected());
		settings.setCreatePackedFilesDir(createPfSubdirBox.isSelected());
		settings.setAutoUnpack(autoUnpackBox.isSelected());
		settings.setAutoRemove(autoRemoveBox.isSelected());
		settings.setDownloadDuplicates(dlYesButton.isSelected());

		settings.setRangeSize(newRangeSizeInt);

		settings.setCacheDir(newCacheDir);
		settings.setCacheValidityPeriod(newCacheValidateInt);

		settings.setDownloadRateLimit(newBlimInt);
		settings.setConfirmDownload(downloadBox.isSelected());
		settings.setConfirmDownloadAll(downloadAllBox.isSelected());
		settings.setConfirmDiscard(discardBox.isSelected());
		settings.setConfirmDelete(deleteBox.isSelected());
		settings.setConfirmCancel(cancelBox.isSelected());
		settings.setConfirmRemove(removeBox.isSelected());
		settings.setConfirmRemoveAll(removeAllBox.isSelected());
		settings.setConfirmCloseArticles(closeArticlesTabBox.isSelected());
		settings.setConfirmCloseNzb(closeNzbTabBox.isSelected());
		settings.setHistoryDays(newHistoryCountInt);
		if (minToTrayBox != null) {
			settings.setMinimizeToSystemTray(minToTrayBox.isSelected());
		}
		// A null cachedFont leaves the stored article font and the jobs as they are.
		if (cachedFont != null) {
			settings.setArticleFont(FontCodec.formatFont(cachedFont));
			application.getTabbedPane().updateJobs();
		}

		// article navigator reply formats
		String newPrefixes = replyPrefixesField.getText();
		// The navigator reloads its prefixes only when the text differs; two nulls count as equal.
		if (!TextUtils.equalsNullSafe(newPrefixes, settings
				.getReplyPrefixes())) {
			settings.setReplyPrefixes(newPrefixes);
			// update navigation buttons
			application.getNavigator().loadExcludedPrefixes();
		} // end if

		// alternating table row backgrounds
		boolean newRowBg = tableRowBgBox.isSelected();
		// Repainted only when the setting actually changes.
		if (settings.isAlternateRowBg() != newRowBg) {
			settings.setAlternateRowBg(newRowBg);
			application.getTabbedPane().repaint();
		}

		// update table grid line display
		boolean newRowLines = tableRowLinesBox.isSelected();
		// Grid lines need the view settings applied again, not just a repaint.
		if (settings.isPaintRowLines() != newRowLines) {
			settings.setPaintRowLines(newRowLines);
			// need to directly perform an update of table grid lines
			application.getTabbedPane().applyViewSettings();
		} // end if

		settings.setSelectionPolicy(selectionPolicy.getSelectionMode());

		// Runs after every setter above, so it sees the complete set of new values.
		settings.refreshMain(); // save changes
		
		// update the settings index
		application.getRateLimiter().updateRate();

		// record a changed settings file directory
		if (!TextUtils.equalsNullSafe(paths.getSetting("config.dir"),
					newSettingsDir)) {
			// The new directory goes under a separate key; config.dir itself is left unchanged
			// here.
			paths.setSetting("config.dir.new", newSettingsDir);
		} // end if

		// Look and feel settings are saved only when the choice changed.
		if (isLafChanged()) {
			lafPrefs.setUseSystem(isSystemLaf());
			lafPrefs.setClassName(getSelectedLafClass());
			application.getRuntimeConfig().saveSafely();
		} // end if

		// update the saved properties
		if (isSettingsDirChanged()) {
			paths.save();
		} // end if
	}

	public String getTitle() {
		// Mac OS uses its own title for this page.
		return SystemUtils.isMacOs() ? bundle
				 .lookup("dialog.settings.label.title_mac")
                : bundle.lookup("dialog.settings.label.title");
	}

	public boolean isActive() {
		return false;
	}

	public Component getView() {
		return this;
	}

	public BundleLoader getSettings() {
		return context;
	}

	public NamedItemList[] getGroups() {
		return tabGroups;
	}
}
