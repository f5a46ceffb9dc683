/*
 * Robolectric scenarios for leases, one test per job: signing a new lease, browsing and searching
 * leases, editing a lease, renewal, rent adjustment, moving rooms, check-out and its undo, deposit
 * refund, and binding, unbinding and deleting. Each test seeds houses, rooms and leases through
 * LeaseSteps and drives the screens that AppDriver.next hands back. It then checks both the shown
 * text and the same seeded maps and server tables, which the app's requests are expected to change
 * in place. The helpers at the end open a lease's detail straight from an intent, open its more
 * menu, find a fee by id, get a list tab's fragment and count a lease's unpaid bills after a date.
 */
package com.dravolio.enterprise.lease;

import static com.dravolio.enterprise.lease.LeaseSteps.click;
import static com.dravolio.enterprise.lease.LeaseSteps.day;
import static com.dravolio.enterprise.lease.LeaseSteps.find;
import static com.dravolio.enterprise.lease.LeaseSteps.house;
import static com.dravolio.enterprise.lease.LeaseSteps.lease;
import static com.dravolio.enterprise.lease.LeaseSteps.near;
import static com.dravolio.enterprise.lease.LeaseSteps.pick;
import static com.dravolio.enterprise.lease.LeaseSteps.right;
import static com.dravolio.enterprise.lease.LeaseSteps.room;
import static com.dravolio.enterprise.lease.LeaseSteps.root;
import static com.dravolio.enterprise.lease.LeaseSteps.waitShows;
import static com.dravolio.enterprise.lease.LeaseSteps.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepTActivity;
import com.dravolio.enterprise.activity.lease.LeaseDetailActivity;
import com.dravolio.enterprise.activity.lease.LeaseListActivity;
import com.dravolio.enterprise.activity.lease.TenantInActivity;
import com.dravolio.enterprise.fragment.LeaseListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

public class LeaseJobsTest extends AppTest {

