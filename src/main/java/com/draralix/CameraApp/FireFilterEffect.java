/*
 * Drives the fragment shader loaded in loadShaders from user controls. createView inflates a
 * slider panel and binds its seekbars, checkboxes and palette list; each listener writes one float
 * field. applyUniforms reads those fields on every draw and uploads them as uniforms. The palette
 * array and its color count are replaced together under CameraRenderer.RENDER_LOCK. applyUniforms
 * reads timeLayout, which only createView assigns, so createView must run before the first draw.
 */
package com.draralix.CameraApp;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.ListItem;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraApp.store.RewardedAdHelper;
import com.draralix.CameraApp.render.EffectBase;
import com.draralix.CameraApp.render.CameraRenderer;
import com.draralix.CameraApp.widget.TimeLayout;
import com.draralix.android.MysticCamera.R;

public class FireFilterEffect extends EffectBase
{

		private TimeLayout timeLayout;
        /**
         * Color count sent to the shader; it starts at 0, so no palette colors are uploaded until
         * an item is selected.
         */
        public int paletteSize ;
		/**
		 * Flat RGBA floats, four per color; after a selection its length is exactly paletteSize *
		 * 4.
		 */
		public float[] palette = new float[10 * 4];
	private float flatEffect;
	private float colorMix;
	private float flowerSize;
	private float distortion;
	private float grid;
	private float polar;


		public FireFilterEffect(CameraActivity a)
		{
			super(a, "FireFilter", -1);
		}

		@Override
		public void createView(CameraScreenController screen)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View pref_layout = inflater.inflate(R.layout.mystic_sliders, null);
			timeLayout = (TimeLayout) pref_layout.findViewById(R.id.timeLayout);
			activity.preferenceBinder.register(timeLayout);

