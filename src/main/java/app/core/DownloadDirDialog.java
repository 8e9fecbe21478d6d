package app.core;

import java.io.File;

/**
 * The page asking for the directory of a "Download to..." action; it starts
 * at the download directory of the newsgroup.
 */
public class DownloadDirDialog extends FileChooserPanel {

	public DownloadDirDialog(AppContext context, Newsgroup group) {
		super(context.getBundles().getBundle("/bundles/zenrero").lookup("main.action.download_to.short_desc"),
			group.getOutputFile(), context.getBundles());
	}

	/** Returns the directory chosen by the user. */
	public File getDirectory() {
		return getSelectedFile();
	}
}
