/*
 * Click handler that tags the last click in AnalyticsLogger, then asks the stored MainMenu to
 * start mode 4.
 */
package com.draralix.CameraApp;

import android.view.View;

class PaletteEditorClickListener implements View.OnClickListener {
    final MainMenu menu;

    PaletteEditorClickListener(EffectTabs effectTabs, MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.setCustomString("LastClick","OpenPaletteEditor");
        // palette editor mode
        menu.startMode(4);
    }

}
