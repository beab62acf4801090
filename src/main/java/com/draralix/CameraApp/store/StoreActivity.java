/*
 * Store screen that lists the inventory's products through the shared StoreItemAdapter and serves
 * as its PurchaseListener, sending buy to the billing processor and watchAd to RewardedAdHelper.
 * onCreate builds the list with an intro header and rate and mail buttons, installs a reward
 * listener and registers a network callback; connectivity changes and granted rewards refresh the
 * rows, and updateUi also shows an offline snackbar. Billing results reach the processor through
 * onActivityResult, and the network callback is unregistered in onDestroy.
 */
package com.draralix.CameraApp.store;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.android.MysticCamera.R;

/**
 * Store screen. The adapter is static, so it outlives each activity instance; onCreate, onStart
 * and onStop lock on it while attaching or clearing its context.
 */
public class StoreActivity extends AppCompatActivity implements PurchaseListener {
    /**
     * Wraps the inventory's own list object, so rows reflect changes to it after
     * notifyDataSetChanged.
     */
    static StoreItemAdapter itemAdapter = new StoreItemAdapter(PurchaseInventory.getInstance().items);

    Snackbar snackbar = null;
    /**
     * Redraws the rows, whose buttons depend on connectivity, then shows the snackbar only while
     * offline; before onCreate creates the snackbar, only the rows refresh.
     */
    private void updateUi() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        if (snackbar == null) {
            return;
        }
        if (ScreenUtils.isNetworkConnected(this)) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
            }
        } else {
            snackbar.show();
        }
    }

    @Override
    public void watchAd(StoreProduct item, int position) {
        try {
            // Errors from the ad helper become a short toast and a recorded exception instead of
            // reaching the caller.
            RewardedAdHelper.showRewardedAd(this, item, "Store");
        } catch (Exception e) {
            Toast.makeText(this, "There was an error. Please try again later", Toast.LENGTH_SHORT).show();
            AnalyticsLogger.recordException(e);
        }
    }

    public void clickedOpenPsy(View view) {
        AnalyticsLogger.logEvent("OpenPsy");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.draralix.android.PsychedelicCamera")));
    }

    @Override
    public void buy(StoreProduct item) {
        // Signed-out users only see an error toast; lastPurchasedId is stored only when purchase
        // returns true.
        if (item.isLoggedIn()) {
            if (AppState.billingClient.processor.purchase(this, item.getId())) {
                itemAdapter.lastPurchasedId = item.getId();
            }
        } else {
            Toast.makeText(this, "There was an error with the purchase", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes results it recognizes; the rest go to the default
        // handling.
        if (!AppState.billingClient.processor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (itemAdapter) {
            super.onCreate(savedInstanceState);
            ScreenUtils.resetFontScale(this);
            setContentView(R.layout.activity_store);
            // The context is attached before the list gets the adapter, because getView inflates
            // rows and reads resources through it.
            itemAdapter.attachContext(this);
            ListView listView = findViewById(R.id.itemsList);
            listView.setAdapter(itemAdapter);
            try {
                // If the header cannot be inflated or its text set, the failure is recorded with
                // the storeIntro value and the list still works.
                listView.addHeaderView(getLayoutInflater().inflate(R.layout.store_intro, null));
                TextView introText = findViewById(R.id.Store_intro_text);
                introText.setText(AppState.storeIntro);
            } catch (Exception e) {
                AnalyticsLogger.recordException(new Exception("Error inflating store, resid=" + AppState.storeIntro));
            }
            findViewById(R.id.RateAppBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.setCustomString("LastClick", "RateAppBtn");
                    ScreenUtils.rateApp(StoreActivity.this);
                }
            });
            findViewById(R.id.MailUsBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.setCustomString("LastClick", "mailUs");
                    ScreenUtils.sendFeedbackEmail(StoreActivity.this);
                }
            });


            snackbar = Snackbar.make(listView, "No internet connection found.", Snackbar.LENGTH_INDEFINITE);
            // Replaces any earlier reward listener, so a reward earned from this screen redraws
            // the rows into their unlocked state.
            RewardedAdHelper.setListener(new RewardedAdHelper.RewardListener() {
                @Override
                public void onRewardGranted() {
                    itemAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNavigate() {
                    //donothing
                }
            });
            findViewById(R.id.consumeBtn).setVisibility(View.GONE);
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            // Callbacks from this registration may run off the main thread, which is why
            // networkCallback posts updateUi through runOnUiThread.
            connectivityManager.registerNetworkCallback(
                    request,
                    networkCallback
            );
            updateUi();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    ConnectivityManager connectivityManager;

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }

        @Override
        public void onLost(Network network) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the anonymous callback holds a reference to
        // this activity until it is unregistered.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    protected void onStart() {
        synchronized (itemAdapter) {
            super.onStart();
            // Reattaches this instance as the adapter's context and listener, undoing onStop or
            // another instance's attach.
            itemAdapter.attachContext(this);
        }
    }

    @Override
    public void onStop() {
        synchronized (itemAdapter) {
            super.onStop();
            // getView needs this context; onStart attaches it again through attachContext.
            itemAdapter.attachContext(null);
        }
    }
}
