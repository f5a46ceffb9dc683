package com.dravolio.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.dravolio.enterprise.activity.ForegroundCallbacks;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import razerdp.basepopup.BasePopupInitializer;
import razerdp.basepopup.BasePopupSDK;

/**
 * Base of the app's tests. Robolectric gives each test a new application, but the app keeps
 * some state in statics (the preferences Config caches, the event bus, the open screens, the
 * foreground watcher, the last tap, BasePopup's application): each test starts them afresh, as a
 * new process would, with the stand-in holding the seeded account alone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetAppState() throws Exception {
        AppDriver.server().reset(); // also points the app at the stand-in before Config and AppApi load
        // Config caches the preferences object in a static. Nulling it first makes
        // getSharedPreferences fetch this test's application's preferences, and only then is the
        // editor taken from them.
        Config.SHARE_PREFERENCE = null;
        Config.editor = Config.getSharedPreferences().edit();
        clear(RxBus.class, "defaultInstance");
        BaseActivity.mActivities.clear();
        clear(ForegroundCallbacks.class, "instance");
        clear(ToolUtils.class, "lastClickTime");
        // BasePopup keeps the first application its provider saw; the manifest's provider meets it set
        clear(BasePopupSDK.class, "mApplicationContext");
        Robolectric.setupContentProvider(BasePopupInitializer.class);
    }

    /** Lets replies still on their way land, then closes the screens a test left open. */
    @After
    public void closeScreens() throws Exception {
        // Replies running on other threads get time to arrive. The idle then runs the callbacks
        // they posted, before the screens are torn down.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
        instrumentation.setAccessible(true);
        // The loop walks a copy, so destroying a screen cannot disturb it even if that changes the
        // list.
        for (Activity screen : new ArrayList<>(BaseActivity.mActivities)) {
            if (!screen.isDestroyed()) {
                ((Instrumentation) instrumentation.get(screen)).callActivityOnDestroy(screen);
            }
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A long field cannot be set to null (Field.set throws), so it goes back to 0L. Every
        // other field goes back to null.
        field.set(null, field.getType() == long.class ? (Object) 0L : null);
    }
}
