/*
 * A wheel whose rows are plain text views sharing one click listener, and which marks the row
 * whose text equals selectedText, both with a drawn highlight and in every row's accessibility
 * description. It replaces the base wheel's text size, item padding and selection drawable with
 * its own, applies no background resource and draws no overlay.
 */
package zenralio.shared.ui.component;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.resources.AndroidResources;
import palette.Palette;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

public class SelectableWheelView extends WheelView {
    public static final int TEXT_SIZE = AndroidResources.getDimensionPixelSize(ColorIds.selectable_wheel_text_size);
    public final View.OnClickListener clickListener;
    public String selectedText;

    public SelectableWheelView(ViewGroup container, View.OnClickListener listener, String selectedText) {
        super(container.getContext());
        this.clickListener = listener;
        this.selectedText = selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public int getSpacingRes() {
        return DrawableIds.selectable_wheel_spacing;
    }

    @Override
    public void addItemView(ItemHolder holder) {
        super.addItemView(holder);
        // Rows are created through rebuildItems, so each one gets the listener as it is added.
        holder.getItemView().setOnClickListener(this.clickListener);
    }

    @Override
    public int getItemOffset() {
        // visibleCount minus 2 equals visibleItems, so with 5 visible items row 0 shows selection
        // + 5 and row 6 shows selection - 1.
        return this.getVisibleItemCount() - 2;
    }

    @Override
    public ItemHolder createItemHolder(LayoutInflater inflater) {
        TextView textView = (TextView) inflater.inflate(LayoutIds.wheel_item_text, null, false);
        return new ItemHolder(textView);
    }

    @Override
    public TextPaint createTextPaint(int textSize) {
        TextPaint itemPaint = new TextPaint(5);
        itemPaint.setTextSize((float)textSize);
        itemPaint.setColor(Palette.wheelTextColor);
        return itemPaint;
    }

    /**
     * Texts are compared with equals, so the highlight follows the row text rather than the
     * adapter selection; when several rows match, the last one is highlighted.
     */
    @Override
    public void drawSelection(Canvas canvas) {
        TextView selectedView = null;
        for (TextView itemView : (List<TextView>) this.getItemViews()) {
            if (itemView.getText().equals(this.selectedText)) {
                itemView.setContentDescription(itemView.getText() + " " + AndroidResources.getString(StringIds.wheel_item_selected));
                selectedView = itemView;
            } else {
                itemView.setContentDescription(itemView.getText() + " " + AndroidResources.getString(StringIds.wheel_item_not_selected));
            }
        }

        if (selectedView != null) {
            int[] coords = new int[2];
            selectedView.getLocationOnScreen(coords);
            int top = selectedView.getTop();
            Drawable selection = this.getSelectionDrawable();
            // Top and height are relative to the item container, which sits at the top of the
            // scrolled content the canvas draws, so the highlight moves with its row.
            selection.setBounds(0, top, this.getWidth(), top + selectedView.getHeight());
            selection.draw(canvas);
        }

    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    /**
     * Runs from the base constructor before this class's fields are assigned, so it must not read
     * clickListener or selectedText; Integer.MAX_VALUE as background id makes ensurePaints skip
     * setBackgroundResource.
     */
    @Override
    public void loadResources(Resources resources) {
        super.loadResources(resources);
        this.setTextSize(TEXT_SIZE);


        this.setBackgroundResId(Integer.MAX_VALUE);

        this.setSelectionResId(this.getSpacingRes());

        this.setItemPadding(AndroidResources.getDimensionPixelSize(ColorIds.selectable_wheel_item_padding));
    }
}
