/*
 * parse2 feeds an ISO-8859-1 reader to ParserDelegator, which calls back into the handlers here.
 * The state has three parts: column indexes learned from TH cells, columnIndex counting cells in
 * the current TR, and the BitSet flags marking which element's text handleText should collect into
 * the shared text buffer. At the start of a TD, its column picks a flag. At the end of the TD, the
 * trimmed text is stored on the current PackageInfo, and at the end of the TR the row goes to the
 * listener if isValid() holds. Column indexes reset at each TABLE end, so a table's header row
 * must come before its data rows.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.BitSet;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

//	Reads an HTML result table: the header cells pick the columns and each
//	row becomes a PackageInfo for the listener. Hidden fields of POST forms
//	and single-character "<" / ">" links are reported as well.
public class TableHtmlParser extends HTMLEditorKit.ParserCallback {

	/**
	 * These are bit indexes into flags. Cell bits are set at the start of a TD according to its
	 * column and cleared at the end of the TD.
	 */
	private static final int PRIORITY = 0;

	private static final int SUBJECT = 1;

	private static final int LINK = 2;

	private static final int GROUPS = 3;

	private static final int AGE = 4;

	private static final int DATE = 5;

	private static final int TABLE_HEADER = 6;

	private static final int FORM = 7;

	private static final int ANCHOR = 8;

	private final BitSet flags = new BitSet(16);

	private final StatusListener listener;

	private int firstColumn = 0; //	Beginning of each row, default 0

	private int subjectColumn = -1; //	Subject colum

	private int posterColumn = -1; //	Poster column

	private int groupColumn = -1; //	Group column. -1 if not present

	private int ageColumn = -1; //	Age column

	private int dateColumn = -1; //	Date column

	/**
	 * Reset to 0 at each TR start and incremented at the end of each TH and each TD.
	 */
	private int columnIndex = -1; //	Current column

	/**
	 * Shared collection buffer. It is appended to whenever any flag is set, and cleared at each
	 * TH, TD and A start.
	 */
	private final StringBuilder text = new StringBuilder(256);

	/**
	 * Created by the first value stored in a row, and set back to null at the end of each TR.
	 */
	private PackageInfo currentRow = null;

	public TableHtmlParser(StatusListener listener) {
		this.listener = listener;
	}

	private PackageInfo getOrCreateRow() {
		PackageInfo row;
		if (currentRow != null) {
			row = currentRow;
		}
		else {
			currentRow = row = new PackageInfo();
		}
		return row;
	}

	private boolean hasSubjectColumn() {
		// A subject found in column 0 counts as absent here, so no cell is then read as priority.
		return subjectColumn > 0;
	}

	public void parse2(InputStream stream) throws IOException {
		InputStreamReader reader = null;
		try {
			// ParserDelegator's third argument, true, makes it ignore charset declarations in the
			// page.
			reader = new InputStreamReader(stream, "ISO-8859-1");
			ParserDelegator delegator = new ParserDelegator();
			delegator.parse(reader, this, true);
		}
		finally {
			FileUtils.closeQuietly(reader);
		}
	}

	private void clearText() {
		text.setLength(0);
	}

	/**
	 * Deletes from the end so the remaining indices stay valid; for example, " Sub-ject: " becomes
	 * "Subject".
	 */
	private static void keepLettersAndDigits(StringBuilder text) {
		for (int i = text.length() - 1; i >= 0; i--) {
			if (!Character.isLetterOrDigit(text.charAt(i)))
				text.deleteCharAt(i);
		}
	}

	private static void toLowerCaseChars(StringBuilder text) {
		for (int i = text.length() - 1; i >= 0; i--) {
			char ch = text.charAt(i);
			if (!Character.isLowerCase(ch))
				text.setCharAt(i, Character.toLowerCase(ch));
		}
	}

	private static void trimWhitespace(StringBuilder text) {
		// Trims the end first and then the start, using isTrimmable rather than only
		// Character.isWhitespace.
		int pos = text.length() - 1;
		while ((pos >= 0) && isTrimmable(text.charAt(pos)))
			text.deleteCharAt(pos--);
		while (text.length() > 0 && isTrimmable(text.charAt(0)))
			text.deleteCharAt(0);
	}

	private static boolean isTrimmable(char ch) {
		//	Known whitespace codes that Character.isWhiteSpace() does not detect: '\u00a0', '\u2007', '\u202f'
		return (ch <= ' '
				|| Character.isWhitespace(ch)
				|| ch == '\u00a0'
				|| ch == '\u2007'
				|| ch == '\u202f');
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes,
			int position) {
		if (tag == HTML.Tag.FORM) {
			String meth = (String) attributes.getAttribute(HTML.Attribute.METHOD);
			if ("post".equalsIgnoreCase(meth)) {
				String action = (String) attributes.getAttribute(HTML.Attribute.ACTION);
				// Only POST forms whose action starts with "/" report that action and turn on
				// hidden-field capture.
				if (!TextUtils.isEmpty(action) && action.startsWith("/")) {
					listener.onStatus(action);
					flags.set(FORM);
				}
			}
		}
		else if (tag == HTML.Tag.TR) {
			columnIndex = 0;
		}
		else if (tag == HTML.Tag.TH) {
			flags.set(TABLE_HEADER);
			clearText();
		}
		else if (tag == HTML.Tag.TD) {
			// Tests run in order and the first match wins. With headers Pri, Subject and Poster,
			// subjectColumn is 1 and posterColumn is 2, so column 0 sets PRIORITY.
			if (hasSubjectColumn() && columnIndex == firstColumn)
				flags.set(PRIORITY);
			else if (columnIndex == subjectColumn)
				flags.set(SUBJECT);
			else if (columnIndex == posterColumn)
				flags.set(LINK);
			else if (columnIndex == groupColumn)
				flags.set(GROUPS);
			else if (columnIndex == ageColumn)
				flags.set(AGE);
			else if (columnIndex == dateColumn)
				flags.set(DATE);
			clearText();
		}
		//	Link text is collected so single-character paging links can be detected.
		else if (tag == HTML.Tag.A) {
			// Starting a link clears the buffer, so inside a cell only the text from the link
			// onward is kept.
			flags.set(ANCHOR);
			clearText();
		}
	}

	public void handleEndTag(HTML.Tag tag, int position) {
		if (tag == HTML.Tag.FORM) {
			flags.clear(FORM);
		}
		//	Start over at the end of each table.
		else if (tag == HTML.Tag.TABLE) {
			subjectColumn = -1;
			posterColumn = -1;
			groupColumn = -1;
			ageColumn = -1;
			dateColumn = -1;
		}
		else if (tag == HTML.Tag.TR) {
			// Rows that fail isValid() are dropped without a report.
			if (currentRow != null && currentRow.isValid())
				listener.onItem(currentRow);
			currentRow = null;
		}
		else if (tag == HTML.Tag.TH) {
			// Header text is reduced to lowercase letters and digits before prefix matching, so
			// "Age (days)" becomes "agedays" and sets ageColumn.
			if (flags.get(TABLE_HEADER) && text.length() > 0) {
				keepLettersAndDigits(text);
				toLowerCaseChars(text);
				String name = text.toString();
				if (name.length() != 0) {
					if (name.startsWith("subject"))
						subjectColumn = columnIndex;
					else if (name.startsWith("poster"))
						posterColumn = columnIndex;
					else if (name.startsWith("group"))
						groupColumn = columnIndex;
					else if (name.startsWith("age"))
						ageColumn = columnIndex;
					else if (name.startsWith("date"))
						dateColumn = columnIndex;
				}
			}
			flags.clear(TABLE_HEADER);
			// Advances for every header cell, matched or not, so header positions line up with
			// data cells.
			columnIndex++;
		}
		else if (tag == HTML.Tag.TD) {
			if (flags.get(PRIORITY)) {
				if (text.length() > 0) {
					// Only non-alphanumerics are removed, so "#12" gives 12, while "P1" fails to
					// parse and the row keeps no priority.
					keepLettersAndDigits(text);
					try {
						getOrCreateRow().setPriority(Integer.parseInt(text.toString()));
					}
					catch (NumberFormatException e) {
					}
				}
				flags.clear(PRIORITY);
			}
			else if (flags.get(SUBJECT)) {
				//	Some servers use <br> to break the subject
				trimWhitespace(text);
				getOrCreateRow().setVersion(text.toString());
				flags.clear(SUBJECT);
			}
			else if (flags.get(LINK)) {
				trimWhitespace(text);
				getOrCreateRow().setUrl(text.toString());
				flags.clear(LINK);
			}
			else if (flags.get(GROUPS)) {
				trimWhitespace(text);
				getOrCreateRow().addTag(text.toString());
				flags.clear(GROUPS);
			}
			else if (flags.get(AGE)) {
				trimWhitespace(text);
				getOrCreateRow().parseTtl(text.toString());
				flags.clear(AGE);
			}
			else if (flags.get(DATE)) {
				trimWhitespace(text);
				getOrCreateRow().setSource(text.toString());
				flags.clear(DATE);
			}
			// Every cell advances the column, including cells whose column matched nothing.
			columnIndex++;
		}
		else if (tag == HTML.Tag.A) {
			trimWhitespace(text);
			// Exactly one character must remain after trimming: '>' calls onEmpty and '<' calls
			// onReset.
			if (text.length() == 1) {
				char ch = text.charAt(0);
				if (ch == '>')
					listener.onEmpty();
				else if (ch == '<')
					listener.onReset();
			}
			flags.clear(ANCHOR);
		}
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes,
			int i) {
		if (tag == HTML.Tag.INPUT) {
			// Once a subject column is known (column 0 included), a checkbox's name is stored on
			// the current row. The hidden-field branch is only reached before that.
			if (subjectColumn != -1) {
				String type = (String) attributes.getAttribute(HTML.Attribute.TYPE);
				if ("checkbox".equalsIgnoreCase(type)) {
					getOrCreateRow().setName((String) attributes.getAttribute(HTML.Attribute.NAME));
				}
			}
			//	Capture hidden fields of POST forms whose action starts with "/"
			else if (flags.get(FORM)) {
				String type = (String) attributes.getAttribute(HTML.Attribute.TYPE);
				if ("hidden".equalsIgnoreCase(type)) {
					String name = (String) attributes.getAttribute(HTML.Attribute.NAME);
					String value = (String) attributes.getAttribute(HTML.Attribute.VALUE);
					listener.onStatusPair(name, value);
				}
			}
		}
		//	BR elements separate the text of subject and group cells.
		else if (tag == HTML.Tag.BR) {
			if (flags.get(SUBJECT)) {
				// Only the first line of a subject is kept, because SUBJECT is cleared here and
				// the end of the TD then finds no flag.
				trimWhitespace(text);
				getOrCreateRow().setVersion(text.toString());
				flags.clear(SUBJECT);
			}
			if (flags.get(GROUPS)) {
				trimWhitespace(text);
				// Each BR-separated line of a groups cell becomes its own tag, and the last line
				// is added at the end of the TD.
				getOrCreateRow().addTag(text.toString());
				clearText();
			}
		}
	}

	public void handleText(char[] data, int position) {
		//	Set from the startTag to when the data is processed by endTag - any other text is ignored.
		if (!flags.isEmpty()) {
			text.append(data);
		}
	}
}
