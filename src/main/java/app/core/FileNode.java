/*
 * Directory node for a Swing file tree whose children load lazily: it asks the owner's cache for
 * them, and the cache answers through onResult or onError, which notify the listener and update
 * the children. The flags field is the load state, 0 not loaded, 1 load scheduled and 2 loaded,
 * and allowsChildren, expandPath and load all branch on it. When a path expansion reaches an
 * unloaded node, the rest of the path is parked in pendingPath and resumed once the children
 * arrive.
 */
package app.core;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

public class FileNode extends TreeNode
	implements ActionListener, ResultCallback
{
	protected NodeListener listener = null;
	protected final FileTreePanel owner;
	protected boolean accessed = false;
	protected boolean loaded = false;
	protected final String displayName;

	private LinkedList pendingPath = null;
	private Icon icon;
	private boolean expandAfterLoad = false;
	private final String shortPath;
	private final String fullPath;

	public FileNode( FileTreePanel owner, TreeNode parent, File file )
	{
		super( parent, file );
		this.owner = owner;

		if ( file == null ) {
			displayName = "";
			fullPath = "";
			shortPath = "";
		} else {
			displayName = owner.getFileSystemView().getSystemDisplayName( file );
			fullPath = file.getPath();
			if ( ! TextUtils.isEmpty( fullPath ) && fullPath.indexOf( File.separator ) >= 0 ) {
				shortPath = lastSegment( fullPath );
			} else {
				shortPath = displayName;
			}
		}
		updateIcon();

		// top-level nodes get a deferred update on the event thread
		if ( file == null || owner.getFileSystemView().isRoot( file )
			|| owner.getFileSystemView().isComputerNode( file ) || "/".equals( file.getName() ) )
		{
			EventQueue.invokeLater( new ActionRunnable( this ) );
		}
	}

	public void setListener( NodeListener listener )
	{
		this.listener = listener;
	}

	public FileNode getParentNode()
	{
		return owner.getRootNode();
	}

	public File getFile()
	{
		return (File) userObject;
	}

	public boolean isAccessed()
	{
		return accessed;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public boolean isLeaf()
	{
		return false;
	}

	public boolean allowsChildren()
	{
		// A node that was never loaded starts a load and asks to be expanded afterwards. This
		// returns false until the result arrives.
		if ( flags == 0 ) {
			load( true );
		}
		return flags == 2;
	}

	/**
	 * Builds the list of display names from the topmost ancestor down to directory, then walks
	 * that list from the owner's root node. The walk goes on only while a child's toString matches
	 * the next name.
	 */
	public void expandTo( File directory )
	{
		if ( directory == null || ! directory.exists() || ! directory.isDirectory() ) {
			return;
		}
		LinkedList path = new LinkedList();
		path.addFirst( owner.getFileSystemView().getSystemDisplayName( directory ) );
		File next = directory;
		while ( ( next = owner.getFileSystemView().getParentDirectory( next ) ) != null ) {
			path.addFirst( owner.getFileSystemView().getSystemDisplayName( next ) );
		}
		getParentNode().expandPath( path );
	}

	/**
	 * Takes one name per level off the head of path, so the caller's list is changed. An empty
	 * list means this node is the target, and it gets selected and scrolled into view.
	 */
	public void expandPath( LinkedList path )
	{
		if ( path.size() == 0 ) {
			JTree tree = owner.getTree();
			TreePath treePath = getTreePath();
			tree.scrollPathToVisible( treePath );
			tree.setSelectionPath( treePath );
		} else if ( flags != 2 ) {
			// The node is not loaded yet, so the remaining path is kept and onResult resumes the
			// walk.
			pendingPath = path;
			load( false );
		} else {
			String displayName = (String) path.removeFirst();
			if ( TextUtils.isEmpty( displayName ) ) {
				return;
			}
			for ( int i = getChildCount() - 1; i >= 0; i-- )
			{
				FileNode child = (FileNode) getChild( i );
				if ( displayName.equals( child.toString() ) ) {
					child.expandPath( path );
					break;
				}
			}
		}
	}

	public boolean isRoot2()
	{
		File file = getFile();
		return file != null ? owner.getFileSystemView().isRoot( file ) : false;
	}

	public String getShortPath()
	{
		return shortPath;
	}

	/**
	 * Keeps the leading separator. With '/' as separator, "/usr/lib/" drops the trailing '/' to
	 * length 8, finds the last '/' at 4 and returns "/lib".
	 */
	protected String lastSegment( String s )
	{
		if ( s == null || s.length() <= 1 ) {
			return s;
		}
		int length = s.length();
		if ( s.charAt( length - 1 ) == File.separatorChar ) {
			length--;
		}
		int p = s.lastIndexOf( File.separatorChar, length - 1 );
		if ( p == -1 ) {
			p = 0;
		}
		return s.substring( p, length );
	}

	protected void load( boolean expand )
	{
		// While a load is already scheduled, further calls are ignored, including their expand
		// request.
		if ( flags != 1 ) {
			owner.getCache().scheduleLoad( getFile(), this, owner.isShowHiddenFiles() );
			flags = 1;
			expandAfterLoad |= expand;
			// Fires actionPerformed once after half a second, whether or not the load has
			// finished.
			Timer timer = new Timer( 500, this );
			timer.setRepeats( false );
			timer.start();
		}
	}

	public String toString()
	{
		return this.displayName;
	}

	protected void expandInTree()
	{
		JTree tree = owner.getTree();
		TreePath path = getTreePath();
		tree.expandPath( path );
		int i = getChildCount();
		if ( i > 0 ) {
			ComponentUtil.scrollRowsToVisible( tree, tree.getRowForPath( getTreePath() ),
				tree.getRowForPath( getChild( i - 1 ).getTreePath() ) );
		}
	}

	public void refresh()
	{
		updateIcon();

		if ( listener != null ) {
			listener.onNodes( this );
		}

		// Reloads only a node that loaded before, or one whose last load failed, since onError
		// sets loaded.
		if ( loaded || flags == 2 ) {
			load( false );
		}
	}

	protected void updateIcon()
	{
		File file = getFile();
		if ( file == null ) {
			icon = null;
		} else {
			icon = owner.getFileSystemView().getSystemIcon( file );
		}
	}

	public void onResult( Object result )
	{
		// This is read before the children change. A node with no children gets a new set;
		// otherwise children matched by display name are kept with a refreshed icon, and the list
		// is replaced.
		boolean updateAll = getChildCount() == 0;
		flags = 2;
		accessed = false;
		loaded = false;

		if ( listener != null ) {
			listener.onNodes( this );
		}

		File[] files = (File[]) result;
		int length = files.length;
		if ( length > 0 ) {
			ArrayList nodes = new ArrayList( length );
			FileNode child;

			if ( updateAll ) {
				for ( int i = 0; i < length; i++ )
				{
					child = new FileNode( owner, this, files[ i ] );
					child.setListener( listener );
					nodes.add( child );
				}
				addChildren( nodes, listener, true );
			} else {
				for ( int i = 0; i < length; i++ )
				{
					child = (FileNode) findChild( owner.getFileSystemView().getSystemDisplayName( files[ i ] ) );
					if ( child == null ) {
						child = new FileNode( owner, this, files[ i ] );
					} else {
						child.updateIcon();
					}
					child.setListener( listener );
					nodes.add( child );
				}
				replaceChildren( nodes, listener, true );
			}
		}

		// flags is now 2, so expandPath descends into the children instead of scheduling another
		// load.
		if ( pendingPath != null ) {
			expandPath( pendingPath );
			pendingPath = null;
		}
		if ( expandAfterLoad ) {
			expandInTree();
			expandAfterLoad = false;
		}
	}

	public void onError( Throwable t )
	{
		// Going back to state 0 makes the next allowsChildren call retry the load, and any pending
		// expansion is dropped.
		flags = 0;
		accessed = false;
		loaded = true;
		expandAfterLoad = false;
		pendingPath = null;

		if ( listener != null ) {
			listener.onNodes( this );
		}
	}

	public void actionPerformed( ActionEvent evt )
	{
		// Only a child of the root is marked accessed and reported when the timer fires.
		if ( isRootChild() )
		{
			accessed = true;
			if ( listener != null ) {
				listener.onNodes( this );
			}
		}
	}
}
