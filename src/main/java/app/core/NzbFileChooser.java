package app.core;

public class NzbFileChooser extends BaseFileChooser {
   public NzbFileChooser(AppContext context) {
      super(context);
      setMultiSelectionEnabled(true);
      setFileFilter(new NzbFileFilter(this));
      setDialogTitle(bundle.lookup("main.nzb.label.open_title"));
   }
}
