/*
 * Wires a compliance annotation into a row. When the info has a positive status, clicking either
 * the container or its info icon opens a bottom sheet, and the icon shows a status-specific image.
 * Opening the sheet first stores the annotation id against the recipe item id. It then builds an
 * annotation request and hands it to the app config to fetch; the fetcher's callback shows the
 * sheet on the current activity once the response arrives. Missing info or a status of 0 or below
 * hides the icon and disables the container.
 */
package zenralio.shared.ui;

import account.ComplianceAnnotationInfo;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import messages.AnnotationResult;

import app.android.ServiceLocator;
import app.resources.AndroidResources;
import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;

import zenralio.shared.activity.account.ComplianceAnnotationBottomSheetDialogFragment;
import zenralio.shared.structuredproperty.StructuredPropertyFetcher;
import zenralio.shared.structuredproperty.StructuredPropertyResponse;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import propertyservice.StructuredPropertyCallback;
import propertyservice.StructuredPropertyService;

import utils.Logger;

public abstract class ComplianceAnnotationHelper {

    /**
     * The label string resource is resolved here and shown in the sheet as the item name.
     */
    public static void bindAnnotation(ComplianceAnnotationInfo annotationInfo, View clickableContainerView,
                                      ImageView infoIcon, String recipeItemId, @StringRes int labelTextResId) {
        bindAnnotationClicks(annotationInfo, clickableContainerView, infoIcon, recipeItemId, AndroidResources.getString(labelTextResId));
    }

    public static void bindAnnotationClicks(ComplianceAnnotationInfo annotationInfo, View clickableContainerView,
                                             ImageView infoIcon, String recipeItemId, String itemName) {
        // Null info or a status of 0 or below takes the else branch, which clears the listener and
        // disables the container.
        if (annotationInfo != null && annotationInfo.getStatus() > 0) {
            // Both click listeners end in showAnnotationSheet with the same arguments, so either
            // tap opens the same sheet.
            clickableContainerView.setOnClickListener(v -> onIconClick(annotationInfo, recipeItemId, itemName, v));

            if (infoIcon != null) {
                infoIcon.setOnClickListener(v -> onTextClick(annotationInfo, recipeItemId, itemName, v));
                BaseUIUtil.setVisibleOrGone(infoIcon, true);
                // The icon is shown first and may be hidden again. For example, status 3 passes
                // the check above, but applyIconState has no case for it and hides the icon.
                applyIconState(infoIcon, annotationInfo.getStatus());
            }
            clickableContainerView.setEnabled(true);
        } else {
            BaseUIUtil.setVisibleOrGone(infoIcon, false);
            clickableContainerView.setOnClickListener(null);
            clickableContainerView.setEnabled(false);
        }
    }

    /**
     * Unlike the else branch above, this leaves the container enabled and needs a non-null icon.
     */
    public static void unbindAnnotation(View clickableContainerView, ImageView infoIcon) {
        clickableContainerView.setOnClickListener(null);
        infoIcon.setVisibility(View.GONE);
    }

    public static void onIconClick(ComplianceAnnotationInfo annotationInfo, String recipeItemId, String itemName, View v) {
        showAnnotationSheet(annotationInfo, recipeItemId, itemName);
    }

    public static void onTextClick(ComplianceAnnotationInfo annotation, String recipeItemId, String itemName, View view) {
        showAnnotationSheet(annotation, recipeItemId, itemName);
    }

    public static void showAnnotationSheet(ComplianceAnnotationInfo annotationInfo, String recipeItemId, String itemName) {
        // Without an annotation id nothing is stored or fetched, so the tap has no effect.
        if (annotationInfo.getAnnotationId() != null) {
            // The id is saved before the fetch starts, so it stays recorded even when the fetch
            // fails.
            AppConfig.getInstance().getAnnotationStore().saveAnnotation(recipeItemId, annotationInfo.getAnnotationId());
            AnnotationResult annotationResult = StructuredPropertyService.Companion.getAnnotation(annotationInfo.getAnnotationId());

            StructuredPropertyFetcher structuredPropertyFetcher = new StructuredPropertyFetcher(new StructuredPropertyCallback() {
                @Override
                public void onSuccess(StructuredPropertyResponse annotation) {
                    // The activity is looked up when the response arrives rather than at click
                    // time. If the current one is not a FragmentActivity, no sheet is shown.
                    Activity currentActivity = ServiceLocator.getCurrentActivity();
                    if (currentActivity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) currentActivity).getSupportFragmentManager();
                        // The tag lookup stops a second sheet from stacking on top when taps
                        // repeat before the first one closes.
                        if(fragmentManager.findFragmentByTag("ComplianceAnnotationBottomSheetDialogFragment") == null){
                            ComplianceAnnotationBottomSheetDialogFragment.Companion.newInstance(annotation, recipeItemId, annotationInfo.getAnnotationId())
                                    .show(fragmentManager, "ComplianceAnnotationBottomSheetDialogFragment");
                        }
                    }
                }
                @Override
                public void onError(String error) {
                    // Failures are only logged; no sheet appears.
                    Logger.error("Failed to get annotation response: " + error);
                }
            });

            // Fetch the annotation; the sheet is shown once the response arrives
            AppConfig.getInstance().fetchStructuredProperty(annotationResult, structuredPropertyFetcher);
        }
    }

    public static void applyIconState(ImageView infoIcon, int status) {
        // The tint is reset first, so a recycled icon that showed status 1 does not carry its tint
        // into status 2.
        ImageViewCompat.setImageTintList(infoIcon, null);
        switch (status) {
            case 1:
                infoIcon.setImageResource(DrawableIds.ic_compliance_status_1);
                // Status 1 takes its tint color from a theme attribute of the icon's context.
                @ColorInt final int tintColor = BaseUIUtil.getCachedColor(infoIcon.getContext(), AttrIds.compliance_status_1_tint);
                ImageViewCompat.setImageTintList(infoIcon, ColorStateList.valueOf(tintColor));
            break;

            case 2:
                infoIcon.setImageResource(DrawableIds.ic_compliance_status_2);
            break;

            case 0:
            default:
                // Status 0 and any unknown value hide the icon. Only the tint was reset above; the
                // image is left as it was.
                BaseUIUtil.setVisibleOrGone(infoIcon, false);
            break;
        }


    }
}
