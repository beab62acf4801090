/*
 * Static holder of the app's ad state: one interstitial and one rewarded video. initialize records
 * the rewarded unit id and, unless the full version is entitled, registers a network callback
 * whose onAvailable runs loadAd on the UI thread; loadAd builds the interstitial (skipped when
 * "remove.ads" is unlocked) and starts the rewarded load. showInterstitialIfReady shows the
 * interstitial at most once per minute, otherwise running its callback at once. showRewardedAd
 * shows the video, or a loading dialog with a 10 s timeout until onRewardedVideoAdLoaded shows it;
 * onRewarded then stores a timed unlock on pendingItem and tells the listener from setListener.
 */
package com.draralix.CameraApp.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.MobileAds;
import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppFlags;
import com.draralix.CameraApp.ScreenUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RewardedAdHelper {
    /**
     * Product the next reward is credited to; showRewardedAd sets it, and onRewarded and
     * logAdEvent read it. It is not cleared after a reward.
     */
    private static StoreProduct pendingItem;
    private static String adUnitId;
    private static String adUnitIdSecondary;
    private static String adUnitIdTertiary;
    static List<String> testDeviceIds = Arrays.asList("F1B3002D6EA971D9C27B31C84E157CF3", "C146332284B65027D8B9ACA4DDE773B2",
            "CB66EB72F27E9CD78B4E0E29D80A28CE", "E77CDFD07E5BDAD0B6374A4CC865102C", "8B54769F3022E3477A520598CAC7DE0A",
            "F9886EE433EC85EDC245A95DB2146327", "D5EA2F3D9F0F9D23848A93EC22098082");
    /**
     * Set by initialize only for users without the full version; while it is null loadRewardedAd
     * does nothing, and it is the context for ads, retries and persisting rewards.
     */
    private static Activity activity = null;

    /**
     * Receives onRewardGranted after a reward is saved, and onNavigate just before the unlock
     * dialog opens the store.
     */
    public interface RewardListener {
        void onRewardGranted();

        void onNavigate();
    }

    /**
     * Only one listener is kept; each setListener call replaces the previous one, so the last
     * caller gets the reward notice.
     */
    private static RewardListener listener = null;
    private static InterstitialAd interstitialAd = null;
    private static RewardedVideoAd rewardedAd = null;
    private static ProgressDialog progressDialog = null;
    /**
     * True while the user waits on the loading dialog from showRewardedAd; the timeout task and
     * resetState clear it, and onRewardedVideoAdLoaded shows the ad only while it is true.
     */
    private static boolean waitingForAd = false;
    /**
     * Handler and task for the 10 s load timeout; resetState cancels whatever the handler still
     * has pending and drops the handler.
     */
    private static Handler timeoutHandler = null;
    private static Runnable timeoutTask = null;

    /**
     * Callback given to showInterstitialIfReady while its ad is on screen; onAdClosed runs and
     * clears it.
     */
    private static AdCallback pendingCallback = null;
    /**
     * Set once loadAd gets past interstitial setup; it makes loadAd a no-op afterwards and stops
     * initialize from registering another network callback.
     */
    private static boolean adsInitialized = false;
    /**
     * Epoch milliseconds of the last interstitial shown or rewarded video closed;
     * showInterstitialIfReady requires more than 60000 ms since then.
     */
    private static long lastAdTime = 0;

    private static AdListener interstitialListener = new AdListener() {
        // onAdLeftApplication() sets this flag and onAdOpened(), onAdLoaded() and onAdClosed() clear it.
        // onAdClosed() runs the pending callback only
        // while the flag is false.
        boolean leftApplication = false;

        @Override
        public void onAdFailedToLoad(int errorCode) {
            leftApplication = false;
            // A failed interstitial load is retried on the UI thread after 10000 ms, and again
            // after each further failure.
            ScreenUtils.runDelayedOnUiThread(activity, 10000, new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd(buildAdRequest());
                }
            });
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdOpened() {
            leftApplication = false;
        }

        @Override
        public void onAdLoaded() {
            leftApplication = false;
        }

        @Override
        public void onAdLeftApplication() {
            leftApplication = true;
        }

        @Override
        public void onAdClosed() {
            if (pendingCallback != null && !leftApplication) {
                pendingCallback.onDone();
            }
            leftApplication = false;
            // The callback is dropped even when it was skipped, so it cannot fire on a later
            // close; reloading keeps an ad ready for the next show.
            pendingCallback = null;
            interstitialAd.loadAd(buildAdRequest());
        }
    };
    private static RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
        // Ends a wait begun by showRewardedAd: cancels pending handler work, dismisses the loading
        // dialog and clears waitingForAd. It runs on load, on failure, when the video starts and
        // when it leaves the app, so after any of these the 10 s timeout cannot fire.
        private void resetState() {
            if (timeoutHandler != null) {
                if (!rewardedAd.isLoaded() && timeoutTask != null) {
                    timeoutHandler.post(timeoutTask);
                }
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    AnalyticsLogger.recordException(e);
                }
            }
            waitingForAd = false;
        }

        @Override
        public void onRewardedVideoCompleted() {
            logAdEvent("Video completed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            logAdEvent("Failed to load");
            // waitingForAd is read before resetState clears it: a user still on the loading dialog
            // gets an immediate reload (0 ms delay), otherwise the reload waits 10000 ms.
            boolean wasWaiting = waitingForAd;
            resetState();
            ScreenUtils.runDelayedOnUiThread(activity, wasWaiting ? 0 : 10000, new Runnable() {
                @Override
                public void run() {
                    loadRewardedAd();
                }
            });
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Closing a rewarded video also starts the 60 s interstitial gap, and a fresh load is
            // requested so the next showRewardedAd can show at once.
            lastAdTime = System.currentTimeMillis();
            loadRewardedAd();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            logAdEvent("Left app");
            resetState();
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // A load that finishes after the timeout is not shown; it stays loaded for the next
            // showRewardedAd, which then takes the isLoaded branch.
            if (waitingForAd) {
                logAdEvent("Show");
                rewardedAd.show();
            }
            resetState();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            logAdEvent("Rewarded");
            if (pendingItem != null) {
                pendingItem.setRewarded(true);
                // Expiry is now plus the product's hours in milliseconds; for example 24 hours
                // adds 86400000 ms to the current time.
                pendingItem.setExpiry(TimeUnit.HOURS.toMillis(pendingItem.getHours()) + new Date().getTime());
                pendingItem.persist(activity);
                // listener must be set before the reward arrives, as showUnlockDialog does through
                // setListener.
                listener.onRewardGranted();
                AnalyticsLogger.logEventParam("RewardVideo", "State", pendingItem.getId() + " rewarded");
            } else {
                AnalyticsLogger.logException(new NullPointerException("Reward error"), "Error rewarding item");
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            resetState();
            // Without a registered listener the start is not logged, though the wait state has
            // already been reset.
            if (listener == null) return;
            logAdEvent("Started");
            if (pendingItem != null) {
                AnalyticsLogger.logEventParam("RewardVideo", "State", pendingItem.getId() + " started");
            }
        }
    };

    /**
     * Creates the interstitial unless "remove.ads" is unlocked, then starts the rewarded load. If
     * interstitial setup throws, it returns before setting adsInitialized, so the next network
     * onAvailable tries again; once set, later calls return immediately.
     */
    static void loadAd(String id) {
        if (adsInitialized) {
            return;
        }
        if (!PurchaseInventory.getInstance().isUnlocked("remove.ads")) {
            try {
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(id);
                interstitialAd.setAdListener(interstitialListener);
                interstitialAd.loadAd(buildAdRequest());
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
                return;
            }
        }
        adsInitialized = true;
        loadRewardedAd();
    }

    /**
     * Events are logged only while pendingItem is set, tagged with that product's name.
     */
    static void logAdEvent(String s) {
        if (pendingItem != null) {
            AnalyticsLogger.logEventParam("Reward_ad", s, pendingItem.getName());
        }
    }

    /**
     * A missing view makes the lookup or hide throw; the exception is logged and the call returns
     * normally.
     */
    public static void hideView(Activity activity, int id, int timeToHide) {
        try {
            final View v = activity.findViewById(id);
            v.setVisibility(View.GONE);
        } catch (Exception e) {
            AnalyticsLogger.logException(e, "");
        }
    }

    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Does nothing while AppFlags.autoLoad is false. The old instance loses its listener before a
     * new one is fetched, so stale events do not reach rewardedListener; with no activity yet the
     * method stops there. Loads use adUnitId only.
     */
    public static void loadRewardedAd() {
        if (!AppFlags.autoLoad)
            return;
        if (rewardedAd != null) {
            rewardedAd.setRewardedVideoAdListener(null);
        }
        if (activity == null) {
            return;
        }
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAd.setRewardedVideoAdListener(rewardedListener);
        rewardedAd.loadAd(adUnitId, buildAdRequest());
    }

    public static void setListener(RewardListener rewardListener) {
        listener = rewardListener;
    }

    /**
     * Returns true only when the interstitial is shown, and then the callback waits for
     * onAdClosed. Otherwise it runs at once: with the last ad at t, a call at t + 45000 ms fails
     * the over-60000 ms check, so the callback runs and false is returned.
     */
    public static boolean showInterstitialIfReady(String name, AdCallback callback) {
        AnalyticsLogger.setCustomString("Last ad", name);
        AnalyticsLogger.logInterstitial(name);
        InterstitialAd ad = interstitialAd;
        boolean b = ad != null && ad.isLoaded();
        if (b && !PurchaseInventory.getInstance().isUnlocked("remove.ads") && (System.currentTimeMillis() - lastAdTime > 60000)) {
            pendingCallback = callback;
            lastAdTime = System.currentTimeMillis();
            interstitialAd.show();
            return true;
        }
        if (callback != null) {
            callback.onDone();
        }
        return false;
    }

    /**
     * The item becomes pendingItem before anything is shown so that onRewarded credits it. When no
     * rewarded ad exists a load is attempted; if none is loaded yet, the dialog path waits for
     * onRewardedVideoAdLoaded or the 10 s timeout.
     */
    public static void showRewardedAd(final Context context, StoreProduct item, String source) {
        if (item == null || context == null)  {
            Toast.makeText(context, "Error showing ad. Please try again later", Toast.LENGTH_SHORT).show();
            return;
        }
        pendingItem = item;
        AnalyticsLogger.logEventParams("Reward_ad", "Source", source, "Requested", item.getName());
        if (rewardedAd == null) {
            loadRewardedAd();
        }
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            // If the ad is not ready, a loading dialog is shown and a 10 s timeout starts.
            // onRewardedVideoAdLoaded shows the ad if it loads while waitingForAd is still true.
            progressDialog = ProgressDialog.show(context, "", "Loading, please wait...", true);
            progressDialog.show();
            waitingForAd = true;
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Clearing waitingForAd first means a load that lands later is kept rather
                    // than shown after the failure toast.
                    waitingForAd = false;
                    logAdEvent("Timeout");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            AnalyticsLogger.recordException(e);
                        }
                    }
                    Toast.makeText(context, "Could not load ad, please try again", Toast.LENGTH_SHORT).show();
                }
            };
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutTask, 10000);
        }
    }

    /**
     * Finds the product with this id in the inventory; an unknown id falls back to the
     * "full.version" dialog, and if that is also missing nothing is shown. Offline or signed-out
     * users get a message with only Close; otherwise the text depends on the unlock hours.
     */
    public static void showUnlockDialog(Context context, String id, RewardListener rewardListener) {
        StoreProduct item = null;
        for (StoreProduct item_ : PurchaseInventory.getInstance().items) {
            if (item_.getId().equals(id)) {
                item = item_;
                break;
            }
        }
        if (item == null) {
            if (!id.equals("full.version")) {
                showUnlockDialog(context, "full.version", rewardListener);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(item.getTitleResId()))
                .setIcon(item.getIconResId());
        String message;

        if (!ScreenUtils.isNetworkConnected(context)) {
            message = String.format(Locale.getDefault(),
                    "Please connect to internet in order to unlock this item");
            builder.setPositiveButton("Close", null).setMessage(message);

        } else if (!item.isLoggedIn()) {
            message = String.format(Locale.getDefault(),
                    "Please login to your Google account to unlock this item");
            builder.setPositiveButton("Close", null).setMessage(message);

        } else {
            int hours = item.getHours();
            // With autoLoad off no rewarded ad loads, so the item is offered through the store
            // only and the Watch button is left out.
            if (AppFlags.autoLoad == false) {
                hours = 0;
            }
            // Message by hours: 0 gives just the description, 24 says "for a day", and any other
            // value such as 6 gives "Unlock for 6 hours".
            if (hours == 0) {
                message = String.format(Locale.getDefault(),
                        "%s\n", item.getDescription());
            } else if (hours == 24) {
                message = String.format(Locale.getDefault(),
                        "%s\n\nUnlock for a day by watching an ad, or purchase forever from store", item.getDescription());
            } else {
                message = String.format(Locale.getDefault(),
                        "%s\n\nUnlock for %d hours by watching an ad, or purchase forever from store", item.getDescription(), hours);
            }
            builder.setMessage(message);
            builder.setPositiveButton("Go to store", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsLogger.setCustomString("LastClick", "Go to store");
                    // onNavigate is called before StoreActivity is started.
                    rewardListener.onNavigate();
                    Intent intent = new Intent(context, StoreActivity.class);
                    context.startActivity(intent);
                }
            });
            if (hours != 0) {
                final StoreProduct itemToWatch = item;
                builder.setNegativeButton("Watch an ad", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsLogger.setCustomString("LastClick", "Watch an ad");
                        // The dialog's listener is installed right before the video so that
                        // onRewarded notifies this caller.
                        RewardedAdHelper.setListener(rewardListener);
                        showRewardedAd(context, itemToWatch, "Popup");
                    }
                });
            }

        }
        builder.create().show();
    }

    /**
     * Unit ids are stored on every call, but a full-version user returns before activity is set,
     * so loadRewardedAd stays inert unless an earlier call set it. Loading itself is left to the
     * network callback: each onAvailable posts loadAd to the UI thread, and loadAd's
     * adsInitialized check turns repeats into no-ops.
     */
    public static void initialize(final Activity hostActivity, final String interstitialAdUnitId, final String adUnitId_, final String adUnitIdSecondary_, final String adUnitIdTertiary_) {
        AnalyticsLogger.setCustomString("Activity", "Main c");
        adUnitId = adUnitId_;
        adUnitIdSecondary = adUnitIdSecondary_;
        adUnitIdTertiary = adUnitIdTertiary_;
        if (PurchaseInventory.getInstance().isEntitled("full.version")) {
            return;
        }
        activity = hostActivity;
        MobileAds.initialize(hostActivity);
        if (adsInitialized) {
            return;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(interstitialAdUnitId);
                                }
                            });
                        }

                        @Override
                        public void onLost(Network network) {
                        }
                    });
        } catch (java.lang.NoClassDefFoundError e) {
            // ignored
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }

    }

    public static void release() {
    }
}
