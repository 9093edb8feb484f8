/*
 * Wires the screener test actions to SelvetroManager requests. Most actions make one request on
 * the singleton, pass a new callback bound to the activity, and show a short toast saying the
 * request was made. The callback then reports the outcome or starts follow-up requests. The five
 * CQE stub actions make no request; they toggle a flag object from FeatureFlags and show its new
 * state. runHttpTests is the only action that uses its own threads, sending two metadata requests
 * from an executor.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import control.FeatureFlags;

import app.pricechart.ColumnsRequest;

import qc.SelvetroListRequest;

import selvetro.SelvetroManager;

import utils.CqeResponseStub;

import threads.NamedThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static entry points for the screener test actions. Each field binds an
 * ActivityActions.ActivityAction to a private method that starts a request on the SelvetroManager
 * singleton and leaves the outcome to a callback class that reports it with toasts.
 */
public abstract class ScreenerActions {

    /**
     * This counter is shared by every runHttpTests call and never reset, so thread names keep
     * rising. The first run creates "HTTP test thread 0" and "1", and the next run creates "2" and
     * "3".
     */
    public static final AtomicInteger threadCounter = new AtomicInteger(0);

    public static ActivityActions.ActivityAction scanResultAction = ScreenerActions::requestScanResult;

    public static ActivityActions.ActivityAction customSelvetroAction = ScreenerActions::requestCustomSelvetro;

    public static ActivityActions.ActivityAction predefinedSelvetroAction = ScreenerActions::requestPredefinedSelvetro;

    public static ActivityActions.ActivityAction predefinedFactorsAction = ScreenerActions::requestPredefinedFactors;

    public static ActivityActions.ActivityAction factorSnapshotAction = ScreenerActions::requestFactorSnapshot;

    public static ActivityActions.ActivityAction secondFactorSnapshotAction = ScreenerActions::requestSecondFactorSnapshot;

    public static ActivityActions.ActivityAction httpTestsAction = ScreenerActions::runHttpTests;

    public static ActivityActions.ActivityAction savedSelvetroAction = ScreenerActions::loadSavedSelvetro;

    public static ActivityActions.ActivityAction screenerDetailsAction = ScreenerActions::loadScreenerDetails;

    public static ActivityActions.ActivityAction saveNewScreenerAction = ScreenerActions::saveNewScreener;

    public static ActivityActions.ActivityAction deleteScreenerAction = ScreenerActions::deleteScreener;

    public static ActivityActions.ActivityAction firstCqeStubAction = ScreenerActions::showFirstCqeStubStatus;

    public static ActivityActions.ActivityAction secondCqeStubAction = ScreenerActions::showSecondCqeStubStatus;

    public static ActivityActions.ActivityAction thirdCqeStubAction = ScreenerActions::showThirdCqeStubStatus;

    public static ActivityActions.ActivityAction fourthCqeStubAction = ScreenerActions::showFourthCqeStubStatus;

    public static ActivityActions.ActivityAction fifthCqeStubAction = ScreenerActions::showFifthCqeStubStatus;

    /**
     * Each call returns a new action that captures the two flags and passes them to
     * saveModifiedScreener when it runs.
     */
    public static ActivityActions.ActivityAction saveModifiedScreenerAction(boolean clearName, boolean useLongName) {
        return activity -> saveModifiedScreener(clearName, useLongName, activity);
    }

    private static void deleteScreener(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        // The delete happens later, in DeleteScreenerCallback's chain. This toast follows the
        // request call and says nothing about whether a screener was deleted.
        selvetroManager.requestSavedSelvetroList(new SelvetroListRequest(), new DeleteScreenerCallback(activity), true);
        Toast.makeText(activity, "Delete saved screener", Toast.LENGTH_SHORT).show();
    }

