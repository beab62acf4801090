/*
 * Handles a tap on a tile's lock icon by passing the item to the adapter listener's onLockClick;
 * the selection is not changed. The tap is recorded first. With no listener set, the tap only
 * records the click.
 */
package com.draralix.CameraApp.Preferences;

import android.view.View;

import com.draralix.CameraApp.AnalyticsLogger;

class LockClickListener implements View.OnClickListener{
    final ItemAdapter itemAdapter;
    final ListItem item;

    LockClickListener(ItemAdapter itemAdapter, int position, ListItem item){
        this.itemAdapter = itemAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        AnalyticsLogger.setCustomString("LastClick","On lock");

        if (itemAdapter.listener != null)
            itemAdapter.listener.onLockClick(item);
    }
}
