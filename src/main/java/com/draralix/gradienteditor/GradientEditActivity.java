/*
 * Edits gradient palettes: a horizontal list picks a palette from the static
 * PaletteConfig.activePalettes store and an EditorFragment edits its colors. List clicks, add,
 * save, delete and reset all change the shared store or selection, point the fragment at the
 * palette under selectedIndex and clear the presenter's hasUnsavedChanges flag, which back
 * navigation checks. Add, delete and reset rebind the list with paletteSelector.attach. onCreate
 * must run first, since it creates the fragment, guarantees at least one palette and binds the
 * list.
 */
package com.draralix.gradienteditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.c0_2;

import com.draralix.CameraLib.Preferences.Horizontal_items;
import com.draralix.CameraLib.Preferences.PreferenceItem;
import com.draralix.android.MysticCamera.R;

import g.h_2;

import callbacks.EditorCallbacks;

import debug.DebugLog;

import java.util.Objects;

import common.PaletteConfig;
import common.PaletteSelectionHelper;
import common.PaletteStore;
import common.ThemeHelper;

import widgets.ScrollToPosition;

import billing.PurchaseManager;

import editor.EditorPresenter;

public class GradientEditActivity extends h_2 implements EditorCallbacks, EditorFragment.EditorListener {
	/**
	 * Size of the default palette list, read in onCreate; it separates built-in palettes from user
	 * ones in the lock and add-limit checks.
	 */
	public int defaultPaletteCount;
	public EditorFragment editorFragment;

	public static final int DEFAULT_INDEX=0;

	/**
	 * Index into activePalettes.palettes of the palette being edited; delete clamps it to the new
	 * last index and reset returns it to DEFAULT_INDEX.
	 */
	public int selectedIndex;


	public Horizontal_items paletteList;

	public PaletteSelectionHelper paletteSelector=new PaletteSelectionHelper(this);
	public PreferenceItem.Listener paletteListener=new PreferenceItem.Listener() {
		@Override
		public void onLockedItemClick(PreferenceItem items) {
			Toast.makeText(GradientEditActivity.this,"Buy the full version to edit all palettes", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onItemClick(PreferenceItem items) {
			try {
				selectedIndex = items.index;
				editorFragment.setPalette(PaletteConfig.activePalettes.palettes.get(selectedIndex));

				EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
				p.hasUnsavedChanges=false;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}

		@Override
		public boolean isItemLocked(PreferenceItem items, int saved_index) {
			// The first palettes of the list are always free
			if (items.index < saved_index - defaultPaletteCount+3) {
				return false;
			} else {
				return PurchaseManager.getInstance().isLocked(PaletteConfig.featureFlag);
			}
		}
	};


	public void addGradient(View v) {

		if (PaletteConfig.activePalettes.palettes==null)
			return;

		boolean locked = PurchaseManager.getInstance().isLocked(PaletteConfig.featureFlag);
		if (locked) {
			// While locked, the total may not exceed defaults plus extraPaletteLimit; with 5
			// defaults and a limit of 2, adding is refused once the list holds 7.
			if (PaletteConfig.activePalettes.palettes!=null&& PaletteConfig.activePalettes.palettes.size()>=defaultPaletteCount+ PaletteConfig.extraPaletteLimit) {
				String message="With the free version you can have up to "+ PaletteConfig.extraPaletteLimit+" extra palettes";
				switch (PaletteConfig.extraPaletteLimit) {
					case 0:
						message="Buy the full version to add your own palettes";
						break;
					case 1:
						message="With the free version you can have only one extra palette";
				}
				Toast.makeText(this,message, Toast.LENGTH_LONG).show();
				return;
			}
		}

		PaletteStore.Palette newPalette=PaletteConfig.activePalettes.new Palette("My Palette");
		// Inserting at index 0 shifts every existing palette one place right, which is why
		// selectedIndex is reset to 0 and the fragment loads index 0.
		PaletteConfig.activePalettes.palettes.add(0,newPalette);
		paletteSelector.attach(paletteList, paletteListener);

		paletteList.getAdapter().addItem("My Palette");

		selectedIndex=0;
		editorFragment.setPalette(PaletteConfig.activePalettes.palettes.get(DEFAULT_INDEX));
		EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
		p.hasUnsavedChanges=false;

		// Posted to the RecyclerView's queue, so the scroll to the new front item runs after this
		// method returns.
		paletteList.recyclerView.post(new ScrollToPosition(paletteList,DEFAULT_INDEX));

		if (!PaletteConfig.activePalettes.save(this)) {
			Toast.makeText(this,"Failed to save new palette",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemSelected(int position) {

	}

	@Override
	public void onSavePalette() {

		if (PaletteConfig.activePalettes.palettes==null)
			return;

		// Only the start and end colors are copied from the fragment's working palette; the stored
		// palette's other fields stay as they were.
		PaletteConfig.activePalettes.palettes.get(selectedIndex).startColor = editorFragment.currentPalette.startColor;
		PaletteConfig.activePalettes.palettes.get(selectedIndex).endColor = editorFragment.currentPalette.endColor;

		if (!PaletteConfig.activePalettes.save(GradientEditActivity.this)) {
			Toast.makeText(GradientEditActivity.this,"Failed to save palettes ",Toast.LENGTH_SHORT).show();
		}

		paletteList.getAdapter().a.b();

		EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
		p.hasUnsavedChanges=false;
	}

	@Override
	public void onDeletePalette(){
		new android.app.AlertDialog.Builder(GradientEditActivity.this)
				.setMessage("This will delete the selected palette\nAre you sure?")
				.setNegativeButton("No",null)
				.setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (PaletteConfig.activePalettes.palettes==null)
							return;
						// Refusing to remove the last palette keeps at least one for the editor
						// and the list to show.
						if (PaletteConfig.activePalettes.palettes.size()==1)
							return;

						PaletteConfig.activePalettes.palettes.remove(selectedIndex);

						paletteSelector.attach(paletteList, paletteListener);

						// Deleting the last of four palettes at index 3 leaves size 3, so
						// selectedIndex becomes 2; any other position keeps its index, which now
						// holds the next palette.
						if (selectedIndex>=PaletteConfig.activePalettes.palettes.size())
							selectedIndex=PaletteConfig.activePalettes.palettes.size()-1;
						if (!PaletteConfig.activePalettes.save(GradientEditActivity.this)) {
							Toast.makeText(GradientEditActivity.this,"Failed to save palette",Toast.LENGTH_SHORT).show();
						}
						paletteList.getAdapter().setSelectedItem(selectedIndex);

						paletteList.recyclerView.post(new ScrollToPosition(paletteList,selectedIndex));

						editorFragment.setPalette(PaletteConfig.activePalettes.palettes.get(selectedIndex));

						EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
						p.hasUnsavedChanges=false;
					}}).show();
	}


	@Override
	public void onResetPalettes() {
		new android.app.AlertDialog.Builder(GradientEditActivity.this)
				.setMessage("This will reset all palettes to the original values.\nAre you sure?")
				.setNegativeButton("No", null)
				.setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the file named "palettes", then makes a clone of the defaults
						// the active store; no save call follows here.
						GradientEditActivity.this.deleteFile("palettes");
						PaletteStore ps = PaletteConfig.activePalettes = PaletteConfig.defaultPalettes.clone();
						selectedIndex = DEFAULT_INDEX;
						editorFragment.setPalette(ps.palettes.get(DEFAULT_INDEX));
						EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
						p.hasUnsavedChanges=false;
						paletteSelector.attach(paletteList, paletteListener);

						paletteList.getAdapter().a.b();
					}
				}).show();
	}

