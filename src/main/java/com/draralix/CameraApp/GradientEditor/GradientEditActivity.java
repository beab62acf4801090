/*
 * Edits the stored palettes. A horizontal strip built by PreferenceBinder lists them, and a
 * PaletteEditorFragment shows the selected one, which selectedIndex points to within
 * palettes.presets. The fragment's save, delete and reset buttons call back here through
 * EditorListener. Add, save and delete change presets, write them through EffectTabs.savePalettes,
 * refresh the strip and clear the adapter's unsaved flag. Reset deletes the stored files and swaps
 * in the default list. A back press asks for confirmation while the adapter reports unsaved
 * changes.
 */
package com.draralix.CameraApp.GradientEditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.CameraScreenController;
import com.draralix.CameraApp.DefaultPaletteList;
import com.draralix.CameraApp.EffectTabs;
import com.draralix.CameraApp.PaletteList;
import com.draralix.CameraApp.PreferenceBinder;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.ListItem;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.android.MysticCamera.R;


public class GradientEditActivity extends AppCompatActivity implements ColorPickerDialogListener, PaletteEditorFragment.EditorListener {
    /**
     * Loaded in onCreate and replaced wholesale by reset.
     */
    PaletteList palettes;
    /**
     * Must stay within palettes.presets. Add sets it to 0, delete clamps it, and strip selection
     * moves it.
     */
    int selectedIndex;
    PaletteEditorFragment editorFragment;
    Horizontal_items paletteList;

    /**
     * Created at field initialisation with this activity. It rebuilds the palette strip each time
     * setupPalettes is called.
     */
    PreferenceBinder listBinder = new PreferenceBinder(this);

    @Override
    public void onColorSelected(int dialogId, int color) {
        ((LinearLayout) findViewById(dialogId)).setBackgroundColor(color);
    }

    /**
     * Inserts a new palette at the front, rebuilds the strip and selects the new entry. It shows
     * the palette in the editor and saves the list at once.
     */
    public void addGradient(View view) {
        if (palettes.presets == null)
            return;
        // Without the full-version unlock, the add is refused once the preset count reaches
        // CameraScreenController.sequence + 1.
        if (!PurchaseInventory.getInstance().isUnlocked("full.version")) {
            if (palettes.presets != null && palettes.presets.size() >= CameraScreenController.sequence + 1) {
                Toast.makeText(this, "With the free version you can have only one extra palette", Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        PaletteList.Palette palette = palettes.new Palette("My Palette");
        palettes.presets.add(0, palette);
        listBinder.setupPalettes(paletteList, palettes, selectionListener);
        paletteList.getAdapter().addItem("My Palette");
        // The new palette sits at index 0, so the selection and the strip's scroll move to the
        // start.
        selectedIndex = 0;
        editorFragment.showPalette(palettes.presets.get(

                selectedIndex));
        ((ColorListAdapter) editorFragment.getColorAdapter()).setUnsavedChanges(false);
        paletteList.scrollToPosition(0);

        // A failed write only shows a toast, and the new palette stays in memory.
        if (!new EffectTabs(null).savePalettes(this, palettes))
            Toast.makeText(this, "Failed to save new palette", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void save() {
        if (palettes.presets == null)
            return;

        palettes.presets.get(selectedIndex).setName(
                editorFragment.palette.getName());
        palettes.presets.get(selectedIndex).setColors(
                editorFragment.palette.getColors());

        if (!new EffectTabs(null).savePalettes(this, palettes))
            Toast.makeText(this, "Failed to save palettes ", Toast.LENGTH_SHORT).show();

        paletteList.getAdapter().notifyDataSetChanged();
        ((ColorListAdapter) editorFragment.getColorAdapter()).setUnsavedChanges(false);
    }

    @Override
    public void delete() {
        new AlertDialog.Builder(this)
                .setMessage("This will delete the selected palette\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (palettes.presets == null)
                            return;
                        if (palettes.presets.size() == 1)
                            return;

                        palettes.presets.remove(selectedIndex);
                        listBinder.setupPalettes(paletteList, palettes, selectionListener);
                        if (selectedIndex >= palettes.presets.size()) {
                            selectedIndex = (palettes.presets.size() - 1);
                        }
                        if (!new EffectTabs(null).savePalettes(GradientEditActivity.this, palettes))
                            Toast.makeText(GradientEditActivity.this, "Failed to save palette",
                                    Toast.LENGTH_SHORT).show();

                        paletteList.getAdapter().selectAt(selectedIndex);
                        paletteList.refresh();
                        paletteList.scrollToPosition(selectedIndex);
                        editorFragment.showPalette(palettes.presets.get(

                                selectedIndex));
                        ((ColorListAdapter) editorFragment.getColorAdapter()).setUnsavedChanges(false);

                    }
                })
                .show();

    }

    @Override
    public void reset() {
        new AlertDialog.Builder(this)
                .setMessage("This will reset all palettes to the original values.\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the stored files so the default list is loaded from now on,
                        // and swaps it in memory.
                        deleteFile("palettes");
                        deleteFile("palettes.json");
                        palettes = new DefaultPaletteList();
                        selectedIndex = 0;
                        editorFragment.showPalette(palettes.presets.get(
                                selectedIndex));
                        ((ColorListAdapter) editorFragment.getColorAdapter()).setUnsavedChanges(false);
                        // The strip is rebuilt after palettes is swapped, so it lists the default
                        // entries.
                        listBinder.setupPalettes(paletteList, palettes, selectionListener);

                    }
                })
                .show();
    }

    ListItem.ItemCallback selectionListener = new ListItem.ItemCallback() {
        @Override
        public boolean isLocked(ListItem item, int defaultPositions) {
            if(item.getIndex() < defaultPositions - CameraScreenController.sequence + 3)
                return false;
            return !PurchaseInventory.getInstance().isUnlocked("full.version");
        }

        @Override
        public void onItemSelected(ListItem which) {
            try {
                selectedIndex = which.getIndex();
                editorFragment.showPalette(palettes.presets.get(
                        selectedIndex));
                ((ColorListAdapter) editorFragment.getColorAdapter()).setUnsavedChanges(false);

            } catch (Exception ex) {
                AnalyticsLogger.recordException(ex);
            }
        }

        @Override
        public void onLockClick(ListItem which) {
            Toast.makeText(GradientEditActivity.this, "Buy the full version to edit all palettes", Toast.LENGTH_LONG).show();

        }
    };

    @Override
    public void onDialogDismissed(int id) {

    }

    @Override
    public void onBackPressed() {
        if (((ColorListAdapter) editorFragment.getColorAdapter()).hasUnsavedChanges())
            new AlertDialog.Builder(this).setTitle("Unsaved changes.")
                    .setMessage("Your changes are not saved, are you sure you want to discard them?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GradientEditActivity.super.onBackPressed();
                        }
                    }).create()
                    .show();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.loadScreenMetrics(this);
        setContentView(R.layout.grandient_editor_activity);
        palettes = new EffectTabs(null).getPalettes(this);
        selectedIndex = 0;
        editorFragment = new PaletteEditorFragment();
        // Must be set before the fragment's view is created, since onCreateView calls loadPalette(palette) to
        // build the stops handed to the adapter.
        editorFragment.palette = palettes.presets.get(selectedIndex);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, editorFragment, "fragment");
        transaction.commit();

        findViewById(R.id.titleLayout).setVisibility(View.GONE);
        ActionBar supportActionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.app_color));
        supportActionBar.setBackgroundDrawable(colorDrawable);

        paletteList = findViewById(R.id.idPalettes);
        listBinder.setupPalettes(paletteList, palettes, selectionListener);
    }
}
