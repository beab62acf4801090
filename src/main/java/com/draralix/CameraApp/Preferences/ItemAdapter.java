/*
 * An adapter that shows a list of ListItem objects as image tiles and keeps one of them as the
 * selection, stored by title in SharedPreferences. Binding draws either an icon or a palette
 * gradient, highlights the selected tile, and shows a lock icon when the listener reports the item
 * as locked. Binding also attaches the click listeners that lead to selectItem or onLockClick.
 * selectItem and selectByKey save the title, update the label and notify the listener. Items and
 * the listener must be set before the RecyclerView binds, because getItemCount and
 * onBindViewHolder use them without null checks.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralix.android.MysticCamera.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    List<ListItem> items;
    /**
     * Binding compares this by reference, while selectItem compares it by index.
     */
    private ListItem selectedItem;

    private GradientDrawable background = new GradientDrawable();

    ListItem.ItemCallback listener = null;

    private int itemWidth = 0;
    private int itemHeight= 0;
    private int selectedWidth = 0;

    private String prefKey;
    private String prefsName;
    private String defaultValue;
    private TextView selectedLabel;
    private Context context;

    /**
     * w, h and s are in dp and are scaled by the display density in ItemHolder.
     */
    ItemAdapter(Context context, String key, String name,
                String defaultKey,
                int w,
                int h,
                int s,
                boolean skipLocked) {

        this.context = context;

        this.prefKey  = key;
        this.prefsName = name;
        this.defaultValue = defaultKey;

        background.setColor(0x80808080);
        background.setStroke(4, 0x80aaaaaa);

        itemWidth = w;
        itemHeight = h;
        selectedWidth = s;
    }


    public class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        FrameLayout selectedFrame;
        ImageView settingsIcon;
        TextView titleView;
        ImageView lockIcon;
        GradientDrawable colorDrawable;

        public ItemHolder(View view) {

            super(view);

            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

            imageView = (ImageView)view.findViewById(R.id.idProductImage);
            titleView = (TextView)view.findViewById(R.id.idItemTitle);
            lockIcon = (ImageView)view.findViewById(R.id.idItemLock);

            DisplayMetrics metrics = view.getResources().getDisplayMetrics();

            settingsIcon = (ImageView)view.findViewById(R.id.idHasSettings);

            selectedFrame = (FrameLayout) view.findViewById(R.id.thumb_selected);
            // Example: with a selectedWidth of 52 at density 2, the frame is 104 px around a 96 px
            // image, leaving a visible highlight border.
            selectedFrame.getLayoutParams().width = (int)(selectedWidth * metrics.density);

            imageView.getLayoutParams().height = (int)(itemHeight * metrics.density);
            imageView.getLayoutParams().width = (int)(itemWidth * metrics.density);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int _position) {
        ItemHolder holder = (ItemHolder)_holder;

        final int position = holder.getAdapterPosition();
        final ListItem item = items.get(position);

        // An icon of -1 means the item has no drawable resource, so the palette gradient is drawn
        // instead. If neither is present, the recycled image view keeps its previous content.
        if (item.getIcon() != -1) {
            holder.imageView.setImageResource(items.get(position).getIcon());
            holder.imageView.setPadding(10, 10, 10, 10);
        }
        else if (item.palette != null) {
            holder.colorDrawable = new GradientDrawable();
            holder.colorDrawable.setColors(item.palette.getColors());
            holder.colorDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            holder.colorDrawable.setShape(GradientDrawable.RECTANGLE);
            holder.colorDrawable.setStroke(0,Color.BLACK);

            holder.imageView.setImageDrawable(holder.colorDrawable);
        }

        // Reference equality means that after the list is rebuilt, no tile is highlighted until
        // the selection points at an object in the new list.
        if (item == this.selectedItem) {
            holder.selectedFrame.setBackgroundColor(context.getResources().getColor(
                    R.color.light_trans_grey));

            holder.settingsIcon.setVisibility(View.GONE);
        }
        else {
            holder.selectedFrame.setBackgroundColor(
                    context.getResources().getColor(android.R.color.transparent));

            holder.settingsIcon.setVisibility(View.GONE);
        }
        holder.selectedFrame.invalidate();

        // The palette name is only displayed. saveSelection and selectByKey always use getTitle,
        // so the stored key is the item title.
        if (item.palette != null && item.palette.getName() != null)
            holder.titleView.setText(item.palette.getName());
        else
            holder.titleView.setText(item.getTitle());

        // The listener is called here without a null check, so it must be set before binding. It
        // receives the item and the total item count.
        if (listener.isLocked(item,items.size())) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setOnClickListener(null);
            holder.lockIcon.setOnClickListener(new LockClickListener(this, position, item));
        }

        else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.lockIcon.setOnClickListener(null);
        }

        holder.imageView.setOnClickListener(null);
        holder.imageView.setOnClickListener(new ItemClickListener(this, position, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_item, parent, false);

        return new ItemHolder(view);
    }

    /**
     * Requires a non-null selectedItem. The title is written with apply(), so the write is
     * asynchronous.
     */
    private void saveSelection() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(prefKey, selectedItem.getTitle());
        editor.apply();
    }

    /**
     * If the read throws, for example because the key holds a non-string value, the default is
     * used. If the stored title is no longer in the list, the default is tried. If that also
     * misses, the current selection stays and nothing is saved.
     */
    public void loadSelection(){
        String older=defaultValue;
        try {
            older = getPreferences().getString(prefKey,defaultValue);
        }catch (Exception e){

        }
        if (!selectByKey(older))
            selectByKey(defaultValue);
    }

    private SharedPreferences getPreferences(){
        if (prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(context);

        return context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * Picking the index that is already selected returns at once, without saving or notifying.
     * Otherwise, for example moving from index 2 to index 5, it redraws row 2, stores the new
     * item, saves it, notifies the listener and redraws row 5.
     */
    public void selectItem(ListItem _item){

        if (selectedItem != null) {
            if (selectedItem.getIndex() == _item.getIndex()) {
                return;
            }

            notifyItemChanged(selectedItem.getIndex());
        }

        selectedItem = _item;
        if (selectedLabel != null)
            selectedLabel.setText(": " + _item.getTitle());

        saveSelection();
        if (listener != null)
            listener.onItemSelected(_item);

        notifyItemChanged(selectedItem.getIndex());
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    /**
     * Only sets the field. It does not save, update the label, notify the listener or redraw, and
     * an index outside the list throws.
     */
    public void selectAt(int index) {
        selectedItem = items.get(index);
    }
    /**
     * A null id assigns each item in turn, and equals(null) is false for every title, so the loop
     * ends with the last item selected, returns false and saves nothing. A match saves and
     * notifies but does not redraw rows, so callers must notify the adapter themselves.
     */
    public boolean selectByKey(String id){
        for (ListItem item : items) {
            if (id == null)
                selectedItem = item;

            if (item.getTitle().equals(id)) {
                selectedItem = item;

                if (selectedLabel != null)
                    selectedLabel.setText(": " + item.getTitle());

                saveSelection();
                if (listener != null)
                    listener.onItemSelected(item);

                return true;
            }
        }

        return false;
    }

    /**
     * The caller has already rebuilt the list with the new entry in it, so the entry is only
     * selected here; adding it again would show it twice.
     */
    public void addItem(String title) {
        selectByKey(title);
    }

    public void setLabel(TextView label) {
        selectedLabel = label;
    }
}
