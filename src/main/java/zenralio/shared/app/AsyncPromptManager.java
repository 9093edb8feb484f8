/*
 * Queues prompts sent by the server and shows the most recently queued one as dialog 145 on the
 * current activity. enqueuePrompt records each prompt with a collapsed flag and an empty Bundle
 * under its message id, then posts showPendingPrompt through host.postToUi. That pass needs an
 * activity and a ready session, and then calls restorePrompt, which builds a dialog for the last
 * queued prompt unless a dialog with that id is already on screen. The pendingPrompts list is the
 * lock for all three collections. An answer is sent as a PromptRequest through AppConfig on
 * AppInstance's post queue, the prompt is removed, and another pass is scheduled so the next
 * queued prompt appears.
 */
package zenralio.shared.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import account.Account;

import asyncui.AsyncPromptHandler;

import zenralio.activity.base.PageActivity;
import zenralio.shared.activity.orders.OrderEntryMode;
import zenralio.shared.activity.orders.OrderLayout;
import zenralio.shared.activity.orders.OrderMessageBuilder;

import strings.StringUtils;

import control.AppConfig;

import dialogs.BaseActionDialog;
import dialogs.BaseDialog;

import app.orders.ui.DateEditor;

import app.brarovia.FieldTags;

import app.contracts2.PromptRequest;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsyncPromptManager implements AsyncPromptHandler {

    /**
     * Passed as the flag to every Logger.log call about prompts; being static and non-final, it is
     * shared by all managers and can be changed at runtime.
     */
    public static boolean DEBUG_LOGGING = true;
    public static boolean isDebugLogging() {
        return DEBUG_LOGGING;
    }

    public final AppHostContext host;
    /**
     * Kept in arrival order, but only the last element is ever shown; it is also the monitor that
     * guards promptStates and promptStateBundles.
     */
    public final List<PromptRequest> pendingPrompts = new ArrayList<>();
    /**
     * Per message id, whether the dialog was expanded when it was last dismissed; false on
     * enqueue, and passed to build as the visible flag.
     */
    public final Map<String, Boolean> promptStates = new HashMap<>();
    /**
     * Per message id, the Bundle saved from the dialog when it was dismissed; only
     * createOptionDialog reads it, to restore the chosen option and time.
     */
    public final Map<String, Bundle> promptStateBundles = new HashMap<>();

    /**
     * The dialog on screen, or null; it is written outside the pendingPrompts lock.
     */
    public BaseActionDialog currentDialog;

    public AsyncPromptManager(AppHostContext host) {
        this.host = host;
    }

    @Override
    public void enqueuePrompt(PromptRequest prompt) {
        String promptId = prompt.getMessageId();
        Logger.log("Async prompt received, id=" + promptId, isDebugLogging());

        boolean shouldShow;
        synchronized (pendingPrompts) {
            // The check and the add share one lock, so a prompt is judged against the same
            // currentDialog it is queued beside. An id already queued but not on screen is queued
            // again, and its saved state is reset to false and an empty Bundle.
            shouldShow = canShowPrompt(prompt);
            if (shouldShow) {
                pendingPrompts.add(prompt);
                promptStates.put(prompt.getMessageId(), false);
                promptStateBundles.put(prompt.getMessageId(), new Bundle());
            }
        }

        if (shouldShow) {
            // Scheduled outside the lock; the dialog is built later, when the posted pass runs.
            schedulePrompt();
            Logger.log("Async prompt shown, id=" + promptId, isDebugLogging());
        }
        else {
            Logger.log("Async prompt not shown, id=" + promptId, isDebugLogging());
        }
    }

    @Override
    public void dismissDialog(Activity activity) {
        // 145 is the id of the async prompt dialog
        activity.removeDialog(145);

        // The expanded flag and instance state are saved under the dialog's id, so a later
        // restorePrompt rebuilds that prompt the way the user left it.
        synchronized (pendingPrompts) {
            if (currentDialog != null) {
                promptStates.put(currentDialog.getPromptId(), currentDialog.isExpanded());
                promptStateBundles.put(currentDialog.getPromptId(), currentDialog.onSaveInstanceState());
            }
        }

        // With currentDialog null, isSamePrompt no longer matches, so the next pass rebuilds
        // whatever prompt is last in the queue.
        currentDialog = null;
    }

    @Override
    public void clear() {
        synchronized (pendingPrompts) {
            pendingPrompts.clear();
            promptStates.clear();
            promptStateBundles.clear();
        }

        // The pass that follows finds an empty queue and dismisses any dialog still on screen.
        schedulePrompt();
    }

    @Override
    public void restorePrompt(Activity activity) {
        // Only a PageActivity that allows async dialog recreation gets a dialog; otherwise nothing
        // changes and prompts stay queued for a later pass.
        boolean canRestore = (activity instanceof PageActivity
                && ((PageActivity) activity).allowAsyncDialogRecreate());
        if (!canRestore) {
            return;
        }

        PromptRequest prompt = null;
        Boolean promptState = null;
        // The last queued prompt and its saved flag are read under the lock; building and
        // dismissing dialogs happen outside it.
        synchronized (pendingPrompts) {
            int size = pendingPrompts.size();
            if (size > 0) {
                prompt = pendingPrompts.get(size - 1);
                if (prompt != null) {
                    promptState = promptStates.get(prompt.getMessageId());
                }
            }
        }

        if (prompt != null) {
            // Example: the queue is [A, B] and A is on screen, so A's state is saved and B is
            // shown; once B is answered and removed, the next pass rebuilds A with its saved
            // expanded flag.
            if (!isSamePrompt(currentDialog, prompt)) {
                dismissDialog(activity);
                // A missing flag counts as not expanded.
                showPrompt(activity, prompt, promptState != null && promptState);
            }
        }
        else {
            // The queue is empty, so any leftover dialog is dismissed.
            if (currentDialog != null) {
                dismissDialog(activity);
            }
        }
    }

    @Override
    public BaseActionDialog getCurrentDialog() {
        return currentDialog;
    }

    public final void schedulePrompt() {
        // Every show pass goes through host.postToUi, whatever thread enqueued or cleared the
        // prompt.
        host.postToUi(() -> showPendingPrompt());
    }

    public final AsyncPromptDialog createPromptDialog(Activity activity, final PromptRequest prompt) {
        return new AsyncPromptDialog(activity, prompt);
    }

    public final OptionPromptDialog createOptionDialog(Activity activity, final PromptRequest prompt) {
        synchronized (pendingPrompts) {
            // The saved Bundle is read under the lock so that it matches the prompt's current
            // entry.
            return new OptionPromptDialog(activity, prompt, promptStateBundles.get(prompt.getMessageId()));
        }
    }

    public final void showPendingPrompt() {
        // When there is no activity or the session is not ready, prompts stay queued until some
        // later call schedules another pass.
        if (host.activity() == null || !AppConfig.instance().sessionState().isReady()) {
            return;
        }
        restorePrompt(host.activity());
    }

    public final boolean canShowPrompt(final PromptRequest prompt) {
        final String promptId = prompt.getMessageId();

        // Only prompts with options are checked against BaseDialog.isPromptClosed; a plain prompt
        // with a closed id can still be queued.
        if (prompt.hasOptions() && BaseDialog.isPromptClosed(promptId)) {
            return false;
        }

        // A prompt whose id matches the dialog already on screen is rejected, so a re-sent prompt
        // does not open twice.
        return (!isSamePrompt(currentDialog, prompt));
    }

    public final void removePrompt(String promptId) {
        if (promptId == null) {
            return;
        }
        synchronized (pendingPrompts) {
            // Only the first queued entry with this id is removed; a later duplicate stays queued,
            // but its state entries are removed with it.
            for (Iterator<PromptRequest> entryIt = pendingPrompts.iterator(); entryIt.hasNext(); ) {
                if (StringUtils.equals(entryIt.next().getMessageId(), promptId)) {
                    promptStates.remove(promptId);
                    promptStateBundles.remove(promptId);
                    entryIt.remove();
                    break;
                }
            }
        }
    }

    public final void showPrompt(Activity activity, final PromptRequest prompt, boolean visible) {
        // A plain dialog is used when the prompt has no option values; otherwise an
        // OptionPromptDialog is seeded with the saved Bundle.
        AsyncPromptDialog dialog = (StringUtils.isEmpty(prompt.getOptionValues()) ? createPromptDialog(activity, prompt) : createOptionDialog(activity, prompt));
        // Built under the same id 145 that dismissDialog removes; visible is the expanded flag
        // saved at the last dismissal.
        currentDialog = dialog.build(activity, 145, visible);
        currentDialog.showDialog();
    }

    public static boolean isSamePrompt(BaseActionDialog dialog, PromptRequest prompt) {
        String id1 = (dialog != null ? dialog.getPromptId() : null);
        String id2 = (prompt != null ? prompt.getMessageId() : null);
        // Null or empty ids never match, so a missing dialog or an id-less prompt always counts as
        // different.
        return StringUtils.isNotEmpty(id1) && StringUtils.isNotEmpty(id2) && StringUtils.equals(id1, id2);
    }

    /**
     * Builds the dialog from the prompt through OrderMessageBuilder and routes each button press
     * to submitPromptResult, which subclasses override.
     */
    public class AsyncPromptDialog extends OrderMessageBuilder {
        public final Activity activity;
        public final PromptRequest prompt;

        public AsyncPromptDialog(Activity activity, PromptRequest prompt) {
            super(prompt);
            this.activity = activity;
            this.prompt = prompt;
        }

        @Override
        public BaseActionDialog.ActionCallback createButtonListener(final BaseActionDialog dialog) {
            return new BaseActionDialog.ActionCallback() {
                @Override
                public void onConfirm(String option) {
                    submitPromptResult(dialog, option);
                }
            };
        }

        public void submitPromptResult(final BaseActionDialog dialog, final String option) {
            // When AppInstance.get() is null no reply is sent, but the prompt is still closed
            // below.
            final AppInstance app = AppInstance.get();
            if (app != null) {
                app.post(new Runnable() {
                    @Override
                    public void run() {
                        // The title and computeShowState(dialog) are read when the posted runnable
                        // runs, which can be after closePrompt below has dismissed the dialog.
                        final PromptRequest request = new PromptRequest(
                                getTitle(),
                                prompt.getSessionId(),
                                prompt.getAccountNumber(),
                                option,
                                computeShowState(dialog)
                        );
                        AppConfig.instance().sendMessage(request, null);
                    }
                });
            }

            closePrompt(dialog);
        }

        public void closePrompt(BaseActionDialog dialog) {
            // The dialog must be dismissed before the prompt is removed: dismissDialog writes the
            // state entries and removePrompt drops them, so the reverse order would leave entries
            // for an id that is no longer queued.
            dismissDialog(activity);
            removePromptById(AsyncPromptManager.this, dialog.getPromptId());
            Logger.log("Async prompt closed, id=" + dialog.getPromptId(), isDebugLogging());

            // A fresh pass shows the next queued prompt, if there is one.
            requestPromptRefresh(AsyncPromptManager.this);
        }

    }

    /**
     * Static forwarders that the inner dialog classes call with AsyncPromptManager.this.
     */
    public static void requestPromptRefresh(AsyncPromptManager prompter) {
        prompter.schedulePrompt();
    }

    public static void removePromptById(AsyncPromptManager prompter, String promptId) {
        prompter.removePrompt(promptId);
    }

    /**
     * A two-step dialog. Pressing an option that the prompt reports as valid shows a date/time row
     * instead of replying, and the extra OK control then sends that option with the time fields.
     * Any other option replies at once through the base class.
     */
    public class OptionPromptDialog extends AsyncPromptDialog {
        /**
         * Given to DateEditor; it always reports that manual order time is supported and that the
         * order is new.
         */
        public final OrderEntryMode orderTypeSupport = new OrderEntryMode() {
            @Override
            public boolean isManualOrderTimeSupported() {
                return true;
            }

            @Override
            public boolean isNewOrder() {
                return true;
            }
        };

        /**
         * The option whose time row is shown; restored from the Bundle, and read by getFixtagId.
         */
        public String selectedOption;
        /**
         * Text restored from the Bundle; it is used only once, to seed a newly created editor.
         */
        public String manualOrderTime;
        /**
         * Created on the first showOptionField call and then reused when the user switches
         * options, keeping its value.
         */
        public DateEditor optionFieldPresenter;

        public OptionPromptDialog(Activity activity, PromptRequest prompt, Bundle bundle) {
            super(activity, prompt);
            // These keys must match the ones the StateSaver in build writes.
            if (!StringUtils.isEmpty(bundle)) {
                selectedOption = bundle.getString("SELECTED_OPTION");
                manualOrderTime = bundle.getString("MANUAL_ORDER_TIME");
            }
        }

        @Override
        public BaseActionDialog build(Activity activity, int dialogId, boolean visible) {
            final BaseActionDialog builder = buildDialog(activity, dialogId, visible, true);

            builder.setCloseable(false);
            builder.setStateSaver(new BaseActionDialog.StateSaver() {
                @Override
                public void onSaveState(Bundle state) {
                    // State is saved only once the editor exists; before that, a rebuilt dialog
                    // starts with no option selected. The time is taken from the editor's current
                    // text, so unsent edits survive a rebuild.
                    if(optionFieldPresenter != null) {
                        state.putString("SELECTED_OPTION", selectedOption);
                        state.putString("MANUAL_ORDER_TIME", optionFieldPresenter.getValueText());
                    }
                }
            });

            // A restored selection reopens the time row, so a dialog rebuilt after dismissDialog
            // keeps the user's choice.
            if (StringUtils.isNotEmpty(selectedOption)) {
                showOptionField(builder, selectedOption);
            }

            return builder;
        }

        @Override
        public void submitPromptResult(BaseActionDialog dialog, String option) {
            // Pressing the option that is already selected does nothing, and pressing a different
            // valid option moves the row to it; only options that are not valid send a reply right
            // away.
            if(prompt.isValidOption(option)) {
                if (!StringUtils.equals(selectedOption, option)) {
                    showOptionField(dialog, option);
                }
            }
            else {
                super.submitPromptResult(dialog, option);
            }
        }

        public final void showOptionField(final BaseActionDialog builder, final String option) {
            // Set first because getFixtagId below reads selectedOption.
            selectedOption = option;

            View optionRow = builder.findViewById(ViewIds.additional_option_row);
            optionRow.setVisibility(View.VISIBLE);

            View containerView = builder.findViewById(ViewIds.additional_option_ok);
            containerView.setVisibility(View.VISIBLE);

            TextView labelView = (TextView) builder.findViewById(ViewIds.additional_option_label);
            View editorView = builder.findViewById(ViewIds.order_time_editor);

            // The editor is seeded with the restored text if there is one, otherwise with the
            // current date in the prompt's time zone.
            if (optionFieldPresenter == null) {
                optionFieldPresenter = new DateEditor(orderTypeSupport, activity, editorView, OrderLayout.FieldPosition.DEFAULT);

                if (manualOrderTime == null) {
                    optionFieldPresenter.applyDate(Account.currentDateIn(prompt.getTimeZone()));
                }
                else {
                    optionFieldPresenter.applyInput(manualOrderTime);
                }
            }

            // Any tag other than START_TIME or END_TIME, including the 0 returned on a parse
            // failure, only logs a warning and leaves the label as it was.
            int fixtagId = getFixtagId();
            if (FieldTags.START_TIME.id() == fixtagId) {
                labelView.setText(StringIds.start_time_label);
            }
            else if (FieldTags.END_TIME.id() == fixtagId) {
                labelView.setText(StringIds.end_time_label);
            }
            else {
                Logger.warning("Unknown fixtagId at additional option field data: " + fixtagId);
            }

            View.OnClickListener addOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitWithOption(builder);
                }
            };
            // Set on each call, replacing the listener from an earlier option.
            containerView.setOnClickListener(addOkClickListener);

            // Every child of the buttons layout must be a Button, or the cast throws. The button
            // whose text equals the option is dimmed to 0.6 alpha and the rest are reset to 1.0.
            ViewGroup buttonsLayout = builder.getButtonsLayout();
            int buttonsCount = buttonsLayout.getChildCount();
            for (int i = 0; i < buttonsCount; i++) {
                Button button = (Button) buttonsLayout.getChildAt(i);
                button.setAlpha(option.equals(button.getText().toString()) ? 0.6f : 1.0f);
            }
        }

        public final int getFixtagId() {
            // Parses the first comma-separated part of the option's value. Example: "42,x" gives
            // 42, while "abc,x" or "" logs an error and gives 0.
            String optionValue = prompt.getOptionValue(selectedOption);
            String values[] = optionValue.split(",", -1);
            int fixtagId = 0;
            try {
                fixtagId = Integer.parseInt(values[0]);
            } catch (NumberFormatException e) {
                Logger.error("Additional option field fixtag failed to parse: " + values[0], e);
            }
            return fixtagId;
        }

        public final void submitWithOption(BaseActionDialog builder) {
            // Unlike the base class, the request is built right away, before it is posted.
            final PromptRequest request = new PromptRequest(
                    getTitle(),
                    prompt.getSessionId(),
                    prompt.getAccountNumber(),
                    selectedOption,
                    computeShowState(builder)
            );

            // The editor exists here, because the OK listener is attached only after
            // showOptionField has created it.
            Long orderTime = optionFieldPresenter.getTimeMillisValue();
            int fixtagId = getFixtagId();
            if (FieldTags.START_TIME.id() == fixtagId) {
                request.addField(FieldTags.START_TIME.withTime(orderTime));
            }
            else if (FieldTags.END_TIME.id() == fixtagId) {
                request.addField(FieldTags.END_TIME.withTime(orderTime));
            }
            else {
                Logger.warning("Unknown fixtagId at additional option field data: " + fixtagId);
            }

            // The manual-time flag is added even when the tag is unknown and no time field was
            // added.
            request.addField(FieldTags.MANUAL_TIME_FLAG.withFlag(true));

            final AppInstance app = AppInstance.get();
            if (app != null) {
                app.post(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.instance().sendMessage(request, null);
                    }
                });
            }

            closePrompt(builder);
        }
    }
}
