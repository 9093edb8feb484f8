/*
 * Keeps a flat list of tree nodes in which each selected node is followed directly by its child
 * nodes, and keeps that list in step with selection changes. onSelectionChanged turns added and
 * removed selections into insertChildren and removeChildren calls, highest position first.
 * removeChildren uses countVisibleDescendants so that the shown children of still-selected
 * descendants are removed too. setItems builds the expanded list in one pass with
 * collectVisibleItems and mutes the selection callback while it applies the selection. Every
 * position array searched here must be sorted ascending, because binary search is used on it.
 */
package zenralio.shared.ui;

import utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of a tree whose selected nodes show their child nodes directly below them.
 */
public abstract class TreeAdapter extends BindableSelectionAdapter {
	/**
	 * Flat list of shown nodes, each expected to be a TreeNode; it starts as the shared empty
	 * list, and setItems replaces it with a new ArrayList that insertChildren and removeChildren
	 * then edit in place.
	 */
	public List items = Collections.EMPTY_LIST;
	/**
	 * True only inside setItems, where it makes onSelectionChanged skip inserting and removing
	 * children.
	 */
	public boolean suspendChildManagement;

	public interface TreeNode {
		int getChildCount();
		List getChildNodes();
	}

	public abstract static class BaseTreeNode implements TreeNode {
		/**
		 * May be null, which getChildCount reports as zero children.
		 */
		public final List childNodes;

		public BaseTreeNode() {
			this(null);
		}

		public BaseTreeNode(List childNodes) {
			this.childNodes = childNodes;
		}
		
		@Override
		public List getChildNodes() {
			return childNodes;
		}

		@Override
		public int getChildCount() {
			return (childNodes == null) ? 0 : childNodes.size();
		}
	}

	public TreeAdapter() {
		super(0, Integer.MAX_VALUE);
	}