    @Override
    public void onBackPressed() {
    	EditorPresenter p = (EditorPresenter) editorFragment.getPresenter();
		// With pending edits the user must confirm in a dialog; otherwise it goes straight to the
		// same call the dialog's Discard button makes.
		if (p.hasUnsavedChanges) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("Unsaved changes.")
					.setMessage("Your changes are not saved, are you sure you want to discard them?")
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GradientEditActivity.this.o.b();
						}
					}).create();
			dialog.show();
		} else {
			o.b();
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
        setContentView(R.layout.grandient_editor_activity);
		defaultPaletteCount=PaletteConfig.defaultPalettes.palettes.size();
		selectedIndex=DEFAULT_INDEX;

		editorFragment=new EditorFragment();
		// A missing store is replaced with an empty one and logged, so the editor can still open.
		if (PaletteConfig.activePalettes==null) {
			PaletteConfig.activePalettes=new PaletteStore();
			DebugLog.log("Active palettes is null");
		}

		// An empty store gets one new palette at index 0 so the fragment has something at
		// DEFAULT_INDEX; the exception is created only so its stack trace is logged.
		if (PaletteConfig.activePalettes.palettes.size()==0) {
			Exception ex = new Exception();
			try {
				DebugLog.log("Called gradient editor without palettes");
				DebugLog.logException(ex);
			} catch (Exception e) {};
			PaletteStore.Palette newPalette = PaletteConfig.activePalettes.new Palette("My Palette");
			PaletteConfig.activePalettes.palettes.add(DEFAULT_INDEX, newPalette);
		}

		editorFragment.currentPalette=PaletteConfig.activePalettes.palettes.get(DEFAULT_INDEX);
		// Put the editor fragment into the container, replacing what is there
		c0_2 fragmentManager = t();
		androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
		transaction.g(R.id.container, editorFragment, "fragment", 2);
		transaction.d();

		View v=findViewById(R.id.titleLayout);
		v.setVisibility(View.GONE);

		g.a_2 actionBar = z();
		// Throws a NullPointerException if the activity has no action bar, before its background
		// is set to the app color.
		Objects.requireNonNull(actionBar);
		actionBar.l(new ColorDrawable(b0.a_2.b(GradientEditActivity.this, R.color.app_color)));

		paletteList=(Horizontal_items) findViewById(R.id.idPalettes);
		paletteSelector.attach(paletteList, paletteListener);
	}

	@Override
	public void setBackgroundColor(int id,int color) {
		LinearLayout layout=(LinearLayout) findViewById(id);
		layout.setBackgroundColor(color);
	}
	
}
