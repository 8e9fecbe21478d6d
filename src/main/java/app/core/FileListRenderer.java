package app.core;

import java.awt.Font;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Styles the rows of a file list: alternate row backgrounds, and a bold font
 * for the rows whose name is one of the highlighted names.
 */
public class FileListRenderer extends ColorAdjuster {
   /** The panel showing the list. */
   private final JPanel owner;
   private final AppContext context;

   /** The names to highlight. */
   private Set highlights = Collections.EMPTY_SET;

   /** The columns of the name, the file type icon and the preview icon. */
   private int nameColumn = -1;
   private int typeColumn = -1;
   private int previewColumn = -1;

   private Font plainFont;
   private Font boldFont;

   public FileListRenderer(AppContext context, JPanel owner) {
      super(context);
      this.owner = owner;
      this.context = context;
   }

   public void setHighlights(Set highlights) {
      this.highlights = highlights != null ? highlights : Collections.EMPTY_SET;
      refresh();
   }

   public void setNameColumn(int column) {
      this.nameColumn = column;
   }

   public void setTypeColumn(int column) {
      this.typeColumn = column;
   }

   public void setPreviewColumn(int column) {
      this.previewColumn = column;
   }

   /** Repaints the list after a change of the highlighted names. */
   public void refresh() {
      fireStateChanged();
      owner.repaint();
   }

   /** The row height: that of the largest font of the article list and the listed newsgroups. */
   public int getStyleFlags(GridTable table) {
      int height = Math.max(super.getStyleFlags(table),
            table.getFontMetrics(context.getFilterManager().getCachedArticleFont()).getHeight());
      for (Iterator i = highlights.iterator(); i.hasNext(); ) {
         Object group = i.next();
         if (group instanceof Newsgroup) {
            height = Math.max(height, table.getFontMetrics(((Newsgroup) group).getFont()).getHeight());
         }
      }
      return height;
   }

   public Font getFont(GridTable table, FlaggedValue row, int rowIndex, Font font) {
      if (row.getExtra() instanceof ArticleStatus && ((ArticleStatus) row.getExtra()).getFolder() != null) {
         font = ((ArticleStatus) row.getExtra()).getFolder().getFont();
      }
      if (highlights.isEmpty() || !isHighlighted(row)) {
         return font;
      }
      if (font != plainFont) {
         plainFont = font;
         boldFont = font.deriveFont(Font.BOLD);
      }
      return boldFont;
   }

   /** Returns true if the name of the row, or its item, is highlighted. */
   private boolean isHighlighted(FlaggedValue row) {
      Object[] values = row.getValues();
      if (nameColumn >= 0 && values != null && nameColumn < values.length) {
         return highlights.contains(values[nameColumn]);
      }
      return highlights.contains(row.getExtra());
   }
}
