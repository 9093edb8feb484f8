/*
 * Loads FYI notification settings in two chained requests, builds an editable model for the
 * current settings fragment, and writes the user's changes back. subscribe shows a progress dialog
 * and requests all configurations; allConfigListener stores the filtered list as activeConfigs and
 * requests the active configuration, whose listener calls applyConfigs. On the UI thread
 * applyConfigs stores that second filtered list as allConfigs, builds or re-initialises
 * FyiConfigurationData and passes it to the current FyiHost. saveFyiConfig sends edited sections
 * back on a worker thread and saves push settings separately, each behind the save dialog;
 * unsubscribe drops the gcm listener and both dialogs.
 */
package zenralio.shared.fyi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.AppInstance;
import zenralio.shared.gcm.GcmAvailability;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import fyiclient.FyiApiClient;

import control.AppConfig;
import control.FeatureFlags;

import feature.fyi.lib.model.FyiType;

import i7.ClickIgnoreWhilePendingListener;
import messaging.GcmStatusProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.feature.LockableIntroDescriptor;

import utils.FeaturesHelper;
import utils.Logger;
import utils.MessageBuilder;

import xa.ResultCallback;

import ya.ActiveConfigurationListener;
import ya.AllConfigurationListener;
import ya.FyiConfig;
import ya.PropertyBounds;
import ya.PropertyType;

import strings.StringUtils;

public class FyiSettingsSubscriptionLogic{
    /**
     * Maps a config type code to the intro setting name that hasValue checks; filterVisibleConfigs
     * moves configs whose code passes that check to the front of the list.
     */
    private static final Map<String, String> pushSettingTypes = MapHelper.singletonMap("TP", "TRADE_PUSH_SETTING");

    @NonNull
    private final ActivityBaseHolder activityBase;
    /**
     * Filtered list from the active-configuration response, set once on the UI thread; while it is
     * non-null, applyConfigs only dismisses the settings dialog. In init each section takes its
     * enabled, title, required and on state and its current min|max from the entry here.
     */
    private List allConfigs;
    /**
     * Filtered list from the all-configuration response; it becomes the model's configList, and
     * each of its entries supplies a section's type and its min|max|step bounds.
     */
    private List activeConfigs;
    /**
     * Null until applyConfigs first reaches an active FyiHost; saveFyiConfig returns at once while
     * it is null.
     */
    private FyiConfigurationData fyiConfig;

    /**
     * Shown by subscribe, dismissed when applyConfigs finishes or on unsubscribe.
     */
    private final ActivityBaseHolder.ProgressDialogState settingsSubscription;
    /**
     * Shown for each save; dismissed by FyiSaveCallback, by the push-settings callback's
     * onComplete, or on unsubscribe.
     */
    private final ActivityBaseHolder.ProgressDialogState saveSubscription ;

    /**
     * Second stage of the load; it only runs after allConfigListener has stored activeConfigs,
     * because that listener is what issues the request, so getActiveConfigs() is already set here.
     */
    private final ActiveConfigurationListener activeConfigListener = new ActiveConfigurationListener(){
        @Override
        public void onError(String msg){
            Logger.error(msg);
        }

        @Override
        public void onComplete(int pendingCount){
        }

        @Override
        public void onConfiguration(int pendingCount, List configs){
            Logger.log("FyiSettingsSubscriptionLogic.gotActiveConfiguration()");
            // syncConfigs is called with the stored and received lists in both argument orders
            // before the received list is applied.
            FyiApiClient.syncConfigs(getActiveConfigs(), configs);
            FyiApiClient.syncConfigs(configs, getActiveConfigs());
            applyConfigs(configs);
        }
    };

    /**
     * First stage of the load, started by subscribe.
     */
    private final AllConfigurationListener allConfigListener = new AllConfigurationListener(){
        @Override
        public void onError(String msg){
            Logger.error(msg);
        }

        @Override
        public void onComplete(int pendingCount){
        }

        @Override
        public void onConfiguration(int pendingCount, List configs){
            Logger.log("FyiSettingsSubscriptionLogic.gotAllConfiguration()");
            // Stored before the second request is sent, so activeConfigListener can read it.
            setActiveConfigs(filterVisibleConfigs(configs));
            FyiApiClient fyiClient = AppContext.instance().fyiClient();
            if (fyiClient != null){
                fyiClient.requestActiveConfiguration(getActiveListener());
            }
        }
    };

