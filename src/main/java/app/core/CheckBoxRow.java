/*
 * Builds a left-aligned row with an icon label followed by a check box, and ties that box to one
 * bit position so it can be checked or cleared straight from an integer mask.
 */
package app.core;

import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckBoxRow extends JPanel {

    private final JCheckBox checkBox;
    private final int bit;
    final FilterPanel owner;

    public CheckBoxRow(FilterPanel owner, Icon icon, String label, int bit) {
        // Zero horizontal and vertical gaps keep the icon flush against the check box.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.owner = owner;

        this.bit = bit;

        add(new JLabel(icon));
        checkBox = new JCheckBox(label);
        add(checkBox);
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public void setChecked(boolean checked) {
        checkBox.setSelected(checked);
    }

    /**
     * Only the bit at position bit is tested; for example, with bit 2 and mask 5 (binary 101), 5 &
     * 4 is 4, so the box is checked.
     */
    public void setFromMask(int mask) {
        setChecked((mask & (1 << bit)) != 0);
    }
}
