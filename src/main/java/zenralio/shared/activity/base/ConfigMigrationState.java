/*
 * Migrates the logged-in user's stored settings as soon as the object is built. runMigration first
 * moves the prod and paper users' plain-named preference files onto files named by the encrypted
 * user name. It then decides whether the paper user's settings must be copied into the prod user's
 * storage. onFinished runs on every path that reaches that decision, but not when the app is
 * disconnected or there is no active session. After a copy step, a remote settings restore is
 * requested. The static helpers build file paths under the app data directory's shared_prefs
 * folder and check for user configs and saved watchlists.
 */
package zenralio.shared.activity.base;

import android.app.Application;
import android.content.Context;

import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.web.ImpactRemoteAPI;

import com.connection.auth2.AuthConnection;

import strings.StringUtils;

import control.AppConfig;
import control.FeatureFlags;
import control.UserAccountTypes;

import java.io.File;
import java.util.Date;
import java.util.List;

import login.LoginMode;

import app.android.ServiceLocator;

import trading.session.TradingUserSession;

import utils.DateUtils2;
import utils.Logger;
import utils.MessageBuilder;
import utils.StringCallback;

public class ConfigMigrationState {
    /**
     * Run once runMigration has made its decision; runMigration does not call it when it stops
     * early because of a disconnect or a missing session.
     */
    public final Runnable onFinished;
 
   

    public ConfigMigrationState(Runnable onFinished) {
        this.onFinished = onFinished;
        // The whole migration runs synchronously inside the constructor, so onFinished may already
        // have run by the time the caller gets the object.
        runMigration();
    }

    public static WatchlistSource watchlistSource;



    public static AppConfig getControlInstance() {
        return AppConfig.instance();
    }







    /**
     * Moves a user's config from the plain-named file to the encrypted-name file. Nothing happens
     * for an empty name, or when the plain file is absent. When both files exist, the copy is
     * skipped with an error log and the encrypted file is left as it is.
     */
    public static void migrateConfigFile(String userName) {
        if (StringUtils.isEmpty(userName)) return;
        String confirmLoggerDataFilePath = getConfigFilePath(userName);
        File oldConfigData = new File(confirmLoggerDataFilePath);
        String encryptedUserName = MessageBuilder.encrypt(userName);
        File encryptedConfigData = new File(getConfigFilePath(encryptedUserName));
        if (encryptedConfigData.exists() && oldConfigData.exists()) {
            Logger.err("ConfigMigrationState: both files with original name and encrypted name exists, skipping copying.");
        } else {
            if (oldConfigData.exists()) {
                Application ctx = ServiceLocator.getPlatform().getApplication();
                // copy plain
                zenralio.shared.persistent.UserConfigStorage confirmLoggerOld =
                        new zenralio.shared.persistent.UserConfigStorage(UserPersistentStorage.getConfigName(userName), ctx);

                // to crypted
                zenralio.shared.persistent.UserConfigStorage confirmLoggerNew =
                        new zenralio.shared.persistent.UserConfigStorage(UserPersistentStorage.getConfigName(encryptedUserName), ctx);
                // The copy finishes before the plain file is deleted. A failed delete does not
                // stop anything; it is only reported, and only when auth logging is enabled.
                confirmLoggerNew.copyFrom(confirmLoggerOld, null);

                boolean removed = oldConfigData.delete();
                if (AuthConnection.isLogEnabled()) {
                    Logger.log(String.format("ConfigMigrationState: copied not crypted config data from '%s' to crypted in same folder", confirmLoggerDataFilePath), true);
                    Logger.log(String.format("ConfigMigrationState:  %s to remove original file '%s' ", removed ? "succeeded" : "failed", confirmLoggerDataFilePath), true);
                }
            }
        }
    }



    /**
     * Gives dataDir/shared_prefs/configName.xml; for example, with data dir /d and config name cfg
     * the result is /d/shared_prefs/cfg.xml. The user name may be plain or already encrypted.
     */
    public static String getConfigFilePath(String userName) {
        String unsecuredConfigFileName = UserPersistentStorage.getConfigName(userName);
        return String.format("%s/shared_prefs/%s.xml", getDataDirectory(), unsecuredConfigFileName);
    }

    public static String getDataDirectory() {
        return ServiceLocator.getPlatform().getApplication()
                .getApplicationInfo().dataDir;
    }

