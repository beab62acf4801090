/*
 * Drives the photo-edit and camera screen. It wires the activity's views, sliders and loop pickers
 * to the current effect, the optional masking controller and the renderer. Any slider change
 * rebuilds a filter chain over AppState.scaledBitmap into AppState.editableBitmap and flags the
 * renderer to upload again. Touches are mapped into image coordinates by mode and UI rotation,
 * then offered to the masking controller. initPhotoFilters binds the slider fields, so it must run
 * before applyFilters or resetFilterSeekbars. Palettes are read from and written to app-private
 * JSON, with a default list as fallback.
 */
package com.draralix.CameraApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.internal.Streams;
import com.draralix.CameraApp.EffectModel.ScreenTouchEvent;
import com.draralix.CameraApp.Preferences.ListItem;
import com.draralix.CameraApp.Preferences.Loop_Items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.CameraApp.render.EffectBase;
import com.draralix.CameraApp.render.CameraRenderer;
import com.draralix.CameraApp.render.GlHelper;
import com.draralix.CameraApp.render.MaskingController;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.android.MysticCamera.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply setupTabs. The activity and vignetteBar fields are package-visible so
 * listeners in this package, such as AdvancedOptionsListener, can reach them.
 */
public abstract class CameraScreenController {
    public TabHost tabHost;

    CameraActivity activity;

    /**
     * Every use here checks for null. While it is null, handleTouch returns false before mapping
     * coordinates, and back presses, restores and refreshes skip it.
     */
    MaskingController maskingController = null;
    /**
     * applyMask and resetEffects dereference this, and so does setupCameraModes when a camera
     * controller exists. handleTouch instead returns false when it is null.
     */
    public EffectBase effect;
   public  List<EffectBase> effectList = new ArrayList<>();
    /**
     * The seven slider fields are assigned only by initPhotoFilters in mode 0. applyFilters and
     * resetFilterSeekbars dereference all of them.
     */
    private Preference_Seekbar brightnessBar;
    private Preference_Seekbar contrastBar;
    private Preference_Seekbar redBar;
    private Preference_Seekbar greenBar;
    private Preference_Seekbar blueBar;
    private Preference_Seekbar saturationBar;
    Preference_Seekbar vignetteBar;

    /**
     * Replaced by a new chain on each applyFilters call, so sub-filters never pile up across
     * slider changes.
     */
    private com.zomato.photofilters.imageprocessors.Filter filterChain;
    public static int sequence = 0;

    /**
     * Image-space position of the last ACTION_DOWN that landed inside the image bounds. It is
     * copied onto later events as downX/downY.
     */
    float touchDownX, touchDownY;



    /**
     * Ignores ids missing from the current layout, unlike the direct findViewById calls elsewhere,
     * which assume the view exists.
     */
    private void hideView(int viewId){
        View v = this.activity.findViewById(viewId);
        if(v!=null)
            v.setVisibility(View.GONE);
    }

    /**
     * Shared by all seven sliders. Any change rebuilds the editable bitmap as a filtered copy of
     * scaledBitmap (keepSize true, so the scaled source is never altered), then asks the renderer
     * to upload it again.
     */
    Preference_Seekbar.ValueListener filterChangeListener = new Preference_Seekbar.ValueListener() {
        @Override
        public void onValueChanged(float newVal) {
                // The old editable bitmap is recycled first, even when the checks below then
                // return without producing a new one.
                ScreenUtils.recycleBitmap(AppState.editableBitmap);
                Bitmap b = AppState.scaledBitmap;
                if (b == null)
                    return;
                if (b.isRecycled())
                    return;
                AppState.editableBitmap = CameraScreenController.this.applyFilters(AppState.scaledBitmap, true);

                CameraRenderer renderer = CameraScreenController.this.activity.renderer;
                if (renderer != null) {
                    renderer.needsTextureUpload = true;

                }
            }

    };

    public CameraScreenController(CameraActivity act){
        this.activity = act;
    }

    /**
     * Fills tabHost. It is meant to run after initPhotoFilters, which calls tabHost.setup();
     * addTab needs that call first.
     */
    public abstract void setupTabs();


