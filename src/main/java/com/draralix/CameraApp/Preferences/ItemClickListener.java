/*
 * Handles a tap on a tile's image. The lock state is checked again at tap time, so a locked item
 * goes to the listener's onLockClick and any other item is selected through the adapter. The
 * adapter's listener must be non-null here.
 */
package com.draralix.CameraApp.Preferences;

import android.view.View;

import com.draralix.CameraApp.AnalyticsLogger;

class ItemClickListener implements View.OnClickListener{
    final ItemAdapter itemAdapter;
    final ListItem item;

    ItemClickListener(ItemAdapter itemAdapter, int position, ListItem item){
        this.itemAdapter = itemAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        AnalyticsLogger.setCustomString("LastClick","imageView");

        if (itemAdapter.listener.isLocked(item,
                itemAdapter.items.size()))
            itemAdapter.listener.onLockClick(item);
        else
            itemAdapter.selectItem(item);
    }
}
