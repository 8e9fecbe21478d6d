/*
 * Edits an ArticleFilter through the controls of FilterPanel. applyTo copies every condition into
 * a filter. refresh runs a scratch filter over the tab's articles to fill the test table. apply
 * writes the conditions into the edited filter, creating and registering a new one when there is
 * none.
 */
package app.core;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The page that adds a filter or edits one. Its test tab shows the articles
 * of the current newsgroup that the filter matches.
 */
public class FilterEditDialog extends FilterPanel implements ApplyablePage {

	/** The tab whose articles the filter is tested on, or null. */
	protected final ArticleTabPanel articles;

	public FilterEditDialog(AppContext context, ArticleTabPanel articles) {
		this(context, articles, null);
	}

	public FilterEditDialog(AppContext context, ArticleTabPanel articles, ArticleFilter filter) {
		super(context, filter);
		this.articles = articles;
		tabs.addChangeListener(new TabChangeListener(this));
	}

	/**
	 * Returns the bit's value when the box is checked; for example, author rating boxes 1 and 3
	 * checked give 2 | 8 = 10.
	 */
	private static int bit(CheckBoxRow row, int bit) {
		return row.isChecked() ? 1 << bit : 0;
	}

	/** Copies the conditions of the page into a filter. */
	protected void applyTo(ArticleFilter f) {
		f.setName(nameField.getText());
		f.setSubject(subjectBox.getText());
		f.setSubjectStrength(subjectBox.getOptions());
		f.setIsReply(getChoice(replyChoice));
		f.setAuthor(fromBox.getText());
		f.setAuthorStrength(fromBox.getOptions());
		// Author rating uses bits 1 to 4 only, file types use bits 0 to 8, and download status
		// uses bits 5 to 7.
		f.setAuthorRating(bit(fromRatingBox1, 1) | bit(fromRatingBox2, 2) | bit(fromRatingBox3, 3) | bit(fromRatingBox4, 4));
		f.setMinSize(sizeMinField.getValue());
		f.setMaxSize(sizeMaxField.getValue());
		f.setFileTypes(bit(fileTypeBox0, 0) | bit(fileTypeBox1, 1) | bit(fileTypeBox2, 2) | bit(fileTypeBox3, 3)
				| bit(fileTypeBox4, 4) | bit(fileTypeBox5, 5) | bit(fileTypeBox6, 6) | bit(fileTypeBox7, 7)
				| bit(fileTypeBox8, 8));
		f.setHasPartInfo(getChoice(hasPartInfoChoice));
		f.setIsComplete(getChoice(completeChoice));
		f.setIsPart0(getChoice(part0Choice));
		f.setDownloadStatus(bit(dlStatusBox5, 5) | bit(dlStatusBox6, 6) | bit(dlStatusBox7, 7));
		f.setAction(actionChoice.getSelectedAction());
	}

	/** Shows the articles of the current newsgroup that the filter matches. */
	public void refresh() {
		// A fresh filter is tested, so the filter being edited keeps its values until apply.
		ArticleFilter test = new ArticleFilter();
		applyTo(test);
		// Old results are cleared first, so with no tab or no matches the table ends empty.
		resultTable.clearRows();
		ArrayList rows = new ArrayList(64);
		if (articles != null) {
			for (Iterator i = articles.iterator(); i.hasNext(); ) {
				ArticleStatus status = (ArticleStatus) i.next();
				// A non-null result from the filter's apply counts as a match.
				if (test.apply(status) != null) {
					Object[] values = { ArticleStatus.statusIconFor(status.getStage()), status.getIcon(), status.getName(),
							resourceLoader.formatSize(status.getProgress()), status.getCategory().getIcon(), status.getCategory().getLabel() };
					rows.add(new FlaggedValue(values, status));
				}
			}
		}
		if (rows.size() > 0) {
			FlaggedValue[] added = new FlaggedValue[rows.size()];
			rows.toArray(added);
			resultTable.addRows(added);
		}
		updateTestStatus();
	}

	public void apply() throws DataException {
		// A null filter means the page adds one; only then is the filter passed to the serializer,
		// while an existing filter is changed in place.
		boolean added = filter == null;
		if (added)
			filter = new ArticleFilter();
		applyTo(filter);
		if (added)
			context.getSerializer().addFilter(filter);
	}

	public String getTitle() {
		// Once a new filter has been applied, filter is set, so the title switches to the edit
		// text.
		return bundle.lookup(filter == null ? "dialog.filter.label.title_add" : "dialog.filter.label.title_edit");
	}

	public boolean isActive() {
		return true;
	}

	public Component getView() {
		return this;
	}

	public BundleLoader getSettings() {
		return resourceLoader;
	}

	public NamedItemList[] getGroups() {
		return null;
	}
}
