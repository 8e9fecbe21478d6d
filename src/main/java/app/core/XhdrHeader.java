package app.core;

public class XhdrHeader extends EntryList2 implements Icons, LineBreaks {

    private String header = null;

    public XhdrHeader() {
        super(4);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    protected void writeBody(Bytes buffer) {
        assert !TextUtils.isEmpty(this.header);
        buffer.append("XHDR ");
        buffer.append(this.header);
        buffer.append(" ");
    }
}
