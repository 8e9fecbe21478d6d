package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.TreePath;

/**
 * Classes that want to be tree nodes can extend this class.
 */
public abstract class TreeNode {
    /**
     * Class constructor.
     *
     * @param parent The parent node, or <b>null</b> for the root.
     * @param userObject The object value of this node.
     */
    public TreeNode(TreeNode parent, Object userObject) {
        super();
        this.parent = parent;
        this.userObject = userObject;
    }

    /**
     * A convenience method.  If non-<b>null</b>, this comparator will be
     * used to sort this node's children.  Otherwise the parent (which
     * should be non-<b>null</b>) will be queried repeatedly all the way
     * to the root node (whose getComparator() impl must return a valid
     * comparator).
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Return our {@link Comparator} if we've got one, otherwise return
     * the parent's.
     *
     * @return The comparator associated with this node or (deferring) its
     *  parent.
     */
    protected Comparator getComparator() {
        return comparator != null ? comparator : parent.getComparator();
    }

    /**
     * Whether this node is a leaf.
     *
     * @return <b>true</b> for a leaf node.
     */
    public abstract boolean isLeaf();

    /**
     * Parental node getter.
     *
     * @return The parental node of this sub-tree.
     */
    public TreeNode getParent() {
        return parent;
    }

    /**
     * Child node getter.
     *
     * @param i The index into the current list of children.
     * @return The specified child.
     */
    public TreeNode getChild(int i) {
        return (TreeNode) children.get(i);
    }

    /**
     * In most cases the answer to this is '<b>true</b>', so this should be
     * redefined by those nodes that <i>do not</i> allow children.
     *
     * @return <b>true</b> if the receiver allows children.
     */
    public boolean allowsChildren() { return true; }

    /**
     * Answer the number of children of this node.
     *
     * @return The child count, zero if there are none.
     */
    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    public boolean isRootChild() { return flags == 1; }

    /**
     * The {@code toString} event simply returns the string-rep of its
     * data object, swing does the rest.
     *
     * @return The user object's string, or "null".
     */
    public String toString() {
        return userObject != null ? userObject.toString() : "null";
    }

    /**
     * Where is this child in my list of children?
     *
     * @param c A child node.
     * @return The index, &minus;1 if it isn't a child.
     */
    public int indexOf(TreeNode c) {
        return children != null ? children.indexOf(c) : -1;
    }

    /**
     * Path maker.
     *
     * @return The {@link TreePath} going from the top of the tree to this.
     */
    public TreePath getTreePath() {
        return new TreePath(getPath());
    }

    /**
     * Path maker. Call this method to get the path of nodes all the way
     * up to the top of the tree.
     *
     * @return An array of tree nodes.
     */
    public TreeNode[] getPath() {
        return getPathArray(1);
    }

    /**
     * Path maker.  Recurses up to the root, passing a depth count along so
     * the array can be sized at the root and filled in on the way back.
     *
     * @param d The depth count below the current node.
     * @return The built array of nodes.
     */
    protected TreeNode[] getPathArray(int d) {
        TreeNode[] pathArray;
        // recurse up the tree until we reach no parent, that'll be the root
        if (parent != null) {
            pathArray = parent.getPathArray(d + 1);
        }
        else {
            pathArray = new TreeNode[d];
        }
        pathArray[pathArray.length - d] = this;
        return pathArray;
    }

    /**
     * Tree node expansion.  This node adds the specified collection of
     * {@link TreeNode}s to its own children, it takes a boolean flag
     * which tells it whether you want to use the node's comparator to
     * sort things.
     *
     * @param c A collection of nodes to add to this parent node.
     * @param nl The listener to notify, may be <b>null</b>.
     * @param sort Also sort. This means we end up calling {@link
     *  #getComparator}.
     */
    public void addChildren(Collection c, NodeListener nl, boolean sort) {
        addChildren(c, nl, sort ? getComparator() : null);
    }

    /**
     * Tree node expansion.  This node adds the specified collection of
     * {@link TreeNode}s to its own children, it takes a
     * user-supplied {@link Comparator}.
     *
     * @param c A collection of nodes to add to this parent node.
     * @param nl The listener to notify, may be <b>null</b>.
     * @param comp The comparator to use when sorting (no sort unless one
     *  has been supplied).
     */
    public void addChildren(Collection c, NodeListener nl, Comparator comp) {
        if (c == null || c.size() == 0) {
            return;
        }
        final TreeNode[] nodes, orig;
        final int[] positions;
        final int clen = c.size();
        final int ocnt = getChildCount();
        final int ncnt = ocnt + clen;
        // request the necessary memory
        if (children == null) {
            children = new ArrayList(ncnt);
        }
        else {
            children.ensureCapacity(ncnt);
        }
        // ensure the working array is the same size as the number added
        nodes = new TreeNode[clen];
        int i = 0;
        for (Iterator it = c.iterator(); it.hasNext(); ++i) {
            TreeNode node = (TreeNode) it.next();
            children.add(node);
            nodes[i] = node;
        }
        positions = new int[clen];
        if (comp != null) {
            // we re-sort the master list of kids
            Collections.sort(children, comp);
            orig = nodes;
            // and the group we're adding
            Arrays.sort(nodes, comp);
            // find and save the positions in the newly sorted master
            // list: these are the indices of the newly inserted nodes
            for (i = nodes.length - 1; i >= 0; --i)
                positions[i] = children.indexOf(orig[i]);
        }
        else {
            for (i = positions.length - 1; i >= 0; --i)
                positions[i] = ocnt + i;
        }
        if (nl != null) {
            nl.onNodes(this, positions, nodes);
        }
    }

