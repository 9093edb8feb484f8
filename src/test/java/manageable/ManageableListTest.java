/*
 * Builds ManageableList values from a visible list, a hidden list, a header for each, a reset item
 * and an IntRange. buildDisplayList's output is compared with the expected sequence: visible
 * header, visible items, hidden header, hidden items, reset item. Empty sections and a fully empty
 * list are covered, along with copyFrom making a list equal to its source.
 */
package manageable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.ranges.IntRange;

import org.junit.Test;

import zenralio.shared.ui.manageitems.HeaderItem;
import zenralio.shared.ui.manageitems.ResetToDefaultItem;

/** The manage-items list shows its sections in order and leaves out empty ones. */
public class ManageableListTest {
    /**
     * The same marker instances are passed in and expected out, so the list comparisons rest on
     * these very objects.
     */
    private final HeaderItem m_visible = new HeaderItem("Visible");
    private final HeaderItem m_hidden = new HeaderItem("Hidden");
    private final ResetToDefaultItem m_reset = new ResetToDefaultItem("Reset");

    @Test
    public void displayListHasHeadersItemsAndReset() {
        // In every case here the range covers the visible items' indices: 0..1 for two, 0..0 for
        // one, and the empty 0..-1 for none.
        final ManageableList list = new ManageableList(Arrays.asList("a", "b"), Collections.singletonList("c"),
                m_visible, m_hidden, m_reset, new IntRange(0, 1));
        assertEquals(Arrays.asList(m_visible, "a", "b", m_hidden, "c", m_reset), list.buildDisplayList());
    }

    @Test
    public void emptySectionsHaveNoHeaderAndEmptyListShowsNothing() {
        final ManageableList noHidden = new ManageableList(Arrays.asList("a", "b"), Collections.emptyList(),
                m_visible, m_hidden, m_reset, new IntRange(0, 1));
        // With no hidden items, the hidden header is left out but the reset item still closes the
        // list.
        assertEquals(Arrays.asList(m_visible, "a", "b", m_reset), noHidden.buildDisplayList());

        final ManageableList empty = new ManageableList(Collections.emptyList(), Collections.emptyList(),
                m_visible, m_hidden, m_reset, new IntRange(0, -1));
        // With both sections empty, not even the headers or reset item are shown.
        assertEquals(Collections.emptyList(), empty.buildDisplayList());
    }

    @Test
    public void copyFromTakesAllSectionsAndMakesListsEqual() {
        final ManageableList source = new ManageableList(Collections.singletonList("x"), Collections.singletonList("y"),
                m_visible, m_hidden, m_reset, new IntRange(0, 0));
        // A target with null markers and an empty range; it starts out unequal to the source.
        final ManageableList target = new ManageableList(Collections.emptyList(), Collections.emptyList(),
                null, null, null, new IntRange(0, -1));
        assertNotEquals(source, target);

        // After copyFrom, the target shows the source's headers and reset item too, not only its
        // two lists.
        target.copyFrom(source);
        final List<Object> shown = target.buildDisplayList();
        assertEquals(Arrays.asList(m_visible, "x", m_hidden, "y", m_reset), shown);
        assertEquals(source, target);
    }
}
