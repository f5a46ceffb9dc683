package com.dravolio.enterprise.widgets.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity.
 */
public class StatusBarUtil {

    /**
     * @param color status bar colour
     * @param alpha how much to darken it, 0 (none) to 255 (black)
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // Each channel is scaled toward black, and the colour's own alpha is kept. For example,
        // alpha 112 keeps about 0.56, so red 200 becomes 112.
        float keep = 1 - alpha / 255f;
        int shown = Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5),
                (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
        // The translucent flag must be cleared and bar backgrounds drawn, or setStatusBarColor
        // shows no effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(shown);
    }
}
