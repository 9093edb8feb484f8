/*
 * Checks the live area arithmetic and the generation id check of ZalbeVio.PositionStorage, both
 * through static helpers and through storages built directly by the storage helper. The live area
 * reaches one viewport height before the viewport start and one height past the viewport's end,
 * clipped to the list.
 */
package zalbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the portfolio list's live area (the rows kept updated around the viewport) and of
 * its generation ids, with the examples the code gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositionStorageTest {

    /**
     * Writes the positions list and the viewport start straight into the fields, using
     * PositionEntry rows built with nulls, so no subscription is needed.
     */
    private static ZalbeVio.PositionStorage storage(int size, int viewportStart, int height) {
        ZalbeVio.PositionStorage storage = new ZalbeVio.PositionStorage();
        storage.setViewportHeight(height);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            rows.add(new PositionEntry(null, false, null));
        }
        storage.m_positions = rows;
        storage.m_viewportStart = viewportStart;
        return storage;
    }

    @Test
    public void liveAreaSpansOneViewportEachSide() {
        // viewport 10, height 5, size 100: rows 5..19; with size 15 the end clips to 14
        assertEquals(5, ZalbeVio.PositionStorage.getLiveStart(10, 100, 5));
        assertEquals(19, ZalbeVio.PositionStorage.getLiveEnd(10, 100, 5));
        assertEquals(14, ZalbeVio.PositionStorage.getLiveEnd(10, 15, 5));
        // a start past the end counts as the last row
        assertEquals(2, ZalbeVio.PositionStorage.getLiveStart(10, 8, 5));

        ZalbeVio.PositionStorage storage = storage(100, 10, 5);
        assertTrue(storage.isInLiveArea(12));
        assertFalse(storage.isInLiveArea(16));
        assertTrue(storage(20, 10, 5).isInLiveArea(16));
    }

    @Test
    public void movingTheViewportReportsTheRowsThatLeftTheLiveArea() {
        ZalbeVio.PositionStorage storage = storage(100, 10, 5);
        // Moving the start from 10 to 15 shifts the live area from 5..19 to 10..24. Rows 5 to 9
        // leave it and are reported in ascending order, and row 24 becomes live.
        int[] left = storage.moveViewport(15);
        assertEquals(5, left.length);
        assertEquals(5, left[0]);
        assertEquals(9, left[4]);
        assertTrue(((PositionEntry) storage.getPositions().get(24)).isLive());
    }

    @Test
    public void generationIdsAdvanceByOneModuloTen() {
        ZalbeVio.PositionStorage storage = storage(0, 0, 5);
        // With the flag true, 0 after 9 is accepted as the step that wraps modulo 10, while 2
        // after 0 skips a value and is refused.
        assertTrue(storage.checkGenId(9, true));
        assertTrue(storage.checkGenId(0, true));
        assertFalse(storage.checkGenId(2, true));
        assertTrue(storage.checkGenId(0, false));
        assertFalse(storage.checkGenId(1, false));
    }
}
