package com.dravolio.enterprise.bill;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;
import com.dravolio.enterprise.fragment.OtherBillAddFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/**
 * Tenant bills for the bill tests: houses, rooms, leases and bills seeded straight into the
 * stand-in's tables in the shapes its handlers store, and the few steps the tests share.
 */
final class Bills {
    /**
     * Shared by all seeding helpers and never reset, so every seeded house, room, customer, lease
     * and bill gets its own id within a run.
     */
    private static long nextId = 900_000;

    private Bills() {
    }

    static String day(int fromToday) {
        // ISO yyyy-MM-dd from the JVM's clock, the same text the bill rows store and the screens
        // compare against.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException. LinkedHashMap keeps the given order.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static List<Map<String, Object>> table(String name) {
        return AppDriver.server().table(name);
    }

    static Map<String, Object> house(String name) {
        Map<String, Object> h = row("houseId", nextId++, "houseName", name, "manageType", 1, "prefixed", "", "suffix", "",
                "floors", new ArrayList<>(Arrays.asList(1)));
        table("house").add(h);
        return h;
    }

    static Map<String, Object> room(Map<String, Object> house, String name) {
        Map<String, Object> r = row("roomId", nextId++, "houseId", house.get("houseId"), "roomName", name, "floor", 1, "floorName", "1",
                "fees", new ArrayList<>(), "equipments", new ArrayList<>(), "images", new ArrayList<>(),
                "remodelStatus", 0, "dirtyStatus", 0, "noRenewStatus", 0, "noCheckinStatus", 0);
        table("room").add(r);
        return r;
    }

    /** A lease in force, monthly, with its tenant; wxBind 1 when the tenant follows the account on WeChat. */
    static Map<String, Object> lease(Map<String, Object> room, String tenant, String phone, int wxBind) {
        Map<String, Object> cu = row("customerId", nextId++, "customerName", tenant, "phone", phone, "cards", new ArrayList<>(),
                "images", new ArrayList<>());
        table("customer").add(cu);
        Map<String, Object> l = row("leaseId", nextId++, "roomId", room.get("roomId"), "houseId", room.get("houseId"),
                "customerId", cu.get("customerId"), "customerName", tenant, "phone", phone, "leaseStatus", 0, "wxBind", wxBind,
                "leaseBeginDate", day(-60), "leaseEndDate", day(300), "rent", 1500, "deposit", 1500, "rentNum", 1,
                "settlementCycle", 1, "settlementUnit", 2, "fees", new ArrayList<>(), "equipments", new ArrayList<>(), "pdf", new ArrayList<>());
        table("lease").add(l);
        return l;
    }

    /** A fee line of a lease bill: feeType 0 fixed, 1 meter (price per unit from lastValue), 2 deposit. */
    static Map<String, Object> fee(int feeId, String name, int feeType, double totalMoney) {
        // price equals totalMoney, so a line counts once at its full amount.
        return row("leaseBillDetailId", nextId++, "feeId", feeId, "feeName", name, "feeType", feeType, "price", totalMoney,
                "totalMoney", totalMoney);
    }

    /** A common (billIndex 1) rent bill of a lease, due on rentDay, as the stand-in stores one. */
    @SafeVarargs
    static Map<String, Object> bill(Map<String, Object> lease, int period, String rentDay, double rent, Map<String, Object>... fees) {
        long id = nextId++;
        Map<String, Object> b = row("dataType", 0, "billIndex", 1, "billCategory", 0, "leaseId", lease.get("leaseId"),
                "roomId", lease.get("roomId"), "houseId", lease.get("houseId"), "rentDay", rentDay, "advanceDay", rentDay,
                "rentBeginDate", rentDay, "rentEndDate", LocalDate.parse(rentDay).plusMonths(1).minusDays(1).toString(),
                "rent", rent, "deposit", 0, "leaseBillDetail", new ArrayList<>(Arrays.asList(fees)), "toAccountStatus", 0, "remark", "",
                "billPeriods", period, "leaseBillId", id, "billId", id, "billNo", "ZD" + id);
        // totalMoney and price are rent plus every fee line, e.g. 1500 + 100 = 1600.
        double total = rent;
        for (Map<String, Object> f : fees) total += ((Number) f.get("totalMoney")).doubleValue();
        b.put("totalMoney", total);
        b.put("price", total);
        table("bill").add(b);
        return b;
    }

    /**
     * A room of the house let monthly at 1500 (one month's deposit, 水费 5 a ton read from 100 with a minimum of 10 tons,
     * 物业费 100 a month),
     * checked in as a user does (new lease -> tenant -> 下一步 -> 完成); the lease the stand-in keeps.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> checkIn(Map<String, Object> house, String roomName, String tenant, String phone) {
        Map<String, Object> r = room(house, roomName);
        // The lease form reads rent, deposit and cycle from the room. The values must be on the
        // room before the form opens.
        r.putAll(row("rent", 1500, "deposit", 1500, "depositNum", 1, "rentNum", 1, "settlementCycle", 1, "settlementUnit", 2));
        ((List<Object>) r.get("fees")).addAll(Arrays.asList(row("feeId", 1, "price", 5, "beginAmount", 100, "floorAmount", 10, "times", 1, "loss", 0),
                row("feeId", 4, "price", 100, "depositNum", 0)));
        Activity tenantForm = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseAddStepOActivity.class)
                .putExtra("roomId", ((Number) r.get("roomId")).intValue()).putExtra("houseName", (String) house.get("houseName")).putExtra("roomName", roomName));
        // Typing waits until the form has loaded the room's rent, or the loaded values could
        // overwrite what is typed.
        waitShows(tenantForm.getWindow().getDecorView(), "1500");
        AppDriver.type(tenantForm, R.id.et_tenant_name, tenant);
        AppDriver.type(tenantForm, R.id.et_tenant_phone, phone);
        AppDriver.click(tenantForm, R.id.tv_action_right);
        Activity fees = AppDriver.next();
        waitShows(fees.getWindow().getDecorView(), "水费");
        AppDriver.click(fees, R.id.tv_action_right);
        waitShows(AppDriver.next().getWindow().getDecorView(), tenant);
        // The lease is made by the app through the server, so it is looked up by room rather than
        // built here.
        return find("lease", "roomId", r.get("roomId"));
    }

    /** The stand-in's bill of a lease's period. */
    static Map<String, Object> period(Map<String, Object> lease, int period) {
        for (Map<String, Object> b : table("bill"))
            if (String.valueOf(b.get("leaseId")).equals(String.valueOf(lease.get("leaseId"))) && num(b.get("billPeriods")) == period) return b;
        throw new AssertionError("no bill of period " + period);
    }

