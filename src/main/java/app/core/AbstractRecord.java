/*
 * Base for records that carry a fixed int code, with subclasses giving their size and applying
 * themselves to a ByteArray at an offset.
 */
package app.core;

public abstract class AbstractRecord {

    private final int code;

    public AbstractRecord(int code) {
	this.code = code;
    }

    public int getCode() {
	return code;
    }

    public abstract int getSize();

    public abstract void apply(int offset, ByteArray buf);

}
