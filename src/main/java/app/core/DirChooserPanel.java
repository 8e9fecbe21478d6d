/*
 * Swing panel that shows a DirTreeChooser, built from the given file and bundle loader, in the
 * centre of a border layout with a 10-pixel empty margin, and keeps the dir chooser bundle as
 * title.
 */
package app.core;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DirChooserPanel extends JPanel
{
	protected final BundleLoader context;
	protected final LocaleProperties title;
	protected final DirTreeChooser chooser;

	public DirChooserPanel( File buddy, BundleLoader context )
	{
		super( new BorderLayout( 0, 0 ) );

		this.context = context;
		this.title = context.getBundle( "/bundles/dir chooser" );

		setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		chooser = new DirTreeChooser( buddy, context );
		add( chooser );
	}
}
