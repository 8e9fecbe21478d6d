/*
 * Keeps header padding, default 4, and the look-and-feel's table header font read at construction.
 */
package app.core;

import java.awt.Font;

import javax.swing.UIManager;

public class TableHeaderStyle extends BaseComponent implements Tagged
{
    protected int padding = 4;
    private Font headerFont;

    public TableHeaderStyle()
    {
        headerFont = UIManager.getFont( "TableHeader.font" );
    }
}
