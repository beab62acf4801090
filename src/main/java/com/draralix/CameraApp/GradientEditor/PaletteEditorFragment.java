/*
 * Edits one palette: a name field, a swipe and drag list of color stops backed by
 * ColorListAdapter, and a gradient preview. loadPalette turns the palette's colors into (id,
 * color) pairs and records the next free id. showPalette hands that list to the adapter. A drag
 * that moves a stop, a swipe removal and an added stop each raise the adapter's unsaved flag. Save
 * writes the name and adapter colors back into palette before calling the host. The swipe-refresh
 * wrapper is disabled at creation and again at every drag and swipe event.
 */
package com.draralix.CameraApp.GradientEditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.draralix.CameraApp.PaletteList;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;

/**
 * Edits one palette's name and color stops. Whatever getActivity() returns must implement EditorListener for
 * the buttons, and must be an AppCompatActivity for onActivityCreated.
 */
public class PaletteEditorFragment extends Fragment {

    /**
     * Set by the host before the view exists and replaced by loadPalette; the save button writes
     * into this object.
     */
    PaletteList.Palette palette;
    private ImageView gradientView;
    private MySwipeRefreshLayout swipeRefresh;
    private DragListView dragListView;
    private EditText nameInput;
    private ArrayList<Pair<Long, Integer>> colorStops;
    /**
     * Starts at the loaded stop count and only grows until the next load, so added stops never
     * share an id with current ones.
     */
    private long nextStopId;

    public interface EditorListener {
        void save();

        void delete();

        void reset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity that has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Palette editor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private static class ColorStopDragItem extends DragItem {

        ColorStopDragItem(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the clicked row's label and background color onto the drag view. The row's
            // background must be a ColorDrawable, because that cast sits outside the try.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            ColorDrawable cd = (ColorDrawable) clickedView.findViewById(R.id.item_layout).getBackground();
            int color = cd.getColor();

            try {
                dragView.findViewById(R.id.item_layout).setBackgroundColor(color);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Callers cast the result to ColorListAdapter, which onCreateView installs.
     */
    public DragItemAdapter getColorAdapter() {
        return dragListView.getAdapter();
    }

    /**
     * Returns with nothing changed for a null palette or for null or empty colors, so the previous
     * stops and palette stay. Colors [red, green, blue] give (0, red), (1, green), (2, blue) with
     * nextStopId 3.
     */
    public void loadPalette(PaletteList.Palette pal) {
        if (pal == null)
            return;
        if (pal.getColors() == null)
            return;
        if (pal.getColors().length == 0)
            return;
        palette = pal;
        colorStops = new ArrayList<>();

        for (int i = 0; i < pal.getColors().length; i++) {
            colorStops.add(new Pair<>((long) i, pal.getColors()[i]));
        }
        nextStopId = pal.getColors().length;
        String name = pal.getName();
        // Needs the view already created, since nameInput is set in onCreateView.
        nameInput.setText(name);
    }

    public void showPalette(PaletteList.Palette palette) {
        // If loadPalette returned early, the previous stop list is handed to the adapter again.
        loadPalette(palette);
        getColorAdapter().setItemList(colorStops);
        getColorAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gradient_edit, container, false);
        gradientView = view.findViewById(R.id.idGradientView);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setEnabled(false);
        dragListView = view.findViewById(R.id.drag_list_view);

        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int itemPosition) {
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                swipeRefresh.setEnabled(false);
                // Only a real move counts, so a stop dropped back at position 2 from position 2
                // leaves the flag unchanged.
                if (fromPosition != toPosition)
                    ((ColorListAdapter) dragListView.getAdapter()).setUnsavedChanges(true);
            }
        });

        nameInput = view.findViewById(R.id.paletteName);

        loadPalette(palette);

        swipeRefresh.setScrollChild(dragListView.getRecyclerView());
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(
                getContext(),

                R.color.app_color));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh listener does nothing but hide the spinner after 2000 ms.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        dragListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection dir) {
                swipeRefresh.setEnabled(false);
                // At exactly two stops the swipe is undone, which keeps at least two colors for
                // the gradient.
                if (dragListView.getAdapter().getItemList().size() == 2) {
                    Toast.makeText(PaletteEditorFragment.this.getContext(), "Need 2 or more colors", Toast.LENGTH_SHORT).show();
                    dragListView.resetSwipedViews(null);
                } else if (dir == ListSwipeItem.SwipeDirection.LEFT || dir == ListSwipeItem.SwipeDirection.RIGHT) {
                    // The tag is the pair set during the adapter's bind, and its current position
                    // is looked up because rows may have moved.
                    Pair stop = (Pair) item.getTag();

                    int index = dragListView.getAdapter().getPositionForItem(stop);
                    dragListView.getAdapter().removeItem(index);
                    ((ColorListAdapter) dragListView.getAdapter()).setUnsavedChanges(true);

                    dragListView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                swipeRefresh.setEnabled(false);
            }
        });

        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // R.id.image is the drag handle, and long-press dragging is off. The preview image is
        // shared with the adapter.
        ColorListAdapter listAdapter = new ColorListAdapter(colorStops, R.layout.gradient_item, R.id.image, false, gradientView);
        dragListView.setAdapter(listAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new ColorStopDragItem(getContext(), R.layout.gradient_item));
        view.findViewById(R.id.addStopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = dragListView.getAdapter().getItemCount();
                // Caps the list at ten stops. A new stop is appended in yellow with an id no
                // other stop of this palette has had.
                if (count >= 10)
                    Toast.makeText(getContext(), "Up to ten stops are allowed", Toast.LENGTH_SHORT).show();
                else {
                    // The count doubles as the append index, so with 4 stops and nextStopId 6,
                    // stop (6, yellow) goes to index 4 and nextStopId becomes 7.
                    dragListView.getAdapter().addItem(count, new Pair<>(nextStopId++, Color.YELLOW));
                    ((ColorListAdapter) dragListView.getAdapter()).setUnsavedChanges(true);
                }
            }
        });
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes into palette first, because the host's save copies this object's name and
                // colors onto the selected preset.
                palette.setName(nameInput.getText().toString());
                palette.setColors(((ColorListAdapter) getColorAdapter()).getColors());
                ((EditorListener) getActivity()).save();
            }
        });
        // Reset and delete go straight to the host, which shows its own confirmation.
        view.findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditorListener) getActivity()).reset();
            }
        });
        view.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditorListener) getActivity()).delete();
            }
        });
        return view;
    }
}
