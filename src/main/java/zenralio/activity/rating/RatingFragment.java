/*
 * Builds the rating screen from its layout and wires its three controls. The rating bar turns the
 * Rate button on or off. Rate sends the user to the store listing and then closes the host
 * activity. Later only closes it. The store lookup tries the store's own URI scheme first, falls
 * back to the web address, and logs when neither can be opened.
 */
package zenralio.activity.rating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

import utils.Logger;

/**
 * Asks the user to rate the app: the Rate button opens the app's page in the app store (or its
 * web page when no store app is there); Later closes the screen.
 */
public class RatingFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        // The screen needs no data, so it hands back the empty subscription.
        return BaseSubscription.NONE;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.rating_fragment, container, false);
        final RatingBar ratingBar = root.findViewById(R.id.rating_bar);
        final Button rateButton = root.findViewById(R.id.rate_button);
        // The starting state is read from the bar, so a zero rating keeps Rate disabled until the
        // user picks any positive rating.
        rateButton.setEnabled(ratingBar.getRating() > 0);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> rateButton.setEnabled(rating > 0));
        rateButton.setOnClickListener(v -> {
            // Both lookups catch ActivityNotFoundException, so the host is finished even when
            // neither a store app nor a browser could open the page.
            openStorePage();
            finishHost();
        });
        root.findViewById(R.id.rate_later_button).setOnClickListener(v -> finishHost());
        return root;
    }

    private void openStorePage() {
        // Both URIs are built from this app's own package name, so the listing shown is the
        // installed app's.
        final String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.warning("RatingFragment: no store app, opening the web page");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Logger.warning("RatingFragment: no browser");
            }
        }
    }

    private void finishHost() {
        // getActivity is null once the fragment is detached, and then there is nothing to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
