/*
 * List model for a look-and-feel chooser. Row 0 shows a localized prompt, and each later row maps
 * to an installed look-and-feel, read once at construction. Callers turn a row back into a
 * LookAndFeelInfo, or a class name into a display name.
 */
package app.core;

import javax.swing.UIManager;

public class LookAndFeelModel extends SelectableListModel {
    private final String selectLabel;
    private final UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();
    final SettingsPanel dialogContext;

    public LookAndFeelModel(SettingsPanel settingsPanel) {
        super();
        this.dialogContext = settingsPanel;
        this.selectLabel = settingsPanel.bundle.lookup("dialog.settings.label.laf_select");
    }

    public String findNameForClass(String className) {
        if(className != null) {
            int i = this.lookAndFeels.length - 1;
            while(i >= 0) {
                if(className.equals(this.lookAndFeels[i].getClassName())) {
                    return this.lookAndFeels[i].getName();
                }

                --i;
            }
        }

        return null;
    }

    public UIManager.LookAndFeelInfo getLookAndFeelInfo(int index) {
        // Shifts by one to skip the prompt row. Index 0 yields null, and row 2 returns the second
        // installed entry.
        return index > 0 ? this.lookAndFeels[index - 1] : null;
    }

    public Object getElementAt(int index) {
        return index == 0 ? this.selectLabel : this.lookAndFeels[index - 1].getName();
    }

    public int getSize() {
        return this.lookAndFeels.length + 1;
    }
}
