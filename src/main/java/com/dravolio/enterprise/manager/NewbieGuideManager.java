/*
 * Shows a one-time guide dialog for a guide type and records in shared preferences, under a key
 * per type, that it was shown. Callers check isNeverShowed first, then build the manager with the
 * same type and call show.
 */
package com.dravolio.enterprise.manager;

import android.app.Activity;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.widgets.guide.NewbieGuide;

/**
 * 试用账号的新手引导，每种只显示一次：1002 编辑房间信息，1003 新增租约
 */
public class NewbieGuideManager {
    private static final int TYPE_ROOM_EDIT = 1002;
    private static final int TYPE_LEASE_ADD = 1003;

    private final Activity activity;
    private final int type;

    public NewbieGuideManager(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public static boolean isNeverShowed(int type) {
        // A key that was never written reads as false, so on a fresh install every type reports as
        // never shown.
        return !Config.getSharedPreferences().getBoolean(key(type), false);
    }

    /**
     * 显示即记为已显示
     */
    public void show() {
        NewbieGuide guide = new NewbieGuide(activity);
        if (type == TYPE_ROOM_EDIT) {
            guide.show(R.string.text_guide_room_title, R.string.text_guide_room_content, 0, 0);
        } else if (type == TYPE_LEASE_ADD) {
            guide.show(R.string.text_guide_lease_title, R.string.text_guide_lease_content, 0, 0);
        } else {
            // Unknown types show nothing and are not marked, so isNeverShowed stays true for them.
            return;
        }
        Config.getSharedPreferences().edit().putBoolean(key(type), true).apply();
    }

    private static String key(int type) {
        // For example, type 1002 gives the key newbieGuide1002.
        return "newbieGuide" + type;
    }
}
