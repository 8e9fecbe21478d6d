/*
 * Builds a settings view with a file type combo box above a table of file types, using a border
 * layout with 10 pixel gaps and margins. The combo's action listener is an ActionDelegate that
 * wraps this panel, and refresh() passes the combo's selected code to the table as its filter. The
 * first type is selected once both parts exist.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileTypePanel extends JPanel implements Displayable, Browsable {
   protected final AppContext app;
   protected final BundleLoader config;
   protected final LocaleProperties messages;

   protected final FileTypeSelector typeCombo;
   protected final FileTypesPanel fileTable;

   public FileTypePanel(AppContext app) {
      super(new BorderLayout(0, 10));
      this.app = app;
      this.config = app.getBundles();
      this.messages = config.getBundle("/bundles/zenrero");

      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // TYPE SELECTION COMBO BOX
      JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      add(typePanel, BorderLayout.NORTH);
      typePanel.add(new JLabel(messages.lookup("dialog.file_type.label.file_type")));
      typePanel.add(Box.createHorizontalStrut(5));
      typeCombo = new FileTypeSelector(app, true);
      typeCombo.addActionListener(new ActionDelegate(this));
      typePanel.add(typeCombo);

      fileTable = new FileTypesPanel(app);
      add(fileTable, BorderLayout.CENTER);

      // SELECT THE FIRST TYPE INITIALLY
      typeCombo.selectCode(0);
   }

   /**
    * Narrows the table to the file type code now chosen in the combo box.
    */
   protected void refresh() {
      fileTable.setFilterType(typeCombo.getSelectedCode());
   }

   /**
    * Returns true once the table content has been modified, not when a row is selected.
    */
   public boolean hasSelection() { return fileTable.isModified(); }

   public String getTitle() { return messages.lookup("dialog.file_type.label.title_table"); }

   public Component getView() { return this; }

   public boolean isActive() { return true; }

   public BundleLoader getSettings() { return config; }

   /**
    * Supplies no named groups, so callers get null rather than an empty array.
    */
   public NamedItemList[] getGroups() { return null; }
}
