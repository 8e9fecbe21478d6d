package app.core;

public class FormattedListModel extends SelectableListModel {

	/**
	 * <p>
	 * Labels for the specified numeric values.
	 * </p>
	 */
	private final String[] labels;

	/**
	 * <p>
	 * The underlying number values backing the rows.
	 * </p>
	 */
	private final int[] values;

	/**
	 * <p>
	 * Create a new model with numbers formatted using <code>key</code>, each
	 * number passed as the single format argument.
	 * </p>
	 * 
	 * @param elements
	 *            the numbers to be formatted and displayed.
	 * @param key
	 *            the format key for the values in <code>elements</code>.
	 */
	public FormattedListModel(int[] elements, BundleLoader main,
							  LocaleProperties table, String key) {
		this(elements, formatLabels(elements, main, table, key));
	}

	/**
	 * <p>
	 * Create a new model with numbers formatted by the context.
	 * </p>
	 * 
	 * @param elements
	 *            the numbers to be formatted and displayed.
	 */
	public FormattedListModel(int[] elements, BundleLoader main) {
		this(elements, formatLabels(elements, main));
	}

	/**
	 * <p>
	 * Binds the specified numeric values to the string labels.
	 * </p>
	 */
	public FormattedListModel(int[] values, String[] labels) {
		super();
		this.labels = labels;
		this.values = values;
	}

	// --- Formatter ---
	/**
	 * <p>
	 * Formats the specified numeric values using <code>key</code>.
	 * </p>
	 * 
	 * @param values
	 *            the numbers to be formatted.
	 * 
	 * @return a String array containing the formatted objects.
	 */
	private static String[] formatLabels(int[] values, BundleLoader main,
										 LocaleProperties table, String key) {

		final Object[] args = new Object[1];
		String[] labels;
		int j;

		// format the values labels
		labels = new String[values.length];
		for (j = 0; j < values.length; j++) {
			args[0] = values[j];
			labels[j] = main.format(table, key, args);
		} // end for

		return labels;
	}

	/**
	 * <p>
	 * Formats the specified numeric values with the context.
	 * </p>
	 * 
	 * @param values
	 *            the numbers to be formatted.
	 * 
	 * @return a String array containing the formatted objects.
	 */
	private static String[] formatLabels(int[] values, BundleLoader main) {
		String[] labels = new String[values.length];
		for (int j = 0; j < values.length; j++) {
			labels[j] = main.formatNumber((long) values[j]);
		} // end for
		return labels;
	}

	// --- Implementation of ListModel ---
	public int getSize() {
		return labels.length;
	}

	public Object getElementAt(int index) {
		return labels[index];
	}
}
