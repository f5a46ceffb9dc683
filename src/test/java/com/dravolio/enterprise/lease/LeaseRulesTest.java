/*
 * Drives the lease screens in Robolectric against the test server's tables. Each test seeds its
 * own house, room and lease rows through LeaseSteps, starts a screen with the extras it reads,
 * then types and taps through it. It waits on shown texts or toasts, then checks both the screen
 * and the stored rows. Edits made straight on the server's row maps, such as marking a bill
 * collected, must come before the screen that reads them is started.
 */
package com.dravolio.enterprise.lease;

import static com.dravolio.enterprise.lease.LeaseJobsTest.detail;
import static com.dravolio.enterprise.lease.LeaseJobsTest.more;
import static com.dravolio.enterprise.lease.LeaseSteps.click;
import static com.dravolio.enterprise.lease.LeaseSteps.day;
import static com.dravolio.enterprise.lease.LeaseSteps.house;
import static com.dravolio.enterprise.lease.LeaseSteps.lease;
import static com.dravolio.enterprise.lease.LeaseSteps.near;
import static com.dravolio.enterprise.lease.LeaseSteps.right;
import static com.dravolio.enterprise.lease.LeaseSteps.room;
import static com.dravolio.enterprise.lease.LeaseSteps.root;
import static com.dravolio.enterprise.lease.LeaseSteps.waitShows;
import static com.dravolio.enterprise.lease.LeaseSteps.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;
import com.dravolio.enterprise.activity.lease.LeaseDetailActivity;
import com.dravolio.enterprise.activity.lease.LeaseReNewActivity;
import com.dravolio.enterprise.activity.lease.LeaseRentUpdAddActivity;
import com.dravolio.enterprise.activity.lease.RoomChangeCleanActivity;
import com.dravolio.enterprise.model.LeaseInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaseRulesTest extends AppTest {

    /**
     * The new-lease form: the tenant's name is required, the deposit follows the rent times the
     * deposit count until typed by hand ("押金自定义"), and a room let already is refused.
     */
    @Test
    public void newLeaseFormChecksTenantAndFollowsRent() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        // The lease runs from a month ago to a day short of eleven months ahead, so room 101 is
        // already let when the form opens; the last step of this test depends on that.
        lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        LeaseAddStepOActivity form = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseAddStepOActivity.class)
                .putExtra("houseName", "阳光公寓").putExtra("roomName", "101").putExtra("roomId", LeaseSteps.id(r101, "roomId")));
        // "付1月押1月" comes from the room's rentNum 1 and depositNum 1.
        waitShows(root(form), "阳光公寓-101", "1500", "付1月押1月");
        AppDriver.type(form, R.id.et_tenant_phone, "13900002222");
        // Tapping next with the tenant name still empty must open no screen and move focus to the
        // name field.
        right(form);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(form.findViewById(R.id.et_tenant_name).hasFocus());

        AppDriver.type(form, R.id.et_rent, "2000");
        // Without settle the typed rent may not have reached the form yet, and the deposit would
        // still read 1500.
        LeaseSteps.settle();
        waitShows(root(form), "(每期2000)", "2000");
        // With deposit count 1, deposit 2000 × 1 = 2000 follows the new rent.
        assertEquals("2000", text(form, R.id.et_deposit));
        // 5000 differs from 2000 × 1, so the deposit label switches to the hand-typed wording.
        AppDriver.type(form, R.id.et_deposit, "5000");
        waitShows(root(form), "付1月押金自定义");

        AppDriver.type(form, R.id.et_tenant_name, "王五");
        right(form);
        Activity fees = AppDriver.next();
        waitShows(root(fees), "水费");
        right(fees);
        // The form passes its own checks, but the server refuses because the lease seeded above
        // holds the room.
        AppDriver.waitUntil(() -> "该房间已出租".equals(AppDriver.lastToast()), 30_000);
        // Still one lease for the room, so the refused add stored nothing.
        assertEquals(1, where("lease", "roomId", r101.get("roomId")).size());
    }

    /**
     * Rent changes: a rate is taken of the rent in force, a change may not take the rent below 0,
     * and a renewal's cut is capped at the current rent and deposit.
     */
    @Test
    public void rentChangesAreCheckedAndCapped() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        where("bill", "leaseId", lease.get("leaseId")).get(0).put("toAccountStatus", 1);
        // Mirrors the seeded lease by hand (rent 1500, deposit 1500, one collected bill), since
        // the screens read it from the extra, not from the server.
        LeaseInfo info = new LeaseInfo();
        info.setLeaseId(LeaseSteps.id(lease, "leaseId"));
        info.setRent(1500);
        info.setDeposit(1500);
        info.setToAccountBillCount(1);
        info.setLeaseBeginDate(day(-1, 0));
        info.setLeaseEndDate(day(11, -1));
        info.setSettlementUnit(2);

        Activity add = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseRentUpdAddActivity.class)
                .putExtra("leaseInfo", info).putExtra("rentChanges", new ArrayList<>()).putExtra("selectBillPeriods", new ArrayList<>()));
        // The bill picker offers nothing until the lease's bills arrive, so picking earlier would
        // find no 2期账单.
        LeaseSteps.waitBills(add);
        click(add, R.id.stv_bill);
        LeaseSteps.pick("2期账单");
        LeaseSteps.confirm();
        click(add, R.id.tv_fall);
        click(add, R.id.tv_percent);
        AppDriver.type(add, R.id.et_adjust, "10");
        // A 10 percent cut of 1500 gives 1500 × 0.9 = 1350.
        waitShows(root(add), "调整为1350元");
        click(add, R.id.tv_money);
        AppDriver.type(add, R.id.et_adjust, "2000");
        // In money mode, 1500 − 2000 = −500 is shown; the check only runs on save.
        waitShows(root(add), "调整为-500元");
        click(add, R.id.tv_save);
        assertEquals("调整后租金不能小于0", AppDriver.lastToast());
        // No raiseRent row may exist after the refused save.
        assertTrue(where("raiseRent", "leaseId", lease.get("leaseId")).isEmpty());

        Activity renew = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseReNewActivity.class).putExtra("leaseInfo", info));
        LeaseSteps.pick(root(renew), "下调");
        AppDriver.type(renew, R.id.et_rent_adjust, "2000");
        // The cut is capped at the current rent: typing 2000 is replaced by 1500, leaving 1500 −
        // 1500 = 0元.
        waitShows(root(renew), "0元");
        assertEquals("1500", text(renew, R.id.et_rent_adjust));
        right(renew);
        AppDriver.waitUntil(() -> "续租成功".equals(AppDriver.lastToast()), 30_000);
        // num turns a stored 0.0 into "0", so the assert holds whether the server keeps an integer
        // or a double.
        assertEquals("0", LeaseSteps.num(lease.get("rent")));
        // The deposit stays 1500 although the rent fell to 0.
        assertEquals("1500", LeaseSteps.num(lease.get("deposit")));
    }

    /**
     * A rent change from an earlier bill than one raised already starts from the lease rent, even
     * when a later bill, which has the raise, was picked first.
     */
    @Test
    public void rentChangeStartsFromTheRentInForceAtItsBill() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1000);
        LeaseAddStepOActivity form = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseAddStepOActivity.class)
                .putExtra("houseName", "阳光公寓").putExtra("roomName", "101").putExtra("roomId", LeaseSteps.id(r101, "roomId")));
        waitShows(root(form), "阳光公寓-101", "1000");
        click(form, R.id.item_rent_adjust);
        Activity changes = AppDriver.next();
        click(changes, R.id.tv_btn);
        Activity add = AppDriver.next();
        LeaseSteps.waitBills(add);
        // The amount is typed before the bill is picked, and 3期账单 then gives 1000 + 200 = 1200.
        AppDriver.type(add, R.id.et_adjust, "200");
        LeaseSteps.settle();
        click(add, R.id.stv_bill);
        LeaseSteps.pick("3期账单");
        LeaseSteps.confirm();
        waitShows(root(add), "调整为1200元");
        click(add, R.id.tv_save);
        // The result is handed back through a Parcel, so the change list gets copies, as on a
        // device.
        LeaseSteps.returnResult(changes, add);
        waitShows(root(changes), "(涨为1200元)");

        click(changes, R.id.tv_btn);
        Activity again = AppDriver.next();
        LeaseSteps.waitBills(again);
        click(again, R.id.stv_bill);
        // 4期 is picked first and comes after the period-3 raise, so the form's base rent there is
        // 1200.
        LeaseSteps.pick("4期账单");
        LeaseSteps.confirm();
        click(again, R.id.stv_bill);
        // Switching to 2期, before the raise, must reset the base to the lease rent 1000.
        LeaseSteps.pick("2期账单");
        LeaseSteps.confirm();
        AppDriver.type(again, R.id.et_adjust, "100");
        LeaseSteps.settle();
        click(again, R.id.tv_save);
        LeaseSteps.returnResult(changes, again);
        // 1000 + 100 = 1100; a base kept from 4期 would have shown 1300.
        waitShows(root(changes), "(涨为1100元)");
    }

    /**
     * What a collected bill changes: rent changes are offered only once a bill is collected, and
     * such a lease can no longer be deleted (the menu hides it, the server refuses it).
     */
    @Test
    public void collectedBillGatesRentChangeAndDelete() throws Exception {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-1, 0), day(11, -1));
        // No bill is collected yet, so rent change stays hidden and delete is offered.
        LeaseDetailActivity fresh = detail(lease);
        waitShows(root(fresh), "李四");
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_rent_change).getVisibility());
        assertEquals(View.VISIBLE, more(fresh).findViewById(R.id.tv_delete).getVisibility());

        where("bill", "leaseId", lease.get("leaseId")).get(0).put("toAccountStatus", 1);
        LeaseDetailActivity collected = detail(lease);
        waitShows(root(collected), "李四");
        assertEquals(View.VISIBLE, collected.findViewById(R.id.tv_rent_change).getVisibility());
        // The same lease, once a bill is collected, hides rent change's opposite: rent change
        // shows, delete hides.
        assertEquals(View.GONE, more(collected).findViewById(R.id.tv_delete).getVisibility());
        // The older screen still offers delete, which is how the server's own refusal is reached.
        click(more(fresh).findViewById(R.id.tv_delete));
        LeaseSteps.confirm();
        AppDriver.waitUntil(() -> "租约已有到账账单，不能删除".equals(AppDriver.lastToast()), 30_000);
        // The lease row survives the refused delete.
        assertEquals(1, where("lease", "leaseId", lease.get("leaseId")).size());
    }

    /**
     * Refused steps: a reading below the last one at a room change, and undoing a check-out once
     * the room is let again (the server's reason shown in a dialog).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void lowReadingAndUndoAfterReletAreRefused() {
        AppDriver.login();
        Map<String, Object> r101 = room(house("阳光公寓"), "101", 1500);
        // The lease ended yesterday, a year after it began.
        Map<String, Object> lease = lease(r101, "李四", "13900001111", day(-12, 0), day(0, -1));
        ((List<Map<String, Object>>) lease.get("fees")).get(0).put("lastValue", 30);
        LeaseDetailActivity detail = detail(lease);
        waitShows(root(detail), "李四");
        click(detail, R.id.tv_room_change);
        RoomChangeCleanActivity clean = AppDriver.next();
        waitShows(root(clean), "水费", "30");
        ((TextView) near(root(clean), "水费", R.id.et_cur_meter)).setText("20");
        right(clean);
        assertEquals("本次读数不能小于上次读数", AppDriver.lastToast());
        // The refusal opens no next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        lease.put("leaseStatus", 1);
        // Sets leaseStatus 1 and a check-out date of yesterday straight on the row, so the detail
        // screen offers 撤销退租.
        lease.put("throwaLeaseDate", day(0, -1));
        // A new lease on the same room from today is what the server's refusal rests on.
        lease(r101, "王五", "13900002222", day(0, 0), day(12, -1));
        LeaseDetailActivity old = detail(lease);
        waitShows(root(old), "撤销退租");
        click(old, R.id.tv_revoke_checkout);
        LeaseSteps.confirm();
        // The server's reason appears in a dialog, not a toast.
        waitShows(LeaseSteps.dialog().getWindow().getDecorView(), "撤销退租失败", "房间已有新租约，不能撤销退租");
        // The refused undo leaves leaseStatus at 1.
        assertEquals("1", LeaseSteps.num(lease.get("leaseStatus")));
    }

    /**
     * Casts to TextView, so id must name a TextView or a subclass such as EditText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