    /** Job 16: "+" on the lease list, the tenant and two housemates, a room picked, fees, check-in. */
    @Test
    public void plusOnLeaseListChecksTenantInWithHousemates() throws Exception {
        MainActivity main = AppDriver.login();
        Map<String, Object> sun = house("阳光公寓");
        Map<String, Object> r101 = room(sun, "101", 1500);
        // Row 1 of the main page's tile list opens the lease list.
        AppDriver.clickRow(main.findViewById(R.id.rv_mid_pages), 1);
        Activity list = AppDriver.next();
        click(list, R.id.ll_lease_add);
        LeaseAddStepOActivity stepO = AppDriver.next();

        AppDriver.type(stepO, R.id.et_tenant_name, "李四");
        AppDriver.type(stepO, R.id.et_tenant_phone, "13900001111");
        AppDriver.type(stepO, R.id.et_idcard, "110101199001011234");
        // Pressing next before any room is picked must be refused with the toast that asks for a
        // room.
        right(stepO);
        assertEquals("请选择房间", AppDriver.lastToast());

        click(stepO, R.id.stv_about_house);
        Activity select = AppDriver.next();
        // The house row is picked first and then its room row, as on the room list.
        pick(select.findViewById(R.id.rv_rooms), "阳光公寓");
        pick(select.findViewById(R.id.rv_rooms), "101");
        waitShows(root(stepO), "阳光公寓-101", "1500");

        // Each housemate goes through its own add screen; returnResult hands that screen's result
        // to step one, so both names land in the housemate list.
        for (String mate : new String[]{"王五", "赵六"}) {
            click(stepO, R.id.stv_house_mate_add);
            Activity add = AppDriver.next();
            AppDriver.type(add, R.id.et_tenant_name, mate);
            right(add);
            LeaseSteps.returnResult(stepO, add);
        }
        waitShows(stepO.findViewById(R.id.ll_housemate), "王五", "赵六");

        click(stepO, R.id.stv_upload_contract);
        Activity files = AppDriver.next();
        click(files, R.id.ll_upload);
        // A temporary file starting with a PDF header stands in for the picked contract, written
        // before the result that points at it is delivered.
        File pdf = File.createTempFile("租赁合同", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // shadowOf delivers a RESULT_OK with the file's Uri to the intent the upload button sent,
        // as a system file picker would.
        shadowOf(files).receiveResult(AppDriver.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitShows(root(stepO), "更改合同文件");
        click(files, R.id.iv_back);
        LeaseSteps.returnResult(stepO, files);
        // The file count on step one only shows after the files screen's result has been handed
        // back.
        waitShows(root(stepO), "1个文件");

        right(stepO);
        LeaseAddStepTActivity stepT = AppDriver.next();
        waitShows(root(stepT), "水费", "物业费", "门卡押金");
        // near finds the name view in the same row as the water-fee text, so the click opens that
        // fee's editor.
        click(near(root(stepT), "水费", R.id.tv_name));
        Activity water = AppDriver.next();
        AppDriver.type(water, R.id.et_price, "6");
        right(water);
        // The price typed in the editor must show in step two's row, with its unit, before the
        // lease is submitted.
        waitShows(root(stepT), "6元/吨");
        right(stepT);
        TenantInActivity in = AppDriver.next();
        waitShows(root(in), "阳光公寓-101", "李四", "1500");

        // The new lease is found through the room it was signed for, and its customer through the
        // lease's customerId.
        Map<String, Object> lease = find("lease", "roomId", r101.get("roomId"));
        assertEquals(1500.0, ((Number) lease.get("rent")).doubleValue(), 0.001);
        Map<String, Object> customer = find("customer", "customerId", lease.get("customerId"));
        assertEquals("李四", customer.get("customerName"));
        assertEquals("110101199001011234", customer.get("cardNo"));
        List<?> cards = (List<?>) customer.get("cards");
        // Three cards match the tenant plus the two housemates added above.
        assertEquals(3, cards.size());
        // The three fees are the water, property and key card deposit rows step two listed.
        assertEquals(3, ((List<?>) lease.get("fees")).size());
        // The fee with id 1 holds the water price typed above.
        assertEquals("6", LeaseSteps.num(fee(lease, 1).get("price")));
        // The one uploaded contract file is stored on the lease.
        assertEquals(1, ((List<?>) lease.get("pdf")).size());
        AppDriver.waitUntil(() -> AppDriver.server().last("house/room/lease/getqrCode") != null, 30_000); // TenantInActivity asks for the code as it opens
        assertEquals(12, where("bill", "leaseId", lease.get("leaseId")).size()); // a year's bills, one a month
    }

    /** Job 17: the leases tile lists leases by tab and house, finds one by search, its bills and details; history lists old leases. */
    @Test
    public void leasesTileFindsLeasesBillsAndHistory() {
        MainActivity main = AppDriver.login();
        Map<String, Object> sun = house("阳光公寓");
        Map<String, Object> r101 = room(sun, "101", 1500);
        Map<String, Object> r102 = room(sun, "102", 1600);
        Map<String, Object> r201 = room(house("城西小区"), "201", 2000);
        // Four leases on three rooms: by the tab counts below, one ends within 30 days and one has
        // already ended.
        lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        lease(r102, "王五", "13900002222", day(-11, 0), day(0, 10));
        Map<String, Object> old = lease(r201, "钱七", "13900004444", day(-24, 0), day(-12, -1));
        // Marking this lease as ended, with a check-out date, moves it out of the current tabs, so
        // the all tab counts 3 of the 4 leases, and the history screen lists it.
        old.put("leaseStatus", 1);
        old.put("throwaLeaseDate", day(-12, -1));
        lease(r201, "赵六", "13900003333", day(-12, 0), day(0, -5));

        AppDriver.clickRow(main.findViewById(R.id.rv_mid_pages), 1);
        LeaseListActivity list = AppDriver.next();
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // The tab titles carry the counts, and they change once the data has loaded, so the first
        // one is waited on before the others are read.
        AppDriver.waitUntil(() -> "全部(3)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
        assertEquals("30天内到期(1)", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("已到期(1)", String.valueOf(tabs.getTabAt(2).getText()));
        // The all tab first lists houses with their lease counts; picking a house expands its
        // leases.
        RecyclerView all = tab(list, 0).rv_leases;
        waitShows(all, "阳光公寓", "2个", "城西小区", "1个");
        pick(all, "阳光公寓");
        waitShows(all, "李四", "阳光公寓-101", "王五", "阳光公寓-102");
        // The overdue tab is selected before its fragment is read, so its list exists and has
        // loaded.
        click(tabs.getTabAt(2).view);
        RecyclerView overdue = tab(list, 2).rv_leases;
        pick(overdue, "城西小区");
        waitShows(overdue, "赵六", "有逾期账单");

        pick(all, "李四");
        Activity bills = AppDriver.next();
        // The phone shows in 3-4-4 groups on the bill screen.
        waitShows(root(bills), "李四", "139 0000 1111", "3150");
        click(bills, R.id.iv_edit);
        Activity detail = AppDriver.next();
        waitShows(root(detail), "租约信息", "李四", "阳光公寓-101");

        click(list, R.id.iv_search);
        Activity search = AppDriver.next();
        // The editable text sits inside the search view, so it is found in two steps.
        EditText keyword = search.findViewById(R.id.sv_search).findViewById(R.id.et_contents);
        keyword.setText("王五");
        // The IME search action starts the search, as pressing the keyboard's search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick(search.findViewById(R.id.rv_lists), "王五");
        waitShows(root(AppDriver.next()), "王五", "139 0000 2222");

        click(list, R.id.iv_his);
        Activity his = AppDriver.next();
        waitShows(root(his), "钱七", "城西小区-201", day(-12, -1));
        // A lease that is current but overdue must not show in the history list.
        assertFalse(AppDriver.texts(root(his)).contains("赵六"));
    }

    /** Job 18: the lease's details edited: tenant and terms, a housemate, the fee list and the furniture. */
    @Test
    public void leaseDetailEditsTenantFeesAndFurniture() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四", "阳光公寓-101");

        // The detail's right action opens step one again, now in edit mode with the lease's values
        // filled in.
        right(detail);
        LeaseAddStepOActivity edit = AppDriver.next();
        waitShows(root(edit), "修改租约", "1500");
        AppDriver.type(edit, R.id.et_tenant_phone, "13911112222");
        AppDriver.type(edit, R.id.et_rent, "1600");
        click(edit, R.id.stv_house_mate_add);
        Activity mate = AppDriver.next();
        AppDriver.type(mate, R.id.et_tenant_name, "王五");
        AppDriver.type(mate, R.id.et_idcard, "110101199202022345");
        right(mate);
        LeaseSteps.returnResult(edit, mate);
        right(edit);
        // The phone, the housemate and its role must show on the detail once the edit has saved.
        waitShows(root(detail), "139 1111 2222", "王五", "同住人");
        Map<String, Object> customer = find("customer", "customerId", lease.get("customerId"));
        assertEquals("13911112222", customer.get("phone"));
        assertEquals(2, ((List<?>) customer.get("cards")).size());
        assertEquals(1600.0, ((Number) lease.get("rent")).doubleValue(), 0.001);
        // The deposit is checked to follow the rent to 1600 as well.
        assertEquals(1600.0, ((Number) lease.get("deposit")).doubleValue(), 0.001);
        click(near(root(detail), "王五", R.id.cl_content));
        waitShows(root(AppDriver.next()), "同住人信息", "王五", "110101199202022345");

        TabLayout tabs = detail.findViewById(R.id.table_layout);
        click(tabs.getTabAt(1).view);
        right(detail);
        Activity fees = AppDriver.next();
        waitShows(root(fees), "水费", "物业费"); // the fee rows come after the screen loads the fee templates
        click(near(root(fees), "水费", R.id.cl_content));
        Activity water = AppDriver.next();
        AppDriver.type(water, R.id.et_price, "6");
        // An empty multiplier must be refused before the second save with 1 goes through.
        AppDriver.type(water, R.id.et_times, "");
        right(water);
        assertEquals("倍率必须大于0", AppDriver.lastToast());
        AppDriver.type(water, R.id.et_times, "1");
        right(water);
        ((TextView) near(root(fees), "物业费", R.id.et_price)).setText("60");
        right(fees);
        AppDriver.waitUntil(fees::isFinishing, 30_000);
        // Fee 1 carries the water price and fee 4 the property price after the save.
        assertEquals("6", LeaseSteps.num(fee(lease, 1).get("price")));
        assertEquals("60", LeaseSteps.num(fee(lease, 4).get("price")));

        click(tabs.getTabAt(2).view);
        right(detail);
        Activity furniture = AppDriver.next();
        // Removing the air conditioner row leaves one equipment item on the lease.
        click(near(root(furniture), "空调", R.id.tv_config_item_delete));
        right(furniture);
        AppDriver.waitUntil(furniture::isFinishing, 30_000);
        assertEquals(1, ((List<?>) lease.get("equipments")).size());
        // The detail screen refreshes after the save, so its text is waited on rather than read at
        // once.
        AppDriver.waitUntil(() -> !AppDriver.texts(root(detail)).contains("空调"), 30_000);
    }

    /** Job 19: renewal for a year with the rent and deposit raised by 100. */
    @Test
    public void renewalExtendsLeaseAndRaisesRentAndDeposit() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        // The current term ends day(1, -1), and the renewal must start the next day.
        String end = day(1, -1);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-11, 0), end);
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(detail, R.id.tv_lease_renew);
        Activity renew = AppDriver.next();
        waitShows(root(renew), day(-11, 0) + "至" + end, "1500元");
        // Picking two years and then one leaves a one-year renewal selected.
        click(renew, R.id.tv_year2);
        click(renew, R.id.tv_year1);
        AppDriver.type(renew, R.id.et_rent_adjust, "100");
        AppDriver.type(renew, R.id.et_deposit_adjust, "100");
        // The renewed end is the old end plus 12 months, and the shown span starts the day after
        // the old end; LocalDate.plusMonths clamps to a month's last valid day when needed.
        String newEnd = LocalDate.parse(end).plusMonths(12).toString();
        // Rent 1500 raised by 100 shows as 1600.
        waitShows(root(renew), LocalDate.parse(end).plusDays(1) + "至" + newEnd, "1600元");
        right(renew);
        AppDriver.waitUntil(() -> "续租成功".equals(AppDriver.lastToast()), 30_000);
        assertEquals(newEnd, lease.get("leaseEndDate"));
        assertEquals(1600.0, ((Number) lease.get("rent")).doubleValue(), 0.001);
        assertEquals(1600.0, ((Number) lease.get("deposit")).doubleValue(), 0.001);
        // The start of the lease stays as it was; only the end moves.
        waitShows(root(detail), day(-11, 0) + "至" + newEnd, "1600");
    }

