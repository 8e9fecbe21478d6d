/*
 * Swing file chooser that opens in the directory last approved by any instance, falling back to
 * the current job's output directory and then the download directory when that is unset or no
 * longer exists.
 */
package app.core;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that remembers the last approved directory.
 */
public class BaseFileChooser extends JFileChooser implements Icons {

    protected final BundleLoader resources;
    protected final LocaleProperties zenreroBundle;

    /**
     * Static, so shared by every chooser; it stays null until a dialog is first approved.
     */
    private static File lastDirectory = null;

    public BaseFileChooser(AppContext app) {
        resources = app.getBundles();
        zenreroBundle = resources.getBundle("/bundles/zenrero");

        File cd = lastDirectory;
        if (cd == null || !cd.exists()) {
            Newsgroup group = app.getTabbedPane().getCurrentJob();
            if (group != null)
                cd = new File(group.getEffectiveOutputDir());
        }
        if (cd == null || !cd.exists()) {
            cd = new File(app.getFilterManager().getDownloadDir());
        }
        if (cd != null)
            setCurrentDirectory(cd);
    }

    @Override
    public int showDialog(Component component, String approveButtonText) {
        int res = super.showDialog(component, approveButtonText);
        // Only an approval records the directory, so a cancelled dialog leaves the next chooser
        // where the last approved one was.
        if (res == JFileChooser.APPROVE_OPTION)
            lastDirectory = getCurrentDirectory();

        ComponentUtil.restoreCursor();

        return res;
    }
}
