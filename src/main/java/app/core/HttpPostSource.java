/*
 * Builds a form POST to a binsearch.info address made from the owner's scheme and prefix, sends it
 * only when openStream is called, and returns the response body. The body is the owner's label
 * text followed by one name=on pair per item, joined with &.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lazy NZB fetcher for binsearch.info: posts the form of the result page back with the chosen rows checked.
 */
class HttpPostSource implements StreamSource {
	private final PackageInfo[] items;
	private final String url;
	private final String fields;
	final EntryTableModel owner;

	public HttpPostSource(EntryTableModel owner, PackageInfo[] items) {
		this.owner = owner;
		this.items = items;
		this.url = owner.getScheme() + "www.binsearch.info" + owner.prefix;
		this.fields = owner.label;
	}

	public InputStream openStream() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setDoOutput(true);

		OutputStream os = connection.getOutputStream();
		// first stays true only until something is written, so no & comes before the first pair;
		// with empty fields and no items the body is empty.
		boolean first = true;
		if (!TextUtils.isEmpty(fields)) {
			SearchTab.writeAscii(fields, os);
			first = false;
		}
		for (PackageInfo item : items) {
			if (!first) {
				SearchTab.writeAscii("&", os);
			}
			SearchTab.writeAscii(item.getName(), os);
			SearchTab.writeAscii("=on", os);
			first = false;
		}
		os.flush();

		return connection.getInputStream();
	}
}
