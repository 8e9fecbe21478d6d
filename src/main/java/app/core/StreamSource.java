package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source that opens an input stream on demand, e.g. an NZB file or the answer of a web search site.
 */
public interface StreamSource {

	/**
	 * Opens a new input stream on the source.
	 */
	InputStream openStream() throws IOException;
}
