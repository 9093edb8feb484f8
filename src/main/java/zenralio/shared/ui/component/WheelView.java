/*
 * A vertical picker built on ScrollView that, instead of laying out every item, keeps visibleItems
 * + 2 recycled text rows, holds the scroll near centerOffset and, when the position passes an item
 * boundary, rewrites the row texts and moves the adapter's selection in updateItems. Touches move
 * touchState from pressed through dragging to flinging; drags and FlingRunnable frames feed pixel
 * deltas into scrollWithinBounds, and the return to idle in setScrollState snaps to the nearest
 * row and notifies listeners with the selection from when scrolling started. Subclasses supply the
 * row views, text paint, selection and overlay drawing and the row-to-index offset. Rows exist
 * only after rebuildItems, which setVisibleItems calls, and updateItems reads the adapter without
 * a null check, so it must be set before the view is measured or resized.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.NumberUtils;

import app.resources.ids.ColorIds;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;

public abstract class WheelView extends ScrollView {
    /**
     * Row TextViews in container order, index 0 at the top; addItemView appends to it and
     * rebuildItems clears it.
     */
    public ArrayList itemViews = new ArrayList();
    public int backgroundResId;
    public GradientDrawable bottomGradient;
    /**
     * Scroll Y at which the rows sit centred, set by updateItems as (itemHeight * visibleCount -
     * height) / 2; 40 px rows, 7 rows and a 200 px view give 40.
     */
    public int centerOffset;
    /**
     * Drag distance at the moment the drag began, subtracted from later drag distances in the move
     * handler.
     */
    public int dragOffset;
    public FlingRunnable flingRunnable;
    public int[] gradientColors;
    public int horizontalPadding;
    /**
     * Measured height of the first row, 0 while there is no row or before measuring.
     */
    public int itemHeight;
    public int itemPadding;
    public TextPaint itemPaint;
    public int leftPadding;
    /**
     * Fling speed bounds in pixels per second from ViewConfiguration; the maximum keeps only a
     * sixth of the system value.
     */
    public int maxFlingVelocity;
    public int minFlingVelocity;
    public int rightPadding;
    // 0 idle, 1 dragging, 2 flinging
    public int scrollState;
    // selection when the scroll state last left idle
    private int scrollStartSelection;
    public int selectionResId;
    public Drawable selectionDrawable;
    public int textSize;
    public TextPaint titlePaint;
    public GradientDrawable topGradient;
    public int touchSlop;
    // -1 none, 0 pressed, 1/2 tap timeout passed, 3 dragging, 4 flinging
    public int touchState;
    public LinearLayout itemContainer;
    public SelectionModel adapter;
    public int extraWidth;
    public int itemWidth;
    /**
     * Number of rows actually built by rebuildItems; 0 until it first runs.
     */
    public int visibleCount;
    /**
     * Rows the desired height is sized for; 5 unless setVisibleItems changes it.
     */
    public int visibleItems;
    public Runnable tapRunnable;
    public VelocityTracker velocityTracker;
    /**
     * Y of the last handled drag move; Integer.MIN_VALUE means no move has been handled yet in
     * this gesture.
     */
    public int lastDragY;
    public int touchDownY;
    /**
     * Listeners told the old and new selection each time scrolling returns to idle.
     */
    public final List scrollListeners;

    public WheelView(Context context) {
        super(context);
        this.scrollState = 0;
        this.touchState = -1;
        this.adapter = null;
        this.itemWidth = 0;
        this.extraWidth = 0;
        this.visibleItems = 5;
        this.scrollListeners = new LinkedList();
        this.selectionResId = 0;
        this.init(context);
    }

    /**
     * Also stores itemHeight from the first row, so it must run after the container is measured;
     * it is the only place itemHeight is assigned. Five 48 px rows give 240 unless the suggested
     * minimum is larger.
     */
    private int getDesiredHeight() {
        View item = this.itemContainer.getChildAt(0);
        this.itemHeight = item != null ? item.getMeasuredHeight() : 0;
        return Math.max(this.itemHeight * this.visibleItems, this.getSuggestedMinimumHeight());
    }

    /**
     * Character count used to size the width. A positive getLastIndex is taken as that count
     * directly; otherwise the longest non-null text around the selection is used.
     */
    private int getMaxTextLength() {
        SelectionModel adapter = this.getAdapter();
        if (adapter == null) {
            return 0;
        } else {
            int adapterLength = adapter.getLastIndex();
            if (adapterLength > 0) {
                return adapterLength;
            } else {
                String largestText = null;
                int addItems = this.visibleItems / 2;
                int selection = adapter.getSelection();
                int start = Math.max(selection - addItems, 0);

                // Scans from visibleItems / 2 before the selection up to visibleItems past it,
                // capped at getCount: 5 visible rows, selection 10 and 12 items scan indices 8 to
                // 11.
                for (; start < Math.min(this.visibleItems + selection, adapter.getCount()); ++start) {
                    String text = adapter.getItem(start);
                    if (text != null && (largestText == null || largestText.length() < text.length())) {
                        largestText = text;
                    }
                }

                return largestText != null ? largestText.length() : 0;
            }
        }
    }

    public List getItemViews() {
        return this.itemViews;
    }

    /**
     * Applies a pixel delta: the new position is the current scroll minus top. Rows show
     * descending indices from top to bottom, so a larger scroll Y means a lower selection.
     */
    public final void scrollWithinBounds(int unused, int top) {
        int offsetY = this.getScrollY() - top;
        // Pins at centerOffset when selection is 0 and the position is past centre toward lower
        // indices, or when selection + visibleItems reaches getCount and the position is on the
        // other side of centre.
        if (this.adapter.getSelection() == 0 && offsetY > this.centerOffset || this.adapter.getSelection() + this.visibleItems >= this.adapter.getCount() && offsetY < this.centerOffset) {
            this.scrollTo(0, this.centerOffset);
            return;
        }
        int diff = this.centerOffset - offsetY;
        // Within one item of centre the scroll simply moves; further out, whole items become a
        // selection change and the remainder a pixel offset.
        if (offsetY < this.centerOffset + this.itemHeight && offsetY >= this.centerOffset - this.itemHeight) {
            this.scrollTo(0, offsetY);
        } else if (this.itemHeight > 0) {
            // With itemHeight 40, centerOffset 40 and a new position of 130, diff is -90, so this
            // calls updateItems(10, -2): selection two lower and scroll at 50.
            int addItems = -(diff % this.itemHeight);
            int selectionDiff = diff / this.itemHeight;
            this.updateItems(addItems, selectionDiff);
        }
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setSelectionResId(int selectionResId) {
        this.selectionResId = selectionResId;
    }

    public abstract int getItemOffset();

    public SelectionModel getAdapter() {
        return this.adapter;
    }

    /**
     * Copies the row's typeface into the shared itemPaint, then that whole paint onto the row, so
     * every row gets the subclass's size and colour; itemPaint must already exist, which init
     * ensures.
     */
    public void addItemView(ItemHolder holder) {
        TextView itemView = holder.getTextView();
        this.itemViews.add(itemView);
        this.itemPaint.setTypeface(itemView.getTypeface());
        itemView.getPaint().set(this.itemPaint);
        this.itemContainer.addView(holder.getItemView());
    }

    public void addScrollListener(OnWheelChangedListener listener) {
        this.scrollListeners.add(listener);
    }

    /**
     * Cancels queued fling frames; stopFling then returns the state to idle, which snaps and
     * notifies listeners only if a scroll was in progress. The rows are then refilled for the
     * current selection and scrolled to centre.
     */
    public void resetScrollPosition() {
        if (this.flingRunnable != null) {
            Handler handler = this.getHandler();
            if (handler != null) {
                handler.removeCallbacks(this.flingRunnable);
            }

            this.flingRunnable.stopFling();
        }

        this.updateItems(0, 0);
    }

    public Drawable getSelectionDrawable() {
        return this.selectionDrawable;
    }

    public LinearLayout getItemContainer() {
        return this.itemContainer;
    }

    public abstract ItemHolder createItemHolder(LayoutInflater layoutInflater);

    public abstract TextPaint createTextPaint(int textSize);

    public abstract void drawSelection(Canvas canvas);

    public abstract void drawOverlay(Canvas canvas);

    /**
     * onDraw runs before the children are drawn, so the selection highlight and the overlay lie
     * beneath the row views.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.selectionDrawable != null) {
            this.drawSelection(canvas);
        }

        this.drawOverlay(canvas);
    }

    /**
     * Takes over the gesture only once a move passes touchSlop from the down point. A press during
     * a fling leaves touchState at 4 so onTouchEvent can catch the fling, and a lift resets to
     * idle.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int)event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.touchState != 4) {
                    this.touchState = 0;
                    this.touchDownY = y;
                }

                this.lastDragY = Integer.MIN_VALUE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchState == 0 && this.beginDragIfNeeded(y - this.touchDownY)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.touchState = -1;
                this.setScrollState(0);
        }

        return false;
    }

    /**
     * The container is measured at exactly the chosen width before the height is picked, because
     * getDesiredHeight reads the first row's measured height. EXACTLY keeps the given height,
     * AT_MOST takes the smaller of it and the desired height, UNSPECIFIED takes the desired
     * height.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int itemWidth = MeasureSpec.getSize(widthSpec);
        itemWidth = this.measureWidth(itemWidth, widthMode);
        this.itemContainer.setMinimumWidth(itemWidth);
        this.measureChild(this.itemContainer, MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int oldItemHeight = this.itemHeight;
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = this.getDesiredHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, height);
            } else {
                height = desiredHeight;
            }
        }

        this.setMeasuredDimension(itemWidth, height);
        // A new row height changes centerOffset, so the rows are refilled and recentred.
        if (oldItemHeight != this.itemHeight) {
            this.updateItems(0, 0);
        }

    }

    /**
     * Sets itemWidth and extraWidth and returns the width the view is measured with.
     */
    public final int measureWidth(int measuredWidth, int widthMode) {
        this.ensurePaints();
        int itemMaxTextLength = this.getMaxTextLength();
        if (itemMaxTextLength > 0) {
            // Character count times the width of the digit 0, rounded up: 6 characters at 11.3 px
            // give 6 * 12 = 72, before horizontalPadding is added.
            this.itemWidth = (int) ((float) itemMaxTextLength * (float) Math.ceil(Layout.getDesiredWidth("0", this.titlePaint)));
        } else {
            this.itemWidth = 0;
        }

        this.itemWidth += this.horizontalPadding;
        boolean shouldCalculateWeights = true;
        this.extraWidth = 0;
        // Unless the width is EXACTLY, the minimum is the row width plus rightPadding and
        // itemPadding, or the suggested minimum if larger; it is used when unspecified or when an
        // AT_MOST limit leaves room for it.
        if (widthMode != MeasureSpec.EXACTLY) {
            int minWidth = Math.max(this.itemWidth + this.rightPadding + this.itemPadding, this.getSuggestedMinimumWidth());
            if (widthMode != MeasureSpec.AT_MOST || measuredWidth >= minWidth) {
                measuredWidth = minWidth;
                shouldCalculateWeights = false;
            }
        }

        if (shouldCalculateWeights) {
            // Otherwise the row fills what remains after the paddings; with extraWidth reset to 0
            // above, itemWidth becomes that space plus leftPadding, so 300 px with paddings 16, 12
            // and 12 gives 260 + 16 = 276.
            int minWidth = measuredWidth - this.leftPadding - this.rightPadding - this.itemPadding;
            if (minWidth <= 0) {
                this.extraWidth = this.itemWidth = 0;
            }

            if (this.extraWidth > 0) {
                this.itemWidth = (int) ((double) this.itemWidth * minWidth / (this.itemWidth + this.extraWidth));
                this.extraWidth = minWidth - this.itemWidth;
            } else {
                this.itemWidth = minWidth + this.leftPadding;
            }
        }

        return measuredWidth;
    }

    /**
     * centerOffset depends on the view height, so every size change recentres the rows.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.resetScrollPosition();
    }

    /**
     * One VelocityTracker per gesture, recycled on lift or cancel; always returns true so the view
     * keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        event.getX();
        int y = (int)event.getY();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press while not flinging schedules TapRunnable after the tap timeout; a press
                // during a fling catches it by switching straight to dragging, since FlingRunnable
                // quits once touchState is no longer 4.
                if (this.touchState != 4) {
                    this.touchState = 0;
                    if (this.tapRunnable == null) {
                        this.tapRunnable = new TapRunnable();
                    }

                    this.postDelayed(this.tapRunnable, (long)ViewConfiguration.getTapTimeout());
                } else {
                    // During a fling, presses carrying edge flags are not handled.
                    if (event.getEdgeFlags() != 0) {
                        return false;
                    }

                    this.touchState = 3;
                    this.dragOffset = 0;
                    this.setScrollState(1);
                }

                this.touchDownY = y;
                this.lastDragY = Integer.MIN_VALUE;
                break;
            case MotionEvent.ACTION_UP:
                // States 0 to 2 never started dragging, so lifting only resets touchState; a drag
                // released faster than minFlingVelocity starts a fling, otherwise the wheel goes
                // idle and snaps.
                if (this.touchState != 1 && this.touchState != 0 && this.touchState != 2) {
                    if (this.touchState == 3) {
                        VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity is in pixels per second, capped at maxFlingVelocity; it is
                        // negated because a finger moving up gives a negative Y velocity while
                        // scroll Y must grow.
                        velocityTracker.computeCurrentVelocity(1000, (float)this.maxFlingVelocity);
                        int velocity = (int)velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > this.minFlingVelocity) {
                            if (this.flingRunnable == null) {
                                this.flingRunnable = new FlingRunnable();
                            }

                            this.flingRunnable.startFling(-velocity);
                            this.setScrollState(2);
                        } else {
                            this.touchState = -1;
                            this.setScrollState(0);
                        }
                    }
                } else {
                    this.touchState = -1;
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - this.touchDownY;
                // Before a drag starts, moves only test the slop; while dragging, each move
                // scrolls by the change since the previous move, or by the drag distance minus
                // dragOffset on the first one.
                if (this.touchState != 1 && this.touchState != 0 && this.touchState != 2) {
                    if (this.touchState == 3) {
                        if (y != this.lastDragY) {
                            int offsetY = deltaY - this.dragOffset;
                            this.scrollWithinBounds(offsetY, this.lastDragY != Integer.MIN_VALUE ? y - this.lastDragY : offsetY);
                            this.lastDragY = y;
                        }
                    }
                } else {
                    this.beginDragIfNeeded(deltaY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.touchState = -1;
                this.setScrollState(0);
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
        }

        return true;
    }

    /**
     * loadResources runs first because ensurePaints needs the text size, gradient colours and
     * resource ids it sets; a subclass override therefore runs before the subclass constructor
     * body.
     */
    public void init(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        this.touchSlop = viewConfig.getScaledTouchSlop();
        this.minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity() / 6;
        this.loadResources(context.getResources());
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.itemContainer = (LinearLayout)inflater.inflate(LayoutIds.wheel_item_container, null, false);
        this.setFocusable(false);
        this.setFadingEdgeLength(0);
        this.addView(this.itemContainer);
        this.setVerticalScrollBarEnabled(false);
        this.ensurePaints();
        // Stretches the container to the viewport height when its rows are shorter.
        this.setFillViewport(true);
    }

    /**
     * Discards all rows and builds new ones through createItemHolder and addItemView; they hold no
     * item text until updateItems fills them.
     */
    public final void rebuildItems() {
        this.itemContainer.removeAllViews();
        this.itemViews.clear();
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
        // two extra rows beyond the visible ones
        this.visibleCount = this.visibleItems + 2;

        for(int i = 0; i < this.visibleCount; ++i) {
            this.addItemView(this.createItemHolder(inflater));
        }

    }

    /**
     * Base dimensions and drawables; subclasses call this and then override single values.
     * rightPadding starts equal to itemPadding and does not follow later setItemPadding calls.
     */
    public void loadResources(Resources resources) {
        this.setTextSize((int)resources.getDimension(ColorIds.wheel_text_size));
        this.horizontalPadding = (int)resources.getDimension(ColorIds.wheel_horizontal_padding);
        this.itemPadding = (int)resources.getDimension(ColorIds.wheel_item_padding);
        this.rightPadding = this.itemPadding;
        this.leftPadding = (int)resources.getDimension(ColorIds.wheel_left_padding);
        this.gradientColors = new int[]{resources.getColor(ColorRes.wheel_gradient_start),
                resources.getColor(ColorRes.wheel_gradient_end),
                resources.getColor(ColorRes.wheel_gradient_end)};
        this.setBackgroundResId(DrawableIds.wheel_background);
        this.setSelectionResId(DrawableIds.wheel_selection);
    }

    /**
     * Each paint and drawable is created only once, so later changes to textSize, selectionResId
     * or gradientColors do not reach them; called from init and from every measureWidth pass.
     */
    public final void ensurePaints() {
        if (this.titlePaint == null) {
            this.titlePaint = new TextPaint(33);
            this.titlePaint.setTextSize((float)this.textSize);
        }

        if (this.itemPaint == null) {
            this.itemPaint = this.createTextPaint(this.textSize);
        }

        if (this.selectionDrawable == null && this.selectionResId != 0) {
            this.selectionDrawable = AppCompatResources.getDrawable(this.getContext(), this.selectionResId);
        }

        int[] borderColors;
        if (this.topGradient == null) {
            borderColors = this.gradientColors;
            this.topGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, borderColors);
        }

        if (this.bottomGradient == null) {
            borderColors = this.gradientColors;
            this.bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, borderColors);
        }

        // Integer.MAX_VALUE means no background resource
        if (this.backgroundResId != Integer.MAX_VALUE) {
            this.setBackgroundResource(this.backgroundResId);
        }

    }

    /**
     * Only invalidates; the rows keep their texts until updateItems runs, for instance through
     * resetScrollPosition or a size or row-height change.
     */
    public void setAdapter(SelectionModel adapter) {
        this.adapter = adapter;
        this.invalidate();
    }

    /**
     * Rebuilds the rows for the new count; their texts come from the next updateItems.
     */
    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        this.rebuildItems();
        this.invalidate();
    }

    /**
     * Called on every return to idle, even when the selection did not change.
     */
    public void notifyScrolled(int oldSelectedIndex, int newSelectedIndex) {
        Iterator iterator = this.scrollListeners.iterator();

        while(iterator.hasNext()) {
            OnWheelChangedListener listener = (OnWheelChangedListener)iterator.next();
            listener.onWheelChanged(this, oldSelectedIndex, newSelectedIndex);
        }

    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    /**
     * Leaving idle records the starting selection; the change to idle does the snapping work. When the offset from centre exceeds half an item, the
     * selection moves one step and the pixel position stays continuous. With itemHeight 40,
     * centerOffset 60 and scrollY 85, this calls updateItems(-15, -1), which scrolls to 45, and
     * then the view smooth-scrolls to 60.
     */
    public final void setScrollState(int scrollState) {
        if (scrollState != this.scrollState) {
            // The start selection is captured only when leaving idle, so a drag that becomes a
            // fling still reports the selection from before the drag.
            if (this.scrollState == 0 && this.adapter != null) {
                this.scrollStartSelection = this.adapter.getSelection();
            }

            if (scrollState == 0) {
                // snap to the nearest item
                int offset = Math.abs(this.getScrollY() - this.centerOffset);
                int direction = 1;
                // itemHeight >> 1 is half a row; at or below that the wheel only animates back to
                // centre.
                if (offset > this.itemHeight >> 1) {
                    if (this.getScrollY() > this.centerOffset) {
                        direction = -1;
                    }

                    this.updateItems((this.itemHeight - offset) * direction, direction);
                }

                this.notifyScrolled(this.scrollStartSelection, this.adapter != null ? this.adapter.getSelection() : 0);
                this.smoothScrollTo(0, this.centerOffset);
            }

            this.scrollState = scrollState;
        }

    }

    /**
     * Moves the selection by selectionDiff, re-renders the rows and scrolls to centerOffset +
     * offset. Row r shows item selection - r + getItemOffset(), or an empty string outside 0 to
     * getCount() - 1.
     */
    public final void updateItems(int offset, int selectionDiff) {
        this.centerOffset = (this.itemHeight * this.visibleCount - this.getHeight()) / 2;
        int end = this.visibleCount;
        int start;
        if (selectionDiff != 0) {
            // NumberUtils.clamp bounds the new selection by 0 and getCount(); diff is the move
            // that actually happened after that.
            int newSelection = NumberUtils.clamp(this.adapter.getSelection() + selectionDiff, 0, this.adapter.getCount());
            int diff = newSelection - this.adapter.getSelection();
            this.adapter.setSelection(newSelection);
            // With 7 rows and diff 2, rows 6 down to 2 take the texts of rows 4 down to 0, then
            // rows 0 and 1 get new items.
            if (diff > 0) {
                // shift existing texts and refill only the rows that were vacated
                end = Math.min(diff, this.visibleCount);

                for(int i = this.visibleCount - 1; i >= end; --i) {
                    TextView itemView = (TextView)this.itemViews.get(i);
                    itemView.getText();
                    itemView.setText(((TextView)this.itemViews.get(i - diff)).getText());
                    itemView.requestLayout();
                }

                start = 0;
            } else if (diff < 0) {
                start = Math.max(0, this.visibleCount + diff);

                for(int i = 0; i < start; ++i) {
                    TextView itemView = (TextView)this.itemViews.get(i);
                    itemView.getText();
                    itemView.setText(((TextView)this.itemViews.get(i - diff)).getText());
                    itemView.requestLayout();
                }
            } else {
                start = 0;
            }
        } else {
            start = 0;
        }

        // With no selection change, or one clamped to nothing, every row is refilled.
        int selection = this.adapter.getSelection();
        int itemOffset = this.getItemOffset();

        for(; start < end; ++start) {
            int index = selection - start + itemOffset;
            String text;
            if (index >= 0 && index < this.adapter.getCount()) {
                text = this.adapter.getItem(index);
            } else {
                text = "";
            }

            TextView itemView = (TextView)this.itemViews.get(start);
            itemView.getText();
            itemView.setText(text);
            itemView.requestLayout();
        }

        this.scrollTo(0, this.centerOffset + offset);
    }

    /**
     * Counts as a drag only when the distance strictly exceeds touchSlop. The starting delta is
     * kept as dragOffset, and parents are told not to intercept so an enclosing scrolling view
     * cannot take the gesture.
     */
    public final boolean beginDragIfNeeded(int delta) {
        if (Math.abs(delta) > this.touchSlop) {
            this.touchState = 3;
            this.dragOffset = delta;
            this.setScrollState(1);
            this.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return false;
        }
    }

    public int getVisibleItemCount() {
        return this.visibleCount;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * getItemView returns the textView field, the view added to the container and given click
     * listeners; getTextView returns the itemView field, whose text and paint the wheel sets. The
     * one-argument form uses one view for both.
     */
    public static class ItemHolder {
        public final TextView itemView;
        public final View textView;

        public ItemHolder(TextView itemView) {
            this(itemView, itemView);
        }

        public ItemHolder(TextView itemView, View textView) {
            this.itemView = itemView;
            this.textView = textView;
        }

        public View getItemView() {
            return this.textView;
        }

        public TextView getTextView() {
            return this.itemView;
        }
    }

    /**
     * Turns a Scroller fling into per-frame pixel deltas for scrollWithinBounds, reposting itself
     * until the scroller finishes.
     */
    public class FlingRunnable implements Runnable {
        public int targetY;
        public Scroller scroller;

        public FlingRunnable() {
            this.scroller = new Scroller(WheelView.this.getContext());
        }

        public final void stopFling() {
            WheelView.this.touchState = -1;
            WheelView.this.setScrollState(0);
        }

        public void startFling(int velocity) {
            // The scroller runs within 0 to Integer.MAX_VALUE, so a negative velocity starts at
            // the top of that range to have room to fall and a positive one starts at 0.
            this.targetY = velocity < 0 ? Integer.MAX_VALUE : 0;
            this.scroller.fling(0, this.targetY, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            WheelView.this.touchState = 4;
            WheelView.this.post(this);
        }

        @Override
        public void run() {
            // Stops once a touch or reset has moved touchState off 4.
            if (WheelView.this.touchState != 4) {
                return;
            }

            Scroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Delta is last position minus current, so the Scroller moving from 0 to 30 gives -30,
            // which scrollWithinBounds turns into 30 px more scroll.
            int delta = this.targetY - y;
            // move at most one view height per frame
            if (delta > 0) {
                delta = Math.min(WheelView.this.getHeight(), delta);
            } else {
                delta = Math.max(-WheelView.this.getHeight(), delta);
            }

            WheelView.this.scrollWithinBounds(delta, delta);
            if (more) {
                WheelView.this.invalidate();
                this.targetY = y;
                WheelView.this.post(this);
            } else {
                // stopFling returns to idle, which snaps to the nearest row and notifies
                // listeners.
                this.stopFling();
            }

        }
    }

    /**
     * After the tap timeout, a press that has not begun dragging moves from state 0 through 1 to
     * 2; the move and lift handlers treat all three as not dragging.
     */
    public final class TapRunnable implements Runnable {
        @Override
        public void run() {
            if (WheelView.this.touchState == 0) {
                WheelView.this.touchState = 1;
                WheelView.this.touchState = 2;
            }

        }
    }
}
