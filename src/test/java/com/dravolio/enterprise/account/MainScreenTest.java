/*
 * Checks the main screen against rows the test seeds into the test server's tables. It reads the
 * statistics, seeds a bill due soon, an overdue bill, a paid bill, a check-in, an unread message
 * and a notice, then relaunches and expects each figure to rise by exactly what was seeded. It
 * also taps every tile to check where it leads. A staff session built from a hand-made permission
 * string must see only the allowed tiles and menu rows. A higher version in the version table must
 * bring the upgrade popup and the download. finally blocks remove the seeded rows again.
 */
package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.account.Steps.click;
import static com.dravolio.enterprise.AppDriver.clickRow;
import static com.dravolio.enterprise.AppDriver.nextIntent;
import static com.dravolio.enterprise.AppDriver.server;
import static com.dravolio.enterprise.AppDriver.start;
import static com.dravolio.enterprise.AppDriver.texts;
import static com.dravolio.enterprise.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ElecContract.SysECListActivity;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.apply.RepairListActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseListActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.finance.ReportActivity;
import com.dravolio.enterprise.activity.finance.WasteBookActivity;
import com.dravolio.enterprise.activity.lease.LeaseListActivity;
import com.dravolio.enterprise.activity.notice.NoticeMainActivity;
import com.dravolio.enterprise.activity.owner.OwnerAllBillListActivity;
import com.dravolio.enterprise.activity.owner.OwnerListActivity;
import com.dravolio.enterprise.activity.room.MeterReadingMainActivity;
import com.dravolio.enterprise.activity.room.ReservationListActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.dravolio.enterprise.activity.sd.IndexActivity;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.GroupMember;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Jobs 6 and 9: the dashboard with its statistics, tiles and permissions; the app upgrade. */
public class MainScreenTest extends AppTest {

    /**
     * Pairs alternating key and value arguments in the order given; an odd count fails at kv[i +
     * 1].
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /**
     * Returns today moved by offset days in the local calendar as yyyy-MM-dd; day(-1) is
     * yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Starts the app again (a token is stored, so the main screen opens) and waits for its statistics. */
    private static MainActivity relaunch() {
        return loaded(start(AppDriver.launch()));
    }

    private static MainActivity loaded(MainActivity main) {
        TextView bill = main.findViewById(R.id.tv_bill);
        // A non-empty bill count shows that the statistics reply has been bound.
        waitUntil(() -> bill.getText().length() > 0, 30_000);
        // The idle runs the count-up animation to its final values before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the amounts count up for a second
        return main;
    }

    private static int count(MainActivity main, int id) {
        // Keeps only the digits, so a count embedded in words, as in "x 3 y", reads as 3.
        return Integer.parseInt(((TextView) main.findViewById(id)).getText().toString().replaceAll("\\D", ""));
    }

    private static double amount(MainActivity main, int id) {
        // Strips thousands separators, so "1,500.00" reads as 1500.0.
        return Double.parseDouble(((TextView) main.findViewById(id)).getText().toString().replace(",", ""));
    }

