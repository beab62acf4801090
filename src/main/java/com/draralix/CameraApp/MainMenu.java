/*
 * Home screen that sets up app-wide services and sends the user to the camera, photo, video,
 * gradient and store screens. onCreate fills AppState and AppFlags, initializes analytics, makes
 * sure the "full.version" product is in the purchase inventory, creates the billing client and
 * starts ad setup on a background thread. Button clicks pass through storage-permission checks to
 * startMode, which may show an interstitial before launching a picker or screen. onActivityResult
 * chains results by request code: a picked image (1) goes to UCrop, and the crop is loaded by
 * ImageLoadTask into AppState and opened in ImageActivity (3). A picked video (5) opens
 * VideoActivity (6).
 */
package com.draralix.CameraApp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;
import com.draralix.CameraApp.GradientEditor.GradientEditActivity;
import com.draralix.CameraApp.store.AdCallback;
import com.draralix.CameraApp.store.BillingClient;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraApp.store.RewardedAdHelper;
import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.CameraApp.store.StoreProduct;
import com.draralix.android.MysticCamera.R;

import java.io.File;

/**
 * Main menu of the camera application: this activity asks permissions
 * from the user, let the user choose the camera/gallery button and
 * launches other activities.
 */
public class MainMenu extends Activity {


    /**
     * Both dialogs are built once and kept, so later onResume passes show the same dialog instead
     * of building another.
     */
    AlertDialog whatsNewDialog = null;
    AlertDialog welcomeDialog = null;
    /**
     * Set when neither picker intent could be started. It stays true for this activity instance,
     * after which openImagePicker skips the intents and only shows the toast.
     */
    boolean pickerUnavailable = false;

    /**
     * Loads the cropped image on a separate thread, then
     * opens the image editor.
     */
    private class ImageLoadTask extends AsyncTask<Uri, Void, Integer> {

        public ImageLoadTask() {
        }

        /**
         * Loads, mirrors and scales the selected image off the UI thread.
         */
        @Override
        protected Integer doInBackground(Uri... uris) {
            try {
                // Every step writes to AppState fields that onPostExecute and ImageActivity read;
                // the returned Integer carries no information.
                AppState.sourceBitmap = new BitmapLoader(uris[0],getContentResolver()).loadBitmap();

                AnalyticsLogger.setCustomInt("Image Width",AppState.sourceBitmap.getWidth());
                AnalyticsLogger.setCustomInt("Image Height",AppState.sourceBitmap.getHeight());

                Matrix matrix = new Matrix();
                // preScale(-1, 1) flips the image left to right. createBitmap keeps the size, so a
                // 1200x900 image stays 1200x900 and only the pixel order changes.
                matrix.preScale(-1.0f, 1.0f);
                int w = AppState.sourceBitmap.getWidth();
                int h = AppState.sourceBitmap.getHeight();
                AppState.sourceBitmap = Bitmap.createBitmap(AppState.sourceBitmap, 0, 0, w, h, matrix, false);
                AppState.scaledBitmap = ScreenUtils.scaleBitmap(AppState.sourceBitmap, 640, 640);
                // editableBitmap is a separate mutable copy (copy with isMutable true), so edits
                // to it leave scaledBitmap unchanged.
                AppState.editableBitmap = AppState.scaledBitmap.copy(AppState.scaledBitmap.getConfig(), true);
            } catch (Exception e) {
                // On any failure the source bitmap is recycled and cleared; onPostExecute treats
                // null as the signal to show the error toast instead of opening the editor.
                if (AppState.sourceBitmap != null) {
                    if (!AppState.sourceBitmap.isRecycled()) {
                        AppState.sourceBitmap.recycle();
                    }
                    AppState.sourceBitmap = null;
                }
                AnalyticsLogger.logException(e, "Failed to load image");
            }
            return 0;
        }

