/*
 * Helpers for saved screeners. One picks a name that does not clash with the saved list by
 * appending the smallest free "(n)" suffix. The other turns a nested location structure into
 * TreeNode trees, where a selected code also selects every location beneath it.
 */
package selvetro

import qc.SavedScreener
import selvetro.FilterCode.FilterIdRef
import utils.TreeNode

abstract class ScreenerNameUtils {
    companion object {
        @JvmStatic
        fun uniqueScreenerName(userSelectedName: String, savedScreenerList: List<SavedScreener>): String {
            val libraryNames = LinkedHashMap<Int, Boolean>()
            var containsName = false
            savedScreenerList.forEach {
                // Saved names are trimmed before the comparison, while the user's name is compared
                // exactly as given.
                val libraryScreenerName = it.name().trim()
                if (!containsName && libraryScreenerName == userSelectedName) {
                    containsName = true
                }
                // Collect the numbers already used as "name (n)" suffixes
                if (libraryScreenerName.startsWith("$userSelectedName (") && libraryScreenerName.endsWith(")")) {
                    // For the user name "Tech" and a saved "Tech (3)", the substring runs from
                    // index 6 to the closing parenthesis and gives "3". A suffix that is not a
                    // number, such as "Tech (a)", gives null and is ignored.
                    val intVal =
                        libraryScreenerName.substring(userSelectedName.length + 2, libraryScreenerName.length - 1).toIntOrNull()
                    intVal?.let {
                        libraryNames[intVal] = true
                    }
                }
            }
            // A suffix is added only when the exact name is already saved. For example, with
            // "Tech", "Tech (1)" and "Tech (2)" saved, the result is "Tech (3)". If every number
            // from 1 to 1000 is taken, the name is returned unchanged.
            if (containsName) {
                for (i in 1..1000) {
                    if (!libraryNames.containsKey(i)) {
                        return "$userSelectedName ($i)"
                    }
                }
                return userSelectedName
            }
            return userSelectedName;
        }

        fun buildLocationTrees(locationStructure: MutableList<FilterIdRef>,
                               selectedLocationCodes: List<String>,
                               participator: ((TreeNode) -> Unit)?
        ): MutableList<TreeNode> {
            // The selected codes are put into a map for quick lookups, and duplicate codes
            // collapse into a single entry.
            val codeToSelected = LinkedHashMap<String, Boolean>()
            for (value in selectedLocationCodes) {
                codeToSelected.put(value, true)
            }
            val treeNodes = mutableListOf<TreeNode>()
            locationStructure.forEach {
                // Each top-level location becomes a root, with no parent and no inherited
                // selection.
                treeNodes.add(buildLocationTree(codeToSelected, participator, null, it, false))
            }
            return treeNodes
        }

        fun buildLocationTree(
            selectedCodes: Map<String, Boolean>,
            participator: ((TreeNode) -> Unit)?,
            parent: TreeNode?,
            location: FilterIdRef,
            parentSelected: Boolean
        ): TreeNode {
            val containsLocationId = selectedCodes.containsKey(location.code())
            // A node is selected when its own code is selected or its parent's node was selected,
            // so the selection passes down to all descendants.
            val selected = containsLocationId || parentSelected
            val node = TreeNode(location, selected)
            // The participator sees each node before the node is attached and before its children
            // are built, so nodes are visited parent first.
            participator?.invoke(node)
            parent?.addChild(node)
            location.subLocations().forEach {
                buildLocationTree(selectedCodes, participator, node, it, selected)
            }
            return node
        }
    }
}
