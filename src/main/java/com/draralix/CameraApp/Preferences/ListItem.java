package com.draralix.CameraApp.Preferences;

import com.draralix.CameraApp.PaletteList;

/**
 * One entry of a Horizontal_items strip or a Loop_Items button: a palette, or a title with an icon
 * and a key.
 */
public class ListItem {

    public interface ItemCallback {
        boolean isLocked(ListItem item, int count);

        void onItemSelected(ListItem item);

        void onLockClick(ListItem item);
    }

    public PaletteList.Palette palette;
    private String title;
    private int icon;
    private int index;
    private String key;

    /** A palette entry has no icon; it is drawn as its colour gradient. */
    public ListItem(PaletteList.Palette palette) {
        this.palette = palette;
        this.title = palette.getName();
        this.icon = -1;
    }

    public ListItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
