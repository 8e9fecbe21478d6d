/*
 * Breaks a fixed attributed string into TextLayout lines no wider than the owner's wrapWidth,
 * using a LineBreakMeasurer. getLines redoes the layout whenever the dirty flag is set or the
 * render context differs from the one used last, and invalidate sets that flag.
 */
package app.core;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;

public class TextLineLayout {
    private final AttributedCharacterIterator textIterator;
    private final ArrayList lines;
    private FontRenderContext fontRenderContext;
    /**
     * Set at construction and by invalidate to request a fresh layout.
     */
    private boolean dirty;

    final WrappingLabel owner;

    public TextLineLayout(WrappingLabel owner, String text, HashMap attributes) {
        this.owner = owner;
        lines = new ArrayList(4);
        fontRenderContext = null;
        dirty = true;
        assert !TextUtils.isEmpty(text);
        textIterator = new AttributedString(text, attributes).getIterator();
    }

    public ArrayList getLines(FontRenderContext fontRenderContext) {
        // On the first call the stored context is null, so equals fails and layout runs; a changed
        // wrapWidth alone needs invalidate.
        if (dirty || !fontRenderContext.equals(this.fontRenderContext)) {
            layoutLines(fontRenderContext);
            this.fontRenderContext = fontRenderContext;
        }
        // The same list instance is cleared and refilled on each layout.
        return lines;
    }

    public void invalidate() {
        dirty = true;
    }

    protected void layoutLines(FontRenderContext fontRenderContext) {
        textIterator.setIndex(0);
        LineBreakMeasurer measurer = new LineBreakMeasurer(textIterator, fontRenderContext);
        lines.clear();
        // nextLayout returns null once the whole text is consumed, ending the loop.
        for (TextLayout textLayout; (textLayout = measurer.nextLayout(owner.wrapWidth)) != null; ) {
            lines.add(textLayout);
        }
    }
}
