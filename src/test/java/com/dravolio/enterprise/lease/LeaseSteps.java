package com.dravolio.enterprise.lease;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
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
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Steps the lease tests share: houses, rooms and leases seeded into the stand-in, taps and results. */
final class LeaseSteps {
    /**
     * Static, so ids keep rising across all tests in the run and seeded houses and rooms never
     * share one.
     */
    private static long nextId = 800_000;

    private LeaseSteps() {
    }

    /** A house row as house/addHouse stores it. */
    static Map<String, Object> house(String name) {
        Map<String, Object> h = row("houseName", name, "manageType", 1, "prefixed", "", "suffix", "",
                "elevator", 0, "houseType", 1, "floors", new ArrayList<>(Arrays.asList(1)), "houseId", nextId++);
        AppDriver.server().table("house").add(h);
        return h;
    }

    /**
     * A room row as house/addFloorRooms stores it: monthly rent, one deposit, 水费 5 a ton, 物业费 50
     * and 门卡押金 100, a bed and an air conditioner.
     */
    static Map<String, Object> room(Map<String, Object> house, String name, double rent) {
        // These are mutable lists, so rows built from them can still be edited by a test.
        List<Object> fees = new ArrayList<>(Arrays.asList(
                row("feeId", 1, "depositNum", 0, "price", 5, "beginAmount", 0, "floorAmount", 0, "billCategory", 0, "times", 1, "loss", 0),
                row("feeId", 4, "depositNum", 0, "price", 50, "beginAmount", 0, "floorAmount", 0, "billCategory", 0, "times", 0, "loss", 0),
                row("feeId", 6, "depositNum", 1, "price", 100, "beginAmount", 0, "floorAmount", 0, "billCategory", 0, "times", 0, "loss", 0)));
        List<Object> equipments = new ArrayList<>(Arrays.asList(row("equipmentId", 1, "count", 1, "price", Arrays.asList(800)),
                row("equipmentId", 3, "count", 1, "price", Arrays.asList(2000))));
        // The deposit equals the rent with one deposit month, which the new-lease form shows as
        // 付1月押1月.
        Map<String, Object> r = row("roomName", name, "area", 20, "rent", rent, "layoutId", 0, "depositNum", 1,
                "rentNum", 1, "deposit", rent, "settlementCycle", 1, "settlementUnit", 2, "consolidateBill", 0,
                "costSettlementCycle", 1, "costSettlementUnit", 2, "costBillBeginDay", -1, "costFixedMonth", -1,
                "costDelayMonth", 0, "costFixedDay", 0, "costBillAdvanceDays", 0, "fees", fees, "equipments", equipments,
                "floor", 1, "floorName", "1楼", "images", new ArrayList<>(), "houseId", house.get("houseId"),
                "remodelStatus", 0, "dirtyStatus", 0, "noRenewStatus", 0, "noCheckinStatus", 0, "roomId", nextId++);
        AppDriver.server().table("room").add(r);
        return r;
    }

    /**
     * A lease checked in through the stand-in's own house/room/lease/addLease, with the params
     * LeaseAddStepTActivity sends (monthly rent paid one month at a time, the room's fees and
     * equipment); needs a logged-in company.
     */
    static Map<String, Object> lease(Map<String, Object> room, String name, String phone, String begin, String end) {
        Map<String, Object> terms = row("leaseBeginDate", begin, "leaseEndDate", end, "settlementCycle", 1, "settlementUnit", 2,
                "depositNum", 1, "rentNum", 1, "rent", room.get("rent"), "deposit", room.get("rent"), "splitDeposit", 0,
                "billBeginDay", -1, "advanceDays", 0, "delayMonth", 0, "fixedMonth", -1, "fixedDay", 0,
                "costSettlementCycle", 1, "costSettlementUnit", 2, "costBillBeginDay", -1, "costBillAdvanceDays", 0,
                "costDelayMonth", 0, "costFixedMonth", -1, "costFixedDay", 0, "remindStatus", 0, "remindDays", 1,
                "remindHour", 20, "remindMinute", 0, "consolidateBill", 0, "remark", "", "raiseRent", new ArrayList<>(), "invoice", 0);
        Map<String, Object> contact = row("customerName", name, "cardNo", "", "customerType", 1, "tel", phone, "remark", "");
        Map<String, Object> p = row("addPath", 0, "reserveId", 0, "roomId", room.get("roomId"), "customerName", name,
                "phone", phone, "otherPhone", "", "peopleCount", 0, "cardNo", "", "cards", Arrays.asList(contact),
                "pdf", new ArrayList<>(), "images", new ArrayList<>(), "lease", terms, "fees", room.get("fees"),
                "equipments", room.get("equipments"), "token", Config.getToken(), "os", 2, "version", "4.4.1");
        // The lease goes through the server's own addLease, so its bills are made as for a real
        // check-in.
        Map<?, ?> reply = post("house/room/lease/addLease", p);
        // A reply without leaseId fails the test with the whole reply.
        if (reply.get("leaseId") == null) throw new AssertionError("addLease: " + reply);
        // This returns the stored row itself, so puts on it change what the server holds.
        return find("lease", "leaseId", reply.get("leaseId"));
    }

