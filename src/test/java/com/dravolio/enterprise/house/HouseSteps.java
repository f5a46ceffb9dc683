package com.dravolio.enterprise.house;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.dravolio.enterprise.widgets.dialog.LoadingDialog;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Steps the house tests share: rows seeded into the stand-in, dialogs, lists and results. */
final class HouseSteps {
    /**
     * Shared by every seeding helper and never reset, so ids stay distinct across all tests in one
     * run.
     */
    private static long nextId = 900_000;

    private HouseSteps() {
    }

    /** Logs in and empties the company's houses and what hangs on them: the stand-in outlives a test. */
    static MainActivity login() {
        MainActivity main = AppDriver.login();
        // Only these tables are emptied; a table left out keeps the rows of earlier tests.
        for (String table : new String[]{"house", "room", "reserve", "layout", "customer", "lease", "bill"})
            AppDriver.server().table(table).clear();
        return main;
    }

    /** Opens the rooms tile of the main screen. */
    static RoomListActivity openRooms(MainActivity main) {
        // Row 0 of the middle grid is the rooms tile.
        AppDriver.clickRow(main.findViewById(R.id.rv_mid_pages), 0);
        return AppDriver.next();
    }

    /** Taps the "add" cell that ends a floor's rooms in a room grid. */
    static void clickAddCell(RecyclerView grid) {
        AppDriver.waitUntil(() -> addCell(grid) != null, 30_000);
        AppDriver.click(addCell(grid));
    }

