/*
 * Robolectric tests cover the store screen, the purchase inventory and the unlock dialog. setUp
 * empties the inventory singleton, stores the first-run and latest_version preferences, builds
 * MainMenu and idles its looper, then takes the first inventory item as the full-version product.
 * The store is opened through the menu's own button and started with the Intent the menu produced.
 * Product rows are built through the static item adapter, and network state is switched through
 * the shadow ConnectivityManager. Purchase, login and reward flags are flipped directly on the
 * product to drive each branch.
 */
package com.draralix.CameraApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.MainMenu;
import com.draralix.android.MysticCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained from the application context, so setOnline changes the network state that both the
     * menu and the store see.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private MainMenu menu;
    private StoreProduct full;

    @Before
    public void setUp() {
        PurchaseInventory.getInstance().items.clear();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("done_first_time", true).putInt("latest_version", 1).commit();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Valid only after MainMenu is built, since that refills the inventory. The tests treat
        // this item as the "Full version" row.
        full = PurchaseInventory.getInstance().items.get(0);
    }

    /**
     * Builds the store from exactly the Intent MainMenu started, so it receives the same extras a
     * real tap would send.
     */
    private ActivityController<StoreActivity> openStore() {
        menu.findViewById(R.id.OpenStoreButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(StoreActivity.class, intent).setup();
    }

    /**
     * Uses the static item adapter, not the list's own adapter, whose position 0 is the intro
     * view. Passing the old view exercises the rebinding path for recycled rows.
     */
    private View row(StoreActivity store, View old) {
        ListView list = store.findViewById(R.id.itemsList);
        return StoreActivity.itemAdapter.getView(0, old, list);
    }

    private void setOnline(boolean online) {
        // Online means a connected Wi-Fi NetworkInfo; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void unsignedPurchaseUnlocksNothingAndOnlyAPurchaseUnlocks() throws Exception {
        assertFalse(full.isPurchased());
        assertFalse(full.isLoggedIn());
        assertFalse(PurchaseInventory.getInstance().isUnlocked("full.version"));
        assertFalse(PurchaseInventory.getInstance().isUnlocked("advanced.camera.options"));
        // An owned purchase restored into the processor's list whose signature does not verify.
        Field f = BillingProcessor.class.getDeclaredField("cachedProducts");
        f.setAccessible(true);
        Object owned = f.get(AppState.billingClient.processor);
        Method put = owned.getClass().getDeclaredMethod("put", String.class, String.class, String.class);
        put.setAccessible(true);
        put.invoke(owned, "full.version", "{\"productId\":\"full.version\",\"purchaseToken\":\"t\"}", "forged");
        AppState.billingClient.updateItems();
        assertFalse(PurchaseInventory.getInstance().isUnlocked("full.version"));

        full.setPurchased(true);
        // Setting the full-version product as purchased also unlocks the advanced camera options.
        assertTrue(PurchaseInventory.getInstance().isUnlocked("advanced.camera.options"));
    }

    @Test
    public void storeListsItemWithLockAndBuyNeedsBilling() {
        StoreActivity store = openStore().get();
        ListView list = store.findViewById(R.id.itemsList);
        TextView intro = list.getAdapter().getView(0, null, list).findViewById(R.id.Store_intro_text);
        assertEquals(app.getString(R.string.store_intro), intro.getText().toString());

        View row = row(store, null);
        assertEquals("Full version", ((TextView) row.findViewById(R.id.featureName)).getText().toString());
        assertEquals("Buy for " + full.getPrice(), ((Button) row.findViewById(R.id.buyFeature)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.adForFeature).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lockImageView).getVisibility());

        // No billing connection exists under Robolectric, so the buy button ends in an error
        // toast.
        row.findViewById(R.id.buyFeature).performClick();
        assertEquals("There was an error with the purchase", ShadowToast.getTextOfLatestToast());

        full.setPurchased(true);
        // Rebinding the same row after each flag change shows that the lock icon and the button
        // follow the product in both directions.
        row = row(store, row);
        assertEquals(View.GONE, row.findViewById(R.id.lockImageView).getVisibility());
        assertFalse(row.findViewById(R.id.buyFeature).isEnabled());
        full.setPurchased(false);
        assertEquals(View.VISIBLE, row(store, row).findViewById(R.id.lockImageView).getVisibility());
    }

    @Test
    public void rateAndMailButtonsAndRowsAfterRestart() {
        ActivityController<StoreActivity> controller = openStore();
        StoreActivity store = controller.get();
        store.findViewById(R.id.RateAppBtn).performClick();
        // The rate button opens the market details page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(store).getNextStartedActivity().getDataString());
        store.findViewById(R.id.MailUsBtn).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(store).getNextStartedActivity().getAction());

        // After a full restart cycle, the adapter still binds rows with the lock shown.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, row(store, null).findViewById(R.id.lockImageView).getVisibility());
    }

    @Test
    public void offlineSnackbarComesAndGoesWithTheNetwork() {
        StoreActivity store = openStore().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.snackbar.isShownOrQueued());

        setOnline(false);
        // The shadow does not fire callbacks when the network info changes, so each registered
        // callback is called by hand with a null network.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.snackbar.isShownOrQueued());
        // While offline, the buy button is disabled as well as the snackbar being shown.
        assertFalse(row(store, null).findViewById(R.id.buyFeature).isEnabled());

        setOnline(true);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.snackbar.isShownOrQueued());
    }

    @Test
    public void unlockDialogOfflineNotSignedInOrGoToStore() {
        // A one-element array because the anonymous listener can only capture an effectively final
        // variable.
        final boolean[] navigated = {false};
        RewardedAdHelper.RewardListener listener = new RewardedAdHelper.RewardListener() {
            public void onRewardGranted() {
            }

            public void onNavigate() {
                navigated[0] = true;
            }
        };
        setOnline(false);
        // Three calls in order reach the three branches: offline, online but not logged in, and
        // logged in.
        RewardedAdHelper.showUnlockDialog(menu, "advanced.camera.options", listener);
        assertEquals("Please connect to internet in order to unlock this item",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        setOnline(true);
        RewardedAdHelper.showUnlockDialog(menu, "advanced.camera.options", listener);
        assertEquals("Please login to your Google account to unlock this item",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        full.setLoggedIn(true);
        RewardedAdHelper.showUnlockDialog(menu, "advanced.camera.options", listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the user logged in, the negative button is hidden. The positive button calls
        // onNavigate and starts StoreActivity from the menu.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigated[0]);
        assertEquals(StoreActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
