/*
 * Shows a bottom sheet listing the lines of a P&L computation for a field, a contract and an
 * optional account, which are passed as arguments. Lifecycle events are forwarded to an
 * ActivityHelper. getSubscription lazily builds a PnLComputationSubscription from the arguments,
 * and that subscription calls back into loading, displayPnlComputation or
 * pnlComputationDisplayFailed. Those callbacks return early when there is no activity and touch
 * views only on the UI thread.
 */
package zenralio.activity.contractdetails2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.ActivityHelper;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;

import java.util.List;

import app.contracts2.TextLineList;

import utils.Logger;
import utils.PrivacyModeSnackbar;

public class PnLComputationBottomSheetFragment extends TwsBottomSheetDialogFragment implements BaseActivityCallbacks
{
	/**
	 * Created in onCreate; the later lifecycle methods dereference it.
	 */
	private ActivityHelper m_logic;
	private View m_loading;

	/**
	 * Root view, set when the view is inflated and cleared in onDestroyView; findViewById depends
	 * on it.
	 */
	private View m_content;
	private View m_debugPnlContainer;
	private ComputationListAdapter m_pnlComputationAdapter;
	private PnLComputationSubscription m_subscription;
	/**
	 * Built from the class name, so every instance carries an equal key value.
	 */
	private final BaseSubscription.SubscriptionKey m_subscriptionKey =
			new BaseSubscription.SubscriptionKey(PnLComputationBottomSheetFragment.class.getName());

	/**
	 * A null account is left out of the bundle, so it reads back as null in getSubscription.
	 */
	public static PnLComputationBottomSheetFragment newInstance(String fieldId, String conidExch, String account)
	{
		PnLComputationBottomSheetFragment fragment = new PnLComputationBottomSheetFragment();

		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_FIELD_ID, fieldId);
		bundle.putString(BUNDLE_CONID_EXCH, conidExch);
		if (account != null) {
			bundle.putString(BUNDLE_ACCOUNT, account);
		}
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public Fragment getFragment()
	{
		return this;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_logic = new ActivityHelper(this);
	}


	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.pnl_computation_bottom_sheet, container, false);
		m_content = root;
		return root;
	}


	@Override
	public void onDestroyView()
	{
		// Cleared before base teardown and detach, so findViewById logs and returns null from here
		// on.
		m_content = null;
		super.onDestroyView();
		m_logic.detach();
	}


	@Override
	public void onPause()
	{
		super.onPause();
		m_logic.pause();
	}


	@Override
	public boolean onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		return false;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		m_logic.resume();
	}


	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		m_logic.saveState();
	}


	@Override
	public void onStop()
	{
		super.onStop();
		m_logic.stop();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		m_loading = view.findViewById(R.id.loading);
		m_debugPnlContainer = view.findViewById(R.id.pnl_computation_container);
		RecyclerView fieldAdditionalInfo = (RecyclerView) view.findViewById(R.id.field_additional_info);
		// displayPnlComputation dereferences this adapter and m_debugPnlContainer, which are set
		// only here.
		fieldAdditionalInfo.setAdapter(m_pnlComputationAdapter = new ComputationListAdapter(view.getContext()));
		fieldAdditionalInfo.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
		FaqLinkUtils.bindFaqLinkWithTag(view.findViewById(R.id.learn_more), "mobile_pnl", R.string.PNL_FAQ_WEB_VIEW_CAPTION);

		(new PrivacyModeSnackbar()).showOnFragment(this, m_content);
	}


	@Override
	public Activity getActivityIfSafe()
	{
		// Callers treat a null result as having no host and skip UI work.
		return m_logic.getActivity();
	}


	/**
	 * Returns the current subscription without creating one, unlike getSubscription.
	 */
	public BaseSubscription locateSubscription()
	{
		return m_subscription;
	}


	@Override
	public View findViewById(int id)
	{
		View rootView = m_content;
		if (rootView == null) {
			// The Exception is only passed to the log, so a stack trace is recorded.
			Logger.logError("Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
			return null;
		}
		return rootView.findViewById(id);
	}


	public void loading(boolean isLoading)
	{
		BaseUIUtil.setVisibleOrGone(m_loading, isLoading);
	}


	public BaseSubscription.SubscriptionKey subscriptionKey()
	{
		return m_subscriptionKey;
	}


	public void subscription(PnLComputationSubscription subscription)
	{
		m_subscription = subscription;
	}


	@Override
	public PnLComputationSubscription getSubscription()
	{
		// Created lazily from the arguments set by newInstance and reused on later calls.
		if (m_subscription == null) {
			Bundle arguments = getArguments();
			String fieldId = arguments.getString(BUNDLE_FIELD_ID);
			String conId = arguments.getString(BUNDLE_CONID_EXCH);
			String accountId = arguments.getString(BUNDLE_ACCOUNT);
			m_subscription = new PnLComputationSubscription(m_subscriptionKey, fieldId, conId, accountId);
		}
		return m_subscription;
	}


	public void displayPnlComputation(final List<TextLineList.TextLine> debugPnlLines)
	{
		Activity activity = getActivityIfSafe();
		if (activity == null) {
			return;
		}
		// Views may only be changed on the UI thread; the container becomes visible once the first
		// lines arrive.
		activity.runOnUiThread(() -> {
			m_debugPnlContainer.setVisibility(View.VISIBLE);
			m_pnlComputationAdapter.setItems(debugPnlLines);
		});
	}


	public void pnlComputationDisplayFailed(final String message)
	{
		Activity activity = getActivityIfSafe();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(() -> {
			// The failure is shown as a toast, then the sheet is dismissed.
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			dismiss();
		});
	}


	/**
	 * Argument keys shared by newInstance and getSubscription.
	 */
	private static final String BUNDLE_FIELD_ID = "BUNDLE_FIELD_ID";
	private static final String BUNDLE_CONID_EXCH = "BUNDLE_CONID_EXCH";
	private static final String BUNDLE_ACCOUNT = "BUNDLE_ACCOUNT";
}
