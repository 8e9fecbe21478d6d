/*
 * Display model for one labelled rating. It packs the rating value into the low three bits of a
 * single flags int and keeps two more bits there for the excluded (8) and marked (16) flags, and
 * every read and write of that int is synchronized. Rating values map to text keys and icons as 1
 * positive, 2 neutral and 3 negative, and any other value means unrated. An excluded or marked
 * rating shows the _xf variant of its icon. Equality and hashing use only the label.
 */
package app.core;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Rating implements Displayable {

    // icons
    private static final ImageIcon positiveIcon = new ImageIcon(
            UiUtil.loadCachedImage("/resources/positive.png"));
    /**
     * All eight icons are loaded once, when the class is initialized; a path that fails to load
     * yields UiUtil's default image.
     */
    private static final ImageIcon negativeIcon = new ImageIcon(
            UiUtil.loadCachedImage("/resources/negative.png"));
    private static final ImageIcon neutralIcon = new ImageIcon(
            UiUtil.loadCachedImage("/resources/neutral.png"));
    private static final ImageIcon unratedIcon = new ImageIcon(
            UiUtil.loadCachedImage("/resources/unrated.png"));

    /**
     * Variants shown when a rating is excluded or marked.
     */
    private static final ImageIcon positiveIconXf = new ImageIcon(
            UiUtil.loadCachedImage("/resources/positive_xf.png"));
    private static final ImageIcon negativeIconXf = new ImageIcon(
            UiUtil.loadCachedImage("/resources/negative_xf.png"));
    private static final ImageIcon neutralIconXf = new ImageIcon(
            UiUtil.loadCachedImage("/resources/neutral_xf.png"));
    private static final ImageIcon unratedIconXf = new ImageIcon(
            UiUtil.loadCachedImage("/resources/unrated_xf.png"));

    private String label;
    /**
     * Bits 0-2 hold the rating, bit 3 the excluded flag and bit 4 the marked flag.
     */
    private int flags = 0;

    public Rating(String label) {
        this.label = label;
        // 4 is outside 1-3, so a new Rating shows as unrated with the "rating_none" text.
        setRating(4);
        setExcluded(false);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRating() {
        return getBits(7, 0);
    }

    public void setRating(int rating) {
        setBits(rating, 7, 0);
    }

    public String getLocalizedText(LocaleProperties messages) {
        final int rating = getRating();
        return textFor(rating, messages);
    }

    /**
     * Maps rating values to the same message keys as localizedTextFor, with unknown values falling
     * back to the rating_none key.
     */
    public static String textFor(int rating, LocaleProperties messages) {
        final String res;

        switch (rating) {
            case 1:
                res = messages.lookup("dialog.shared.label.rating_positive");
                break;
            case 2:
                res = messages.lookup("dialog.shared.label.rating_neutral");
                break;
            case 3:
                res = messages.lookup("dialog.shared.label.rating_negative");
                break;
            default:
                res = messages.lookup("dialog.shared.label.rating_none");
                break;
        }

        return res;
    }

    public Icon getIcon() {
        final int rating = getRating();
        // The marked flag also selects the _xf icon, not only the excluded flag.
        final boolean xf = (isExcluded() || isMarked());
        return iconFor(rating, xf);
    }

    public static Icon iconForRating(int rating) {
        return iconFor(rating, false);
    }

    /**
     * Any rating other than 1, 2 or 3 gets the unrated icon.
     */
    public static Icon iconFor(int rating, boolean excluded) {
        final Icon icon;
        switch (rating) {
            case 1:
                icon = (excluded) ? positiveIconXf : positiveIcon;
                break;
            case 3:
                icon = (excluded) ? negativeIconXf : negativeIcon;
                break;
            case 2:
                icon = (excluded) ? neutralIconXf : neutralIcon;
                break;
            default:
                icon = (excluded) ? unratedIconXf : unratedIcon;
                break;
        }

        return icon;
    }

    public static String localizedTextFor(
            int rating, LocaleProperties messages) {

        // 1, 2 and 3 map to positive, neutral and negative; every other value gets the rating_none
        // text.
        switch (rating) {
            case 1:
                return messages.lookup("dialog.shared.label.rating_positive");
            case 2:
                return messages.lookup("dialog.shared.label.rating_neutral");
            case 3:
                return messages.lookup("dialog.shared.label.rating_negative");
            default:
                return messages.lookup("dialog.shared.label.rating_none");
        }
    }

    public boolean isExcluded() {
        return hasFlag(8);
    }

    public void setExcluded(boolean excluded) {
        setFlag(excluded, 8);
    }

    public boolean isMarked() {
        return hasFlag(16);
    }

    public void setMarked(boolean marked) {
        setFlag(marked, 16);
    }

    /**
     * The mask is given in its final position while value is shifted into place. With mask 7 and
     * shift 0, setRating(3) turns flags 28 (binary 11100: marked, excluded, rating 4) into 27
     * (binary 11011), leaving both flags as they were.
     */
    private synchronized void setBits(int value, int mask, int shift) {
        // With mask 7 and shift 0, value must be from 0 to 7; 8 would fail this assertion.
        assert value == (value & (mask >> (shift))) : value;

        flags &= ~mask;
        flags |= value << shift;
    }

    private synchronized int getBits(int mask, int shift) {
        // The unsigned shift keeps the result non-negative.
        return (flags & mask) >>> shift;
    }

    private synchronized void setFlag(boolean enable, int flag) {
        if (enable) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    private synchronized boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Two Ratings with the same label are equal whatever their rating value or flags.
     */
    public boolean equals(Object o) {
        final boolean equals;
        if (o != null && o instanceof Rating) {
            equals = label.equals(((Rating)o).label);
        } else {
            equals = false;
        }

        return equals;
    }

    public int hashCode() {
        return label.hashCode();
    }

    public String toString() {
        return label;
    }
}