    static Map<String, Object> find(String table, String key, Object id) {
        // Returns the first match only, or null when none matches.
        for (Map<String, Object> r : table(table)) if (String.valueOf(r.get(key)).equals(String.valueOf(id))) return r;
        return null;
    }

    static double num(Object v) {
        // Stored numbers may be Integer, Long or Double. A null or non-number value throws.
        return ((Number) v).doubleValue();
    }

    /**
     * Logs in with the seeded account; the stand-in is shared by all tests, so the company's
     * tables the bill screens read start empty here.
     */
    static MainActivity login() {
        MainActivity main = AppDriver.login();
        // Tables are cleared after the login, so each test sees only the rows it seeds.
        for (String t : new String[]{"house", "room", "customer", "lease", "bill", "finance", "noticeTemp", "reserve"}) table(t).clear();
        return main;
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    static void result(Activity caller, Intent request, Activity callee) {
        ShadowActivity done = shadowOf(callee);
        // Robolectric does not pass results back by itself. The callee's result code and intent
        // are handed over explicitly.
        shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
    }

    /** From the main screen's bills card to the bill list, once its groups are shown. */
    static BillListActivity openList(MainActivity main) {
        AppDriver.click(main, R.id.rv_tenants_bill);
        BillListActivity list = AppDriver.next();
        RecyclerView rows = list.findViewById(R.id.rv_bills);
        // The list counts as loaded once more than one row is laid out.
        AppDriver.waitUntil(() -> rows.getChildCount() > 1, 30_000);
        return list;
    }

    /** Taps the row of a list that shows the text. */
    static void clickRow(RecyclerView list, String text) {
        // Stops once the row is laid out, or when the adapter has no more positions; waitShows
        // then reports what is shown.
        for (int i = 0; rowWith(list, text) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i); // rows below the fold are laid out when scrolled to
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        waitShows(list, text);
        // waitShows has returned, so rowWith finds the row here.
        AppDriver.click(rowWith(list, text));
    }

    static View rowWith(RecyclerView list, String text) {
        // Only rows that are laid out are searched. The first one containing the text wins, so
        // callers pass text unique to one row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (String.join("|", AppDriver.texts(child)).contains(text)) return child;
        }
        return null;
    }

    /** The bill detail the app opened, once its bill is shown. */
    static BillDetailActivity detail() {
        BillDetailActivity detail = AppDriver.next();
        TextView total = detail.findViewById(R.id.tv_bill_subtotal);
        // The subtotal is empty until the bill has loaded, and every caller reads the bill after
        // this.
        AppDriver.waitUntil(() -> total.getText().length() > 0, 30_000);
        return detail;
    }

    /** Waits until a view shows the text (the failure names what it shows). */
    static void waitShows(View root, String text) {
        try {
            AppDriver.waitUntil(() -> String.join("|", AppDriver.texts(root)).contains(text), 30_000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + String.join("|", AppDriver.texts(root)));
        }
    }

    /** Waits until a screen closes (the failure names the last toast). */
    static void waitClosed(Activity screen) {
        try {
            AppDriver.waitUntil(screen::isFinishing, 30_000);
        } catch (AssertionError e) {
            throw new AssertionError(screen.getClass().getSimpleName() + " stays open; last toast: " + AppDriver.lastToast());
        }
    }

    /**
     * The other-bill form refuses a save within 2 s of real time after the last one; a user's
     * next save comes later than that, which a test can't wait for on the clock it moves.
     */
    static void pause() throws Exception {
        // The field is static, hence the null owner. Setting it to 0 lets the next save through at
        // once.
        Field last = OtherBillAddFragment.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    static String shown(Activity activity) {
        return String.join("|", AppDriver.texts(activity.getWindow().getDecorView()));
    }

    /** The popup a screen keeps in a field (the app builds it, the test taps its entries). */
    static View popup(Object screen, Class<? extends BasePopupWindow> type) throws Exception {
        // Superclasses are walked too, since the popup field can be declared in a base screen. The
        // first field of the type is taken.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    BasePopupWindow p = (BasePopupWindow) f.get(screen);
                    assertNotNull(p);
                    return p.getContentView();
                }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The dialog on top, for reading or answering. */
    static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) d;
    }

    /** Whether the dialog on top is showing and shows the text. */
    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // False while no dialog exists or the latest one is hidden, so it can be polled safely.
        return d != null && d.isShowing() && String.join("|", AppDriver.texts(d.getWindow().getDecorView())).contains(text);
    }

    static void confirm() {
        AppDriver.click(dialog().getActionButton(DialogAction.POSITIVE));
    }

    static RecyclerView findList(View root) {
        // Depth-first: the first RecyclerView found under the root is returned, or null if there
        // is none.
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }
}
