/*
 * Holds a generated table for the layout-manager debug screen and publishes it through a
 * StateFlow: 500 rows of 40 cells, 40 headers, 40 random widths and two full-screen rows. While
 * updates are on, a coroutine in MainScope calls refreshState once a second. refreshState rerolls
 * the market values in some of the rows and emits a new state with a rebuilt display list.
 * toggleUpdates turns that loop on and off, onSubscribe resumes it when updates are on, and
 * onUnsubscribe stops it. Row clicks from the adapter become a status message in the state.
 */
package zenralio.activity.layoutmanager.debug

import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import layoutdebug.LayoutManagerDebugState
import layoutdebug.StatusMessage
import calraria.ColumnWidthData
import java.util.UUID
import kotlin.random.Random

class LayoutManagerDebugViewModel(subscriptionKey: BaseSubscription.SubscriptionKey) :
        ActivityBaseHolder(subscriptionKey), LayoutManagerDebugRowAdapter.RowClickListener {

    private val fullScreenItem: TestFullScreenRow
    private val longFullScreenItem: TestFullScreenRow
    private val randomHeights: ColumnWidthData
    private val rows: MutableList<TestRow>
    private val state: MutableStateFlow<LayoutManagerDebugState>

    private var updateJob: Job? = null
    private var updating = false
    /**
     * MainScope runs the update loop on the main thread, so the loop changes rows on that thread.
     */
    private val scope: CoroutineScope = MainScope()

    /**
     * rows, randomHeights and both full-screen items must be set before buildDisplayList and the
     * initial state read them.
     */
    init {
        randomHeights = createRandomHeights()
        rows = createRows()
        fullScreenItem = TestFullScreenRow(
            UUID.randomUUID().toString(),
            "full screen item content"
        )
        longFullScreenItem = TestFullScreenRow(
            UUID.randomUUID().toString(),
            "long long long long long long long long long long full screen item content"
        )
        val displayList = buildDisplayList()
        val headers = createHeaders()
        state = MutableStateFlow(
            LayoutManagerDebugState(
                displayList,
                headers,
                randomHeights,
                null
            )
        )
    }

    override fun onSubscribe() {
        // Resumes the loop only if updates are switched on and no job is already running, so
        // subscribing again does not start a second loop.
        if (updating && updateJob == null) {
            updateJob = scope.launch {
                while (true) {
                    refreshState()
                    delay(1000)
                }
            }
        }
    }

    override fun onUnsubscribe() {
        updateJob?.cancel()
        updateJob = null
    }

    /**
     * Inserting at 1 and then at 5 gives r0, full, r1, r2, r3, long, r4 and so on, 502 entries
     * from 500 rows; with fewer than four rows the second insert would throw.
     */
    private fun buildDisplayList(): MutableList<ILayoutManagerDebugItem> {
        val list: MutableList<ILayoutManagerDebugItem> =
            mutableListOf()
        list.addAll(rows)
        list.add(1, fullScreenItem)
        list.add(5, longFullScreenItem)
        return list
    }

    fun createRandomHeights(): ColumnWidthData {
        val list: MutableList<Int> = mutableListOf()
        repeat(40) {
            // Each value lies from dpToPx(60) inclusive up to dpToPx(140) exclusive.
            val nextInt = Random.nextInt(
                BaseUIUtil.dpToPx(60), BaseUIUtil.dpToPx(140)
            )
            list.add(nextInt)
        }
        return ColumnWidthData(list, false, false)
    }

    fun createHeaders(): MutableList<TestHeaderCell> {
        val list: MutableList<TestHeaderCell> = mutableListOf()
        repeat(40) {
            val uuid = UUID.randomUUID().toString()
            val str: String = "header" + it.toString()
            list.add(
                TestHeaderCell(
                    uuid,
                    str
                )
            )
        }
        return list
    }

    fun createCells(rowIndex: Int): MutableList<TestCell> {
        val list: MutableList<TestCell> = mutableListOf()
        repeat(40) {
            val uuid = UUID.randomUUID().toString()
            // Cell text is the row and column index, e.g. "12-3"; the market value starts empty.
            val str: String = rowIndex.toString() + "-" + it
            list.add(
                TestCell(
                    uuid,
                    str,
                    ""
                )
            )
        }
        return list
    }

    fun createRows(): MutableList<TestRow> {
        val list: MutableList<TestRow> = mutableListOf()
        repeat(500) {
            val uuid = UUID.randomUUID().toString()
            list.add(
                TestRow(
                    uuid,
                    createCells(it)
                )
            )
        }
        return list
    }

    fun getStateValue(): LayoutManagerDebugState =
        state.value

    fun getState(): Flow<LayoutManagerDebugState?> =
        state

    fun resetState() {
        // Changes status on the current state object in place; no new value is assigned to the
        // flow, so nothing is emitted for this change.
        this.state.value.status = null
    }

    /**
     * After rows change, a copy holding a rebuilt display list is assigned, so the StateFlow gets
     * a new value and emits it.
     */
    fun refreshState() {
        this.randomizeCells()

        // Kotlin structural copy
        state.value = state.value.copy(
            rows = this.buildDisplayList()
        )
    }

    fun toggleUpdates() {
        updating = !updating

        if (updating) {
            // The loop ends only when its job is cancelled, either here or in onUnsubscribe.
            updateJob = scope.launch {
                while (true) {
                    refreshState()
                    delay(1000)
                }
            }
        } else {
            updateJob?.cancel()

            updateJob = null
        }
    }

    fun randomizeCells() {
        val listSize = rows.size

        for (i in 0 until listSize) {
            // A divisor of 1 picks every row and a divisor of 2 picks only even rows, so even rows
            // always update and odd rows about half the time; for example, row 3 with divisor 2
            // gives 3 % 2 = 1 and is skipped.
            val randomInt = if (Random.nextBoolean()) 1 else 2

            if (i % randomInt == 0) {
                val row: TestRow = rows[i]
                val memberList = row.cells
                // The cells go into a new list, and the row is replaced by a copy with the same
                // id, so TableRowViewHolder keeps its lastRowId and diffs the cells instead of
                // clearing them.
                val updatedCells: MutableList<ILayoutManagerDebugCell> = mutableListOf()

                for (j in 0 until memberList.size) {
                    // Each copy keeps id and value and changes only the market value, to a number
                    // from 0 to 29.
                    val item = row.cells[j] as TestCell

                    // Kotlin structural copy with randomized mkt data
                    updatedCells.add(
                        item.copy(mktDataValue = Random.nextInt(0, 30).toString())
                    )
                }

                // Kotlin structural copy of row
                rows[i] = row.copy(cells = updatedCells)
            }
        }
    }

    override fun onRowClick(rowId: String, position: Int?) {
        // With position 3 the message reads "Row clicked at list pos: 3, row id is: " followed by
        // the id; with null it reads "Row clicked with id: " followed by the id.
        state.value = state.value.copy(
            status =
                StatusMessage(
                    "Row clicked " + (if (position != null)
                        "at list pos: " + position + ", row id is: "
                    else
                        "with id: ") + rowId
                )
        )
    }

    companion object
}
