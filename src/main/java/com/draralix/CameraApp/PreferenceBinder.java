/*
 * Binds preference widgets to their listeners, ranges and defaults, and keeps a list of registered
 * PreferenceItems so the activity's onResume, onPause and onDestroy reach each one. The public
 * seekbar binders differ only in where they find the view, whether a title shows, and the
 * multiplier; all go through bindSeekbar. A nonempty prefId that PurchaseInventory reports as not
 * unlocked shows a lock, and tapping it opens the rewarded unlock dialog. setupPalettes wraps each
 * preset in a ListItem and hands them, with the callback, to a Horizontal_items view.
 */
package com.draralix.CameraApp;

import android.app.Activity;
import android.view.View;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.ListItem;
import com.draralix.CameraApp.Preferences.PreferenceItem;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraApp.store.RewardedAdHelper;

import java.util.ArrayList;
import java.util.List;

public class PreferenceBinder 
{
	private Activity activity;
	/**
	 * Filled by register, which skips nulls and duplicates.
	 */
	public List<PreferenceItem> items = new ArrayList<PreferenceItem>();

	public PreferenceBinder(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * The only binder that takes a multiplier; the others pass 1.
	 */
	public Preference_Seekbar bindViewSeekbar(View parent,int id,final int defaultValue, final int min, final int max,final float multiplier, final String prefId ,final Preference_Seekbar.ValueListener listener)
	{
		Preference_Seekbar ps = (Preference_Seekbar) parent.findViewById(id);
		bindSeekbar(ps, -1, null, defaultValue, min, max, multiplier,prefId, listener);
		return ps;
	}
	public Preference_Seekbar bindActivitySeekbar(Activity a, int id, int title, final int defaultValue, final int min, final int max,final String prefId, final Preference_Seekbar.ValueListener listener)
	{
		Preference_Seekbar ps = (Preference_Seekbar) a.findViewById(id);
		bindSeekbar(ps, title, null, defaultValue, min, max, 1,prefId, listener);
		return ps;
	}
	public Preference_Seekbar bindLabeledSeekbar(View parent,int id, int titleId, int defaultValue, int min, int max,final String prefId, Preference_Seekbar.ValueListener listener)
	{
		Preference_Seekbar ps = (Preference_Seekbar) parent.findViewById(id);
		bindSeekbar(ps, titleId, null, defaultValue, min, max, 1,prefId, listener);
		return ps;
	}
	public Preference_Seekbar bindUnlabeledSeekbar(View parent,int id, int defaultValue, int min, int max,final String prefId, Preference_Seekbar.ValueListener listener)
	{
		Preference_Seekbar ps = (Preference_Seekbar) parent.findViewById(id);
		bindSeekbar(ps, -1, null, defaultValue, min, max, 1,prefId, listener);
		return ps;
	}
	private Preference_Seekbar bindSeekbar(final Preference_Seekbar ps,int title, final String summary, final int defaultValue, final int min, final int max,final float multiplier, final String prefId, Preference_Seekbar.ValueListener listener)
	{
        // Any exception while registering is ignored, so binding still proceeds.
        try {
            register(ps);
        } catch (Exception e) {
        }

		ps.setListener(listener);

		// -1 means no title, so the title view is hidden instead.
		if (title != -1)
			ps.setTitle(activity.getString(title));
		else
			ps.setTitleVisibility(View.GONE);

		ps.setRange(min, max);
		ps.setSavedValue(defaultValue);
		ps.setMultiplier(multiplier);

		// An empty prefId never shows a lock; prefId must not be null, or isEmpty throws.
		if (!prefId.isEmpty()) {
			boolean isLocked = !PurchaseInventory.getInstance().isUnlocked(prefId);
			ps.setLockVisible(isLocked);

			// While the preference is locked, defaultValue is applied through applyValue.
			if (isLocked) {
				ps.applyValue(defaultValue);
			}

			ps.getLockButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RewardedAdHelper.showUnlockDialog(activity, prefId, new RewardedAdHelper.RewardListener() {
						@Override
						public void onRewardGranted() {
							// Granting the reward only hides the lock; the listener and value set
							// above stay as they are.
							ps.setLockVisible(false);
						}

						@Override
						public void onNavigate() {

						}
					});
				}
			});

		}
       else {
			ps.setLockVisible(false);
		}

		return ps;
	}

	/**
	 * Each registered item reloads from preferences on resume and is released on pause.
	 */
	public void onResume(){
		for (PreferenceItem i : items)
			i.loadFromPrefs();
	}
	public void onPause(){
		for (PreferenceItem i : items)
			i.release();
	}
	/**
	 * On destroy, each registered item is refreshed.
	 */
	public void onDestroy(){
		for (PreferenceItem i : items)
			i.refresh();
	}
	protected void register(PreferenceItem item)
	{
		if (items.contains(item)) return;

		if (item != null)
			items.add(item);
	}
	public void setupPalettes(View paletteView,PaletteList paletteList, ListItem.ItemCallback callback)
	{
		//Setup palettes
		ArrayList<ListItem>  palettes= new ArrayList<ListItem>();

        for(PaletteList.Palette p: paletteList.presets)
        {
            palettes.add(new ListItem(p));
        }

		Horizontal_items hi=((Horizontal_items) paletteView);
		hi.setItems(palettes,callback);

		// Registering the list lets the lifecycle calls reach it as well.
		register(hi);
	}
	

}
