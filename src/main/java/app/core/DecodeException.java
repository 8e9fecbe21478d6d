/*
 * An IOException for data that cannot be decoded; the numeric constructors put an offset, or an
 * offset and a limit separated by a space, into the message.
 */
package app.core;

import java.io.IOException;

public class DecodeException
    extends IOException {
    public DecodeException() {
    }

    public DecodeException(long offset) {
        this(Long.toString(offset));
    }

    public DecodeException(long offset, long limit) {
        this(Long.toString(offset)+
             " "+Long.toString(limit));
    }

    public DecodeException(String s) {
        super(s);
    }

}
