package com.draralix.CameraApp.GradientEditor;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.d_2;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.f_2;
import com.jaredrummler.android.colorpicker.g_2;
import com.woxthebox.draglistview.c_2;
import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;

/**
 * Each entry is cast to b_2<Long, Integer>, where a is the item id returned by u() and b is the
 * ARGB color. The unsaved flag is set on picker edits and cleared by callers.
 */
class ColorListAdapter extends c_2 {

    private boolean unsavedChanges = false;

    /**
     * Colors come out in current list order, so reordering stops reorders the gradient. An empty
     * list gives an empty array.
     */
    public int[] getColors() {
        int[] colors = new int[f.size()];
        for (int i = 0; i < this.f.size(); i++) {
            colors[i] = ((b.h.h.b_2<Long, Integer>) this.f.get(i)).b;
        }
        return colors;
    }

    public boolean hasUnsavedChanges() {
        return unsavedChanges;
    }

    public void bindColorViewHolder(ColorViewHolder holder, final int position) {
        super.j(holder, position);

        int color = ((b.h.h.b_2<Long, Integer>) f.get(position)).b;
        // Splits the ARGB int into channels. For example, 0xFF336699 gives red 51, green 102, blue
        // 153.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        holder.position = position;
        // toHexString drops leading zeros, so 0x00FF0000 shows as "#ff0000" with no alpha digits.
        String hex = "#" + Integer.toHexString(color);
        holder.hexLabel.setText(hex);
        // Pick a white or black label depending on how dark the color is; mostly transparent colors count as mid-grey
        int errorMarginForReadableContrast = 136;
        int a = 0xFF & (color >> 24);
        // For example, (51 + 102 + 153) / 3 = 102 is below 136, so the label is white. Any alpha
        // below 128 forces 0x90 (144), which gives a black label.
        int darkVal = (red + green + blue) / 3;
        if (a < 128)
            darkVal = 0x90;
        if (darkVal < errorMarginForReadableContrast)
            holder.hexLabel.setTextColor(0xFFFFFFFF);
        else
            holder.hexLabel.setTextColor(0xFF000000);

        holder.colorLayout.setBackgroundColor(color);
        holder.a.setTag(f.get(position));

        // The shared preview is rebuilt from every color on each row bind.
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(getColors());
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(0, 0xFF000000);
        gradientView.setImageDrawable(gd);
    }

    private ImageView gradientView;

    public void setUnsavedChanges(boolean unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
    }

    private int itemLayoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;

    ColorListAdapter(ArrayList<b.h.h.b_2<Long, Integer>> listItems, int itemLayoutId, int dragHandleId, boolean dragOnLongPress, ImageView gradientView) {

        this.itemLayoutId = itemLayoutId;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.gradientView = gradientView;
        A(listItems);
    }

    @Override
    public void j(RecyclerView.x holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.x k(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public long u(int position) {

        // The id is the pair's first value, not the adapter position.
        return ((b.h.h.b_2<Long, Integer>) this.f.get(position)).a;
    }

    @Override
    public void j(c_2.b_2 holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    class ColorViewHolder extends c_2.b_2 {
        TextView hexLabel;
        LinearLayout colorLayout;
        int position;

        ColorViewHolder(View v) {
            super(v, ColorListAdapter.this.dragHandleId, ColorListAdapter.this.dragOnLongPress);
            hexLabel = (TextView) v.findViewById(R.id.text);
            colorLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }

        @Override
        public void z(View v) {
            int color;
            try {
                // position is the one stored at the last bind. If the list has shrunk since, get
                // throws, and the click is logged and ignored.
                color = ((b.h.h.b_2<Long, Integer>) ColorListAdapter.this.f.get(position)).b;
            } catch (Exception e) {
                String str = "Position = " + position + " mItemList size " + ColorListAdapter.this.f.size();
                try {
                    com.google.firebase.crashlytics.c_2.a().c(str);
                } catch (Exception ex) {
                }
                AnalyticsLogger.recordException(e);
                return;
            }
            f_2.j builder = f_2.Y0();
            builder.e(0);
            builder.b(false);
            builder.d(colorLayout.getId());
            builder.c(color);
            builder.f(true);
            f_2 dialog = builder.a();
            dialog.a1(new g_2() {
                @Override
                public void C(int dialogId, int pickedColor) {
                    colorLayout.setBackgroundColor(pickedColor);
                    try {
                        // The replacement pair takes the position as its id, so the earlier id is
                        // not kept.
                        ColorListAdapter.this.f.set(position, new b.h.h.b_2<>((long) position, pickedColor));
                    } catch (Exception ex) {
                        AnalyticsLogger.recordException(ex);
                        return;
                    }
                    ColorListAdapter.this.e();
                    // This is reached only when the set above succeeded, so a failed update never
                    // marks changes.
                    unsavedChanges = true;
                }

                @Override
                public void o(int dialogId) {

                }
            });
            // The row view's context must be a d_2, otherwise this cast throws.
            dialog.R0(((d_2) v.getContext()).s(), "Color picker");

        }

        @Override
        public boolean A(View v) {
           return  true;
        }
    }
}