    /** Job 20: a rent rise from the third bill on, after the first bill was collected. */
    @Test
    public void rentAdjustmentRaisesRentFromAChosenBill() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        where("bill", "leaseId", lease.get("leaseId")).get(0).put("toAccountStatus", 1);
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(detail, R.id.tv_rent_change);
        Activity changes = AppDriver.next();
        waitShows(root(changes), "签约", "1500元");
        click(changes, R.id.tv_btn);
        Activity add = AppDriver.next();
        click(add, R.id.tv_save);
        // Saving with no adjustment typed is refused first.
        assertEquals("租金未调整", AppDriver.lastToast());
        AppDriver.type(add, R.id.et_adjust, "100");
        LeaseSteps.settle();
        click(add, R.id.tv_save);
        // With an amount but no bill chosen, the save is refused again.
        assertEquals("请选取生效账单", AppDriver.lastToast());
        // The bill list has to be loaded before the bill picker can offer the third period.
        LeaseSteps.waitBills(add);
        click(add, R.id.stv_bill);
        pick("3期账单");
        LeaseSteps.confirm();
        waitShows(root(add), "3期账单", "调整为1600元");
        click(add, R.id.tv_save);
        AppDriver.waitUntil(add::isFinishing, 30_000);
        Map<String, Object> raise = find("raiseRent", "leaseId", lease.get("leaseId"));
        // The stored raise names bill period 3 and an amount of 100, which gives the 1500 + 100 =
        // 1600 the screens show.
        assertEquals("3", LeaseSteps.num(raise.get("billPeriods")));
        assertEquals("100", LeaseSteps.num(raise.get("changeMoney")));
        // The change list then shows the raise with its new rent and the chosen bill's date.
        waitShows(root(changes), "涨租", "(涨为1600元)", "3期账单 " + raise.get("billDate"));
    }

    /** Job 21: the tenant moves from 101 to 102, with the water meter read at the move. */
    @Test
    public void roomChangeMovesTenantToAnotherRoom() {
        AppDriver.login();
        Map<String, Object> sun = house("阳光公寓");
        Map<String, Object> r101 = room(sun, "101", 1500);
        Map<String, Object> r102 = room(sun, "102", 1800);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(detail, R.id.tv_room_change);
        Activity clean = AppDriver.next();
        waitShows(root(clean), "阳光公寓-101", "1500", "水费");
        ((TextView) near(root(clean), "水费", R.id.et_cur_meter)).setText("12");
        right(clean);
        Activity checkIn = AppDriver.next();
        // Pressing next before a new room is picked must be refused with the room toast.
        right(checkIn);
        assertEquals("请选择房间", AppDriver.lastToast());
        click(checkIn, R.id.item_room_name);
        Activity select = AppDriver.next();
        pick(select.findViewById(R.id.rv_rooms), "阳光公寓");
        pick(select.findViewById(R.id.rv_rooms), "102");
        // Picking 102 loads that room's rent and fees into the check-in screen.
        waitShows(root(checkIn), "阳光公寓-102", "1800", "水费", "物业费");
        right(checkIn);
        AppDriver.waitUntil(() -> "换房成功".equals(AppDriver.lastToast()), 30_000);
        // A finished move closes all three screens: the settlement, the check-in and the old
        // lease's detail.
        AppDriver.waitUntil(() -> clean.isFinishing() && checkIn.isFinishing() && detail.isFinishing(), 30_000);
        // The old lease is ended (status 1), and a new current lease (status 0) exists on 102 for
        // the same customer at 102's rent.
        assertEquals("1", LeaseSteps.num(lease.get("leaseStatus")));
        Map<String, Object> moved = find("lease", "roomId", r102.get("roomId"));
        assertEquals("0", LeaseSteps.num(moved.get("leaseStatus")));
        assertEquals("1800", LeaseSteps.num(moved.get("rent")));
        assertEquals(day(0, 0), moved.get("leaseBeginDate")); // the change date defaults to today
        assertEquals(lease.get("customerId"), moved.get("customerId"));
        assertEquals(0, dueAfter(lease, day(0, 0))); // the old lease's later months left with it
        // The last exchange request's old room holds a fees list whose first entry has nowValue
        // 12, the reading typed at the start.
        assertEquals("12", LeaseSteps.num(((Map<?, ?>) ((List<?>) ((Map<?, ?>) AppDriver.server().last("house/room/lease/exchangeRoom")
                .get("oldRoom")).get("fees")).get(0)).get("nowValue")));
    }

    /** Job 22: check-out today, the settlement bill with the furniture checked and settled; then the check-out undone. */
    @Test
    public void checkOutSettlesThenRevokes() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        where("bill", "leaseId", lease.get("leaseId")).get(0).put("toAccountStatus", 1);
        // The bill count before check-out is kept so the undo can be checked to restore it.
        int bills = where("bill", "leaseId", lease.get("leaseId")).size();
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(detail, R.id.tv_throw_lease);
        LeaseSteps.confirm();
        Activity bill = AppDriver.next();
        // The settlement bill is the one with bill index 2, and its collection status is checked
        // after settling.
        Map<String, Object> settlement = find("bill", "billIndex", 2);
        assertEquals(day(0, 0), lease.get("throwaLeaseDate"));
        waitShows(root(bill), "阳光公寓-101-李四", "-1600");

        click(bill, R.id.tv_leaseEquipment);
        Activity check = AppDriver.next();
        waitShows(root(check), "床", "空调");
        // Marking the air conditioner damaged adds it to the settlement bill, which then shows it
        // with 2000.
        click(near(root(check), "空调", R.id.ck_damage));
        right(check);
        AppDriver.waitUntil(check::isFinishing, 30_000);
        waitShows(root(bill), "空调", "2000");

        click(bill, R.id.tv_to_clean);
        LeaseSteps.confirm(); // the later months' bills are unpaid
        Activity clean = AppDriver.next();
        ((RatingBar) clean.findViewById(R.id.rb_1)).setRating(3);
        right(clean);
        AppDriver.waitUntil(clean::isFinishing, 30_000);
        assertEquals("1", LeaseSteps.num(lease.get("leaseStatus")));
        assertEquals("1", LeaseSteps.num(settlement.get("toAccountStatus")));
        assertEquals("3", LeaseSteps.num(((Map<?, ?>) lease.get("evaluation")).get("rate"))); // the stars given
        // No unpaid bill starting after today is left once the check-out is settled.
        assertEquals(0, dueAfter(lease, day(0, 0)));

        // A fresh detail screen is opened so it shows the ended lease with its undo action.
        LeaseDetailActivity old = detail(lease);
        waitShows(root(old), "撤销退租");
        click(old, R.id.tv_revoke_checkout);
        LeaseSteps.confirm();
        AppDriver.waitUntil(() -> "撤销退租成功".equals(AppDriver.lastToast()), 30_000);
        assertEquals("0", LeaseSteps.num(lease.get("leaseStatus")));
        // Undoing the check-out removes the settlement bill, restores the saved bill count and
        // brings back 10 unpaid bills starting after today.
        assertTrue(where("bill", "billIndex", 2).isEmpty());
        assertEquals(bills, where("bill", "leaseId", lease.get("leaseId")).size());
        assertEquals(10, dueAfter(lease, day(0, 0)));
    }

    /** The lease's unpaid bills (those the 未收 list shows) whose period begins after a date. */
    private static long dueAfter(Map<String, Object> lease, String date) {
        return where("bill", "leaseId", lease.get("leaseId")).stream()
                .filter(b -> !"1".equals(LeaseSteps.num(b.get("toAccountStatus"))) && String.valueOf(b.get("rentBeginDate")).compareTo(date) > 0).count();
    }

    /** Job 23: both paid deposit items refunded from the lease's fee list, as one refund bill. */
    @Test
    @SuppressWarnings("unchecked")
    public void depositRefundMakesRefundBill() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        // A second deposit template with id 7 is added, and the room gets a fee for it at 50, so
        // the lease is signed with two deposit items.
        AppDriver.server().table("feeTemp").add(LeaseSteps.row("feeId", 7, "feeName", "钥匙押金", "feeType", 2, "feeUnit", 0, "depositByNum", 1, "systemData", 0));
        ((List<Object>) r101.get("fees")).add(LeaseSteps.row("feeId", 7, "depositNum", 1, "price", 50, "beginAmount", 0, "floorAmount", 0,
                "billCategory", 0, "times", 0, "loss", 0));
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        where("bill", "leaseId", lease.get("leaseId")).get(0).put("toAccountStatus", 1);
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(((TabLayout) detail.findViewById(R.id.table_layout)).getTabAt(1).view);
        waitShows(root(detail), "退押金");
        click(detail, R.id.tv_deposit_return);
        Activity refund = AppDriver.next();
        waitShows(root(refund), "门卡押金", "钥匙押金", day(0, 0));
        click(refund, R.id.tv_sure);
        // Confirming with no deposit ticked is refused.
        assertEquals("请选择要退的押金项", AppDriver.lastToast());
        ((CompoundButton) near(root(refund), "门卡押金", R.id.cb_check)).setChecked(true);
        ((CompoundButton) near(root(refund), "钥匙押金", R.id.cb_check)).setChecked(true);
        click(refund, R.id.tv_sure);
        Activity bill = AppDriver.next();
        // The refund bill is found by its data type 3, and it must belong to this lease and be
        // dated today.
        Map<String, Object> charge = find("bill", "dataType", 3);
        assertEquals(lease.get("leaseId"), charge.get("leaseId"));
        // The two deposits, 100 + 50, are refunded as one total of -150.
        assertEquals("-150", LeaseSteps.num(charge.get("totalMoney")));
        assertEquals(day(0, 0), charge.get("chargeDay"));
        waitShows(root(bill), "门卡押金 x1", "-100", "钥匙押金 x1", "-50", "-150");
    }

    /** Job 24: the tenant invited to bind WeChat (the QR shared to WeChat), unbound once bound, then the lease deleted. */
    @Test
    public void inviteUnbindAndDeleteFromMoreMenu() throws Exception {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        View more = more(detail);
        // The menu shows invite when the lease is not bound, and the same button turns into unbind
        // once it is bound.
        waitShows(more, "邀请绑定", "删除租约");
        click(more.findViewById(R.id.tv_invite_bind));
        TenantInActivity invite = AppDriver.next();
        waitShows(root(invite), "邀请绑定");
        AppDriver.waitUntil(() -> AppDriver.server().last("house/room/lease/getqrCode") != null, 30_000);
        click(invite, R.id.share_code);
        // Sharing writes the code's picture to a folder named dravolio in external storage, under
        // a name starting with flj_code.
        File[] shared = new File(Environment.getExternalStorageDirectory(), "dravolio").listFiles((dir, name) -> name.startsWith("flj_code"));
        assertTrue(shared != null && shared.length > 0); // the code's picture, handed to WeChat

        lease.put("wxBind", 1); // the tenant scanned the code in WeChat
        // The detail is reopened so its menu reads the bound flag that was set just above.
        detail = detail(lease);
        waitShows(root(detail), "李四");
        more = more(detail);
        waitShows(more, "解绑");
        // The invite button now unbinds, and the unbind must clear wxBind on the lease.
        click(more.findViewById(R.id.tv_invite_bind));
        AppDriver.waitUntil(() -> "解绑成功".equals(AppDriver.lastToast()), 30_000);
        assertEquals("0", LeaseSteps.num(lease.get("wxBind")));

        // After the unbind the same menu entry shows invite again, before the lease is deleted.
        waitShows(more, "邀请绑定");
        click(more.findViewById(R.id.tv_delete));
        LeaseSteps.confirm();
        AppDriver.waitUntil(detail::isFinishing, 30_000);
        assertTrue(where("lease", "leaseId", lease.get("leaseId")).isEmpty());
        assertTrue(where("bill", "leaseId", lease.get("leaseId")).isEmpty());
        // Deleting removes the lease and its bills from the server tables, and the delete request
        // carries the lease's id.
        assertEquals(lease.get("leaseId"), AppDriver.server().last("house/room/lease/delNewLease").get("leaseId"));
    }

    /** Opens the lease detail's more menu and returns its content. */
    static View more(LeaseDetailActivity detail) throws Exception {
        // Opens the menu, then reads the private morePopup field by reflection and returns its
        // content view; renaming that field breaks every caller.
        click(detail, R.id.tv_more);
        Field f = LeaseDetailActivity.class.getDeclaredField("morePopup");
        f.setAccessible(true);
        return ((BasePopupWindow) f.get(detail)).getContentView();
    }

    /** The lease detail screen as TenantBillListActivity's edit button opens it (job 17 goes there). */
    static LeaseDetailActivity detail(Map<String, Object> lease) {
        // Starts the detail screen directly with the lease and house ids as extras, without going
        // through the list screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaseDetailActivity.class)
                .putExtra("leaseId", LeaseSteps.id(lease, "leaseId")).putExtra("houseId", LeaseSteps.id(lease, "houseId"));
        return AppDriver.start(intent);
    }

    /**
     * Scans the lease's fees for the given feeId; LeaseSteps.same does the id comparison, and a
     * missing id fails with an AssertionError that lists the fees.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fee(Map<String, Object> lease, int feeId) {
        for (Map<String, Object> f : (List<Map<String, Object>>) lease.get("fees")) if (LeaseSteps.same(f.get("feeId"), feeId)) return f;
        throw new AssertionError("no fee " + feeId + " in " + lease.get("fees"));
    }

    /**
     * Returns the fragment for tab i, using the tag format FragmentPagerAdapter gives its pages
     * ("android:switcher:" + pager id + ":" + position); the result is null if that page has not
     * been created yet.
     */
    static LeaseListFragment tab(LeaseListActivity list, int i) {
        return (LeaseListFragment) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_show + ":" + i);
    }
}
