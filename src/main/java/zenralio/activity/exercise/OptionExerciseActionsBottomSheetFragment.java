/*
 * Bottom sheet with actions on one option position: quote details, roll, exercise and close, each
 * acting through an OrderActionsHelper and then dismissing. showOptionExerciseActionSheet opens it
 * and passes the contract in the arguments. onCreateViewGuarded reads the contract and looks up
 * its position in the option exercise portfolio. With no position it dismisses at once; otherwise
 * it registers a portfolio listener and builds the description and buttons. The listener closes
 * the sheet once the position is gone or at zero quantity, and onDestroy unregisters it.
 */
package zenralio.activity.exercise;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zenralio.activity.base.ActivityHelper;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails2.OrderActionsHelper;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.TradingUtils;

import control.AppConfig;

import app.contracts2.SecurityType;

import zalbevio.PortfolioListener;
import zalbevio.PortfolioListenerAdapter;
import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioType;

import utils.Logger;

import strings.StringUtils;

import portfolio.PortfolioPosition;
import portfolio.PortfolioUtil;

import app.contracts.select.ContractSelectedParcelable;

public class OptionExerciseActionsBottomSheetFragment extends TwsBottomSheetDialogFragment implements BaseActivityCallbacks {
    public static final String OPTION_EXERCISE_ACTIONS_BOTTOM_SHEET_TAG = "optionExerciseActionsBottomSheet";

    private ContractSelectedParcelable m_contractData;
    private TextView m_contractDescription;
    private Button m_openContractDetailsButton;
    private Button m_rollPositionButton;
    private Button m_exerciseOptionsButton;
    private Button m_closePositionButton;

    private OrderActionsHelper m_orderActionsHelper;
    private ViewGroup m_content;
    private LinearLayout m_buttonContainer;

    /**
     * Held in a final field so the same instance that onCreateViewGuarded adds is the one
     * onDestroy removes.
     */
    private final PortfolioListener m_portfolioListener = new PortfolioListenerAdapter() {
        @Override
        public void onPositionRemoved(ZalbeVio model, int index) {
            // Read into a local once; until onCreateViewGuarded stores the contract it is null,
            // and the event is ignored.
            ContractSelectedParcelable data = m_contractData;
            if (data == null) {
                return;
            }
            PortfolioPosition position =
                PortfolioUtil.findPosition(data, ZalbeVioType.OPTION_EXERCISE);
            // Any removal triggers a fresh lookup of this contract, and quantity must equal the
            // exact string "0"; dismissAllowingStateLoss lets the close happen even after state
            // was saved.
            if (position == null || StringUtils.areEqual("0", position.quantity())) {
                OptionExerciseActionsBottomSheetFragment.this.dismissAllowingStateLoss();
            }
        }
    };

    private Button inflateButton(LayoutInflater inflater, int textId) {
        // With a null parent, the layout attributes of the inflated root are not applied; the
        // button takes default parameters from the container on addView.
        Button button = (Button) inflater.inflate(R.layout.center_aligned_button, null);
        button.setText(textId);
        return button;
    }

    /**
     * Buttons are added in a fixed order: details, roll and exercise when allowed, then close,
     * which is always present. Every button is created and wired even when not added.
     */
    private void initButtons(LayoutInflater inflater, ContractSelectedParcelable data,
                             PortfolioPosition position) {
        m_buttonContainer = m_content.findViewById(R.id.buttonContainer);

        int redColor = BaseUIUtil.getCachedColor(m_content.getContext(), R.attr.common_red_100);
        // quote details button
        m_openContractDetailsButton = inflateButton(inflater, R.string.QUOTE_DETAILS_CAPITAL);
        // The lambda captures the position found at creation, so details open for that snapshot
        // rather than a later lookup.
        m_openContractDetailsButton.setOnClickListener((View v) -> {
                TradingUtils.openContractDetails(getActivity(), position);
                dismiss();
            });
        m_buttonContainer.addView(m_openContractDetailsButton);

        m_rollPositionButton = inflateButton(inflater, R.string.ROLL_POSITION);
        m_rollPositionButton.setOnClickListener((View v) -> {
            m_orderActionsHelper.createOrder();
            dismiss();
        });
        // Roll appears only for options or futures options, with the roll feature allowed and a
        // contract resolved by the helper.
        if (SecurityType.isOptionsOrFop(
                SecurityType.fromCode(data.secType()))
                && AppConfig.instance().allowedFeatures().rollPositionEnabled()
                && m_orderActionsHelper.getContract() != null) {
            m_buttonContainer.addView(m_rollPositionButton);
        }

        // exercise options button
        m_exerciseOptionsButton = inflateButton(inflater, R.string.EXERCISE_OPTION);
        m_exerciseOptionsButton.setOnClickListener((View v) -> {
            m_orderActionsHelper.openPositionInfo();
            dismiss();
        });
        // Whether exercise is offered is decided entirely by PortfolioUtil.canExercise; the sheet
        // only hides the button.
        if (PortfolioUtil.canExercise(position)) {
            m_buttonContainer.addView(m_exerciseOptionsButton);
        }

        // close position button
        m_closePositionButton = inflateButton(inflater, R.string.CLOSE_POSITION_);
        m_closePositionButton.setOnClickListener((View v) -> {
            m_orderActionsHelper.closePosition();
            dismiss();
        });
        // Close is tinted with the theme's red attribute, resolved once from the content's context
        // above.
        m_closePositionButton.setTextColor(redColor);
        m_buttonContainer.addView(m_closePositionButton);
    }

