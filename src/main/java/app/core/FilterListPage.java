/*
 * Presents the article filters as an ordered table page whose rows stay aligned, index for index,
 * with entries in the inherited filter model. Add, delete and the two move actions change the
 * table and the model in step, and editing updates a row in place. Edit, delete and the moves then
 * refresh the filter set. Commands not handled here pass to the parent handler.
 */
package app.core;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class FilterListPage extends FilterListPanel implements Browsable
{
  private final ArticleTabPanel filters;

  public FilterListPage(AppContext appContext, ArticleTabPanel filters, Newsgroup newsgroup)
  {
    super(appContext, newsgroup);
    this.filters = filters;
    // Fills the table with one row per filter, in model order, and selects the first row. An empty
    // model leaves the table empty.
    int count = filterModel.getFilterCount();
    if(count > 0){
      FlaggedValue[] rows = new FlaggedValue[count];
      for(int i = 0; i < count; i++){
        rows[i] = createRow(filterModel.getFilter(i));
      }
      table.addRows(rows);
      table.setRowSelected(0, true);
    }
    onShow();
  }

  protected FlaggedValue createRow(FilterItem item)
  {
    // The cell array is sized to the column count and starts empty, and the filter item is kept as
    // the row's extra so later actions can get it back.
    final FlaggedValue row = new FlaggedValue(new Object[table.getColumnCount()], item);
    updateRow(row);
    return row;
  }

  @Override
  protected void onAdd()
  {
    FilterEditDialog panel = new FilterEditDialog(context, filters);
    ComponentDialog dialog = new ComponentDialog(panel);
    dialog.showDialog4(this, true);
    if(dialog.getResult() == 0){
      ArticleFilter item = panel.getFilter();
      // The new row is appended at index itemCount. When rows are selected, it is moved to the
      // first selected index, so the filter lands above the selection. The model insert uses the
      // same index to keep both lists aligned.
      int itemCount = table.getRowCount();
      int[] selection = table.getSelectedIndices();
      FlaggedValue row = createRow(item);
      table.addRow(row);
      table.repaint();
      table.setRowSelected(row, true);
      if(selection.length > 0){
        table.moveRow(itemCount, selection[0]);
        itemCount = selection[0];
      }
      filterModel.insertFilter(itemCount, item);
      assert filterModel.getFilterCount() == table.getRowCount() : filterModel.getFilterCount() + " " + table.getRowCount();
    }
  }

  @Override
  protected void onEdit()
  {
    final int[] selection = table.getSelectedIndices();
    // Only a single selected row holding an ArticleFilter can be edited. The dialog edits that
    // filter itself, so a 0 result needs only the row cells and the filter set refreshed.
    if(selection.length != 1) return;
    final FlaggedValue row = table.getRow(selection[0]);
    final Object value = row.getExtra();
    if(!(value instanceof ArticleFilter)) return;
    FilterEditDialog panel = new FilterEditDialog(context, filters, (ArticleFilter) value);
    ComponentDialog dialog = new ComponentDialog(panel);
    dialog.showDialog4(this, true);
    if(dialog.getResult() == 0){
      updateRow(row);
      filterSet.refresh();
    }
  }

  @Override
  protected void onDelete()
  {
    final int[] selection = table.getSelectedIndices();
    if(selection.length == 0) return;
    final Object[] extra = { new Integer(selection.length) };
    final int result = JOptionPane.showConfirmDialog(this,
        ComponentUtil.wrapMessage(settings.format(bundle, "dialog.filter_list.message.conf_del", extra), this),
        bundle.lookup("dialog.shared.message.delete_title"),
        JOptionPane.YES_NO_OPTION);
    if(result == JOptionPane.YES_OPTION){
      // Removing from the last selected index down keeps the lower indices still to visit valid.
      // Rows whose item is not an ArticleFilter stay.
      for(int i = selection.length - 1; i >= 0; i--){
        FilterItem item = (FilterItem) table.getRow(selection[i]).getExtra();
        if (item instanceof ArticleFilter) {
          filterSet.removeFilter((ArticleFilter) item);
          filterModel.removeFilter(item);
          table.removeRow(selection[i]);
        }
      }
      table.repaint();
      filterSet.refresh();
    }
    onShow();
  }

  protected void moveUp()
  {
    final int[] selection = table.getSelectedIndices();
    if(selection.length == 0) return;
    // topIndex counts the selected rows already pinned at the top. With selection {0, 1, 3}, rows
    // 0 and 1 stay and only row 3 moves to 2.
    int topIndex = 0;
    for (int index : selection) {
      if (index > topIndex) {
        table.moveRow(index, index - 1);
        filterModel.moveFilter(index, index - 1);
      }
      topIndex++;
    }
    table.scrollToRow(selection[0]);
    filterSet.refresh();
  }

  protected void moveDown()
  {
    final int[] selection = table.getSelectedIndices();
    if(selection.length == 0) return;
    // Mirrors moveUp from the bottom: walking backwards, a selected row moves down only if it sits
    // above the rows pinned at the end.
    int bottomLimit = table.getRowCount() - 1;
    for(int i = selection.length - 1; i >= 0; i--){
      final int sourceIndex = selection[i];
      if(sourceIndex < bottomLimit){
        table.moveRow(sourceIndex, sourceIndex + 1);
        filterModel.moveFilter(sourceIndex, sourceIndex + 1);
      }
      bottomLimit--;
    }
    table.scrollToRow(selection[selection.length - 1]);
    filterSet.refresh();
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    final String command = event.getActionCommand();
    if(command == "uc3")
      moveUp();
    else if(command == "dc4")
      moveDown();
    else
      super.actionPerformed(event);
  }

  public String getTitle()
  {
    if(filter != null){
      final Object[] extra = { filter.getName() };
      return settings.format(bundle, "dialog.filter_list.label.title_ng", extra);
    }
    else{
      return bundle.lookup("dialog.filter_list.label.title_default");
    }
  }

  public Component getView()
  {
    return this;
  }

  public boolean isActive()
  {
    return true;
  }

  public BundleLoader getSettings()
  {
    return settings;
  }

  public NamedItemList[] getGroups()
  {
    return childComponents;
  }
}
