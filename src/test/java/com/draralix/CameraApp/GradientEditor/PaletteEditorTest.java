/*
 * Drives the palette editor under Robolectric the way a user reaches it, from the main menu. It
 * checks selection, stop editing, limits, saving, deleting, resetting, the unsaved-changes prompt,
 * and reading palettes stored in the older serialized form. Palettes are seeded and read back
 * through EffectTabs. The main looper is paused, so each helper that acts on the UI runs idle
 * afterwards to let posted work finish. Reflection reaches into the drag-list library where a
 * swipe cannot end by touch alone.
 */
package com.draralix.CameraApp.GradientEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.draralix.CameraApp.DefaultPaletteList;
import com.draralix.CameraApp.EffectTabs;
import com.draralix.CameraApp.MainMenu;
import com.draralix.CameraApp.PaletteList;
import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.android.MysticCamera.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaletteEditorTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task whose time has come on the paused main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the editor from the intent the main menu's button really starts, so extras set by the
     * menu reach the activity.
     */
    private GradientEditActivity open() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.OpenPaletteEditor).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        GradientEditActivity a = Robolectric.buildActivity(GradientEditActivity.class, started).setup().get();
        idle();
        return a;
    }

    private static void click(GradientEditActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the item view of the palette strip at that adapter position; that item must already
     * be laid out.
     */
    private static View stripItem(GradientEditActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.idHorizontalList);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static DragListView list(GradientEditActivity a) {
        return a.findViewById(R.id.drag_list_view);
    }

    /**
     * Each stop is a pair of a stable id and a colour, in display order.
     */
    private static List<Pair<Long, Integer>> stops(GradientEditActivity a) {
        return list(a).getAdapter().getItemList();
    }

    private static String name(GradientEditActivity a) {
        return ((EditText) a.findViewById(R.id.paletteName)).getText().toString();
    }

    private PaletteList stored() {
        return new EffectTabs(null).getPalettes(app);
    }

    /**
     * Saves the default palettes with one extra palette inserted in front, so the editor opens on
     * it; the default list holds 53 presets, as the reset test shows.
     */
    private void store(String name, int... colors) {
        PaletteList list = new DefaultPaletteList();
        list.presets.add(0, list.new Palette(name, colors));
        new EffectTabs(null).savePalettes(app, list);
    }

    /** Drags the row sideways by touch; the library then animates it out through a setter that
     *  only a device reaches, so the swipe's end is handed to the list's listener here. */
    private static void swipeAway(GradientEditActivity a, int position) throws Exception {
        ListSwipeItem row = (ListSwipeItem) list(a).getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Five events 20 ms apart move from 90% of the row's width to 10%, a leftward drag of 80%
        // of the row, 2 px below its top.
        for (int i = 0; i < 5; i++)
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, at[0] + row.getWidth() * (0.9f - i / 5f), at[1] + 2, 0));
        idle();
        // The private swipe helper and its listener are read by reflection, so the list's own
        // end-of-swipe handling runs as for a finished left swipe.
        Field f = DragListView.class.getDeclaredField("mSwipeHelper");
        f.setAccessible(true);
        Object helper = f.get(list(a));
        f = ListSwipeHelper.class.getDeclaredField("mSwipeListener");
        f.setAccessible(true);
        ((ListSwipeHelper.OnSwipeListener) f.get(helper)).onItemSwipeEnded(row, ListSwipeItem.SwipeDirection.LEFT);
        idle();
    }

    /**
     * One stored palette plus the 53 defaults gives 54 strip items. The editor starts on the first
     * one, with its two stops and its first colour in the preview.
     */
    @Test
    public void opensFromMainMenuWithStoredPalettesFirst() {
        store("Mine", Color.RED, Color.BLUE);
        GradientEditActivity a = open();
        Horizontal_items strip = a.findViewById(R.id.idPalettes);
        assertEquals(54, strip.getAdapter().getItemCount());
        assertEquals("Mine", name(a));
        assertEquals(2, stops(a).size());
        GradientDrawable preview = (GradientDrawable) ((ImageView) a.findViewById(R.id.idGradientView)).getDrawable();
        assertEquals(Color.RED, preview.getColors()[0]);
    }

    /**
     * Strip positions map to stored palette indices: position 2 is free and selectable, while
     * position 3 is locked and leaves the selection unchanged.
     */
    @Test
    public void selectsFreePalettesAndRefusesLockedOnes() {
        GradientEditActivity a = open();
        String second = new DefaultPaletteList().presets.get(2).getName();
        stripItem(a, 2).findViewById(R.id.idProductImage).performClick();
        idle();
        assertEquals(second, name(a));
        stripItem(a, 3).findViewById(R.id.idProductImage).performClick();
        idle();
        assertEquals("Buy the full version to edit all palettes", ShadowToast.getTextOfLatestToast());
        assertEquals(second, name(a));
    }

    @Test
    public void pickedColourReplacesTheStopAndKeepsItsId() {
        GradientEditActivity a = open();
        // moved rows are not bound again, so a row knows its place only from the list
        list(a).getAdapter().changeItemPosition(0, 2);
        // Advancing a second of looper time lets the move animation finish before the row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list(a).getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        ColorPickerDialog d = (ColorPickerDialog) a.getSupportFragmentManager().findFragmentByTag("Color picker");
        // The picker is fed the colour directly, and its positive button confirms it.
        d.onColorChanged(0xFF123456);
        ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF123456, (int) stops(a).get(2).second);
        // The stop moved from position 0 keeps id 0, so the replacement reuses the stop's id
        // instead of making a new one.
        assertEquals(0L, (long) stops(a).get(2).first);
        GradientDrawable preview = (GradientDrawable) ((ImageView) a.findViewById(R.id.idGradientView)).getDrawable();
        assertEquals(0xFF123456, preview.getColors()[2]);
    }

    /**
     * The first default palette has five stops. One swipe leaves four, six adds reach ten, and an
     * eleventh add is refused with a toast.
     */
    @Test
    public void addsUpToTenStopsAndSwipesOneAwayWithFreshIds() throws Exception {
        GradientEditActivity a = open();
        swipeAway(a, 0);
        assertEquals(4, stops(a).size());
        for (int i = 0; i < 6; i++)
            click(a, R.id.addStopButton);
        assertEquals(10, stops(a).size());
        // New stops are appended at the end in yellow.
        assertEquals(Color.YELLOW, (int) stops(a).get(9).second);
        click(a, R.id.addStopButton);
        assertEquals("Up to ten stops are allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(10, stops(a).size());
        // All ten ids differ, so added stops collide neither with each other nor with the
        // remaining ones.
        HashSet<Long> ids = new HashSet<>();
        for (Pair<Long, Integer> stop : stops(a))
            ids.add(stop.first);
        assertEquals(10, ids.size());
    }

    /**
     * A two-stop palette refuses the swipe and keeps both stops.
     */
    @Test
    public void keepsAtLeastTwoStops() throws Exception {
        store("Two", Color.RED, Color.BLUE);
        GradientEditActivity a = open();
        swipeAway(a, 0);
        assertEquals("Need 2 or more colors", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stops(a).size());
    }

    @Test
    public void dragsAStopByItsHandleToReorder() {
        GradientEditActivity a = open();
        int first = stops(a).get(0).second;
        RecyclerView rv = list(a).getRecyclerView();
        View handle = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The row height is taken as 48 dp, and the touches start 2 px inside the drag handle.
        float x = at[0] + 2, y = at[1] + 2, rowHeight = handle.getRootView().getResources().getDisplayMetrics().density * 48;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a quarter row each, then a release at 2.5 rows down, drop the first stop at
        // position 2.
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * rowHeight / 4, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 2.5f * rowHeight, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(first, (int) stops(a).get(2).second);
        // A reorder counts as an unsaved change, so back asks instead of leaving.
        a.onBackPressed();
        assertEquals("Unsaved changes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void renameAndSaveAreStored() {
        GradientEditActivity a = open();
        ((EditText) a.findViewById(R.id.paletteName)).setText("Renamed");
        click(a, R.id.addStopButton);
        click(a, R.id.saveButton);
        // The opened palette is stored at index 0; its five stops plus the added yellow one make
        // six colours.
        PaletteList.Palette saved = stored().presets.get(0);
        assertEquals("Renamed", saved.getName());
        assertEquals(6, saved.getColors().length);
        assertEquals(Color.YELLOW, saved.getColors()[5]);
    }

    @Test
    public void addsOneFreePaletteAndDeletesTheSelectedOne() {
        GradientEditActivity a = open();
        // The first added palette, named My Palette, goes to the front of the stored list. A
        // second add is refused in the free version, leaving 53 + 1 = 54.
        click(a, R.id.addPaletteButton);
        assertEquals("My Palette", name(a));
        assertEquals("My Palette", stored().presets.get(0).getName());
        click(a, R.id.addPaletteButton);
        assertEquals("With the free version you can have only one extra palette", ShadowToast.getTextOfLatestToast());
        assertEquals(54, stored().presets.size());

        stripItem(a, 2).findViewById(R.id.idProductImage).performClick();
        idle();
        // This is read before the delete: after index 2 is removed, the following palette moves
        // into position 2, so the editor shows it and the highlight stays at strip position 2.
        String next = stored().presets.get(3).getName();
        click(a, R.id.deleteButton);
        confirm();
        assertEquals(53, stored().presets.size());
        assertEquals(next, name(a));
        int highlight = a.getResources().getColor(R.color.light_trans_grey);
        // The selected strip item is marked by the light translucent grey background of its
        // thumb_selected view.
        assertEquals(highlight, ((ColorDrawable) stripItem(a, 2).findViewById(R.id.thumb_selected).getBackground()).getColor());
        assertFalse(highlight == ((ColorDrawable) stripItem(a, 3).findViewById(R.id.thumb_selected).getBackground()).getColor());
    }

    /**
     * After a reset, the stored list is replaced by the 53 defaults, dropping the seeded palette,
     * and the editor opens the first default.
     */
    @Test
    public void resetToDefaultsLasts() {
        store("Mine", Color.RED, Color.BLUE);
        GradientEditActivity a = open();
        click(a, R.id.resetButton);
        confirm();
        assertEquals("Psychedelic", name(a));
        assertEquals("Psychedelic", stored().presets.get(0).getName());
        assertEquals(53, stored().presets.size());
    }

    @Test
    public void backLeavesWithoutChangesAndAsksWithThem() {
        GradientEditActivity a = open();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        a = open();
        click(a, R.id.addStopButton);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Unsaved changes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        assertTrue(a.isFinishing());
    }

    /** Layout of the older release: a top object holding an ArrayList subclass of inner palettes. */
    static class Gradients implements Serializable {
        Presets presets = new Presets();

        /**
         * Each inner Palette holds a reference to its Gradients, so Gradients must itself be
         * Serializable for the write to succeed.
         */
        class Palette implements Serializable {
            String name;
            int[] palette;

            Palette(String name, int[] palette) {
                this.name = name;
                this.palette = palette;
            }
        }
    }

    static class Presets extends ArrayList<Gradients.Palette> { }

    @Test
    public void readsTheLegacyBinaryFile() throws Exception {
        Gradients old = new Gradients();
        old.presets.add(old.new Palette("Old one", new int[]{Color.RED, Color.GREEN, Color.BLUE}));
        old.presets.add(old.new Palette("Old two", new int[]{Color.BLACK, Color.WHITE}));
        // Java serialization writes the old object graph to the app's private file named palettes,
        // which the editor reads when it opens.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("palettes", Context.MODE_PRIVATE))) {
            out.writeObject(old);
        }
        GradientEditActivity a = open();
        // Only the two legacy palettes appear, with their names and stop colours carried over.
        assertEquals(2, ((Horizontal_items) a.findViewById(R.id.idPalettes)).getAdapter().getItemCount());
        assertEquals("Old one", name(a));
        assertEquals(Color.GREEN, (int) stops(a).get(1).second);
    }
}
