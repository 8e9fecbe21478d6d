/*
 * Holds one article's overview fields in reusable buffers, filled by setPolicy from a
 * tab-separated line or field by field by callers, and emptied by reset. parseDate turns the
 * stored date text into epoch milliseconds with a calendar kept per instance, so repeated calls
 * allocate nothing.
 */
package app.core;

/**
 * A raw NNTP overview.
 */
public class ArticleHeader implements Displayable, Limitable, LineParser {

    public long number = 0L;
    public final ByteArray subject = new ByteArray(256);
    public final ByteArray from = new ByteArray(128);
    public final ByteArray date = new ByteArray(64);
    public final ByteArray messageId = new ByteArray(128);
    public final ByteArray references = new ByteArray(128);
    public int bytes = 0;
    public int lines = 0;
    public final ByteArray extra = new ByteArray(128);

    private final TimestampCalendar calendar = new TimestampCalendar();
    /**
     * One-element out parameter: each parse call on the line stores in scratch[0] the position
     * after the field it read, and the next tab search starts there.
     */
    private final int[] scratch = new int[1];

    public ArticleHeader() {}

    /**
     * Requires a subject of 1 to 65535 bytes and a message id of 3 to 250 bytes; every other field
     * may be empty.
     */
    public boolean isValid() {
	return inRange(subject, 1, 65535) &&
	    inRange(messageId, 3, 250);
    }

    public long getLimit() { return number; }

    public ByteArray getSubject() { return subject; }
    public ByteArray getMessageId() { return messageId; }
    public ByteArray getReferences() { return references; }
    public int getBytes() { return bytes; }

    private static boolean inRange(ByteArray bytes, int min, int max) {
	int size = bytes.size();
	return size >= min && size <= max;
    }

    public final void reset() {
	number = 0L;
	subject.clear();
	from.clear();
	date.clear();
	messageId.clear();
	references.clear();
	bytes = 0;
	lines = 0;
	extra.clear();
    }