    /**
     * Returns true on the first file whose name starts with the per-user storage prefix, excluding
     * the shared storage file itself. A missing or empty folder makes list return null or nothing,
     * giving false.
     */
    public static boolean hasUserSettings() {
        String sharedPreferencesPath = String.format("%s/shared_prefs/", getDataDirectory());
        File sharedPreferences = new File(sharedPreferencesPath);
        String[] files = sharedPreferences.list();
        if (files != null && files.length > 0) {
            for (String fileName : files) {
                if (!Logger.sameText(fileName, "zenralio.app.persistance.storage.xml") &&
                        !Logger.sameText(fileName, "zenralio.app_preferences.xml") &&
                        fileName.startsWith("zenralio.app.persistance.storage.")) {
                    // found at least one user specific config
                    if (Logger.isDebugEnabled())
                        Logger.debug(String.format("ConfigMigrationState.hasUserSettings=true since found at least one user specific config '%s'", fileName));
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasWatchlists() {
        List watchLists = ServiceLocator.getPersistentStore().getWatchlists();
        return watchLists != null && !watchLists.isEmpty();
    }

    /**
     * True only when saved watchlists exist and no user-specific config file does; without
     * watchlists the result is false whatever the files are.
     */
    public static boolean isOnlyFreeUtilitiesUsed() {
        if (!hasWatchlists()) {
            if (Logger.isDebugEnabled()) Logger.debug("ConfigMigrationState.isOnlyFreeUtilitiesUsed=false since not found free-user's saved watch-lists.");
            return false;
        }
        return !hasUserSettings();
    }





    /**
     * The callback only logs the outcome, so nothing in this class waits for or reacts to the
     * restore result.
     */
    public final void runImpactPreferencesMigration(Context ctx) {
        if (!FeatureFlags.isPreferencesMigrationAllowed()) {
            Logger.warning("ConfigMigrationState.impactPreferencesMigration migration is not allowed");
            return;
        }
        ImpactRemoteAPI.restoreSettings(ctx, new StringCallback() {

            @Override
            public void onResult(String error) {
                Logger.err("ConfigMigrationState.impactPreferencesMigration. Migration request failed with reason: " + error);
            }

            @Override
            public void onSuccess(Object result) {
                onResponse((String) result);
            }

            public void onResponse(String res) {
                Logger.log("ConfigMigrationState.impactPreferencesMigration. Migration request successful. Service response: " + res, true);
            }
        });
    }

    /**
     * The config files must be moved to their encrypted names first, because every storage below
     * is opened by the encrypted name. Otherwise settings still in a plain-named file would be
     * missed.
     */
    public final void runMigration() {
        AppConfig appConfig = getControlInstance();
        if (!appConfig.isConnected()) {
            Logger.log("mapProdToPaper-ConfigMigrationState: finishing due disconnect", true);
            return;
        }

        TradingUserSession tradingUserSession = ServiceLocator.getTradingNavigator().getActiveSession();
        if(tradingUserSession==null) {
            Logger.log("mapProdToPaper-ConfigMigrationState: finishing due no login parameters", true);
            return;
        }
        LoginMode user = tradingUserSession.getUser();

        String prodUserName = user.getProdUserName();
        String paperUserName = user.getPaperUserName();

        migrateConfigFile(prodUserName);
        migrateConfigFile(paperUserName);

        String encryptedProdUserName = MessageBuilder.encrypt(prodUserName);
        String encryptedPaperUserName = MessageBuilder.encrypt(paperUserName);

        UserAccountTypes uat = appConfig.getAccountTypes();
        // Only an account that is neither prod-like-paper nor demo counts as a prod login. Without
        // one, migration goes on only when cloud use is forcibly allowed.
        boolean prodLogin = !uat.isProdLikePaper() && !uat.isDemo();
        boolean forcedAllowCloud = AppConfig.instance().isForcedAllowCloud();

        Logger.info("migrateApplicantPaperSettingsIfNeeded() prodLogin=" + prodLogin + "; forcedAllowCloud=" + forcedAllowCloud);
        if (!prodLogin && !forcedAllowCloud) {
            Logger.log(String.format("mapProdToPaper-ConfigMigrationState: NO migration needed: RTAO is ON, with %s mode, 'paperUserName' %s",
                    prodLogin ? "PROD" : "PAPER or DEMO", user.hasPaperUserName() ? "is available" : "is NOT available"), true);
            onFinished.run();
            return;
        }

        Application ctx = ServiceLocator.getPlatform().getApplication();

        zenralio.shared.persistent.UserConfigStorage prodUserStorage = new zenralio.shared.persistent.UserConfigStorage(UserPersistentStorage.getConfigName(encryptedProdUserName), ctx);
        TimestampHolder watchListTimestamps = new TimestampHolder();
        zenralio.shared.persistent.UserConfigStorage paperUserStorage = new zenralio.shared.persistent.UserConfigStorage(UserPersistentStorage.getConfigName(encryptedPaperUserName), ctx);

        // The current login is not an applicant and the paper storage has recorded that its user
        // was not logged in as one. In that case the method finishes without copying anything.
        if (!appConfig.getLoginState().isApplicant()
                && paperUserStorage.contains("PAPER_USER_LOGGED_IN_AS_APPLICANT")
                && !paperUserStorage.getBoolean("PAPER_USER_LOGGED_IN_AS_APPLICANT")) {
            Logger.log(String.format("mapProdToPaper-ConfigMigrationState: no Migration needed since was already logged in as NONE-Applicant"), true);
            onFinished.run();
            return;
        }

        if (paperUserStorage.getBoolean("PAPER_USER_LOGGED_IN_AS_APPLICANT") == false) {
            Logger.info(String.format("mapProdToPaper-ConfigMigrationState: no user's settings migrate needed from PAPER config due user %s wasn't logged as APPLICANT", encryptedPaperUserName));
            watchListTimestamps.localTimestamp = Long.MAX_VALUE;
        } else {
            // When the paper user was an applicant, the prod watchlist timestamp is read;
            // Long.MAX_VALUE is used when the key is absent.
            watchListTimestamps.localTimestamp = prodUserStorage.getLong("WATCH_LIST_CHANGE_TIMESTAMP", Long.MAX_VALUE);
            Logger.info(String.format(
                    "mapProdToPaper-ConfigMigrationState: needs to check user's settings migration, since under PAPER user %s was logged as APPLICANT, it's watchlist timestamp=%s",
                    encryptedPaperUserName, DateUtils2.formatDate(new Date(watchListTimestamps.localTimestamp))));
        }

        watchListTimestamps.remoteTimestamp = paperUserStorage.getLong("WATCH_LIST_CHANGE_TIMESTAMP", Long.MAX_VALUE);

        // Target comes first: settings go from the paper storage into the prod storage.
        this.migrateUserSettings(prodUserStorage, paperUserStorage, encryptedProdUserName, encryptedPaperUserName);

        // onFinished runs before the remote restore is requested, so callers carry on without
        // waiting for it.
        onFinished.run();

        runImpactPreferencesMigration(ctx);
    }

    /**
     * Copies from the source into the target through MIGRATION_FILTER when the source has settings
     * and either the target is empty or the source file is newer. File.lastModified gives 0 for a
     * missing file, so a source modified at 1000 against a missing target file (0) is copied.
     */
    public final void migrateUserSettings(zenralio.shared.persistent.UserConfigStorage targetStorage, zenralio.shared.persistent.UserConfigStorage sourceStorage, String targetUserName, String sourceUserName) {
        String sourceConfigDataFilePath = getConfigFilePath(sourceUserName);
        File sourceConfigDataFile = new File(sourceConfigDataFilePath);
        String targetConfigDataFilePath = getConfigFilePath(targetUserName);
        File targetConfigDataFile = new File(targetConfigDataFilePath);

        // copy when the source has settings and the target is empty or older than the source
        if (!sourceStorage.isEmpty() &&
                (targetStorage.isEmpty() ||
                        sourceConfigDataFile.lastModified() > targetConfigDataFile.lastModified())) {
            Logger.log(String.format("mapProdToPaper-ConfigMigrationState: migrating user's settings from PAPER %s to PROD %s", sourceUserName, targetUserName), true);
            targetStorage.copyFrom(sourceStorage, UserPersistentStorage.MIGRATION_FILTER);
        } else {
            Logger.info("mapProdToPaper-ConfigMigrationState: migrating user's settings from PAPER is NOT needed");
        }
    }



    /**
     * Holds a local and a remote watchlist change timestamp. runMigration fills the local one from
     * the prod storage and the remote one from the paper storage.
     */
    public static class TimestampHolder {
        public long localTimestamp;
        public long remoteTimestamp;
    }

}
