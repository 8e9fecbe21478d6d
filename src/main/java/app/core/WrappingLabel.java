/*
 * Paints text as a multi-line label. Text is split at CR and LF into paragraphs, each a
 * TextLineLayout sharing one attribute map that holds the current font. Each layout yields
 * TextLayout lines for a FontRenderContext. getPreferredSize and paintComponent walk the same
 * structure with the same spacing: font line height per line plus the effective ascent between
 * paragraphs. New text rebuilds the paragraphs, while a new wrap width only invalidates their
 * layouts.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class WrappingLabel extends JComponent implements UiConstants {

    private String text;
    private int alignment = SwingConstants.LEFT;
    private final ArrayList lines = new ArrayList(4);
    private final HashMap attributes = new HashMap(8);
    /**
     * A negative value means the font ascent is used as the paragraph gap.
     */
    private int overrideAscent = -1;
    private int ascent = 5;
    int wrapWidth;

    public WrappingLabel() {
        this(null, 32767);
    }

    public WrappingLabel(String text) {
        this(text, 32767);
    }

    public WrappingLabel(String text, int wrapWidth) {

        super();

        this.text = text;
        this.wrapWidth = wrapWidth;

        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
        setBackground(UIManager.getColor("Label.background"));

        rebuildLines();
    }

    public void setText(String text) {
        if (!TextUtils.equalsNullSafe(this.text, text)) {
            this.text = text;
            rebuildLines();
            invalidate();
            repaint();
        }
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Maps LEFT and RIGHT by line direction, so a right-to-left line with LEFT alignment is drawn
     * at the right edge; other values pass through.
     */
    private int alignmentFor(boolean leftToRight) {
        switch (this.alignment) {
            case SwingConstants.LEFT:
                return leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;

            case SwingConstants.RIGHT:
                return leftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;

            default:
                return this.alignment;
        }
    }

    public void setWrapWidth(int wrapWidth) {
        applyWrapWidth(wrapWidth, true);
    }

    /**
     * With relayout false only the paragraph layouts are reset, and invalidation and repaint are
     * left to the caller.
     */
    public void applyWrapWidth(int wrapWidth, boolean relayout) {
        this.wrapWidth = wrapWidth;
        relayoutLines();
        if (relayout) {
            invalidate();
            repaint();
        }
    }

    public int getEffectiveAscent() {
        return this.overrideAscent >= 0 ? this.overrideAscent : this.ascent;
    }

    public void setOverrideAscent(int overrideAscent) {
        if (this.overrideAscent != overrideAscent) {
            this.overrideAscent = overrideAscent;
            invalidate();
            repaint();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The attribute map is updated before rebuildLines so the new layouts use the new font.
        attributes.put(TextAttribute.FONT, font);
        ascent = getFontMetrics(font).getAscent();
        rebuildLines();
    }

    @Override
    public Dimension getPreferredSize() {

        if (text == null) {
            return new Dimension(0, 0);
        }

        final int size = this.lines.size();
        if (size == 0) {
            return new Dimension(0, 0);
        }

        float width = 0f, height = 0f;
        final int lineHeight = getFontMetrics(getFont()).getHeight();
        // The component's graphics context supplies the render context when there is one and is
        // disposed afterwards; otherwise the font metrics' context is used.
        final Graphics g = getGraphics();

        try {
            final FontRenderContext context = g != null ? ((Graphics2D) g).getFontRenderContext()
                    : getFontMetrics(getFont()).getFontRenderContext();
            final int paragraphExtra = getEffectiveAscent();

            int i, k, j;
            ArrayList current;
            TextLayout line;
            TextLineLayout param;

            for (i = 0; i < size; i++) {
                param = (TextLineLayout) lines.get(i);

                // Example: paragraphs of 1 and 2 lines, line height 16 and gap 12 give height 3 *
                // 16 + 12 = 60; width is the widest line advance, rounded.
                if (i > 0) {
                    height += paragraphExtra;
                }

                current = param.getLines(context);

                j = current.size();
                for (k = 0; k < j; k++) {
                    line = (TextLayout) current.get(k);
                    height += lineHeight;
                    width = Math.max(width, line.getAdvance());
                }
            }
        } finally {
            if (g != null) {
                g.dispose();
            }
        }

        return new Dimension((int) (width + 0.5f), (int) (height + 0.5f));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (text == null || getParent() == null || !isVisible()) {
            return;
        }

        Graphics2D gg = (Graphics2D) g;
        FontRenderContext context = gg.getFontRenderContext();
        final FontMetrics metrics = getFontMetrics(getFont());
        final int fontAscent = metrics.getAscent();
        final int lineHeight = metrics.getHeight();

        final float pagewidth = getWidth();
        float y = 0f, x;

        final int size = this.lines.size();
        final int paragraphExtra = getEffectiveAscent();

        int i, k, j;
        ArrayList current;
        TextLayout line;
        TextLineLayout param;

        for (i = 0; i < size; i++) {
            param = (TextLineLayout) this.lines.get(i);
            current = param.getLines(context);

            j = current.size();
            for (k = 0; k < j; k++) {
                line = (TextLayout) current.get(k);

                // y moves to the baseline before drawing and then by the rest of the line height,
                // so each line takes exactly lineHeight as in getPreferredSize.
                y += fontAscent;

                switch (alignmentFor(line.isLeftToRight())) {
                    case SwingConstants.CENTER:
                        x = (pagewidth - line.getAdvance()) / 2f;
                        break;

                    case SwingConstants.RIGHT:
                        x = pagewidth - line.getAdvance();
                        break;

                    default:
                        x = 0f;
                }

                line.draw(gg, x, y);
                y += lineHeight - fontAscent;
            }

            // The gap is also added after the last paragraph, which affects nothing drawn.
            y += paragraphExtra;
        }
    }

    protected void rebuildLines() {
        this.lines.clear();
        if (!TextUtils.isEmpty(this.text)) {
            // Empty tokens are skipped, so blank lines vanish: "a\n\nb" gives two paragraphs.
            final StringTokenizer tokenizer = new StringTokenizer(this.text, "\r\n", false);
            while (tokenizer.hasMoreTokens()) {
                this.lines.add(new TextLineLayout(this, tokenizer.nextToken(), this.attributes));
            }
        }
    }

    protected void relayoutLines() {
        // Only cached layouts are discarded; the paragraph texts stay.
        final ArrayList all = this.lines;
        for (int i = all.size() - 1; i >= 0; i--) {
            ((TextLineLayout) all.get(i)).invalidate();
        }
    }
}
