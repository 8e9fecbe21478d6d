/*
 * Fetches an NZB for a set of articles lazily: nothing is sent until openStream is called, which
 * posts a form to a fixed HTTP endpoint naming each item's id as a checked field and returns the
 * response body for the caller to read and close.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lazy NZB fetcher.
 */
class NzbFetcher implements StreamSource {
   private final ArticleOverview[] items;
   final SearchResultsTable owner;

   public NzbFetcher(SearchResultsTable owner, ArticleOverview[] items) {
      this.owner = owner;
      this.items = items;
   }

   public InputStream openStream() throws IOException {
      URL url = new URL("http://v2api.binaries.nl/nzb");
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "Mozilla/5.0");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setDoOutput(true);

      OutputStream os = connection.getOutputStream();
      SearchTab.writeAscii("action=nzb", os);

      // The body is action=nzb followed by &<id>=on for each item, with ids written as given; an
      // empty array sends just action=nzb.
      for (ArticleOverview item : items) {
         SearchTab.writeAscii("&", os);
         SearchTab.writeAscii(item.getId(), os);
         SearchTab.writeAscii("=on", os);
      }

      os.flush();

      return connection.getInputStream();
   }
}
