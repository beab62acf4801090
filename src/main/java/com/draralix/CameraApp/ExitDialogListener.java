/*
 * Dialog click listener that finishes the owning MainMenu, whichever button was pressed.
 */
package com.draralix.CameraApp;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainMenu owner;
    ExitDialogListener(MainMenu owner){
        this.owner = owner;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.owner.finish();
    }
}
