/*
 * Builds and drives the FYI notification settings screen: a master push switch with its header,
 * plus one row for each FYI configuration, with an on/off toggle and optional range sliders.
 * restore() inflates rows from the configuration data, and refreshViews() copies that data into
 * the widgets. saveState() copies widget values back into the same data objects, then saves scroll
 * state. Callers therefore restore, then refresh, and save before the data is sent. The master
 * switch reflects both push-service availability and system notification permission, and tapping
 * the header can open the system notification settings.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.android.ServiceLocator;
import app.resources.AndroidResources;
import app.resources.ids.AttrIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import accountdialog.ActivityLauncher;

import zenralio.shared.gcm.GcmAvailability;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.ui.component.RangeSeekBar;
import zenralio.shared.ui.component.RangeSeekBarFloat;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.NotificationUtil;
import zenralio.shared.util.StateSaver;

import control.FeatureFlags;

import feature.fyi.lib.model.FyiType;

import messaging.GcmStatusProvider;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssoserver.AppSection;

import utils.Logger;
import utils.NumberUtils;

import ya.FyiConfig;
import ya.PropertyBounds;
import ya.PropertyType;

import strings.StringUtils;

public class FyiSettingsAdapter {

    /**
     * Delay after a scroll before the row's pressed state is flashed.
     */
    private final long scrollDelayMillis = 500L;
    private final FyiHost host;
    private final FyiSettingsOverlay overlay;
    private final StateSaver stateSaver;
    private final View headerView;
    private final TextView titleView;
    private final TextView summaryView;
    private final SwitchCompat masterSwitch;
    /**
     * Opens the system app-notification settings; its result re-reads availability, so the switch
     * reflects whatever the user changed there.
     */
    private final ActivityResultLauncher notificationLauncher;
    private final View.OnClickListener switchClickListener;
    private final List<FyiSettingRow> rows = new ArrayList<>();
    /**
     * Setting codes whose row can only be enabled while the master switch is enabled; holds just
     * "TP".
     */
    private final List tradePushCodes = ListHelper.singletonList("TP");
    /**
     * Set by restore(). While it is null, saveSettings skips marking a push change.
     */
    private FyiSettingsSubscriptionLogic.FyiConfigurationData settingsData;
     private final View settingsButton;
    /**
     * Header tap: when the master switch is usable, it flips and persists the switch as if the
     * switch itself were tapped. Otherwise it opens the system notification settings only if
     * notifications are off for the app. It does nothing when only the push service is
     * unavailable.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SwitchCompat swch = masterSwitch;
            if (swch.isEnabled()) {
                swch.setChecked(!swch.isChecked());
                saveSettings();
            } else {
                final Activity activity = host.activity();
                if (activity == null) {
                    throw new IllegalStateException("Activity is required");
                }
                if (!NotificationUtil.areNotificationsEnabled(activity)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    // The launched screen's result arrives in onNotificationSettingsResult.
                    notificationLauncher.launch(intent);
                }
            }
        }

    };

    public FyiSettingsAdapter(final FyiHost host, final int layoutId) {
        this(host, layoutId, 0);
    }

    /**
     * The scroll container is looked up first, then the optional overlay stub and the content stub
     * are inflated. The header, title, summary, switch and overlay lookups come after the
     * inflates, so they can find views that those layouts add.
     */
    public FyiSettingsAdapter(final FyiHost host, final int layoutId, final int overlayLayoutId) {
        this.host = host;
        View scrollView = host.requireViewById(ViewIds.scrollContainer);
        this.stateSaver = new StateSaver(scrollView);
        this.switchClickListener = this::onSwitchClicked;
        // An overlayLayoutId of 0 skips the overlay stub, so settingsOverlay must then come from
        // views that already exist.
        if(overlayLayoutId != 0) {
            ViewStub stub = host.requireViewById(ViewIds.overlayStub);
            stub.setLayoutResource(overlayLayoutId);
            stub.inflate();
        }
        ViewStub stub = host.requireViewById(ViewIds.contentStub);
        stub.setLayoutResource(layoutId);
        stub.inflate();
        headerView = host.requireViewById(ViewIds.notificationsHeader);
        // Title and summary are looked up inside the scroll container; View.requireViewById throws
        // if they are not there.
        titleView = scrollView.requireViewById(ViewIds.notificationsTitle);
        summaryView = scrollView.requireViewById(ViewIds.notificationsSummary);
        masterSwitch = host.requireViewById(ViewIds.notificationsSwitch);
        overlay = host.requireViewById(ViewIds.settingsOverlay);
        // Optional: findViewById may return null, and bindSettingsButton allows for that.
        settingsButton = host.findViewById(ViewIds.settingsButton);
        // Registered during construction because AndroidX requires activity-result registration
        // before the lifecycle owner is started.
        this.notificationLauncher = host.registerForActivityResult(this::onNotificationSettingsResult);
    }

    /**
     * Rebuilds every row from scratch, dropping old views and rows first, so calling it twice does
     * not duplicate rows. Rows are only created here, not filled: refreshViews must run afterwards
     * to show on/off states and slider positions.
     */
    public void restore(FyiSettingsSubscriptionLogic.FyiConfigurationData data, final Bundle state) {
        Logger.debug("FyiSettingsAdapter.restore() data=" + data);
        this.settingsData = data;
        ViewGroup container = host.requireViewById(ViewIds.itemsContainer);
        container.removeAllViews();
        rows.clear();
        bindSettingsButton();

        // Runs before any rows exist, so the master switch state is set even when data is null.
        refreshAvailability();

        if (data != null) {
            // One listener is shared by every row and bound to this data, so each slider change
            // marks this data as changed.
            RangeChangeListener listener = (s, v) -> this.onRangeChanged(data, s, v);
            for (FyiConfig config : data.getConfigList()) {
                Logger.debug(" next fyiConfig: " + fyiConfigToString(config));
                for (Map.Entry<PropertyType, PropertyBounds> prop : config.getPropertyBounds().entrySet()) {
                    PropertyType key = prop.getKey();
                    PropertyBounds value = prop.getValue();
                    Logger.debug("  key: " + propertyTypeToString(key) + ";  value=" + propertyBoundsToString(value));
                }
                FyiSettingsSubscriptionLogic.FyiSectionData settingData = data.getInfo(config.getType().getCode());
                // With the limitFyiSettings flag on, a configuration whose section has a non-empty
                // title gets no row at all.
                if(FeatureFlags.limitFyiSettings() && !StringUtils.isEmpty(settingData.getTitle())) {
                    continue;
                }
                // createRow is public and not final, so an override can supply a different row
                // type.
                FyiSettingRow row = createRow(config, data, settingData, container, listener, host);
                rows.add(row);
            }
        }
        // Scroll state is restored in a posted task, which runs after this call returns and the
        // rebuilt rows are in the container, so the saved position applies to the new content.
        container.post(() -> restoreState(state));
    }

    private void bindSettingsButton() {
        if (settingsButton != null) {
            settingsButton.setOnClickListener(button -> openSettingsActivity(button));
        }
    }

    private static void openSettingsActivity(final View view) {
        final Context context = view.getContext();
        // Starts whatever settings activity the router resolves, from the button's context.
        final Intent intent = new Intent(context, ServiceLocator.getActivityRouter().getSettingsActivity());
        context.startActivity(intent);
    }

    /**
     * Copies every row's toggle and slider values into their data objects, then saves scroll state
     * into the bundle.
     */
    public void saveState(final Bundle state) {
        for (FyiSettingRow row : rows) {
            row.saveRowData();
        }
        stateSaver.save(state);
    }

    public void refreshAvailability() {
        applyAvailability(GcmStatusProvider.currentAvailability());
    }

    /**
     * Throws IllegalStateException when the host has no activity. The switch is enabled only when
     * the push service is available and system notifications are on. When enabled it shows the
     * stored push preference, or off if no settings exist; otherwise it is forced off.
     */
    public void applyAvailability(GcmAvailability availability) {
        final Activity activity = host.activity();
        if (activity == null) {
            throw new IllegalStateException("Activity is required");
        }
        final boolean available = availability.available();
        final boolean notificationEnabled = NotificationUtil.areNotificationsEnabled(activity);
        final boolean enabled = notificationEnabled && available;
        if (enabled) {
            AppSettings settings = UserPersistentStorage.getSettings();
            masterSwitch.setChecked(settings != null && settings.isPushEnabled());
        } else {
            masterSwitch.setChecked(false);
        }
        masterSwitch.setEnabled(enabled);
        masterSwitch.setOnClickListener(switchClickListener);
        headerView.setOnClickListener(rowClickListener);
        // The title shows only while the switch is disabled, and the summary shows when either
        // condition fails.
        BaseUIUtil.setVisibleOrGone(titleView, !enabled);
        BaseUIUtil.setVisibleOrGone(summaryView, !available || !notificationEnabled);
        // If the service is available but notifications are off, the summary shows the generic
        // text; if the service is unavailable, it shows the availability's own reason whatever the
        // notification permission.
        String summaryText = available ? AndroidResources.getString(StringIds.notificationsSummaryText) : availability.reason();
        summaryView.setText(summaryText);
    }

    /**
     * Does nothing when the host has no pending code; otherwise it scrolls to and flashes only the
     * first row whose type code equals that code.
     */
    public void scrollToPendingSetting() {
        String settingCode = host.settingCodeForScroll();
        if (!StringUtils.isNotEmpty(settingCode)) {
            return;
        }
        rows.stream()
            .filter(fyiSettingRow -> (matchesScrollTarget(settingCode, fyiSettingRow)))
            .findFirst()
            .ifPresent(fyiSettingRow -> scrollToRow(fyiSettingRow));
    }

    public void refreshViews() {
        for (FyiSettingRow row : rows) {
            row.applyData();
        }
    }

    private void scrollToRow(final FyiSettingRow fyiSettingRow) {
        View row = fyiSettingRow.rowView;
        // Posted so the row has been laid out before its screen position is read.
        row.post(() -> scrollToView(row));
    }

    private void scrollToView(final View row) {
        int[] loc = new int[2];
        row.getLocationOnScreen(loc);
        // Passes the row's on-screen y coordinate; scheduleFlash runs from the callback handed to
        // host.scrollTo.
        host.scrollTo(loc[1], () -> scheduleFlash(row));
    }

    private void scheduleFlash(final View row) {
        row.postDelayed(() -> flashPressed(row), scrollDelayMillis);
    }

    private static void flashPressed(final View row) {
        // Sets the pressed state on and straight back off within the same call.
        row.setPressed(true);
        row.setPressed(false);
    }

    /**
     * Only the first row with a matching type code changes, and an unknown code changes nothing;
     * the change also marks the data as changed.
     */
    public void setSettingChecked(String settingCode, final boolean checked) {
        rows.stream()
            .filter(fyiSettingRow -> (matchesSettingCode(settingCode, fyiSettingRow)))
            .findFirst()
            .ifPresent(fyiSettingRow -> applyChecked(checked, fyiSettingRow));
    }

    private static boolean matchesScrollTarget(final String settingCode, final FyiSettingRow row) {
        return StringUtils.isEqual(row.config.getType().getCode(), settingCode);
    }

    private static boolean matchesSettingCode(final String settingCode, final FyiSettingRow row) {
        return StringUtils.isEqual(row.config.getType().getCode(), settingCode);
    }

    private static void applyChecked(final boolean checked, final FyiSettingRow row) {
        row.setRowChecked(checked);
    }

    /**
     * Wraps one range slider and its two value labels. Values are formatted with a locale-aware
     * NumberFormat whose fraction digits come from setRangeLimits, and every change reports the
     * active thumb's formatted value to the listener.
     */
    protected static class RangeSeekHolder {
        private final NumberFormat formatter = NumberFormat.getInstance(NumberUtils.locale);
        private final RangeSeekBarFloat seekBar;
        private final int inactiveColor;
        private final TextView minLabel;
        private final TextView maxLabel;
        private final int activeColor;

        public RangeSeekHolder(final View rowView, final RangeChangeListener listener) {
            RangeSeekBarFloat seekBar = this.seekBar = rowView.findViewById(ViewIds.rangeSeekBar);
            this.minLabel = rowView.findViewById(ViewIds.rangeMinLabel);
            this.maxLabel = rowView.findViewById(ViewIds.rangeMaxLabel);
            // Both colors are read from the max label's theme attributes and used for either
            // label.
            this.activeColor = BaseUIUtil.getColorFromAttr(maxLabel, AttrIds.activeTextColor);
            this.inactiveColor = BaseUIUtil.getColorFromAttr(maxLabel, AttrIds.inactiveTextColor);
            // Changes are reported during a drag, not only on release, so the labels and the
            // listener update live.
            seekBar.notifyWhileDragging(true);
            seekBar.setOnRangeSeekBarChangeListener(
                new RangeSeekBar.OnValuesChangeListener() {
                    @Override
                    public void onValuesChanged(
                        RangeSeekBar s,
                        Number minV,
                        Number maxV
                    ) {
                        // The values are cast to Float, so the slider must hold Float values or a
                        // ClassCastException follows.
                        onThumbChanged(s, (Float) minV, (Float) maxV);
                    }

                    public void onThumbChanged(final RangeSeekBar s, final Float minV, final Float maxV) {
                        updateLabels();
                        Boolean selectedThumb = s.getSelectedThumb();
                        boolean rtl = s.isInRtl();

                        // A true selected thumb highlights the min label in left-to-right layout
                        // and the max label in right-to-left; false does the reverse. Null means
                        // no thumb is active, so both labels return to the inactive style.
                        if (selectedThumb != null) {
                            // highlight the label of the thumb being dragged
                            TextView label =
                                selectedThumb && !rtl || !selectedThumb && rtl
                                ? minLabel
                                : maxLabel;
                            label.setTextColor(activeColor);
                        } else {
                            resetLabelStyle(minLabel);
                            resetLabelStyle(maxLabel);
                        }
                        // The listener gets the active thumb's value formatted like the labels, or
                        // null when that value is null.
                        Float selectedThumbValue = (Float) s.getSelectedThumbValue();
                        String text = formatValue(selectedThumbValue);
                        listener.onValueChanged(s, text);
                    }

                    private void resetLabelStyle(final TextView label) {
                        label.setBackgroundDrawable(null);
                        label.setTextColor(inactiveColor);
                    }

                }
            );

        }

        protected void updateLabels() {
            Float selectedMinValue = seekBar.getSelectedMinValue();
            minLabel.setText(formatValue(selectedMinValue));
            Float selectedMaxValue = seekBar.getSelectedMaxValue();
            maxLabel.setText(formatValue(selectedMaxValue));
        }

        private String formatValue(final Float selectedMaxValue) {
            // A null value gives null label text rather than an exception.
            return selectedMaxValue == null ? null : formatter.format(selectedMaxValue);
        }

        public float getSelectedMin() {
            return seekBar.getSelectedMinValue();
        }

        public float getSelectedMax() {
            return seekBar.getSelectedMaxValue();
        }

        public void setSelectedMin(float min) {
            seekBar.setSelectedMinValue(min);
        }

        public void setSelectedMax(float max) {
            seekBar.setSelectedMaxValue(max);
        }

        /**
         * The minimum and maximum fraction digits are both set, so every value shows exactly
         * fractionDigits decimals; with 2, a value of 1.5 formats as 1.50 in a locale that uses a
         * dot separator.
         */
        public void setRangeLimits(
            final float min,
            final float max,
            final float step,
            final int fractionDigits
        ) {
            seekBar.setMinMax(min, max, step);
            formatter.setMinimumFractionDigits(fractionDigits);
            formatter.setMaximumFractionDigits(fractionDigits);
        }
    }

    /**
     * Receives the slider that changed and its active thumb value, already formatted for display.
     */
    public interface RangeChangeListener {
        void onValueChanged(final RangeSeekBar range, final String formattedValue);
    }

    /**
     * Binds one FYI property's bounds to a slider row: the constructor fixes the slider's limits,
     * applyToView moves the thumbs to the stored selection, and scrapeToData writes the thumbs
     * back.
     */
    private class PropertyRow {
        private final PropertyType property;
        private final float minValue;
        private final float maxValue;
        private final RangeSeekHolder rangeHolder;
        private final FyiSettingsSubscriptionLogic.FyiPropertyData propertyBounds;

        protected PropertyRow(
            final PropertyType property,
            final FyiSettingsSubscriptionLogic.FyiPropertyData propertyBounds,
            final ViewGroup seekBarParent,
            final RangeChangeListener listener
        ) {
            this.property = property;
            this.propertyBounds = propertyBounds;
            LayoutInflater inflater = LayoutInflater.from(seekBarParent.getContext());
            View view = inflater.inflate(LayoutIds.fyiPropertyRow, null);
            // The row is added to the parent straight away, so construction order is display
            // order.
            seekBarParent.addView(view);
            float min = propertyBounds.getMinBound();
            float max = propertyBounds.getMaxBound();
            float step = propertyBounds.getStep();
            int fractionDigits = propertyBounds.getDecimals();
            float activeMin = propertyBounds.getSelectedMin();
            float activeMax = propertyBounds.getSelectedMax();
            String propertyName = property.getCode();
            Logger.debug(" BaseFyiPropertyAdapter<" + propertyName + "> min=" + min + "; max="
                + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            Logger.debug("     activeMin=" + activeMin + "; activeMax=" + activeMax);
            this.minValue = min;
            this.maxValue = max;
            this.rangeHolder = new RangeSeekHolder(view, listener);
            // Limits are set before any selection; the thumbs are placed only later, by
            // applyToView.
            rangeHolder.setRangeLimits(minValue, maxValue, step, fractionDigits);
            rangeHolder.updateLabels();
            String rangeName = property.getName();
            TextView titleView = view.findViewById(ViewIds.propertyTitle);
            titleView.setText(rangeName);
        }

        protected void applyToView() {
            float activeMin = propertyBounds.getSelectedMin();
            float activeMax = propertyBounds.getSelectedMax();
            float min = propertyBounds.getMinBound();
            float max = propertyBounds.getMaxBound();
            float step = propertyBounds.getStep();
            int fractionDigits = propertyBounds.getDecimals();
            Logger.debug(" BaseFyiPropertyAdapter.applyDataToView(" + property.getCode() + " min=" + min + "; max="
                + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            Logger.debug("     activeMin=" + activeMin + "; activeMax=" + activeMax);
            // Clamping uses the bounds captured at construction; the freshly read ones are only
            // logged. For example, bounds 0..10 with a stored selection of -2..12 show 0..10,
            // while the data keeps -2..12 until scrapeToData writes the slider values back.
            if (activeMin < minValue) {
                Logger.warn("   activeMin fixed from " + activeMin + " to " + minValue);
                activeMin = minValue;
            }
            if (activeMax > maxValue) {
                Logger.warn("  activeMax fixed from " + activeMax + " to " + maxValue);
                activeMax = maxValue;
            }
            rangeHolder.setSelectedMin(activeMin);
            rangeHolder.setSelectedMax(activeMax);
            rangeHolder.updateLabels();
        }

        public void scrapeToData() {
            float activeLow = rangeHolder.getSelectedMin();
            float activeHigh = rangeHolder.getSelectedMax();
            Logger.debug(" BaseFyiPropertyAdapter.scrapeDataFromView(" + property.getCode()
                + ") from=" + activeLow + "; to=" + activeHigh);
            // Overwrites the stored selection, so any clamping done in applyToView becomes
            // permanent here.
            propertyBounds.setSelectedMin(activeLow);
            propertyBounds.setSelectedMax(activeHigh);
        }
    }

    /**
     * One configuration's row: title, description, an on/off toggle, a detail text and a slider
     * for each adjustable property. applyData pushes the section data into these views and
     * saveRowData pulls the values back. handleClick routes clicks to an app section, the
     * trade-push disclaimer or a plain toggle.
     */
    public class FyiSettingRow {

        private final FyiSettingsSubscriptionLogic.FyiConfigurationData fyiData;
        private final List<PropertyRow> propertyRows = new ArrayList<>();
        private final View rowView;
        private final TextView detailText;
        private final SwitchCompat toggle;
        private final FyiConfig config;
        private final FyiSettingsSubscriptionLogic.FyiSectionData settingData;
        private final FyiDisclaimerFragment.DisclaimerHost disclaimerHost;

        public FyiSettingRow(
            final FyiConfig config,
            final FyiSettingsSubscriptionLogic.FyiConfigurationData fyiData,
            final FyiSettingsSubscriptionLogic.FyiSectionData settingData,
            final ViewGroup container,
            final RangeChangeListener listener,
            FyiDisclaimerFragment.DisclaimerHost host
        ) {
            this.config = config;
            this.settingData = settingData;
            this.fyiData = fyiData;
            this.disclaimerHost = host;
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View rowView = layoutInflater.inflate(getLayoutId(), null);
            container.addView(rowView);
            // Click listeners and enabled state apply to the inner settingRow view, not to the
            // inflated root.
            this.rowView = rowView.requireViewById(ViewIds.settingRow);
            // Row taps are handled only when the section's isRequired() is true.
            if (settingData.isRequired()) {
                this.rowView.setOnClickListener(this::onRowClicked);
            }
            this.toggle = rowView.requireViewById(ViewIds.settingSwitch);
            // The toggle gets a click handler and stays clickable only when the section title is
            // empty. With a title, toggle taps do nothing and row taps open the section instead.
            this.toggle.setOnClickListener(
                !StringUtils.isNotEmpty(settingData.getTitle())
                ? this::onToggleClicked
                : null
            );
            this.toggle.setClickable(!StringUtils.isNotEmpty(settingData.getTitle()));
            FyiType fyiType = config.getType();
            TextView fyiTitleView = rowView.requireViewById(ViewIds.settingTitle);
            fyiTitleView.setText(fyiType.getName());
            TextView fyiSummaryView = rowView.requireViewById(ViewIds.settingDescription);
            fyiSummaryView.setText(fyiType.getDescription());

            ViewGroup seekBarParent = rowView.requireViewById(ViewIds.itemsContainer);
            seekBarParent.removeAllViews();
            // Wraps the adapter's listener so that moving a slider first turns this row on.
            RangeChangeListener localListener = (s, v) -> this.onPropertyChanged(listener, s, v);
            this.detailText = rowView.requireViewById(ViewIds.settingDetail);
            // Properties come from the configuration's bounds map, but their values come from the
            // section data by property code.
            for (PropertyType type : config.getPropertyBounds().keySet()) {
                FyiSettingsSubscriptionLogic.FyiPropertyData propertyData = settingData.getBounds(type.getCode());
                if (isRangeAdjustable(propertyData)) {
                    propertyRows.add(new PropertyRow(type, propertyData, seekBarParent, localListener));
                }
            }
        }

        private boolean isRangeAdjustable(final FyiSettingsSubscriptionLogic.FyiPropertyData propertyData) {
            // A property with no data, or with equal min and max bounds such as 5..5, gets no
            // slider because there is nothing to choose.
            return propertyData != null && propertyData.getMinBound() != propertyData.getMaxBound();
        }

        protected int getLayoutId() {
            return LayoutIds.fyiSettingRow;
        }

        /**
         * On a toggle tap (isOn true) the switch has already flipped itself, so only the change is
         * recorded; on a row tap (isOn false) the switch is flipped here.
         */
        private void applyToggle(final boolean isOn) {
            fyiData.markDataChanged();
            if (!isOn) {
                toggle.setChecked(!toggle.isChecked());
            }
        }

        void setRowChecked(final boolean isOn) {
            fyiData.markDataChanged();
            toggle.setChecked(isOn);
        }

        public void applyData() {
            boolean isOn = settingData.getOn();
            boolean canDisable = settingData.isRequired();
            // Enabled state follows isRequired(), so a section where it is false is shown on and
            // cannot be changed.
            boolean enabled = canDisable;
            // The "TP" row can be enabled only while the master switch is enabled.
            if (tradePushCodes.contains(config.getType().getCode())) {
                SwitchCompat swch = masterSwitch;
                enabled = canDisable && swch.isEnabled();
            }
            Logger.debug("BaseFyiSettingAdapter.applyDataToView(" + config.getType().getName() + ") isOn=" + isOn
                + ", canDisable=" + canDisable);
            // a setting that cannot be disabled is always shown as on
            toggle.setChecked(isOn || !canDisable);
            toggle.setEnabled(enabled);
            rowView.setEnabled(enabled);
            // The detail text is visible only for the trade-push section.
            BaseUIUtil.setVisibleOrGone(
                detailText,
                settingData.isTradePushSection()
            );
            for (PropertyRow propertyRow : propertyRows) {
                propertyRow.applyToView();
            }
        }

        public void saveRowData() {
            // The switch state, not the stored flag, is what gets written into the data.
            boolean isOn = toggle.isChecked();
            Logger.debug("BaseFyiSettingAdapter.scrapeDataFromView(" + config.getType().getName() + ") isOn=" + isOn);
            settingData.setOn(isOn);
            for (PropertyRow propertyRow : propertyRows) {
                propertyRow.scrapeToData();
            }
        }

        private void onRowClicked(final View row) {
            final Context context = row.getContext();
            handleClick(context, false);
        }

        private void onToggleClicked(final View view) {
            final Context context = view.getContext();
            handleClick(context, true);
        }

        private void onPropertyChanged(final RangeChangeListener listener, final RangeSeekBar range, final String value) {
            // The row is switched on in both the view and the data before the change is forwarded,
            // so a moved slider always leaves its setting on.
            toggle.setChecked(true);
            settingData.setOn(true);
            listener.onValueChanged(range, value);
        }

        private void handleClick(final Context context, final boolean byToggle) {
            // A non-empty title opens that app section first; otherwise the "TP" type goes through
            // the disclaimer check, and any other type simply toggles.
            if (StringUtils.isNotEmpty(settingData.getTitle())) {
                AppSection section = parseSettingCode(settingData.getTitle());
                ActivityLauncher.openSection(context, section);
            } else if (StringUtils.isEqual(config.getType().getCode(), "TP")) {
                showDisclaimerOrToggle(context, byToggle);
            } else {
                applyToggle(byToggle);
            }
        }

        private void showDisclaimerOrToggle(Context context, boolean byToggle) {
            // The disclaimer appears only when the action would switch trade push on: a toggle tap
            // that left it checked, or a row tap while it is unchecked. Switching off goes
            // straight to applyToggle. The context must be a FragmentActivity or the cast throws.
            if (byToggle && toggle.isChecked() || !byToggle && !toggle.isChecked()) {
                FyiDisclaimerFragment.showTradePushDisclaimer(
                    (FragmentActivity) context,
                    null,
                    disclaimerHost
                );
            } else {
                applyToggle(byToggle);
            }
        }

    }

    /**
     * Debug string builders used only by the restore() log lines.
     */
    private static String fyiConfigToString(final FyiConfig ptr) {
        return "FYIConfiguration[enabled=" + ptr.isEnabled()
            + ", type=" + fyiTypeToString(ptr.getType())
            + "]";
    }

    private static String fyiTypeToString(final FyiType ptr) {
        return "FYIType[name=" + ptr.getName() + ", code=" + ptr.getCode() + "]";
    }

    private static String propertyBoundsToString(final PropertyBounds ptr) {
        return "FYIPropertyBounds[encode=" + ptr.encode() + "]";
    }

    private static String propertyTypeToString(final PropertyType ptr) {
        return "FYIPropertyType[name=" + ptr.getName() + ", code=" + ptr.getCode() + "]";
    }

    /**
     * Creating a row inflates it into the container immediately, so rows appear in call order.
     */
    public FyiSettingRow createRow(
        final FyiConfig data,
        FyiSettingsSubscriptionLogic.FyiConfigurationData fyiData,
        final FyiSettingsSubscriptionLogic.FyiSectionData fyiSection,
        final ViewGroup container,
        final RangeChangeListener listener,
        FyiHost host
    ) {
        return new FyiSettingRow(data, fyiData, fyiSection, container, listener, this.host);
    }

    private void onSwitchClicked(final View view) {
        saveSettings();
    }

    /**
     * Persists the master switch state when settings exist and flags a push change on the current
     * data, if any. Both the header tap and the switch click end here.
     */
    private void saveSettings() {
        AppSettings ptr = UserPersistentStorage.getSettings();
        if (ptr != null) {
            ptr.setPushEnabled(masterSwitch.isChecked());
        }
        if (settingsData != null) {
            settingsData.markPushChanged();
        }
    }

    /**
     * Splits on the first '|' only: "SEC|a,b" gives section "SEC" with serviceID1=a and
     * serviceID2=b, while "SEC" alone gives null parameters.
     */
    private static AppSection parseSettingCode(final String code) {
        String[] toks = code.split("\\|", 2);
        String sectionIdentifier = toks[0];
        Map<String, String> serviceParams = buildServiceParams(toks);
        return new AppSection(
            sectionIdentifier,
            "AM.LOGIN",
            true,
            serviceParams
        );
    }

    // comma-separated services after '|' become serviceID1, serviceID2, ...
    private static Map<String, String> buildServiceParams(String[] toks) {
        // Stays null when the code has no part after '|'.
        Map<String, String> serviceParams = null;
        String[] services = toks.length > 1 ? toks[1].split(",") : null;
        if (services != null && services.length > 0) {
            serviceParams = new HashMap<>();
            int counter = 1;
            for (String service : services) {
                serviceParams.put("serviceID" + counter, service);
                counter++;
            }
        }
        return serviceParams;
    }

    private void onNotificationSettingsResult(ActivityResult activityResult) {
        refreshAvailability();
    }

    /**
     * Shared slider callback: marks the whole configuration as changed and hands the slider and
     * formatted value to the overlay.
     */
    private void onRangeChanged(
        final FyiSettingsSubscriptionLogic.FyiConfigurationData fyiData,
        final RangeSeekBar s,
        final String v
    ) {
        fyiData.markDataChanged();
        overlay.showValue(s, v);
    }

    private void restoreState(final Bundle state) {
        stateSaver.restore(state);
    }

}
