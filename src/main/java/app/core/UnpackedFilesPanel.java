/*
 * Abstract tab that lists unpack tasks in a four-column table (packed file, unpacked file, status,
 * progress), with column widths restored from the settings store. The constructor builds the
 * columns and search columns, adds toolbar buttons for cancel, remove and remove-all followed by
 * the search button, and binds the optional search shortcut. The remove actions are built on first
 * request and then cached. updateActions enables the selection-based actions from the current
 * selection. Tab icon changes go out through the panel's own PropertyChangeSupport.
 */
package app.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class UnpackedFilesPanel
 extends BaseSearchPanel
 implements TabContent
{
  private Action clearAction = null;
  /**
   * Filled on the first call to the matching create method and reused after that, so the toolbar
   * and updateActions share one instance.
   */
  private Action removeAction = null;
  private Action removeAllAction = null;

  // The buttons of the cancel action, the action that removes the selected
  // unpacked files and the action that removes all unpacked files.
  protected final JButton firstButton;
  protected final JButton secondButton;
  protected final JButton thirdButton;

  /**
   * Tab icon; null until setIcon is called.
   */
  private Icon icon = null;

  /**
   * Holds the listeners registered through this class, which receive the icon change events.
   */
  private final PropertyChangeSupport changeSupport =
    new PropertyChangeSupport( this );

  public UnpackedFilesPanel(
    AppContext       app,
    MnemonicAssigner mnemonics,
    TooltipMouseListener settings )
  {
    super( app, mnemonics, new FileTransferHandler( ), settings );
    // Empty border of 8 pixels on the left, bottom and right, and none on top.
    centerPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8, 8, 8 ) );

    // This table displays the following attributes:
    //
    // 1. The packed file.
    // 2. The unpacked file.
    // 3. The status of the unpack task.
    // 4. The progress of the unpack task.

    GridColumn[] columns = new GridColumn[]
     {
      new GridColumn(
         bundle.lookup( "main.unpack.label.packed_file" ),
         "packedFile",
         loadWidth(
           settingsStore,
           "packedFile",
           150 ) ),
      new GridColumn(
         bundle.lookup( "main.unpack.label.unpacked_file" ),
         "unpackedFile",
         loadWidth(
           settingsStore,
           "unpackedFile",
           150 ) ),
      new GridColumn(
             bundle.lookup( "main.table.col.status" ),
             "status",
             loadWidth( settingsStore, "status", 280 ) ),
      new GridColumn(
             bundle.lookup( "main.table.col.progress" ),
             "progress",
             loadWidth( settingsStore, "progress", 120 ) )
     };

    columns[ 3 ].setRenderer(
      new DualCellPainter( 0, FileTask.PERCENT_SCALE ) );

    for( GridColumn column: columns )
      column.setClickable( false );
    table.setColumns( columns );

    // The following rows ensure that the header of the table is displayed.
    scrollPane.getViewport().setView( table );
    scrollPane.setColumnHeaderView( table.getHeader() );

    // The saved search columns are loaded, with columns 0 to 2 as the default, so the progress
    // column is left out unless settings say otherwise.
    table.setFilterColumns(
            loadSearchColumns(
              settingsStore,
              new int[]{ 0, 1, 2 } ) );

    // Toolbar order is cancel, remove and remove-all, then a gap, then the search button.
    firstButton = createButton( getCancelAction() );
    addToToolbar( firstButton );

    secondButton = createButton( createRemoveAction() );
    addToToolbar( secondButton );

    thirdButton = createButton( createRemoveAllAction() );
    addToToolbar( thirdButton );

    addToolbarGap();

    searchButton.setToolTipText(
      bundle.lookup( "main.action.search.unpack_short_desc" ) );
    toolbar.add( searchButton );

    ActionMap actionMap = getActionMap();
    InputMap inputMap = getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
    // WHEN_IN_FOCUSED_WINDOW lets the shortcut fire whenever the window has focus. If the
    // preference gives no keystroke, no binding or accelerator is installed.
    KeyStroke keyStroke = ComponentUtil.toKeyStroke( prefs.getSearchShortcut() );

    if( keyStroke != null )
    {
      actionMap.put( "cs01", getShowAllAction() );
      inputMap.put( keyStroke, "cs01" );

      ComponentUtil.setAccelerator( searchButton, keyStroke );

    }
  }

  @Override
  protected String getSettingsKey() {
    return( "UnpackedFilesTable" );
  }

  @Override
  protected String getSearchKey() {
    return( bundle.lookup( "main.label.unpacked_files.search_title" ) );
  }

  //----------------------------------------------------------------------------

  protected Action createRemoveAction()
  {
    // Built only once; later calls return the cached action with its name, tooltip, command key,
    // accelerator and mnemonic.
    if( removeAction == null )
    {
      Action action =
        new ActionWrapper(
              this,
              bundle.lookup( "main.unpack.action.remove.name" ),
              clearIcon );

      action.putValue(
        Action.SHORT_DESCRIPTION,
        bundle.lookup( "main.unpack.action.remove.short_desc" ) );
      action.putValue(
        Action.ACTION_COMMAND_KEY,
        "rc41" );
      action.putValue(
        Action.ACCELERATOR_KEY,
        ComponentUtil.toKeyStroke( prefs.getClearShortcut() ) );
      setMnemonic( action, "main.unpack.action.remove" );
      removeAction = action;
    }
    return( removeAction );
  }

  //----------------------------------------------------------------------------

  protected Action createRemoveAllAction()
  {
    if( removeAllAction == null )
    {
      Action action =
        new ActionWrapper(
              this,
              bundle.lookup( "main.unpack.action.remove_all.name" ),
              clearAllIcon );

      action.putValue(
        Action.SHORT_DESCRIPTION,
        bundle.lookup( "main.unpack.action.remove_all.short_desc" ) );
      action.putValue(
        Action.ACTION_COMMAND_KEY,
        "ra42" );
      action.putValue(
        Action.ACCELERATOR_KEY,
        ComponentUtil.toKeyStroke( prefs.getClearAllShortcut() ) );
      setMnemonic( action, "main.unpack.action.remove_all" );
      removeAllAction = action;
    }
    return( removeAllAction );
  }

  protected void setIcon( Icon icon )
  {
    // Fires only when the icon reference changes, with the old and new icons as event values.
    if( this.icon != icon )
    {
      Icon oldValue = this.icon;

      this.icon = icon;
      fireIconChange( "pi0", oldValue, icon );
    }
  }

  private void fireIconChange( String property, Object oldValue, Object newValue ) {
    changeSupport.firePropertyChange( property, oldValue, newValue );
  }

