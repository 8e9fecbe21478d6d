package app.core;

/**
 * An eMail text address field parser.  Splits the input into a title
 * and an eMail address.  If the field contains a `<', the text after
 * it up to the next `>' is taken as eMail address and the text before
 * it as title.  Similar behaviour if `(' and `)' are within the input,
 * where the bracketed text is the title.  Otherwise the whole input is
 * used as eMail address.
 */
public class AddressParser {

    private final TextBuffer displayName, address;

    public AddressParser() {
        super();
        displayName = new TextBuffer(64);
        address = new TextBuffer(64);
    }

    /**
     * Parses an eMail address field.
     * @param input the raw input
     */
    public void parse(TextBuffer input) {
	final TextBuffer displayName = this.displayName;
	final TextBuffer address = this.address;
	int a;
	displayName.clear();
	address.clear();
	final int n = input.length();

	if ((a = input.indexOf('<')) >= 0 && a < n - 1) {
	    int b = input.indexOf('>', a + 1);
	    if (b < 0)
		b = n - 1;
	    else
		b = b - 1;
	    assert a <= b : a +" "+ b;
	    address.append(input, a + 1, b - a);
	    address.trim();
            if (a > 0) {
                int ofs = 0;
                int len = a - 1;
                if (input.charAt(ofs) == '"') {
                    ++ofs;
                }
                while (len > ofs && input.charAt(len) == ' ') {
                    --len;
                }
                if (input.charAt(len) == '"') {
                    --len;
                }
                if (ofs <= len) {
                    displayName.append(input, ofs, len - ofs + 1);
                    displayName.trim();
                }
            }
	} else if ((a = input.indexOf('(')) >= 0 && a < n - 1) {
	    int b = input.indexOf(')', a + 1);
	    if (b < 0)
		b = n - 1;
	    else
		b = b - 1;
	    assert a <= b : a +" "+ b +" "+ input;
	    displayName.append(input, a + 1, b - a);
	    displayName.trim();
            if (a > 0) {
                final int ofs = 0;
                int len = a - 1;
                while (len > ofs && input.charAt(len) == ' ') {
                    --len;
                }
                if (ofs <= len) {
                    address.append(input, ofs, len - ofs + 1);
                    address.trim();
                }
            }
	} else { // No brackets
	    address.append(input);
	    address.trim();
	}
	if (displayName.equals(address)) {
	    // Keep only one of two equal parts
	    if (displayName.lastIndexOf('@') > 0)
		displayName.clear();
	    else
		address.clear();
	}
    }

    /** Formats a parsed address into a label. */
    public TextBuffer format(TextBuffer output) {
	output.clear();
	output.append(displayName);
	    
	if (address.length() > 0) {
	    if (displayName.length() > 0) {
		output.append(' ');
	    }
	    output.append('<');
	    output.append(address);
	    output.append('>');
	}
	return output;
    }
}
