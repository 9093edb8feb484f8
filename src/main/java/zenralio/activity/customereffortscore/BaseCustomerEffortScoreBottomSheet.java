package zenralio.activity.customereffortscore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import zenralio.app.R;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

import utils.Logger;

/**
 * The customer-effort survey sheet: a header (given by the subclass), a score from 1 (very easy)
 * to 5 (very hard) and a Submit button that takes the chosen score and closes the sheet.
 */
public abstract class BaseCustomerEffortScoreBottomSheet extends TwsBottomSheetDialogFragment {

    public static final int NO_SCORE = 0;

    private int m_score = NO_SCORE;
    private boolean m_submitted;

    /** @return the layout shown at the top of the sheet. */
    public abstract int headerLayoutResource();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.customer_effort_score_bottom_sheet, container, false);
        final ViewGroup header = root.findViewById(R.id.ces_header_container);
        inflater.inflate(headerLayoutResource(), header, true);
        final RadioGroup scores = root.findViewById(R.id.ces_score_group);
        final Button submit = root.findViewById(R.id.ces_submit_button);
        submit.setEnabled(false);
        scores.setOnCheckedChangeListener((group, checkedId) -> {
            final View choice = group.findViewById(checkedId);
            m_score = choice != null ? group.indexOfChild(choice) + 1 : NO_SCORE;
            submit.setEnabled(m_score != NO_SCORE);
        });
        submit.setOnClickListener(v -> {
            m_submitted = true;
            Logger.log("Customer effort score submitted: " + m_score, true);
            dismissAllowingStateLoss();
        });
        return root;
    }

    /** @return the chosen score (1..5); NO_SCORE before a choice. */
    public int score() {
        return m_score;
    }

    public boolean isSubmitted() {
        return m_submitted;
    }
}