    private static void showFirstCqeStubStatus(Activity activity) {
        CqeResponseStub stub = FeatureFlags.firstCqeStub;
        // The stub is toggled before toString is called, so the toast shows the state after the
        // change, as in the four methods below.
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void showSecondCqeStubStatus(Activity activity) {
        CqeResponseStub stub = FeatureFlags.secondCqeStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void showThirdCqeStubStatus(Activity activity) {
        CqeResponseStub stub = FeatureFlags.thirdCqeStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void showFourthCqeStubStatus(Activity activity) {
        CqeResponseStub stub = FeatureFlags.fourthCqeStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void showFifthCqeStubStatus(Activity activity) {
        CqeResponseStub stub = FeatureFlags.fifthCqeStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void requestPredefinedSelvetro(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestPredefinedSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new PredefinedSelvetroCallback(activity)
        );
        Toast.makeText(activity, "Predefined selvetro metadata has requested", Toast.LENGTH_SHORT).show();
    }

    /**
     * The factors are not requested here. Custom metadata is fetched first, and
     * PredefinedFactorsCallback uses its first asset class to make the factors request.
     */
    private static void requestPredefinedFactors(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new PredefinedFactorsCallback(activity)
        );
        Toast.makeText(activity, "Request predefined factors", Toast.LENGTH_SHORT).show();
    }

    /**
     * This is the same metadata request as requestPredefinedFactors with a different callback.
     * FactorSnapshotCallback builds the snapshot request from the catalog.
     */
    private static void requestFactorSnapshot(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new FactorSnapshotCallback(activity)
        );
        Toast.makeText(activity, "Request factor snapshot", Toast.LENGTH_SHORT).show();
    }

    /**
     * The request and toast text are the same as requestFactorSnapshot. Only the callback,
     * SecondFactorSnapshotCallback, tells the two actions apart.
     */
    private static void requestSecondFactorSnapshot(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new SecondFactorSnapshotCallback(activity)
        );
        Toast.makeText(activity, "Request factor snapshot", Toast.LENGTH_SHORT).show();
    }

    // Sends two metadata requests in parallel on separate threads
    private static void runHttpTests(Activity activity) {
        // The pool allows five threads but only two tasks are submitted. A fixed pool starts one
        // thread per task while below its size, so only two threads are created.
        ExecutorService executor = Executors.newFixedThreadPool(5, ScreenerActions::createHttpTestThread);
        executor.execute(() -> requestFirstSnapshot(activity));
        executor.execute(() -> requestSecondSnapshot(activity));
        // shutdown neither waits nor cancels. Both submitted tasks still run, no further tasks are
        // accepted, and the pool's threads end afterwards.
        executor.shutdown();
    }

    private static Thread createHttpTestThread(Runnable runnable) {
        // getAndIncrement returns the old value, so numbering starts at 0.
        return new NamedThread(runnable, "HTTP test thread " + threadCounter.getAndIncrement());
    }

    /**
     * This runs on a pool thread and shows no toast of its own. FirstSnapshotCallback's messages
     * go through BaseUIUtil.runWhenReady.
     */
    private static void requestFirstSnapshot(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestPredefinedSelvetroMetadata(new ColumnsRequest(true, true, true), new FirstSnapshotCallback(activity));
    }

    private static void requestSecondSnapshot(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestPredefinedSelvetroMetadata(new ColumnsRequest(true, true, true), new SecondSnapshotCallback(activity));
    }

    /**
     * The list request starts a three-step chain. SaveModifiedScreenerCallback picks the last
     * saved screener, ModifiedScreenerFetchCallback fetches and renames it, and
     * ModifiedScreenerSaveCallback reports the update.
     */
    private static void saveModifiedScreener(boolean clearName, boolean useLongName, Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestSavedSelvetroList(new SelvetroListRequest(), new SaveModifiedScreenerCallback(activity, clearName, useLongName), true);
        Toast.makeText(activity, "Save modified screener", Toast.LENGTH_SHORT).show();
    }

    /**
     * ScanResultCallback turns the fetched catalog into a custom snapshot request, so this
     * action's final toast counts contracts.
     */
    private static void requestScanResult(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new ScanResultCallback(activity)
        );
        Toast.makeText(activity, "Request result for scanner", Toast.LENGTH_SHORT).show();
    }

    /**
     * Custom metadata is fetched here only to confirm that it arrives. CustomSelvetroCallback does
     * not read the catalog.
     */
    private static void requestCustomSelvetro(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new CustomSelvetroCallback(activity)
        );
        Toast.makeText(activity, "Custom selvetro metadata has requested", Toast.LENGTH_SHORT).show();
    }

    private static void loadSavedSelvetro(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        // No toast is shown here. Only SavedSelvetroCallback reports, once the list arrives.
        selvetroManager.requestSavedSelvetroList(new SelvetroListRequest(), new SavedSelvetroCallback(activity), true);
    }

    /**
     * No toast is shown at request time. ScreenerDetailsCallback fetches the details of the first
     * saved screener and reports its id.
     */
    private static void loadScreenerDetails(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestSavedSelvetroList(new SelvetroListRequest(), new ScreenerDetailsCallback(activity), true);
    }

    /**
     * SaveNewScreenerCallback builds the create request from the fetched catalog. If the catalog
     * has no selectors or locations, this toast is the only message shown.
     */
    private static void saveNewScreener(Activity activity) {
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.requestCustomSelvetroMetadata(
                new ColumnsRequest(true, true, true),
                new SaveNewScreenerCallback(activity)
        );
        Toast.makeText(activity, "Save new screener", Toast.LENGTH_SHORT).show();
    }
}