	public TreeAdapter(boolean disableDeselection) {
		super(0, Integer.MAX_VALUE, disableDeselection);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onSelectionChanged(int[] added, int[] removed) {
		if (suspendChildManagement) {
			return;
		}
		// Index of each array's last entry, or -1 when the array is null or empty; sorting only
		// matters with two or more entries.
		int addCount = (added == null) ? -1 : added.length - 1;
		int removalCount = (removed == null) ? -1 : removed.length - 1;
		if (addCount > 0) {
			Arrays.sort(added);
		}
		if (removalCount > 0) {
			Arrays.sort(removed);
		}
		int addingIndex = addCount;
		int removingIndex = removalCount;
		// Work from the highest position down so that lower positions stay valid
		while (addingIndex >= 0 && removingIndex >= 0) {
			int addPosition = added[addingIndex];
			int removePosition = removed[removingIndex];
			// Example: with added [2, 7] and removed [4], the children of 7 are inserted first,
			// then those of 4 are removed, then those of 2 are inserted; each edit shifts only
			// positions above it.
			if (addPosition > removePosition) {
				--addingIndex;
				insertChildren(addPosition);
			} else {
				--removingIndex;
				removeChildren(removePosition, getSelectedPositionArray());
			}
		}
		// Whatever is left of either array after the other runs out is handled here, still from
		// the highest index down.
		insertChildrenAt(added, addingIndex);
		removeChildrenAt(removed, removingIndex);
	}

	public final void removeChildrenAt(int[] parents, int parentIndex) {
		while (parentIndex >= 0) {
			removeChildren(parents[parentIndex--], getSelectedPositionArray());
		}
	}

	public final void insertChildrenAt(int[] parents, int parentIndex) {
		while (parentIndex >= 0) {
			insertChildren(parents[parentIndex--]);
		}
	}

	@Override
	public TreeNode getItemForPosition(int position) {
		return (TreeNode) items.get(position);
	}
	
	public final void insertChildren(int parentPosition) {
		TreeNode parent = getItemForPosition(parentPosition);
		List children = parent.getChildNodes();
		if (!CollectionUtils.isEmpty(children)) {
			int childSize = children.size();
			int insertPosition = parentPosition + 1;
			items.addAll(insertPosition, children);
			notifyItemRangeInserted(insertPosition, childSize);
		}
	}
	
	public final void removeChildren(int parentPosition, int[] newSelectedPositions) {
		TreeNode parentNode = getItemForPosition(parentPosition);
		int childCount = parentNode.getChildCount();
		if (newSelectedPositions != null) {
			// Also count the shown children of selected descendants
			int childIndex = Arrays.binarySearch(newSelectedPositions, parentPosition + 1);
			childCount = countVisibleDescendants(parentPosition,
					childCount,
					(childIndex < 0) ? ~childIndex : childIndex,
					newSelectedPositions);
		}
		if (childCount >= 0) {
			int firstChild = parentPosition + 1;
			// Clearing the subList removes the range from items itself, so the notified count
			// matches what was removed.
			items.subList(firstChild, firstChild + childCount).clear();
			notifyItemRangeRemoved(firstChild, childCount);
		}
	}

	// Counts the items shown below a parent, including those of its selected descendants.
	public final int countVisibleDescendants(int parentPosition,
			int maxDescendants,
			int firstDescendantIndexHint,
			int[] newSelectedPositionsMin) {
		// Example: a parent at 0 has three children at 1..3, and the child at 2 is selected and
		// shows two children; the selected array is [2]. The offset is 2 ≤ 3, that child adds 2,
		// its subtree ends at 4, and the single remaining sibling adds 1. So 2 + 2 + 1 = 5 items,
		// positions 1 to 5, are counted.
		if (maxDescendants > 0 && firstDescendantIndexHint < newSelectedPositionsMin.length) {
			int selectedDescendantPosition = newSelectedPositionsMin[firstDescendantIndexHint];
			int firstChildPosition = selectedDescendantPosition - parentPosition;
			if (firstChildPosition <= maxDescendants) {
				int firstChildCount =
						getItemForPosition(selectedDescendantPosition).getChildCount();
				int firstChildIndexHint = firstDescendantIndexHint + 1;
				int firstChildDescendantCount = countVisibleDescendants(
						selectedDescendantPosition,
						firstChildCount,
						firstChildIndexHint,
						newSelectedPositionsMin);
				int maxSiblingIndexHint = newSelectedPositionsMin.length;
				int lastDescendantPosition = selectedDescendantPosition + firstChildDescendantCount;
				int firstSiblingPosition = lastDescendantPosition + 1;
				int firstSiblingIndex = Arrays.binarySearch(newSelectedPositionsMin,
						firstChildIndexHint,
						maxSiblingIndexHint,
						firstSiblingPosition);
				if (firstSiblingIndex < 0) {
					firstSiblingIndex = ~firstSiblingIndex;
				}
				// Remaining siblings are counted from the end of the selected child's subtree,
				// with the children already passed subtracted from the budget.
				int siblingDescendantCount = countVisibleDescendants(
						lastDescendantPosition,
						maxDescendants - firstChildPosition,
						firstSiblingIndex,
						newSelectedPositionsMin);
				return firstChildPosition +
						firstChildDescendantCount +
						siblingDescendantCount;
			}
		}
		// No selected descendant is in range, so each remaining direct child counts once.
		return maxDescendants;
	}
	
	public final void collectVisibleItems(int parentPosition,
			List children,
			int selectedIndex,
			int[] newSelectedPositions,
			List accumulator) {
		// Example: setItems([A, B, C], 1), where B holds b1 and b2. A and B are added, B's
		// children follow because no selections remain, and then C is added, giving A, B, b1, b2,
		// C.
		int size = (children == null) ? 0 : children.size();
		// No need to add empty children
		if (size > 0) {
			// With no selected positions left, none of these children is expanded.
			if (selectedIndex >= newSelectedPositions.length) {
				accumulator.addAll(children);
				return;
			}
			int firstChildPosition = newSelectedPositions[selectedIndex];
			int childPosition = firstChildPosition - parentPosition;
			// The next selected position lies past these children, so it belongs to a later
			// branch.
			if (childPosition > size) {
				accumulator.addAll(children);
				return;
			}

			// Add all children up to the selected child
			accumulator.addAll(children.subList(0, childPosition));
			// The added sublist ends with the selected child, at flat position parentPosition +
			// childPosition. That child is read back from items, so the accumulator must be the
			// items list, as it is in setItems.
			TreeNode firstChild = getItemForPosition(firstChildPosition);
			List grandchildren = firstChild.getChildNodes();
			int firstGrandchild = selectedIndex + 1;
			collectVisibleItems(firstChildPosition,
					grandchildren,
					firstGrandchild,
					newSelectedPositions,
					accumulator);
			// Find the first selected position after the items added so far
			int firstSiblingIndexHint = Arrays.binarySearch(newSelectedPositions,
					firstGrandchild,
					newSelectedPositions.length,
					accumulator.size());
			// Binary search returns the insertion point as a negative number.
			if (firstSiblingIndexHint < 0) {
				firstSiblingIndexHint = ~firstSiblingIndexHint;
			}
			// The siblings after the selected child continue right after the subtree just added,
			// so accumulator.size() - 1 acts as their parent position.
			List siblings = children.subList(childPosition, children.size());
			collectVisibleItems(accumulator.size() - 1,
					siblings,
					firstSiblingIndexHint,
					newSelectedPositions,
					accumulator);
		}
	}

	@Override
	public int getPositionForItem(Object item) {
		// Anything other than a TreeNode fails the cast, and a node that is not shown yields -1
		// from indexOf.
		return indexOfNode((TreeNode) item);
	}
	
	public int indexOfNode(TreeNode node) {
		return items.indexOf(node);
	}

	public void removeItem(int position) {
		if (isPositionSelected(position)) {
			setSelectedPositions(position);
		}
		items.remove(position);
		notifyItemRemoved(position);
	}

	public void setNodes(TreeNode[] newItems, int... newSelectedPositions) {
		// Arrays.asList only wraps the array; setItems copies it into a new ArrayList, which the
		// later addAll in insertChildren needs because the wrapper has a fixed size.
		setItems(Arrays.asList(newItems), newSelectedPositions);
	}

	public void setItems(List newItems, int... newSelectedPositions) {
		// Selected positions refer to the expanded flat list, so collectVisibleItems builds that
		// list directly; without selections, the nodes are copied as given.
		if (newSelectedPositions != null && newSelectedPositions.length > 0) {
			items = new ArrayList();
			collectVisibleItems(-1, newItems, 0, newSelectedPositions, items);
		} else {
			items = new ArrayList(newItems);
		}
		notifyDataSetChanged();
		// Muting child management keeps the children already collected from being inserted a
		// second time while the selection is applied.
		suspendChildManagement = true;
		setSelectedPositions(newSelectedPositions);
		suspendChildManagement = false;
	}
}
