package app.core;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LicenseKeyDocument extends PlainDocument {
    public LicenseKeyDocument() {
    }

    @Override
    public void insertString(int off, String str, AttributeSet a)
        throws BadLocationException
    {
        if (str == null || str.length() == 0)
            return;

        // we guess whether it's a clipboard copy vs. a single character
        // received off the event queue while the user is typing by looking
        // at its length
        if (str.length() >= 100 && getLength() <= 0) {
            final ArrayList list = new ArrayList(INIT_LIST_SIZE);
            final StringTokenizer st = new StringTokenizer(str, "\r\n", false);
            while (st.hasMoreTokens()) {
                str = st.nextToken().trim();

                // ignore any nonsense tokens
                if (str.length() > 0 && str.length() <= LINE_WIDTH)
                    list.add(str);
            }
            int size = list.size();
            if (size > LINE_COUNT) {
                // search for the BEGIN and END lines, extracting
                // everything in between
                int begin = -1;
                int i = 0;
                for (; i < size;) {
                    if (((String) list.get(i++)).equals("-----BEGIN ZENRERO LICENSE KEY-----")) {
                        begin = i;
                        break;
                    }
                }
                int end = -1;
                assert i > 0 : i;
                for (; i < size;)
                    if (((String) list.get(i++)).equals("-----END ZENRERO LICENSE KEY-----")) {
                        end = i - 2;
                        break;
                    }

                // couldn't find the BEGIN line at all? fail
                if (begin < 0) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                // if we can't find the ending line, we guess it's three
                // lines following the BEGIN line; if that's beyond the end
                // of the token list altogether, we settle for that end
                if (end < 0)
                    end = Math.min(size - 1, begin + LINE_COUNT - 1);
                // move the wanted tokens to the front of the list
                size = end - begin + 1;
                if (begin > 0) {
                    // write is the insertion index, i the read index
                    int write = 0;
                    for (i = begin; i <= end;)
                        list.set(write++, list.get(i++));
                    assert write == size : write + " " + size;
                }
            }
            assert size <= LINE_COUNT : size;

            boolean added = false;
            for (int i = 0; i < size; i++) {
                str = (String) list.get(i);
                // make sure the line contains only base-64 characters
                if (isBase64Line(str)) {
                    if (added) {
                        super.insertString(off++, "\n", a);
                    }
                    else {
                        added = true;
                    }
                    super.insertString(off, str, a);
                    off += str.length();
                }
            }
            if (!added) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private static boolean isBase64Line(String str) {
        for (int i = str.length() - 1; i >= 0; i--)
            if (!TextUtils.isBase64Char(str.charAt(i)))
                return false;
        return true;
    }

    private static final int INIT_LIST_SIZE = 8;
    private static final int LINE_WIDTH = 50;
    private static final int LINE_COUNT = 3;
}
