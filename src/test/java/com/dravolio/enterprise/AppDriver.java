package com.dravolio.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.activity.LaunchActivity;
import com.dravolio.enterprise.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Drives the app as a user does: the server stand-in, the launcher's start, waiting for the
 * main thread, and reading what a screen shows.
 */
public final class AppDriver {
    /** The seeded account of stubs/server/account.json. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static ApiServer server;

    private AppDriver() {
    }

    /** The API stand-in, started once; the app is pointed at it before AppApi loads. */
    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("landlord.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** Runs the steps while the stand-in holds its answers back, as a slow network would. */
    public static void whileServerWaits(Runnable steps) {
        synchronized (server()) {
            steps.run();
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts LaunchActivity as the launcher does, agrees to the consent dialog when it shows,
     * lets the splash pass and returns the intent of the screen it opens.
     */
    public static Intent launch() {
        server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
        return nextIntent();
    }

    /** The intent of the next screen the app starts (waits for network replies). */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                30_000);
        return next[0];
    }

    /** Starts the next screen the app asks for and returns it. */
    public static <T extends Activity> T next() {
        return start(nextIntent());
    }

    /** Types into a text field. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps a view as a user does, more than a second after the last tap (the app drops quicker
     * ones; its guard reads the test's clock, see robolectric.properties).
     */
    public static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps row {@code position} of a list once its rows are laid out. */
    public static void clickRow(RecyclerView list, int position) {
        waitUntil(() -> list.getChildCount() > position, 30_000);
        click(list.getChildAt(position));
    }

    /** The text of the last toast (the app's own toast view or a plain one), or null. */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView text = view == null ? null : view.findViewById(R.id.tv_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Logs in from the start as a user does, with the seeded account, choosing its first company. */
    public static MainActivity login() {
        Activity login = start(launch());
        type(login, R.id.et_login_name, PHONE);
        type(login, R.id.et_login_pwd, PASSWORD);
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login, R.id.btn_login);
        Activity companies = next();
        clickRow(companies.findViewById(R.id.rv_companies), 0);
        MainActivity main = next();
        TextView bill = main.findViewById(R.id.tv_bill);
        waitUntil(() -> bill.getText().length() > 0, 30_000); // this company has been heard from, so server().table() is its own
        return main;
    }

    /** Starts the activity an intent names and returns it once it is resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
