package app.core;

/**
 * The changeable value of a progress cell of a table row, painted as a
 * progress bar.
 */
public class ProgressCell extends Number {

	private volatile int value = 0;

	private volatile boolean indeterminate = false;

	public void setValue(int value) {
		this.value = value;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}
}
