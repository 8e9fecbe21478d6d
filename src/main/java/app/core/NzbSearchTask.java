/*
 * Runs a remote search on a worker thread: it builds a GET query from the owner's maximum age, the
 * task name and a page number, streams the XML response into SearchXmlParser, and receives
 * progress and parsed parts back through the DownloadListener callbacks. Each callback result and
 * the final completion are handed to the event dispatch thread with invokeLater through notifier
 * objects, and any failure while building, fetching or parsing is passed to reportError.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class NzbSearchTask extends StreamTask implements DownloadListener
{

    final SearchResultsTable owner;


    public NzbSearchTask(SearchResultsTable owner, String name, int totalCount)
    {
        super(owner, name, totalCount);
        this.owner = owner;
    }


    public void run()
    {
        try
        {
            final StringBuilder buffer = new StringBuilder(256);
            buffer.append("http://v2api.binaries.nl/search.xml?");

            buffer.append("days=");
            buffer.append(owner.getSearch().getMaxAge());
            buffer.append("&q=");

            // The name is URL-encoded as UTF-8 so that spaces and symbols form a valid query
            // value.
            buffer.append(URLEncoder.encode(name, "UTF-8"));

            // The page parameter is sent only for pages after the first, so a size of 1 adds no p=
            // field.
            if (size > 1)
            {
                buffer.append("&p=");
                buffer.append(size);
            }

            final URL url = new URL(buffer.toString());
            final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Kept in the inherited field so that finally can close it and the cancel check in the
            // callbacks can act on it.
            this.stream = conn.getInputStream();

            final SearchXmlParser parser = new SearchXmlParser(this);
            parser.parse(stream);

            // Reached only when parsing returns normally; any listed exception skips completion
            // and goes to reportError instead.
            EventQueue.invokeLater(new CompletionNotifier(this));
        }
        catch (UnsupportedEncodingException e)
        {
            reportError(e);
        }
        catch (MalformedURLException e)
        {
            reportError(e);
        }
        catch (ParserConfigurationException e)
        {
            reportError(e);
        }
        catch (SAXException e)
        {
            reportError(e);
        }
        catch (IOException e)
        {
            reportError(e);
        }
        finally
        {
            // Runs on success and failure alike, and clearing the field afterwards leaves no
            // closed stream behind.
            FileUtils.closeQuietly(stream);
            stream = null;
        }
    }

    /**
     * Completion is posted by run after parse returns, so nothing is done here.
     */
    public void onFinished()
    {
    }

    public void onProgress(int completed)
    {
        // When closeIfCancelled reports true the event is dropped instead of posted.
        if (closeIfCancelled())
        {
            return;
        }
        EventQueue.invokeLater(new ProgressNotifier(this, completed));
    }

    public void onPart(ArticleOverview part)
    {
        if (closeIfCancelled())
        {
            return;
        }
        EventQueue.invokeLater(new PartNotifier(this, part));
    }
}
