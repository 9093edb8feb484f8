/*
 * Handles list tags passed to an Html.TagHandler so that ordered list items get numbers instead of
 * bullets. handleTag sends opening and closing li and ol tags to four hooks. ListTagHandler uses
 * only the ol hooks: opening a list puts a zero-length marker span at the end of the text built so
 * far. Closing it takes the last marker and replaces each BulletSpan starting at or after the
 * marker with a NumberedLeadingMarginSpan, counting from 1. Other tags are ignored.
 */
package zenralio.shared.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import app.resources.ids.DimenIds;

import org.xml.sax.XMLReader;

public abstract class HtmlListTagHandler implements Html.TagHandler {

    /**
     * Carries no data; only its span position matters, read when an ordered list closes.
     */
    public static class ListItemMarker {

    }
    /**
     * Alias of findLastSpan.
     */
    public static Object findSpan(Spanned spanned, Class clazz) {
        return findLastSpan(spanned, clazz);
    }

    /**
     * Alias of appendSpan.
     */
    public static void attachSpan(Editable editable, Object spanToAttach) {
        appendSpan(editable, spanToAttach);
    }

    /**
     * Implements only the ordered-list hooks; the list-item hooks stay empty.
     */
    public static class ListTagHandler extends HtmlListTagHandler {


        public ListTagHandler(int indent) {
            super(indent);
        }

        @Override
        public void onCloseListItem(Editable editable) {

        }

        @Override
        public void onCloseOrderedList(Editable editable) {
            // Takes the marker that getSpans returns last and removes it, so each closing ol
            // consumes one marker. A close with no marker changes nothing.
            Object listItemMarker = findSpan(editable, ListItemMarker.class);

            if (listItemMarker != null) {
                int listItemStartPos = editable.getSpanStart(listItemMarker);
                editable.removeSpan(listItemMarker);

                int listItemNumber = 1;
                BulletSpan[] bulletSpans = editable.getSpans(0, editable.length(), BulletSpan.class);

                // Step back to the first bullet that belongs to this list
                int bulletIndex = bulletSpans.length - 1;
                // Walks back from the last bullet while bullets start at or after the marker.
                // Example: marker at 10 and bullets at 0, 12 and 20 stop the walk at index 0, so
                // the bullets at 12 and 20 become "1." and "2.".
                while ((bulletIndex >= 0) && (editable.getSpanStart(bulletSpans[bulletIndex]) >= listItemStartPos)) {
                    bulletIndex -= 1;
                }

                // Replace each bullet of this list with a numbered margin
                for (int i = bulletIndex + 1; i < bulletSpans.length; i++, listItemNumber += 1) {
                    BulletSpan bulletSpan = bulletSpans[i];
                    int spanStart = editable.getSpanStart(bulletSpan);
                    int spanEnd = editable.getSpanEnd(bulletSpan);
                    editable.removeSpan(bulletSpan);
                    // The number span takes the bullet's exact range, so its label is drawn on the
                    // line where that item's text begins.
                    NumberedLeadingMarginSpan numberSpan = new NumberedLeadingMarginSpan(indent);
                    numberSpan.setNumber(listItemNumber);
                    editable.setSpan(numberSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        @Override
        public void onOpenListItem(Editable editable) {

        }

        @Override
        public void onOpenOrderedList(Editable editable) {
            attachSpan(editable, new ListItemMarker());
        }
    }

    /**
     * The list_indent dimension in pixels becomes the leading margin of every numbered item.
     */
    public static HtmlListTagHandler createForActivity(Activity activity) {
        int indent = activity.getResources().getDimensionPixelSize(DimenIds.list_indent);
        return new ListTagHandler(indent);
    }

    public static Object findLastSpan(Spanned spanned, Class clazz) {
        Object[] spans = spanned.getSpans(0, spanned.length(), clazz);
        // Returns null when no span of that class exists.
        return (spans.length == 0)
                ? null
                : spans[spans.length - 1];
    }

    public static void appendSpan(Editable editable, Object span) {
        // Zero-length span at the current end of the text.
        editable.setSpan(span, editable.length(), editable.length(), Spanned.SPAN_POINT_POINT);
    }

    public final int indent;

    /**
     * The float is truncated toward zero, so 24.7 becomes 24.
     */
    public HtmlListTagHandler(float indent) {
        this.indent = (int)indent;
    }

    public abstract void onCloseListItem(Editable editable);
    public abstract void onCloseOrderedList(Editable editable);
    public abstract void onOpenListItem(Editable editable);
    public abstract void onOpenOrderedList(Editable editable);

    public final void handleOpenTag(String tag, Editable editable) {
        // Tags match ignoring case, so OL and ol act alike.
        if (tag.equalsIgnoreCase("li")) {
            onOpenListItem(editable);
        } else if (tag.equalsIgnoreCase("ol")) {
            onOpenOrderedList(editable);
        }
    }

    public final void handleCloseTag(String tag, Editable editable) {
        if (tag.equalsIgnoreCase("li")) {
            onCloseListItem(editable);
        } else if (tag.equalsIgnoreCase("ol")) {
            onCloseOrderedList(editable);
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            handleOpenTag(tag, output);
        } else {
            handleCloseTag(tag, output);
        }
    }
}
