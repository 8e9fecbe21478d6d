package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class LocaleProperties implements LineParser {

	/**
	 * Holds String keys mapped to String values, filled once by the constructor.
	 */
	private final HashMap bundle;

	private final String baseName;

	public LocaleProperties(String baseName, Locale locale) {
		this.baseName = baseName;
		bundle = loadAll(baseName, locale);
	}

	//	Will not return null.
	public String lookup(String key) {
		// Any value that TextUtils.isEmpty reports as empty comes back as "".
		String value = (String) bundle.get(key);
		if (TextUtils.isEmpty(value))
			return "";
		else
			return value;
	}

	public String toString() {
		return super.toString();

	}

	//	Most specific file first; keys already loaded are not overwritten by later files.
	private static HashMap loadAll(String baseName, Locale locale) {
		// Keys are TextBuffer copies while loading, because loadFile checks containsKey with its
		// reusable key buffer. They are turned into Strings at the end.
		HashMap map = new HashMap(1024);

		BufferedLineReader reader = new BufferedLineReader();
		ByteSegment line = new ByteSegment(256);
		TextBuffer key = new TextBuffer(64);
		TextBuffer value = new TextBuffer(256);

		// For base "app" and locale fr_CA with variant X, the names tried are
		// app_fr_CA_X.properties, app_fr_CA.properties, app_fr.properties and then app.properties.
		TextBuffer location = new TextBuffer(baseName.length() + 16);
		if (!TextUtils.isEmpty(locale.getVariant())) {
			location.append(baseName);
			location.appendChar('_');
			location.append(locale.getLanguage());
			location.appendChar('_');
			location.append(locale.getCountry());
			location.appendChar('_');
			location.append(locale.getVariant());
			location.append(".properties");
			loadFile(location.toString(), map, reader, line, key, value);
		}
		if (!TextUtils.isEmpty(locale.getCountry())) {
			location.clear();
			location.append(baseName);
			location.appendChar('_');
			location.append(locale.getLanguage());
			location.appendChar('_');
			location.append(locale.getCountry());
			location.append(".properties");
			loadFile(location.toString(), map, reader, line, key, value);
		}
		if (!TextUtils.isEmpty(locale.getLanguage())) {
			location.clear();
			location.append(baseName);
			location.appendChar('_');
			location.append(locale.getLanguage());
			location.append(".properties");
			loadFile(location.toString(), map, reader, line, key, value);
		}
		// The bare base file is always tried last, so it only supplies keys that no locale file
		// defined.
		location.clear();
		location.append(baseName);
		location.append(".properties");
		loadFile(location.toString(), map, reader, line, key, value);

		// The capacity is twice the entry count, with a minimum of 16.
		HashMap newmap = new HashMap(Math.max(16, map.size() * 2));
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			TextBuffer text = (TextBuffer) iter.next();
			newmap.put(text.toString(), map.get(text));
		}

		return newmap;
	}

	private static void loadFile(String path, HashMap map,
			BufferedLineReader reader, ByteSegment line, TextBuffer key,
			TextBuffer value) {
		// A null stream means the resource does not exist, and the file is skipped. Any exception
		// during reading is swallowed, and entries stored before it are kept.
		InputStream stream = null;
		try {
			stream = ResourceLoader.open(path);
			if (stream == null)
				return;

			reader.setInput(stream);

			// inValue stays true while a value ends in an unpaired backslash, so the next nonblank
			// line continues it. isCountinuedLine stays true while the continuation lines of an
			// ignored key are being skipped.
			boolean inValue = false;
			boolean isCountinuedLine = false;
			while (true) {
				int bytesRead = reader.readInto(line);
				if (bytesRead == -1)
					break;
				// Trailing whitespace is trimmed first, so a backslash followed by trailing spaces
				// still marks a continuation.
				line.trimTrailingWhitespace();
				int length = line.getSize();
				if (length == 0)
					continue;

				if (!isCountinuedLine) {
					byte[] buffer = line.getBytes();
					// Leading whitespace is skipped on every line, so continued value lines lose
					// their indentation.
					int i = 0;
					while (true) {
						if (i >= length || !isSpace(buffer[i]))
							break;
						i++;
					}

					if (i == length)
						continue;

					// Inside a continuation, '#' and '!' are not treated as comment markers and
					// become part of the value.
					if (inValue) {
						inValue = parseValue(line, i, length, value);
						if (!inValue)
							map.put(new TextBuffer(key), finishValue(value));
						continue;
					}

					byte firstByte = buffer[i];
					if (firstByte == '#')
						continue;
					if (firstByte == '!')
						continue;

					key.clear();
					assert !isSpace(buffer[i]);

					// A key ends at the first whitespace or at an unescaped '=' or ':'. Whitespace
					// is tested before the escape flag, so a backslash followed by a space still
					// ends the key.
					boolean isEscaping = false;
					while (i < length) {
						byte currentByte = buffer[i];
						if (isSpace(currentByte)) {
							break;
						}
						else if (isEscaping) {
							isEscaping = false;
							if (currentByte == 'u' && i + 4 < length) {
								int b0 = ByteCodec.hexValue(buffer[i + 1]);
								int b1 = ByteCodec.hexValue(buffer[i + 2]);
								int b2 = ByteCodec.hexValue(buffer[i + 3]);
								int b3 = ByteCodec.hexValue(buffer[i + 4]);

								if (b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
									char c = (char) (((b0) << 12) + (b1 << 8)
											+ (b2 << 4) + b3);
									key.appendChar(c);
									i += 5;
									continue;
								}

								// Bad hex digits keep a literal 'u', and the bytes after it are
								// read as plain key bytes.
								key.appendChar('u');
								i += 1;
								continue;
							}
							else {
								// Any other escaped byte is kept literally, so \= and \: put a
								// separator into the key.
								key.appendChar((char) (currentByte & 255));
								i += 1;
								continue;
							}
						}

						if (isSeparator(currentByte))
							break;

						i++;
						if (currentByte == '\\') {
							isEscaping = true;
						}
						else {
							key.appendChar((char) (currentByte & 255));
						}
					}

					assert i == length || isSpace(buffer[i])
							|| isSeparator(buffer[i]);

					//	Skip empty keys, ".comment" keys and keys already loaded from a more specific file
					if (key.length() == 0 || key.endsWith(".comment")
							|| map.containsKey(key)) {
						// An ignored key whose line ends in an odd number of backslashes turns on
						// skipping, so its continuation lines are dropped by the else branch
						// below.
						if (endsWithBackslash(line))
							isCountinuedLine = true;
						continue;
					}

					// "k = v", "k:v" and "k v" all give key k and value v: one optional separator,
					// with whitespace allowed on either side.
					if (isSpace(buffer[i])) {
						i++;
						while (i < length && isSpace(buffer[i]))
							i++;
					}

					if (i < length && isSeparator(buffer[i]))
						i++;

					while (i < length && isSpace(buffer[i]))
						i++;

					if (i < length) {
						value.clear();
						inValue = parseValue(line, i, length, value);
						if (!inValue)
							map.put(new TextBuffer(key), finishValue(value));
					}
					else {
						// A key with nothing after it is stored with an empty value.
						map.put(new TextBuffer(key), "");
					}
				}
				else {
					// Skipping continues for as long as each skipped line also ends in an odd
					// number of backslashes.
					isCountinuedLine = endsWithBackslash(line);
				}
			}

			// A value still open at end of input is stored as collected so far.
			if (inValue)
				map.put(new TextBuffer(key), finishValue(value));
		}
		catch (Exception e) {
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	private static boolean isSpace(byte ch) {
		switch (ch) {
		case ' ':
		case '\t':
		case 14:
		case 13:
		case '\n':
			return true;
		default:
			return false;
		}
	}

	private static boolean isSeparator(byte ch) {
		switch (ch) {
		case '=':
		case ':':
			return true;
		default:
			return false;
		}
	}

	private static boolean endsWithBackslash(ByteSegment line) {
		// Counts the trailing backslashes. An odd count means the last one is not escaped: "a"
		// followed by two backslashes gives false, and followed by three gives true.
		boolean yes = false;
		byte[] buffer = line.getBytes();
		for (int i = line.getSize() - 1; i >= 0; i--) {
			if (buffer[i] == '\\') {
				yes = !yes;
			}
			else {
				break;
			}
		}
		return yes;
	}

	private static boolean parseValue(ByteSegment line, int start, int end,
			TextBuffer value) {
		// Returns true when the segment ends right after an unpaired backslash. The backslash
		// itself is not added, so continued lines are joined with nothing between them.
		boolean isEscaping = false;
		byte[] buffer = line.getBytes();
		int i = start;
		while (i < end) {
			byte currentByte = buffer[i++];
			if (isEscaping) {
				isEscaping = false;
				// i already points past the 'u', so i + 3 < end checks that four more bytes exist.
				if (currentByte == 'u' && i + 3 < end) {
					int b0 = ByteCodec.hexValue(buffer[i + 0]);
					int b1 = ByteCodec.hexValue(buffer[i + 1]);
					int b2 = ByteCodec.hexValue(buffer[i + 2]);
					int b3 = ByteCodec.hexValue(buffer[i + 3]);

					if (b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
						char c = (char) (((b0) << 12) + (b1 << 8) + (b2 << 4) + b3);
						value.appendChar(c);
						i += 4;
						continue;
					}

					// Bad hex digits keep a literal 'u', and the following bytes are read as plain
					// text.
					value.appendChar('u');
					continue;
				}
				else if (currentByte == 'n') {
					value.appendChar('\n');
					continue;
				}
				else if (currentByte == 'r') {
					value.appendChar('\r');
					continue;
				}
				else if (currentByte == 't') {
					value.appendChar('\t');
					continue;
				}
				else {
					// Any other escaped byte is kept as is, so two backslashes give one.
					value.appendChar((char) (currentByte & 255));
					continue;
				}
			}
			else if (currentByte == '\\') {
				isEscaping = true;
			}
			else {
				value.appendChar((char) (currentByte & 255));
			}
		}
		return isEscaping;
	}

	private static String finishValue(TextBuffer value) {
		fixQuotes(value);
		String result = value.toString();
		return result;
	}

	private static void fixQuotes(TextBuffer text) {
		fixBraces(text, text.length() - 1, false);
	}

	/**
	 * Works right to left so that insertions never shift indices still to be used. It handles the
	 * text after the last '}' first, then the text inside that brace pair, then recurses on the
	 * text before the '{'. A value with no numbered {digit} argument is left unchanged: "It's"
	 * stays the same, while "It's {0}" becomes "It''s {0}" through the recursive subMessage pass.
	 */
	private static void fixBraces(TextBuffer text, int total,
			boolean subMessage) {
		int firstClose = text.lastIndexOf('}', total);
		if (firstClose > 0) {
			int firstOpen = findOpenBrace(text, firstClose - 1);
			// A last brace pair that is not a numbered argument, such as {name}, stops all further
			// changes.
			if (firstOpen >= 0 && Character.isDigit(text.charAt(firstOpen + 1))) {
				//	Quote fixed up to the last right brace.
				insertQuotes(text, firstClose + 1, total, "'");
				if (isChoicePattern(text, firstOpen, firstClose)) {
					fixQuoteRange(text, firstOpen + 1, firstClose - 1);
				}
				else {
					insertQuotes(text, firstOpen + 1, firstClose - 1, "'");
				}
				fixBraces(text, firstOpen - 1, true);
			}
		}
		else if (subMessage) {
			insertQuotes(text, 0, total, "'");
		}
	}

	private static void fixQuoteRange(TextBuffer text, int start, int total) {
		int pos = total;
		while (start < pos) {
			// Splits a choice argument at '|' from the right. A segment that contains its own
			// numbered argument gets each lone apostrophe turned into four, for example it's
			// becomes it''''s. Other segments get it doubled.
			int next = Math.max(text.lastIndexOf('|', pos), start);
			if (hasBraceIn(text, next, pos))
				insertQuotes(text, next, pos, "'''");
			else
				insertQuotes(text, next, pos, "'");
			pos = next - 1;
		}
	}

	/**
	 * Only the last '}' in the range is examined. The result is true when its matching '{' lies at
	 * or after start and is followed by a digit.
	 */
	private static boolean hasBraceIn(TextBuffer text, int start, int total) {
		boolean result = false;
		if (start < total) {
			int lastClose = text.lastIndexOf('}', total);
			if (lastClose > start) {
				int lastOpen = findOpenBrace(text, lastClose - 1);
				if (lastOpen >= start
						&& Character.isDigit(text.charAt(lastOpen + 1)))
					result = true;
			}
		}
		return result;
	}

	/**
	 * Matches an opening brace, digits, optional spaces, a comma, "choice" in any case, and then a
	 * comma. For example, {1, Choice ,0#a|1#b} matches.
	 */
	private static boolean isChoicePattern(TextBuffer text, int start, int total) {
		assert text.charAt(start) == '{' && text.charAt(total) == '}' : text
				+ " " + start + " " + total;

		int position = skipDigits(text, start + 1, total);
		position = skipChar(text, position, total, ' ');
		if (text.charAt(position) == ',') {
			position = skipChar(text, position + 1, total, ' ');
			if (text.regionMatches(true, position, "choice", 0, 6)) {
				position = skipChar(text, position + 6, total, ' ');
				if (text.charAt(position) == ',')
					return true;
			}
		}

		return false;
	}

	private static int skipDigits(TextBuffer text, int start, int total) {
		int position = start;
		while (position < total && Character.isDigit(text.charAt(position)))
			position++;
		return position;
	}

	private static int skipChar(TextBuffer text, int start, int total, char ch) {
		int position = start;
		while (position < total && text.charAt(position) == ch)
			position++;
		return position;
	}

	private static void insertQuotes(TextBuffer text, int start, int total,
			String quotes) {
		int end = total;
		int i = end;
		// Scans backward. Runs of two or more apostrophes count as already escaped and are skipped
		// whole. A lone apostrophe gets the given quotes inserted before it, which leaves earlier
		// indices unchanged.
		while (i >= start) {
			char ch = text.charAt(i);
			if (ch == '\'') {
				if (i > start && text.charAt(i - 1) == '\'') {
					i -= 2;
					while (i >= start && text.charAt(i) == '\'') {
						i--;
					}
					continue;
				}
				else {
					text.insert(i, quotes);
				}
			}
			i--;
		}
	}

	/**
	 * Walks backward, counting nested '}' characters, and returns the '{' that balances them, or
	 * -1 if there is none.
	 */
	private static int findOpenBrace(TextBuffer text, int index) {
		int result = -1;

		int depth = 0;
		int pos = index;
		while (pos >= 0) {
			char ch = text.charAt(pos);
			if (ch == '{') {
				if (depth == 0) {
					result = pos;
					break;
				}
				else {
					depth--;
					assert depth >= 0 : depth;
				}
			}
			else if (ch == '}') {
				depth++;
			}
			pos--;
		}

		return result;
	}
}
