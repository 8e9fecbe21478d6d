/*
 * Combo box listing file types in a fixed display order, each entry an icon paired with the type
 * name from the registry, optionally headed by a localized "select one" prompt that stands for
 * code 0. The codes array runs parallel to the combo entries, so entry i means codes[i].
 * selectCode and getSelectedCode translate between type codes and combo positions through that
 * array.
 */
package app.core;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FileTypeSelector extends JComboBox implements Icons
{
    public FileTypeSelector(final AppContext context,
        final boolean provideSelectOne)
    {
        this.context = context;
        this.localizer = context.getBundles();
        this.messages = localizer.getBundle("/bundles/zenrero");

        // With the prompt the array is one slot longer and the type codes start at index 1, so the
        // eight listed types give nine entries.
        if (provideSelectOne)
        {
            codes = new int[order.length+1];
            codes[0] = 0;
            System.arraycopy(order, 0, codes, 1, order.length);
        }
        else
        {
            codes = new int[order.length];
            System.arraycopy(order, 0, codes, 0, order.length);
        }

        // items mirrors codes slot for slot; the loop below fills both with the same index so they
        // stay aligned.
        items = new Object[codes.length];

        int index = 0;
        if (provideSelectOne)
        {
            codes[index] = 0;
            items[index] = messages.lookup("dialog.file_type.label."
                + "select_one");
            index++;
        }

        FileTypeRegistry registry = context.getNavigator();
        for (int i = 0; i < order.length; i++)
        {
            final int pattern = order[i];
            codes[index] = pattern;
            items[index] = new TextOrIcon(
                ArticleStatus.defaultIconFor(pattern), registry.getTypeName(
                pattern));
            index++;
        }

        setModel(new DefaultComboBoxModel(items));
        setRenderer(new LabeledIconCellRenderer());
        // Showing as many rows as there are entries lets the whole list drop down without a
        // scrollbar.
        setMaximumRowCount(codes.length);
    }

    /**
     * Scans from the end and selects the last matching position; an unknown code trips the
     * assertion when assertions are on, otherwise it falls back to the first entry.
     */
    public void selectCode(int code)
    {
        final int[] codes = this.codes;
        for (int i = codes.length-1; i >= 0; i--)
        {
            if (codes[i] == code)
            {
                setSelectedIndex(i);
                return;
            }
        }
        assert false : code;
        setSelectedIndex(0);
    }

    /**
     * Needs a selection: with none, getSelectedIndex gives -1 and the array access throws.
     */
    public int getSelectedCode()
    {
        return codes[getSelectedIndex()];
    }

    protected final AppContext context;
    protected final LocaleProperties messages;
    protected final BundleLoader localizer;

    private final int[] codes;
    private final Object[] items;

    /**
     * Type codes in the order they are shown; the list follows this sequence, not numeric order.
     */
    private static final int[] order = new int[] {
        3, 6, 1, 5, 2, 7, 4, 8 };
}