    /**
     * Forwards gcm availability changes to the settings fragment while subscribed; registered in
     * subscribe and removed in unsubscribe.
     */
    private final ClickIgnoreWhilePendingListener gcmListener = new ClickIgnoreWhilePendingListener(){
        @Override public void onGcmAvailability(
            final GcmAvailability availability){
            // The host is looked up when the change arrives, and the UI-thread call goes to that
            // same instance even if the current fragment changes before it runs.
            final FyiHost fyiFragment = getFyiFragment();
            if (fyiFragment != null && getActivityBase().isActive()){
                runOnActivity(new Runnable(){
                    @Override
                    public void run(){
                        fyiFragment.gcmAvailabilityUpdated(availability);
                    }
                });
            }
        }
    };

    /**
     * Sends the given configs through the app's FYI client; when there is no client nothing is
     * sent and result is not called.
     */
    public static void saveConfigs(List configs, ResultCallback result){
        FyiApiClient fyiClient = AppContext.instance().fyiClient();
        if (fyiClient != null){
            fyiClient.saveConfiguration(configs, result);
        }
    }

    /**
     * Both dialog states are inner instances of the holder, so showing and dismissing them goes
     * through this activity base.
     */
    public FyiSettingsSubscriptionLogic(@NonNull ActivityBaseHolder activityBase){
        this.activityBase = activityBase;
        settingsSubscription = activityBase.new ProgressDialogState();
        saveSubscription = activityBase.new ProgressDialogState();
    }

    public FyiConfigurationData getFyiConfigData(){
        return fyiConfig;
    }

    /**
     * Receives the active-configuration list; reading and writing the stored lists and the model
     * happens inside the runnable, on the UI thread.
     */
    void applyConfigs(final List configs){
        // Only the first result builds the model. For example, a second active-configuration
        // result after allConfigs is set goes to the else branch and only dismisses the settings
        // dialog.
        if (allConfigs == null){
            runOnActivity(new Runnable(){
                @Override
                public void run(){
                    try{
                        // Filtered and sorted by the same rules as the first list, so both lists
                        // hide or keep configs of type "TP" alike.
                        setAllConfigs(filterVisibleConfigs(configs));
                        final FyiHost fyiFragment = getFyiFragment();
                        // With no FyiHost current or an inactive activity, allConfigs is still
                        // stored but the model is neither built nor delivered; later results then
                        // take the else branch.
                        if (fyiFragment != null && getActivityBase().isActive()){
                            if (getFyiConfig() == null){
                                setFyiConfig(new FyiConfigurationData(getActiveConfigs(), getAllConfigs()));
                            }else{
                                // Re-using the model resets its change flags and configList, but
                                // sections already held for a type code are kept, not rebuilt.
                                getFyiConfig().init(getActiveConfigs(), getAllConfigs());
                            }
                            fyiFragment.onFyiSettings(getFyiConfig());
                        }
                    }catch (Exception ex){
                        Logger.logException(ex);
                    }finally{
                        // In finally so the settings dialog is dismissed even when building or
                        // delivering the model throws.
                        removeSubscription(getSettingsSubscription());
                    }
                }
            });
        }else{
            removeSubscription(settingsSubscription);
        }
    }

    @Nullable
    FyiHost getFyiFragment(){
        final BaseActivityCallbacks fyiFragment = getActivityBase().currentFragment();
        if (fyiFragment instanceof FyiHost){
            return (FyiHost) fyiFragment;
        }else{
            return null;
        }
    }