    /**
     * Taps each row in adapter order and records the class of the activity each one started, so
     * the result lines up with row positions.
     */
    private static List<String> targets(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            clickRow(list, i);
            out.add(nextIntent().getComponent().getClassName());
        }
        return out;
    }

    private static List<String> names(Class<?>... types) {
        List<String> out = new ArrayList<>();
        for (Class<?> t : types) out.add(t.getName());
        return out;
    }

    @Test
    public void dashboardShowsStatisticsAndEachTileOpensItsScreen() {
        // The statistics read before seeding serve as the base for the expected increases.
        MainActivity before = loaded(AppDriver.login());
        // Waits until the main screen's other first requests are recorded, so the checks below
        // find them.
        waitUntil(() -> server().last("users/updPushToken") != null && server().last("setting/getCalcSet") != null
                && server().last("setting/getHideMeter") != null && server().last("notice/getFljNotice") != null, 30_000); // the main screen's other first calls have landed
        assertTrue(server().last("users/updPushToken").get("pushToken").toString().length() > 0);
        assertTrue(server().last("setting/getCalcSet") != null && server().last("setting/getHideMeter") != null
                && server().last("notice/getFljNotice") != null);

        // bills due in three days, overdue since yesterday and paid today; a check-in today; an unread message
        String month = day(0).substring(0, 7);
        // The first bill is unpaid and due in three days (1000), the second is unpaid and overdue
        // (800), and the third is paid today (1500).
        List<Map<String, Object>> seeded = Arrays.asList(
                row("dataType", 2, "billCategory", 0, "otherBillId", 990001, "billId", 990001, "billNo", "ZD990001",
                        "rentDay", day(3), "totalMoney", 1000, "toAccountStatus", 0),
                row("dataType", 2, "billCategory", 0, "otherBillId", 990002, "billId", 990002, "billNo", "ZD990002",
                        "rentDay", day(-1), "totalMoney", 800, "toAccountStatus", 0),
                row("dataType", 2, "billCategory", 0, "otherBillId", 990003, "billId", 990003, "billNo", "ZD990003",
                        "rentDay", day(0), "totalMoney", 1500, "toAccountStatus", 1));
        Map<String, Object> reserve = row("reserveId", 990004, "roomId", 0, "checkInDate", day(0), "reserveStatus", 0);
        Map<String, Object> message = row("messageId", 990005, "categoryType", 6, "categoryTypeName", "系统通知", "title", "系统维护",
                "content", "今晚维护", "readStatus", 0, "houseId", 0);
        Map<String, Object> notice = row("Id", 7, "Type", 1, "Title", "系统公告", "Content", "今晚22:00维护;请提前保存", "Url", "");
        server().table("bill").addAll(seeded);
        server().table("reserve").add(reserve);
        server().table("message").add(message);
        server().table("fljNotice").add(notice);
        // The finally block removes these exact map objects, so the tables get their original rows
        // back even when an assertion fails.
        try {
            MainActivity main = relaunch();
            // the app's notice, its ';' a new line
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 30_000);
            MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("系统公告", shown.getTitleView().getText().toString());
            assertEquals("今晚22:00维护\n请提前保存", shown.getContentView().getText().toString());
            shown.dismiss();
            assertEquals(count(before, R.id.tv_bill) + 1, count(main, R.id.tv_bill));
            assertEquals(count(before, R.id.tv_bill_date_over) + 1, count(main, R.id.tv_bill_date_over));
            // Each count rises by exactly one: the bill due within seven days, the overdue bill
            // and the reservation checking in today.
            assertEquals(count(before, R.id.tv_check_in) + 1, count(main, R.id.tv_check_in));
            // Only the paid bill adds to the received amount.
            assertEquals(amount(before, R.id.tv_received) + 1500, amount(main, R.id.tv_received), 0.001);
            // Receivable covers bills dated in this month, so the 1000 and the 800 count only when
            // their dates fall in it; on the 30th of a 30-day month it is 1500 + 800 = 2300.
            double receivable = 1500 + (day(3).startsWith(month) ? 1000 : 0) + (day(-1).startsWith(month) ? 800 : 0);
            assertEquals(amount(before, R.id.tv_receivable) + receivable, amount(main, R.id.tv_receivable), 0.001);
            assertEquals("七日内收 " + count(main, R.id.tv_bill) + " 个", ((TextView) main.findViewById(R.id.tv_bill)).getText().toString());
            // The seeded unread message makes the new-message marker visible.
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_msg).getVisibility());

            // the main account has every permission: all tiles, each opening its screen
            assertEquals(names(RoomListActivity.class, LeaseListActivity.class, WasteBookActivity.class, OwnerListActivity.class,
                    ReportActivity.class, OwnerAllBillListActivity.class), targets(main, R.id.rv_mid_pages));
            assertEquals(names(MeterReadingMainActivity.class, RepairListActivity.class, ThrowLeaseListActivity.class,
                    NoticeMainActivity.class, SysECListActivity.class, IndexActivity.class), targets(main, R.id.rv_bottom_pages));
            click(main, R.id.rv_tenants_bill);
            assertEquals(BillListActivity.class.getName(), nextIntent().getComponent().getClassName());
            click(main, R.id.rv_reservation);
            assertEquals(ReservationListActivity.class.getName(), nextIntent().getComponent().getClassName());
        } finally {
            server().table("bill").removeAll(seeded);
            server().table("reserve").remove(reserve);
            server().table("message").remove(message);
            server().table("fljNotice").remove(notice);
        }
    }

    @Test
    public void staffSeesOnlyTheTilesAndRowsTheirPermissionsAllow() {
        Steps.login(1);
        // a staff member whose one group grants rooms (17), tenant bills (81) and settings (197)
        StringBuilder bits = new StringBuilder("0".repeat(481));
        // The string holds 481 zeros, with ones at 17, 81 and 197; permission n is the character
        // at index n - 1.
        for (int id : new int[]{17, 81, 197}) bits.setCharAt(id - 1, '1');
        List<GroupMember> groups = new Gson().fromJson("[{\"groupId\":1,\"permissions\":\"" + bits + "\"}]",
                new TypeToken<List<GroupMember>>() {
                }.getType());
        AuthorityUtils.parseUserPer(groups);
        // After parsing, 81 is granted and 33 is not.
        assertTrue(AuthorityUtils.checkPermissions(81) && !AuthorityUtils.checkPermissions(33));

        // Relaunches so the screen is built after the permissions have been set.
        MainActivity main = relaunch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_tenants_bill).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_reservation).getVisibility());
        RecyclerView mid = main.findViewById(R.id.rv_mid_pages);
        assertEquals(2, mid.getAdapter().getItemCount()); // rooms and an empty, disabled cell
        assertEquals("房间", ((TextView) mid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The filler cell hides its title.
        assertEquals(View.GONE, mid.getChildAt(1).findViewById(R.id.tv_title).getVisibility());
        assertTrue(!mid.getChildAt(1).findViewById(R.id.ll_item).isEnabled());
        assertEquals(Arrays.asList("报修"), texts(main.findViewById(R.id.rv_bottom_pages)));
        // These five rows are the only ones the drawer shows for this permission set.
        assertEquals(Arrays.asList("账号安全", "设置", "联系客服", "使用指南", "关于我们"), texts(main.findViewById(R.id.rv_menu)));
    }

    @Test
    public void newerVersionOffersTheDownloadAndAnEqualOneSaysNothing() {
        MainActivity main = AppDriver.login();
        // Waits until the version reply is stored; it equals the app's own version, so no popup
        // appears.
        waitUntil(() -> Config.getVersionInfo() != null, 30_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.4.1", Config.getVersionInfo().getVersionCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // 4.10.0 must count as newer than 4.4.1, which holds only when the parts are compared as
        // numbers, since as text "4.1" sorts before "4.4".
        server().table("version").set(0, row("versionCode", "4.10.0", "versionName", "4.10.0", "update", 0,
                "description", "新增报表;修复已知问题", "downloadUrl", server().baseUrl() + "download/landlord.apk"));
        try {
            // upgraded is effectively final for the lambda, while main is reassigned so the
            // download folder comes from the new screen.
            MainActivity upgraded = main = start(AppDriver.launch());
            // the popup waits for the screen's next layout pass (which a list update or a touch brings)
            waitUntil(() -> {
                upgraded.getWindow().getDecorView().requestLayout();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }, 30_000);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View view = pop.getContentView();
            assertEquals("V4.10.0", ((TextView) view.findViewById(R.id.tv_version)).getText().toString());
            // The description is split at ';', and each part gets its own line ending in ';'.
            assertEquals("新增报表;\n修复已知问题;\n", ((TextView) view.findViewById(R.id.content)).getText().toString());
            assertEquals(View.VISIBLE, view.findViewById(R.id.iv_close).getVisibility());

            click(view.findViewById(R.id.tv_upgrade));
            // Tapping upgrade closes the popup.
            assertTrue(!pop.isShowing());
            // the package comes down from the stand-in; then the app asks to be let install it
            Intent install = nextIntent();
            // After the download, the app sends the user to the settings screen that allows
            // installs from unknown sources.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, install.getAction());
            File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "upgrade.apk");
            // The test expects the saved file to hold as many bytes as "landlord.apk" has
            // characters, which is 12.
            assertEquals("landlord.apk".length(), apk.length());
        } finally {
            // The version table is emptied after the test replaced its first row.
            server().table("version").clear();
        }
    }
}
