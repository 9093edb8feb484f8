/*
 * Builds one ToggleButton per item and spreads the buttons in order over one or more containers.
 * Each button is tagged with its item; a click checks every button whose tag equals the clicked
 * item, unchecks the rest and then tells the host. The label formatter is chosen from the first
 * item's type and cast to every item, so items are expected to share that type. ItemKind items get
 * icon-only buttons for three known kinds.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import zenralio.shared.chart.ChartSettingsDialog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import t8.ItemKind;

import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;

import app.resources.AndroidResources;

public class ToggleGroup {
   public static final LabelFormatter integerFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         // The integer is read as a string resource id, not printed as a number.
         return this.formatInteger((Integer)obj);
      }

      public String formatInteger(Integer value) {
         return AndroidResources.getString(value);
      }
   };
   public static final LabelFormatter stringFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         return this.formatString((String)obj);
      }

      public String formatString(String value) {
         return value;
      }
   };
   public static final LabelFormatter typeFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         return this.formatType((ItemKind)obj);
      }

      public String formatType(ItemKind eType) {
         return eType.getLabel();
      }
   };
   public static final LabelFormatter chartOptionFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         return this.formatOption((ChartSettingsDialog.ChartOption)obj);
      }

      public String formatOption(ChartSettingsDialog.ChartOption enumChartOption) {
         return enumChartOption.getLabel();
      }
   };
   public static final LabelFormatter chartChoiceFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         return this.formatChoice((ChartSettingsDialog.ChartChoice)obj);
      }

      public String formatChoice(ChartSettingsDialog.ChartChoice enumChartChoice) {
         return enumChartChoice.getLabel();
      }
   };
   public static final LabelFormatter toStringFormatter = new LabelFormatter() {
      @Override
      public String format(Object obj) {
         return obj.toString();
      }
   };
   public final ToggleHost host;
   public final ViewGroup[] containers;
   public final int textSize;
   public final boolean useIcons;
   /**
    * Stays toString unless the first item matches a known type.
    */
   public LabelFormatter formatter;
   public final List items;
   /**
    * Weight 1 on every button lets them share a container's space equally.
    */
   public final LinearLayout.LayoutParams buttonParams;
   public final View.OnClickListener clickListener;

   public ToggleGroup(ToggleHost host, int textSize, ViewGroup container, boolean useIcons, Object... items) {
      this(host, textSize, new ViewGroup[]{container}, useIcons, items);
   }

   public ToggleGroup(ToggleHost host, int textSize, ViewGroup[] containers, boolean useIcons, Object... items) {
      this.formatter = toStringFormatter;
      this.buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
      this.items = new LinkedList();
      this.clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Object id = v.getTag();
            // Checking happens before the host is told, so the host sees the new state.
            ToggleGroup.this.checkItem(id);
            ToggleGroup.this.host.onToggle(id);
         }
      };
      this.host = host;
      this.containers = containers;
      this.textSize = textSize;
      this.useIcons = useIcons;
      // With no items the toString formatter is kept and the loop below adds nothing.
      if (items != null && items.length > 0) {
         Object item1 = items[0];
         if (item1 instanceof Integer) {
            this.formatter = integerFormatter;
         } else if (item1 instanceof String) {
            this.formatter = stringFormatter;
         } else if (item1 instanceof ItemKind) {
            this.formatter = typeFormatter;
         } else if (item1 instanceof ChartSettingsDialog.ChartOption) {
            this.formatter = chartOptionFormatter;
         } else if (item1 instanceof ChartSettingsDialog.ChartChoice) {
            this.formatter = chartChoiceFormatter;
         }
      }

      LayoutInflater inflater = LayoutInflater.from(host.context());
      int current = 0;
      // Example: 5 items over 2 containers give 3 per container, so items 0–2 go in the first and
      // 3–4 in the second.
      int items_per_container = (int)Math.ceil((double)items.length / (double)containers.length);

      // Items are spread evenly over the containers in order
      for(int i = 0; i < items.length; ++i) {
         // Moving on at most once per item is enough because each item crosses at most one
         // boundary.
         if (i >= items_per_container * (current + 1)) {
            ++current;
         }

         ToggleButton tb = this.createButton(inflater, items[i]);
         this.items.add(items[i]);
         containers[current].addView(tb, this.buttonParams);
      }

   }

   public static ToggleHost getHost(ToggleGroup toggleGroup) {
      return toggleGroup.host;
   }

   public final ToggleButton createButton(LayoutInflater inflater, Object item) {
      ToggleButton tb = (ToggleButton)inflater.inflate(LayoutIds.toggleButton, null);
      // Compared by identity, since the formatter is set to one of the shared instances.
      if (this.formatter == typeFormatter) {
         ItemKind eType = (ItemKind)item;
         String typeName = eType.getKey();
         StateListDrawable stateDrawable = null;
         // Kinds are matched by key; any other kind keeps the inflated button with no label set.
         if (typeName.equals(ItemKind.PRIMARY.getKey())) {
            stateDrawable = this.createStateDrawable(this.useIcons ? DrawableIds.primaryIconChecked : DrawableIds.primaryChecked, DrawableIds.primaryUnchecked);
         } else if (typeName.equals(ItemKind.SECONDARY.getKey())) {
            stateDrawable = this.createStateDrawable(this.useIcons ? DrawableIds.secondaryIconChecked : DrawableIds.secondaryChecked, DrawableIds.secondaryUnchecked);
         } else if (typeName.equals(ItemKind.TERTIARY.getKey())) {
            stateDrawable = this.createStateDrawable(this.useIcons ? DrawableIds.tertiaryIconChecked : DrawableIds.tertiaryChecked, DrawableIds.tertiaryUnchecked);
         }

         if (stateDrawable != null) {
            // Background, text and padding are cleared so only the state drawable above the text
            // shows.
            tb.setBackgroundDrawable(null);
            tb.setTextSize(0.0F);
            tb.setTextOn("");
            tb.setTextOff("");
            tb.setPadding(0, 0, 0, 0);
            tb.setCompoundDrawablesWithIntrinsicBounds(null, stateDrawable, null, null);
         }
      } else {
         // A text size of 0 or less keeps the size from the inflated layout.
         if (this.textSize > 0) {
            tb.setTextSize((float)this.textSize);
         }

         // On and off text are the same, so the label does not change with the checked state.
         tb.setTextOn(this.formatter.format(item));
         tb.setTextOff(this.formatter.format(item));
      }

      // The tag is how the click listener and checkItem find this button's item.
      tb.setTag(item);
      tb.setOnClickListener(this.clickListener);
      return tb;
   }

   public final StateListDrawable createStateDrawable(int checkedResId, int uncheckedResId) {
      StateListDrawable drawable = new StateListDrawable();
      // StateListDrawable uses the first matching entry, so the given state comes first and the
      // empty state set last serves as the fallback for every other state.
      drawable.addState(new int[]{16842912}, AndroidResources.getDrawable(checkedResId));
      drawable.addState(new int[0], AndroidResources.getDrawable(uncheckedResId));
      return drawable;
   }

   /**
    * obj must be non-null since equals is called on it; with duplicate items, findViewWithTag
    * updates only the first matching button in each container.
    */
   public void checkItem(Object obj) {
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         ViewGroup[] groups = this.containers;
         int count = groups.length;

         for(int index = 0; index < count; ++index) {
            ViewGroup container = groups[index];
            ToggleButton tb = (ToggleButton)container.findViewWithTag(item);
            if (tb != null) {
               tb.setChecked(obj.equals(item));
            }
         }
      }

   }

   public interface LabelFormatter {
      String format(Object value);
   }

   /**
    * context() supplies the inflater for the buttons, and onToggle receives the clicked item after
    * the check state is updated.
    */
   public interface ToggleHost {
      void onToggle(Object item);

      Context context();
   }
}
