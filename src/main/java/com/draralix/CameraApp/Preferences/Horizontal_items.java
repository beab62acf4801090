/*
 * A titled horizontal strip of selectable tiles whose chosen title is stored in SharedPreferences.
 * The constructor reads the key, the file name, the default and the tile sizes from XML, then
 * inflates a layout holding a title, a value label and a RecyclerView. setItems numbers the items
 * and builds a new ItemAdapter around them, and that adapter does the selecting, saving and label
 * updates. The PreferenceItem methods only delegate to the adapter.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralix.CameraApp.ScreenUtils;
import com.draralix.android.MysticCamera.R;

import java.util.List;

public class Horizontal_items extends LinearLayout implements PreferenceItem {

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private TextView valueText;

    private String title = "";

    private String prefKey  = "";
    private String prefsName = "";

    /**
     * Tile sizes are in dp; ItemAdapter multiplies them by the display density when it creates
     * each row.
     */
    private int itemWidth = 0;
    private int itemHeight= 0;
    private int selectedWidth = 0;

    private String defaultValue;

    List<ListItem> items;
    /**
     * Selects the item whose title equals the XML default value, saving it and notifying the
     * listener. The adapter exists only after setItems, so this and loadFromPrefs must come after
     * it.
     */
    @Override
    public void resetToDefault() {
        adapter.selectByKey(defaultValue);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void loadFromPrefs() {
        adapter.loadSelection();
    }

    @Override
    public void refresh() {
        // Rebinds every row, so the selection highlight and the lock icons are evaluated again.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
    @Override
    public void release() { }

    /**
     * Returns null until setItems has attached an adapter.
     */
    public ItemAdapter getAdapter() {
        return (ItemAdapter) recyclerView.getAdapter();
    }

    public  void scrollToPosition(final int position){
        // Posting defers the scroll to a later pass of the UI thread, after any adapter or layout
        // change made just before the call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        });
    }

    public Horizontal_items (Context context, AttributeSet _attrs) {
        super(context, _attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                _attrs,
                R.styleable.HorizontalList,
                0, 0);
        try {
            prefKey = a.getString(R.styleable.HorizontalList_hlKey);
            prefsName = a.getString(R.styleable.HorizontalList_hlPrefs);

            defaultValue = a.getString(R.styleable.HorizontalList_hlDefaultValue);
            title = a.getString(R.styleable.HorizontalList_hlTitle);

            // When the attributes are absent, tiles are 48 by 48 and the selection frame is 52
            // wide.
            itemHeight = a.getInt(R.styleable.HorizontalList_hlItemHeight, 48);
            itemWidth = a.getInt(R.styleable.HorizontalList_hlItemWidth, 48);
            selectedWidth = a.getInt(R.styleable.HorizontalList_hlItemWidthSelected,52);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root adds the layout's children directly to this
        // LinearLayout.
        ViewGroup layout = (ViewGroup)inflater.inflate
                (R.layout.custom_horizontal_list, this);

        TextView titleText = (TextView)layout.findViewById(R.id.title);
        titleText.setText(title);

        valueText = (TextView)layout.findViewById(R.id.valuetext);

        recyclerView = (RecyclerView)layout.findViewById(R.id.idHorizontalList);
    }

    public void setItems(List<ListItem> items, ListItem.ItemCallback listener) {
        int index = 0;
        this.items = items;

        for (ListItem item:items) {
            // Each index equals the item's list position. ItemAdapter relies on this when it
            // compares selections and calls notifyItemChanged.
            item.setIndex(index);
            index++;
        }

        // setItems runs again after each palette edit; one divider is enough.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(getContext(),LinearLayoutManager.HORIZONTAL));
        // A new layout manager is set on each call, because a RecyclerView cannot share one layout
        // manager between calls.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                // Each call replaces the adapter, so the earlier selection is lost. selectAt(0)
                // then marks the first item without saving it or notifying the listener, which
                // requires at least one item. Callers restore the stored choice through
                // loadFromPrefs afterwards.
                adapter = new ItemAdapter(getContext(), prefKey, prefsName, defaultValue,
                        itemWidth, itemHeight, selectedWidth, false) ;
        adapter.listener = listener;

        adapter.setLabel(valueText);
        adapter.setItems(items);
        adapter.selectAt(0);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The screen height is converted from pixels to dp, capped at 230 and shared among the
        // items. For example, 1920 px at density 3 is 640 dp, capped to 230, so 4 items get 57
        // each. An empty list gets 48.
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        int h = ScreenUtils.getScreenMetrics().heightPixels;
        int dpHeight = (int) (h / metrics.density);

        int usefullHeight = Math.min(dpHeight,230);

        int paddingSpace = items.size() == 0?  48 :
                usefullHeight / items.size();

        if (paddingSpace > 75) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // The null check covers calls made before the constructor has looked up the list.
        if (recyclerView != null)
            recyclerView.setEnabled(enable);
    }
}