    /**
     * Saves only what the user changed: edited sections go out on a worker thread through
     * saveConfigs, push on/off goes through savePushSettings. The change flags are not cleared
     * here; only init resets them.
     */
    public void saveFyiConfig(){
        Logger.log("FYIConfigurationData.saveFyiConfig()");
        if (fyiConfig == null){
            return;
        }
        if (FeaturesHelper.instance().isTradePushEnabled()){
            // When trade push is enabled and configList holds a config of type "TP", the intro
            // setting is cleared once before any save.
            fyiConfig.getConfigList().stream().filter(this::isTradePush).findFirst()
                .ifPresent(this::clearTradePushSetting);
        }
        if (fyiConfig.isDataChanged() || fyiConfig.isPushChanged()){
            if (fyiConfig.isDataChanged()){
                Logger.log(" data was changed by user. start save...");
                // Shown before the work is queued so the dialog is up while the background save
                // runs.
                saveSubscription.show();

                AppInstance appInstance = AppInstance.instance();
                if (appInstance != null){
                    appInstance.execute(() -> {
                        // buildActiveList runs on the worker thread and reads fyiConfig as it is
                        // then.
                        saveFyiConfigInBackground();
                    });
                }else{
                    Logger.warning("FYIConfigurationData.saveFyiConfig() AWorker.instance() is null!");
                }

            }
            if (fyiConfig.isPushChanged()){
                Logger.log(" push notifications status was changed by user. start save...");
                AppSettings settings = UserPersistentStorage.instance();
                if (settings != null){
                    saveSubscription.show();

                    // The values sent come from persistent storage, not from fyiConfig; the push
                    // flag only triggers this save.
                    final boolean isEnabled = settings.isPushEnabled();
                    final String pushToken = settings.pushToken();
                    FyiApiClient fyiClient = AppContext.instance().fyiClient();
                    if (fyiClient != null){
                        fyiClient.savePushSettings(pushToken, isEnabled, new ResultCallback(){
                            @Override
                            public void onError(String msg){
                                Logger.error(msg);
                            }

                            @Override
                            public void onComplete(int pendingCount){
                                removeSubscription(getSaveSubscription());
                            }
                        });
                    }
                }else{
                    Logger.error("Push notifications settings were not changed. UserPersistentStorage.instance()=null");
                }
            }
        }
    }

    /**
     * Builds one FyiConfig per section and saves it; FyiSaveCallback dismisses the save dialog on
     * completion or error.
     */
    private void saveFyiConfigInBackground(){
        Logger.log("FYIConfigurationData.saveFyiConfig().run()");
        saveConfigs(fyiConfig.buildActiveList(), new FyiSaveCallback(FyiSettingsSubscriptionLogic.this));
    }

    /**
     * Order matters: the dialog is shown before the request, and the gcm listener is registered
     * before any result can arrive. The load then continues in allConfigListener,
     * activeConfigListener and applyConfigs.
     */
    public void subscribe(){
        Logger.log("FyiSettingsSubscriptionLogic.subscribe()");
        settingsSubscription.show();
        GcmStatusProvider.addListener(gcmListener);

        FyiApiClient fyiClient = AppContext.instance().fyiClient();
        if (fyiClient != null){
            fyiClient.requestAllConfiguration(allConfigListener);
        }
    }

    /**
     * Posts to the UI thread through the holder; the fragment callbacks are all sent through here.
     */
    void runOnActivity(Runnable r){
        getActivityBase().runOnUiThread(r);
    }

    /**
     * Undoes subscribe and also dismisses a save dialog that is still showing.
     */
    public void unsubscribe(){
        Logger.log("FyiSettingsSubscriptionLogic.unsubscribe()");
        GcmStatusProvider.removeListener(gcmListener);
        removeSubscription(settingsSubscription);
        removeSubscription(saveSubscription);
    }

    /**
     * Package-private so FyiSaveCallback can end the save dialog through the holder.
     */
    void removeSubscription(ActivityBaseHolder.DialogState subscription){
        getActivityBase().dismissDialogState(subscription);
    }

    private ActivityBaseHolder getActivityBase(){
        return activityBase;
    }
    List getActiveConfigs(){
        return activeConfigs;
    }

    private void setActiveConfigs(List value){
        activeConfigs = value;
    }

    ActivityBaseHolder.ProgressDialogState getSettingsSubscription(){
        return settingsSubscription;
    }

    ActivityBaseHolder.ProgressDialogState getSaveSubscription(){
        return saveSubscription;
    }

    List getAllConfigs(){
        return allConfigs;
    }

    private void setAllConfigs(List value){
        allConfigs = value;
    }

    private FyiConfigurationData getFyiConfig(){
        return fyiConfig;
    }

    private void setFyiConfig(final FyiConfigurationData config){
        fyiConfig = config;
    }

    private ActiveConfigurationListener getActiveListener(){
        return activeConfigListener;
    }

