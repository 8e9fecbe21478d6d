/*
 * Combo box offering selection modes 1 to 6, each shown as a localized label from a resource
 * bundle. A code's position in SELECTION_CODES is its combo index, so setSelectionMode maps a code
 * to an index and getSelectionMode maps the selected index back to a code.
 */
package app.core;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SelectionModeCombo
 extends JComboBox
 implements Icons
{
     /**
      * Codes in display order; the labels array and the switch below follow this order and this
      * set of values.
      */
     private static final int[]  SELECTION_CODES =
 new int[]
 {
  1,
  2,
  3,
  4,
  5,
  6
 };

  private final Object[] labels =
 new Object[ SelectionModeCombo.SELECTION_CODES.length ];

  protected final AppContext app;
  protected final BundleLoader context;
  protected final LocaleProperties bundle;

  public  SelectionModeCombo( AppContext app )
    {
     this.app = app;
     context = app.getBundles();
     bundle = context.getBundle( "/bundles/zenrero" );

    for( int idx = 0;
         idx < SelectionModeCombo.SELECTION_CODES.length;
         idx++ )
      {
       int selCode = SelectionModeCombo.SELECTION_CODES[ idx ];
       String label = null;

       // Each code maps to one bundle key. An unknown code trips the assertion and, when
       // assertions are disabled, leaves a null label in the list.
       switch( selCode )
        {
         case 1:
          label = bundle.lookup( "dialog.settings.label.sel_all" );
          break;

         case 2:
          label = bundle.lookup( "dialog.settings.label.sel_all_new" );
          break;

         case 3:
          label = bundle.lookup( "dialog.settings.label.sel_new" );
          break;

         case 4:
          label = bundle.lookup( "dialog.settings.label.sel_new_unread" );
          break;

         case 5:
          label = bundle.lookup( "dialog.settings.label.sel_old" );
          break;

         case 6:
          label = bundle.lookup( "dialog.settings.label.sel_old_unread" );
          break;

         default:
          assert false: selCode;
       }
        labels[ idx ] = label;
    }
     setModel( new DefaultComboBoxModel( labels ) );
  }

  //----------------------------------------------------------------------------

  public  void  setSelectionMode( int mode )
    {
     // Finds the index of the code, e.g. mode 4 selects index 3. An unknown mode fails the
     // assertion or, when assertions are disabled, falls back to index 0.
     for( int idx = SelectionModeCombo.SELECTION_CODES.length - 1;
          idx >= 0;
          idx-- )
      {
       if( SelectionModeCombo.SELECTION_CODES[ idx ] == mode )
        {
         setSelectedIndex( idx );

         return;
      }
    }
     assert false: mode;
     setSelectedIndex( 0 );

  }

  //----------------------------------------------------------------------------

  public  int  getSelectionMode()
    {
     // An item must be selected, since the selected index is used directly as a position in the
     // codes array.
     return(
  SelectionModeCombo.SELECTION_CODES[ getSelectedIndex() ] );
  }

//- SelectionModeCombo
}
