package zenralio.shared.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * An empty page of a pager, shown for a page whose content is not made yet.
 */
public class PlaceHolderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * newInstance keeps the section number in the arguments Bundle, so it survives the framework
     * rebuilding the fragment; sectionNumber reads it back, or 0 when there are no arguments.
     */
    public static PlaceHolderFragment newInstance(int sectionNumber) {
        final PlaceHolderFragment fragment = new PlaceHolderFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Arguments rather than a field, because a recreated fragment comes from the no-argument
        // constructor and only its arguments are restored.
        fragment.setArguments(args);
        return fragment;
    }

    public int sectionNumber() {
        return getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no child, so the page stays empty.
        final FrameLayout view = new FrameLayout(inflater.getContext());
        view.setForegroundGravity(Gravity.CENTER);
        return view;
    }
}