    /**
     * Drops configs of type "TP" when the TRADE_PUSH flag is off, then moves configs whose code is
     * in pushSettingTypes and available to the front. Stream.sorted keeps equal elements in order,
     * so with typeCodes ["TP"] the list A, TP, B becomes TP, A, B.
     */
    private List filterVisibleConfigs(List<FyiConfig> configs){
        boolean rvEnabled = AppConfig.instance().accountPermissions().isAllowed();

        Stream stream;
        // The flag is asked with the negated permission value.
        boolean tradePushFeatureEnabled = FeatureFlags.TRADE_PUSH.isEnabled(!rvEnabled);
        if (tradePushFeatureEnabled){
            stream = configs.stream();
        }else{
            stream = configs.stream().filter(this::isNotTradePush);
        }

        // type codes whose push setting is available are sorted to the top
        List typeCodes = (List) pushSettingTypes.entrySet().stream()
            .filter(this::hasValue).map(Map.Entry::getKey).collect(Collectors.toList());
        // With no available code the list keeps its order and no sort runs.
        if (typeCodes.isEmpty()){
            return (List) stream.collect(Collectors.toList());
        }else{
            return (List) stream.sorted(
                (config1, config2) -> compareConfigs(typeCodes, (FyiConfig) config1, (FyiConfig) config2))
                .collect(Collectors.toList());
        }
    }

    /**
     * True when the intro setting named by the entry's value is available.
     */
    private boolean hasValue(Map.Entry e){
        return LockableIntroDescriptor.isAvailable((String) e.getValue());
    }

    /**
     * "TP".equals makes a null type code count as not trade push.
     */
    private boolean isTradePush(FyiConfig fyiConfig){
        return "TP".equals(fyiConfig.getType().getCode());
    }

    private boolean isNotTradePush(FyiConfig fyiConfig){
        return !StringUtils.areEqual(fyiConfig.getType().getCode(), "TP");
    }

    /**
     * Puts listed codes before unlisted ones and ties everything else. For example, typeCodes
     * ["TP"]: TP against X gives -1, X against TP gives 1, and X against Y gives 0.
     */
    private static int compareConfigs(List typeCodes, FyiConfig config1, FyiConfig config2){
        String type1 = config1.getType().getCode();
        String type2 = config2.getType().getCode();
        boolean has1 = typeCodes.contains(type1);
        boolean has2 = typeCodes.contains(type2);
        if (has1 && has2 || !has1 && !has2){
            return 0;
        }
        return has1 ? -1 : 1;
    }

    /**
     * Clears the intro setting under the key that pushSettingTypes and isTradePushSection check
     * for availability.
     */
    private void clearTradePushSetting(FyiConfig fyiConfig){
        AppContext.instance().introSettings().clear("TRADE_PUSH_SETTING");
    }

    /**
     * Editable settings model handed to the FyiHost: one section per type code, plus flags the UI
     * sets and saveFyiConfig reads.
     */
    public static class FyiConfigurationData{
        /**
         * Keyed by type code; entries are never removed, so an init with a new list keeps earlier
         * sections.
         */
        private final Map configs = new HashMap();

        private List configList;
        private boolean dataChanged;
        private boolean pushChanged;

        public FyiConfigurationData(List activeConfigs, List allConfigs){
            init(activeConfigs, allConfigs);
        }

        /**
         * The list passed to init, in the order filterVisibleConfigs gave it.
         */
        public List<FyiConfig> getConfigList(){
            return configList;
        }

        /**
         * One config per section in HashMap iteration order, which need not match configList.
         */
        public List buildActiveList(){
            Logger.log("FyiSettingsSubscriptionLogic.FYIConfigurationData.buildActiveList()");
            final ArrayList items = new ArrayList();
            Collection<FyiSectionData> data = configs.values();
            for (final FyiSectionData section : data){
                final FyiConfig config = section.buildActiveConfiguration();
                items.add(config);
            }
            return items;
        }

        /**
         * Null for a type code that was never added, including one skipped because allConfigs had
         * no match.
         */
        public FyiSectionData getInfo(String typeName){
            return (FyiSectionData) configs.get(typeName);
        }

        public void markDataChanged(){
            dataChanged = true;
        }

        public boolean isDataChanged(){
            return dataChanged;
        }

        final boolean isPushChanged(){
            return pushChanged;
        }

        public void markPushChanged(){
            pushChanged = true;
        }

