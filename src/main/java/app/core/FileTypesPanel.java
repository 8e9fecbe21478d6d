/*
 * Shows the configured file types whose type code matches the current filter, one row each with
 * extension and description, and keeps the FileType in each row. Add, edit and delete go through
 * dialogs. Each confirmed change updates the FileTypeTable, the table rows and the navigator, then
 * marks the panel modified. onShow recomputes button states from the filter and the selection.
 */
package app.core;

import javax.swing.JOptionPane;

public class FileTypesPanel
 extends FileTypeListPanel
{
  /**
   * Zero means no type is selected, so no rows are loaded and adding is disabled.
   */
  private int filterType = 0;
  /**
   * Set by each successful add, edit or delete; nothing in this class clears it.
   */
  private boolean modified = false;

  public FileTypesPanel( AppContext app )
  {
    super( app );
    reloadRows();
    onShow();
  }

  // ---------------------------------------------------------------------------
  //                               Data filtering
  // ---------------------------------------------------------------------------

  protected int getFilterType() {
    return( filterType );
  }


  public void setFilterType( int type )
  {
    // Rows are rebuilt only when the filter actually changes, so setting the same type again does
    // nothing.
    if( filterType != type )
    {
      filterType = type;
      reloadRows();
      onShow();
    }
  }

  public boolean isModified() {
    return( modified );
  }

  protected void reloadRows()
  {
    table.clearRows();

    FileTypeTable config = this.config;
    FlaggedValue[] rows;
    int size = config.getFileTypeCount();
    int type = getFilterType();

    // With filter 0 or an empty config the table stays empty, because it was already cleared
    // above.
    if( size > 0 && type != 0 )
    {
      rows = new FlaggedValue[ size ];

      for( int idx = 0, count = 0; idx < size; idx++ )
      {
        FileType fileType = config.getFileType( idx );

        if( fileType.getType() == type )
          rows[ count++ ] = createRow( fileType );
      }
      table.addRows( rows );
      table.sortByColumn( 0, true );
    }
  }

  protected FlaggedValue createRow( FileType fileType )
  {
    FlaggedValue row =
      new FlaggedValue( new Object[ table.getColumnCount() ], fileType );
    fillRow( row );
    return( row );
  }

  protected void fillRow( FlaggedValue row )
  {
    FileType fileType = ( FileType )row.getExtra();
    Object[] values = row.getValues();

    values[ 0 ] = fileType.getExtension();
    values[ 1 ] = fileType.getDescription();
  }

  //----------------------------------------------------------------------------
  //                               Callbacks
  //----------------------------------------------------------------------------

  @Override
  protected void onShow()
  {
    // New entries take the filter as their type, so adding needs a filter. Remove needs exactly
    // one selected row, and reset needs at least one.
    boolean hasFilter = getFilterType() != 0;
    int selCount = table.getSelectedCount();

    addButton.setEnabled( hasFilter );
    removeButton.setEnabled( selCount == 1 );
    resetButton.setEnabled( selCount > 0 );
  }

  @Override
  protected void onAdd()
  {
    FileTypeEditor editor = new FileTypeEditor( context, getFilterType() );
    ComponentDialog dlg = new ComponentDialog( editor );

    dlg.showDialog( getRootPane() );
    // A result of 0 is taken as confirmation; any other result leaves config and table untouched.
    if( dlg.getResult() == 0 )
    {
      FileType fileType = editor.getFileType();

      config.addFileType( fileType );
      FlaggedValue row = createRow( fileType );
      fillRow( row );
      table.addRow( row );
      // The navigator is invalidated so it picks up the changed set of file types.
      context.getNavigator().invalidate();
      modified = true;
    }
  }

  @Override
  protected void onEdit()
  {
    int[] rows = table.getSelectedIndices();

    if( rows.length != 1 )
      return;

    FileType fileType = ( FileType )table.getRow( rows[ 0 ] ).getExtra();
    FileTypeEditor editor = new FileTypeEditor( context, getFilterType(), fileType );
    ComponentDialog dlg = new ComponentDialog( editor );

    dlg.showDialog( getRootPane() );
    if( dlg.getResult() == 0 )
    {
      // The row is refilled from the same FileType object that was handed to the editor, then
      // repainted.
      fillRow( table.getRow( rows[ 0 ] ) );
      table.repaintRow( rows[ 0 ] );
      context.getNavigator().invalidate();
      modified = true;
    }
  }

  @Override
  protected void onDelete()
  {
    int selCount = table.getSelectedCount();

    if( selCount == 0 )
      return;

    System.out.println( "selectedRowCount = " + selCount );
    // The selection count fills the placeholder of the delete confirmation text.
    Object[] messageArgs = new Object[] { new Integer( selCount ) };
    int res = JOptionPane.showConfirmDialog(
                this,
                ComponentUtil.wrapMessage(
                  settings.format(
                    bundle,
                    "dialog.file_type.message.conf_del",
                    messageArgs ),
                  this ),
                bundle.lookup( "dialog.shared.message.delete_title" ),
                JOptionPane.YES_NO_OPTION );

    if( res == JOptionPane.YES_OPTION )
    {
      FileTypeTable config = this.config;


      int[] rows = table.getSelectedIndices();

      // The FileTypes are read from the rows and removed from config while the rows still exist,
      // so each selected index still resolves; the table rows are removed afterwards.
      for( int idx = rows.length - 1; idx >= 0; idx-- )
        config.removeFileType( ( FileType )table.getRow( rows[ idx ] ).getExtra() );

      table.removeRows( rows );
      context.getNavigator().invalidate();
      modified = true;
    }
    // Runs whether or not the user confirmed, so the button states match the current selection.
    onShow();
  }
}
