package com.dravolio.enterprise.owner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.Config;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Steps the owner, staff and settings tests share: seeded rows, tiles, the drawer, lists, dialogs and results. */
public final class Steps {
    /**
     * Fixed ids, so tests can name the house and rooms without reading them back.
     */
    public static final long HOUSE = 915001, ROOM1 = 915002, ROOM2 = 915003, ROOM3 = 915004;

    private Steps() {
    }

    /**
     * 阳光公寓 (scattered, manageType 1) with rooms 101, 102 and 103 on floor 1, as HouseArea stores them, in a stand-in
     * emptied of what earlier tests left (it lives as long as the test run).
     */
    public static void seedHouse() {
        // Clears the server first: it outlives a test, so earlier rows would otherwise stay.
        AppDriver.server().reset();
        // Numbers are longs here, while rows written by calls hold Gson doubles; find matches
        // both.
        AppDriver.server().table("house").add(row("houseId", HOUSE, "houseName", "阳光公寓", "manageType", 1L, "floors", list(1L)));
        long[] ids = {ROOM1, ROOM2, ROOM3};
        // The room names come out as 101, 102 and 103.
        for (int i = 0; i < ids.length; i++)
            AppDriver.server().table("room").add(row("roomId", ids[i], "houseId", HOUSE, "roomName", "10" + (i + 1), "floor", 1L,
                    "floorName", "1层", "images", list(), "remodelStatus", 0L, "dirtyStatus", 0L, "noRenewStatus", 0L, "noCheckinStatus", 0L));
    }