        /**
         * Pairs each active config with the entry of the same type code from allConfigs. A code
         * without a match is logged and skipped, and a code already in configs keeps its existing
         * section. For example, a second init with a changed config of type "TP" leaves the first
         * "TP" section as it was.
         */
        void init(List activeConfigs, List allConfigs){
            Logger.log("FYIConfigurationData.init()");
            dataChanged = false;
            pushChanged = false;
            configList = activeConfigs;
            for (FyiConfig config : (List<FyiConfig>) activeConfigs){
                String typeName = config.getType().getCode();
                if (!configs.containsKey(typeName)){
                    FyiConfig fyiInfo = FyiApiClient.getConfigByTypeCode(allConfigs, typeName);
                    if (fyiInfo != null){
                        final FyiSectionData info = new FyiSectionData(config, fyiInfo);
                        configs.put(typeName, info);
                    }else{
                        Logger.warning("FYIConfigurationData.init() FYIManager.getConfigByTypeCode() for " + typeName + " is null!");
                    }
                }
            }
        }
    }

    /**
     * One settings section: the on switch and, per property type code, the editable range.
     */
    public static class FyiSectionData{
        private final FyiType featureInfo;
        private final Map boundsByType;
        private final boolean enabledFlag;
        private final boolean requiredFlag;
        private final String title;
        private boolean isOn;

        /**
         * info supplies the type and the min|max|step bounds, and configInfo supplies the enabled,
         * title, required and on state and the current min|max per property.
         */
        FyiSectionData(FyiConfig info, FyiConfig configInfo){
            boundsByType = new HashMap();
            featureInfo = info.getType();
            enabledFlag = configInfo.isEnabled();
            title = configInfo.getTitle();
            // A non-empty title also marks the section required.
            requiredFlag = !StringUtils.isEmpty(title) || configInfo.isRequired();
            // A section that is not required always starts on. For example, an empty title and
            // isRequired() false give requiredFlag false, so isOn is true whatever
            // configInfo.isOn() says.
            isOn = !requiredFlag || configInfo.isOn();

            Iterator boundsIterator = info.getBounds().entrySet().iterator();
            while (boundsIterator.hasNext()){
                Map.Entry entry = (Map.Entry) boundsIterator.next();
                PropertyType type = (PropertyType) entry.getKey();
                PropertyBounds bounds = (PropertyBounds) entry.getValue();
                String typeCode = type.getCode();
                // The first bounds entry for a code wins; later ones with the same code are
                // ignored.
                if (!boundsByType.containsKey(typeCode)){
                    String infoEncoding = bounds.encode();
                    // Expected as "min|max|step": "0|100|0.5" gives min 0, max 100, step 0.5, and
                    // then decimals 1.
                    List infoParts = MessageBuilder.split(infoEncoding, "|");
                    if (infoParts.size() >= 3){
                        String minString = (String) infoParts.get(0);
                        String maxString = (String) infoParts.get(1);
                        String stepString = (String) infoParts.get(2);

                        float min;
                        float max;
                        float step;
                        try{
                            min = Float.parseFloat(minString);
                            max = Float.parseFloat(maxString);
                            step = Float.parseFloat(stepString);
                        }catch (NumberFormatException e){
                            Logger.error("min|max|step parse error for input: " + infoEncoding);
                            // An entry that does not parse gets no FyiPropertyData, so getBounds
                            // returns null for its code.
                            continue;
                        }

                        // Decimals come from the step as written: "0.25" gives 2, "1.0" gives 1,
                        // "1" gives 0, and a step with no '.' gives 0.
                        int decimals = 0;
                        int dotPos = stepString.indexOf('.');
                        if (dotPos != -1){
                            decimals = stepString.length() - dotPos - 1;
                        }

                        String settingEncoding;
                        PropertyBounds settingBounds = findBoundsEncoding(configInfo, typeCode);
                        // The selection stays 0 and 0 when configInfo has no bounds for this code
                        // or fewer than two parts. If min parses and max does not, min keeps its
                        // parsed value and max stays 0.
                        float currentMin = 0;
                        float currentMax = 0;
                        if (settingBounds != null){
                            settingEncoding = settingBounds.encode();
                            List settingParts = MessageBuilder.split(settingEncoding, "|");
                            if (settingParts.size() >= 2){
                                String currentMinString = (String) settingParts.get(0);
                                String currentMaxString = (String) settingParts.get(1);
                                try{
                                    currentMin = Float.parseFloat(currentMinString);
                                    currentMax = Float.parseFloat(currentMaxString);
                                }catch (NumberFormatException e){
                                    Logger.error("min|max parse error for input: " + settingEncoding);
                                }
                            }
                        }
                        FyiPropertyData data = new FyiPropertyData(type, min, max, step, decimals, currentMin, currentMax);
                        boundsByType.put(typeCode, data);
                    }else{
                        Logger.error("invalid format of FYIPropertyBounds.encode(), expected min|max|step: " + infoEncoding);
                    }
                }
            }
        }

