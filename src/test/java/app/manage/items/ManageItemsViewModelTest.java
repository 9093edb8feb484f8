/*
 * Tests ManageItemsViewModel, which a ViewModelProvider creates from a SavedStateHandle holding
 * the storage key under STORAGE_KEY_ARGUMENT. A local receiver collects the key extra of each
 * MANAGE_ITEMS_SAVED broadcast, so saves can be counted. For the ribbon metrics, the edit (one
 * hide and one move) is written and broadcast only after the view model store is cleared and the
 * main looper idled. A fresh init of user storage then reads the stored order back. The
 * orders/trades tabs cannot be hidden, and an unmapped key throws IllegalArgumentException.
 */
package app.manage.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import manageable.StorageModel;
import manageable.StorageRegistry;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Manage items: the screen's model for a storage key starts from the user's stored order, keeps
 * the minimum of visible items, and when the screen is left stores the edit in the user's storage and
 * tells the app which key was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageItemsViewModelTest {
    /**
     * Keys from the save broadcasts, in arrival order; an empty list means nothing has been saved
     * yet.
     */
    private final List<String> m_savedKeys = new ArrayList<>();
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            m_savedKeys.add(intent.getStringExtra("zenralio.MANAGE_ITEMS_SAVED_STORAGE_KEY"));
        }
    };

    @Before
    public void setUp() {
        // User storage is set up for the demo user before the receiver is registered; teardown
        // unregisters it and resets the user to null so neither leaks into the next test.
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(m_receiver, new IntentFilter("zenralio.MANAGE_ITEMS_SAVED"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(m_receiver);
        UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
    }

    /**
     * The model is built through a provider so that clearing the returned store ends it, which the
     * save test relies on; the model itself goes out through the one-element array.
     */
    private static ViewModelStore open(String storageKey, ManageItemsViewModel[] out) {
        ViewModelStore store = new ViewModelStore();
        SavedStateHandle handle = new SavedStateHandle(Collections.singletonMap("STORAGE_KEY_ARGUMENT", storageKey));
        out[0] = new ViewModelProvider(store, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new ManageItemsViewModel(handle);
            }
        }).get(ManageItemsViewModel.class);
        return store;
    }

    @Test
    public void ribbonMetricsEditIsStoredWhenTheScreenIsLeft() {
        ManageItemsViewModel[] vm = new ManageItemsViewModel[1];
        ViewModelStore store = open(StorageRegistry.RIBBON_METRICS, vm);
        StorageModel model = vm[0].getModel();
        // the static net liquidation value is not offered; the others in their default order
        assertEquals(Arrays.asList("DailyPnL", "UnrealizedPnL", "MarketValue", "RealizedPnL"), model.getState().getItems());
        assertEquals("Daily P&L", model.label("DailyPnL"));

        // hide returns true when the item was hidden.
        assertTrue(model.hide("RealizedPnL"));
        // After the hide the visible order is [DailyPnL, UnrealizedPnL, MarketValue]; moving index
        // 2 to 0 gives [MarketValue, DailyPnL, UnrealizedPnL], the order checked below.
        model.moveVisible(2, 0);
        // Editing alone broadcasts nothing.
        assertTrue(m_savedKeys.isEmpty());
        // Clearing the store ends the model, and the broadcast is seen once the main looper has
        // been idled.
        store.clear();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(StorageRegistry.RIBBON_METRICS), m_savedKeys);
        assertEquals(Arrays.asList("MarketValue", "DailyPnL", "UnrealizedPnL"),
                UserPersistentStorage.instance().getManageableItemConfig(StorageRegistry.RIBBON_METRICS).visibleIds());

        // the next login reads the stored order
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        // A new model after the re-init reads the saved visible order and lists RealizedPnL as
        // hidden.
        open(StorageRegistry.RIBBON_METRICS, vm);
        assertEquals(Arrays.asList("MarketValue", "DailyPnL", "UnrealizedPnL"), vm[0].getModel().getState().getItems());
        assertEquals(Collections.singletonList("RealizedPnL"), vm[0].getModel().getState().getHidden());
    }

    @Test
    public void everyOrdersTradesTabStaysAndUnknownKeysAreRefused() {
        ManageItemsViewModel[] vm = new ManageItemsViewModel[1];
        open(StorageRegistry.ORDERS_TRADES_PAGES, vm);
        StorageModel tabs = vm[0].getModel();
        // canHide is false for the tabs, and hide refuses even the first tab by returning false.
        assertFalse(tabs.canHide());
        assertFalse(tabs.hide(tabs.getState().getItems().get(0)));
        try {
            open("NO_SUCH_SCREEN", vm);
            fail("an unmapped key must not make a model");
        } catch (IllegalArgumentException expected) {
            // the factory knows only the ribbon metrics and the orders/trades tabs
        }
    }
}