    /**
     * Tree node contraction. This node replaces its own children with the
     * specified collection of {@link TreeNode}s. It takes a boolean flag
     * which tells it whether you want to use the node's comparator
     * to sort things.
     *
     * @param c A collection of nodes to replace the children with.
     * @param nl The listener to notify, may be <b>null</b>.
     * @param sort Also sort. This means we might end up calling {@link
     *  #getComparator}.
     * @see #addChildren(Collection, NodeListener, boolean)
     */
    public void replaceChildren(Collection c, NodeListener nl, boolean sort) {
        replaceChildren(c, nl, sort ? getComparator() : null);
    }

    /**
     * Tree node contraction. This node replaces its own children with the
     * specified collection of {@link TreeNode}s. It takes a
     * user-supplied {@link Comparator}.
     *
     * @param c A collection of nodes to replace the children with.
     * @param nl The listener to notify, may be <b>null</b>.
     * @param comp The comparator to use when adding to a node without
     *  children (no sort unless one has been supplied).
     */
    public void replaceChildren(Collection c, NodeListener nl, Comparator comp)
    {
        // no children yet: this is a plain add
        if (children == null || children.size() == 0) {
            addChildren(c, nl, comp);
            return;
        }
        final int clen = c.size();
        final ArrayList clist = new ArrayList(clen);
        clist.addAll(c);
        final ArrayList vec = children;
        int i, j;
        final int vlen = vec.size();
        final int[] indeces = new int[vlen];
        final ArrayList rmist = new ArrayList(vlen);
        for (i = 0, j = 0; i < vlen; ++i) {
            final Object o = vec.get(i);
            if (indexOfIdentity(o, clist) == -1) {
                // gone, remove it
                indeces[j++] = i;
                rmist.add(o);
            }
        }
        if (j > 0) {
            for (i = j - 1; i >= 0; --i) {
                vec.remove(indeces[i]);
            }

            final int[] rindeces;
            if (indeces.length != j) {
                rindeces = new int[j];
                System.arraycopy(indeces, 0, rindeces, 0, j);
            }
            else {
                rindeces = indeces;
            }
            final TreeNode[] rmodes = new TreeNode[rmist.size()];
            rmist.toArray(rmodes);

            if (nl != null)
                nl.onChildren(this, rindeces, rmodes);
        }
        final int clist_size = clist.size();
        final int[] aindeces = new int[clist_size];
        final ArrayList addlist = new ArrayList(clist_size);
        // see if any new children have arrived...
        for (i = 0, j = 0; i < clist_size; ++i) {
            final Object o = clist.get(i);
            if (indexOfIdentity(o, vec) == -1) {
                // a new, unique entry
                aindeces[j++] = i;
                addlist.add(o);
            }
        }
        if (j > 0) {
            children = clist;

            final int[] aaindeces;
            if (aindeces.length != j) {
                aaindeces = new int[j];
                System.arraycopy(aindeces, 0, aaindeces, 0, j);
            }
            else {
                aaindeces = aindeces;
            }
            final TreeNode[] aamodes = new TreeNode[addlist.size()];
            addlist.toArray(aamodes);

            if (nl != null)
                nl.onNodes(this, aaindeces, aamodes);
        }
    }

    private int indexOfIdentity(Object o, ArrayList vec) {
        for (int i = vec.size() - 1; i >= 0; --i)
            if (vec.get(i) == o) // identity
                return i;
        return -1;
    }

    protected TreeNode findChild(String key) {
        if (children != null) {
            final ArrayList vec = children;
            final int size = vec.size();
            for (int i = 0; i < size; ++i)
                // null-safe comparison
                if (TextUtils.equalsNullSafe(key,
                    ((TreeNode) vec.get(i)).toString()))
                {
                    return (TreeNode) vec.get(i);
                }
        }
        return null;
    }

    /**
     * This node's user object.
     */
    protected Object userObject;
    private ArrayList children = null;
    private Comparator comparator = null;
    protected TreeNode parent;
    /** State flags of this node. */
    protected int flags = 0;

    protected static final Iterator EMPTY_ITERATOR = new EmptyIterator();
    protected static final TreeNode[] EMPTY = new TreeNode[0];
}
