/*
 * Builds the start of an XHDR command for a range batch; setHeader must supply a non-empty header
 * name first.
 */
package app.core;

public class XhdrHeader extends RangeCommandBatch implements Icons, LineParser {

    private String header = null;

    public XhdrHeader() {
        super(4);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    protected void writeHeader(ByteArray buffer) {
        assert !TextUtils.isEmpty(this.header);
        // The trailing space separates the header name from what follows.
        buffer.append("XHDR ");
        buffer.append(this.header);
        buffer.append(" ");
    }
}
