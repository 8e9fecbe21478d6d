package app.core;

public class DirectoryChooser extends BaseFileChooser {

   public DirectoryChooser(AppContext app) {
      super(app);
      this.setMultiSelectionEnabled(true);
      this.setFileFilter(new UnpackedFileFilter(this));
      this.setDialogTitle(WrappingLabel.getString("main.label.unpacked_files.open_title"));
   }

}
