/*
 * Opens classpath resources relative to the Resources class. The stream is null when no resource
 * matches the path.
 */
package app.core;

import java.io.InputStream;

import resources.Resources;

public class  ResourceLoader {
    private static final Class resourceClass;

    static {
        resourceClass = Resources.class;
    }

    private ResourceLoader() {
        super();
    }

    public static final InputStream open(String path) {
        return resourceClass.getResourceAsStream(path);
    }
}
