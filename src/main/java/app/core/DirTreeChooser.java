/*
 * Builds a directory picker panel: a toolbar with up, create-folder and refresh buttons above a
 * FileTreePanel tree, with a read-only path field below. All three buttons send distinct action
 * commands to one shared ControlCommandListener built around this panel, and tree selection
 * changes reach a TreeSelectionHandler that also receives the panel. Button enablement comes from
 * the tree's current selection through updateButtons, which the constructor calls once at the end
 * so the initial state is right. getActionGroups exposes the same three buttons as a lazily built,
 * cached group.
 */
package app.core;

import java.io.File;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class DirTreeChooser extends JPanel implements UiConstants {
	protected final BundleLoader bundles;
	protected final LocaleProperties labels;
	protected final FileTreePanel fileTree;

	protected final JTextField pathField;
	protected final JButton upButton;
	protected final JButton createDirButton;
	protected final JButton refreshButton;
	private NamedItemList[] actionGroups = null;

	/**
	 * Creates a new panel.
	 * 
	 * @param initialSelection the directory that will be selected on load, or
	 * <code>null</code>
	 * @param bundle the loader from which the panel's locale resources will be loaded
	 */
	public DirTreeChooser(File initialSelection, BundleLoader bundle) {
		// Passes a null FileSystemView on to the main constructor; the bundle loader must be
		// non-null there, because it is used at once to load the labels bundle.
		this(initialSelection, null, bundle);
	}

	/**
	 * Creates a new panel.
	 * 
	 * @param initialSelection the directory that will be selected on load, or
	 * <code>null</code>
	 * @param system the file system view, or <code>null</code>
	 * @param resources the source of translated resources
	 */
	public DirTreeChooser(File initialSelection, FileSystemView system, BundleLoader resources) {
		super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
		this.bundles = resources;
		this.labels = resources.getBundle("/bundles/dir chooser");

		JComponent buttons = ComponentUtil.createBar();
		add(buttons);
		add(Box.createVerticalStrut(4));

		ControlCommandListener listener = new ControlCommandListener(this);
		Icon upIcon = UIManager.getIcon("FileChooser.upFolderIcon");
		upButton = new JButton(labels.lookup("action.up.name"), upIcon);
		upButton.setActionCommand("uc0");
		upButton.setToolTipText(labels.lookup("action.up.short_desc"));
		upButton.addActionListener(listener);
		ComponentUtil.addToBar(buttons, upButton);

		Icon newFolderIcon = UIManager.getIcon("FileChooser.newFolderIcon");
		createDirButton = new JButton(labels.lookup("action.create_dir.name"), newFolderIcon);
		createDirButton.setActionCommand("cdc1");
		createDirButton.setToolTipText(labels.lookup("action.create_dir.short_desc"));
		createDirButton.addActionListener(listener);
		ComponentUtil.addToBar(buttons, createDirButton);

		// Takes the taller of the two stock icon heights so the refresh icon, padded to that
		// height, lines up with them; icons of 16 and 20 pixels give rh 20.
		int rh = Math.max(upIcon.getIconHeight(), newFolderIcon.getIconHeight());
		Icon refreshIcon = new PaddedIcon(new ImageIcon(UiUtil.loadCachedImage("/resources/refresh.png")), -1, rh);
		refreshButton = new JButton(labels.lookup("action.refresh.name"), refreshIcon);
		refreshButton.setActionCommand("rc2");
		refreshButton.setToolTipText(labels.lookup("action.refresh.short_desc"));
		refreshButton.addActionListener(listener);
		ComponentUtil.addToBar(buttons, refreshButton);

		fileTree = new FileTreePanel(system, bundles);
		add(fileTree, "halign=fill, valign=fill, expand=xy");
		add(Box.createVerticalStrut(4));

		JPanel pathPanel = new JPanel(new FormLayout("cols=3, padx=0, pady=0, halign=left"));
		add(pathPanel, "halign=fill, expand=x");
		pathPanel.add(new JLabel(labels.lookup("label.dir")));
		pathPanel.add(Box.createHorizontalStrut(4));
		pathField = new JTextField();
		pathField.setColumns(25);
		pathField.setMargin(insets);
		pathField.addFocusListener(placeholder);
		// The field only shows the selected path and cannot be typed into.
		pathField.setEditable(false);
		pathPanel.add(pathField, "halign=fill, expand=x");

		// The selection listener is attached before the initial file is selected, so selecting
		// initialSelection also passes through it.
		fileTree.getTree().addTreeSelectionListener(new TreeSelectionHandler(this));
		if (initialSelection != null) {
			fileTree.selectFile(initialSelection);
		}
		updateButtons();
	}

	/**
	 * Returns the file selected in the tree.
	 */
	public File getSelectedFile() {
		return fileTree.getSelectedFile();
	}

	public NamedItemList[] getActionGroups() {
		// Built on the first call and cached, so every later call returns the same array and the
		// same ButtonSpec objects.
		if (actionGroups == null) {
			NamedItemList buttonGroup = new NamedItemList();
			buttonGroup.add(new ButtonSpec(labels, "action.up", upButton));
			buttonGroup.add(new ButtonSpec(labels, "action.create_dir", createDirButton));
			buttonGroup.add(new ButtonSpec(labels, "action.refresh", refreshButton));
			actionGroups = new NamedItemList[] { buttonGroup };
		}
		return actionGroups;
	}

	/** Enables the buttons according to the selected tree node. */
	protected void updateButtons() {
		FileNode selectedNode = fileTree.getSelectedNode();
		boolean isSelected = (selectedNode != null);
		String path = (isSelected) ? selectedNode.getFile().getPath() : null;
		// True only when the path contains the platform separator; "/home/user" gives true, and a
		// bare name such as "docs" gives false, which disables create-folder.
		boolean hasParentDir = ((path != null) && (path.indexOf(File.separatorChar) >= 0));
		// The isSelected test comes first, so with no selection the && stops before selectedNode
		// is dereferenced.
		upButton.setEnabled(isSelected && !selectedNode.isRoot2());
		createDirButton.setEnabled(isSelected && hasParentDir);
		refreshButton.setEnabled(isSelected);
	}
}
