/*
 * Tests the pattern lock that appears when the app returns from the background. mainWithPattern
 * logs in, builds the main screen with a fresh foreground watcher and stores pattern 1235. away
 * pauses and stops the screen, moves the stored leave time back and restarts it. draw feeds touch
 * events across the lock pad. A return after 30 seconds opens nothing, and one after 61 seconds
 * opens the verify screen with type 2, where a wrong pattern shows an error and the stored one
 * finishes the screen; forgetting the pattern logs out.
 */
package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.account.Steps.click;
import static com.dravolio.enterprise.AppDriver.nextIntent;
import static com.dravolio.enterprise.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ForegroundCallbacks;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.user.GestureLockVerifyActivity;
import com.dravolio.enterprise.activity.user.LoginActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 5: the pattern lock on returning to the app. */
public class GestureLockTest extends AppTest {

    /**
     * Logs in, opens the main screen and stores a pattern; the foreground watch starts with the main
     * screen (it is kept in a static, so a fresh one is made for this test's application).
     */
    private static ActivityController<MainActivity> mainWithPattern() throws Exception {
        // Steps.loginToMain(0) returns the main-screen intent without starting the screen, so the
        // watcher can be reset before the screen is built.
        Intent intent = Steps.loginToMain(0);
        Field instance = ForegroundCallbacks.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() runs the screen through create, start and resume, so the watcher is in place
        // before the first away call.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The pattern is stored after setup, so only later returns are checked against 1235.
        Config.setLocalPwd("1235");
        return main;
    }

    /**
     * The user leaves the app for a while and comes back (the app reads the real clock, so the
     * time it stored on leaving is moved back by that while).
     */
    private static void away(ActivityController<MainActivity> main, Duration time) {
        main.pause().stop();
        // Stopping stores the leave time; moving it back by the duration makes the restart look
        // that much later without the test waiting.
        Config.setDestoryTime(Config.GetDestoryTime() - time.toMillis());
        main.restart().resume();
        // Runs the main-thread work the restart posted, so any lock screen it starts has started
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws through the pad's points (1-9, row by row). */
    private static void draw(GestureLockVerifyActivity lock, String pattern) {
        // The pad is the first child of the first child of the gesture container.
        View pad = ((ViewGroup) ((ViewGroup) lock.findViewById(R.id.fl_gesture_container)).getChildAt(0)).getChildAt(0);
        // A cell is a third of the pad's shorter side; for example, a 900x1200 pad gives cells of
        // 300.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        // A cell size of zero means the pad was never laid out, and every touch would land at the
        // same corner.
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the pattern, so the last point is sent twice: once as a move
        // and once as the up event.
        for (int i = 0; i <= pattern.length(); i++) {
            // Maps the characters '1' to '9' onto 0 to 8; Math.min holds the index at the last
            // character on the extra step.
            int p = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
            // Point p is at column p % 3 and row p / 3, at the centre of its cell inside the
            // centred 3x3 grid; on a 900x1200 pad, '5' (p = 4) gives x = 0 + 300 * 1.5 = 450 and y
            // = 150 + 450 = 600.
            float x = (pad.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f);
            float y = (pad.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f);
            // The first event presses down, the extra last one lifts, and every event in between
            // moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time and are spaced 50 ms apart.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returningAfterAMinuteAsksForThePattern() throws Exception {
        ActivityController<MainActivity> main = mainWithPattern();

        away(main, Duration.ofSeconds(30));
        // Thirty seconds away starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 61 seconds is past the one-minute limit that the test name gives.
        away(main, Duration.ofSeconds(61));
        Intent intent = nextIntent();
        assertEquals(GestureLockVerifyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", -1));
        GestureLockVerifyActivity lock = Robolectric.buildActivity(GestureLockVerifyActivity.class, intent).setup().get();

        // 1478 is not the stored 1235, so the tip shows the error and the lock stays open.
        draw(lock, "1478");
        assertEquals("手势密码错误，请重新绘制", ((TextView) lock.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(lock.isFinishing());
        // Advances the main looper clock by 1400 ms, so work delayed after the failed attempt runs
        // before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));

        long left = Config.GetDestoryTime();
        draw(lock, "1235");
        assertTrue(lock.isFinishing());
        // Unlocking stores a newer leave time than the one read before the draw.
        assertTrue(Config.GetDestoryTime() > left); // unlocking counts as being back
        assertFalse(StringUtils.isEmpty(Config.getToken()));
    }

    @Test
    public void forgottenPatternLogsOut() throws Exception {
        ActivityController<MainActivity> main = mainWithPattern();
        String token = Config.getToken();
        away(main, Duration.ofMinutes(5));
        // Five minutes away starts the lock screen, which is built from the intent the app
        // started.
        GestureLockVerifyActivity lock = Robolectric.buildActivity(GestureLockVerifyActivity.class, nextIntent()).setup().get();

        click(lock, R.id.tv_forget);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("重新登录", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The positive button of the forget dialog logs out, sending the session token and
        // clearing it locally.
        click(dialog.getActionButton(DialogAction.POSITIVE));
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(token, server().last("users/logout").get("token"));
        assertTrue(StringUtils.isEmpty(Config.getToken()));
    }
}