			// Created with a null activity; only its getPalettes is used here.
			CameraScreenController effectTabs = new EffectTabs(null);
			activity.preferenceBinder.setupPalettes(pref_layout.findViewById(R.id.idPaletteList), effectTabs.getPalettes(pref_layout.getContext()), new ListItem.ItemCallback() {

                @Override
                public boolean isLocked(ListItem item, int count) {
                    // Items with an index below 15 are never locked; the rest need the
                    // "full.version" unlock.
                    if (item.getIndex() < 15) {
                        return false;
                    }
                    return !PurchaseInventory.getInstance().isUnlocked("full.version");
                }

                @Override
                public void onItemSelected(ListItem item) {
                    // Swap the array and its size in one step under CameraRenderer.RENDER_LOCK, so code
                    // holding that lock never sees a new array with an old size.
                    synchronized (CameraRenderer.RENDER_LOCK) {
                        FireFilterEffect.this.palette = item.palette.toFloats();
                        FireFilterEffect.this.paletteSize = item.palette.getColors().length;
                    }
                }

                @Override
                public void onLockClick(ListItem item) {
                    RewardedAdHelper.showUnlockDialog(activity, "full.version", new RewardedAdHelper.RewardListener() {
                        @Override
                        public void onRewardGranted() {
                            ((Horizontal_items) pref_layout.findViewById(R.id.idPaletteList)).refresh();
                        }

                        @Override
                        public void onNavigate() {
                        }
                    });
                }

            });
			activity.preferenceBinder.bindUnlabeledSeekbar(pref_layout, R.id.flat_mystic_seekbar, 20, 0, 100, "", new Preference_Seekbar.ValueListener() 
				{

					@Override
					public void onValueChanged(float value)
					{
						// Dividing by 20 turns the bound default of 20 into 1 and the maximum of
						// 100 into 5.
						flatEffect = value / 20;
					}

				});
			activity.preferenceBinder.bindLabeledSeekbar(pref_layout, R.id.color_mix_seekbar, R.string.color_mix, 100, 0, 100, "", new Preference_Seekbar.ValueListener() 
				{

					@Override
					public void onValueChanged(float value)
					{
						// Scales 0 to 100 into 0 to 1, so the bound default of 100 gives 1.
						colorMix = value / 100;
					}

				});
			// The multiplier 200 / 2000f is 0.1; the listener stores its value in distortion
			// unchanged.
			activity.preferenceBinder.bindViewSeekbar(pref_layout, R.id.distortion_sb, 20, 0, 200, 200 / 2000f, "", new Preference_Seekbar.ValueListener() 
				{

					@Override
					public void onValueChanged(float value)
					{
						distortion = value;
					}

				});
			activity.preferenceBinder.bindViewSeekbar(pref_layout, R.id.flower_size_sb, 40, 0, 100, 0.1F, "", new Preference_Seekbar.ValueListener() 
				{

					@Override
					public void onValueChanged(float value)
					{
						// A value of 40, the bound default, gives 10.
						flowerSize = value / 4;
					}

				});
		CheckBoxPreference gridToggle = (CheckBoxPreference) pref_layout.findViewById(R.id.gridCB);
		View.OnClickListener  gridToggleListener=
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					grid = ((CheckBox)v).isChecked() ? 1 : 0;
					// This listener replaces the checkbox's own, so it saves the state itself.
					((CheckBoxPreference) v).saveChecked(grid == 1);
				}
			};
        gridToggle.setOnClickListener(gridToggleListener);

        CheckBoxPreference polarToggle = (CheckBoxPreference) pref_layout.findViewById(R.id.polarCB);
        View.OnClickListener polarToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                polar = ((CheckBox) v).isChecked() ? 1 : 0;
                ((CheckBoxPreference) v).saveChecked(polar == 1);
                // The flower size slider is enabled only while polar is on.
                pref_layout.findViewById(R.id.flower_size_sb).setEnabled(polar == 1.0);
            }
        };
        polarToggle.setOnClickListener(polarToggleListener);

        ((ViewGroup) activity.findViewById(R.id.effect_layout_id)).addView(pref_layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Running both listeners once after the panel is added copies the checkboxes' current
        // state into grid and polar and sets the slider's enabled state; without this, both fields
        // stay 0 until the first click.
        gridToggleListener.onClick(gridToggle);
        polarToggleListener.onClick(polarToggle);

    }

    @Override
    public void loadShaders() {
        program = loadProgram("mystic_flower.frag.glsl", "simple.vert.glsl");
    }

    @Override
    public void applyUniforms(int program) {
        // Locations are looked up on every draw; a name the shader lacks yields -1, and OpenGL ES
        // ignores uniform calls for location -1.
        int ti = GLES20.glGetUniformLocation(program, "iTime");
        // The modulo wraps the time back to 0 every 180 units of getElapsed, which keeps the float
        // in a small range.
        double time = timeLayout.getElapsed() % 180.0;
        GLES20.glUniform1f(ti, (float) time);

        int fe = GLES20.glGetUniformLocation(program, "flatEffect");
        GLES20.glUniform1f(fe, flatEffect);

        int mpc = GLES20.glGetUniformLocation(program, "maxPaletteColors");
        GLES20.glUniform1f(mpc, paletteSize);
        int p = GLES20.glGetUniformLocation(program, "palette");
        // The count tells GL to read paletteSize * 4 floats from palette, so the size must never
        // exceed the array's length divided by four; onItemSelected sets both together.
        GLES20.glUniform4fv(p, paletteSize, palette, 0);

        int cm = GLES20.glGetUniformLocation(program, "color_mix");
        GLES20.glUniform1f(cm, colorMix);

        int fs = GLES20.glGetUniformLocation(program, "flowerSize");
        // Adding 0.01 keeps the uniform above zero when the slider is at 0.
        GLES20.glUniform1f(fs, flowerSize + .01f);

        int dv = GLES20.glGetUniformLocation(program, "distortion");
        GLES20.glUniform1f(dv, distortion);
        int tg = GLES20.glGetUniformLocation(program, "grid");
        GLES20.glUniform1f(tg, grid);
        int pl = GLES20.glGetUniformLocation(program, "polar");
        GLES20.glUniform1f(pl, polar);
        int fl = GLES20.glGetUniformLocation(program, "flatten");
        // flatten is always sent as 0.
        GLES20.glUniform1f(fl, 0);

    }
    @Override
    public void restoreState(Bundle inState) {
    }
}
