/*
 * Keeps one PageControlHolder per QuotesModel page in a ViewFlipper, built through the screen's
 * createQuotesAdapter and createPageViewHolder the first time addPage runs for the tracker's
 * current page. showPage moves the tracker's index and the flipper's displayed child together,
 * with onPageDeselected before the change and onPageSelected after it. The constructor already
 * calls onPageSelected and onPageStarted, before any subclass fields are set, so overrides must
 * not depend on them.
 */
package zenralio.shared.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import quotemodel.BaseQuotesAdapter;
import quotemodel.PageTracker;
import quotemodel.QuotesModel;

/**
 * Page swiper over a ViewFlipper: the holder of a page is made by the screen (its adapter and its
 * page view) when the page is first shown, and the flipper shows the current page's view. With
 * singlePage only the current page is kept.
 */
public abstract class BasePageSwiper extends PageSwiper {

    protected final QuotesScreen m_screen;
    protected final ViewFlipper m_flipper;
    private final boolean m_singlePage;
    /**
     * Keyed by page model, so each page's holder is built once and found again when the page is
     * shown.
     */
    private final Map<QuotesModel, PageControlHolder> m_holders = new HashMap<>();

    public BasePageSwiper(QuotesScreen screen, ViewFlipper flipper, boolean singlePage) {
        m_screen = screen;
        m_flipper = flipper;
        m_singlePage = singlePage;
        onPageSelected(new PageIdentity(currentIndex()));
        onPageStarted();
    }

    protected PageTracker tracker() {
        return m_screen.pageTracker();
    }

    protected int currentIndex() {
        return tracker() != null ? tracker().currentIndex() : 0;
    }

    public ViewFlipper flipper() { return m_flipper; }

    @Override
    public PageControlHolder getCurrentHolder() {
        PageTracker tracker = tracker();
        // Null without a tracker, without a current page, or before addPage built that page's
        // holder.
        return tracker == null || tracker.currentPage() == null ? null : m_holders.get(tracker.currentPage());
    }

    @Override
    public void addPage() {
        QuotesModel model = tracker().currentPage();
        // A page that already has a holder is not built twice, so calling addPage again is
        // harmless.
        if (model == null || m_holders.containsKey(model)) {
            return;
        }
        if (m_singlePage) {
            // With singlePage every earlier holder is released and its view removed first, so the
            // flipper holds at most one child.
            releaseAll();
        }
        BaseQuotesAdapter adapter = m_screen.createQuotesAdapter(model, true);
        PageControlHolder holder = m_screen.createPageViewHolder(adapter);
        m_holders.put(model, holder);
        View view = holder.rootView();
        // A view still attached elsewhere would make addView throw IllegalStateException, so it is
        // detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        m_flipper.addView(view);
        m_flipper.setDisplayedChild(m_flipper.indexOfChild(view));
    }

    /** Shows the page at index: the shown page is deselected, the new one selected. */
    public void showPage(int index) {
        PageTracker tracker = tracker();
        // Out-of-range or unchanged indexes do nothing: with three pages on index 2, showNext asks
        // for 3 and returns with no callbacks.
        if (tracker == null || index < 0 || index >= tracker.pageCount() || index == tracker.currentIndex()) {
            return;
        }
        onPageDeselected(new PageIdentity(tracker.currentIndex()));
        tracker.setCurrentIndex(index);
        // If this page has no holder yet the flipper keeps its child until one is added.
        PageControlHolder holder = getCurrentHolder();
        if (holder != null) {
            m_flipper.setDisplayedChild(m_flipper.indexOfChild(holder.rootView()));
        }
        onPageSelected(new PageIdentity(index));
        // Read again after onPageSelected, so a holder made during that callback also gets
        // onShown.
        holder = getCurrentHolder();
        if (holder != null) {
            holder.onShown();
        }
    }

    public void showNext() {
        showPage(currentIndex() + 1);
    }

    public void showPrevious() {
        showPage(currentIndex() - 1);
    }

    @Override
    public void reset() {
        releaseAll();
        // The current page is selected anew, on an empty flipper.
        onPageSelected(new PageIdentity(currentIndex()));
    }

    private void releaseAll() {
        for (PageControlHolder holder : m_holders.values()) {
            holder.release();
        }
        m_holders.clear();
        m_flipper.removeAllViews();
    }
}
