/*
 * Walks the owner-lease screens: adding an owner with two rooms and a plan of three yearly bills,
 * changing the rent, renewing and renaming, raising a plan period, and ending then deleting a
 * lease. Each test logs in and seeds a house, and all but the first also seed a lease; it then
 * taps through the screens and checks both what they show and the ownerLease and ownerBill tables
 * of the API server. The seeded lease carries a rent of 24000 over three yearly bills, which the
 * checks below build on. The settle hook runs after every test, and detail opens the lease details
 * screen straight from an intent with the seeded lease id.
 */
package com.dravolio.enterprise.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.owner.OwnerLeaseDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Tall screen: lists lay out every row the tests tap. */
@Config(qualifiers = "w360dp-h1600dp")
public class OwnerLeaseTest extends AppTest {
    /**
     * Runs after each test whether it passed or failed.
     */
    @After
    public void settle() {
        Steps.settle();
    }

    /** Job 35: 业主 tile -> add an owner with two rooms and a plan of three yearly bills; a fee added to periods 2 and 3, then changed on both. */
    @Test
    public void addsOwnerLeaseWithRoomsAndPlanFromOwnersTile() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Activity list = Steps.tile(main, "业主");
        Steps.click(list, R.id.ll_add_bg);
        Activity add = Steps.next();
        AppDriver.type(add, R.id.et_owner_name, "李业主");
        AppDriver.type(add, R.id.et_owner_phone, "13900001111");
        AppDriver.type(add, R.id.et_rent, "36000");
        AppDriver.type(add, R.id.et_account_code, "622202"); // an ICBC card: the bank is named from banks.xml
        // The bank field is filled from the card number, so waiting for it shows the lookup has
        // run before saving.
        Steps.waitFor(add.findViewById(R.id.et_account_bank), "中国工商银行");
        // Saving without rooms is refused with a toast, so the room step below cannot be skipped.
        Steps.click(add, R.id.tv_action_right);
        Steps.toast("请选择签约房间");

        // Rooms are picked over two screens, houses and then a multi-select room list; returnTo
        // hands each result back in reverse order, rooms to houses and then houses to the form.
        Steps.click(add, R.id.rl_contract_house);
        Activity houses = Steps.next();
        Steps.tapRow(houses.findViewById(R.id.rv_houses), "阳光公寓");
        Activity rooms = Steps.next();
        Steps.tapRow(rooms.findViewById(R.id.rv_rooms), "101");
        Steps.tapRow(rooms.findViewById(R.id.rv_rooms), "102");
        Steps.click(rooms, R.id.tv_sure);
        Steps.returnTo(houses, rooms);
        Steps.returnTo(add, houses);
        // With two rooms the row shows the house, the first room, the second after 、 and a
        // trailing 等.
        assertEquals("阳光公寓-101、102等", ((android.widget.TextView) add.findViewById(R.id.tv_contract_house)).getText().toString());

