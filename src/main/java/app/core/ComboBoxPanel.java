/*
 * Base for option panels whose combo boxes line up item by item with a parallel int or String
 * array. selectByValue and selectByName set a combo from a stored setting, falling back first to a
 * default and then to the first item; selectedValue and selectedName read the array entry at the
 * chosen index back. The constructor takes the settings object and a locale bundle from the
 * context.
 */
package app.core;

import javax.swing.JComboBox;

public class ComboBoxPanel
    extends TitledClosablePanel
    implements Icons, UiConstants
{
    protected final AppContext context;
    protected final Settings2 settings;
    protected final LocaleProperties bundle2;

    public ComboBoxPanel(AppContext context, String titleKey) {
        super(context.getBundles(), titleKey, options24Icon);
        this.context = context;
        settings = context.getFilterManager();
        bundle2 = context.getBundles().getBundle("/bundles/zenrero");
    }

    protected void selectByValue(JComboBox combo, int[] values,
        int value, int defaultValue)
    {
        // The scan runs from the end, so with duplicates the last match wins; values {5, 7, 5}
        // with value 5 select index 2.
        int index = -1;
        for (int i = values.length - 1; i >= 0; --i)
            if (values[i] == value) {
                index = i;
                break;
            }
        if (index < 0) {
            // try default
            for (int i = values.length - 1; i >= 0; --i)
                if (values[i] == defaultValue) {
                    index = i;
                    break;
                }
        }
        // If neither value nor default is present, index 0 is chosen, which needs the combo to
        // hold at least one item.
        combo.setSelectedIndex(index >= 0 ? index : 0);
    }

    protected int selectedValue(JComboBox combo, int[] values) {
        // Requires a selection whose index lies within values; JComboBox.getSelectedIndex gives -1
        // when nothing is selected.
        return values[combo.getSelectedIndex()];
    }

    protected void selectByName(JComboBox combo, String[] names,
        String value, String defaultValue)
    {
        int index = -1;
        // Same last-match-wins scan and default fallback as selectByValue, comparing with
        // TextUtils.equalsNullSafe.
        for (int i = names.length - 1; i >= 0; --i)
            if (TextUtils.equalsNullSafe(names[i], value)) {
                index = i;
                break;
            }
        if (index < 0) {
            // try default
            for (int i = names.length - 1; i >= 0; --i)
                if (TextUtils.equalsNullSafe(names[i], defaultValue)) {
                    index = i;
                    break;
                }
        }
        combo.setSelectedIndex(index >= 0 ? index : 0);
    }

    protected String selectedName(JComboBox combo, String[] names) {
        return names[combo.getSelectedIndex()];
    }
}
