/*
 * A single button that steps through a list of options on each tap. It shows the current option's
 * icon and title, and stores the option's key as a string in SharedPreferences. The constructor
 * reads the key, file name, default and title from XML and inflates the layout. setItems builds
 * the items from parallel string-array resources and then restores the stored key. selectItem is
 * the only path that changes the selection: it updates the views, lets the listener check the
 * lock, and saves the key. cycleSelection feeds it the next key in the list.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Loop_Items extends LinearLayout implements PreferenceItem {
    private TextView descriptionView;
    private TextView titleView;
    private ImageView mainButton;
    private ImageView lockIcon;

    private String prefKey = "";
    /**
     * Holds the key of the current option; it is empty before the first selection. selectItem uses
     * it to skip repeated selections.
     */
    String selectedValue = "";
    private String defaultValue = "";

    ListItem.ItemCallback listener = null;

    String prefsName;
    List<ListItem> items;

    @Override
    public void resetToDefault() {
        selectItem(defaultValue);
    }
    @Override
    public void loadFromPrefs() {
        // Before setItems, items is null and selectItem returns true without doing anything, so
        // nothing is loaded. A read that throws falls back to the default. A stored key missing
        // from the list also falls back to the default.
        String older=defaultValue;
        try {
            older = getPreferences().getString(prefKey,defaultValue);
        } catch (Exception e) {

        }
        if (!selectItem(older))
            selectItem(defaultValue);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void release() { }

    public Loop_Items (Context context, AttributeSet _attrs) {
        super(context, _attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                _attrs,
                R.styleable.LoopItem,
                0, 0);
        String title;
        try {
            prefKey  = a.getString(R.styleable.LoopItem_loopKey);
            prefsName = a.getString(R.styleable.LoopItem_loopPrefs);
            defaultValue = a.getString(R.styleable.LoopItem_loopDefaultValue);
            title = a.getString(R.styleable.LoopItem_loopTitle);
        } finally {
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup)inflater.inflate
                (R.layout.custom_loop_items, this);

        lockIcon  = (ImageView) findViewById(R.id.idItemLock);
        lockIcon.setVisibility(View.GONE);

        descriptionView  = (TextView) layout.findViewById(R.id.id_description);
        titleView  = (TextView) layout.findViewById(R.id.id_title);
        titleView.setText(title);

        mainButton = (ImageView) layout.findViewById(R.id.idMainButton);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.setCustomString("LastClick","idMainButton");

                // Each tap advances one option through the shared static method.
                cycleSelection(Loop_Items.this);
            }
        });

        Button settingsButton = (Button) layout.findViewById(R.id.LockButton);

    }
    /**
     * A static field, so the missing-list report is sent at most once for all instances while the
     * class stays loaded.
     */
    static  boolean nullWarned = false;
    /**
     * Example: with keys a, b and c, a current b gives c. A current c ends the loop with next
     * still true, so it wraps to a. A current key not in the list leaves next false, so the
     * default is selected.
     */
    static void cycleSelection(Loop_Items view){
        if (view.items != null) {
            boolean next = false;
            for (ListItem candidate: view.items) {
                if (next) {
                    view.selectItem(candidate.getKey());
                    return;
                }

                if (candidate.getKey().equals(view.selectedValue))
                    next = true;
            }
            if (next) {
                view.selectItem(view.items.get(0).getKey());
                return;
            }

            view.selectItem(view.defaultValue);
        }
        else {
            if (!nullWarned) {
                nullWarned = true;
                AnalyticsLogger.recordException(new NullPointerException(
                        "Null list:" + view.prefKey));
            }
        }
    }

    private SharedPreferences getPreferences(){
        if (prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());

        return getContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * The keys array serves both as the list of entries and as the lookup table, so every entry
     * appears in resource order.
     */
    public void setItemsFromResources(Context context,
                                      int keysResID,
                                      int titlesResId, int iconsResId ,
                                      ListItem.ItemCallback listener){
        String[] keys = context.getResources().getStringArray(keysResID);

        setItems(context, Arrays.asList(keys),
                keysResID, titlesResId,  iconsResId, listener);
    }

    public void setItems(Context context,
                         List<String> items,
                         int keysResID,
                         int titlesResId, int iconsResId ,
                         ListItem.ItemCallback listener) {

        // A null list hides the control and leaves the current items and selection unchanged.
        if (items == null) {
            this.setVisibility(View.GONE);
            return;
        }

        this.setVisibility(View.VISIBLE);
        ArrayList<ListItem> itemlist = new ArrayList<>();
        int position = 0;
        String[] ids = context.getResources().getStringArray(keysResID);
        String[] titles = context.getResources().getStringArray(titlesResId);
        String[] icons = context.getResources().getStringArray(iconsResId);
        this.listener = listener;

        // Each entry is looked up in ids. An entry that is not found uses its own position
        // instead, so the title, icon and key at that position are used. Example: for entries x
        // and b with ids a, b, c, x becomes key a, and b becomes key b. All three arrays must be
        // at least as long as the entry list.
        for (String s:items) {
            int itemIndex = -1;
            for (int i =0; i < ids.length; i++) {
                if (ids[i].equals(s)) {
                    itemIndex = i;
                    break;
                }
            }
            if (itemIndex == -1)
                itemIndex = position;

            position++;

            // With a null type, each icons entry must name its resource type as well as its name.
            // getIdentifier returns 0 when no such resource exists.
            int iconId = context.getResources().
                    getIdentifier(icons[itemIndex], null,
                            context.getApplicationContext().getPackageName());

            ListItem item = new ListItem(titles[itemIndex], iconId);
            item.setKey(ids[itemIndex]);

            itemlist.add(item);
        }

        if (this.items != null)
            this.items.clear();

        this.items = itemlist;
        // If the stored key equals the current selectedValue, selectItem returns at once. The
        // icon, the title and the listener then keep their earlier state even though the list
        // changed.
        loadFromPrefs();
    }

    /**
     * Returns false only when no item has the key; a null list, a repeat key and a successful
     * change all return true. A locked item still becomes the selection and is saved; only the
     * callback differs, with onLockClick called instead of onItemSelected. With no listener, the
     * views and the stored value are updated silently.
     */
    public boolean selectItem(String key){

        if (this.items == null)
            return true;

        for (ListItem i:items)
            if (i.getKey().equals(key)) {
                if (selectedValue.equals(key))
                    return true;

                selectedValue = key;

                descriptionView.setText(i.getTitle());
                // Context.getDrawable needs API 21 and throws when the icon id is 0.
                mainButton.setImageDrawable(getContext().getDrawable
                        (i.getIcon()));

                if (listener != null)
                    if (listener.isLocked(i,items.size()))
                        listener.onLockClick(i);
                    else
                        listener.onItemSelected(i);

                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString(prefKey, selectedValue);
                editor.apply();

                return true;
            }

        return false;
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
    }
}