    /**
     * Reads palettes.json from private storage line by line and parses it with Gson, returning the
     * result when it is non-null. Otherwise it resets PaletteList.instance to a new list, reads
     * the binary "palettes" file through PaletteObjectInputStream while ignoring any error, and
     * returns PaletteList.instance.
     */
    private PaletteList loadPalettes(Context context) {
        PaletteList palettes = null;
        String json = null;

        // openFileInput throws FileNotFoundException for a missing file, and the empty catch below
        // turns that into json staying null.
        try (InputStream instream = context.openFileInput("palettes.json")) {

            // if file the available for reading
            if (instream != null) {

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;
                StringBuilder builder = new StringBuilder();

                while ((line = buffreader.readLine()) != null) {
                    // Each line is prefixed with a newline, so "a" and "b" become "\na\nb". The
                    // leading newline is whitespace that Gson skips.
                    builder.append("\n").append(line);
                }
                json = builder.toString();

            }


        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            // Any other read error is logged and leaves json null, because json is assigned only
            // after the whole file has been read.
            AnalyticsLogger.recordException(e);
        }

        if (json != null) {
            Gson gson = new Gson();
            // Malformed JSON throws here, outside the try; getPalettes logs that and falls back to
            // defaults. Empty text or the literal null parses to null and falls through to the
            // binary file.
            palettes = gson.fromJson(json, PaletteList.class);
        }


            if (palettes != null)
                return palettes;

        // Set before the binary read so that a failed read still returns a non-null list.
        PaletteList.instance = new PaletteList();

        try (FileInputStream fis = context.openFileInput("palettes");
             ObjectInputStream ois = new PaletteObjectInputStream(fis)) {
            ois.readObject();
        }
        catch (Exception e)
        {}


        return PaletteList.instance;
    }

        /**
         * Reloads the mask texture into the activity's current renderer. Without a masking
         * controller it does nothing.
         */
        public void refreshRenderer(){
            if(maskingController!=null)
                    maskingController.loadMaskTexture(activity.renderer);
        }

    /**
     * Builds a new chain from the current slider values and runs it over the bitmap. A slider at 0
     * adds no sub-filter, so all-zero sliders leave the pixels as they were. With keepSize true, a
     * mutable copy in the same config is filtered and returned, and the input stays unchanged.
     * With false, the input itself is filtered and returned.
     */
    public Bitmap applyFilters(Bitmap bitmap, boolean keepSize){
        filterChain = new com.zomato.photofilters.imageprocessors.Filter();

        // The casts truncate toward zero, so a value of 0.9 counts as 0 and adds no filter.
        int brightness = (int) brightnessBar.getValue();
        int contrast = (int) contrastBar.getValue();
        int red = (int) redBar.getValue();
        int green = (int) greenBar.getValue();
        int blue = (int) blueBar.getValue();
        int saturation = (int) saturationBar.getValue();
        int vignette = (int) vignetteBar.getValue();

        // Sub-filters are added in this order: brightness, colour overlay, contrast, saturation,
        // vignette.
        if(brightness != 0) {
            com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter brightnessFilter = new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(brightness);
            filterChain.addSubFilter(brightnessFilter);

        }
        if(red != 0 || green !=0 || blue != 0) {
            // Overlay depth is fixed at 100 and each channel becomes a fraction. Red 50 gives 0.5,
            // and negative channel values pass through as negative factors.
            com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter colorFilter = new com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter(100, red / 100f, green / 100f, blue / 100f);
            filterChain.addSubFilter(colorFilter);
        }

        if(contrast != 0) {
            float contrastValue;
            // Negative values map onto 0..1 and positive ones onto a steeper scale: -50 gives 0.5,
            // 60 gives 2.0 and 100 gives about 2.67.
            if(contrast<0)
                contrastValue = (contrast / 100f) + 1;
            else
                contrastValue = (contrast / 60f) + 1;
            com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter contrastFilter = new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter(contrastValue);
            filterChain.addSubFilter(contrastFilter);
        }

        if(saturation != 0) {
            float saturationVal;
            // Both sides are centred on 1.4 with different slopes: -70 gives 0.4, 20 gives 2.4 and
            // 100 gives 6.4.
            if(saturation<0)
                saturationVal = 1.4f + (saturation / 70f);
            else
                saturationVal = 1.4f + (saturation / 20f);
            com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter saturationFilter = new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter(saturationVal);
            filterChain.addSubFilter(saturationFilter);
        }

        if(vignette != 0) {
            // The vignette value becomes an alpha on a 0..255 scale. 100 gives 255, and 50 gives
            // 127.5, which the cast below truncates to 127.
            float alpha = (vignette * 255f) / 100;
            com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter vignetteFilter = new com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter(activity, (int)alpha);
            filterChain.addSubFilter(vignetteFilter);
        }


        if (keepSize) {
            Bitmap filtered = bitmap.copy(bitmap.getConfig(), true);
            filterChain.processFilter(filtered);
            return filtered;
        }

        else{
            filterChain.processFilter(bitmap);
            return bitmap;
        }
    }