    /**
     * Sets the header fields decoded from a line with a tab-separated
     * list of the required fields plus optional extra fields.
     */
    public final void setPolicy(ByteSegment line) {
	int[] scratch = this.scratch;
	// Clearing first means a line that ends early leaves every later field at its reset value,
	// because each missing tab returns at once.
	reset();

	// Scratch holds the position of the next char.

	// article number
	number = line.parseFieldAt(0, scratch);

	int tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	line.splitOnTab(tab + 1, subject, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	line.splitOnTab(tab + 1, from, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	line.splitOnTab(tab + 1, date, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	line.splitOnTab(tab + 1, messageId, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	line.splitOnTab(tab + 1, references, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	bytes = (int) line.parseFieldAt(tab + 1, scratch);
	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;
	// An empty lines field shows as two tabs in a row: lines stays 0 and scratch points at the
	// second tab so the search below still finds it.
	if (++tab < line.getSize() && line.byteAt(tab) == '\t') {
	    lines = 0;
	    scratch[0] = tab;
	}
	else {
	    lines = (int) line.parseFieldAt(tab, scratch);
	}

	tab = line.indexOf((byte) '\t', scratch[0]);
	if (tab < 0)
	    return;

	// Everything after the last required field is kept as is
	int stop = line.getSize();
	// Copied only when at least one byte follows the tab, so a trailing tab leaves extra empty.
	if (tab + 1 < stop)
	    line.writeRange(tab + 1, stop, extra);
    }

    /**
     * Parses (E)RFC 822/1123 compatible timestamps.  "Mon, 01 Jan
     * 2000 23:59:59 GMT", "1 JAN 0:00:00 -0600", etc.
     *
     * The result is corrected by the raw offset of the default time
     * zone.
     */
    public final long parseDate() {
	// Example: for Mon, 01 Jan 2000 23:59:59 GMT the scans below read day 1, month index 0, year
	// 2000 and time 23:59:59; GMT is three bytes, not five, so no numeric offset applies.
	long millis = 0L;
	ByteArray s = date;
	final int n = s.size();

	// day of month
	int z = 0;
	while (z < n && !ByteCodec.isDigit(s.byteAt(z)))
	    ++z;
	int d = z;
	for (int i = z + 1; i < n && ByteCodec.isDigit(s.byteAt(i)); ++i)
	    d = i;
	int day = s.parseInt(z, d);

	// month name
	z = d + 1;
	while (z < n && s.byteAt(z) == ' ')
	    ++z;
	// Three bytes must remain for the month abbreviation, else the date is rejected with
	// NumberFormatException.
	if (z + 3 > n)
	    throw new NumberFormatException("Invalid Date: "+s);

	byte first = ByteCodec.toUpperCase(s.byteAt(z++));
	byte middle = ByteCodec.toUpperCase(s.byteAt(z++));
	byte last = ByteCodec.toUpperCase(s.byteAt(z++));

	int month = 0;
	// Only the letters needed to tell months apart are checked: APR and AUG by the second letter,
	// JUN and JUL or MAR and MAY by the third; JAN gives 0, and any other first letter, SEP
	// included, gives 8.
	switch (first) {
	case 'A':
	    month = middle == 'P' ? 3 : 7;
	    break;
	case 'D': month = 11;
	    break;
	case 'F': month = 1;
	    break;
	case 'J':
	    if (middle == 'A') month = 0;
	    else if (last == 'L') month = 6;
	    else month = 5;
	    break;
	case 'M':
	    month = last == 'R' ? 2 : 4;
	    break;
	case 'N': month = 10;
	    break;
	case 'O': month = 9;
	    break;
	default: month = 8;
	    break;
	}

	// year
	while (z < n && !ByteCodec.isDigit(s.byteAt(z)))
	    ++z;
	d = z;
	for (int i = z + 1; i < n && ByteCodec.isDigit(s.byteAt(i)); ++i)
	    d = i;
	int year = s.parseInt(z, d);

	z = d + 1;
	// Two-digit years pivot at 70: 99 becomes 1999 and 5 becomes 2005.
	if (year < 100) { // 0, 1, 01
	    if (year < 70)
		year += 2000;
	    else
		year += 1900;
	}

	// time of day
	while (z < n && s.byteAt(z) == ' ')
	    ++z;
	byte ch;
	d = z;
	while (z < n && (ByteCodec.isDigit(ch = s.byteAt(z)) ||
			 ch == ':'))
		++z;
	// stop ends the run of digits and colons; hour, minute and second each take digits up to the
	// next colon or stop, so 23:59 gives second 0.
	final int stop = z;
	int hour = 0;
	z = d;
	while (z < stop && (ch = s.byteAt(z++)) != ':') {
	    assert ByteCodec.isDigit(ch) : (int) ch;
	    hour = 10 * hour + (ch - '0');
	}
	int minute = 0;
	while (z < stop && (ch = s.byteAt(z++)) != ':') {
	    assert ByteCodec.isDigit(ch) : (int) ch;
	    minute = 10 * minute + (ch - '0');
	}
	int second = 0;
	while (z < stop && (ch = s.byteAt(z++)) != ':') {
	    assert ByteCodec.isDigit(ch) : (int) ch;
	    second = 10 * second + (ch - '0');
	}

	z = stop;
	while (z < n && s.byteAt(z) == ' ')
	    ++z;
	d = z;
	// Length of the signed time zone offset
	z = d + 1;
	while (z < n && s.byteAt(z) != ' ')
	    ++z;

	int tzOfs = 0;
	// z - d is the length of the zone token; only five bytes of a sign plus four digits yield an
	// offset, while names such as GMT or malformed tokens leave tzOfs at 0.
	switch (z - d) {
	case 5: { // '-', '+'
	    boolean bad = false;
	    for (int i = d; ++i < z; ) {
		if (!ByteCodec.isDigit(s.byteAt(i))) {
		    bad = true;
		    break;
		}
	    }
	    ch = s.byteAt(d);
	    boolean neg = false;
	    if (ch == '+')
		; // positive offset
	    else if (ch == '-')
		neg = true;
	    else
		bad = true;

	    if (bad)
		break;
	    int i = d;
	    // Offset in seconds: -0600 gives 3600*10*0 + 3600*6 + 0 + 0 = 21600, then negated to
	    // -21600.
	    tzOfs += (3600 * 10) * (s.byteAt(++i) - '0');
	    tzOfs += (3600 * 1) * (s.byteAt(++i) - '0');
	    tzOfs += (60 * 10) * (s.byteAt(++i) - '0');
	    tzOfs += (60 * 1) * (s.byteAt(++i) - '0');
	    tzOfs = neg ? -tzOfs : tzOfs;
	    break;
	}
	default:
	    break;
	}

	calendar.clear();
	calendar.set(year, month, day, hour, minute, second);

	long value = calendar.getMillis();
	// Add back the system offset, then subtract the TZ specific one
	tzOfs = -1000 * tzOfs;
	// Example: for -0600, tzOfs becomes 21600000 ms, so the result is the calendar millis plus six
	// hours plus the calendar's zone and daylight offsets.
	tzOfs += calendar.get(TimestampCalendar.ZONE_OFFSET) + calendar.get(TimestampCalendar.DST_OFFSET);
	value += tzOfs;
	return value;
    }

    public boolean equals(Object o) {
	if (o == null || !(o instanceof ArticleHeader))
	    return false;
	ArticleHeader that = (ArticleHeader) o;
	return this.number == that.number &&
	    this.subject.equals(that.subject) &&
	    this.from.equals(that.from) &&
	    this.date.equals(that.date) &&
	    this.messageId.equals(that.messageId) &&
	    this.references.equals(that.references) &&
	    this.bytes == that.bytes &&
	    this.lines == that.lines;
    }

    /**
     * Uses only the article number, truncated to int; objects equal under equals, which skips
     * extra, always share it.
     */
    public int hashCode() {
	return (int) this.number;
    }

    public String toString() {
	return super.toString();
    }
}
