/*
 * Sets up a multi-selection file chooser that filters entries through an unpacked-file filter and
 * shows a title looked up by key.
 */
package app.core;

public class DirectoryChooser extends BaseFileChooser {

   public DirectoryChooser(AppContext app) {
      super(app);
      this.setMultiSelectionEnabled(true);
      this.setFileFilter(new UnpackedFileFilter(this));
      this.setDialogTitle(zenreroBundle.lookup("main.label.unpacked_files.open_title"));
   }

}
