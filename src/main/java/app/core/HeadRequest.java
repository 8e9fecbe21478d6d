/*
 * TagWriterBase subclass that passes 32 to its base constructor and supplies "HEAD" as its prefix.
 */
package app.core;

public class HeadRequest extends TagWriterBase {

    public HeadRequest() {
        super(32);
    }

    @Override
    protected String getPrefix() {
        return "HEAD";
    }
}
