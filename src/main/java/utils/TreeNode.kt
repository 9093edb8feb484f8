/*
 * Builds a tree of values with a selection flag on each node and keeps that flag in step up and
 * down the tree. toggleSelected sets the whole subtree, and every actual change is reported to the
 * parent. The parent counts its selected children and is selected only when all of them are. map
 * and traverse both walk depth first, visiting a node before its children.
 */
package utils

class TreeNode(val value: Any?, isSelected: Boolean) {
    var parent: TreeNode? = null
    val children: MutableList<TreeNode> = mutableListOf()
    var selected = isSelected
    /**
     * This is the count of direct children that are selected; it changes through addChild and
     * propagateToParent.
     */
    private var checkedCount = 0

    val depth: Int
        get() = parent ?. let {
            1 + it.depth
        } ?: 0

    fun addChild(node: TreeNode) {
        node.parent = this
        if (node.selected) checkedCount++
        children.add(node)
    }

    fun <T> map(mappingFunction: (TreeNode) -> T): List<T> {
        fun <T> mapRecursive(function: (TreeNode) -> T, node: TreeNode): MutableList<T> =
            mutableListOf<T>().apply {
                add(function(node))
                node.children.forEach { child ->
                    addAll(mapRecursive(function, child))
                }
            }

        return mapRecursive(mappingFunction, this)
    }

    fun traverse(stopCondition: ((TreeNode) -> Boolean)? = null, action: (TreeNode) -> Unit) {
        fun traverseNode(action: (TreeNode) -> Unit, stopCondition: ((TreeNode) -> Boolean)? = null, node: TreeNode) {
            action(node)
            // The action runs on a node before the stop check, so a node that stops the walk is
            // still visited but its children are skipped.
            if (stopCondition ?. invoke(node) == true) return

            for (child in node.children) {
                traverseNode(action, stopCondition, child)
            }
        }

        traverseNode(action, stopCondition, this)
    }

    fun toggleSelected() = setSelectedRecursive(this, !selected)

    private fun setSelectedRecursive(node: TreeNode, selected: Boolean) {
        // Only a real change is reported upward, but the children are always visited, so a node
        // that already matches still pushes the value down into its subtree.
        if (selected != node.selected) {
            node.selected = selected
            propagateToParent(node, selected)
        }
        node.children.forEach { child ->
            setSelectedRecursive(child, selected)
        }
    }

    private fun setCheckedCount(value: Int) {
        val checked = selected
        checkedCount = value

        // A node is selected only when every child is. For example, 2 of 3 checked leaves it
        // unselected; the third selects it, and because that is a change, it then tells its own
        // parent.
        selected = checkedCount == children.size

        if (selected != checked) propagateToParent(this, selected)
    }

    private fun propagateToParent(child: TreeNode, newChildStatus: Boolean) {
        child.parent ?. let {
            it.setCheckedCount(if (newChildStatus) it.checkedCount + 1 else it.checkedCount - 1)
        }
    }
}
