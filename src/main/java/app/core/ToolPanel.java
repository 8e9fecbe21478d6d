package app.core;

/**
 * Base of the article lists of a tab.
 */
public abstract class ToolPanel extends DownloadListPanel {

	public ToolPanel(AppContext app, MnemonicAssigner mnemonics, TooltipMouseListener tooltips) {
		super(app, mnemonics, null, tooltips);
	}
}