    /**
     * Marks an effect as pending, registers the masking controller for camera frames when a camera
     * controller exists, and refreshes the capture lock. Then, for any mode other than 1, it hides
     * the camera-only controls. In mode 1 it reveals manual exposure if supported, fills and
     * registers the flash, focus, timer and burst pickers, and wires the geo-direction lines
     * button.
     */
    public void setupCameraModes(){
        // Set just before updateTakePhotoLock below, so that call always takes its lockCapture
        // branch, which needs a non-null effect.
        effectPending = true;
        com.draralix.CameraApp.cameralib.video.CameraController videoCon = activity.preview.getCameraController();
        if (videoCon != null) {
            if (maskingController != null) {
                maskingController.registerFrameListener(videoCon);
            }
            // Throws NullPointerException when a camera controller exists but no effect has been
            // set.
            Objects.requireNonNull(effect);
        }

        updateTakePhotoLock();


        if(activity.mode != 1) {
            hideView(R.id.id_vr_mode);
            hideView(R.id.exposure_container);
            hideView(R.id.id_geo_direction_lines);
            hideView(R.id.id_show_pitch_lines);
            hideView(R.id.id_show_angle_line);
            hideView(R.id.id_flash_mode_l);
            hideView(R.id.id_focus_mode_l);
            hideView(R.id.id_burst_mode_l);
            hideView(R.id.id_timer_mode_l);
        }
        else
        {

            // Manual exposure is only revealed, never hidden here, so without support it keeps its
            // layout visibility.
            if(activity.preview.supportsManualExposure())
                activity.findViewById(R.id.manual_exposure_container).setVisibility(View.VISIBLE);
            List<String> supported_flash_values = activity.preview.getCameraController().isFrontFacing() ? null : activity.preview.getSupportedFlashValues();

            Loop_Items fl =  activity.findViewById(R.id.id_flash_mode_l);

            // Every flash item reports itself unlocked, so onLockClick has nothing to do.
            // Selecting an item passes its key to preview.setFlashValue.
            fl.setItems(activity, supported_flash_values, R.array.flash_values, R.array.flash_entries, R.array.flash_icons, new ListItem.ItemCallback() {
               @Override
               public boolean isLocked(ListItem item, int count) {
                   return false;
               }

               @Override
               public void onItemSelected(ListItem item) {
                    activity.preview.setFlashValue(item.getKey());
               }

               @Override
               public void onLockClick(ListItem item) {

               }
           });
            activity.preferenceBinder.register(fl);

            // In video mode without flash, the flash picker is hidden and the focus picker is not
            // bound at all. Otherwise the focus values are filtered and bound.
            if(activity.preview.isVideoMode() && activity.preview.isFlashUnavailable())
                activity.findViewById(R.id.id_flash_mode_l).setVisibility(View.GONE);
            else {
                List<String> supported_focus_values = activity.preview.getSupportedFocusValues();
                if( supported_focus_values != null ) {
                    // Copied before removing so that the list returned by the preview is not
                    // modified.
                    List<String> new_supported_values = new ArrayList<>(supported_focus_values);

                    // Each mode keeps only its own continuous focus mode. In video mode, [auto,
                    // focus_mode_continuous_picture, focus_mode_continuous_video] becomes [auto,
                    // focus_mode_continuous_video].
                    if( activity.preview.isVideoMode() ) {
                        new_supported_values.remove("focus_mode_continuous_picture");
                    }
                    else {
                        new_supported_values.remove("focus_mode_continuous_video");
                    }
                    supported_focus_values = new_supported_values;
                }

                Loop_Items fo = (Loop_Items) activity.findViewById(R.id.id_focus_mode_l);
                fo.setItems(activity, supported_focus_values, R.array.focus_mode_values, R.array.focus_mode_entries, R.array.focus_mode_icons, new ListItem.ItemCallback() {
                    @Override
                    public boolean isLocked(ListItem item, int count) {
                        return false;
                    }

                    @Override
                    public void onItemSelected(ListItem item) {
                        activity.preview.setFocusValue(item.getKey(), false, true);

                    }

                    @Override
                    public void onLockClick(ListItem item) {

                    }
                });
                activity.preferenceBinder.register(fo);
            }

            Loop_Items timer_loop = (Loop_Items) activity.findViewById(R.id.id_timer_mode_l);
            // Timer and burst take their full resource lists and no callback, unlike flash and
            // focus, which filter by device support.
            timer_loop.setItemsFromResources(activity, R.array.timer_values, R.array.timer_entries, R.array.timer_icons,null);
            activity.preferenceBinder.register(timer_loop);

            Loop_Items burst_loop = (Loop_Items) activity.findViewById(R.id.id_burst_mode_l);
            burst_loop.setItemsFromResources(activity, R.array.burst_values, R.array.burst_entries, R.array.burst_icons,null);
            activity.preferenceBinder.register(burst_loop);

            activity.findViewById(R.id.id_geo_direction_lines).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last clicked id is recorded through AnalyticsLogger before the activity
                    // handles the click; the brightness and settings buttons do the same.
                    AnalyticsLogger.setCustomString("LastClick", "id_geo_direction_lines");
                    activity.onGeoDirectionLinesClick();

                }
            });




        }
    }

    public MaskingController getMaskingController(){return maskingController;}

    /**
     * Wraps loadPalettes so that any exception, including a JSON syntax error, is logged rather
     * than thrown. A null result, or one whose presets list is empty, is replaced by a new
     * DefaultPaletteList.
     */
    public PaletteList getPalettes(Context context) {
        //load data
        PaletteList cols = null;
        try {
            cols = this.loadPalettes(context);
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }

       if(cols==null)
           return new DefaultPaletteList();

        if (cols.presets.size() == 0)
            return new DefaultPaletteList();
        return cols;
    }

    public CameraRenderer createPreviewBuffer(Surface surface){
       // The renderer takes its size from the surface; 640x480 is not used.
       return new CameraRenderer(this.activity, surface, 640, 480);

    }

    /**
     * In mode 0 it binds the seven filter sliders, gives six of them a -100..100 range (vignette
     * keeps the slider's own), attaches the shared re-filter listener and the reset button, and
     * locks vignette until "advanced.camera.options" is unlocked. In other modes it hides the
     * photo filter panel instead. In every mode it then clears vrMode, hides several containers,
     * wires the brightness and settings buttons, hides the debug button and calls tabHost.setup().
     */
    public void initPhotoFilters() {
        if(this.activity.mode == 0){
            //ensure we have a valid bitmap
            if(AppState.sourceBitmap == null ||  AppState.scaledBitmap == null)
            {
                AnalyticsLogger.recordException(new NullPointerException("bitmap is null at initPhotoFilters"));
                this.activity.finish();
            }

        this.brightnessBar = (Preference_Seekbar) this.activity.findViewById(R.id.brightnessSB);
        this.contrastBar = (Preference_Seekbar) this.activity.findViewById(R.id.ContrastSB);
        this.redBar = (Preference_Seekbar) this.activity.findViewById(R.id.RedSB);
        this.greenBar = (Preference_Seekbar) this.activity.findViewById(R.id.GreenSB);
        this.blueBar = (Preference_Seekbar) this.activity.findViewById(R.id.BlueSB);
        this.saturationBar = (Preference_Seekbar) this.activity.findViewById(R.id.SaturationSB);
        this.vignetteBar = (Preference_Seekbar) this.activity.findViewById(R.id.VignetteSB);

        this.brightnessBar.setRange(-100,100);
        this.contrastBar.setRange(-100,100);
        this.redBar.setRange(-100,100);
        this.greenBar.setRange(-100,100);
        this.blueBar.setRange(-100,100);
        this.saturationBar.setRange(-100,100);

        this.brightnessBar.setListener(this.filterChangeListener);
        this.contrastBar.setListener(this.filterChangeListener);
        this.redBar.setListener(this.filterChangeListener);
        this.greenBar.setListener(this.filterChangeListener);
        this.blueBar.setListener(this.filterChangeListener);
        this.saturationBar.setListener(this.filterChangeListener);
        this.vignetteBar.setListener(this.filterChangeListener);
        this.activity.findViewById(R.id.resetPhotoFilters).setOnClickListener(new ResetFiltersListener(this));

        // The lock stays visible until the purchase inventory reports the key unlocked. A tap on
        // it opens the reward dialog through AdvancedOptionsListener.
        boolean locked = !PurchaseInventory.getInstance().isUnlocked("advanced.camera.options");
            this.vignetteBar.setLockVisible(locked);
            if(locked)
            {
                this.vignetteBar.getLockButton().setOnClickListener(new AdvancedOptionsListener(this));
            }
        }
        else
            this.activity.findViewById(R.id.photo_filters_id).setVisibility(View.GONE);
        // Cleared here so the first back press or touch after init is not consumed as a VR exit.
        AppState.vrMode = false;
        this.activity.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);
        this.activity.findViewById(R.id.CompassView).setVisibility(View.GONE);
        this.activity.findViewById(R.id.hidden_widgets).setVisibility(View.GONE);
        this.activity.findViewById(R.id.masking_layout).setVisibility(View.GONE);
        this.activity.findViewById(R.id.popup_container).setVisibility(View.GONE);


        this.activity.findViewById(R.id.id_max_brightness).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AnalyticsLogger.setCustomString("LastClick","id_max_brightness");
                activity.onMaxBrightnessClick(false);
            }
        });


        // The settings and debug buttons may be missing from a layout, hence the null checks; the
        // other ids in this method are assumed present.
        Button settingsButton = (Button) this.activity.findViewById(R.id.id_settings_btn);
        if(settingsButton!=null)
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AnalyticsLogger.setCustomString("LastClick","id_settings_btn");
                activity.onSettingsClick(false);
                activity.mainUI.openSettings();
            }
        });
        Button debugButton = (Button) this.activity.findViewById(R.id.id_debug_settings);
        if(debugButton!=null)
        debugButton.setVisibility(View.GONE);




        this.tabHost = (TabHost) this.activity.findViewById(R.id.tabs_container);
        // A TabHost found by id needs setup() before addTab can add specs to it.
        tabHost.setup();

    }//end init

    /**
     * Read by updateTakePhotoLock. It is set true in setupCameraModes and never reset in this
     * class.
     */
    private boolean effectPending = false;


    /**
     * When an effect is pending, the effect is told to lock capture. In both branches the
     * take_photo_locked indicator is hidden.
     */
    void updateTakePhotoLock(){
        if(effectPending){
            effect.lockCapture();
            this.activity.findViewById(R.id.take_photo_locked).setVisibility(View.GONE);
        }else
        {
            this.activity.findViewById(R.id.take_photo_locked).setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when the back press was consumed. The masking controller goes first, then an
     * open overlay is dismissed.
     */
    public boolean onBackPressed() {

        if(maskingController != null && maskingController.handleBack())
            return true;

        // Leaving VR mode restores the controls and reapplies settings with a null argument, and
        // the press counts as consumed.
        if(AppState.vrMode){

            AppState.vrMode = false;
            this.activity.setControlsVisible(true);
            this.activity.applySettings(null, false);
            return true;

        }


        // From here, a null effect throws instead of returning false.
        Objects.requireNonNull(this.effect);

        return false;
    }

    /** Hands the saved bundle to the masking controller to restore its state; called from the
     activity's onCreate and onRestoreInstanceState.
     **/
    public void  restoreState(Bundle state) {
        if(maskingController!=null)
          maskingController.restoreState(state);
    }

    /**
     * Rebuilds the current effect's UI. It empties the effect layout and the binder's items,
     * re-attaches the same effect to this controller under the render lock, resumes the binder and
     * refreshes the capture lock. A null effect throws at attach.
     */
    public void resetEffects() {

        EffectBase previousEffect = this.effect;
        ViewGroup layout = (ViewGroup) this.activity.findViewById(R.id.effect_layout_id);
        if (layout != null)
            layout.removeAllViews();

        // Cleared before attach, so the binder holds only items registered from here on when
        // onResume runs.
        this.activity.preferenceBinder.items.clear();
        // Attaching is done while holding CameraRenderer.RENDER_LOCK.
        synchronized (CameraRenderer.RENDER_LOCK){
            this.effect =  previousEffect;
            previousEffect.attach(this);
        }


        this.activity.preferenceBinder.onResume();

        updateTakePhotoLock();



    }
    /**
     * Puts every slider back at 0, the value at which applyFilters adds no sub-filter for it. The
     * sliders must already be bound by initPhotoFilters.
     */
    public void resetFilterSeekbars() {
        this.brightnessBar.applyValue(0);
        this.contrastBar.applyValue(0);
        this.redBar.applyValue(0);
        this.greenBar.applyValue(0);
        this.blueBar.applyValue(0);
        this.saturationBar.applyValue(0);
        this.vignetteBar.applyValue(0);
    }

    /**
     * Serializes with the list's runtime class, so subclass fields such as those of a
     * DefaultPaletteList are written too. A null list is written as the JSON literal null, which
     * loadPalettes later parses to null before falling back to the binary file. Returns false
     * after logging if the file write fails; a serialization IOException is rethrown as
     * JsonIOException.
     */
    public boolean savePalettes(Context context, PaletteList cols) {
        Gson gson = new Gson();
        String finalString;
        StringWriter writer = new StringWriter();
        try {
            if (cols == null)
                gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(Streams.writerForAppendable(writer)));
            else
                gson.toJson(cols, cols.getClass(), gson.newJsonWriter(Streams.writerForAppendable(writer)));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        finalString = writer.toString();


        // MODE_PRIVATE truncates any existing file, so the whole stored list is replaced.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("palettes.json", Context.MODE_PRIVATE))) {
            outputStreamWriter.write(finalString);
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
            return false;
        }

        return true;
    }

    /**
     * Pass -1 as iconId for a label-only tab. Tab tags are the label text, so two tabs with the
     * same label share a tag.
     */
    public void addTab(Context context, TabHost host, int labelId, int iconId, int tabContentId) {

        // Create the tabspec based on the textual label, for the
        // newly added tab.
        TabHost.TabSpec spec = host.newTabSpec(context.getString(labelId));

        // Set the tabspec icon and label by inflating the tab layout.
        View v = LayoutInflater.from(host.getContext()).inflate(R.layout.tab_layout, null);
        ImageView icon = (ImageView) v.findViewById(R.id.tabIcon);
        if (iconId != -1) {
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView label = (TextView) v.findViewById(R.id.textView);
        label.setText(labelId);
        spec.setIndicator(v);

        // Specify the id of the view (already inflated) that should be
        // displayed as the content for the new tab.
        spec.setContent(tabContentId);

        // Add the tab to the TabHost.
        host.addTab(spec);
    }
    /**
     * Requires a non-null effect, even when there is no masking controller.
     */
    public void applyMask(int program){
        if(maskingController!=null) {
                    maskingController.applyUniforms(program, activity.renderer);
            GlHelper.log("maskHelper");
        }
        // The effect's uniforms are set on the same program after the mask's, and this line runs
        // even without a masking controller.
        effect.applyUniforms(program);
    }

    /**
     * Converts a screen touch into image coordinates for the current mode and UI rotation. Returns
     * true only when the overlay is dismissed or the masking controller consumes the event.
     */
    public boolean handleTouch(MotionEvent event) {

        if (event == null) return false;

        if(effect==null)
            return false;

        // A touch in VR mode only leaves VR, consuming the event before any coordinate mapping.
        if(AppState.vrMode){

                AppState.vrMode = false;
                this.activity.setControlsVisible(true);
                this.activity.applySettings(null, false);
                return true;

            }

        if(activity.preview==null)
            return false;

        if(activity.preview.getCameraController()==null)
            return false;

        Objects.requireNonNull(effect);

        // Without a masking controller nothing below can consume the touch, so it returns false
        // before userInfo is hidden.
        if(maskingController == null)
            return  false;

        activity.findViewById(R.id.userInfo).setVisibility(View.GONE);

        ScreenTouchEvent e = new ScreenTouchEvent();
        // The renderer's surface size defines the image extent. At 90 and 270 degrees, width and
        // height swap roles.
        int width = activity.renderer.surfaceWidth;
        int height = activity.renderer.surfaceHeight;

        // map the touch into image coordinates for the current mode and rotation
        if(activity.mode == 0)
        {


            // Mode 0 mirrors x at rotation 0: on a 1080x1920 surface, a touch at (100, 300) maps
            // to (980, 300).
            if(activity.mainUI.getUIRotation()==0) {
                e.x = width - event.getX();
                e.y = event.getY();
                e.imageWidth = width;
                e.imageHeight = height;
            }
            else if(activity.mainUI.getUIRotation()==90) {
                // At 90 degrees the axes swap and both flip: (100, 300) on 1080x1920 becomes
                // (1620, 980) in a 1920x1080 image.
                e.x = height - event.getY();
                e.y = width - event.getX();
                e.imageWidth = height;
                e.imageHeight = width;
            }
            else if(activity.mainUI.getUIRotation()==180) {
                // At 180 degrees only y flips: (100, 300) becomes (100, 1620).
                e.x = event.getX();
                e.y = height - event.getY();
                e.imageWidth = width;
                e.imageHeight = height;
            }
            else if(activity.mainUI.getUIRotation()==270) {
                // At 270 degrees the axes swap with no flip: (100, 300) becomes (300, 100).
                e.x = event.getY();
                e.y = event.getX();
                e.imageWidth = height;
                e.imageHeight = width;
            }

        }
        else if(activity.mode==2)
        {
            // Mode 2 at rotation 0 uses the touch as is.
            if(activity.mainUI.getUIRotation()==0) {
                e.x = event.getX();
                e.y = event.getY();
                e.imageWidth = width;
                e.imageHeight = height;
            }
            else if(activity.mainUI.getUIRotation()==90) {
                // Mode 2 at 90 degrees swaps the axes and flips the new y: (100, 300) on 1080x1920
                // becomes (300, 980).
                e.x = event.getY();
                e.y = width-event.getX();
                e.imageWidth = height;
                e.imageHeight = width;
            }
            else if(activity.mainUI.getUIRotation()==180) {
                // At 180 degrees both axes flip: (100, 300) becomes (980, 1620).
                e.x = width-event.getX();
                e.y = height-event.getY();
                e.imageWidth = width;
                e.imageHeight = height;
            }
            else if(activity.mainUI.getUIRotation()==270) {
                // At 270 degrees the axes swap and the new x flips: (100, 300) becomes (1620,
                // 100).
                e.x = height-event.getY();
                e.y = event.getX();
                e.imageWidth = height;
                e.imageHeight = width;
            }
        }
        else {
            // Other modes use raw coordinates, mirrored horizontally for a front-facing camera:
            // (100, 300) becomes (980, 300) on a 1080-wide surface.
            e.x = event.getX();
            e.y = event.getY();
            e.imageWidth = width;
            e.imageHeight = height;

            if (activity.preview.getCameraController().isFrontFacing())
                e.x = width - event.getX();
        }

        // The masking controller gets the event first. If it consumes it, the effect-side handling
        // below is skipped.
        if(maskingController != null)
        {
           if( maskingController.onTouch(e))
            return true;

        }

        // Edges count as inside: x equal to imageWidth passes, while imageWidth + 1 or any
        // negative value skips this block.
        if(!(e.x > e.imageWidth || e.x < 0 || e.y > e.imageHeight || e.y < 0)){

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Only an in-bounds ACTION_DOWN updates the start. A gesture that begins outside
                // the image therefore carries the previous gesture's start in downX/downY.
                touchDownX = e.x;
                touchDownY = e.y;

                Objects.requireNonNull(this.effect);
            }

            e.downX = touchDownX;
            e.downY = touchDownY;

            Objects.requireNonNull(this.effect);
        }

        return false;

    }

}
