package com.dravolio.enterprise.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** Steps the tenant-service, e-contract and smart-device tests share, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h760dp")
abstract class ServiceTest extends AppTest {
    /**
     * Milliseconds each wait allows before the test fails.
     */
    static final long WAIT = 30_000;

    static void tap(View view) {
        AppDriver.click(view);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the main screen's tile with the given title and returns the screen it opens. */
    static <T extends Activity> T tile(MainActivity main, int titleId) {
        clickText(main.findViewById(R.id.rv_bottom_pages), main.getString(titleId));
        return AppDriver.next();
    }

    /** Taps the first row of a list that shows the text, once it is there. */
    static void clickText(RecyclerView list, String text) {
        View[] row = new View[1];
        // The array lets the lambda hand the row out. The row is looked up on each poll because
        // the list may still be loading.
        AppDriver.waitUntil(() -> (row[0] = rowWith(list, text)) != null, WAIT);
        tap(row[0]);
    }

    static View rowWith(ViewGroup list, String text) {
        // Only the list's attached children are searched, so rows not laid out on this phone-sized
        // screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A number the stand-in holds (it keeps what JSON gave: Long, Double or Integer). */
    static int num(Object value) {
        // Fractions are truncated, so 2.0 gives 2.
        return ((Number) value).intValue();
    }

    static String today() {
        return java.time.LocalDate.now().toString();
    }

    /** Taps the top bar's right action (save, sure ...). */
    static void save(BaseActivity activity) {
        tap(activity.getRightView());
    }

    /** Starts the screen asked for with a result, lets the test use it, and hands its result back. */
    static <T extends Activity> void forResult(Activity from, java.util.function.Consumer<T> use) {
        Intent request = AppDriver.nextIntent();
        T screen = AppDriver.start(request);
        use.accept(screen);
        // The result is delivered by hand, and the main looper is idled so the caller has handled
        // it before the test goes on.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, once one shows. */
    static Dialog dialog() {
        // The latest dialog may already be dismissed, so this waits for one that is showing.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row showing the text in the list of the dialog on top. */
    static void pick(String text) {
        View root = dialog().getWindow().getDecorView();
        RecyclerView[] list = new RecyclerView[1];
        // The dialog's list is searched again on each poll, since its rows may bind later.
        AppDriver.waitUntil(() -> (list[0] = listWith(root, text)) != null, WAIT);
        clickText(list[0], text);
    }

    private static RecyclerView listWith(View view, String text) {
        // The search goes depth first and returns the first list that holds a row with the text.
        if (view instanceof RecyclerView && rowWith((RecyclerView) view, text) != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog on top. */
    static void confirm() {
        tap(((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE));
    }

    /** Waits until the screen shows the text somewhere. */
    static void waitText(Activity activity, String text) {
        AppDriver.waitUntil(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains(text), WAIT);
    }

    /** Waits for a toast with the text. */
    static void waitToast(String text) {
        try {
            AppDriver.waitUntil(() -> text.equals(AppDriver.lastToast()), WAIT);
        } catch (AssertionError e) {
            // Rethrown with the last toast, to show what appeared instead.
            throw new AssertionError("no toast " + text + ", last: " + AppDriver.lastToast());
        }
    }
}
