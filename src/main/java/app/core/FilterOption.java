package app.core;

/**
 * A header field offered in the filter options, shown under its label.
 */
class FilterOption {

	final BaseFilterOptionsPanel owner;
	private final MailHeaderType field;
	private final String label;

	FilterOption(BaseFilterOptionsPanel owner, MailHeaderType field, String label) {
		this.owner = owner;
		this.field = field;
		this.label = label;
	}

	public MailHeaderType getField() {
		return field;
	}

	/**
	 * Lists and combo boxes show this label, while getField gives the header field it stands for.
	 */
	public String toString() {
		return label;
	}
}