        // With rooms set, the same save button opens the plan screen instead; the entered rent of
        // 36000 shows on the first of three plan rows.
        Steps.click(add, R.id.tv_action_right);
        Activity plans = Steps.next();
        RecyclerView planList = plans.findViewById(R.id.rv_plans);
        List<String> rows = Steps.rows(planList, 3);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("36000"));

        Steps.click(plans, R.id.ll_add);
        Activity fees = Steps.next();
        // The fee screen loads its income types in the background; its incomeFees field is polled
        // so the type list is not opened while still empty.
        AppDriver.waitUntil(() -> !((List<?>) ReflectionHelpers.getField(fees, "incomeFees")).isEmpty(), 30_000); // the income types are in
        Steps.click(fees, R.id.stv_type);
        Steps.pick("其他收入");
        AppDriver.type(fees, R.id.et_money, "500");
        // The plans dialog is multi-select: periods 2 and 3 are both ticked before the positive
        // button confirms.
        Steps.click(fees, R.id.stv_plans);
        Steps.pick("2期账单计划");
        Steps.pick("3期账单计划");
        Steps.button(DialogAction.POSITIVE);
        Steps.click(fees, R.id.tv_action_right);
        Steps.returnTo(plans, fees);
        rows = Steps.rows(planList, 3);
        // Period 2 now shows 35500, the 36000 rent minus the 500 fee.
        assertTrue(rows.get(1), rows.get(1).contains("35500"));

        Steps.click(planList.getChildAt(1));
        Activity plan = Steps.next();
        Steps.waitFor(plan.findViewById(R.id.ll_fee_content), "其他收入");
        // Editing the fee from period 2's screen asks for confirmation before it is applied.
        Steps.click(plan, R.id.iv_upd);
        Activity feeUpd = Steps.next();
        AppDriver.type(feeUpd, R.id.et_money, "800");
        Steps.click(feeUpd, R.id.tv_action_right);
        Steps.button(DialogAction.POSITIVE);
        Steps.returnTo(plan, feeUpd);
        Steps.waitFor(plan.findViewById(R.id.ll_fee_content), "800");
        Steps.click(plan, R.id.tv_action_right);
        Steps.returnTo(plans, plan);
        rows = Steps.rows(planList, 3);
        // Both periods now show 35200, that is 36000 minus 800, so the edit made on period 2 also
        // reached period 3.
        assertTrue(rows.get(2), rows.get(1).contains("35200") && rows.get(2).contains("35200"));

        // The final save closes the add screen, and the new owner then shows in the list.
        Steps.click(plans, R.id.tv_action_right);
        Steps.toast("添加成功");
        assertTrue(add.isFinishing());
        Steps.waitFor(list.findViewById(R.id.rv_leases), "李业主");

        Map<String, Object> lease = Steps.find("ownerLease", "name", "李业主");
        assertEquals("13900001111", lease.get("phone"));
        assertEquals(2, ((List<?>) lease.get("selected")).size());
        List<Map<String, Object>> bills = AppDriver.server().table("ownerBill");
        assertEquals(3, bills.size());
        // The third bill holds the changed fee of 800, and its total matches what the plan showed.
        assertEquals(800, Steps.num(((Map<?, ?>) ((List<?>) bills.get(2).get("details")).get(0)).get("detailValue")), 0.001);
        assertEquals(35200, Steps.num(bills.get(2).get("totalMoney")), 0.001); // as the plan shows it
        assertEquals(36000.0, Steps.num(bills.get(0).get("rent")), 0.001);
    }

    /** An owner's bills -> lease details: a rent change must start from period 2; a rise sets the later unpaid bills. */
    @Test
    public void rentChangeStartsFromPeriodTwoAndSetsLaterBills() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        long id = Steps.seedLease(LocalDate.now().toString());
        Activity list = Steps.tile(main, "业主");
        Steps.tapRow(list.findViewById(R.id.rv_leases), "王业主");
        Activity bills = Steps.next();
        // The seeded lease starts with three bills, one row each.
        assertEquals(3, Steps.rows(bills.findViewById(R.id.rv_lists), 3).size());
        Steps.click(bills, R.id.iv_edit);
        Activity detail = Steps.next();
        Steps.waitFor(detail.findViewById(R.id.stv_name), "王业主");

        // The change-date dialog is accepted as offered.
        Steps.click(detail, R.id.tv_change_date);
        Steps.button(DialogAction.POSITIVE);
        // A change starting at period 1 is refused with a toast; the same change from period 2 is
        // accepted.
        AppDriver.type(detail, R.id.et_change_periods, "1");
        AppDriver.type(detail, R.id.et_change_money, "1200");
        Steps.click(detail, R.id.tv_add_change);
        Steps.toast("生效账单从第2期开始");
        AppDriver.type(detail, R.id.et_change_periods, "2");
        Steps.click(detail, R.id.tv_add_change);
        Steps.toast("调租成功");

        // 25200 is the seeded 24000 plus the 1200 rise.
        Steps.waitFor(detail.findViewById(R.id.rv_changes), "(涨为25200元)");
        List<?> changes = (List<?>) Steps.find("ownerLease", "id", id).get("rentChange");
        assertEquals(changes.toString(), 2, changes.size());
        // Bills from period 2 on carry the new 25200; period 1 keeps the seeded 24000.
        for (Map<String, Object> b : AppDriver.server().table("ownerBill"))
            assertEquals(Steps.num(b.get("billPeriods")) >= 2 ? 25200 : 24000, Steps.num(b.get("rent")), 0.001);
    }

    /** Lease details -> 续租 one more year with the rent up 1200; -> 修改 -> 修改业主信息 renames the owner. */
    @Test
    public void renewsLeaseAndRenamesOwnerFromDetails() {
        AppDriver.login();
        Steps.seedHouse();
        // Three seeded yearly bills plus one renewed year end four years after the start, on the
        // day before.
        String begin = LocalDate.now().toString(), end = LocalDate.now().plusYears(4).minusDays(1).toString();
        long id = Steps.seedLease(begin);
        Activity detail = detail(id);
        Steps.click(detail, R.id.tv_renew);
        Activity renew = Steps.next();
        Steps.click(renew, R.id.tv_year_one);
        AppDriver.type(renew, R.id.et_rent_adjust, "1200");
        // 25200 is the seeded 24000 plus the 1200 adjustment, shown before saving.
        Steps.waitFor(renew.findViewById(R.id.stv_rent_after), "25200元");
        Steps.click(renew, R.id.tv_action_right);
        Steps.toast("续租成功");
        Map<String, Object> lease = Steps.find("ownerLease", "id", id);
        assertEquals(end, lease.get("leaseEndDate"));
        assertEquals(25200, Steps.num(lease.get("rent")), 0.001);
        // The renewal adds one bill to the seeded three.
        assertEquals(4, AppDriver.server().table("ownerBill").size());
        Steps.waitFor(detail.findViewById(R.id.stv_lease_date), begin + "至" + end);

        Steps.click(detail, R.id.tv_action_right);
        Steps.pick("修改业主信息");
        Activity upd = Steps.next();
        AppDriver.type(upd, R.id.et_owner_name, "王大业主");
        // While the block runs the server holds its reply back, so the screen is checked before
        // the answer arrives; it finishes only after the block ends and the reply comes.
        AppDriver.whileServerWaits(() -> {
            Steps.click(upd, R.id.tv_action_right);
            assertFalse(upd.isFinishing()); // open until the server has the change
        });
        Steps.toast("修改成功");
        assertTrue(upd.isFinishing());
        assertEquals("王大业主", Steps.find("ownerLease", "id", id).get("name"));
        Steps.waitFor(detail.findViewById(R.id.stv_name), "王大业主");
    }

    /** Lease details -> 调整账期 -> 账单计划 -> period 2 raised 2000 a year from then on: the unpaid bills from period 2 follow. */
    @Test
    public void raisesPlanRentFromPeriodTwo() {
        AppDriver.login();
        Steps.seedHouse();
        long id = Steps.seedLease(LocalDate.now().toString());
        Activity detail = detail(id);
        Steps.click(detail, R.id.tv_fee_modify);
        Activity modify = Steps.next();
        Steps.click(modify, R.id.stv_cycle_plan);
        Activity plans = Steps.next();
        RecyclerView planList = plans.findViewById(R.id.rv_plans);
        Steps.rows(planList, 3);
        // Row index 1 is period 2.
        Steps.click(planList.getChildAt(1));
        Activity plan = Steps.next();
        // Turning on the rent change and adjusting by 2000 lifts the seeded 24000 to 26000.
        Steps.toggle(plan.findViewById(R.id.stv_rent_Change));
        AppDriver.type(plan, R.id.et_adjust, "2000");
        Steps.waitFor(plan.findViewById(R.id.ctv_bill_rent), "26000");
        Steps.click(plan, R.id.tv_action_right);
        Steps.returnTo(plans, plan);
        // Period 3 follows period 2's raise on the plan screen.
        assertTrue(Steps.rows(planList, 3).get(2), Steps.rows(planList, 3).get(2).contains("26000"));
        // Back returns to the modify screen, whose own save sends the plan; the test waits for it
        // to finish before reading the bills.
        Steps.click(plans, R.id.iv_back);
        Steps.click(modify, R.id.tv_action_right);
        AppDriver.waitUntil(modify::isFinishing, 30_000);
        for (Map<String, Object> b : AppDriver.server().table("ownerBill"))
            assertEquals(Steps.num(b.get("billPeriods")) >= 2 ? 26000 : 24000, Steps.num(b.get("rent")), 0.001);
    }

    /** Lease details -> 退租 today: the settlement bill returns the deposit, 历史业主 lists the lease, which can then be deleted. */
    @Test
    public void throwsLeaseToSettlementBillThenDeletes() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        long id = Steps.seedLease(LocalDate.now().toString());
        Activity detail = detail(id);
        Steps.click(detail, R.id.tv_throw_lease);
        // Ending the lease today and confirming opens the settlement bill, whose subtotal is the
        // negative 24000.
        Steps.button(DialogAction.POSITIVE);
        Steps.toast("退租成功");
        Activity settlement = Steps.next();
        Steps.waitFor(settlement.findViewById(R.id.tv_bill_subtotal), "-24000");
        assertEquals(1, Steps.num(Steps.find("ownerLease", "id", id).get("status")), 0);
        // ISO dates compare correctly as strings; a missing rentStart becomes "null", which sorts
        // after any date and fails the check.
        assertTrue(AppDriver.server().table("ownerBill").stream().noneMatch(b -> String.valueOf(b.get("rentStart")).compareTo(LocalDate.now().toString()) > 0));
        // The end-lease button on the still-open details screen now reads 结算账单.
        Steps.waitFor(detail.findViewById(R.id.tv_throw_lease), "结算账单");
        Activity list = Steps.tile(main, "业主");
        Steps.click(list, R.id.iv_his);
        Activity history = Steps.next();
        Steps.waitFor(history.findViewById(R.id.rv_leases), "退租日期:" + LocalDate.now());

        // The delete button is found through tv_renew's parent, the bar the two share.
        Steps.click(((View) detail.findViewById(R.id.tv_renew).getParent()).findViewById(R.id.tv_delete));
        Steps.button(DialogAction.POSITIVE);
        Steps.toast("删除成功");
        // Deleting the lease also leaves no owner bills.
        assertTrue(AppDriver.server().table("ownerLease").isEmpty());
        assertTrue(AppDriver.server().table("ownerBill").isEmpty());
    }

    /** The lease details screen, as the owner's bill list opens it (the path rentChangeStartsFromPeriodTwo... takes). */
    static Activity detail(long id) {
        // The extra is put as an int, so the seeded long id is narrowed with a cast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerLeaseDetailActivity.class).putExtra("ownerLeaseId", (int) id);
        Activity detail = AppDriver.start(intent);
        // Waits for the seeded owner's name so callers get a loaded screen.
        Steps.waitFor(detail.findViewById(R.id.stv_name), "王业主");
        return detail;
    }
}
