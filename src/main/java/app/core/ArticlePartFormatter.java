package app.core;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Helper class for formatting article labels.
 * Methods are synchronized because the formatting buffers are shared.
 */
public class ArticlePartFormatter implements Displayable
{

    private final String[] labelCache =
        new String[256];

    private final HashMap overflowCache =
        new HashMap(256);

    private final LabelKey lookupKey = new LabelKey();

    private final MessageFormat formatter;

    private final Object[] formatArgs = new Object[1];

    private final StringBuffer buffer = new StringBuffer(16);

    private final TextBuffer textBuffer = new TextBuffer(128);

    private final String pattern;


    public ArticlePartFormatter(BundleLoader settings)
    {
        pattern = settings.getBundle("/bundles/zenrero")
                      .lookup("main.label.article.parts");
        formatter = new MessageFormat(pattern, settings.getLocale());
        formatArgs[0] = lookupKey;
    }

    /**
     * Returns a formatted article name, based on the pattern in
     * the resource bundle.
     */
    public synchronized String format(ByteArray settings, String text,
                                      int articleCount)
    {
        final String label = labelFor(articleCount);
        settings.toChars(textBuffer, text);
        final int tabIndex = textBuffer.replace("\t", label, false);
        assert tabIndex == 1: tabIndex;
        return textBuffer.toString();
    }

    /**
     * Returns a string with its count replaced by this value.
     */
    public synchronized String replaceIndex(String text, int articleCount)
    {
        final int textLen = text.length();
        assert textLen > 0;
        final String endString = Integer.toString(articleCount);
        final int endLen = endString.length();
        // look for the "xx/yy " or similar field at the end of the string
        for (int lastSlash = textLen; ; lastSlash = lastSlash - 1)
        {
            lastSlash = text.lastIndexOf('/', lastSlash);
            if (lastSlash <= 0)
            {
                break;
            }
            else if (lastSlash + 1 + endLen > textLen)
            {
                continue;
            }
            else if (!text.regionMatches(lastSlash + 1, endString, 0, endLen))
            {
                continue;
            }
            else if (!isDigit(text.charAt(lastSlash - 1)))
            {
                continue;
            }
            int first = lastSlash - 1;
            while (first > 0 && isDigit(text.charAt(first - 1)))
            {
                first--;
            }
            assert isDigit(text.charAt(first)): text.charAt(first);
            final String label = labelFor(articleCount);
            final StringBuilder result =
                new StringBuilder(textLen + label.length());
            if (first > 0)
            {
                result.append(text, 0, first);
            }
            result.append(label);

            // note that article count string may not be at the end, if
            // we have a translated message format with other text
            // appended to it.
            if (lastSlash + endLen + 1 < textLen)
            {
                result.append(text, lastSlash + endLen + 1, textLen);
            }
            return result.toString();
        }
        return text;
    }

    /**
     * Retrieves a pre-generated label, or formats it on the fly.
     */
    private String labelFor(int articleCount)
    {
        assert Thread.holdsLock(this);
        String result;
        lookupKey.setIndex(articleCount);
        if (articleCount < labelCache.length)
        {
            if (labelCache[articleCount] != null)
            {
                result = labelCache[articleCount];
            }
            else
            {
                result = formatLabel();
                labelCache[articleCount] = result;
            }
        }
        else
        {
            result = (String)overflowCache.get(lookupKey);
            if (result == null)
            {
                result = formatLabel();
                overflowCache.put(new LabelKey(articleCount), result);
            }
        }
        assert result != null;
        return result;
    }

    private String formatLabel()
    {
        assert Thread.holdsLock(this);
        buffer.delete(0, buffer.length());
        formatter.format(formatArgs, buffer, null);
        return buffer.toString();
    }

    private static boolean isDigit(char test)
    {
        return test >= '0' && test <= '9';
    }

}
