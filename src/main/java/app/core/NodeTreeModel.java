/*
 * Adapts a TreeNode hierarchy to Swing's TreeModel by passing structure queries to the nodes, and
 * turns node callbacks into TreeModelEvents. The one-argument onNodes reports a change to a node,
 * addressed by its parent's path and its index, or by its own path when it is the root. The
 * three-argument onNodes reports insertions and onChildren reports removals. Each notifier builds
 * its event only when the listener list is non-empty, then calls every TreeModelListener in it.
 */
package app.core;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class NodeTreeModel
implements TreeModel, NodeListener
{
    /**
     * Compared by identity with the class entries that EventListenerList stores before each
     * listener.
     */
    protected static final Class listenerClass = TreeModelListener.class;
    
    protected final EventListenerList listenerList =
         new EventListenerList();
    
    protected final TreeNode root;
    
    public NodeTreeModel (final TreeNode root)
    {
        super();
        this.root = root;
    }
    
    public Object getRoot()
    {
        return this.root;
    }
    
    public int getChildCount (final Object parent)
    {
        // Every object passed to these queries must be a TreeNode; any other object fails with
        // ClassCastException.
        return ((TreeNode) parent).getChildCount();
    }
    
    public Object getChild (final Object parent, final int index)
    {
        return ((TreeNode) parent).getChild (index);
    }
    
    public int getIndexOfChild (final Object parent, final Object child)
    {
        return ((TreeNode) parent).indexOf ((TreeNode) child);
    }
    
    public boolean isLeaf (final Object node)
    {
        return ((TreeNode) node).isLeaf();
    }
    
    /**
     * newValue is ignored; only a change notification for the last node on the path is sent.
     */
    public void valueForPathChanged (final TreePath path, final Object newValue)
    {
        final TreeNode node = (TreeNode) path.getLastPathComponent();
        onNodes (node);
    }
    
    public void addTreeModelListener (final TreeModelListener l)
    {
        this.listenerList.add (TreeModelListener.class, l);
    }
    
    public void removeTreeModelListener (final TreeModelListener l)
    {
        this.listenerList.remove (TreeModelListener.class, l);
    }
    
    public void onNodes (final TreeNode node)
    {
        TreeModelEvent e = null;
        // Guaranteed to return a non-null array
        final Object[] listeners = this.listenerList.getListenerList();
        // Notify those listeners that are interested in this event
        int end = listeners.length - 1;
        // The array holds class and listener pairs. With no listeners it is empty, end is -1, and
        // no event is built. With two listeners the length is 4, end is 3, and the loop visits k 0
        // and 2.
        if (end > 0)
        {
            final TreeNode parent = node.getParent();
            if (parent != null) {
                /*
                 * If the node has a parent, notify of the change.
                 */
                final int [] childIndices =
                        {
                                parent.indexOf (node)
                        };
                final TreeNode [] childNodes =
                    {
                        node
                    };
                // The event carries the parent's path, the node's index and the node itself, the
                // form that treeNodesChanged uses to identify one changed child.
                e = new TreeModelEvent (this, parent.getTreePath(),
                        childIndices,
                        childNodes);
            }
            else {
                /*
                 * If the node is the root, notify with no child indices.
                 */
                e = new TreeModelEvent (this, node.getTreePath(), null, null);
            }
            for (int k = 0; k < end; k += 2)
            {
                // The identity test skips listeners registered under any other type.
                if (listeners[k] == NodeTreeModel.listenerClass)
                {
                    final TreeModelListener l = (TreeModelListener) listeners [k+1];
                    l.treeNodesChanged (e);
                }
            }
        }
    }
    
    /*
     * Notify listeners that child nodes were inserted under a node
     *
     * @param node       the node the children were inserted under
     * @param childIndex indices of the inserted children
     * @param child      the inserted children
     */
    public void onNodes (final TreeNode node,
            final int [] childIndex,
            final TreeNode [] child)
    {
        TreeModelEvent e = null;
        Object[] listeners = this.listenerList.getListenerList();
        int end = listeners.length - 1;
        if (end > 0)
        {
            // node is the parent, so the path is its own. childIndex and child are parallel arrays
            // describing the inserted children in ascending index order.
            e = new TreeModelEvent (this, node.getTreePath(), childIndex, child);
            for (int k = 0; k < end; k += 2)
            {
                if (listeners[k] == NodeTreeModel.listenerClass)
                {
                    TreeModelListener l = (TreeModelListener) listeners [k+1];
                    l.treeNodesInserted (e);
                }
            }
        }
    }
    
    /**
     * Reports children removed from node. The event has the same shape as for insertion, but
     * childIndex must give the positions the children held before removal.
     */
    public void onChildren (final TreeNode node,
            final int [] childIndex,
            final TreeNode [] child)
    {
        TreeModelEvent e = null;
        Object[] listeners = this.listenerList.getListenerList();
        int end = listeners.length - 1;
        if (end > 0)
        {
            e = new TreeModelEvent (this, node.getTreePath(), childIndex, child);
            for (int k = 0; k < end; k += 2)
            {
                if (listeners[k] == NodeTreeModel.listenerClass)
                {
                    TreeModelListener l = (TreeModelListener) listeners [k+1];
                    l.treeNodesRemoved (e);
                }
            }
        }
    }
}
