/*
 * Builds a Swing panel that shows a file tree in a scroll pane and lets the user create, reload,
 * climb to the parent of and delete the selected entry. The constructor makes a hidden FileNode
 * root, wraps it in a NodeTreeModel and registers that model as the root's listener, then lets
 * this panel act as the tree's expand listener. F5, Backspace and Delete are bound at window level
 * to three lazily made actions. Selection is single, and every selection method reads the JTree's
 * selection path. The ChooserCache is emptied when the panel leaves the display hierarchy.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FileTreePanel extends JPanel implements TreeWillExpandListener, UiConstants
{

	protected final BundleLoader factory;
	protected final LocaleProperties bundle;
	/**
	 * A message argument buffer shared by every call to deleteSelected; only slot 0 is written, so
	 * the confirm and error texts get the same node text.
	 */
	protected final Object[] args = new Object[4];
	protected final NodeTreeModel model;
	protected final JTree tree;
	protected final ChooserCache cache;
	protected final FileSystemView fileSystemView;
	/**
	 * Starts true, and no code here changes it; it is read through isShowHiddenFiles.
	 */
	protected boolean showHiddenFiles = true;

	/**
	 * These three actions are made on first request, so the key bindings and outside callers share
	 * one instance of each.
	 */
	private Action refreshAction = null;
	private Action upAction = null;
	private Action deleteAction = null;

	/**
	 * Creates a new instance.
	 *
	 * @param view may be null (will then use <code>FileSystemView.getFileSystemView()</code>)
	 */
	public FileTreePanel(FileSystemView view, BundleLoader factory)
	{
		super(new BorderLayout(0, 5));

		// A null view falls back to the platform default view from FileSystemView.
		if(view==null) view = FileSystemView.getFileSystemView();
		this.fileSystemView = view;
		this.factory = factory;
		bundle = factory.getBundle("/bundles/dir chooser");

		cache = new ChooserCache(view);

		FileNode root = new FileNode(this, null, null);
		root.setComparator(new ValueComparator(factory.getCollator()));

		JScrollPane scrollPane = new JScrollPane();
		JViewport vp = scrollPane.getViewport();
		vp.setScrollMode(JViewport.BLIT_SCROLL_MODE);
		scrollPane.setPreferredSize(new Dimension(300, 275));
		add(scrollPane, BorderLayout.CENTER);

		model = new NodeTreeModel(root);
		// This needs the model from the line before, so it cannot move above model creation.
		root.setListener(model);
		tree = new JTree(model);
		// Registering this panel lets treeWillExpand veto expansion of nodes that do not allow
		// children.
		tree.addTreeWillExpandListener(this);
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setScrollsOnExpand(true);

		TreeCellRenderer renderer = new FileTreeCellRenderer();
		tree.setCellRenderer(renderer);
		scrollPane.getViewport().setView(tree);

		ActionMap actionMap = getActionMap();
		// WHEN_IN_FOCUSED_WINDOW makes the keys fire whenever the panel's window is focused, not
		// only when the tree has focus.
		InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		if(ks!=null)
		{
			actionMap.put("rc0", getRefreshAction());
			inputMap.put(ks, "rc0");
		}

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		if(ks!=null)
		{
			actionMap.put("udc1", getUpAction());
			inputMap.put(ks, "udc1");
		}

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		if(ks!=null)
		{
			actionMap.put("dc2", getDeleteAction());
			inputMap.put(ks, "dc2");
		}
	}

	/**
	 * Casts the last path component, so it assumes every tree node is a FileNode, and it returns
	 * null when nothing is selected.
	 */
	public FileNode getSelectedNode()
	{
		FileNode node = null;
		TreePath selection = tree.getSelectionPath();
		if(selection!=null) node = ((FileNode)selection.getLastPathComponent());

		return node;
	}

	public JTree getTree()
	{
		return tree;
	}

	public ChooserCache getCache()
	{
		return cache;
	}

	protected FileNode getRootNode()
	{
		return (FileNode)tree.getModel().getRoot();
	}

	public Action getRefreshAction()
	{
		if(refreshAction==null) refreshAction = new SecondaryAction(this);
		return refreshAction;
	}

	public Action getUpAction()
	{
		if(upAction==null) upAction = new PrimaryAction(this);
		return upAction;
	}

	public Action getDeleteAction()
	{
		if(deleteAction==null) deleteAction = new TertiaryAction(this);
		return deleteAction;
	}

	public FileSystemView getFileSystemView()
	{
		return fileSystemView;
	}

	public boolean isShowHiddenFiles()
	{
		return showHiddenFiles;
	}

	public void selectFile(File file)
	{
		// Resolution is left to the root node, which expands the tree toward the given file.
		getRootNode().expandTo(file);
	}

	public File getSelectedFile()
	{
		FileNode node = getSelectedNode();
		if(node!=null) return node.getFile();
		return null;
	}

	public void removeNotify()
	{
		super.removeNotify();
		cache.clear();
	}

	/**
	 * Opens a CreateDirDialog for the selected file. If the dialog returns YES, it reloads the
	 * selection first so the tree holds the new directory before selecting it.
	 */
	public void copySelected()
	{
		CreateDirDialog dialog = new CreateDirDialog(getSelectedFile(), fileSystemView, factory);

		ComponentDialog dlg = new ComponentDialog(dialog);
		dlg.showDialog(this);

		if(dlg.getResult()==JOptionPane.YES_OPTION)
		{
			reloadSelected();
			File file = dialog.getCreatedDir();
			selectFile(file);
		}
	}

	public void reloadSelected()
	{
		FileNode selection = getSelectedNode();
		if(selection!=null) selection.refresh();
	}

	public void selectParent()
	{
		TreePath selection = tree.getSelectionPath();
		// Nothing happens with no selection or when the selected node reports isRoot2, so
		// Backspace never climbs past such a node.
		if(selection!=null && !((FileNode)selection.getLastPathComponent()).isRoot2())
		{
			TreePath parent = selection.getParentPath();
			tree.setSelectionPath(parent);

			int i = tree.getRowForPath(parent);
			ComponentUtil.scrollRowsToVisible(tree, i, i);
		}
	}

	/**
	 * Asks for confirmation, then calls File.delete. On success the parent is scrolled to,
	 * selected and refreshed. On failure a wrapped error message is shown and the tree is left as
	 * it was.
	 */
	public void deleteSelected()
	{
		FileNode selection = getSelectedNode();
		if(selection==null) return;

		File file = selection.getFile();
		if(file==null) return;

		JRootPane rootPane = getRootPane();

		Object[] args = this.args;
		args[0] = selection.toString();

		String message = factory.format(bundle.lookup("message.delete.confirm"), args);
		String title = bundle.lookup("message.delete.confirm_title");
		int option = JOptionPane.showConfirmDialog(rootPane, message, title, JOptionPane.YES_NO_OPTION);
		if(option!=JOptionPane.YES_OPTION) return;

		boolean success = file.delete();
		if(success)
		{
			FileNode parent = (FileNode)selection.getParent();
			if(parent!=null)
			{
				TreePath parentPath = parent.getTreePath();
				tree.scrollPathToVisible(parentPath);
				tree.setSelectionPath(parentPath);
				parent.refresh();
			}
		}
		else
		{
			message = factory.format(bundle.lookup("message.delete.error"), args);
			message = ComponentUtil.wrapMessage(message, this);
			title = bundle.lookup("message.delete.error_title");
			JOptionPane.showMessageDialog(rootPane, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
	{
		TreeNode node = (TreeNode)e.getPath().getLastPathComponent();
		// Vetoing here keeps nodes that disallow children from ever expanding.
		if(!node.allowsChildren()) throw new ExpandVetoException(e);
	}

	/**
	 * Collapsing is never vetoed.
	 */
	public void treeWillCollapse(TreeExpansionEvent e)
	{
	}
}