        /**
         * Rebuilds a config from the type, the enabled flag and the current on state, with one
         * min/max pair per property; the min|max|step limits are not included.
         */
        public FyiConfig buildActiveConfiguration(){
            Logger.log(" FyiSettingsSubscriptionLogic.FYISectionData.buildActiveConfiguration(type.code=" + featureInfo.getCode() + ") m_isOn=" + isOn);
            final FyiConfig configInfo = new FyiConfig(featureInfo, enabledFlag);
            configInfo.setOn(isOn);
            final Map bounds = configInfo.getBounds();
            final Collection<FyiPropertyData> data = boundsByType.values();
            for (final FyiPropertyData item : data){
                PropertyBounds configBounds = item.buildActiveConfiguration();
                bounds.put(item.getType(), configBounds);
            }
            return configInfo;
        }

        /**
         * Null for a code with no valid min|max|step entry.
         */
        public FyiPropertyData getBounds(String code){
            return (FyiPropertyData) boundsByType.get(code);
        }

        public boolean getOn(){
            return isOn;
        }

        public boolean isRequired(){
            return requiredFlag;
        }

        public void setOn(boolean isOn){
            this.isOn = isOn;
        }

        public String getTitle(){
            return title;
        }

        /**
         * True only for type "TP" while trade push is enabled and its intro setting is available.
         */
        public boolean isTradePushSection(){
            switch (featureInfo.getCode()){
                case "TP":
                    if (FeaturesHelper.instance().isTradePushEnabled()){
                        return LockableIntroDescriptor.isAvailable("TRADE_PUSH_SETTING");
                    }else{
                        return false;
                    }
                default:
                    return false;
            }
        }

        /**
         * Returns the first entry whose type code equals typeName, or null when there is none.
         */
        private static PropertyBounds findBoundsEncoding(FyiConfig info, String typeName){
            Iterator settingIterator = info.getBounds().entrySet().iterator();
            while (settingIterator.hasNext()){
                Map.Entry settingsTmp = (Map.Entry) settingIterator.next();
                PropertyType settingsType = (PropertyType) settingsTmp.getKey();
                if (settingsType.getCode().equals(typeName)){
                    return (PropertyBounds) settingsTmp.getValue();
                }
            }
            return null;
        }
    }

    /**
     * One property's limits, fixed when the section is built, and the user's selected range, which
     * the setters store as given; nothing here clamps it to the bounds or the step.
     */
    public static class FyiPropertyData{
        private final PropertyType type;
        private final int decimals;
        private final float minBound;
        private final float maxBound;
        private final float step;
        private float selectedMin;
        private float selectedMax;

        public FyiPropertyData(PropertyType type, float minBound, float maxBound, float step, int decimals,
            float selectedMin, float selectedMax){
            this.type = type;
            this.minBound = minBound;
            this.maxBound = maxBound;
            this.step = step;
            this.decimals = decimals;
            this.selectedMin = selectedMin;
            this.selectedMax = selectedMax;
        }

        /**
         * Only the selected pair is sent back.
         */
        public PropertyBounds buildActiveConfiguration(){
            Logger.log("  FyiSettingsSubscriptionLogic.FYIPropertyData.buildActiveConfiguration(type.code=" + type.getCode() + ") min=" + selectedMin + "; max=" + selectedMax);
            return new PropertyBounds(selectedMin, selectedMax);
        }

        public PropertyType getType(){
            return type;
        }

        public float getMinBound(){
            return minBound;
        }

        public float getMaxBound(){
            return maxBound;
        }

        public float getStep(){
            return step;
        }

        public int getDecimals(){
            return decimals;
        }

        public float getSelectedMax(){
            return selectedMax;
        }

        public void setSelectedMax(float selectedMax){
            this.selectedMax = selectedMax;
        }

        public float getSelectedMin(){
            return selectedMin;
        }

        public void setSelectedMin(float selectedMin){
            this.selectedMin = selectedMin;
        }
    }
}
