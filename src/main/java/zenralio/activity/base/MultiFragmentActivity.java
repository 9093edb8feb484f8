/*
 * Hosts one root fragment in a single container and sends the activity's managed-dialog callbacks
 * to whichever attached fragments implement BaseActivityCallbacks. On creation it either passes
 * control to NavMenuBlankActivity and finishes when single-fragment mode is active, or inflates
 * its layout and restores the root fragment class remembered in the user settings, falling back to
 * TestFragment. startRootFragment then adds, replaces or leaves the fragment in the container
 * depending on what is already there. popBackStack removes the tracked dialogs, pops one
 * back-stack entry, tells the popped fragment it was cancelled and hides the keyboard.
 */
package zenralio.activity.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import zenralio.activity.debug.TestFragment;
import zenralio.activity.navmenu.NavMenuBlankActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BackStackNavigator;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import java.util.List;
import java.util.Vector;

import utils.Logger;

public class MultiFragmentActivity extends BaseFragmentActivity implements BackStackNavigator {
    private static final Class<TestFragment> DEF_FRAGMENT_CLASS = TestFragment.class;

    /**
     * Ids of managed dialogs that removeAllDialogs removes on back navigation; the list is cleared
     * afterwards, so each id is removed at most once per pass.
     */
    private Vector<Integer> m_managedDialogIds = new Vector<>();
    private void removeAllDialogs() {
        for (Integer id : m_managedDialogIds) {
            removeDialog(id);
        }
        m_managedDialogIds.clear();
    }

    public static void startRootFragment(final AppCompatActivity activity, final Class<? extends Fragment> fragmentClass) {
        if ( AppConfig.isDebugLogEnabled()) Logger.debug("MultiFragmentActivity.startRootFragment() fragmentClass="+fragmentClass);

        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if ( AppConfig.isDebugLogEnabled()) Logger.debug(" fragments="+fragments);

            final Fragment rootFragment = fm.findFragmentById(R.id.fragment_container);
            if ( AppConfig.isDebugLogEnabled()) Logger.debug("  rootFragment="+rootFragment);

            // null means the root fragment is already of the requested class
            final Boolean isReplace;
            // Three outcomes: an empty container gets the new fragment added (FALSE), a fragment
            // of a different class is replaced (TRUE), and one of the same class is left in place
            // (null).
            if ( rootFragment == null ) {
                isReplace = Boolean.FALSE;
            } else {
                final boolean sameClass = rootFragment.getClass().equals(fragmentClass);
                if ( AppConfig.isDebugLogEnabled()) Logger.debug("   sameClass="+sameClass);
                if ( sameClass ) {
                    isReplace = null;
                } else {
                    isReplace = Boolean.TRUE;
                }
            }
            if ( AppConfig.isDebugLogEnabled()) Logger.debug("   replace="+isReplace);

            if ( isReplace != null ) {
                // Needs a public no-argument constructor; if creation or the transaction fails,
                // the exception is logged below and the container stays unchanged.
                Fragment newFragInst = fragmentClass.newInstance();
                if ( AppConfig.isDebugLogEnabled()) Logger.debug("   new fragment created: "+newFragInst);

                final FragmentTransaction ft = fm.beginTransaction();
                if ( isReplace ) {
                    if ( AppConfig.isDebugLogEnabled()) Logger.debug("  replace fragment in transaction: "+newFragInst);
                    ft.replace(R.id.fragment_container, newFragInst);
                } else {
                    if ( AppConfig.isDebugLogEnabled()) Logger.debug("  add fragment to transaction: "+newFragInst);
                    ft.add(R.id.fragment_container, newFragInst);
                }
                ft.commit();
            } else {
                if ( AppConfig.isDebugLogEnabled()) Logger.debug("  no rootFragment change needed");
            }
        }catch (Exception e) {
            Logger.err("Error creating new Fragment "+fragmentClass+": "+e,e);
        }
    }


    @Override
    public int getThemeId() {
        return R.style.MultiFragmentTheme;
    }

    @Override @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(int id, Bundle args) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (AppConfig.isDebugLogEnabled()) Logger.debug("onCreateDialog(id=" + id + ") fragments=" + fragments);

        Dialog dlg ;
        // Fragments are asked in FragmentManager order and the first non-null dialog wins; null
        // slots and fragments not yet added are skipped.
        for(Fragment fragment : fragments ) {
            if ( fragment == null || !fragment.isAdded() ) {
                continue;
            }

            if ( fragment instanceof BaseActivityCallbacks ) {
                final BaseActivityCallbacks bac = (BaseActivityCallbacks)fragment;
                dlg = bac.onCreateDialog(id, args,this);
                if ( dlg != null ) {
                    if ( AppConfig.isDebugLogEnabled()) Logger.debug("got dialog[id="+id+"] provided by fragment:"+fragments+"; "+dlg);
                    return dlg;
                }
            }
        }

        Logger.warning("requested dialog[id="+id+"] not created. fragments="+fragments);
        // Reached only when no fragment supplied a dialog for this id.
        return super.onCreateDialog(id, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (AppConfig.isDebugLogEnabled()) Logger.debug("onPrepareDialog(id=" + id + ") fragments=" + fragments);

        for(Fragment fragment : fragments ) {
            if ( fragment == null || !fragment.isAdded() ) {
                continue;
            }

            if ( fragment instanceof BaseActivityCallbacks) {
                final BaseActivityCallbacks bac = (BaseActivityCallbacks)fragment;
                // A true return means that fragment has prepared the dialog, so later fragments
                // are not asked; the superclass call below runs in every case.
                if ( bac.onPrepareDialog(id, dialog, args) ) {
                    break;
                }
            }
        }

        super.onPrepareDialog(id,dialog,args);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        boolean restarted;
        if ( FragmentMode.isSingleFragmentMode() ) {
            Logger.log("cfg change -> switch to single fragment mode", true);
            // Attached fragments are cleared before this activity hands over to the
            // single-fragment destination and finishes, so no layout is set and no root fragment
            // is restored.
            removeAllFragments();

            NavMenuBlankActivity.openDestinationActivity(this);
            finish();
            restarted = true;
        } else {
            setContentView(R.layout.multiple_fragment);
            restarted = false;
        }

        if ( !restarted ) {
            AppSettings settings = UserPersistentStorage.instance();
            Class<? extends Fragment> fragmentClass;
            if ( settings == null ) {
                fragmentClass = DEF_FRAGMENT_CLASS;
            } else {
                fragmentClass = settings.lastFragmentClass();
            }

            Logger.info("Restoring last fragment: "+settings+" "+fragmentClass);

            // Covers a settings object that holds no remembered class, so a root fragment is
            // always started.
            if ( fragmentClass == null ) {
                fragmentClass = DEF_FRAGMENT_CLASS;
            }

            startRootFragment(this, fragmentClass);
        }
    }

    @Override
    public void popBackStack() {
        removeAllDialogs();

        FragmentManager fm = getSupportFragmentManager();
        final int backStackEntryCount = fm.getBackStackEntryCount();
        if ( backStackEntryCount > 0 ) {
            // The fragment is looked up before popBackStack so that it can still receive
            // onResultCancel after the pop; nothing is popped or notified when the back stack is
            // empty.
            Fragment curFragment = fm.getFragments().get(backStackEntryCount);
            fm.popBackStack();
            if ( curFragment instanceof BaseActivityCallbacks) {
                ((BaseActivityCallbacks) curFragment).onResultCancel();
            }
        }

        // Runs whether or not anything was popped.
        BaseUIUtil.hideKeyboard(this);
    }
}
