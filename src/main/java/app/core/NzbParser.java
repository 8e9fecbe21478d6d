/*
 * Streams an NZB-style XML document through a SAX parser and turns each usable file element into a
 * PieceTracker that is handed to the listener. startElement, characters and endElement share
 * state: currentFile marks the file being built, inSegment and inGroup route character data into
 * segmentText or groupText, and segmentBytes and segmentOffsets collect per-segment sizes and
 * stored keys indexed by segment number minus one. run drives the parse and reports the whole
 * CacheSource to the listener through finishGroup, or through failGroup if any exception escapes.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NzbParser extends DefaultHandler implements Runnable
{
    private final AppContext context;
    private final GroupListener listener;
    private final ResultCache decoders;
    private final GroupRegistry groupLookup;
    private final ArticlePartFormatter fileIds;
    private final CacheSource result;
    /**
     * Static counter giving each parser its thread name; the first parser built gets "np0", the
     * next "np1".
     */
    private static int sequence = 0;
    private final String name;
    private PieceTracker currentFile = null;
    private final StringBuilder segmentText = new StringBuilder(256);
    private final StringBuilder groupText = new StringBuilder(256);
    private final ByteArray decodedBuffer = new ByteArray(256);
    private boolean inSegment = false;
    private boolean inGroup = false;
    /**
     * Declared byte size per segment slot; kept the same length as segmentOffsets, with 0 in slots
     * that received no segment.
     */
    private final IntList segmentBytes = new IntList(256);
    /**
     * Queue key of each stored segment, or -1 for a slot whose segment number never appeared.
     */
    private final IntList segmentOffsets = new IntList(256);
    private int segmentSize = 0;
    /**
     * The current segment's 1-based number attribute, turned into a list index when the segment
     * closes.
     */
    private int expectedNumber = -1;
    private String subject = null;
    private final StreamSource source;

    public NzbParser(AppContext context, StreamSource source, GroupListener listener) throws IOException
    {
        this(context, source, (File) null, listener);
    }

    public NzbParser(AppContext context, File sourceFile, GroupListener listener) throws IOException
    {
        this(context, new FileStreamSource(sourceFile), sourceFile, listener);
    }

    public NzbParser(AppContext context, StreamSource source, File sourceFile, GroupListener listener) throws IOException
    {
        super();
        this.context = context;
        this.source = source;
        this.listener = listener;
        decoders = context.getEntryCache().getKeyCodec();
        groupLookup = context.getExecutor();
        fileIds = context.getArticlePartFormatter();
        result = new CacheSource(context, sourceFile);
        name = "np" + (sequence++);
    }

    public String getThreadName()
    {
        return name;
    }

    public CacheSource getResult()
    {
        return result;
    }

    /**
     * Empties the builder in place so its capacity is reused for the next element.
     */
    private static void clearBuilder(StringBuilder b)
    {
        int n = b.length();
        if (n > 0) {
            b.delete(0, n);
        }
    }

    public void run()
    {
        InputStream in = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
            // never resolve external entities or DTDs
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = source.openStream();
            parser.parse(in, this);
            // Reached only after the whole document has parsed without an exception.
            listener.finishGroup(result);
        } catch (Exception e) {
            listener.failGroup(result, e);
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if ("file".equals(qName)) {
            try {
                subject = attributes.getValue("subject");
                String poster = attributes.getValue("poster");
                // A file without subject or poster leaves currentFile null, so its segments and
                // groups are ignored.
                if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(poster)) {
                    return;
                }
                // The date is in seconds and stored in milliseconds; a missing or non-numeric date
                // throws NumberFormatException, which skips the file.
                long seconds = Long.parseLong(attributes.getValue("date"));
                Rating rs = decoders.get(poster);
                currentFile = new PieceTracker(result, rs, seconds * 1000L);
                segmentBytes.clear();
                segmentOffsets.clear();
            } catch (NumberFormatException e) {
            }
        } else if ("segment".equals(qName)) {
            // Cleared first so a segment with bad attributes collects no text.
            inSegment = false;
            if (currentFile == null) {
                return;
            }
            try {
                segmentSize = Integer.parseInt(attributes.getValue("bytes"));
                int i = Integer.parseInt(attributes.getValue("number"));
                // Numbers must be positive because they become zero-based indexes; throwing routes
                // this case to the same catch as a parse error.
                if (i <= 0) {
                    throw new NumberFormatException(Integer.toString(i));
                }
                expectedNumber = i;
                clearBuilder(segmentText);
                inSegment = true;
            } catch (NumberFormatException e) {
            }
        } else if ("group".equals(qName)) {
            if (currentFile == null) {
                return;
            }
            clearBuilder(groupText);
            inGroup = true;
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        if ("file".equals(qName)) {
            if (currentFile != null) {
                // The file is submitted only if at least one slot holds a real key; slots that are
                // all -1 mean nothing was stored.
                boolean isEmptyFile = true;
                int count = segmentOffsets.getSize();
                for (int index = count - 1; index >= 0; index--) {
                    if (segmentOffsets.get(index) >= 0) {
                        isEmptyFile = false;
                        break;
                    }
                }
                if (!isEmptyFile) {
                    currentFile.setRanges(segmentBytes.toArray(), segmentOffsets.toArray());
                    // count is the highest segment number seen, so segments 1, 2 and 5 give 5 even
                    // though two slots are gaps.
                    currentFile.setErrorMessage(fileIds.replaceIndex(subject, count));
                    currentFile.getStore().retain();
                    listener.submitRequest(currentFile);
                }
                // Cleared so segment or group elements outside a file are ignored.
                currentFile = null;
            }
        } else if ("segment".equals(qName)) {
            inSegment = false;
            if (currentFile != null && segmentText.length() > 0) {
                try {
                    // The segment text is UTF-8 encoded into the reused buffer and stored; the
                    // returned key goes into the segment's slot. An IOException from this step
                    // drops only that segment.
                    TextUtils.encodeUtf8Into(segmentText, decodedBuffer);
                    int key = currentFile.getStore().getQueue().store(decodedBuffer);
                    int index = expectedNumber - 1;
                    assert index >= 0 : index;
                    int count = segmentOffsets.getSize();
                    assert count == segmentBytes.getSize() : count + " " + segmentBytes.getSize();
                    // Pads with gap slots so segments may arrive in any order: a first segment
                    // numbered 3 adds slots 0, 1 and 2, then fills slot 2. A repeated number
                    // overwrites the earlier entry.
                    while (index >= count) {
                        segmentOffsets.add(-1);
                        segmentBytes.add(0);
                        count++;
                    }
                    assert index < segmentOffsets.getSize() : index + " " + segmentOffsets.getSize();
                    assert index < segmentBytes.getSize() : index + " " + segmentBytes.getSize();
                    segmentOffsets.set(index, key);
                    segmentBytes.set(index, segmentSize);
                } catch (IOException e) {
                }
            }
        } else if ("group".equals(qName)) {
            inGroup = false;
            if (currentFile != null && groupText.length() > 0) {
                String groupName = groupText.toString();
                // Groups are looked up by name and created when absent; each group element adds
                // the group as a listener of the file's tracker.
                Newsgroup group = groupLookup.findGroup(groupName);
                if (group == null) {
                    group = groupLookup.createGroup(groupName);
                }
                assert group != null;
                currentFile.addListener(group);
            }
        }
    }

    public void characters(char[] ch, int start, int length)
    {
        // Text outside a segment or group is dropped; SAX may split text into several chunks, so
        // it is appended.
        if (inSegment) {
            segmentText.append(ch, start, length);
        } else if (inGroup) {
            groupText.append(ch, start, length);
        }
    }
}
