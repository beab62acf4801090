/*
 * Dialog click listener: any button records "done_first_time" as true through the supplied editor.
 * It then schedules the owner's what's-new display 150 ms later, on a Handler bound to the current
 * thread's looper.
 */
package com.draralix.CameraApp;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

class FirstRunDialogListener implements DialogInterface.OnClickListener {
    final MainMenu owner;
    final SharedPreferences.Editor edit;
    FirstRunDialogListener(MainMenu owner, SharedPreferences.Editor edit) {

        this.owner = owner;

        this.edit = edit;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        edit.putBoolean("done_first_time", true);
        edit.apply();
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                owner.showWhatsNew();
            }
        }, 150);


    }
}
