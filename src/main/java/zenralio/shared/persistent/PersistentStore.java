/*
 * Keeps the app's persisted state in memory and mirrors it to one key-value storage. That state
 * covers shown messages and dialogs, quote pages, data availability entries, SSL states, misc
 * URLs, demo and known users, four token stores, and web app, image, video and share files. The
 * constructor builds each in-memory store and then fills it from the string saved under that
 * store's fixed key. The save methods encode a store and write it back under the same key, some of
 * them on AppInstance's executor rather than the calling thread. A single static instance is
 * published through setInstance and cleared by destroy. Many methods also read
 * CalraRiaFragmentLogic.instance, which the constructor initialises before any load step.
 */
package zenralio.shared.persistent;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import zenralio.shared.app.AppContext;
import zenralio.shared.app.AppInstance;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.SslSupport;
import zenralio.shared.ui.ScrollablePricePanelViewModel;
import zenralio.shared.ui.table.TableLayouts;

import com.connection.auth2.SessionToken;

import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import app.feature.IntroStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.UserCredentialsForDemoEmail;

import proto.Encodable;
import proto.Persistable;
import proto.Decodable;
import proto.ProtoMessage;

import app.android.AppSession;
import app.android.ServiceLocator;

import strings.StringUtils;

import token.StTokenConfig;

import utils.Base64Codec;
import utils.BaseSettingsHelper;
import utils.LogManager;
import utils.Logger;
import utils.Quote;

public abstract class PersistentStore extends PersistentBase implements PersistenceManager
{
  /**
   * Holds null until setInstance runs and again after destroy, so static callers such as
   * getLogUploadType must check it.
   */
  public static PersistentStore instance;

  /**
   * Shared singleton that the constructor never loads; loadFeatureIntro must be called separately
   * to fill it from "feature_intro".
   */
  public final FeatureIntroStore featureIntro;
  /**
   * Not final because saveQuotes swaps in a freshly built list on the executor thread.
   */
  public Quote quotes;
  /**
   * Keyed by the conid string; getContractDetails fills it lazily and clearSymbolCache empties it.
   */
  public final Map<String, ContractDetailsBuilder> contractDetailsCache;
  /**
   * Used as a set of flags: putMessage stores an empty string, and hasMessage checks only whether
   * the key is present.
   */
  public final ProtoMessage messages;
  public final ProtoMessage dialogs;
  public final ProtoMessage preCheckedDialogs;
  public final DataAvailabilityList dataAvailability;
  public final SslStatusStore sslStatusStore;
  public final MiscUrlStore miscUrls;
  public final DemoUsersStorage demoUsers;
  public final KnownUsersStore knownUsers;
  public final IntroStorage newIntro;
  public final ProtoMessage webAppFiles;
  /**
   * Each token store gets a log prefix and a Runnable that encodes that store back under its own
   * storage key.
   */
  public final TokenStore tstStorage;
  public final TokenStore stStorage;
  public final SecureKeyStore pstStorage;
  public final TokenStore sstStorage;
  public final Context context;
  /**
   * Every load step in the constructor reads this storage, so it is assigned before the first load
   * call.
   */
  public final KeyValueStorage storage;


