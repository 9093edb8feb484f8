/*
 * Shows and hides a trade launchpad floating action button and links trade launchpad fragments to
 * this activity's subscription. Button visibility follows the impact feature flag, a click may
 * first pass through NavigateAwayHost, and opening is refused once state is saved or the activity
 * is finishing. When a BaseTradeLaunchpadFragment attaches, it takes a matching child subscription
 * from the parent, or else its own subscription is added to the parent.
 */
package zenralio.activity.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import zenralio.activity.portfolio.BaseTradeLaunchpadFragment;
import zenralio.activity.portfolio.RecurringPortfolioSubscription;
import zenralio.shared.activity.base.BaseSubscription;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;


import navigation.NavigateAwayHost;

import app.android.ServiceLocator;

import utils.CommonUtil;

public abstract class TradeLaunchpadActivity<T extends BaseSubscription>
    extends BaseActivity {
  /**
   * Negative direction for canScrollVertically, meaning upward.
   */
  private static final int SCROLL_DIRECTION_UP = -1;
  private View m_fab;

  /**
   * Falls back to the subscription manager when no subscription has been set yet.
   */
  private BaseSubscription getSubscriptionInt() {
    final BaseSubscription parent = getSubscription();
    return parent == null ? locateSubscription() : parent;
  }

  private void onFABClick(View v) {
    if (this instanceof NavigateAwayHost) {
      ((NavigateAwayHost) this).navigateAway(this::openTradeLaunchpad);
    } else {
      openTradeLaunchpad();
    }
  }

  public boolean enableImpactTradeLaunchpad() {
    return control.FeatureFlags.isImpact();
  }

  @Override
  public void initImpactTradeLaunchpadFAB(int fabViewId) {
    m_fab = findViewById(fabViewId);
    if (m_fab != null) {
      m_fab.setOnClickListener(this::onFABClick);
      invalidateTradeLaunchpadFAB();
    }
  }

  /**
   * Call again after the impact flag changes; nothing happens before initImpactTradeLaunchpadFAB
   * finds the view.
   */
  public void invalidateTradeLaunchpadFAB() {
    if (m_fab != null) {
      if (enableImpactTradeLaunchpad()) {
        m_fab.setVisibility(View.VISIBLE);
      } else {
        m_fab.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onAttachFragment(Fragment f) {
    super.onAttachFragment(f);
    if (f instanceof BaseTradeLaunchpadFragment) {
      final BaseSubscription pm = getSubscriptionInt();

      if (pm != null) {
        final BaseTradeLaunchpadFragment tlf = (BaseTradeLaunchpadFragment) f;
        BaseSubscription foundSubscription = null;

        // The loop does not stop early, so if several children share the key, the last one wins.
        for (BaseSubscription s : pm.childSubscriptions()) {
          if (s.key().equals(tlf.subscriptionKey())) {
            foundSubscription = s;
          }
        }

        // A null fragment subscription is simply not registered.
        if (foundSubscription == null) {
          // no matching child yet: register the fragment's own subscription with the parent
          final RecurringPortfolioSubscription subs = tlf.getSubscription();
          if (subs != null) {
            pm.addChildSubscription(subs);
          }
        } else {
          // reuse the subscription already held by the parent
          tlf.setSubscription((RecurringPortfolioSubscription) foundSubscription);
        }
      }
    }
  }

  public void openTradeLaunchpad() {
    // Avoids starting navigation after state is saved or while the activity is finishing; those
    // cases are only logged.
    if (!states().isStateSaved() && !isFinishing()) {
      ServiceLocator.getMarketData().open(this);
    } else {
      CommonUtil.logWarning("Couldn't open Trade Launchpad as Activity has already saved its state");
    }
  }

  public void shrinkExpandFab(View scrollableView) {
    if (m_fab instanceof ExtendedFloatingActionButton) {
      // Evaluated now, before posting: a view that cannot scroll up counts as at the top, so the
      // button extends there and shrinks elsewhere.
      final boolean isAtTopScroll = !scrollableView.canScrollVertically(SCROLL_DIRECTION_UP);
      final ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) m_fab;
      // Posted to the button's queue; the checks against isExtended() skip calls that would not
      // change its state.
      fab.post(() -> {
        if (isAtTopScroll && !fab.isExtended()) {
          fab.extend();
        } else if (!isAtTopScroll && fab.isExtended()) {
          fab.shrink();
        }
      });
    }
  }
}
