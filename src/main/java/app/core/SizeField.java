package app.core;

import java.text.ParsePosition;

import javax.swing.JTextField;

/**
 * A field for a size in bytes, written as a number and a unit ("700 MB").
 */
public class SizeField extends JTextField implements UiConstants {

	final FilterPanel owner;

	public SizeField(FilterPanel owner) {
		this.owner = owner;
		setColumns(8);
		setHorizontalAlignment(RIGHT);
		setMargin(insets);
		addFocusListener(placeholder);
	}

	/** Shows a size in the largest unit that divides it; 0 shows nothing. */
	public void setValue(long size) {
		if (size <= 0L) {
			setText("");
			return;
		}
		NamedItem[] units = owner.sizeUnits;
		int i = units.length - 1;
		while (i > 0 && size % units[i].getTime() != 0L)
			i--;
		setText(owner.resourceLoader.formatNumber(size / units[i].getTime()) + " " + units[i]);
	}

	/** Returns the size in bytes; 0 if the field holds no number. */
	public long getValue() {
		String text = getText().trim();
		ParsePosition pos = new ParsePosition(0);
		Number number = owner.resourceLoader.getNumberFormat().parse(text, pos);
		if (number == null)
			return 0L;
		String unit = text.substring(pos.getIndex()).trim();
		NamedItem[] units = owner.sizeUnits;
		for (int i = units.length - 1; i >= 0; i--) {
			if (units[i].toString().equalsIgnoreCase(unit))
				return (long) (number.doubleValue() * units[i].getTime());
		}
		return number.longValue();
	}
}
