/*
 * Edits an ordered list of keyed rows on a page. It reads the row keys and the baseline order from
 * saved state or the launching intent, hands them to an adapter supplied by a subclass, and lets
 * rows be dragged through an ItemTouchHelper. Current keys, delete flags and the baseline are
 * written back to the state bundle, so a recreated activity can still compare the rows with the
 * baseline. Both the back key and the toolbar arrow go through onBackPressedSecured, which
 * discards, saves at once, or shows dialog 4 to ask the user. Saving returns the keys of rows not
 * marked for deletion in the result intent.
 */
package zenralio.activity.quotes.edit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.AppContextUtil;
import zenralio.shared.util.BaseUIUtil;

import java.util.ArrayList;

import app.keys.KeyedItem;

import rows.EditableRow;

import resources.AppResources;

import strings.StringChecks;

/**
 * Base activity class to edit content of a page
 */
public abstract class BasePageEditActivity2<RowType extends EditableRow> extends BaseActivity implements BaseQuoteAdapter.AdapterCallbacks {

    /**
     * Bundle key for the per-index delete flags, kept parallel to the saved key list.
     */
    private final static String ITEMS_TO_DELETE = "ITEMS_TO_DELETE";
    /**
     * Bundle key for the baseline order, saved so change detection survives recreation.
     */
    private final static String ITEMS_ORIGINAL_ORDER = "ITEMS_ORIGINAL_ORDER";


    /**
     * Created in setAdapterCallback; requestDrag relies on it being set by then.
     */
    private ItemTouchHelper m_touchHelper;

    private RecyclerView m_recyclerView;

    // page id or name, and initial order used to detect changes
    private String m_pageIdOrName;
    /**
     * Stays null when neither saved state nor extras held a key list; isChanged and isOrderChanged
     * then report false.
     */
    private String[] m_originalOrder;


    // title & status bar colors
    private int m_selectionTitleBGColor;
    /**
     * Selection and normal colour pairs, read in onCreateGuarded before
     * handleToolBarUIForSelection uses them.
     */
    private int m_normalTitleBGColor;
    private int m_selectionTintColor;
    private int m_normalTintColor;
    private int m_selectionTitleColor;
    private int m_normalTitleColor;

    /**
     * Discard path: finishes with RESULT_OK but attaches no result intent, so the caller gets no
     * modified list.
     */
    protected Runnable CANCEL_CHANGES = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Passes null so that setResultIntentOnSave builds a fresh Intent.
     */
    private Runnable SAVE_CHANGES = new Runnable() {
        @Override
        public void run() {
            onSaveAndExit(null);
        }
    };

    /**
     * Keeps hue and saturation and scales the HSV value by 0.8; for example, a value of 1.0
     * becomes 0.8, giving a slightly darker bar.
     */
    public void setStatusBarColor(final int color, final boolean defaultOverlay) {
        float[] hsv = new float[3];
        Color.colorToHSV(color,hsv);
        hsv[2] *= 0.8f; // value component
        tintStatusBar(Color.HSVToColor(hsv),defaultOverlay);
    }

    /**
     * Keys of every adapter row in display order, including rows marked for deletion.
     */
    public String[] getItemsArr() {
        int count = adapter().getRowCount();
        String[] items = new String[count];
        int index = 0;
        while (index < count) {
            items[index] = getRow(index).getKey();
            ++index;
        }
        return items;
    }

    /**
     * Runs parallel to getItemsArr: entry i is true when row i is marked for deletion.
     */
    public boolean[] getDeleteItemsArr() {
        int count = adapter().getRowCount();
        boolean[] delete = new boolean[count];
        int index = 0;
        while (index < count) {
            delete[index] = getRow(index).isMarkedForDelete();
            ++index;
        }
        return delete;
    }

