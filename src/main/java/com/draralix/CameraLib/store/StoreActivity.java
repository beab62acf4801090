/*
 * Runs the in-app store screen: a list bound to one shared static adapter, an intro header, rate
 * and mail buttons, and a "no internet" snackbar that network callbacks show or hide through
 * refreshViews. A purchase goes through purchaseSku, which takes the cached SkuDetails for the
 * item from the billing data source and checks it. It then fills an extras Bundle and asks the
 * billing client to build a buy intent on a task it waits on for up to 5000 ms, then starts
 * ProxyBillingActivity with the returned PendingIntent. onCreate creates the snackbar and
 * registers the network callback that onDestroy unregisters. Until onCreate has run, refreshViews
 * can only refresh the adapter. onCreate and onStop both lock on the shared adapter.
 */
package com.draralix.CameraLib.store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import b2.p_2;
import b2.y_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.i_2;
import com.draralix.CameraLib.store.billing.BillingDataSource;
import com.draralix.android.MysticCamera.R;

import g.h_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import appcore.AppHelper;
import appcore.PaletteConfig;
import appcore.PaletteStore;

import logging.DebugLog;

import storeitems.StoreAdapter;
import storeitems.StoreConfig;
import storeitems.StoreItem;
import storeitems.StoreItemListener;

/**
 * Store screen that also receives the adapter's item callbacks, purchaseSku and onItemSelected,
 * through the StoreItemListener interface.
 */
public class StoreActivity extends h_2 implements StoreItemListener {

    /**
     * Built once per process from StoreConfig's items and shared by every instance of this screen;
     * each onCreate points it at the newest activity.
     */
    static public final StoreAdapter storeAdapter = new StoreAdapter((StoreConfig.getInstance().items));
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays null until onCreate builds it, and refreshViews stops after the adapter refresh while
     * it is null.
     */
    public Snackbar snackbar = null;

