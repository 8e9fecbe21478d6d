package app.core;

import java.io.IOException;

public class StreamException
    extends IOException {
    public StreamException() {
    }

    public StreamException(long offset) {
        this(Long.toString(offset));
    }

    public StreamException(long offset, long limit) {
        this(Long.toString(offset)+
             " "+Long.toString(limit));
    }

    public StreamException(String s) {
        super(s);
    }

}