    /**
     * Checks only the first m_originalOrder.length positions, so rows appended past the baseline
     * do not count on their own. For example, baseline [a,b] against rows [b,a] differs at index 0
     * and returns true.
     */
    public boolean isChanged() {
        if (m_originalOrder != null) {
            int count = adapter().getRowCount();
            for (int index = 0; index < m_originalOrder.length; ++index) {
                KeyedItem row = (index >= count ? null : getRow(index));
                // The delete check comes before the null skip, so a deleted row counts even where
                // the baseline entry is null.
                if (row != null && row.isMarkedForDelete()) {
                    return true;
                }
                if (m_originalOrder[index] == null) {
                    continue;
                }
                if (row == null) {
                    return true;
                }
                if (!m_originalOrder[index].equals(row.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignores delete marks. A missing row counts even where the baseline entry is null, because
     * the null check comes after it; baseline [a,null] against rows [a] returns true at index 1.
     */
    public boolean isOrderChanged() {
        if (m_originalOrder != null) {
            int count = adapter().getRowCount();
            for (int index = 0; index < m_originalOrder.length; ++index) {
                KeyedItem m = (index >= count ? null : getRow(index));
                if (m == null) {
                    return true;
                }
                if (m_originalOrder[index] == null) {
                    continue;
                }
                if (!m_originalOrder[index].equals(m.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public KeyedItem getRow(int index) {
        // The cast throws ClassCastException if an adapter row is not a KeyedItem.
        return (KeyedItem) (adapter().getRow(index));
    }

    /**
     * In selection, the accent colours apply; otherwise, the normal ones do. The status bar takes
     * the darkened background, and defaultOverlay is true only outside selection in a non-dark
     * theme.
     */
    public void handleToolBarUIForSelection(final boolean inSelection) {
        final TwsToolbar toolBar = getTwsToolbar();
        int bgColor = inSelection ? m_selectionTitleBGColor : m_normalTitleBGColor;
        final int tintColor = inSelection ? m_selectionTintColor : m_normalTintColor;
        final boolean clearStatusBG = !inSelection && !AppContextUtil.isDarkTheme(this);
        toolBar.setBackgroundColor(bgColor);
        setStatusBarColor(bgColor,clearStatusBG);
        toolBar.setTitleColor(inSelection ? m_selectionTitleColor : m_normalTitleColor);
        toolBar.setNotificationTintColor(tintColor);
        toolBar.setNavigationTintColor(tintColor);
        toolBar.setFeedbackTintColor(tintColor);
        toolBar.setOptionMenuTintColor(tintColor);
        toolBar.setSelectionMode(inSelection);
    }

    public abstract BaseQuoteAdapter adapter();

    /**
     * qd is the saved state (null on first launch); arr and delete may each be null.
     */
    public abstract void fillAdapter(Bundle qd, String pageIdOrName, String[]arr, boolean[] delete);

    /**
     * Reads the key list and delete flags from the bundle; m_pageIdOrName must already be set,
     * which onCreateGuarded does before calling this.
     */
    public void fillAdapter(Bundle qd, Bundle extras) {
        String[] arr;
        boolean[] delete;
        if (extras != null) {
            arr = extras.getStringArray("zenralio.form.quotes.quotesPageContent");
            delete = extras.getBooleanArray(ITEMS_TO_DELETE);
        } else {
            arr = null;
            delete = null;
        }
        fillAdapter(qd, m_pageIdOrName, arr, delete);
    }

    public abstract ItemMoveCallback itemMoveCallback();
    @Override
    public abstract String loggerName();
    public abstract int contentRes();

    @Override
    public boolean isTransparent() {
        return true;
    }


    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    public void onBackPressedSecured() {
        // An IllegalStateException from this path is logged and the activity stays open.
        try {
            if (isChanged()) {
                if(needSaveConfirmation()) {
                    // Id 4 is the save-or-discard dialog built in onCreateDialog.
                    showDialog(4);
                } else {
                    SAVE_CHANGES.run();
                }
            } else {
                CANCEL_CHANGES.run();
            }

        } catch (final IllegalStateException e) {
            logger().err(".isChanged " + e.getMessage());
        }
    }

    /**
     * Whether to ask the user before saving changes on back.
     */
    public boolean needSaveConfirmation() {
        return true;
    }

    public int titleResId() {
        return R.string.EDIT;
    }

    @Override
    public void onCreateGuarded(final Bundle state) {
        // Saved state is preferred over intent extras so that edits survive recreation.
        Bundle bundle = state != null ? state : getIntent().getExtras();
        if (bundle != null) {
            final String[] popupItems = bundle.getStringArray("zenralio.form.quotes.quotesPageContent");
            String[] originalOrder = bundle.getStringArray(ITEMS_ORIGINAL_ORDER);
            // A saved baseline wins; on first launch the incoming list becomes the baseline.
            m_originalOrder =  originalOrder != null ? originalOrder : popupItems; // initialize
        }
        m_pageIdOrName = bundle != null ?  bundle.getString("zenralio.form.quotes.id_or_name") : null;
        // Passes state, not bundle, as qd, so the subclass can tell a first launch (null) from
        // recreation.
        fillAdapter(state,bundle);

        m_selectionTitleBGColor = BaseUIUtil.getCachedColor(this, R.attr.colorAccent);
        m_normalTitleBGColor = BaseUIUtil.getCachedColor(this,R.attr.windowTitleBG);
        m_selectionTintColor = BaseUIUtil.getCachedColor(this,R.attr.editor_title_fg);
        m_normalTintColor = BaseUIUtil.getCachedColor(this,R.attr.toolIconTint);
        m_selectionTitleColor = AppResources.getColor(R.color.primary_text_dark);
        m_normalTitleColor = BaseUIUtil.getCachedColor(this,R.attr.primary_text);

        // The content view must be set before the RecyclerView can be found, and the touch helper
        // needs that view.
        setContentView(contentRes());
        m_recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        setAdapterCallback();
        m_recyclerView.setAdapter(adapter());
        final TwsToolbar toolBar = getTwsToolbar();
        toolBar.setTitleText(AppResources.getString(titleResId()));

        final View navigationView = toolBar.getNavigationView();

        // The toolbar arrow reuses the same confirmation flow as the hardware back key.
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressedSecured();
            }
        });
    }

    /**
     * Empty hook, called on resume and whenever a row is selected.
     */
    public void notifyActivity() {
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        notifyActivity();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The back key is consumed here whatever onBackPressedSecured decided; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedSecured();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        // Any other id falls through to the superclass.
        if (id == 4) {
            return BaseUIUtil.createDialogWithMessage(this, AppResources.getString(R.string.SAVE_CHANGES),
                    R.string.SAVE, R.string.DISCARD,
                    SAVE_CHANGES, CANCEL_CHANGES);
        }
        return super.onCreateDialog(id);
    }

    public void setAdapterCallback() {
        // Needs m_recyclerView to be set already, since the helper attaches to it.
        final ItemMoveCallback  callback = itemMoveCallback();
        m_touchHelper = new ItemTouchHelper(callback);
        m_touchHelper.attachToRecyclerView(m_recyclerView);

    }
    @Override
    public void requestDrag(RecyclerView.ViewHolder vh) {
        m_touchHelper.startDrag(vh);
    }

    @Override
    public void signalRowSelection() {
        notifyActivity();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        // Keys and flags are saved by index so that fillAdapter can rebuild the same rows,
        // including their delete marks.
        final String[] itemsArr = getItemsArr();
        boolean[] deleteArr = getDeleteItemsArr();
        outState.putStringArray("zenralio.form.quotes.quotesPageContent", itemsArr);
        outState.putBooleanArray(ITEMS_TO_DELETE, deleteArr);
        outState.putStringArray(ITEMS_ORIGINAL_ORDER, m_originalOrder);
        // The id is written only when non-empty, so a recreated activity then reads null.
        if(StringChecks.isNotEmpty(m_pageIdOrName)) {
            outState.putString("zenralio.form.quotes.id_or_name",m_pageIdOrName);
        }
    }

    /**
     * update may carry extra data from a subclass; the result is set before finish so the caller
     * receives it.
     */
    public void onSaveAndExit(final Intent update) {
        setResultIntentOnSave(update);
        finish();
    }

    /**
     * Collects the keys of rows not marked for deletion, in display order; rows a, b (deleted), c
     * give [a,c]. A supplied update intent is reused, so its other extras are kept.
     */
    public void setResultIntentOnSave(final Intent update) {
            final int count = adapter().getRowCount();
            final ArrayList<String> pageIds = new ArrayList<>();
            int index = 0;
            while (index < count) {
                if (!getRow(index).isMarkedForDelete()) {
                    pageIds.add(getRow(index).getKey());
                }
                ++index;
            }
            Intent i = update != null ? update : new Intent();
            i.putExtra("zenralio.form.quotes.quotesPageContentModified", pageIds.toArray(new String[0]));
        setResult(RESULT_OK, i);
    }

    public RecyclerView recyclerView() {
        return m_recyclerView;
    }
    public void originalOrder(String[] newOrder) {
        // Replaces the baseline that isChanged and isOrderChanged compare against, and that is
        // saved with the instance state.
        m_originalOrder = newOrder;
    }

}