    private void initContractDescription(ContractSelectedParcelable data) {
        m_contractDescription = m_content.findViewById(R.id.oea_contract_description);
        m_contractDescription.setText(data.getContractInfo().description);
    }

    private BaseActivity activity() {
        return (BaseActivity) getActivity();
    }

    public static void showOptionExerciseActionSheet(FragmentManager fragmentManager,
                                                     ContractSelectedParcelable contract) {
        Bundle args = new Bundle();
        args.putParcelable("zenralio.contractdetails.data", contract);
        // An existing fragment under the tag blocks a second sheet, so repeated calls don't stack
        // sheets.
        if (fragmentManager.findFragmentByTag(OPTION_EXERCISE_ACTIONS_BOTTOM_SHEET_TAG) == null) {
            newInstance(args).show(fragmentManager, OPTION_EXERCISE_ACTIONS_BOTTOM_SHEET_TAG);
        }
    }

    private static OptionExerciseActionsBottomSheetFragment newInstance(Bundle args) {
        OptionExerciseActionsBottomSheetFragment fragment =
            new OptionExerciseActionsBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_content = (ViewGroup) inflater.inflate(R.layout.option_exercise_actions_bottom_sheet,
            container, false);

        // Stored before the lookup so the portfolio listener and the error log below can read it.
        ContractSelectedParcelable data = ContractSelectedParcelable.requireFromBundle(requireArguments());
        m_contractData = data;

        ZalbeVioType portfolioType = ZalbeVioType.OPTION_EXERCISE;
        PortfolioPosition position = PortfolioUtil.findPosition(data, portfolioType);
        // Without a position there is nothing to act on: the sheet logs, dismisses and returns the
        // bare layout with no listener, helper or buttons.
        if (position == null) {
            Logger.error("Cannot open bottom sheet since could not find position in Portfolio. Contract: " + m_contractData);
            dismiss();
            return m_content;
        }

        ZalbeVio exercisePortfolio = AppConfig.instance().portfolio(portfolioType);
        exercisePortfolio.addListener(m_portfolioListener);
        // The helper must exist before initButtons, whose roll check calls its getContract.
        m_orderActionsHelper = new OrderActionsHelper(activity(), m_contractData, position, portfolioType);

        initContractDescription(data);
        initButtons(inflater, data, position);
        return m_content;
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // The subscription hooks return fixed defaults; the sheet keeps no subscription of its
        // own.
        return BaseSubscription.SubscriptionKey.DEFAULT;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }

    public BaseSubscription locateSubscription() {
        return BaseSubscription.EMPTY;
    }

    @Override
    public BaseSubscription getSubscription() {
        return BaseSubscription.EMPTY;
    }

    @Override
    public Activity getActivityIfSafe() {
        return ActivityHelper.activityIfSafe(this);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View findViewById(int id) {
        // Searches only this sheet's content; before onCreateViewGuarded assigns it, the lookup
        // logs a trace and returns null.
        if (m_content != null) {
            return m_content.findViewById(id);
        } else {
            Logger.errorWithTrace("Can not find view by id, m_content==null on " + this, new Exception("TRACE"));
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // The portfolio is looked up again by type and null-checked, so teardown also runs when
        // the view returned early without registering.
        ZalbeVio exercisePortfolio = AppConfig.instance().portfolio(ZalbeVioType.OPTION_EXERCISE);
        if (exercisePortfolio != null) {
            exercisePortfolio.removeListener(m_portfolioListener);
        }
        super.onDestroy();
    }
}