    /** Calls the stand-in as the logged-in app does (its own handler stores the rows) and returns the reply. */
    public static String call(String path, Map<String, Object> params) {
        try {
            Map<String, Object> p = new LinkedHashMap<>(params);
            // A caller's own token wins over the logged-in one.
            p.putIfAbsent("token", Config.getToken());
            HttpURLConnection http = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
            http.setDoOutput(true);
            // The whole parameter map goes as one form field, paramsJSON, holding URL-encoded
            // JSON.
            http.getOutputStream().write(("paramsJSON=" + URLEncoder.encode(new Gson().toJson(p), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
                // With "\\A" as the delimiter, next() returns the whole reply; an empty reply
                // throws NoSuchElementException.
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // Turns I/O failure into a test failure, so callers declare no checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * An owner lease added as the add screen sends it: 王业主, rooms 101 and 102 of {@link #seedHouse}, yearly rent
     * 24000 (deposit 24000) from the given date for three years, three period bills; returns its id.
     */
    public static long seedLease(String begin) {
        // The end is three years on, less a day, so the term has whole years and yields three
        // yearly bills.
        Map<String, Object> terms = row("leaseBeginDate", begin, "leaseEndDate", LocalDate.parse(begin).plusYears(3).minusDays(1).toString(),
                "rentNum", 1, "depositNum", 1, "settlementUnit", 3, "rent", 24000, "billBeginDay", 1, "advanceDays", 0);
        // The plan comes from the server for the same terms, so it matches what the add screen
        // would send.
        List<?> plan = new Gson().fromJson(call("ownerbill/getCyclePlan", terms), List.class);
        Map<String, Object> lease = new LinkedHashMap<>(terms);
        lease.putAll(row("name", "王业主", "phone", "13900002222", "icon", list(), "pdf", list(), "deposit", 24000,
                "selected", list(row("houseId", HOUSE, "houseName", "阳光公寓", "roomId", ROOM1), row("houseId", HOUSE, "houseName", "阳光公寓", "roomId", ROOM2)),
                "rentChange", list(row("billPeriods", 1, "rentChange", 0, "rent", 24000, "changeDate", begin, "isScale", 0, "type", 0)),
                "cyclePlan", plan, "remindStatus", 0, "remindDays", 0, "remindHour", 0, "remindMinute", 0, "accountType", 0,
                "accountCode", "6222000011112222", "accountName", "王业主", "accountBank", "工商银行", "remark", ""));
        // Gson reads every JSON number as a Double, so the id is taken through Number.
        return ((Number) new Gson().fromJson(call("owner/add_v3", lease), Map.class).get("leaseId")).longValue();
    }

    /**
     * Pairs of key and value; an odd count throws, a repeated key keeps the last value.
     */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static List<Object> list(Object... items) {
        // A growable copy, where Arrays.asList alone would be fixed-size.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The stand-in's row of a table whose key equals the value. */
    public static Map<String, Object> find(String table, String key, Object value) {
        // Returns the first match; a match is equal text, or numbers of equal value, so 915001
        // finds 915001.0.
        for (Map<String, Object> r : AppDriver.server().table(table))
            if (String.valueOf(r.get(key)).equals(String.valueOf(value)) || r.get(key) instanceof Number && value instanceof Number
                    && num(r.get(key)) == num(value)) return r;
        throw new AssertionError("no " + table + " row with " + key + " " + value);
    }

    public static double num(Object v) {
        // Throws on null or on a value that is not a Number.
        return ((Number) v).doubleValue();
    }

    public static void click(View view) {
        AppDriver.click(view);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the main screen's tile with this title and returns the screen it opens. */
    public static <T extends Activity> T tile(Activity main, String title) {
        tapRow(main.findViewById(R.id.rv_mid_pages), title);
        return next();
    }

    /** Opens the drawer from the avatar, taps the row with this title and returns the screen it opens. */
    public static <T extends Activity> T drawer(Activity main, String title) {
        click(main, R.id.iv_icon);
        tapRow(main.findViewById(R.id.rv_menu), title);
        return next();
    }

    /** Taps the switch inside a row (a settings row shows one once it has a switch listener). */
    public static void toggle(View row) {
        View[] found = new View[1];
        // The switch can appear only after the row is bound, hence the wait.
        AppDriver.waitUntil(() -> (found[0] = first(row, CompoundButton.class)) != null, 30_000);
        click(found[0]);
    }

    /**
     * Depth-first; the view itself counts, and the first match in child order wins.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = first(((ViewGroup) view).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    /** Taps the list row (a child of a RecyclerView under root) that shows this text, once it shows. */
    public static void tapRow(View root, String text) {
        // The text must sit inside a RecyclerView row, or the climb below leaves the view tree.
        View row = waitFor(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        click(row);
    }

    /** Taps the view that shows this text (or the nearest one around it that answers taps). */
    public static void tapText(View root, String text) {
        View v = waitFor(root, text);
        while (!v.hasOnClickListeners() && !v.isClickable() && v != root) v = (View) v.getParent();
        click(v);
    }

    /** Picks the entry of the dialog on top that shows this text (some lists answer half a second later). */
    public static void pick(String text) {
        tapRow(dialog().getWindow().getDecorView(), text);
        // Runs the main looper 600 ms ahead so delayed reactions to the pick have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps a button of the dialog on top. */
    public static void button(DialogAction action) {
        click(((MaterialDialog) dialog()).getActionButton(action));
    }

    /** The dialog on top, once one shows (some open after a network reply). */
    public static Dialog dialog() {
        // Only the latest dialog is checked; an older dialog still showing is not returned.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 30_000);
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the next screen the app asks for, its extras copied through a Parcel as Android hands them over. */
    public static <T extends Activity> T next() {
        // A round trip through a Parcel fails here on extras Android could not pass, and gives the
        // screen copies.
        return AppDriver.start(parcel(AppDriver.nextIntent()));
    }

    private static Intent parcel(Intent intent) {
        // A missing intent passes through as null.
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Rewinds to the start before the intent is read back.
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for one. */
    public static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity done = shadowOf(child);
        // The result intent goes through a Parcel too; the request is matched by the child's own
        // intent.
        shadowOf(parent).receiveResult(child.getIntent(), done.getResultCode(), parcel(done.getResultIntent()));
        // Runs onActivityResult and whatever it posts before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a list's rows, each row's texts joined by spaces, once it has n rows. */
    public static List<String> rows(RecyclerView list, int n) {
        // Waits for at least n rows but returns every row laid out, which can be more than n.
        AppDriver.waitUntil(() -> list.getChildCount() >= n, 30_000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", AppDriver.texts(list.getChildAt(i))));
        return out;
    }

    /**
     * Lets the replies of the calls a test's last step set off (screens reloading on a bus event) land before the next
     * test: the stand-in and the main thread outlive a test, so a late reply would reach the next test's fresh state.
     */
    public static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The idle runs the callbacks those replies posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the toast shows this text. */
    public static void toast(String text) {
        // Only the latest toast counts, so a toast replaced before the check is missed.
        AppDriver.waitUntil(() -> text.equals(AppDriver.lastToast()), 30_000);
    }

    public static View waitFor(View root, String text) {
        View[] found = new View[1];
        AppDriver.waitUntil(() -> (found[0] = find(root, text)) != null, 30_000);
        return found[0];
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped; a match needs the whole text, not a part of it.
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
