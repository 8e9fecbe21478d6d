/*
 * Lets the user pick a directory and writes its path back into the owning browse button. The
 * button's current value, if any, sets the starting directory. Its path text, or a bundle default
 * when that text is empty, becomes the dialog title. On macOS a directories-only JFileChooser is
 * shown; elsewhere a FileChooserPanel is shown inside a ComponentDialog.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class FileBrowseAction implements ActionListener {

    final BrowseButton owner;

    protected FileBrowseAction(BrowseButton owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File currentDir = null;
        String value = owner.getValue();
        if (value != null) {
            currentDir = new File(value);
        }
        File dir = null;
        String dialogTitle = TextUtils.isEmpty(owner.path) ? owner.bundle.lookup("label.default_title") : owner.path;
        if (SystemUtils.isMacOs()) {
            JFileChooser fileChooser = new JFileChooser(currentDir);
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setDialogTitle(dialogTitle);
            int result = fileChooser.showOpenDialog(owner.getRootPane());
            ComponentUtil.restoreCursor();
            if (result == JFileChooser.APPROVE_OPTION) {
                dir = fileChooser.getSelectedFile();
            }
        } else {
            FileChooserPanel dirChooser = new FileChooserPanel(dialogTitle, currentDir, owner.resources);
            ComponentDialog dialog = new ComponentDialog(dirChooser);
            dialog.showDialog4(owner.getRootPane(), true);
            // Only a result of 0 counts as a choice; any other result leaves dir null.
            if (dialog.getResult() == 0) {
                dir = dirChooser.getSelectedFile();
            }
        }
        // A cancelled or dismissed dialog leaves dir null, so the button keeps its old value.
        if (dir != null) {
            owner.setValue(dir.getPath());
        }
    }
}
