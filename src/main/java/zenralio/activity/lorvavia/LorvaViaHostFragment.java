/*
 * Hosts one screen. onCreateView supplies a page container with a fixed id, and onViewCreated then
 * makes the controller with that id and hooks the back key to it. The start, resume, stop and save
 * callbacks are forwarded to the controller. The controller stays null until the view exists,
 * which is why each forward checks for null.
 */
package zenralio.activity.lorvavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

/**
 * The fragment a device-authenticator screen runs in: it makes the screen's controller, gives it a
 * container for its pages and passes the back key to it. G names the state the controller works on.
 */
public abstract class LorvaViaHostFragment<C extends LorvaViaFragmentController, G> extends Fragment {

    /** Log of the device-authenticator screens. */
    public static final utils.PrefixedLogger LOG = LorvaViaActivity.LOG;

    public C controller;
    public FrameLayout container;

    public abstract C createController(Bundle savedInstanceState, int containerViewId);

    public C getController() {
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(zenralio.app.R.id.lorvavia_page_container);
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is made only after the container exists, so its page transactions into
        // that id have a view to go into.
        controller = createController(savedInstanceState, container.getId());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With no controller the result is NOT_HANDLED, whose back flag is true, so the
                // key goes on as a normal back.
                LorvaViaFragmentController.BackPressedResult r = controller != null
                        ? controller.onBackPressed2() : LorvaViaFragmentController.BackPressedResult.NOT_HANDLED;
                if (r.m_back) {
                    // The callback is disabled before re-dispatching; otherwise the dispatcher
                    // would call this same callback again instead of the next handler or the
                    // activity's default.
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onControllerStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResumeGuarded();
        }
    }

    @Override
    public void onStop() {
        // The controller stops listening before the fragment itself stops.
        if (controller != null) {
            controller.onControllerStop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (controller != null) {
            controller.onSaveState(outState);
        }
    }
}
