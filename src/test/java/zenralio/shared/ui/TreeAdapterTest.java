/*
 * Exercises TreeAdapter's expand and collapse on its flat items list. The Node subclass takes its
 * children from its constructor, and the Adapter subclass only sets items and finds a position
 * with indexOf. A click on a node that has children splices them into items right after it and
 * marks its position selected; a second click removes them again.
 */
package zenralio.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenralio.activity.navmenu.CompleteApplicationMenuItem;

/** A tree list (e.g. the menu's expandable groups) shows a node's children while it is selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeAdapterTest {

    /**
     * A node built without children passes null rather than an empty list to BaseTreeNode;
     * otherwise its children are copied into a new, mutable ArrayList.
     */
    private static final class Node extends TreeAdapter.BaseTreeNode {
        private final String m_name;

        Node(String name, Object... children) {
            super(children.length == 0 ? null : new ArrayList<>(Arrays.asList(children)));
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }
    }

    private static final class Adapter extends TreeAdapter {
        Adapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public int getPositionForItem(Object item) {
            // Node does not override equals, so indexOf finds items by identity.
            return items.indexOf(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // No views are ever bound here; only the item list is checked.
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void selectingANodeInsertsItsChildrenAndDeselectingRemovesThem() {
        final Node child = new Node("child");
        // A CompleteApplicationMenuItem, which is not a Node, can still be a child and is inserted
        // like any other.
        final CompleteApplicationMenuItem leaf = new CompleteApplicationMenuItem();
        final Node group = new Node("group", child, leaf);
        final Node other = new Node("other");
        final Adapter adapter = new Adapter(new ArrayList<>(Arrays.asList(group, other)));

        // Clicking position 0 (group) turns items into group, child, leaf, other: the two children
        // go in at index 1, and the count goes from 2 to 4.
        adapter.performItemClick(0, null);
        assertEquals(Arrays.asList(group, child, leaf, other), adapter.items);
        assertTrue(adapter.isPositionSelected(0));
        assertEquals(4, adapter.getItemCount());

        // A second click on the same selected position removes exactly the children that were
        // inserted.
        adapter.performItemClick(0, null);
        assertEquals(Arrays.asList(group, other), adapter.items);

        // a leaf has no children to show
        adapter.performItemClick(1, null);
        assertEquals(Arrays.asList(group, other), adapter.items);
    }
}
