package app.core;

/**
 * Parses and extracts key/value pairs from the {@code =ybegin} and
 * {@code =ypart} headers.
 * 
 * <p>This class is designed to be used in one thread only. A single
 * {@link NumericField} instance is reused for every returned pair.</p>
 */
public final class KeyValueParser {
    
    // mutable fields
    private int pos, end;
    private String text;
    private final NumericField pair;
    
    /**
     * Constructs a key/value pair extractor. The new instance can be safely
     * reused by passing different values of {@code text} and {@code pos} 
     * parameters to the {@link #reset(String, int) reset()} method.
     */
    public KeyValueParser(YencDecoder host) {
        this.host = host;
        pair = new NumericField(this.host);
    }

    /**
     * Resets this parser to use the specified header line, starting at 
     * the specified position.
     *
     * @param text YENC header line, such as {@code =ybegin} or {@code =ypart}.
     * @param pos starting position.
     */
    public void reset(String text, int pos) {
        this.text = text;
        this.pos = pos;
        this.end = (text != null ? text.length() : 0);
    }
    
    /**
     * Extracts the next key/value pair from the text buffer and returns a 
     * {@code NumericField} instance that contains the pair. The same instance
     * is overwritten by the next call to this method.
     * 
     * <p>If the end of the text buffer passed in the most recent call to 
     * {@link #reset(String, int) reset()} is reached, or the remaining text
     * holds no valid pair, this method returns {@code null}.</p>
     * 
     * @return next key/value pair or {@code null}.
     */
    public NumericField next() {
        
        // Skip spaces
        while (pos < end && text.charAt(pos) == ' ')
            ++pos;
        if (pos >= end) 
            return null;
        
        int eqPos = text.indexOf('=', pos);
        if (eqPos <= pos || eqPos + 1 >= end)
            return null;
        String key = text.substring(pos, eqPos);
        String value;
        if ("name".equals(key)) {
            
            // Trim double quotes and spaces around filename
            int startPos = eqPos + 1;
            char c;
            while (startPos < end) {
                c = text.charAt(startPos);
                if (c != '"' && c > ' ')
                    break;
                ++startPos;
            }
            int endPos = end - 1;
            while (endPos >= startPos) {
                c = text.charAt(endPos);
                if (c != '"' && c > ' ')
                    break;
                --endPos;
            }
            if (startPos > endPos)
                return null;
            value = text.substring(startPos, endPos + 1);
            
            // Assume this is the last pair regardless if any spaces
            pos = end;
        } else {
            pos = eqPos + 1;
            int spacePos = text.indexOf(' ', pos);
            if (spacePos == -1)
                spacePos = end;
            if (spacePos <= pos)
                return null;
            value = text.substring(pos, spacePos);
            pos = spacePos + 1;
        }

        pair.setText(key);
        pair.setDigits(value);
        return pair;
    }

    final YencDecoder host;
}
