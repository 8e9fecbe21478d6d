/*
 * IOException subtype with default and message constructors, adding no state.
 */
package app.core;

import java.io.IOException;

public class StorageException extends IOException {

    public StorageException() {
        super();
    }

    public StorageException(String msg) {
        super(msg);
    }
}
