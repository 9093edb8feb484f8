/*
 * One list row taken from a TreeNode, whose value must be a FilterIdRef; otherwise the cast throws
 * ClassCastException.
 */
package zenralio.activity.screenersv2.location

import selvetro.FilterCode
import utils.TreeNode

data class UIScreenerLocationItem(
  val code: String,
  val displayName: String,
  val isSelected: Boolean,
  val indentAmount: Int,
) {
  companion object {
    /**
     * indentAmount is the node's depth, so root rows have no indent.
     */
    fun fromNode(node: TreeNode) =
      UIScreenerLocationItem(
        code = (node.value as FilterCode.FilterIdRef).code(),
        displayName = (node.value as FilterCode.FilterIdRef).name(),
        isSelected = node.selected,
        indentAmount = node.depth,
      )
  }
}
