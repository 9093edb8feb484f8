/*
 * Builds the Crypto Plus promotion dialog: a close button, an optional company-name header that
 * replaces the default one, and a promotion area whose image follows the screen orientation and
 * whose text is two strings joined and colored. Tapping the promotion area dismisses the dialog
 * and launches the CRYPTO_PLUS app section. TAG serves as both the log prefix and the fragment
 * tag.
 */
package zenralio.activity.crypto;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import zenralio.shared.msg.FeatureIntroDialogFragment;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.AppContextUtil;

import control.AppConfig;

import app.resources.AndroidResources;

import ssoserver.AppSection;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import accountdialog.ActivityLauncher;

public class CryptoPlusIntroDialogFragment extends FeatureIntroDialogFragment {
    private static final String TAG = "CryptoPlusIntroDialogFragment";

    @Override
    public String logPrefix() {
        return TAG;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed for layout parameters but the view is not attached to it
        // (false).
        View view = inflater.inflate(LayoutIds.crypto_plus_intro_dialog, container, false);

        view.findViewById(ViewIds.close_button).setOnClickListener(v -> dismiss());

        if(AppConfig.showCompanyName()) {
            TextView companyNameTV = (TextView) view.findViewById(ViewIds.company_name);
            companyNameTV.setVisibility(View.VISIBLE);
            companyNameTV.setText(AppConfig.companyName());
            view.findViewById(ViewIds.default_header).setVisibility(View.GONE);
        }

        View promotionContainer = view.findViewById(ViewIds.promotion_container);
        ImageView promotionImage = view.findViewById(ViewIds.promotion_image);
        FragmentActivity context = getActivity();

        // Landscape picks the horizontal background, any other orientation the vertical one.
        promotionImage.setImageDrawable(AppCompatResources.getDrawable(context,
                AppContextUtil.isLandscape(context) ?
                        DrawableIds.crypto_pus_promotion_background_horizontal :
                        DrawableIds.crypto_pus_promotion_background_vertical
        ));

        final TextView promotionTextView = view.findViewById(ViewIds.promotion_text);
        String linkStringPart1 = AndroidResources.getString(StringIds.promotion_link_part1);
        String linkStringPart2 = AndroidResources.getString(StringIds.promotion_link_part2);
        // The two parts are joined with one space, so parts "Try" and "now" give "Try now".
        String linkString = linkStringPart1 + " " + linkStringPart2;

        SpannableString spannableString = new SpannableString(linkString);
        // The span runs from 0 to the full length, coloring the whole text; INCLUSIVE_INCLUSIVE
        // also covers text later inserted at either end.
        spannableString.setSpan(new ForegroundColorSpan(BaseUIUtil.getCachedColor(context, AttrIds.promotion_text_color)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        promotionTextView.setText(spannableString);

        promotionContainer.setOnClickListener(v -> {
            // The dialog is dismissed before launching, and the clicked view's context is used for
            // the launch.
            CryptoPlusIntroDialogFragment.this.dismiss();
            ActivityLauncher.launch(v.getContext(), AppSection.CRYPTO_PLUS);
        });

        return view;
    }

    @Override
    public String tag() {
        return TAG;
    }
}
