/*
 * Shows the static help text. It inflates the help layout and picks the impact or the standard
 * description string by feature flag. It prepares the string as HTML and sets it on the content
 * view. A LinkMovementMethod lets links inside the text respond to taps. onCreateGuarded has no
 * work to do.
 */
package zenralio.activity.lorvavia.challenge;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.lorvavia.LorvaViaBaseFragment;
import zenralio.app.R;

import control.FeatureFlags;

import html.HtmlUtils;

import app.resources.AndroidResources;

public class LorvaViaHelpFragment extends LorvaViaBaseFragment
{
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.lorvavia_help_fragment, container, false);
        TextView contentTextView = (TextView) rootView.findViewById(R.id.contentTextView);

        String description = FeatureFlags.isImpact() ?
                             AndroidResources.getString(R.string.IMPACT_LORVAVIA_HELP_DESCRIPTION) :
                             AndroidResources.getString(R.string.LORVAVIA_HELP_DESCRIPTION_2);
        preprocessHtmlAndSetText(contentTextView, HtmlUtils.prepare(description));
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }


    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {}
}
