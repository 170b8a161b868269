package com.ixvarex.utilis;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers for the app's dialogs.
 */
public class UtilsUI {
    /**
     * Paints the status bar behind a full-screen dialog black; before Lollipop the platform draws
     * it and nothing changes.
     */
    public static void fixDialogStatusBarColorDark(Window window) {
        if (window != null && UtilsInfo.hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }
}