//------------------------------------------------------------------------------

  @Override
  protected void updateActions()
  {
    super.updateActions();

    // Cancel, remove, open-file and open-folder need at least one selected row; remove-all is not
    // changed here.
    boolean selected = table.getSelectedCount() > 0;

    getCancelAction().setEnabled( selected );
    createRemoveAction().setEnabled( selected );
    getOpenFileAction().setEnabled( selected );
    getOpenFolderAction().setEnabled( selected );
  }

  //----------------------------------------------------------------------------

  @Override
  protected void reloadData()
  {
  }

  public int[] getPixels() {
    return( new int[] { 0, 1, 2 } );
  }

  public String getTitle()
  {
    // Only slot 0 is set, to the row count shown in the stats text.
    Object[] messageArgs = new Object[ 2 ];

    messageArgs[ 0 ] = table.getRowCount();
    return( resources.format(
              bundle,
              "main.search.label.stats_file",
              messageArgs ) );
  }

  public JComponent asComponent() {
    return( this );
  }

  public void setPaintRowLines( boolean paintRowLines )
  {
    table.setShowGrid( paintRowLines );
  }

  public void reload() {}

  public String getTabTitle() {
    return( bundle.lookup( "main.unpack.label.tab_title" ) );
  }

  public Icon getTabIcon() {
    return( icon );
  }

  public void addPropertyChangeListener( PropertyChangeListener listener ) {
    // Field initializers run after the superclass constructor. If that constructor registers a
    // listener, changeSupport is still null and the superclass handles it. After that, listeners
    // go to changeSupport.
    if( changeSupport == null ) super.addPropertyChangeListener( listener ); else changeSupport.addPropertyChangeListener( listener );
  }

  public void removePropertyChangeListener( PropertyChangeListener listener ) {
    if( changeSupport == null ) super.removePropertyChangeListener( listener ); else changeSupport.removePropertyChangeListener( listener );
  }

  public void confirmClose() {}

  public void refresh() {}
}
