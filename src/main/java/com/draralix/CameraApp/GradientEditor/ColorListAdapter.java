/*
 * Displays a palette's color stops as draggable rows and keeps a gradient preview in step with
 * them. The rows come from a list of (id, color) pairs. Each bind paints its row, sets a black or
 * white hex label, and redraws the preview from every color in the list. Clicking a row opens a
 * color picker, and a picked color replaces that row's pair, keeping its id. All rows are then
 * rebound and the unsaved flag is raised; other classes read and reset this flag.
 */
package com.draralix.CameraApp.GradientEditor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.woxthebox.draglistview.DragItemAdapter;
import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;

/**
 * Each entry is cast to Pair<Long, Integer>, where first is the item id returned by getUniqueItemId() and second is the
 * ARGB color. The unsaved flag is set on picker edits and cleared by callers.
 */
class ColorListAdapter extends DragItemAdapter {

    private boolean unsavedChanges = false;

    /**
     * Reads the second of each pair in list order, so stops [(0, red), (3, blue)] give [red,
     * blue]; the preview and the save button both use this array.
     */
    public int[] getColors() {
        int[] colors = new int[mItemList.size()];
        for (int i = 0; i < this.mItemList.size(); i++) {
            colors[i] = ((Pair<Long, Integer>) this.mItemList.get(i)).second;
        }
        return colors;
    }

    public boolean hasUnsavedChanges() {
        return unsavedChanges;
    }

    /**
     * Calls the base bind first and records the row's position for the click handler. It tags the
     * row view with its pair, and the fragment's swipe handler reads that tag back.
     */
    public void bindColorViewHolder(ColorViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        int color = ((Pair<Long, Integer>) mItemList.get(position)).second;
        // Shifts out the 8-bit channels, so 0xFF3366CC gives red 51, green 102 and blue 204.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        holder.position = position;
        // Integer.toHexString drops leading zeros, so 0xFF3366CC shows as "#ff3366cc" but
        // 0x0000FF00 shows as "#ff00".
        String hex = "#" + Integer.toHexString(color);
        holder.hexLabel.setText(hex);
        // Pick a white or black label depending on how dark the color is; mostly transparent colors count as mid-grey
        int errorMarginForReadableContrast = 136;
        int alpha = 0xFF & (color >> 24);
        // The label uses the mean of the three channels. For 51, 102 and 204 the mean is 119,
        // which is below 136, so the label is white. Alpha below 128 forces the value to 0x90
        // (144), which gives black.
        int darkVal = (red + green + blue) / 3;
        if (alpha < 128)
            darkVal = 0x90;
        if (darkVal < errorMarginForReadableContrast)
            holder.hexLabel.setTextColor(Color.WHITE);
        else
            holder.hexLabel.setTextColor(Color.BLACK);

        holder.colorLayout.setBackgroundColor(color);
        holder.itemView.setTag(mItemList.get(position));

        // Rebuilt on every bind from all colors, so after an edit or reorder the preview follows
        // once the rows are rebound.
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(getColors());
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(0, Color.BLACK);
        gradientView.setImageDrawable(gd);
    }

    /**
     * Preview image owned by the fragment and repainted by each bind.
     */
    private ImageView gradientView;

    public void setUnsavedChanges(boolean unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
    }

    private int itemLayoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;

    /**
     * The layout id, drag handle id and long-press flag are kept for onCreateViewHolder and for
     * ColorViewHolder's constructor.
     */
    ColorListAdapter(ArrayList<Pair<Long, Integer>> listItems, int itemLayoutId, int dragHandleId, boolean dragOnLongPress, ImageView gradientView) {

        this.itemLayoutId = itemLayoutId;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.gradientView = gradientView;
        setItemList(listItems);
    }

    /**
     * Both bind overloads cast the holder to ColorViewHolder, which onCreateViewHolder always
     * creates.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {

        return ((Pair<Long, Integer>) this.mItemList.get(position)).first;
    }

    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    class ColorViewHolder extends DragItemAdapter.ViewHolder {
        TextView hexLabel;
        LinearLayout colorLayout;
        /**
         * Used by the picker callback to know which pair to replace.
         */
        int position;

        ColorViewHolder(View v) {
            super(v, ColorListAdapter.this.dragHandleId, ColorListAdapter.this.dragOnLongPress);
            hexLabel = (TextView) v.findViewById(R.id.text);
            colorLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }

        @Override
        public void onItemClicked(View v) {
            int color;
            // A moved row is not bound again, so its place is read from the list at each click.
            position = getAdapterPosition();
            try {
                // If the row has left the list, get throws, and the click is logged and ignored.
                color = ((Pair<Long, Integer>) ColorListAdapter.this.mItemList.get(position)).second;
            } catch (Exception e) {
                String str = "Position = " + position + " mItemList size " + ColorListAdapter.this.mItemList.size();
                AnalyticsLogger.logException(e, str);
                return;
            }
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
            builder.setDialogType(ColorPickerDialog.TYPE_CUSTOM);
            builder.setAllowPresets(false);
            builder.setDialogId(colorLayout.getId());
            builder.setColor(color);
            builder.setShowAlphaSlider(true);
            ColorPickerDialog dialog = builder.create();
            dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                @Override
                public void onColorSelected(int dialogId, int pickedColor) {
                    colorLayout.setBackgroundColor(pickedColor);
                    try {
                        // The replacement pair keeps the stop's id.
                        ColorListAdapter.this.mItemList.set(position, new Pair<>(((Pair<Long, Integer>) ColorListAdapter.this.mItemList.get(position)).first, pickedColor));
                    } catch (Exception ex) {
                        AnalyticsLogger.recordException(ex);
                        return;
                    }
                    ColorListAdapter.this.notifyDataSetChanged();
                    unsavedChanges = true;
                }

                @Override
                public void onDialogDismissed(int dialogId) {

                }
            });
            // The row view's context must be a FragmentActivity, otherwise this cast throws.
            dialog.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "Color picker");

        }

        @Override
        public boolean onItemLongClicked(View v) {
           return  true;
        }
    }
}
