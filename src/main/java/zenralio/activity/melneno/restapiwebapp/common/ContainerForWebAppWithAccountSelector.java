package zenralio.activity.melneno.restapiwebapp.common;

import account.Account;
import android.os.Bundle;
import android.view.View;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.app.R;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.util.BaseUIUtil;

/**
 * Container of one web app under the account chooser row of its own layout. Subclasses say
 * whether the chooser is offered, which allocations it lists and whether the watermark shows.
 */
public abstract class ContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment>
        extends BaseContainerForWebAppWithAccountSelector<ChildFragmentType> {

    /** Whether the account chooser row is offered at all. */
    public boolean accountChooserEnabled() {
        return true;
    }

    /** The allocation flags the chooser lists besides the accounts. */
    public long accountChooserAllocations() {
        return 0L;
    }

    /** Whether the company watermark shows next to the chooser. */
    public boolean showWaterMark() {
        return true;
    }

    @Override
    public int layout() {
        return R.layout.web_app_container_with_account_selector;
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        View root = getView();
        return root != null ? (AccountChoicerView) root.findViewById(R.id.accountChoicer) : null;
    }

    @Override
    public void showAccountChooserInGUI(boolean show) {
        View root = getView();
        if (root != null) {
            BaseUIUtil.setVisibleOrGone(root.findViewById(R.id.accountRow), show && accountChooserEnabled());
        }
    }

    @Override
    public void postOnViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.postOnViewCreatedGuarded(view, savedInstanceState);
        View watermark = view.findViewById(R.id.watermark_text);
        BaseUIUtil.setCompanyName(watermark);
        BaseUIUtil.setVisibleOrGone(watermark, showWaterMark());
        AccountChoicerView chooser = getAccountChoicerView();
        if (chooser != null) {
            chooser.changeAccount(changeAccountInApp());
            chooser.showAllocations(accountChooserAllocations());
            chooser.selectedAccount(initialAccountValue());
            chooser.addAccounListener(accountListener());
        }
        showAccountChooserInGUI(accountChooserEnabled());
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        AccountChoicerView chooser = getAccountChoicerView();
        if (chooser != null) {
            chooser.onResume();
        }
    }

    @Override
    public void onPauseGuarded() {
        AccountChoicerView chooser = getAccountChoicerView();
        if (chooser != null) {
            chooser.onPause();
        }
        super.onPauseGuarded();
    }

    /** A pick of the chooser loads the page again for the picked account. */
    @Override
    public void onAccountUpdated(Account account) {
        ChildFragmentType child = childWebAppFragment();
        if (child != null && child.subscription() != null) {
            child.subscription().reload();
        }
    }

    @Override
    public void onDestroyViewGuarded() {
        AccountChoicerView chooser = getAccountChoicerView();
        if (chooser != null) {
            chooser.removeAccounListener(accountListener());
        }
        super.onDestroyViewGuarded();
    }
}
