/*
 * Runs one search page against binsearch.info on a worker thread and feeds the parsed HTML back
 * into the owning EntryTableModel. run clears the owner's prefix, label, more-items and loading
 * fields, builds the query URL, and hands the response stream to TableHtmlParser with this task as
 * its StatusListener. The parser's callbacks then fill those owner fields and queue each item to
 * the event thread. Once parsing ends, a DelegatingRunnable is queued behind the item runnables.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

class BinSearchTask extends StreamTask implements StatusListener {
    final EntryTableModel owner;
    public BinSearchTask(EntryTableModel owner, String group, int pageNumber) {
        super(owner, group, pageNumber);
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reset before the request so values from an earlier page do not survive when the parser
        // reports nothing new.
        owner.prefix = null;
        owner.label = null;
        owner.hasMoreItems = false;
        owner.loading = false;
        try {
            StringBuilder sb = new StringBuilder(256);
            sb.append(owner.getScheme());
            sb.append("www.binsearch.info");
            sb.append("/?");
            sb.append("q=");
            sb.append(URLEncoder.encode(name, "UTF-8"));
            sb.append("&max=");
            sb.append(owner.server().getMaxResults());
            sb.append("&adv_age=");
            int age = owner.server().getMaxAge();
            // A non-positive age still leaves an empty adv_age parameter in the query.
            if (age > 0) {
                sb.append(age);
            }
            sb.append("&server=");
            sb.append(owner.server().getSearchIn());
            // Later pages skip earlier results: with size 3 and pageCount2 50, the query gets
            // min=100.
            if (size > 1) {
                sb.append("&min=");
                sb.append((size - 1) * owner.pageCount2);
            }
            URL url = new URL(sb.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            stream = connection.getInputStream();
            new TableHtmlParser(this).parse2(stream);
            // Queued after every ResultRunnable posted during parsing, so on the event thread it
            // runs after those items.
            EventQueue.invokeLater(new DelegatingRunnable(this));
        }
        catch (UnsupportedEncodingException e){
            reportError(e);
        }
        catch (MalformedURLException e){
            reportError(e);
        }
        catch (IOException e){
            reportError(e);
        }
        finally {
            // Runs on success and on failure, so the inherited stream is closed and cleared either
            // way.
            FileUtils.closeQuietly(stream);
            stream = null;
        }
    }

    @Override
    public void onStatus(String prefix) {
        // Each callback checks cancellation first and then leaves the owner untouched.
        if (closeIfCancelled()) {
            return;
        }
        owner.prefix = prefix;
    }

    @Override
    public void onStatusPair(String key, String value) {
        if (closeIfCancelled()) {
            return;
        }
        // Pairs accumulate as a query string: a=1 followed by b=2 gives a=1&b=2.
        if (TextUtils.isEmpty(owner.label)) {
            owner.label = key + "=" + value;
        } else {
            owner.label += ("&" + key + "=" + value);
        }
    }

    @Override
    public void onEmpty() {
        if (closeIfCancelled()) {
            return;
        }
        owner.hasMoreItems = true;
    }

    @Override
    public void onReset() {
        if (closeIfCancelled()) {
            return;
        }
        owner.loading = true;
    }

    @Override
    public void onItem(PackageInfo item) {
        if (closeIfCancelled()) {
            return;
        }
        EventQueue.invokeLater(new ResultRunnable(this, item));
    }
}
