/*
 * Stand-in for the two web search sites that Zenrero asks and that can't be had here:
 *   www.binsearch.info   GET /?q=&max=&adv_age=&server=&min=   -> HTML result page (read by TableHtmlParser)
 *                        POST <form action> (action=nzb&<id>=on...) -> NZB of the checked posts
 *   v2api.binaries.nl    GET /search.xml?days=&q=&p=           -> XML result list (read by SearchXmlParser)
 *                        POST /nzb (action=nzb&<id>=on...)     -> NZB of the checked posts
 * It is an HTTP proxy for plain http: start the program with
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 * and its requests for these two hosts come here unchanged (absolute URIs); other hosts get 404.
 *
 * Data: a directory of .nzb files. Every <file> of every .nzb file is one post: its subject, poster,
 * date (epoch seconds), groups and segments; its size is the sum of the segment bytes. The directory is
 * read again at each request. A query matches a post when each of its words is in the subject
 * (binsearch with server=2: in the subject or the poster), ignoring case; a maximum age in days drops
 * older posts. Results are sorted newest first; binaries.nl pages hold 50 results, binsearch pages
 * hold max results starting at min. The id of a post is a checksum of its subject, poster and date.
 *
 * Run: java stubs/websearch/SearchSites.java NZB_DIR [PORT]   (PORT 0 or none: a free port; the port is printed)
 * Plain JDK 17, no libraries.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SearchSites {

	static final String BINSEARCH = "www.binsearch.info";
	static final String BINARIES = "v2api.binaries.nl";
	static final String NZB_ACTION = "/fcgi/nzb.fcgi";
	static final int PAGE_SIZE = 50;

	/** One post: a file element of an NZB file. */
	static final class Post {
		String id;
		String subject;
		String poster;
		long date;
		long size;
		final List<String> groups = new ArrayList<>();
		final List<String[]> segments = new ArrayList<>(); // bytes, number, message id
	}

	final File dir;

	SearchSites(File dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java SearchSites.java NZB_DIR [PORT]");
			System.exit(2);
		}
		SearchSites sites = new SearchSites(new File(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", sites::handle);
		server.start();
		System.out.println("SearchSites listening on 127.0.0.1:" + server.getAddress().getPort() + " serving " + sites.dir);
		System.out.flush();
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0)
				host = host.substring(0, host.indexOf(':'));
			String path = uri.getPath();
			String method = ex.getRequestMethod();
			Map<String, String> query = parseForm(uri.getRawQuery());
			if (BINARIES.equalsIgnoreCase(host) && "GET".equals(method) && "/search.xml".equals(path)) {
				send(ex, 200, "text/xml; charset=UTF-8", binariesSearch(query).getBytes(StandardCharsets.UTF_8));
			} else if (BINARIES.equalsIgnoreCase(host) && "POST".equals(method) && "/nzb".equals(path)) {
				sendNzb(ex, parseForm(readBody(ex)));
			} else if (BINSEARCH.equalsIgnoreCase(host) && "GET".equals(method) && "/".equals(path)) {
				send(ex, 200, "text/html; charset=ISO-8859-1", binsearchPage(query).getBytes(StandardCharsets.ISO_8859_1));
			} else if (BINSEARCH.equalsIgnoreCase(host) && "POST".equals(method) && NZB_ACTION.equals(path)) {
				sendNzb(ex, parseForm(readBody(ex)));
			} else {
				send(ex, 404, "text/plain", ("not served here: " + method + " " + uri + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- v2api.binaries.nl

	String binariesSearch(Map<String, String> q) {
		List<Post> hits = find(q.get("q"), intParam(q.get("days"), 0), false);
		int page = Math.max(1, intParam(q.get("p"), 1));
		StringBuilder b = new StringBuilder(4096);
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append("<search total=\"").append(hits.size()).append("\" page=\"").append(page).append("\">\n");
		int from = (page - 1) * PAGE_SIZE;
		for (int i = from; i < hits.size() && i < from + PAGE_SIZE; i++) {
			Post p = hits.get(i);
			b.append("  <result id=\"").append(xml(p.id)).append("\" n=\"").append(i + 1)
					.append("\" subject=\"").append(xml(p.subject))
					.append("\" poster=\"").append(xml(p.poster))
					.append("\" group=\"").append(xml(String.join(", ", p.groups)))
					.append("\" size=\"").append(p.size)
					.append("\" date=\"").append(p.date).append("\"/>\n");
		}
		b.append("</search>\n");
		return b.toString();
	}

	// ---- www.binsearch.info

	String binsearchPage(Map<String, String> q) {
		String terms = q.getOrDefault("q", "");
		int max = Math.max(1, intParam(q.get("max"), 25));
		int min = Math.max(0, intParam(q.get("min"), 0));
		String server = q.getOrDefault("server", "");
		List<Post> hits = find(terms, intParam(q.get("adv_age"), 0), "2".equals(server));
		long now = System.currentTimeMillis() / 1000L;
		StringBuilder b = new StringBuilder(8192);
		b.append("<html><head><title>BinSearch - ").append(html(terms)).append("</title></head><body>\n");
		b.append("<form method=\"post\" action=\"").append(NZB_ACTION).append("\">\n");
		b.append("<input type=\"hidden\" name=\"action\" value=\"nzb\">\n");
		b.append("<table>\n<tr><th>#</th><th>Subject</th><th>Poster</th><th>Group</th><th>Age</th></tr>\n");
		for (int i = min; i < hits.size() && i < min + max; i++) {
			Post p = hits.get(i);
			long age = Math.max(0, now - p.date);
			String ageText = age >= 86400 ? (age / 86400) + "d" : (age / 3600) + "h";
			b.append("<tr><td><input type=\"checkbox\" name=\"").append(html(p.id)).append("\">").append(i + 1).append(".</td>");
			b.append("<td>").append(html(p.subject)).append("<br>size: ").append(p.size).append(" bytes, parts: ")
					.append(p.segments.size()).append("</td>");
			b.append("<td>").append(html(p.poster)).append("</td>");
			b.append("<td>");
			for (int g = 0; g < p.groups.size(); g++)
				b.append(g > 0 ? "<br>" : "").append(html(p.groups.get(g)));
			b.append("</td>");
			b.append("<td>").append(ageText).append("</td></tr>\n");
		}
		b.append("</table>\n</form>\n<p>");
		String base = "/?q=" + enc(terms) + "&max=" + max + "&adv_age=" + enc(q.getOrDefault("adv_age", ""))
				+ "&server=" + enc(server) + "&min=";
		if (min > 0)
			b.append("<a href=\"").append(html(base + Math.max(0, min - max))).append("\">&lt;</a> ");
		if (min + max < hits.size())
			b.append("<a href=\"").append(html(base + (min + max))).append("\">&gt;</a>");
		b.append("</p>\n</body></html>\n");
		return b.toString();
	}

	// ---- both sites

	void sendNzb(HttpExchange ex, Map<String, String> form) throws IOException {
		Set<String> ids = new LinkedHashSet<>();
		for (Map.Entry<String, String> e : form.entrySet())
			if ("on".equals(e.getValue()))
				ids.add(e.getKey());
		StringBuilder b = new StringBuilder(8192);
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append("<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n");
		int count = 0;
		for (Post p : load()) {
			if (!ids.contains(p.id))
				continue;
			count++;
			b.append(" <file poster=\"").append(xml(p.poster)).append("\" date=\"").append(p.date)
					.append("\" subject=\"").append(xml(p.subject)).append("\">\n  <groups>\n");
			for (String g : p.groups)
				b.append("   <group>").append(xml(g)).append("</group>\n");
			b.append("  </groups>\n  <segments>\n");
			for (String[] s : p.segments)
				b.append("   <segment bytes=\"").append(xml(s[0])).append("\" number=\"").append(xml(s[1])).append("\">")
						.append(xml(s[2])).append("</segment>\n");
			b.append("  </segments>\n </file>\n");
		}
		b.append("</nzb>\n");
		if (count == 0) {
			send(ex, 404, "text/plain", "no such posts\n".getBytes(StandardCharsets.UTF_8));
		} else {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"search.nzb\"");
			send(ex, 200, "application/x-nzb", b.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The posts matching all words of the query and not older than maxDays (0: any age), newest first. */
	List<Post> find(String terms, int maxDays, boolean withPoster) {
		String[] words = terms == null ? new String[0] : terms.trim().toLowerCase(Locale.ROOT).split("\\s+");
		long oldest = maxDays > 0 ? System.currentTimeMillis() / 1000L - maxDays * 86400L : Long.MIN_VALUE;
		List<Post> hits = new ArrayList<>();
		for (Post p : load()) {
			if (p.date < oldest)
				continue;
			String text = p.subject.toLowerCase(Locale.ROOT);
			String poster = p.poster.toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String w : words)
				if (!w.isEmpty() && !text.contains(w) && !(withPoster && poster.contains(w)))
					all = false;
			if (all)
				hits.add(p);
		}
		hits.sort((a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : a.subject.compareTo(b.subject));
		return hits;
	}

	/** Reads all posts of the .nzb files of the data directory; unreadable files are skipped. */
	List<Post> load() {
		List<Post> posts = new ArrayList<>();
		File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".nzb"));
		if (files == null)
			return posts;
		Arrays.sort(files);
		for (File f : files) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setErrorHandler(null);
				Document doc = builder.parse(f);
				NodeList fileNodes = doc.getElementsByTagName("file");
				for (int i = 0; i < fileNodes.getLength(); i++) {
					Element fe = (Element) fileNodes.item(i);
					Post p = new Post();
					p.subject = fe.getAttribute("subject");
					p.poster = fe.getAttribute("poster");
					p.date = Long.parseLong(fe.getAttribute("date").trim());
					NodeList gs = fe.getElementsByTagName("group");
					for (int g = 0; g < gs.getLength(); g++)
						p.groups.add(gs.item(g).getTextContent().trim());
					NodeList ss = fe.getElementsByTagName("segment");
					for (int s = 0; s < ss.getLength(); s++) {
						Element se = (Element) ss.item(s);
						p.segments.add(new String[] { se.getAttribute("bytes"), se.getAttribute("number"), se.getTextContent().trim() });
						p.size += Long.parseLong(se.getAttribute("bytes").trim());
					}
					CRC32 crc = new CRC32();
					crc.update((p.subject + "\n" + p.poster + "\n" + p.date).getBytes(StandardCharsets.UTF_8));
					p.id = Long.toString(crc.getValue());
					posts.add(p);
				}
			} catch (Exception e) {
				System.err.println("SearchSites: skipped " + f + ": " + e);
			}
		}
		return posts;
	}

	// ---- helpers

	static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static int intParam(String s, int dflt) {
		try {
			return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String xml(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	static String html(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			if (c == '&' || c == '<' || c == '>' || c == '"' || c > 126)
				b.append("&#").append((int) c).append(';');
			else
				b.append(c);
		}
		return b.toString();
	}
}