        /**
         * Makes the loading indicator visible.
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. AppState.loading lets
            // onRestoreInstanceState show the indicator again if the activity is recreated
            // mid-load.
            findViewById(R.id.waitingLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.waitingLayout).invalidate();
            AppState.loading = true;
        }

        /**
         * Hides the loading indicator and starts the image editor.
         */
        @Override
        protected void onPostExecute(Integer result) {
            AppState.loading = false;
            findViewById(R.id.waitingLayout).setVisibility(View.GONE);
            // A null or recycled source bitmap means loading failed; both cases show the same
            // toast but log different messages.
            if (AppState.sourceBitmap == null) {
                Toast.makeText(MainMenu.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_LONG).show();
                AnalyticsLogger.recordException(new Exception("Bitmap is null 2"));
            } else {
                if (AppState.sourceBitmap.isRecycled()) {
                    Toast.makeText(MainMenu.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_LONG).show();
                    AnalyticsLogger.recordException(new Exception("Bitmap is recycled"));
                } else {
                    AnalyticsLogger.setCustomString("Activity", "Photo");
                    Intent i = new Intent(MainMenu.this, ImageActivity.class);
                    i.putExtra("fileFromCamera", true);
                    // Request code 3 brings the editor's result back to onActivityResult. There,
                    // result 99 shows an error, and then the rating dialog or an interstitial
                    // follows.
                    startActivityForResult(i, 3);
                }
            }
        }
    }

