package com.dravolio.enterprise;

import com.dravolio.enterprise.activity.ForegroundCallbacks;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric gives each test a new application, but the app keeps
 * some state in statics (the preferences Config caches, the event bus, the open screens, the
 * foreground watcher): each test starts them afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetAppState() throws Exception {
        AppDriver.server(); // points the app at the stand-in before Config and AppApi load
        Config.SHARE_PREFERENCE = null;
        Config.editor = Config.getSharedPreferences().edit();
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BaseActivity.mActivities.clear();
        Field foreground = ForegroundCallbacks.class.getDeclaredField("instance");
        foreground.setAccessible(true);
        foreground.set(null, null);
    }
}
