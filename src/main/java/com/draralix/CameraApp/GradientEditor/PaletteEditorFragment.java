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

import androidx.appcompat.app.h_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import b.q.a.e_2;

import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.c_2;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.draralix.CameraApp.PaletteList;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;

/**
 * Edits one palette's name and color stops. Whatever f() returns must implement EditorListener for
 * the buttons, and must be an h_2 for F.
 */
public class PaletteEditorFragment extends Fragment {

    PaletteList.Palette palette;
    private ImageView gradientView;
    private MySwipeRefreshLayout swipeRefresh;
    private DragListView dragListView;
    private EditText nameInput;
    private ArrayList<b.h.h.b_2<Long, Integer>> colorStops;

    public interface EditorListener {
        void save();

        void delete();

        void reset();
    }

    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
        h_2 activity = (h_2) f();
        activity.x().p("Palette editor");
    }

    @Override
    public void L(Bundle savedInstanceState) {
        super.L(savedInstanceState);
        D0(true);
    }

    private static class ColorStopDragAdapter extends com.woxthebox.draglistview.b_2 {

        ColorStopDragAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void h(View dragView, View clickedView) {
            // Copies the label and background color onto the clicked row. The background must be a
            // ColorDrawable, because that cast sits outside the try.
            CharSequence text = ((TextView) dragView.findViewById(R.id.text)).getText();
            ((TextView) clickedView.findViewById(R.id.text)).setText(text);
            ColorDrawable cd = (ColorDrawable) dragView.findViewById(R.id.item_layout).getBackground();
            int color = cd.getColor();

            try {
                clickedView.findViewById(R.id.item_layout).setBackgroundColor(color);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public c_2 getColorAdapter() {
        return dragListView.e();
    }

    /**
     * A null palette, or one with no colors, is ignored and leaves palette and colorStops
     * unchanged.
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
            // Each stop's id is its original index, from 0 to n - 1.
            colorStops.add(new b.h.h.b_2<>((long) i, pal.getColors()[i]));
        }
        String name = pal.getName();
        nameInput.setText(name);
    }

    public void showPalette(PaletteList.Palette palette) {
        loadPalette(palette);
        // If loadPalette returned early, the previous colorStops list is passed again.
        getColorAdapter().A(colorStops);
        getColorAdapter().e();
    }

    @Override
    public View P(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gradient_edit, container, false);
        gradientView = view.findViewById(R.id.idGradientView);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh stays off. Every drag and swipe callback below switches it off again.
        swipeRefresh.setEnabled(false);
        dragListView = view.findViewById(R.id.drag_list_view);

        dragListView.f().setVerticalScrollBarEnabled(true);
        dragListView.l(new DragListView.c_2() {
            @Override
            public void b(int itemPosition) {
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void a(int fromPosition, int toPosition) {
                swipeRefresh.setEnabled(false);
                // Dropping an item back where it started does not count as a change.
                if (fromPosition != toPosition)
                    ((ColorListAdapter) dragListView.e()).setUnsavedChanges(true);
            }
        });

        nameInput = view.findViewById(R.id.paletteName);

        loadPalette(palette);

        swipeRefresh.setScrollChild(dragListView.f());
        swipeRefresh.j(b.h.b.a_2.b(
                j(),

                R.color.app_color));
        swipeRefresh.k(new e_2.g_2() {
            @Override
            public void a() {
                // Only clears the refresh indicator after 2000 ms. No data is reloaded.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.l(false);
                    }
                }, 2000);
            }
        });
        dragListView.n(new com.woxthebox.draglistview.swipe.a_2.d_2() {
            @Override
            public void b(ListSwipeItem item, ListSwipeItem.c_2 dir) {
                swipeRefresh.setEnabled(false);
                // Removal is refused at two stops, so a palette keeps at least two colors.
                if (dragListView.e().r().size() == 2) {
                    Toast.makeText(PaletteEditorFragment.this.j(), "Need 2 or more colors", Toast.LENGTH_SHORT).show();
                    dragListView.h(null);
                } else if (dir == ListSwipeItem.c_2.LEFT || dir == ListSwipeItem.c_2.RIGHT) {
                    // The tag is the pair set in bindColorViewHolder. Looking its index up here
                    // avoids relying on a position stored earlier.
                    b.h.h.b_2 pos = (b.h.h.b_2) item.getTag();

                    int index = dragListView.e().s(pos);
                    dragListView.e().w(index);
                    ((ColorListAdapter) dragListView.e()).setUnsavedChanges(true);

                    dragListView.e().e();
                }
            }

            @Override
            public void a(ListSwipeItem item) {
                swipeRefresh.setEnabled(false);
            }
        });

        dragListView.m(new LinearLayoutManager(1, false));
        ArrayList<b.h.h.b_2<Long, Integer>> mItemArray = colorStops;
        ImageView gradientView1 = gradientView;
        // Receives colorStops built by loadPalette above. It stays null unless palette held colors
        // before the view was created.
        ColorListAdapter listAdapter = new ColorListAdapter(mItemArray, R.layout.gradient_item, R.id.image, false, gradientView1);
        dragListView.i(listAdapter, true);
        dragListView.j(false);
        dragListView.k(new ColorStopDragAdapter(j(), R.layout.gradient_item));
        view.findViewById(R.id.addStopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = dragListView.e().b();
                // Caps the list at ten stops. A new stop is appended in yellow with id equal to
                // the old count, so 3 stops give a new stop with id 3 at index 3.
                if (count >= 10)
                    Toast.makeText(j(), "Up to ten stops are allowed", Toast.LENGTH_SHORT).show();
                else {
                    dragListView.e().p(count, new b.h.h.b_2<>((long) count, Color.YELLOW));
                    ((ColorListAdapter) dragListView.e()).setUnsavedChanges(true);
                }
            }
        });
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes the name and colors into palette before save(), which then copies them
                // into the selected preset and persists them.
                palette.setName(nameInput.getText().toString());
                palette.setColors(((ColorListAdapter) getColorAdapter()).getColors());
                ((EditorListener) f()).save();
            }
        });
        view.findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditorListener) f()).reset();
            }
        });
        view.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditorListener) f()).delete();
            }
        });
        return view;
    }
}
