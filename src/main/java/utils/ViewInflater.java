package utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

/**
 * Small helpers for list screens: inflating rows, moving rows, reading JSON into model classes.
 */
public final class ViewInflater {
   private static final Gson s_gson = new Gson();

   private ViewInflater() {
   }

   public static View inflate(ViewGroup parent, int layoutId, boolean attachToRoot) {
      return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
   }

   /** Inflates a row for the parent, not attached to it. */
   public static View inflate(ViewGroup parent, int layoutId) {
      return inflate(parent, layoutId, false);
   }

   public static View inflateLayout(ViewGroup parent, int layoutId, boolean attachToRoot) {
      return inflate(parent, layoutId, attachToRoot);
   }

   /** Moves the item at from to position to; the others shift. Out-of-range positions do nothing. */
   public static <T> void moveItem(List<T> items, int from, int to) {
      if (items == null || from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
         return;
      }
      T item = items.remove(from);
      items.add(to, item);
   }

   public static <T> void moveListItem(List<T> items, int from, int to) {
      moveItem(items, from, to);
   }

   public static <T> T parseJson(String json, Class<T> type) {
      return s_gson.fromJson(json, type);
   }

   public static <T> T fromJson(String json, Class<T> type) {
      return s_gson.fromJson(json, type);
   }

   /** Table header rows: not focusable and drawn without the scroll edge effect. */
   public static void applyHeaderStyle(RecyclerView header) {
      header.setNestedScrollingEnabled(false);
      header.setOverScrollMode(View.OVER_SCROLL_NEVER);
      header.setFocusable(false);
   }

   /** Adds code=value to the values of filterId, creating the entry in order of first use. */
   public static void addFilterValue(Map<String, Map<String, String>> filters, String filterId, Object code, String value) {
      Map<String, String> values = filters.get(filterId);
      if (values == null) {
         values = new LinkedHashMap<>();
         filters.put(filterId, values);
      }
      values.put(String.valueOf(code), value);
   }
}
