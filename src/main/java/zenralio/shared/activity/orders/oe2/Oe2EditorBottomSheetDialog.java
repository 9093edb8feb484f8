package zenralio.shared.activity.orders.oe2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.resources.AndroidResources;

import zenralio.app.R;

import java.util.List;

import app.contracts2.SecurityType;

import orders.Order;
import orders.OrderForm;
import zenralio.shared.activity.orders.OrderParamValueHolder;

import orderform.EditorTypeArgs;
import orderform.OrderFormView;

/**
 * The impact ticket's editor panel, shown at the bottom of the ticket while one of its rows is
 * edited: which row, the ticket's validation message, and buttons to go on to the next row or to be
 * done. It lives under one tag in the activity's fragment manager; the static calls reach it there.
 */
public class Oe2EditorBottomSheetDialog extends Fragment {
    public static final String TAG = "OrderEntryEditorBottomSheetDialog";
    private static final String ARGS = "oe2.editor.args";

    private OrderFormView m_listener;
    private Oe2EditorType m_editorType;
    private boolean m_enabled = true;
    private TextView m_title;
    private TextView m_message;
    private Button m_next;
    private LinearLayout m_choices;

    public static Oe2EditorBottomSheetDialog newInstance(EditorTypeArgs args) {
        Oe2EditorBottomSheetDialog sheet = new Oe2EditorBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS, args);
        sheet.setArguments(bundle);
        return sheet;
    }

    private static Oe2EditorBottomSheetDialog find(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
        return fragment instanceof Oe2EditorBottomSheetDialog ? (Oe2EditorBottomSheetDialog) fragment : null;
    }

    /** Closes the panel; true when there was one to close. */
    public static boolean dismissEditor(Activity activity) {
        Oe2EditorBottomSheetDialog sheet = find(activity);
        if (sheet != null) {
            sheet.dismiss();
            return true;
        }
        return false;
    }

    public static void updateEstimateLabel(Activity activity) {
        refresh(activity, null);
    }

    public static void updateFromRecord(FragmentActivity activity) {
        refresh(activity, null);
    }

    public static void updateEditor(FragmentActivity activity, Oe2EditorType type) {
        refresh(activity, type);
    }

    public static void valueChangedByField(FragmentActivity activity, Oe2EditorType type) {
        refresh(activity, type);
    }

    /** Takes input for the row of that type, or not (a locked row). */
    public static void enableEditor(FragmentActivity activity, boolean enable, Oe2EditorType type) {
        Oe2EditorBottomSheetDialog sheet = find(activity);
        if (sheet != null && sheet.m_editorType == type) {
            sheet.m_enabled = enable;
            sheet.bind();
        }
    }

    /** Shows the panel again when it is open (on the row of that type, when a type is given). */
    private static void refresh(Activity activity, Oe2EditorType type) {
        Oe2EditorBottomSheetDialog sheet = find(activity);
        if (sheet != null && (type == null || type == sheet.m_editorType)) {
            sheet.bind();
        }
    }

    /** The ticket the panel edits. */
    public void modifiedValueListener(OrderFormView listener) {
        m_listener = listener;
    }

    /** Moves the panel (and the input) to the row of another type. */
    public void updateEditorType(Oe2EditorType type) {
        m_editorType = type;
        if (m_listener != null) {
            m_listener.focusEditor(type);
        }
        bind();
    }

    /** Goes on to the ticket's next row; after the last one the panel closes. */
    public void requestNextEditor() {
        List editors = m_listener != null ? m_listener.getVisibleEditors() : null;
        int index = editors != null ? editors.indexOf(m_editorType) : -1;
        if (editors != null && index >= 0 && index + 1 < editors.size()) {
            updateEditorType((Oe2EditorType) editors.get(index + 1));
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (m_listener != null) {
            m_listener.clearFocus();
        }
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object args = getArguments() != null ? getArguments().getSerializable(ARGS) : null;
        if (m_editorType == null && args instanceof EditorTypeArgs) {
            m_editorType = ((EditorTypeArgs) args).getEditorType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        m_title = new TextView(inflater.getContext());
        m_message = new TextView(inflater.getContext());
        m_choices = new LinearLayout(inflater.getContext());
        m_choices.setOrientation(LinearLayout.VERTICAL);
        m_next = new Button(inflater.getContext());
        m_next.setText(AndroidResources.getString(R.string.NEXT));
        m_next.setOnClickListener(v -> requestNextEditor());
        Button done = new Button(inflater.getContext());
        done.setText(AndroidResources.getString(R.string.DONE));
        done.setOnClickListener(v -> dismiss());
        panel.addView(m_title);
        panel.addView(m_message);
        panel.addView(m_choices);
        panel.addView(m_next);
        panel.addView(done);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (m_listener != null && m_editorType != null) {
            m_listener.focusEditor(m_editorType);
        }
        bind();
    }

    private void bind() {
        if (m_title == null) {
            return;
        }
        m_title.setText(m_editorType != null ? AndroidResources.getString(m_editorType.title()) : "");
        // the ticket's estimate line, under the label the ticket shows it with
        String estimate = m_listener != null ? m_listener.getValidationMessage() : null;
        boolean crypto = estimate != null && SecurityType.isCrypto(m_listener.getSecurityType());
        m_message.setText(estimate == null || estimate.isEmpty() ? null : AndroidResources.getFormattedString(m_listener.isAmountMode()
                ? (crypto ? R.string.IMPACT_QUANTITY_ : R.string.IMPACT_ESTIMATED_SHARES) : (crypto ? R.string.IMPACT_AMOUNT_ : R.string.IMPACT_ESTIMATED_AMOUNT), estimate));
        m_next.setEnabled(m_enabled);
        // a choice row offers its choices (the rules' order types, or times in force); a tap picks one
        m_choices.removeAllViews();
        List choices = m_listener == null ? null : m_editorType == Oe2EditorType.ORDER_TYPE ? m_listener.getOrderTypeOptions()
                : m_editorType == Oe2EditorType.TIF ? m_listener.getTifOptions() : null;
        for (Object choice : choices == null ? java.util.Collections.emptyList() : choices) {
            Object value = choice instanceof OrderParamValueHolder ? ((OrderParamValueHolder) choice).getValue() : choice;
            Button button = new Button(m_choices.getContext());
            button.setText(value instanceof Order ? ((Order) value).getType().getDisplayName() : ((OrderForm) value).tif().label());
            button.setEnabled(m_enabled);
            button.setOnClickListener(v -> {
                if (value instanceof Order) {
                    m_listener.selectOrderType((Order) value);
                } else {
                    m_listener.selectTif((OrderForm) value);
                }
                bind();
            });
            m_choices.addView(button);
        }
    }
}
