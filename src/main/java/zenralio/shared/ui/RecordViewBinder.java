/*
 * Binds a Record onto three subclass-supplied lists of TextViews and restyles them by a numeric
 * status code. updateRecord is the entry point. bindContent writes the label into the state views,
 * and the route code and tooltip text into the neutral and positive views, skipping views whose
 * text already matches. bindStatus then restyles the state views and tints the other two lists by
 * whether the route code counts as negative. Codes 1, 5 and 6 are active: entering one saves each
 * view's own colors and background, and leaving one restores them.
 */
package zenralio.shared.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.resources.ids.AttrIds;

import zenralio.shared.util.BaseUIUtil;

import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import utils.PrefixedLogger;

import logging.AppLogger;

public abstract class RecordViewBinder {
	public final AppLogger logger;
    /**
     * These defaults are shared by all state views and overwritten on each applyState. They are
     * used only when a view has no saved entry.
     */
    public Drawable defaultBackground;
    public ColorStateList defaultTextColors;
    /**
     * Weak keys let views be collected without being removed here.
     */
    private final Map<TextView, Drawable> savedBackgrounds = new WeakHashMap<>();
    private final Map<TextView, ColorStateList> savedTextColors = new WeakHashMap<>();
    public final int colorNeutral;
    public final int colorPositive;
    public final int colorState1;
    abstract public List<TextView> getNeutralViews();

    abstract public List<TextView> getPositiveViews();

    public int currentState;
    public final int colorState5Background;
    public final int colorState5Text;
    public final int colorState6;
    abstract public List<TextView> getStateViews();
	
	public abstract String getLogTag();

