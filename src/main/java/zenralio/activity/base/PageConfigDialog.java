/*
 * Builds a dialog of page configuration items supplied by a ConfigMenuItems source and sizes its
 * container to one of four fixed widths. The constructor computes the width steps, inflates the
 * subclass layout and calls refreshItems. refreshItems appends report-problem, debug hot-key and
 * feedback entries to the source list as settings and flags allow, then hands the list to
 * populateItems. populateItems inflates a view per visible item and measures titles and content to
 * choose a width step. Visibility overrides arrive by title through onVisibilityChanged, and both
 * callbacks rebuild the whole list.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigCallback;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.app.ActivityDialog;
import zenralio.shared.log.Uploader;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;

import control.FeatureFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pageconfig.ConfigItemView;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.DeveloperOptions;
import utils.Logger;

/**
 * Dialog listing the page configuration items supplied by a {@link ConfigMenuItems} source.
 * Item visibility can be changed by title. See {@link PageConfigContext}
 */
public abstract class PageConfigDialog extends ActivityDialog implements PageConfigCallback {

    public PageConfigDialog(Activity activity, ConfigMenuItems itemsSource, int theme) {
        super(activity, theme);
        ownerActivity = activity;
        // setupViews runs before itemsSource and contentView are assigned, while every width step
        // is still 0, so an override must not rely on them; ownerActivity is already set.
        setupViews();
        int minPageConfigContainerWidth = AndroidResources.getDimensionPixels(R.dimen.page_config_container_minimum_width);
        int iconSideSize = BaseUIUtil.dpToPx(56);
        // Step i is the minimum width plus i icon sides of 56 dp. With a 300 px minimum and 56 dp
        // at 168 px, the steps are 300, 468, 636 and 804.
        int i = 0;
        while (i < widthSteps.length) {
            widthSteps[i] = minPageConfigContainerWidth + i * iconSideSize;
            i++;
        }

        this.itemsSource = itemsSource;
        // refreshItems needs both this view and itemsSource, so it must stay after these
        // assignments.
        contentView = (ViewGroup) getLayoutInflater().inflate(getLayoutId(), null);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Cancelling, including by a touch outside, tells the source to dismiss its configuration
        // dialog.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                itemsSource.dismissPageConfigurationDialog();
            }
        });

        refreshItems();
        setView(contentView);
    }

    public abstract void setupViews();

    public abstract int getContainerId();

    /**
     * Clears and refills the container, then sets its width. When Logger.isEmpty reports the list
     * empty, the container stays empty and its width is unchanged.
     */
    public final void populateItems(ViewGroup contentView, List<PageConfigContext> items) {
        final ViewGroup container = contentView.findViewById(getContainerId());
        container.removeAllViews();
        if (!Logger.isEmpty(items)) {
            LayoutInflater inflater = getLayoutInflater();
            int availableWidthPx = BaseUIUtil.dpToPx(280);

            // Holds the dialog background stroke width; it is used only as the separators' start
            // and end margins.
            int minWidth = AndroidResources.getDimensionPixels(R.dimen.page_config_dialog_background_stroke_width);
            int minimumExpectedContentWidth = 0;
            int maxTitleAndContentJointWidth = 0;
            boolean constraintContentLayoutParamsToWrapContent = true;
            for (final PageConfigContext item : items) {
                // An item is hidden only when its non-empty title maps to false in itemVisibility;
                // untitled items always show.
                boolean visible = true;
                String title = item.getTitle();
                if (StringUtils.isNotEmpty(title)) {
                    Boolean visibility = itemVisibility.get(title);
                    if (visibility != null) {
                        visible = visibility;
                    }
                }
                if (visible) {
                    ConfigItemView itemView = new ConfigItemView(
                            item, inflater, container, itemsSource, ownerActivity
                    );
                    View detachedView = itemView.getView();
                    TextView textView = detachedView.findViewById(R.id.item_title);
                    // Only views with an item_title TextView take part in the width calculation;
                    // the others are added unmeasured.
                    if (textView != null) {
                        detachedView.measure(
                                View.MeasureSpec.makeMeasureSpec(
                                        availableWidthPx, View.MeasureSpec.AT_MOST
                                ),
                                View.MeasureSpec.UNSPECIFIED
                        );
                        int titleWidth = (int) textView
                                .getPaint()
                                .measureText(item.getTitle());
                        int contentWidth = detachedView.getMeasuredWidth()
                                - (detachedView.getPaddingStart() + detachedView.getPaddingEnd());
                        minimumExpectedContentWidth = Math.max(
                                contentWidth,
                                minimumExpectedContentWidth
                        );
                        // Tracks the widest measured view plus its title width; the wrap-content
                        // flag comes from that widest item alone. Example: joint widths 250 then
                        // 400, with content widths 80 then 0, leave a max of 400 and the flag
                        // true.
                        if (detachedView.getMeasuredWidth() + titleWidth > maxTitleAndContentJointWidth) {
                            constraintContentLayoutParamsToWrapContent = contentWidth <= 0;
                            maxTitleAndContentJointWidth = detachedView.getMeasuredWidth() + titleWidth;
                        }
                    }
                    // Separators become a 1 dp full-width line with stroke-width side margins,
                    // plus nav_s top and bottom margins only where the item asks for them.
                    if (PageConfigContext.PageConfigType.SEPARATOR == item.getType()) {
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                BaseUIUtil.dpToPx(1)
                        );
                        layoutParams.setMargins(
                                minWidth,
                                item.hasTopMargin()
                                        ? AndroidResources.getDimensionPixels(R.dimen.nav_s)
                                        : 0,
                                minWidth,
                                item.hasBottomMargin()
                                        ? AndroidResources.getDimensionPixels(R.dimen.nav_s)
                                        : 0
                        );
                        container.addView(detachedView, layoutParams);
                    } else {
                        container.addView(detachedView);
                    }
                }
            }
            // Example: a max joint width of 400, the flag true and a widest content of 120 give
            // 520; with the flag false the result stays 400. With no measured views, everything is
            // 0.
            int contentWidth = maxTitleAndContentJointWidth
                    + (constraintContentLayoutParamsToWrapContent
                    ? minimumExpectedContentWidth
                    : 0);
            int specifiedWidth = 0;
            int widthStepIndex = 0;
            // pick the first width step wider than the content, or the widest one
            while (widthStepIndex < widthSteps.length
                    && (specifiedWidth = widthSteps[widthStepIndex]) <= contentWidth) {
                widthStepIndex++;
            }
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = specifiedWidth;
            container.setLayoutParams(layoutParams);
        }
    }

    public abstract int getLayoutId();

    public final void refreshItems() {
        // Items are appended in place, so the source must return a mutable list. Additions follow
        // the source items in this order: report problem, debug hot key, feedback.
        List<PageConfigContext> list = itemsSource.configItemsList();

        if (PersistentSettings.diagnostics.isEnabled()) {
            addReportProblemItem(ownerActivity, list);
        }

        // The debug hot-key item needs followMonolith, developer options and diagnostics all
        // enabled.
        if (FeatureFlags.followMonolith() && DeveloperOptions.getInstance().isEnabled() && PersistentSettings.diagnostics.isEnabled()) {
            final Runnable openPrivacyRunnable = () -> openPrivateHotKeys();
            list.add(new PageConfigContext(
                    AndroidResources.getString(R.string.INVOKE_DEBUG_KEY),
                    PageConfigContext.PageConfigType.ACTION,
                    openPrivacyRunnable,
                    null,
                    "InvokeDebugHotKey"));
        }

        // Feedback is offered only when followMonolith is off and the owner is a PageActivity that
        // allows feedback.
        if (!FeatureFlags.followMonolith()) {
            if (ownerActivity instanceof PageActivity) {
                if (((PageActivity) ownerActivity).allowFeedback()) {
                    addFeedbackItem(list);
                }
            }
        }

        populateItems(contentView, list);
    }

    /**
     * Appends an untitled FEEDBACK item unless one of that type exists, so calling this twice on
     * one list adds one item.
     */
    public static void addFeedbackItem(List<PageConfigContext> anList) {
        boolean feedbackItemPresent = false;
        for (PageConfigContext item : anList) {
            if (item.getType() == PageConfigContext.PageConfigType.FEEDBACK) {
                feedbackItemPresent = true;
                break;
            }
        }
        if (!feedbackItemPresent) {
            anList.add(
                new PageConfigContext(
                    null,
                    PageConfigContext.PageConfigType.FEEDBACK,
                    null,
                    null,
                    true,
                    "Feedback",
                    null
                )
            );
        }
    }

    public static void addReportProblemItem(Activity aRunnableContext, List<PageConfigContext> anList) {
        boolean reportProblemItemAlreadyPresent = false;
        for (PageConfigContext item : anList) {
            // Duplicates are detected by title, compared with the localized REPORT_PROBLEM string,
            // not by type.
            if (Logger.areEqual(item.getTitle(), AndroidResources.getString(R.string.REPORT_PROBLEM))) {
                reportProblemItemAlreadyPresent = true;
                break;
            }
        }
        if (!reportProblemItemAlreadyPresent) {
            final Runnable uploadMessage = new Runnable() {
                @Override
                public void run() {
                    Uploader.uploadLogs(aRunnableContext, true, Uploader.LogType.USER);
                }
            };
            anList.add(
                new PageConfigContext(
                    AndroidResources.getString(R.string.REPORT_PROBLEM),
                    PageConfigContext.PageConfigType.ACTION,
                    uploadMessage,
                    null,
                    "UploadDiagnostics"
                )
            );
        }
    }

    public final void openPrivateHotKeys() {
        // hotKeyAccessFailed is a shared static flag. Once any exception here sets it, every later
        // call returns without trying, since nothing here resets it.
        if (!BaseUIUtil.hotKeyAccessFailed) {
            try {
                ActivityActions.showPrivateHotKeys(ownerActivity);
            } catch (Exception namingException) {
                BaseUIUtil.hotKeyAccessFailed = true;
                Logger.err("PrivateHotKeyManager access error: " + namingException, namingException);
            }
        }
    }

    @Override
    public void onConfigChanged() {
        refreshItems();
    }

    @Override
    public void onVisibilityChanged(List visibilityList) {
        // The raw list is cast to String and Boolean pairs. Each non-empty title overrides that
        // item's visibility until changed again; entries are never removed.
        for (Pair<String, Boolean> visibility : (List<Pair<String, Boolean>>) visibilityList) {
            String title = visibility.first;
            boolean aVisible = visibility.second;
            if (StringUtils.isNotEmpty(title)) {
                itemVisibility.put(title, aVisible);
            } else {
                Logger.warning("PageConfigurationDialog: property 'title' is mandatory .");
            }
        }
        // The list is rebuilt once after all pairs are applied, not once per pair.
        refreshItems();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception from normal dispatch is logged with the showing state and the event, then
        // swallowed; false reports the event as not consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.err("error in PageConfigurationDialog.dispatchTouchEvent()" + " Showing=" + isShowing() + e + "; ev=" + ev, e);
            return false;
        }
    }

    private final Activity ownerActivity;
    private final ConfigMenuItems itemsSource;
    /**
     * Per-title visibility overrides; titles absent from the map stay visible.
     */
    private final Map<String, Boolean> itemVisibility = new HashMap<>();
    private final int[] widthSteps = new int[4];
    private ViewGroup contentView;
}
