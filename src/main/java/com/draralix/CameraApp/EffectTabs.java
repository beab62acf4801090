/*
 * Screen controller that adds a settings tab and a mask tab, hides the exposure controls, and
 * creates this screen's masking controller and FireFilterEffect.
 */
package com.draralix.CameraApp;

import android.view.View;

import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.android.MysticCamera.R;

public class EffectTabs extends CameraScreenController {

    public EffectTabs(CameraActivity c) {
        super(c);
    }

    @Override
    public void setupTabs() {
        addTab(activity, tabHost, R.string.Effect_Settings_String, R.drawable.settings, R.id.tab1);
        addTab(activity, tabHost, R.string.Tab_mask, R.drawable.ic_mask, R.id.mask_tab);

        activity.findViewById(R.id.exposure_container).setVisibility(View.GONE);

        maskingController = new com.draralix.CameraApp.render.MaskingController(activity);
        effect = new FireFilterEffect(activity);
    }

}