  public PersistentStore(@NonNull Context storageContext) {
    this.featureIntro = FeatureIntroStore.getInstance();
    this.quotes = new Quote();
    this.contractDetailsCache = new HashMap<>();
    // Anonymous ProtoMessage subclasses whose only change is to report DEFAULT_KIND as their
    // encoding.
    this.messages = new ProtoMessage() {
      @Override
      public @NonNull Kind getEncoding()
      {
        return DEFAULT_KIND;
      }
    };
    this.dialogs = new ProtoMessage() {
      @Override
      public @NonNull Kind getEncoding()
      {
        return DEFAULT_KIND;
      }
    };
    this.preCheckedDialogs = new ProtoMessage() {
      @Override
      public @NonNull Kind getEncoding()
      {
        return DEFAULT_KIND;
      }
    };
    this.dataAvailability = new DataAvailabilityList();
    this.sslStatusStore = new SslStatusStore();
    this.miscUrls = new MiscUrlStore();
    this.demoUsers = new DemoUsersStorage();
    this.knownUsers = new KnownUsersStore();
    this.newIntro = new IntroStorage();
    this.webAppFiles = new ProtoMessage() {
      @Override
      public @NonNull Kind getEncoding()
      {
        return DEFAULT_KIND;
      }
    };
    // When TokenStore runs this callback, the store encodes itself synchronously under "tst"; the
    // three stores below follow the same pattern with their own keys.
    this.tstStorage = new TokenStore("TST: ", new Runnable() {
      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getTstStorage(PersistentStore.this), "tst");
      }
    });
    this.stStorage = new TokenStore(StTokenConfig.LOG_PREFIX, new Runnable() {
      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getStStorageOf(PersistentStore.this), "st_storage");
      }
    });
    this.pstStorage = new SecureKeyStore("PST: ", new Runnable() {
      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getPstStorage(PersistentStore.this), "pst_storage");
      }
    });
    this.sstStorage = new TokenStore("SST: ", new Runnable() {
      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getSstStorageOf(PersistentStore.this), "sst_storage");
      }
    });
    this.context = storageContext;
    // Must come before the steps below that read CalraRiaFragmentLogic.instance:
    // initPstStorage, initSellBuyFlags and the session token lookup.
    CalraRiaFragmentLogic.init(storageContext);
    this.storage = new KeyValueStorage("zenralio.app.persistance.storage", storageContext);
    // The loads run in sequence. initNewUserFlags must follow loadMessages and loadDialogs,
    // because addDialog and putMessage save the whole map. If it ran earlier, that save would
    // overwrite the stored "dialogs" and "messages" strings with maps holding only the new key.
    this.loadQuotes();
    this.loadMessages();
    this.loadDialogs();
    this.initNewUserFlags();
    this.loadPreCheckedDialogs();
    this.loadDataAvailability();
    this.loadConmanSsl();
    this.loadLayouts();
    this.loadMiscUrls();
    this.loadDemo();
    this.loadKnownUsers();
    this.loadWebAppFiles();
    this.loadTst();
    this.loadStStorage();
    // Needs context, which is set above, because it looks for the legacy key file under
    // getFilesDir.
    this.initPstStorage();
    this.loadSstStorage();
    this.initSellBuyFlags();
    this.loadNewIntro();
    // Runs on every construction, so images shared in an earlier run are deleted here.
    this.cleanupSocialSharedStorage();


  }

  /**
   * Drops only the static reference; nothing is saved or cleared on the store itself.
   */
  public static void destroy()
  {
    Logger.logDebug("SharedPersistentStorage.destroy(): " + instance, true);
    instance = null;
  }

  public static File getStorageDir(@NonNull Context context, String dirName) throws IOException
  {
    return getOrCreateStorageDir(context, dirName, true);
  }

  /**
   * Resolves dirName under the app's private files dir. When create is false, the returned File
   * may not exist. A failed mkdirs throws an IOException whose message names the parent files dir,
   * not the subdirectory.
   */
  public static File getOrCreateStorageDir(@NonNull Context context, String dirName, boolean create) throws IOException
  {
    File dir = context.getFilesDir();
    File resDir = new File(dir, dirName);
    if (!resDir.exists() && create) {
      if (!resDir.mkdirs()) {
        throw new IOException("unable to create storage dir: " + dir.getCanonicalPath());
      }
    }
    return resDir;
  }

  /**
   * FileOutputStream truncates any existing file, so this replaces its contents. The stream is
   * closed in finally even when the write throws.
   */
  public static void writeBytesToFile(byte[] bytes, File file) throws IOException
  {
    FileOutputStream fileOutputStream = new FileOutputStream(file);
    try {
      fileOutputStream.write(bytes);
      fileOutputStream.flush();
    } finally {
      fileOutputStream.close();
    }
  }

  /**
   * Fresh installs start with the "US_STOCKS_IN_SHARES" key already present in both the dialogs
   * and messages maps, and both maps are saved at once.
   */
  private void initNewUserFlags()
  {
    if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
      this.addDialog("US_STOCKS_IN_SHARES");
      this.putMessage("US_STOCKS_IN_SHARES");
    }

  }

  /**
   * Clears first so a reload does not append pages twice. When nothing is stored, quotes stays
   * empty and only a debug line is logged.
   */
  private void loadQuotes()
  {
    this.quotes.clear();
    String quotesJson = this.storage.getString("quotes");
    if (!StringUtils.isEmpty(quotesJson)) {
      final List<PersistentQuotePage> pages = PersistentQuotePage.parse(quotesJson);
      this.quotes.addAll(pages);
      this.quotes.normalize();
    } else {
      Logger.logDebug("'" + "quotes" + "' storage is empty", true);
    }

  }

  public static PersistentStore getInstance()
  {
    return instance;
  }

  public static void setInstance(PersistentStore persistentStorageImpl)
  {
    Logger.logDebug("SharedPersistentStorage.instance(): " + persistentStorageImpl, true);
    instance = persistentStorageImpl;
  }

  /**
   * Falls back in two steps. Without an instance it uses MiscUrlStore.getDefault(); otherwise it
   * uses the "log_upload" entry. If the chosen value is null, getDefaultLogUploadType decides.
   */
  public static String getLogUploadType()
  {
    final PersistentStore store = getInstance();
    final String v = (store == null) ? MiscUrlStore.getDefault() : store.miscUrls.get("log_upload");
    return (v == null) ? getDefaultLogUploadType() : v;
  }

  /**
   * Picks defaultLogUploadUrl only when settings exist and report not valid. A null settings
   * instance, or valid settings, both yield logUploadUrl.
   */
  public static String getDefaultLogUploadType() {
    CalraRiaFragmentLogic settings = CalraRiaFragmentLogic.instance;
    return (settings != null && !settings.isValid()) ? LogManager.defaultLogUploadUrl : LogManager.logUploadUrl;
  }

  /**
   * These static accessors are what the anonymous Runnables call to reach the outer instance's
   * stores.
   */
  public static DemoUsersStorage getDemoStorage(@NonNull PersistentStore persistentStorage) {
    return persistentStorage.demoUsers;
  }

  public static KnownUsersStore getKnownUsersStorage(@NonNull PersistentStore persistentStorage) {
    return persistentStorage.knownUsers;
  }

  public static MiscUrlStore getMiscUrlsStorage(@NonNull PersistentStore persistentStorage) {
    return persistentStorage.miscUrls;
  }

  public static IntroStorage getNewIntroStorage(@NonNull PersistentStore persistentStorage) {
    return persistentStorage.newIntro;
  }

  public static SecureKeyStore getPstStorage(@NonNull PersistentStore persistentStorage) {
    return persistentStorage.pstStorage;
  }

  /**
   * Copies the file in 128-byte chunks until read returns -1. An empty file yields a zero-length
   * array, and a missing file throws FileNotFoundException. Both streams are closed by
   * try-with-resources.
   */
  public static byte[] readFileBytes(File file) throws IOException
  {
    byte[] fileContent;
    try (FileInputStream inputStream = new FileInputStream(file); ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
      byte[] buf = new byte[128];

      int n;
      while((n = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, n);
      }

      fileContent = outputStream.toByteArray();
    }

    return fileContent;
  }

  public static TokenStore getSstStorageOf(@NonNull PersistentStore persistentStorage)
  {
    return persistentStorage.sstStorage;
  }

  public static TokenStore getStStorageOf(@NonNull PersistentStore persistentStorage)
  {
    return persistentStorage.stStorage;
  }

  public static TokenStore getTstStorage(@NonNull PersistentStore persistentStorage)
  {
    return persistentStorage.tstStorage;
  }

  /**
   * Takes value before key, the reverse of KeyValueStorage.putString, so check the order at call
   * sites.
   */
  public void saveStorageString(String value, String key)
  {
    this.storage.putString(key, value);
  }

  /**
   * Encodes and writes on the calling thread; the callers that need background work wrap this in
   * AppInstance.execute.
   */
  public void persistStorage(Encodable persistable, String key)
  {
    saveStorageString(persistable.encode(), key);
  }

  /**
   * Clears the permanent store and then logs the user out in CalraRiaFragmentLogic.instance, which
   * must be non-null here.
   */
  @Override
  public void clearAll()
  {
    this.clearPermanent();
    CalraRiaFragmentLogic.instance.setUserId(null);
    CalraRiaFragmentLogic.instance.setLoggedIn(false);
  }

  /**
   * getStorageDir creates the cache dir if it is missing. The method returns false when no file
   * exists under imageKey.
   */
  public boolean deleteCachedImage(String imageKey) throws IOException
  {

    File cacheDir = getStorageDir(this.context, "cached_image_storage");
    File file = new File(cacheDir, imageKey);

    return file.delete();
  }

  public boolean deleteCachedVideo(String videoKey) throws IOException
  {
    File cacheDir = getStorageDir(this.context, "cached_video_storage");
    File file = new File(cacheDir, videoKey);

    return file.delete();
  }

  public void saveDialogs()
  {
    persistStorage(this.dialogs, "dialogs");
  }

  /**
   * Persistence is allowed unless CalraRiaFragmentLogic reports read-only mode.
   */
  @Override
  public boolean isAllowed()
  {
    return !CalraRiaFragmentLogic.instance.isReadOnlyMode();
  }

  /**
   * Each put re-encodes and saves the whole messages map synchronously.
   */
  @Override
  public void putMessageValue(@NonNull String key, String value)
  {
    this.messages.put(key, value);
    this.notifyMessagesChanged();
  }

  /**
   * Returns only the first stored entry, or null when the list is empty.
   */
  public UserCredentialsForDemoEmail getDemoCredentials()
  {
    List demoCredentials = this.demoUsers.getEmails();
    return Logger.isEmpty(demoCredentials) ? null : (UserCredentialsForDemoEmail) demoCredentials.get(0);
  }

  public void saveCachedVideo(String videoKey, byte[] videoBytes) throws IOException
  {

    File cacheDir = getStorageDir(this.context, "cached_video_storage");
    writeBytesToFile(videoBytes, new File(cacheDir, videoKey));
  }

  @Override
  public void saveFeatureIntro()
  {
    persistStorage(this.featureIntro, "feature_intro");
  }

  @Override
  public void addDataAvailability(String exchange, String productId, boolean allowed)
  {
    this.dataAvailability.add(new DataAvailabilityItem(exchange, productId, allowed));
  }

  /**
   * Replaces the whole list with at most one entry, and a null argument empties it. The in-memory
   * change is immediate, while the "demo" write happens later on the executor.
   */
  public void setDemoCredentials(UserCredentialsForDemoEmail demoCredentials)
  {
    ArrayList<UserCredentialsForDemoEmail> demoCredentials2 = new ArrayList<>();
    if (demoCredentials != null) {
      demoCredentials2.add(demoCredentials);
    }

    this.demoUsers.setEmails(demoCredentials2);
    AppInstance.getInstance().execute(new Runnable(){

      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getDemoStorage(PersistentStore.this), "demo");
      }
    });
  }

  /**
   * getBytes uses the platform default charset, which is the same one readWebAppFileText decodes
   * with.
   */
  public void saveWebAppFileFromString(String fileName, String url, String fileContent)
  {
    saveWebAppFile(fileName, url, fileContent.getBytes());
  }

  /**
   * The file is written before the map changes, so a failed write leaves webAppFiles and its
   * "web_app_files" entry untouched. On success the map records fileName -> fileUrl and is saved
   * at once.
   */
  public void saveWebAppFile(String fileName, String fileUrl, byte[] data)
  {
    try {
      File resDir = getStorageDir(this.context, "zenralio.app.web_app_storage");
      File imageFile = new File(resDir, fileName);
      writeBytesToFile(data, imageFile);
      this.webAppFiles.put(fileName, fileUrl);
      String imagesJson = this.webAppFiles.encode();
      this.storage.putString("web_app_files", imagesJson);
    } catch (IOException e) {
      Logger.logException("Error saving file: name=" + fileName + ": " + e, e);
    }

  }

  @Override
  public SecureKeyStore getSecureStorage()
  {
    return this.pstStorage;
  }

  public String getDemoValue(String key)
  {
    return this.demoUsers.getPasswordForEmail(key);
  }

  /**
   * Returns one of three results. With no current user storage it returns null; when the user uses
   * default availability it returns DataAvailabilityItem.DEFAULT; otherwise it returns the
   * matching entry from dataAvailability.
   */
  @Override
  public DataAvailabilityItem getDataAvailability(String exchange, String productId)
  {
    UserStorage userPersistentStorage = UserPersistentStorage.getCurrent();
    if (userPersistentStorage == null) {
      Logger.logError("Error: no UserPersistentStorage");
      return null;
    } else if (userPersistentStorage.usesDefaultDataAvailability()) {
      return DataAvailabilityItem.DEFAULT;
    } else {
      return this.dataAvailability.find(exchange, productId);
    }
  }

  /**
   * Every update re-saves the whole SSL status store synchronously under "conman_ssl".
   */
  @Override
  public void updateSslStatus(long conid, String exchange, SslSupport.State state)
  {

    this.sslStatusStore.updateSslStatus(conid, exchange, state);
    this.saveConmanSsl();
  }

  /** The URL a page file (a CMS page) was saved from, by its file name; null when none was saved. */
  public String getCmsUrl(String fileName)
  {
    return (String)this.webAppFiles.get(fileName);
  }

  public String getWebAppFileName(String url)
  {
    return (String)this.webAppFiles.get(url);
  }

  @Override
  public void clearSymbolCache()
  {
    this.contractDetailsCache.clear();
  }

  @Override
  public void setSecondFactorSmsDialog(int dialogReason) {
    this.storage.putInt("SECOND_FACTOR_SMS_DIALOG", dialogReason);
  }

  public final void loadConmanSsl()
  {
    loadStorage(this.sslStatusStore, "conman_ssl");
  }

  @Override
  public TokenStore getSstStorage()
  {
    return this.sstStorage;
  }

  @Override
  public String getConmanSsl()
  {
    return this.sslStatusStore.encode();
  }

  public final void loadDataAvailability()
  {
    loadStorage(this.dataAvailability, "data_availability");
  }

  public final void loadDemo()
  {
    this.loadStorage(this.demoUsers, "demo");
  }

  public final void loadDialogs()
  {
    loadStorage(this.dialogs, "dialogs");
  }

  /**
   * Without saved values the panel starts expanded at position 0; saveScrollablePricePanelState
   * writes these two keys.
   */
  @Override
  public ScrollablePricePanelViewModel.ScrollState getScrollablePricePanelState()
  {
    final boolean expanded = this.storage.getBoolean("scrollable_price_panel_expanded", true);
    final int position = this.storage.getInt("scrollable_price_panel_position", 0);
    return new ScrollablePricePanelViewModel.ScrollState(expanded, position);
  }

  public void loadFeatureIntro()
  {
    loadStorage(this.featureIntro, "feature_intro");
  }

  @Override
  public boolean hasMessage(String key)
  {
    return this.messages.containsKey(key);
  }

  @Override
  public void putMessage(@NonNull String key)
  {
    // The empty string only marks the key as present.
    this.putMessageValue(key, "");
  }

  public final void loadKnownUsers()
  {
    loadStorage(this.knownUsers, "known_users");
  }

  @Override
  public boolean isSecondaryEnabled()
  {
    // This store always reports secondary as disabled.
    return false;
  }

  /**
   * TableLayouts is static state, so it is cleared before loading; when "layouts" is empty it
   * stays cleared.
   */
  public void loadLayouts()
  {
    TableLayouts.clear();

    String json = this.storage.getString("layouts");
    if (!StringUtils.isEmpty(json)) {
      TableLayouts.load(json);
    } else {
      Logger.logDebug("'" + "layouts" + "' storage is empty", true);
    }

  }

  /**
   * pstStorage is cleared only when it holds data, and the log records whether anything was there.
   */
  @Override
  public void clearPermanent()
  {
    boolean has = this.pstStorage.hasData();
    if (has) {
      this.pstStorage.clear();
    }
    Logger.logDebug("Permanent cleared:" + has, true);
  }

  public final void loadMessages()
  {
    this.loadStorage(this.messages, "messages");
  }

  @Override
  public void setTimeZone(String timeZone)
  {
    this.storage.putString("TIME_ZONE", timeZone);
  }

  /**
   * The sell/buy flag comes from the feature check only when no value is set yet, so a stored
   * value survives restarts. The new-user flag is only ever set to true here, never reset.
   */
  public void initSellBuyFlags()
  {
    if (!CalraRiaFragmentLogic.instance.isFlagSet("TRADE_BUTTON_SELL_BUY")) {
      boolean tradeButtonSellBuy = BaseTwsPlatform.isFeatureEnabled("830.a-928");
      CalraRiaFragmentLogic.instance.setTradeButtonSellBuy(tradeButtonSellBuy);
    }

    if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
      CalraRiaFragmentLogic.instance.setNewUser(true);
    }

  }

  @Override
  public void logDataAcceptanceState()
  {
    this.logAvailability("MD Availability delayed data acceptance state:");
  }

  @Override
  public TokenStore getStStorage()
  {
    return this.stStorage;
  }

  public final void loadMiscUrls()
  {
    loadStorage(this.miscUrls, "miscUrls");
  }

  public final void loadNewIntro()
  {
    String introStorageContent = this.storage.getString("NEW_INTRO_STORAGE_ID");
    Logger.logInfo("UserPersistentStorage.initNewIntro() content=" + introStorageContent);
    // An empty or missing value leaves newIntro as constructed.
    if (!StringUtils.isEmpty(introStorageContent)) {
      this.newIntro.loadFromString(introStorageContent);
    }

  }

  @Override
  public String getTimeZone()
  {
    return this.storage.getString("TIME_ZONE");
  }

  public final void loadPreCheckedDialogs()
  {
    loadStorage(this.preCheckedDialogs, "pre_checked_dialogs");
  }

  // Loads the PST store and moves a legacy "raw_data" key file into it, if present.
  public final void initPstStorage()
  {
    loadStorage(this.pstStorage, "pst_storage");
    // Opened after loading, so the legacy check below sees the decoded contents through hasData.
    this.pstStorage.open();
    try {
      File pstKey = new File(this.context.getFilesDir().getAbsolutePath() + "/raw_data");

      byte encryptedKey[];
      String sessionToken;

      // Migration happens only when the legacy file exists and the store is still empty. If the
      // store already has data, the else branch below deletes the file instead. The migrating
      // branch does not delete the file.
      if (pstKey.exists() && !this.pstStorage.hasData()) {
        encryptedKey = PersistentStore.readFileBytes(pstKey);
        sessionToken = CalraRiaFragmentLogic.instance.getSessionToken();

        // Migration needs both a non-empty file and a session token; the error log names which one
        // was missing.
        if (encryptedKey != null && encryptedKey.length > 0 && StringUtils.isNotEmpty(sessionToken)) {
          // The file bytes are decoded with the session token, and the resulting token goes into
          // the secure store.
          SessionToken token = AppContext.getInstance().getCrypto().decode(encryptedKey, sessionToken, "");
          this.pstStorage.store(token);

          Logger.logInfo(
                  String.format("SharedPersistentStorage.initPstStorage: successfully migrated \"%s\" into key store.", token)
          );
        } else {
          Logger.logError(
                  String.format(
                          "SharedPersistentStorage.initPstStorage: failed to migrate PST key - %s",
                          StringUtils.isEmpty(sessionToken) ? "RO user is missing" : "file exists but data is missing"
                  )
          );
        }
      } else if (pstKey.exists()) {
        pstKey.delete();
      }

    } catch(Throwable error) {
      Logger.logException("SharedPersistentStorage.initPstStorage: failed to migrate PST key due file reading error", error);
    }
  }

  public final void loadSstStorage()
  {
    loadStorage(this.sstStorage, "sst_storage");
  }

  public final void loadStStorage()
  {
    loadStorage(this.stStorage, "st_storage");
  }

  @Override
  public void saveMiscUrls(final Map miscUrls)
  {
    // The map is applied in memory at once, and the "miscUrls" write follows on the executor.
    this.miscUrls.save(miscUrls);

    AppInstance.getInstance().execute(new Runnable(){

      @Override
      public void run()
      {

        PersistentStore.this.persistStorage(PersistentStore.getMiscUrlsStorage(PersistentStore.this), "miscUrls");
      }
    });
  }

  public final void loadTst()
  {
    loadStorage(this.tstStorage, "tst");
  }

  @Override
  public void addDialog(@NonNull String key)
  {
    // The value is irrelevant, since hasDialog checks only the key. Every add saves the whole map.
    this.dialogs.put(key, "");
    this.saveDialogs();
  }

  /**
   * Decodes directly rather than through loadStorage, so a decode exception here is not caught and
   * reaches the constructor.
   */
  public final void loadWebAppFiles()
  {
    final String webAppFilesSource = this.storage.getString("web_app_files");
    if (StringUtils.isNotEmpty(webAppFilesSource)) {
      this.webAppFiles.decode(webAppFilesSource);
    }

  }

  @Override
  public int getRecordCount()
  {
    return CalraRiaFragmentLogic.instance.getPreviewCount();
  }

  /**
   * Each page is copied on the calling thread, so later changes to the caller's list do not leak
   * in. On the executor the copy replaces quotes and is serialized. An empty JSON result is not
   * written, leaving the previously stored string. callback runs on the executor thread after the
   * write.
   */
  @Override
  public void saveQuotes(final List quotes, final Runnable callback)
  {
    final Quote quotesList = new Quote();
    // The raw list is cast element by element, so a non-PersistentQuotePage element throws
    // ClassCastException here.
    for (PersistentQuotePage q : (List<PersistentQuotePage>) quotes) {
      quotesList.add(new PersistentQuotePage(q));
    }
    quotesList.normalize();
    AppInstance.getInstance().execute(new Runnable(){

      @Override
      public void run()
      {
        PersistentStore.this.quotes = quotesList;
        String quotesJson = PersistentQuotePage.serialize(PersistentStore.this.quotes);
        if (StringUtils.isNotEmpty(quotesJson)) {
          PersistentStore.this.storage.putString("quotes", quotesJson);
        }

        if (callback != null) {
          callback.run();
        }

      }
    });
  }

  @Override
  public void setPrivacyLevel(int level)
  {
    // Stored as the preview count, which getRecordCount reads back.
    CalraRiaFragmentLogic.instance.setPreviewCount(level);
  }

  public boolean isKnownUserAbsent(KnownUsersStore.KnownUser user)
  {
    return this.knownUsers.find(user) == null;
  }

  @Override
  public int getSecondFactorSmsDialog()
  {
    return this.storage.getInt("SECOND_FACTOR_SMS_DIALOG");
  }

  /**
   * Returns false for any non-file scheme and for any failure. Otherwise it tests whether the
   * normalized path starts with the web app storage dir, which getStorageDir creates if it is
   * missing.
   */
  public boolean isWebAppFileUri(Uri imageUri)
  {
    if (!BaseSettingsHelper.isFileScheme(imageUri.getScheme())) {
      return false;
    } else {
      boolean result = false;

      try {
        File resDir = getStorageDir(this.context, "zenralio.app.web_app_storage");
        result = StringUtils.normalizePath(imageUri.getPath()).startsWith(resDir.getPath());
      } catch (Throwable e) {
        Logger.logException("Failed to detect webapp storage", e);
      }

      return result;
    }
  }

  @Override
  public void saveDataAvailability()
  {
    // Saves synchronously and then logs the exchanges just saved.
    persistStorage(this.dataAvailability, "data_availability");
    this.logAvailability("MD Availability delayed data acceptance save:");

  }

  /**
   * loadStorage treats an empty string as nothing stored, so on the next load these two stores
   * stay empty.
   */
  public final void clearKnownUsersAndDemo()
  {
    this.saveStorageString("", "known_users");
    this.saveStorageString("", "demo");
  }

  @Override
  public Map getMiscUrlsMap()
  {
    return this.miscUrls.getAll();
  }

  public void setNewIntroList(List missingIntros)
  {
    this.newIntro.applyRecords(missingIntros);
  }

  @Override
  public boolean hasSessionToken()
  {
    return StringUtils.isNotEmpty(CalraRiaFragmentLogic.instance.getSessionToken());
  }

  /**
   * When the key is missing or empty, the store is left untouched. A decode failure is logged and
   * swallowed, so callers never see it.
   */
  public void loadStorage(Decodable encodable, @NonNull String key)
  {
    String storage = this.storage.getString(key);
    if (!StringUtils.isNotEmpty(storage)) {
      Logger.logDebug("'" + key + "' storage is empty", true);
      return;
    }
    try {
      encodable.decode(storage);
    } catch (Exception e) {
      Logger.logException(String.format("Failed to decode \"%s\"", key), e);
    }
  }

  public String getWebAppFileUrl(String fileName)
  {
    try {
      File resDir = getStorageDir(this.context, "zenralio.app.web_app_storage");
      File file = new File(resDir, fileName);
      if (file.exists()) {
        return "file://" + file.getAbsolutePath();
      }
    } catch (IOException e) {
      Logger.logException("error loading image: " + e, e);
    }
    return null;
  }

  @Override
  public TokenStore getTst()
  {
    return this.tstStorage;
  }

  /**
   * Joins the exchanges with commas: items on exchanges A and B log "A,B", and no items log
   * "empty".
   */
  public final void logAvailability(String message)
  {
    StringBuilder output = new StringBuilder();
    for(final DataAvailabilityItem item : (Collection<DataAvailabilityItem>) this.dataAvailability.getItems()){
      if (output.length() > 0) {
        output.append(",");
      }
      output.append(item.getExchange());
    }
    Logger.logDebug(message + (output.length() > 0 ? output.toString() : "empty"), true);
  }

  @Override
  public SslStatusStore.SslStatus getSslStatus(String exchange)
  {
    return this.sslStatusStore.findByKey(exchange);
  }

  @Override
  public KeyValueStorage getStorage()
  {
      return this.storage;
  }

  @Override
  public void notifyMessagesChanged()
  {
    this.persistStorage(this.messages, "messages");
  }

  public String getMiscUrlValue(String key)
  {
    return this.miscUrls.get(key);
  }

  /**
   * After a removal the list is rewritten through setDemoCredentials, which keeps at most the
   * first remaining entry. Any further entries are dropped.
   */
  public void removeDemoCredentials(UserCredentialsForDemoEmail demoCredentials)
  {
    if (this.demoUsers.removeEmail(demoCredentials)) {
      this.setDemoCredentials(this.getDemoCredentials());
    }
  }

  @Override
  public void saveScrollablePricePanelState(ScrollablePricePanelViewModel.ScrollState state)
  {
    this.storage.putBoolean("scrollable_price_panel_expanded", state.expanded);
    this.storage.putInt("scrollable_price_panel_position", state.position);
  }

  public String getMiscUrlsText()
  {
    return this.miscUrls.getText();
  }

  @Override
  public void resetSettings()
  {
    CalraRiaFragmentLogic.instance.setDemoActive(false);
  }

  public String getMiscUrlsRaw()
  {
    return this.miscUrls.getRaw();
  }

  public byte[] readCachedImage(String imageKey) throws IOException
  {

    File cacheDir = getStorageDir(this.context, "cached_image_storage");
    File imageFile = new File(cacheDir, imageKey);
    return readFileBytes(imageFile);
  }

  /**
   * An empty conid gives null. Otherwise a builder is created once from the id and exchange parsed
   * out of conid, and every later call returns that same cached builder.
   */
  @Override
  public ContractDetailsBuilder getContractDetails(String conid)
  {
    if (StringUtils.isEmpty(conid)) {
      return null;
    }
    ContractDetailsBuilder cached = this.contractDetailsCache.get(conid);
    if (cached == null) {
      int id = ConidEx.parseId(conid);
      String exch = ConidEx.parseExchange(conid);
      ConidEx conidEx = new ConidEx(id, exch);
      cached = new ContractDetailsBuilder(conidEx);
      this.contractDetailsCache.put(conid, cached);
    }
    return cached;
  }

  /**
   * Decodes with the platform default charset, matching saveWebAppFileFromString. A missing file
   * throws.
   */
  public String readWebAppFileText(String fileName) throws IOException
  {
    File resDir = getStorageDir(this.context, "zenralio.app.web_app_storage");
    File file = new File(resDir, fileName);
    byte[] fileBytes = readFileBytes(file);
    return new String(fileBytes);
  }

  @Override
  public boolean hasDialog(String key)
  {
    return this.dialogs.containsKey(key);
  }

  /**
   * Clears the three maps in memory, saves each one, and then resets the trading navigator if
   * there is one. Any exception goes to formatThrowable, whose result is not used.
   */
  public void clearCaches()
  {
    try {
      this.messages.clear();
      this.dialogs.clear();
      this.preCheckedDialogs.clear();
      this.notifyMessagesChanged();
      this.saveDialogs();
      this.savePreCheckedDialogs();
      AppSession appSession;
      if ((appSession = ServiceLocator.getTradingNavigator()) != null) {
        appSession.reset();
      }

    } catch (Exception e) {
      LogManager.formatThrowable(e);
    }

  }

  @Override
  public void saveLayouts()
  {
    // An empty encoding is not written, so the previously stored "layouts" value stays.
    String layouts = TableLayouts.getInstance().encode();
    if (StringUtils.isNotEmpty(layouts)) {
      this.storage.putString("layouts", layouts);
    }

  }

  @Override
  public String getMessage(String key)
  {
    return (String)this.messages.get(key);
  }

  public void saveKnownUser(KnownUsersStore.KnownUser knownUser)
  {
    // Added in memory at once; the "known_users" write happens on the executor.
    this.knownUsers.add(knownUser);

    AppInstance.getInstance().execute(new Runnable(){
      @Override
      public void run()
      {
        PersistentStore.this.persistStorage(PersistentStore.getKnownUsersStorage(PersistentStore.this), "known_users");
      }
    });
  }

  public void saveConmanSsl()
  {
    this.persistStorage(this.sslStatusStore, "conman_ssl");
  }

  @Override
  public boolean isDataAvailabilityAllowed(String exchange, String productId)
  {
    DataAvailabilityItem dataAvailability = this.getDataAvailability(exchange, productId);
    // A null lookup result, for example when there is no user storage, counts as not allowed.
    return dataAvailability != null ? dataAvailability.isAllowed() : false;
  }

  public void clearAllStorage()
  {
    // The collections from getAll() are cleared on the calling thread, and the stored strings are
    // blanked later on the executor.
    this.knownUsers.getAll().clear();
    this.demoUsers.getAll().clear();

    AppInstance.getInstance().execute(() -> clearKnownUsersAndDemo());
  }

  /**
   * Accepts either a data URL or bare base64. For "data:image/jpeg;base64,XYZ" the header gives
   * ".jpeg" and "XYZ" is decoded. Without a comma the whole string is decoded and ".png" is used.
   * A header lacking ";" or "/" makes substring throw, and like any other failure this yields
   * null. On success it returns a content Uri from the "zenralio.fileprovider" authority.
   */
  public Uri saveSocialSharedImage(String imageBase64)
  {
    try {
      String imageType = ".png";
      String[] split = imageBase64.split(",", 2);
      String imageRawData;
      if (split.length == 2) {
        imageRawData = split[1];
        String typePart = split[0];
        imageType = "." + typePart.substring(typePart.indexOf("/") + 1, split[0].indexOf(";"));
      } else {
        imageRawData = split[0];
      }

      byte[] imageBytes = Base64Codec.decode(imageRawData.getBytes());

      File cacheDir = getStorageDir(context, "zenralio.app.social_shared");
      // Names the file by the current time in milliseconds plus the extension.
      String imageKey = System.currentTimeMillis() + imageType;
      File file = new File(cacheDir, imageKey);
      writeBytesToFile(imageBytes, file);

      return FileProvider.getUriForFile(context, "zenralio.fileprovider", file);
    } catch (Exception ex) {
      Logger.logException("SharedPersistentStorage.saveDataIntoSocialSharedStorage can't save file", ex);
    }

    return null;
  }

  /**
   * With no quotes the callback runs at once on the caller's thread. Otherwise the current list is
   * re-saved through saveQuotes, and the callback runs later on the executor.
   */
  @Override
  public void refreshQuotes(Runnable callback)
  {
    if (!this.quotes.hasQuotes()) {
      if (callback != null) {
        callback.run();
      }

    } else {
      this.saveQuotes(this.quotes, callback);
    }
  }

  @Override
  public List getQuotes()
  {
    // Returns the live list; saveQuotes may later replace it with a different object.
    return this.quotes;
  }

  @Override
  public List getWatchlists()
  {
    // Builds a new list holding only WATCHLIST pages, in their original order.
    List<PersistentQuotePage> watchlists = new java.util.ArrayList<>();
    for (Object page : this.quotes) {
      if (page instanceof PersistentQuotePage && ((PersistentQuotePage) page).getType() == zenralio.shared.activity.quotes.QuotePageType.WATCHLIST) {
        watchlists.add((PersistentQuotePage) page);
      }
    }
    return watchlists;
  }

  public void cleanupSocialSharedStorage()
  {
    try {
      // getStorageDir has already created the dir, so the branch below deletes and recreates it,
      // leaving it empty.
      File cacheDir = getStorageDir(this.context, "zenralio.app.social_shared");

      if (cacheDir.exists()) {
        deleteRecursively(cacheDir);
      }

      cacheDir.mkdir();

    } catch (Exception ex) {
      Logger.logException("SharedPersistentStorage.cleanupSocialSharedStorage can't cleanup directory", ex);
    }
  }

  /**
   * Deletes children before their parent, because File.delete does not remove a non-empty
   * directory. listFiles returns null for plain files, which ends the recursion.
   */
  public final void deleteRecursively(File fileOrDirectory)
  {
    File[] children = fileOrDirectory.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    try {
      fileOrDirectory.delete();
    } catch (Exception e) {
      Logger.logWarning("SharedPersistentStorage.deleteFilesRecursively can't delete file: " + fileOrDirectory + ". Cause: " + e.getMessage());
    }
  }

  public void saveCachedImage(String imageKey, byte[] imageBytes) throws IOException
  {
    File cacheDir;
    cacheDir = getStorageDir(this.context, "cached_image_storage");
    File file = new File(cacheDir, imageKey);
    writeBytesToFile(imageBytes, file);
  }

  public boolean isConmanEnabled(String exchange)
  {
    if (exchange == null) {
      return false;
    } else {
      // A null exchange or an unknown exchange both count as disabled.
      SslStatusStore.SslStatus conmanSsl = this.sslStatusStore.findByKey(exchange);
      return conmanSsl != null ? conmanSsl.getState().isEnabled() : false;
    }
  }

  public void saveNewIntro(List newRecords)
  {
    // Merges into newIntro at once, and the string form is saved under "NEW_INTRO_STORAGE_ID" on
    // the executor.
    this.newIntro.collectRecords(newRecords);

    AppInstance.getInstance().execute( new Runnable() {
      @Override
      public void run()
      {
        String introStorageContent = PersistentStore.getNewIntroStorage(PersistentStore.this).toStorageString();
        Logger.logInfo("Saving saveNewIntro: " + introStorageContent);
        PersistentStore.this.storage.putString("NEW_INTRO_STORAGE_ID", introStorageContent);
      }
    });
  }

  public void resetConman()
  {
    // The emptied store is saved right away, so the cleared state survives a restart.
    this.sslStatusStore.clear();
    this.saveConmanSsl();
  }

  public void savePreCheckedDialogs()
  {
    this.persistStorage(this.preCheckedDialogs, "pre_checked_dialogs");
  }

}
