package zenralio.impact.melneno.restapiwebapp.news2;

import zenralio.activity.melneno.restapiwebapp.news2.NewsFragment;

/**
 * The news page of the impact UI; the same searchable news web app as {@link NewsFragment}.
 */
public class ImpactNewsFragment extends NewsFragment {
}
