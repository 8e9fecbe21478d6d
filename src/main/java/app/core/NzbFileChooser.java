/*
 * File chooser that allows several files at once, filtered by NzbFileFilter, with a localized
 * title.
 */
package app.core;

public class NzbFileChooser extends BaseFileChooser {
   public NzbFileChooser(AppContext context) {
      super(context);
      setMultiSelectionEnabled(true);
      setFileFilter(new NzbFileFilter(this));
      setDialogTitle(zenreroBundle.lookup("main.nzb.label.open_title"));
   }
}
