/*
 * Click listener that zeroes every filter slider of its controller through resetFilterSeekbars.
 */
package com.draralix.CameraApp;

import android.view.View;

class ResetFiltersListener implements View.OnClickListener {
    final CameraScreenController owner;

    ResetFiltersListener(CameraScreenController owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.resetFilterSeekbars();
    }
}
