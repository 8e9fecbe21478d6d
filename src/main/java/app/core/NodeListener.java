/*
 * Receives tree-node notifications, either for one node or for indexed child nodes under a parent.
 */
package app.core;

public interface NodeListener
{
    void onNodes(TreeNode node);

    void onNodes(TreeNode parent, int[] indices, TreeNode[] nodes);

    void onChildren(TreeNode source, int[] indices, TreeNode[] newChildren);
}