    /**
     * The callback is built here so it exists before onCreate registers it. Both handlers post to
     * the UI thread because ConnectivityManager calls them off the main thread, and refreshViews
     * touches views.
     */
    public StoreActivity() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        };
    }

    /**
     * Redraws the item rows, then, once the snackbar exists, hides it when AppHelper.isOnline
     * reports a connection and shows it otherwise. Called at the end of onCreate and on every
     * network gain or loss.
     */
    public final void refreshViews() {
        if (storeAdapter != null) {
            storeAdapter.notifyDataSetChanged();
        }

        if (snackbar == null) return;
        if (AppHelper.isOnline(this)) {
            try {
                // 3: dismissed manually
                snackbar.b(3);
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        } else {
            // Show the snackbar through the snackbar manager
            i_2 manager = i_2.b();
            int duration = snackbar.i();
            i_2.b_2 callback = snackbar.m;
            synchronized (manager.a) {
                // When manager.c(callback) is true, the current record takes the new duration.
                // Messages tagged with that record are removed from manager.b's handler before
                // manager.g reschedules it, so an older pending message cannot act on it first.
                if (manager.c(callback)) {
                    i_2.c_2 current = manager.c;
                    current.b = duration;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.g(manager.c);
                } else {
                    // Otherwise the duration is written into manager.d, reusing it when
                    // manager.d(callback) matches or replacing it with a new record for this
                    // callback.
                    if (manager.d(callback)) {
                        manager.d.b = duration;
                    } else {
                        manager.d = new i_2.c_2(duration, callback);
                    }
                    i_2.c_2 current = manager.c;
                    // With no current record, or when manager.a(current, 4) returns false, the
                    // current slot is cleared and manager.h() runs. When it returns true, the
                    // record waits in manager.d.
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.h();
                    }
                }
            }
        }
    }

    /**
     * Logs an "OpenPsy" analytics event and opens a Play Store details page with ACTION_VIEW.
     */
    @SuppressWarnings("unused")
    public void clickedOpenPsy(View v) {
        PaletteStore ps = PaletteConfig.store;
        // Any failure in the analytics call is swallowed, so it can never stop the page from
        // opening.
        try {
            DebugLog.analytics.a("OpenPsy", new Bundle());
        } catch (Exception e) {
        }
        ;
        // With no app able to handle the view intent, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.othercamera")));
    }

    /**
     * Only passes the result to the superclass; purchase results are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup holds the shared adapter's monitor, the same one onStop takes.
        synchronized (storeAdapter) {
            // Replaces any earlier activity on the shared adapter, so row callbacks and the
            // adapter's context now refer to this instance.
            storeAdapter.listener = this;
            storeAdapter.context = this;
            super.onCreate(savedInstanceState);
            AppHelper.prepareActivity(this);


            setContentView(R.layout.activity_store);

            ListView lv = (ListView) findViewById(R.id.itemsList);
            lv.setAdapter(storeAdapter);

            // Any failure while inflating the header or setting its text is caught, so the store
            // still opens without the intro, and the log entry carries PaletteConfig.introText.
            try {

                lv.addHeaderView(getLayoutInflater().inflate(R.layout.store_intro, null));
                ((TextView) findViewById(R.id.Store_intro_text)).setText(PaletteConfig.introText);
            } catch (Exception e) {
                DebugLog.logError(new Exception("Error inflating store, resid=" + PaletteConfig.introText));
            }


            // Both button handlers record a "LastClick" event before acting, so the last button
            // pressed is in the debug log.
            View.OnClickListener rateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logEvent("LastClick", "RateAppBtn");
                    AppHelper.rateApp(StoreActivity.this);
                }
            };
            findViewById(R.id.RateAppBtn).setOnClickListener(rateClickListener);
            View.OnClickListener mailUsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugLog.logEvent("LastClick", "mailUs");
                    AppHelper.mailUs(StoreActivity.this);
                }
            };
            findViewById(R.id.MailUsBtn).setOnClickListener(mailUsClickListener);

            // Indefinite, so it stays up until refreshViews hides it once a network is available
            // again.
            snackbar = Snackbar.make(lv, "No internet connection found.", Snackbar.LENGTH_INDEFINITE);


            // StoreLauncher.itemListener is static and is replaced by each onCreate. Data changes
            // redraw the rows, and a cancel does nothing.
            StoreLauncher.itemListener = new StoreLauncher.ItemListener() {
                @Override
                public void onDataChanged() {
                    storeAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled() {
                }
            };


            // The consume button is always hidden on this screen.
            Button consBtn = findViewById(R.id.consumeBtn);
            PaletteStore ps = PaletteConfig.store;
            consBtn.setVisibility(Button.GONE);


            // The request uses the builder's default capabilities. onAvailable and onLost then
            // fire for each matching network, and each one triggers refreshViews.
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest networkRequest = builder.build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);

            // Sets the snackbar to match the current connection right away instead of waiting for
            // the first network event.
            refreshViews();

        }

    }

    @Override
    public void onDestroy()

    {
        // Pairs with the registration in onCreate, so a destroyed activity stops receiving network
        // events.
        super.onDestroy();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onStop() {
        // Only calls the superclass, but under the same adapter lock that onCreate holds.
        synchronized (storeAdapter) {
            super.onStop();


        }
    }

    /**
     * Starts a purchase of one store item. An unavailable item only shows a toast. Missing
     * SkuDetails or a failed launch is logged under "BillingDataSource". A zero result code marks
     * a billing flow as in progress.
     */
    @Override
    public void purchaseSku(final StoreItem si) {

        // Set only when the launch block ends with a result whose code is 0.
        boolean shouldNotify = false;
        if (si.available
        ) {
            BillingDataSource billingDataSource = PaletteConfig.billingDataSource;
            String skuId = si.sku;
            // SkuDetails come from the per-SKU LiveData cached in skuDetailsLiveDataMap; a null
            // value means none are loaded yet, and the purchase is dropped with a log.
            LiveData<SkuDetails> skuDetails = (LiveData<SkuDetails>) billingDataSource.skuDetailsLiveDataMap.get(skuId);
            SkuDetails sDetails = skuDetails.d();
            if (sDetails != null) {
                // The list always holds exactly this one non-null entry, so the empty and null
                // checks below pass and the multi-SKU checks are skipped.
                ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                skuDetailsList.add(sDetails);
                com.android.billingclient.api.a_2 billingClient = billingDataSource.billingClient;

                // Validate the SKUs for the billing flow
                if (skuDetailsList.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
                for (int index = 0; index < skuDetailsList.size(); index++) {
                    if (skuDetailsList.get(index) == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                // For several SKUs, every entry's b() value must equal the first's and every c()
                // value must match too. A pair is exempt when either b() value is
                // "play_pass_subs".
                if (skuDetailsList.size() > 1) {
                    SkuDetails firstSku = skuDetailsList.get(0);
                    String firstType = firstSku.b();
                    for (int index = 0; index < skuDetailsList.size(); index++) {
                        SkuDetails otherSku = skuDetailsList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs")
                                && !firstType.equals(otherSku.b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String firstPackage = firstSku.c();
                    for (int index = 0; index < skuDetailsList.size(); index++) {
                        SkuDetails otherSku = skuDetailsList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs")
                                && !firstPackage.equals(otherSku.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }

                // Only a and g differ from their defaults. For example, when the first entry's c()
                // is empty, a is false and every field tested by the extra-params check further
                // down is false or null.
                b2.c_2 flowParams = new b2.c_2();
                flowParams.a = !skuDetailsList.get(0).c().isEmpty();
                flowParams.b = null;
                flowParams.e = null;
                flowParams.c = null;
                flowParams.d = null;
                flowParams.f = 0;
                flowParams.g = skuDetailsList;
                flowParams.h = false;

                // Launch the billing flow for the selected SKU
                com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2) billingClient;
                b2.d_2 result;
                // Every failing path sets result, passes it to clientImpl.g and leaves the block,
                // so result is always set after it. Only the path that starts the buy intent
                // reaches p_2.k.
                launchFlow:
                {
                    if (!clientImpl.d()) {
                        result = p_2.l;
                        clientImpl.g(result);
                    } else {
                        ArrayList<SkuDetails> paramsSkus = new ArrayList<>();
                        paramsSkus.addAll(flowParams.g);
                        SkuDetails firstDetails = paramsSkus.get(0);
                        String skuType = firstDetails.b();
                        // A SKU whose b() value is "subs" needs clientImpl.h; flowParams.c is
                        // always null here, so the next check never fails.
                        if (skuType.equals("subs") && !clientImpl.h) {
                            e4.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                            result = p_2.n;
                            clientImpl.g(result);
                        } else {
                            String oldSku = flowParams.c;
                            if (oldSku != null && !clientImpl.i) {
                                e4.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                                result = p_2.o;
                                clientImpl.g(result);
                            } else if ((flowParams.h || flowParams.b != null || flowParams.e != null || flowParams.f != 0 || flowParams.a)
                                    && !clientImpl.k) {
                                e4.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = p_2.g;
                                clientImpl.g(result);
                            } else if (paramsSkus.size() > 1 && !clientImpl.p) {
                                e4.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                result = p_2.p;
                                clientImpl.g(result);
                            } else {
                                // Joins the string form of each SKU with ", " for the log lines
                                // only; with one SKU it is just that object's string.
                                String skuList = "";
                                for (int index = 0; index < paramsSkus.size(); index++) {
                                    skuList = String.valueOf(skuList) + String.valueOf(paramsSkus.get(index));
                                    if (index < paramsSkus.size() - 1) {
                                        skuList = String.valueOf(skuList).concat(", ");
                                    }
                                }
                                e4.a_2.a("BillingClient",
                                        "Constructing buy intent for " + skuList + ", item type: " + skuType);
                                Future future;
                                // When clientImpl.k is true, the request carries the full extras
                                // Bundle. Otherwise a b2.i_2 task is used, built with flowParams
                                // when an old SKU is set and with the SKU type when it is not.
                                if (clientImpl.k) {
                                    boolean pendingSupported = clientImpl.l;
                                    boolean pendingEnabled = clientImpl.q;
                                    String libraryVersion = clientImpl.b;
                                    Bundle extraParams = new Bundle();
                                    // The version string is always added; every later key is added
                                    // only when its source is set. For example, a prorationMode of
                                    // 0 adds no "prorationMode" entry.
                                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                                    int prorationMode = flowParams.f;
                                    if (prorationMode != 0) {
                                        extraParams.putInt("prorationMode", prorationMode);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        extraParams.putString("accountId", flowParams.b);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.e)) {
                                        extraParams.putString("obfuscatedProfileId", flowParams.e);
                                    }
                                    if (flowParams.h) {
                                        extraParams.putBoolean("vr", true);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        extraParams.putStringArrayList("skusToReplace",
                                                new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
                                    }
                                    if (!TextUtils.isEmpty(flowParams.d)) {
                                        extraParams.putString("oldSkuPurchaseToken", flowParams.d);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("paymentsPurchaseParams", null);
                                    }
                                    // Pending purchases are requested only when both clientImpl.l
                                    // and clientImpl.q are true.
                                    if (pendingSupported && pendingEnabled) {
                                        extraParams.putBoolean("enablePendingPurchases", true);
                                    }
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    ArrayList<String> offerIds = new ArrayList<>();
                                    ArrayList<Integer> offerTypes = new ArrayList<>();
                                    boolean hasOfferIdToken = false;
                                    boolean hasOfferId = false;
                                    boolean hasOfferType = false;
                                    // Each SKU adds one entry to each offer list, even an empty
                                    // one, so their indexes stay aligned. The has-flags record
                                    // whether any entry is non-empty. A missing offer_type reads
                                    // as 0, and unparsable JSON leaves the token as "".
                                    for (int index = 0; index < paramsSkus.size(); index++) {
                                        SkuDetails details = paramsSkus.get(index);
                                        if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                            skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                        }
                                        String originalJson = details.a;
                                        String offerIdToken = "";
                                        try {
                                            offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                                        } catch (JSONException e) {
                                        }
                                        String offerId = details.b.optString("offer_id");
                                        int offerType = details.b.optInt("offer_type");
                                        offerIdTokens.add(offerIdToken);
                                        // Example: a single SKU with offer_id "x" and no token
                                        // gives offerIdTokens [""], offerIds ["x"] and offerTypes
                                        // [0]. Only SKU_OFFER_ID_LIST is then added.
                                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                        offerIds.add(offerId);
                                        hasOfferId |= !TextUtils.isEmpty(offerId);
                                        offerTypes.add(Integer.valueOf(offerType));
                                        hasOfferType |= offerType != 0;
                                    }
                                    if (!skuDetailsTokens.isEmpty()) {
                                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    // Any offer token while clientImpl.n is false ends the flow
                                    // with p_2.h before a request is sent.
                                    if (hasOfferIdToken) {
                                        if (!clientImpl.n) {
                                            result = p_2.h;
                                            clientImpl.g(result);
                                            break launchFlow;
                                        }
                                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    }
                                    if (hasOfferId) {
                                        extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                    }
                                    if (hasOfferType) {
                                        extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                    }
                                    boolean hasSkuPackage;
                                    // hasSkuPackage is true only when the first entry's c() is
                                    // non-empty, and it feeds the API version choice below.
                                    if (!TextUtils.isEmpty(firstDetails.c())) {
                                        extraParams.putString("skuPackageName", firstDetails.c());
                                        hasSkuPackage = true;
                                    } else {
                                        hasSkuPackage = false;
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("accountName", null);
                                    }
                                    if (paramsSkus.size() > 1) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(paramsSkus.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(paramsSkus.size() - 1);
                                        for (int index = 1; index < paramsSkus.size(); index++) {
                                            additionalSkus.add(paramsSkus.get(index).a());
                                            additionalSkuTypes.add(paramsSkus.get(index).b());
                                        }
                                        extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                    // PROXY_PACKAGE is read from the intent that started this
                                    // activity. If that package is not installed, the version is
                                    // recorded as "package not found" and the request still goes
                                    // ahead.
                                    if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                        String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                                        extraParams.putString("proxyPackage", proxyPackage);
                                        try {
                                            extraParams.putString("proxyPackageVersion",
                                                    clientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            extraParams.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // Picked in order: clientImpl.o with a package gives 15, else
                                    // clientImpl.l gives 9, else flowParams.h gives 7, else 6. For
                                    // example, o false and l true gives 9 whether or not a package
                                    // is set. flowParams.h is false here, so 7 is never picked.
                                    int apiVersion = clientImpl.o && hasSkuPackage ? 15 : clientImpl.l ? 9 : flowParams.h ? 7 : 6;
                                    future = clientImpl.h(new y_2(clientImpl, apiVersion, firstDetails, skuType, flowParams, extraParams), 5000L, null);
                                } else {
                                    future = oldSku != null ? clientImpl.h(new b2.i_2(clientImpl, flowParams, firstDetails), 5000L, null)
                                            : clientImpl.h(new b2.i_2(clientImpl, firstDetails, skuType), 5000L, null);
                                }
                                try {
                                    // Waits up to 5000 ms for the bundle. A non-zero response code
                                    // is passed on with its debug message, and no intent is
                                    // started.
                                    Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = e4.a_2.d(buyBundle, "BillingClient");
                                    String debugMessage = e4.a_2.e(buyBundle, "BillingClient");
                                    if (responseCode != 0) {
                                        e4.a_2.b("BillingClient",
                                                "Unable to buy item, Error response code: " + responseCode);
                                        result = new b2.d_2();
                                        result.a = responseCode;
                                        result.b = debugMessage;
                                        clientImpl.g(result);
                                        break launchFlow;
                                    }
                                    // The buy intent goes to ProxyBillingActivity as the
                                    // "BUY_INTENT" extra; this activity starts it only after a
                                    // zero response code.
                                    Intent intent = new Intent(this, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                                    startActivity(intent);
                                } catch (TimeoutException | CancellationException e) {
                                    e4.a_2.b("BillingClient",
                                            "Time out while launching billing flow: ; for sku: " + skuList
                                                    + "; try to reconnect");
                                    result = p_2.m;
                                    clientImpl.g(result);
                                    break launchFlow;
                                } catch (Exception e) {
                                    e4.a_2.b("BillingClient",
                                            "Exception while launching billing flow: ; for sku: " + skuList
                                                    + "; try to reconnect");
                                    result = p_2.l;
                                    clientImpl.g(result);
                                    break launchFlow;
                                }
                                result = p_2.k;
                            }
                        }
                    }
                }
                // Only a zero code calls billingFlowInProcess.j(Boolean.TRUE); any other code is
                // logged with its message.
                if (result.a == 0) {
                    billingDataSource.billingFlowInProcess.j(Boolean.TRUE);
                    shouldNotify = true;
                } else {
                    Log.e("BillingDataSource", "Billing failed: + " + result.b);
                }
            } else {
                Log.e("BillingDataSource", "SkuDetails not found for: " + skuId);
            }
        } else {
            Toast.makeText(this, "There was an error with the purchase", Toast.LENGTH_SHORT).show();
        }
        if (shouldNotify) {
            Objects.requireNonNull(storeAdapter);
        }
    }


    /**
     * Opens the tapped item through StoreLauncher, tagged with the "Store" source. Any exception
     * becomes a toast and a logged error, so one broken item cannot close the store.
     */
    @Override
    public void onItemSelected(StoreItem si, int position) {


        try {
            StoreLauncher.openItem(this, si, "Store");

        } catch (Exception e) {
            Toast.makeText(this, "There was an error. Please try again later", Toast.LENGTH_SHORT).show();
            DebugLog.logError(e);
        }


    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}


}
