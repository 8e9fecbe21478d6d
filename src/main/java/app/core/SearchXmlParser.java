package app.core;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML answer of the beta.binaries.nl search:
 * <pre>
 * &lt;search total="120" page="1"&gt;
 *   &lt;result id="..." n="1" subject="..." poster="..." group="..." size="bytes" date="epoch seconds"/&gt;
 * &lt;/search&gt;
 * </pre>
 * The total goes to onProgress, each result to onPart, the end of the document to onFinished.
 */
class SearchXmlParser extends DefaultHandler {
	private final DownloadListener listener;

	SearchXmlParser(DownloadListener listener) {
		this.listener = listener;
	}

	public void parse(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		// External entities and external DTDs are turned off, so the parser reads nothing beyond
		// the stream.
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.parse(stream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		try {
			if ("search".equals(qName)) {
				// A missing or non-numeric total is dropped by the catch below.
				listener.onProgress(Integer.parseInt(attributes.getValue("total")));
			} else if ("result".equals(qName)) {
				String id = attributes.getValue("id");
				String subject = attributes.getValue("subject");
				// Results without id or subject are dropped silently.
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(subject)) {
					return;
				}
				// A missing or non-numeric n, size or date throws before onPart, so the whole
				// result is dropped.
				ArticleOverview part = new ArticleOverview(Integer.parseInt(attributes.getValue("n")), id);
				part.setSubject(subject);
				part.setPoster(attributes.getValue("poster"));
				part.setGroup(attributes.getValue("group"));
				part.setSize(Long.parseLong(attributes.getValue("size")));
				part.setTimestampSeconds(Long.parseLong(attributes.getValue("date")));
				listener.onPart(part);
			}
		} catch (NumberFormatException e) {
		}
	}

	public void endDocument() {
		listener.onFinished();
	}
}
