package com.dravolio.enterprise.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.fragment.OtherBillAddFragment;
import com.dravolio.enterprise.widgets.dialog.LoadingDialog;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import razerdp.basepopup.BasePopupWindow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Steps the meter, fee and journal tests share: a seeded house, tiles, lists, dialogs, popups and keypads. */
final class Steps {
    static final long HOUSE = 900001, ROOM1 = 900002, ROOM2 = 900003;

    private Steps() {
    }

    /**
     * 阳光公寓, floor 1 with rooms 101 and 102, each with water (水费, 5 元, read from 100), as HouseArea stores them.
     * The stand-in lives as long as the test run, so the tables these jobs read are emptied first.
     */
    static void seedHouse() {
        for (String table : new String[]{"house", "room", "lease", "bill", "reserve", "reading", "finance"}) AppDriver.server().table(table).clear();
        AppDriver.server().table("house").add(row("houseId", HOUSE, "houseName", "阳光公寓", "manageType", 0L, "floors", list(1L)));
        room(ROOM1, "101");
        room(ROOM2, "102");
    }

    private static void room(long id, String name) {
        Map<String, Object> r = row("roomId", id, "houseId", HOUSE, "roomName", name, "floor", 1L, "floorName", "1层", "images", list(),
                "remodelStatus", 0L, "dirtyStatus", 0L, "noRenewStatus", 0L, "noCheckinStatus", 0L,
                "fees", list(row("feeId", 1L, "price", 5.0, "beginAmount", 100.0, "floorAmount", 0.0, "times", 1.0, "loss", 0.0)));
        AppDriver.server().table("room").add(r);
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Taps a view as AppDriver.click does. The other-bill form also drops taps less than a second
     * after its last one by the real clock (OtherBillAddFragment.isFastClick), which the driver's
     * clock does not move: its last tap is forgotten first. Like a user, it waits for a loading
     * spinner to go (at most 30 s).
     */
    static void tap(View view) {
        try {
            Field last = OtherBillAddFragment.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long end = System.currentTimeMillis() + 30_000;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end || ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 31_000);
        AppDriver.click(view);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the main screen's tile with this title. */
    static void tile(Activity main, String title) {
        for (int id : new int[]{R.id.rv_mid_pages, R.id.rv_bottom_pages}) {
            RecyclerView tiles = main.findViewById(id);
            AppDriver.waitUntil(() -> tiles.getChildCount() > 0, 30_000);
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (AppDriver.texts(tiles.getChildAt(i)).contains(title)) {
                    tap(tiles.getChildAt(i));
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Taps the list row (a child of a RecyclerView under root) that shows this text, once it shows. */
    static void tapRow(View root, String text) {
        View[] found = new View[1];
        AppDriver.waitUntil(() -> (found[0] = find(root, text)) != null, 30_000);
        View row = found[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // lists that answer a tap after a delay
    }

    /** Taps the view that shows this text. */
    static void tapText(View root, String text) {
        View[] found = new View[1];
        AppDriver.waitUntil(() -> (found[0] = find(root, text)) != null, 30_000);
        tap(found[0]);
    }

    /** Picks an entry of the dialog on top. */
    static void pick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog.getWindow().getDecorView(), text);
    }

    /** The content of a shown popup (a BasePopup the owner holds in this field). */
    static View popup(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            BasePopupWindow popup = (BasePopupWindow) f.get(owner);
            AppDriver.waitUntil(popup::isShowing, 30_000);
            return popup.getContentView();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types digits and dots on the keypad on screen (keys tv_key_0 ... tv_key_dot). */
    static void keys(Activity activity, String digits) {
        keys(activity.getWindow().getDecorView(), digits);
    }

    static void keys(View root, String digits) {
        for (char ch : digits.toCharArray()) {
            String name = ch == '.' ? "tv_key_dot" : "tv_key_" + ch;
            tap(root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName())));
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for one. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity done = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), done.getResultCode(), done.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field and lets the main thread take in what its watchers post. */
    static void type(View field, String text) {
        ((TextView) field).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text view's text, or the right text of a settings row. */
    static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof CustomSingleItem ? ((CustomSingleItem) v).getRightText() : ((TextView) v).getText().toString();
    }

    /** The texts of a list's rows, each row's texts joined by spaces, once it has n rows. */
    static List<String> rows(RecyclerView list, int n) {
        AppDriver.waitUntil(() -> list.getChildCount() >= n, 30_000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", AppDriver.texts(list.getChildAt(i))));
        return out;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