    /**
     * Called from onResume after a short delay. If "done_first_time" is stored, it defers to
     * showWhatsNew. Otherwise it shows the welcome dialog, reusing the cached one if it exists,
     * and an empty welcome_text shows nothing. The editor is handed to the Agree listener; this
     * method never writes "done_first_time" itself.
     */
    static void showStartupDialog(MainMenu mainMenu) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainMenu);
        SharedPreferences.Editor editor = sharedPref.edit();

        if (sharedPref.contains("done_first_time")) {
            mainMenu.showWhatsNew();
        } else {
            if (mainMenu.welcomeDialog != null) {
                try {
                    mainMenu.welcomeDialog.show();
                } catch (Exception e) {
                    AnalyticsLogger.recordException(e);
                }
                // Returning here keeps a second welcome dialog from being built on each resume.
                return;
            }
            String str = mainMenu.getString(R.string.welcome_text);
            if (str.length() > 0) {
                try {
                    WebView wv = new WebView(mainMenu);
                    // The welcome text is HTML, rendered through a WebView inside the dialog.
                    wv.loadData(str, "text/html", "utf-8");
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mainMenu, R.style.DialogStyle));
                    builder.setTitle(R.string.app_name);
                    builder.setView(wv).setPositiveButton("Agree", new FirstRunDialogListener(mainMenu, editor))
                            .setNegativeButton("Decline", new ExitDialogListener(mainMenu));
                    mainMenu.welcomeDialog = builder.create();
                    try {
                        mainMenu.welcomeDialog.show();
                    } catch (Exception e) {
                        AnalyticsLogger.recordException(e);
                    }
                } catch (Exception e) {
                    AnalyticsLogger.recordException(e);
                }
            }
        }
    }

    /**
     * Shows the what's-new dialog when the user has not turned it off, whats_new_string is
     * non-empty, and the whats_new_version resource number exceeds the stored "latest_version".
     * Afterwards "latest_version" is set to the installed package's version code. Example: a
     * stored 0 and a resource "5" show the dialog. If the package code is 12, later runs show it
     * only once the resource number exceeds 12.
     */
    final void showWhatsNew() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // -1 marks a failed package lookup; in that case nothing is shown and nothing is stored.
        int newVersionCode = -1;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            newVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (newVersionCode != -1) {
            int latestVersionCode = sharedPref.getInt("latest_version", 0);
            int currentVersionCode = 0;
            try {
                // A resource that does not parse leaves 0, which cannot exceed a stored value of 0
                // or more, so no dialog is shown.
                currentVersionCode = Integer.parseInt(this.getString(R.string.whats_new_version));
            } catch (Exception e) {
            }

            boolean show_whats_new = sharedPref.getBoolean("preference_show_whats_new", true);
            try {
                String str = this.getString(R.string.whats_new_string);
                WebView wv = new WebView(this);
                wv.loadData(str, "text/html", "utf-8");
                if (show_whats_new && str.length() > 0 && currentVersionCode > latestVersionCode) {
                    if (whatsNewDialog != null) {
                        try {
                            whatsNewDialog.show();
                        } catch (Exception e) {
                            AnalyticsLogger.recordException(e);
                        }
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
                    builder.setTitle(R.string.whats_new);
                    builder.setView(wv).setPositiveButton(android.R.string.ok, null);
                    whatsNewDialog = builder.create();
                    try {
                        whatsNewDialog.show();
                    } catch (Exception e) {
                        AnalyticsLogger.recordException(e);
                    }
                }
            } catch (Exception e) {
            }
            // Runs even when the dialog was skipped or failed to show, so the stored code advances
            // on every call that found the package info.
            editor.putInt("latest_version", newVersionCode);
            editor.apply();
        }
    }

    /**
     * Tries ACTION_GET_CONTENT first, then falls back to ACTION_PICK on the MediaStore images URI.
     * Both use request code 1, which onActivityResult passes on to cropping. When both fail, the
     * flag is set and from then on the toast replaces further attempts.
     */
    public void openImagePicker() {
        if (!pickerUnavailable) {
            try {
                AnalyticsLogger.setCustomString("Activity", "ACTION_GET_CONTENT");
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(photoPickerIntent, 1);
            } catch (Exception e) {
                try {
                    AnalyticsLogger.setCustomString("Activity", "EXTERNAL_CONTENT_URI");
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 1);
                } catch (Exception e2) {
                    AnalyticsLogger.setCustomString("Activity", "Main e");
                    AnalyticsLogger.logException(new ActivityNotFoundException("ActivityNotFoundException thrown twice"), "e2");
                    pickerUnavailable = true;
                }
            }
        }
        // The toast shows on the call that set the flag and on every later call.
        if (pickerUnavailable) {
            AnalyticsLogger.setCustomString("Activity", "Main p");
            Toast.makeText(MainMenu.this, "Please install an image picker app", Toast.LENGTH_LONG).show();
        }
    }

    public void clickedVideo(View view) {
        AnalyticsLogger.setCustomString("LastClick", "OpenVideoButton");
        // Without the storage permission it is requested with code 5; a grant opens the video picker.
        if (ContextCompat.checkSelfPermission(MainMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ScreenUtils.requestStoragePermission(MainMenu.this, 5);
        } else {
            startMode(2);
        }
    }

    /**
     * The same two-step fallback as openImagePicker, for local videos with request code 5. Unlike
     * openImagePicker, it still tries the intents after pickerUnavailable is set.
     */
    public void openVideoPicker() {
        try {
            AnalyticsLogger.setCustomString("Activity", "ACTION_GET_CONTENT");
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                    .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("video/*");
            startActivityForResult(photoPickerIntent, 5);
        } catch (Exception e) {
            try {
                AnalyticsLogger.setCustomString("Activity", "EXTERNAL_CONTENT_URI");
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                photoPickerIntent.setType("video/*");
                startActivityForResult(photoPickerIntent, 5);
            } catch (Exception e2) {
                AnalyticsLogger.setCustomString("Activity", "Main e");
                AnalyticsLogger.logException(new ActivityNotFoundException("ActivityNotFoundException thrown twice"), "e2");
                pickerUnavailable = true;
            }
        }
        // The flag can come from either picker, so this toast follows whenever it has been set by
        // either one.
        if (pickerUnavailable) {
            AnalyticsLogger.setCustomString("Activity", "Main p");
            Toast.makeText(MainMenu.this, "Please install an image picker app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mode 0 starts the camera (request 2) and shows an interstitial after launching it. Modes 1
     * and 2 open their picker only from the ad callback's onDone. Mode 4 starts the gradient
     * editor (request 4). Any other value, including 3, does nothing.
     */
    public void startMode(int mode) {

        if (mode == 0) {
            AnalyticsLogger.setCustomString("Activity", "Camera");
            Intent i = new Intent(MainMenu.this, CameraActivity.class);
            startActivityForResult(i, 2);
            RewardedAdHelper.showInterstitialIfReady("Camera act",null);
        } else if (mode == 1) {
            RewardedAdHelper.showInterstitialIfReady("Photo act", new AdCallback() {
                @Override
                public void onDone() {
                    openImagePicker();
                }
            });
        } else if (mode == 2) {
            RewardedAdHelper.showInterstitialIfReady("Video act", new AdCallback() {
                @Override
                public void onDone() {
                    openVideoPicker();
                }
            });
        } else if (mode == 4) {
            AnalyticsLogger.setCustomString("Activity", "GradientEdit");
            Intent i = new Intent(MainMenu.this, GradientEditActivity.class);
            startActivityForResult(i, 4);
            RewardedAdHelper.showInterstitialIfReady("GradientEdit",null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        AnalyticsLogger.setCustomString("Activity", "Main re");
        // Result code 99 marks a screen that failed to open and is reported per request code. This
        // check does not end the method: for requests 2 and 3, the branch for those codes below
        // still runs.
        if (resultCode == 99) {
            if (requestCode == 2) {
                Toast.makeText(MainMenu.this, R.string.failed_to_open_camera, Toast.LENGTH_LONG).show();
            } else if (requestCode == 3) {
                Toast.makeText(MainMenu.this, R.string.failed_to_open_image, Toast.LENGTH_LONG).show();
            } else if (requestCode == 6) {
                Toast.makeText(MainMenu.this, R.string.failed_to_open_video, Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (imageReturnedIntent != null) {
                // The previous bitmaps are released before a new image is picked, since
                // ImageLoadTask replaces all three.
                ScreenUtils.recycleBitmap(AppState.scaledBitmap);
                ScreenUtils.recycleBitmap(AppState.sourceBitmap);
                ScreenUtils.recycleBitmap(AppState.editableBitmap);

                Uri selectedImage = imageReturnedIntent.getData();

                if (selectedImage != null) {
                    // The file name in the cache directory is fixed, so each crop overwrites the
                    // previous output.
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg"));

                    UCrop uCrop = UCrop.of(selectedImage, destinationUri);

                    UCrop.Options options = new UCrop.Options();
                    // Free-style crop lets the user change the crop box's aspect ratio.
                    options.setFreeStyleCropEnabled(true);
                    uCrop.withOptions(options);

                    // UCrop returns through onActivityResult with UCrop.REQUEST_CROP, which is
                    // handled below.
                    uCrop.start(MainMenu.this);
                } else {
                    Toast.makeText(MainMenu.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (imageReturnedIntent != null) {
                // The video URI travels as a string extra that VideoActivity parses back. Request
                // code 6 lets a failure (result 99) produce the video toast.
                Intent i = new Intent(MainMenu.this, VideoActivity.class);
                i.putExtra("videoUri", imageReturnedIntent.getData().toString());
                startActivityForResult(i, 6);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri resultUri = imageReturnedIntent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            // Loading, mirroring and scaling happen in the background task, which opens
            // ImageActivity when done.
            new ImageLoadTask().execute(resultUri);
        } else if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            // Any return from the camera, image editor or gradient editor, whatever its result,
            // ends here. If showRatingDialog returns false, an interstitial is shown instead.
            if (!ScreenUtils.showRatingDialog(MainMenu.this, 12)) {
                RewardedAdHelper.showInterstitialIfReady("ActResult "+requestCode,null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The license key is passed to the BillingClient created further down.
        String licenseKey = getResources().getString(R.string.license_key);

        AppFlags.appName = getResources().getString(R.string.app_name);
        try {
            // A failed lookup leaves versionName at its current value, an empty string at first.
            AppState.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        AppState.storeIntro = getResources().getString(R.string.store_intro);

        // Init analytics
        AnalyticsLogger.initAnalytics(this);

        // Make Fullscren
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window features are set here because requestWindowFeature must precede
        // setContentView, which comes later in onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ScreenUtils.resetFontScale(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Enable required settings
        editor.putBoolean("preference_show_toasts", true);
        // These preferences are written on every launch, replacing any value stored earlier.
        editor.putBoolean("preference_thumbnail_animation", true);
        editor.putString("preference_preview_size", "preference_preview_size_display");
        editor.apply();

        AppFlags.autoLoad = false;

        /** setup base purchase **/
        PurchaseInventory inventory = PurchaseInventory.getInstance();

        // Looks for an existing "full.version" product so that repeated launches do not add
        // duplicates; if several match, the last one is used.
        boolean have = false;
        StoreProduct product = null;
        for (StoreProduct item : inventory.items) {
            if (item.getId().equals("full.version")) {
                have = true;
                product = item;
            }
        }
        if (!have) {
            product = new StoreProduct(this, "full.version");
        }
        // Title, hours and icon are set on every launch, on either the found or the new product.
        // The product is added to the inventory only when it was new.
        product.setTitle(R.string.buy_all_title);
        product.setHours(24);
        product.setIcon(R.drawable.ic_full_moon);
        if (!have) {
            inventory.items.add(product);
        }


        /** purchase things **/
        AppState.billingClient = new BillingClient(this, licenseKey);

        // Ad setup runs on a separate thread, so onCreate does not wait for it; the ad ids come
        // from string resources.
        Thread t = new Thread() {
            public void run() {
                // This stage will initialize RewardedAdHelper
                RewardedAdHelper.initialize(MainMenu.this,
                        getString(R.string.interstitial_ad_imageView),
                        getString(R.string.video_ad_id),
                        getString(R.string.banner_ad_cameraView),
                        getString(R.string.banner_ad_imageView));
            }
        };
        t.start();

        // Screen metrics are loaded before the layout is inflated and the buttons are wired.
        ScreenUtils.loadScreenMetrics(this);
        setContentView(R.layout.activity_main_camerapp);

        findViewById(R.id.OpenCameraButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each button records LastClick as a Crashlytics key before acting, so crash
                // reports show the last button pressed.
                AnalyticsLogger.setCustomString("LastClick", "OpenCameraButton");
                startMode(0);
            }
        });

        findViewById(R.id.MoreApps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsLogger.setCustomString("LastClick", "MoreAppsButton");
                try {
                    // The market: scheme is tried first. Only an ActivityNotFoundException leads
                    // to the web address, and a failure there shows a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:sample+studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=sample+studio")));
                    } catch (Exception e) {
                        Toast.makeText(MainMenu.this, "Can not open Google play", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.OpenPhotoButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsLogger.setCustomString("LastClick", "OpenPhotoButton");
                // Without the storage permission it is requested with code 1; on a grant,
                // onRequestPermissionsResult starts photo mode.
                if (ContextCompat.checkSelfPermission(MainMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ScreenUtils.requestStoragePermission(MainMenu.this, 1);
                } else {
                    startMode(1);
                }
            }
        });

        findViewById(R.id.OpenStoreButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsLogger.setCustomString("LastClick", "OpenStoreButton");
                AnalyticsLogger.setCustomString("Activity", "Store");
                startActivity(new Intent(MainMenu.this, StoreActivity.class));
            }
        });

        // The palette editor listener is given a tab set built with a null argument.
        EffectTabs tabs = new EffectTabs(null);

        findViewById(R.id.OpenPaletteEditor).setOnClickListener(new PaletteEditorClickListener(tabs, MainMenu.this));

        // CameraScreenController.sequence starts at the number of default palette presets.
        CameraScreenController.sequence = new DefaultPaletteList().presets.size();

        ScreenUtils.showRatingDialog(MainMenu.this, 14);

        // With "preference_start_at_camera" on, the camera opens straight from onCreate with
        // request 2, without the interstitial that startMode(0) shows.
        boolean camera_startup = sharedPref.getBoolean("preference_start_at_camera", false);
        if (camera_startup) {
            AnalyticsLogger.setCustomString("Activity", "Camera");
            Intent i = new Intent(MainMenu.this, CameraActivity.class);
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant goes straight to image-pick mode (code 1) or video-pick mode (code 5); a denial
        // or an empty result does nothing.
        if (requestCode == 1 || requestCode == 5) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMode(requestCode == 1 ? 1 : 2);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // If the activity was recreated while ImageLoadTask ran, this restores the waiting
        // indicator from the shared flag.
        findViewById(R.id.waitingLayout).setVisibility(AppState.loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.setCustomString("Activity", "Main r");

        Handler handler = new Handler();
        // The startup dialog is posted 200 ms after each resume. Because the dialogs are cached,
        // repeated resumes reshow the same dialog instead of building new ones.
        handler.postDelayed(new Runnable() {
            public void run() {
                MainMenu.showStartupDialog(MainMenu.this);
            }
        }, 200);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