    /** Today plus months and days, as the app writes dates. */
    static String day(int months, int days) {
        // LocalDate prints yyyy-MM-dd. For example, day(-1, 0) to day(11, -1) is a twelve-month
        // lease.
        return LocalDate.now().plusMonths(months).plusDays(days).toString();
    }

    private static Map<?, ?> post(String path, Map<String, Object> params) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
            http.setDoOutput(true);
            // The body is form-encoded with a single paramsJSON field holding the JSON.
            http.getOutputStream().write(("paramsJSON=" + URLEncoder.encode(new Gson().toJson(params), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson reads every JSON number in a Map as a Double, so ids come back as 800000.0.
                return new Gson().fromJson(in, Map.class);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException.
     * Insertion order is kept.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** The stored rows of a table whose key equals value. */
    static List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : AppDriver.server().table(table)) {
            if (same(r.get(key), value)) out.add(r);
        }
        return out;
    }

    static Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        if (rows.isEmpty()) throw new AssertionError("no " + table + " with " + key + "=" + value);
        return rows.get(0);
    }

    static boolean same(Object a, Object b) {
        // Null never matches, not even null against null.
        return a != null && b != null && num(a).equals(num(b));
    }

    static String num(Object v) {
        try {
            double d = Double.parseDouble(String.valueOf(v));
            // Whole numbers lose their fraction, so 1, 1.0 and "1" all give "1". 1.5 stays "1.5",
            // and text that is not a number is kept as it is.
            return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
        } catch (NumberFormatException e) {
            return String.valueOf(v);
        }
    }

    static int id(Map<String, Object> row, String key) {
        // This is cast through Number because Gson numbers are Doubles.
        return ((Number) row.get(key)).intValue();
    }

    static void click(View view) {
        AppDriver.click(view);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the top bar's right text (next, save, done). */
    static void right(Activity activity) {
        click(activity, R.id.tv_action_right);
    }

    /** Taps the row or view showing text under root, once it shows. */
    static void pick(View root, String text) {
        // This is a one-slot array because the lambda cannot assign a local.
        View[] hit = new View[1];
        AppDriver.waitUntil(() -> (hit[0] = rowOf(root, text)) != null, 30_000);
        click(hit[0]);
    }

    /** The view with id in the row (the nearest enclosing group) that shows text under root. */
    static View near(View root, String text, int id) {
        View v = rowOf(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppDriver.texts(root));
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Waits until the rent-change form holds the lease's bills (it offers none before they come). */
    static void waitBills(Activity add) {
        AppDriver.waitUntil(() -> {
            try {
                // This reads the activity's private field by name, so renaming that field breaks
                // the wait.
                Field bills = add.getClass().getDeclaredField("bills");
                bills.setAccessible(true);
                return !((List<?>) bills.get(add)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 30_000);
    }

    /** Taps the row showing text in the dialog on screen. */
    static void pick(String text) {
        pick(dialog().getWindow().getDecorView(), text);
    }

    /** The newest message dialog showing (not the loading one), once it shows. */
    static MaterialDialog dialog() {
        MaterialDialog[] shown = new MaterialDialog[1];
        AppDriver.waitUntil(() -> {
            // Later dialogs overwrite earlier ones, so the newest showing MaterialDialog wins.
            // Other dialog types are skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog && d.isShowing()) shown[0] = (MaterialDialog) d;
            return shown[0] != null;
        }, 30_000);
        return shown[0];
    }

    private static View rowOf(View view, String text) {
        // Hidden subtrees are skipped, so a gone copy of the text is never tapped.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            // Inside a RecyclerView the whole item is returned, since the list takes taps there.
            // Elsewhere the TextView itself is returned.
            return row.getParent() instanceof RecyclerView ? row : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        click(dialog().getActionButton(DialogAction.POSITIVE));
    }

    /**
     * Hands the result a finished screen set back to the screen that started it for a result,
     * copied through a Parcel as the system does (Robolectric would hand over the same objects).
     */
    static void returnResult(Activity parent, Activity child) {
        // The child must have finished before its result is final.
        AppDriver.waitUntil(child::isFinishing, 30_000);
        ShadowActivity result = shadowOf(child);
        Intent data = result.getResultIntent();
        if (data != null) {
            Parcel p = Parcel.obtain();
            data.writeToParcel(p, 0);
            p.setDataPosition(0);
            // This is a fresh copy, so parent and child share no objects.
            data = Intent.CREATOR.createFromParcel(p);
            p.recycle();
        }
        // The child's own intent stands in as the request it was started with.
        shadowOf(parent).receiveResult(child.getIntent(), result.getResultCode(), data);
    }

    /** Runs the main looper for a moment: the app's event bus hands typed values over through a worker thread. */
    static void settle() {
        // This is 300 ms of wall time. The 5 s limit only bounds the wait.
        long end = System.currentTimeMillis() + 300;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end, 5_000);
    }

    /** Waits until root shows all the texts. */
    static void waitShows(View root, String... texts) {
        try {
            AppDriver.waitUntil(() -> AppDriver.texts(root).containsAll(Arrays.asList(texts)), 30_000);
        } catch (AssertionError e) {
            // A timeout is replaced with what was shown next to what was wanted.
            throw new AssertionError("shown: " + AppDriver.texts(root) + " wanted " + Arrays.toString(texts));
        }
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
