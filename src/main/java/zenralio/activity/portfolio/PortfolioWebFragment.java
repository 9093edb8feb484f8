package zenralio.activity.portfolio;

import androidx.fragment.app.Fragment;

/**
 * A portfolio page that the web app draws; its subscription keeps a reference while it is shown.
 */
public class PortfolioWebFragment extends Fragment {
}