    private static View addCell(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View add = grid.getChildAt(i).findViewById(R.id.iv_add);
            // Cells holding a hidden iv_add are skipped. The tap goes to the whole cell, not the
            // icon.
            if (add != null && add.getVisibility() == View.VISIBLE) return grid.getChildAt(i);
        }
        return null;
    }

    /** A private field of a screen, such as its popup menu. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself. A field
            // inherited from a superclass is not found and fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no loading dialog shows. */
    static void settle() {
        // Passes when the latest dialog is some other kind or has closed. With no dialog at all it
        // passes at once.
        AppDriver.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                || !ShadowDialog.getLatestDialog().isShowing(), 30_000);
    }

    static long newId() {
        return nextId++;
    }

    /** A house row as house/addHouse stores it. */
    static Map<String, Object> house(String name, int manageType) {
        // floors starts empty and is filled by room() as rooms are seeded.
        Map<String, Object> h = row("houseName", name, "manageType", manageType, "prefixed", "", "suffix", "",
                "elevator", 0, "houseType", 1, "floors", new ArrayList<>(), "houseId", nextId++);
        AppDriver.server().table("house").add(h);
        return h;
    }

    /** A room row as house/addFloorRooms and house/room/addRoom store it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> room(Map<String, Object> house, int floor, String name, double rent, double area) {
        // deposit is set equal to rent.
        Map<String, Object> r = row("roomName", name, "area", area, "rent", rent, "layoutId", 0, "depositNum", 1,
                "rentNum", 1, "deposit", rent, "settlementCycle", 1, "settlementUnit", 2, "fees", new ArrayList<>(),
                "equipments", new ArrayList<>(), "floor", floor, "floorName", floor + "楼", "images", new ArrayList<>(),
                "houseId", house.get("houseId"), "remodelStatus", 0, "dirtyStatus", 0, "noRenewStatus", 0,
                "noCheckinStatus", 0, "roomId", nextId++);
        // Each floor goes in once, in the order rooms first reach it. The int is boxed, so
        // contains matches by value.
        List<Object> floors = (List<Object>) house.get("floors");
        if (!floors.contains(floor)) floors.add(floor);
        AppDriver.server().table("room").add(r);
        return r;
    }

    /** A checked-out lease row as house/room/lease/addLease stores it, once ended. */
    static Map<String, Object> pastLease(Map<String, Object> room, String tenant, String begin, String end) {
        // customerId and leaseId each take a fresh id, so one lease uses two ids.
        Map<String, Object> l = row("leaseBeginDate", begin, "leaseEndDate", end, "rent", room.get("rent"), "roomId", room.get("roomId"),
                "houseId", room.get("houseId"), "customerId", nextId++, "customerName", tenant, "phone", "13500000000",
                "leaseStatus", 1, "wxBind", 0, "fees", new ArrayList<>(), "equipments", new ArrayList<>(), "leaseId", nextId++);
        AppDriver.server().table("lease").add(l);
        return l;
    }

    /** A layout row as setting/addRoomLayout stores it. */
    static Map<String, Object> layout(String name, int bedroom, int livingroom) {
        Map<String, Object> l = row("layoutName", name, "bedroom", bedroom, "livingroom", livingroom, "toilets", 1,
                "layoutId", nextId++);
        AppDriver.server().table("layout").add(l);
        return l;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        // kv alternates key and value. An odd length throws on the last key, and a non-String key
        // throws ClassCastException. A repeated key keeps the later value, and the map keeps
        // insertion order.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** The stored row of a table whose key equals value. */
    static Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> r : AppDriver.server().table(table)) {
            // Compares string forms, so a stored 5 matches 5 but a stored 5.0 does not. The first
            // matching row wins.
            if (String.valueOf(r.get(key)).equals(String.valueOf(value))) return r;
        }
        throw new AssertionError("no " + table + " with " + key + "=" + value);
    }

    /** A stored number as the app writes it: 25 rather than 25.0. */
    static String num(Object v) {
        double d = ((Number) v).doubleValue();
        // 25.0 gives "25" and 25.5 gives "25.5". A null value throws.
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    static int id(Map<String, Object> row, String key) {
        // intValue truncates. Ids seeded from nextId stay far inside the int range.
        return ((Number) row.get(key)).intValue();
    }

    /** Taps the row showing text in a list of the latest dialog (item lists, type pickers). */
    static void pick(String text) {
        View[] hit = new View[1];
        // The one-slot array lets the lambda hand out the row it found. The latest dialog is read
        // again on every poll, so a dialog that opens late is still found.
        AppDriver.waitUntil(() -> (hit[0] = rowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 30_000);
        AppDriver.click(hit[0]);
    }

    /** Taps the row showing text in a list on a screen. */
    static void pick(View root, String text) {
        View[] hit = new View[1];
        AppDriver.waitUntil(() -> (hit[0] = rowOf(root, text)) != null, 30_000);
        AppDriver.click(hit[0]);
    }

    private static View rowOf(View view, String text) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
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

    /** Sets the number picker of the latest dialog to position value and confirms. */
    static void pickNumber(int value) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_num)).setValue(value);
        confirm();
    }

    /** Sets the date picker of the latest dialog to a yyyy-MM-dd date and confirms. */
    static void pickDate(String date) {
        String[] ymd = date.split("-");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date))
                .updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        confirm();
    }

    /** Taps the negative button of the latest dialog. */
    static void cancel() {
        AppDriver.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        AppDriver.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    /** Types a query into a SearchView and presses the keyboard's search key. */
    static void search(View searchView, String query) {
        EditText et = searchView.findViewById(R.id.et_contents);
        et.setText(query);
        // Fires the editor action directly; no keyboard is involved.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        try {
            AppDriver.waitUntil(child::isFinishing, 30_000);
        } catch (AssertionError e) {
            throw new AssertionError(child.getLocalClassName() + " stays; toast " + AppDriver.lastToast() + ", shown "
                    + AppDriver.texts(child.getWindow().getDecorView()), e);
        }
        ShadowActivity result = shadowOf(child);
        // The result is not handed back by itself. receiveResult passes it to the parent, matched
        // to the request by the intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /** The next screen the app starts from a screen; on timeout the failure tells the last toast and what it shows. */
    static <T extends Activity> T next(Activity from) {
        try {
            return AppDriver.next();
        } catch (AssertionError e) {
            throw new AssertionError("no next screen; toast " + AppDriver.lastToast() + ", shown "
                    + AppDriver.texts(from.getWindow().getDecorView()), e);
        }
    }

    /** Waits until a view shows all the texts; on timeout the failure lists what it shows. */
    static void await(View root, String... texts) {
        try {
            AppDriver.waitUntil(() -> shows(root, texts), 30_000);
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + Arrays.toString(texts) + " in " + AppDriver.texts(root), e);
        }
    }

    static boolean shows(View root, String... texts) {
        // Order and repeats don't count: a text shown once satisfies it any number of times.
        return AppDriver.texts(root).containsAll(Arrays.asList(texts));
    }
}