    public RecordViewBinder(View view) {
        // The value -1 is not an active state, so the first active code always saves each view's
        // original look.
        currentState = -1;
        // getLogTag runs while the subclass is still being constructed, so it must not depend on
        // subclass fields.
        logger = new PrefixedLogger(getLogTag() + "@" + hashCode());
        
		// The theme colors are resolved once here and reused for every bind.
		colorNeutral = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorNeutral);
        colorPositive = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorPositive);
        colorState1 = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorState1);
        colorState6 = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorState6);
        colorState5Text = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorState5Text);
        colorState5Background = BaseUIUtil.getCachedColor(view.getContext(),AttrIds.colorState5Background);
    }

    /**
     * Drops null entries, so (a, null, b) gives [a, b], and a null array gives an empty list.
     */
    public static List nonNullViews(TextView... textViews) {
        List<TextView> list = new ArrayList<>();
        if (textViews != null) {
            for (TextView textView : textViews) {
                if (textView != null) {
                    list.add(textView);
                }
            }
        }
        return list;
    }

    /** The given views without the null ones, typed for the view lists of subclasses. */
    public static List<TextView> fieldsAsList(TextView... textViews) {
        return nonNullViews(textViews);
    }

    public static void setTextColorA(int color, TextView view) {
        view.setTextColor(color);
    }

    public static void setTextColorB(int color, TextView view) {
        view.setTextColor(color);
    }

    public static boolean isTextDifferent(String text, TextView view) {
        return ! view.getText().equals(text);
    }

    public static boolean isTextDifferentAlt(String text, TextView view) {
        return ! view.getText().equals(text);
    }

    /**
     * Unlike the two checks above, this compares plain strings, so spans on either side are
     * ignored.
     */
    public static boolean isSequenceDifferent(CharSequence sequence, TextView view) {
        return ! view.getText().toString().equals(sequence.toString());
    }

    public void updateFromRecord(Record record) {
        // The status code is derived from the record and its company name, and then drives both
        // content and styling.
        updateRecord(record, BaseUIUtil.getRecordStatusCode(record, record.getCompanyName(), false));
    }

    public final void bindFormatted(CharSequence sequence, Record record, TextView view) {
        // The text is formatted with the record's base count before the change check.
        setTextIfChanged(view, BaseUIUtil.formatSuperscriptTail(sequence, record.getBaseCount()));
    }

    public void tintAll(int color) {
        getNeutralViews().forEach(textView -> setTextColorA(color, textView));
        getPositiveViews().forEach(textView -> setTextColorB(color, textView));
    }

    /**
     * Neutral views receive the route code formatted with the base count, but the change filter
     * compares them against the raw route code.
     */
    public void bindText(Record record) {
        String routeCode = record.getRouteCode();
        CharSequence formatted = BaseUIUtil.formatSuperscriptTail(routeCode, record.getBaseCount());
        getNeutralViews().stream()
                .filter(textView -> isTextDifferent(routeCode, textView))
                .forEach(textView -> setFormattedText(formatted, textView));
        // The positive views show the tooltip text after formatPhone.
        String formattedPhone = formatPhone(record.getTooltipText());
        getPositiveViews().stream()
                .filter(textView -> isTextDifferentAlt(formattedPhone, textView))
                .forEach(textView -> setPhoneText(formattedPhone, textView));
    }

    public void bindAmount(Record record, int statusCode) {
        // A null label becomes an empty string, which clears the state views. The label is
        // formatted by status here and again with the base count in bindFormatted.
        CharSequence label = formatAmount(statusCode, record.getLabel());
        getStateViews().stream().
                filter(textView -> isSequenceDifferent(label, textView))
                .forEach(textView -> bindFormatted(label, record, textView));
    }

    public void applyHighlight(Record record) {
        // Route codes that isNegativeValue accepts tint both lists with colorPositive; all other
        // route codes tint them with colorNeutral.
        int baseColor = BaseUIUtil.isNegativeValue(record.getRouteCode()) ? colorPositive : colorNeutral;
        tintAll(baseColor);
    }

    public final boolean isActiveState(int state) {
        return (state == 1 || state == 6 || state == 5);
    }

    /**
     * currentState still holds the previous code here. Going from -1 to 5 saves the view's look,
     * then applies the state-5 text and background. Going from 5 to 6 saves nothing and applies
     * colorState6 over the saved background. Going from 6 to 0 restores the saved look. Between
     * two inactive codes, such as 0 to 2, only the shared defaults change and the view is left as
     * it is.
     */
    public final void applyState(int statusCode, TextView textView) {
        boolean currentActive = isActiveState(currentState);
        boolean newActive = isActiveState(statusCode);
        if (currentActive && ! newActive) {
            textView.setTextColor(savedTextColors.getOrDefault(textView, defaultTextColors));
            textView.setBackground(savedBackgrounds.getOrDefault(textView, defaultBackground));
        } else {
            if (! currentActive && newActive) {
                savedTextColors.put(textView, textView.getTextColors());
                savedBackgrounds.put(textView, textView.getBackground());
            }
            defaultTextColors = savedTextColors.getOrDefault(textView, defaultTextColors);
            defaultBackground = savedBackgrounds.getOrDefault(textView, defaultBackground);
            if (statusCode == 1) {
                // State 1 keeps the view's saved text colors and changes only the background.
                textView.setTextColor(defaultTextColors);
                textView.setBackground(new ColorDrawable(colorState1));
            } else if (statusCode == 5) {
                textView.setTextColor(colorState5Text);
                textView.setBackground(new ColorDrawable(colorState5Background));
            } else if (statusCode == 6) {
                textView.setTextColor(colorState6);
                textView.setBackground(defaultBackground);
            }
        }
    }

    public AppLogger getLogger() {
        return logger;
    }

    public void applyStateToAll(int statusCode) {
        // Skipped when the code has not changed, because currentState is compared before
        // updateRecord stores the new one.
        if (currentState != statusCode) {
            getStateViews().forEach(textView -> applyState(statusCode, textView));
        }
    }

    public CharSequence formatAmount(int statusCode, String label) {
        return label != null ? BaseUIUtil.getFormattedLabel(statusCode, label) : "";
    }

    public void bindStatus(Record record, int statusCode) {
        applyStateToAll(statusCode);
        applyHighlight(record);
    }

    public void bindContent(Record record, int statusCode) {
        bindAmount(record, statusCode);
        bindText(record);
    }

    public final void setFormattedText(CharSequence formatted, TextView textView) {
        setTextSafelyAlt(textView, formatted);
    }

    public final void setPhoneText(String phone, TextView textView) {
        setTextSafely(textView, phone);
    }

    public void updateRecord(Record record, int statusCode) {
        bindContent(record, statusCode);
        bindStatus(record, statusCode);
        // This must come after bindStatus, because applyState reads currentState as the previous
        // code to decide whether to save or restore.
        currentState = statusCode;
    }

    public String formatPhone(String value) {
        // A leading digit gets a plus sign: "12345" becomes "+12345". A "+1" value is left
        // unchanged, and null or empty is returned as it is.
        return value == null || value.isEmpty() ? value : (! Character.isDigit(value.charAt(0)) ? value : "+" + value);
    }

	public void setTextIfChanged(TextView view, CharSequence sequence) {
        // The comparison uses the sequence before it is wrapped by wrapTextForDirection.
        if (! view.getText().equals(sequence)) {
            view.setText(BaseUIUtil.wrapTextForDirection(sequence));
        }
    }

	public void setTextSafelyAlt(TextView view, CharSequence sequence) {
		// Always sets the text, with no change check.
		view.setText(BaseUIUtil.wrapTextForDirection(sequence));
	}

    public void setTextSafely(TextView view, CharSequence sequence) {
        view.setText(BaseUIUtil.wrapTextForDirection(sequence));
    }
}
