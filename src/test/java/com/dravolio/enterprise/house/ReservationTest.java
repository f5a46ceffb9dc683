/*
 * Walks the reservation flow through the app screens. It creates a reservation by picking a house
 * and room in the chooser, and checks the row stored on the server. It then cancels that
 * reservation with a refund, after the refund is checked against the deposit received, and turns a
 * seeded reservation into a lease intent. The reservation helper seeds reservation rows, which are
 * also used by HouseRulesTest, and returns the stored map so tests can read back the app's
 * updates.
 */
package com.dravolio.enterprise.house;

import static com.dravolio.enterprise.house.HouseSteps.house;
import static com.dravolio.enterprise.house.HouseSteps.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h2000dp")
public class ReservationTest extends AppTest {

    /** Job 15: the reservation card, a new reservation for a chosen room, one cancelled with a refund, one on to a lease. */
    @Test
    public void reserveCancelAndTurnIntoLease() {
        MainActivity main = HouseSteps.login();
        Map<String, Object> sun = house("阳光公寓", 0);
        Map<String, Object> r101 = room(sun, 1, "101", 1500, 20);
        Map<String, Object> r102 = room(sun, 1, "102", 1600, 22);
        // Seeded with a check-in date three days ahead, so the list should show a three-day label.
        Map<String, Object> earlier = reservation(r102, "李四", "13600002222", 300);

        AppDriver.click(main, R.id.rv_reservation);
        Activity list = AppDriver.next();
        View rows = list.findViewById(R.id.rv_rooms);
        HouseSteps.await(rows, "李四", "3天后入住");
        AppDriver.click(list, R.id.ll_add);
        Activity add = AppDriver.next();
        AppDriver.click(add, R.id.tv_action_right); // no room chosen: nothing is sent
        assertFalse(add.isFinishing());
        // The table still holds only the seeded reservation.
        assertEquals(1, AppDriver.server().table("reserve").size());
        AppDriver.click(add, R.id.ll_reservation_room);
        Activity sel = AppDriver.next();
        View houses = sel.findViewById(R.id.rv_rooms);
        // The first pick expands the house, the second chooses room 101 and closes the chooser.
        HouseSteps.pick(houses, "阳光公寓");
        HouseSteps.pick(houses, "101");
        assertTrue(sel.isFinishing());
        // The add screen shows the chosen room and takes its rent of 1500.
        HouseSteps.await(add.getWindow().getDecorView(), "阳光公寓-101", "1500");
        AppDriver.type(add, R.id.et_reservation_people, "张三");
        AppDriver.type(add, R.id.et_reservation_phone, "13700001111");
        AppDriver.type(add, R.id.et_deposit, "500");
        AppDriver.click(add, R.id.tv_action_right);
        AppDriver.waitUntil(add::isFinishing, 30_000);
        Map<String, Object> made = HouseSteps.find("reserve", "customerName", "张三");
        // The stored row carries room 101's id, the typed phone and deposit, the room's rent and
        // today's date as check-in, since none was picked.
        assertEquals(HouseSteps.id(r101, "roomId") + "/13700001111/500/1500/" + RoomDetailTest.day(0),
                HouseSteps.id(made, "roomId") + "/" + made.get("phone") + "/" + HouseSteps.num(made.get("deposit")) + "/"
                        + HouseSteps.num(made.get("rent")) + "/" + made.get("checkInDate"));
        HouseSteps.await(rows, "张三", "李四");

        // cancel with a refund: more than was received is refused
        HouseSteps.pick(rows, "张三");
        Activity detail = AppDriver.next();
        View shown = detail.getWindow().getDecorView();
        HouseSteps.await(shown, "阳光公寓-101", "张三", "13700001111", "500");
        AppDriver.click(detail, R.id.tv_reservation_cancel);
        Activity cancel = AppDriver.next();
        ((CompoundButton) cancel.findViewById(R.id.sc_deposit)).setChecked(true);
        // Switching the refund on brings up the payment-channel row.
        HouseSteps.await(cancel.getWindow().getDecorView(), "现金");
        AppDriver.type(cancel, R.id.et_reimburse_money, "600");
        AppDriver.click(cancel, R.id.btn_sure);
        // A refund of 600 exceeds the 500 received and is refused.
        assertEquals("定金退款金额不能大于已收金额", AppDriver.lastToast());
        AppDriver.type(cancel, R.id.et_reimburse_money, "500");
        AppDriver.click(cancel, R.id.ll_reimburse_date);
        HouseSteps.pickDate(RoomDetailTest.day(2));
        AppDriver.click(cancel, R.id.btn_sure);
        AppDriver.waitUntil(() -> cancel.isFinishing() && detail.isFinishing(), 30_000);
        // A refunded cancel stores reserveStatus 2, returnDeposit 1, returnMoney 500 and
        // returnReceiptPathId 1.
        assertEquals("2/1/500/1", HouseSteps.num(made.get("reserveStatus")) + "/" + HouseSteps.num(made.get("returnDeposit"))
                + "/" + HouseSteps.num(made.get("returnMoney")) + "/" + HouseSteps.num(made.get("returnReceiptPathId")));
        assertEquals(RoomDetailTest.day(2), made.get("cancelDate")); // the refund date picked

        // the earlier one goes on to a lease with its data
        HouseSteps.pick(rows, "李四");
        Activity other = AppDriver.next();
        HouseSteps.await(other.getWindow().getDecorView(), "阳光公寓-102", "李四");
        AppDriver.click(other, R.id.tv_contract);
        Intent lease = AppDriver.nextIntent();
        assertEquals(LeaseAddStepOActivity.class.getName(), lease.getComponent().getClassName());
        // The rent is read as a double, so 1600 shows as 1600.0.
        assertEquals("李四/13600002222/阳光公寓/102/1600.0", lease.getStringExtra("name") + "/" + lease.getStringExtra("phone") + "/"
                + lease.getStringExtra("houseName") + "/" + lease.getStringExtra("roomName") + "/" + lease.getDoubleExtra("rent", 0));
        assertEquals(HouseSteps.id(r102, "roomId"), lease.getIntExtra("reserveRoomId", 0));
        // The lease screen receives the room and reservation ids so it can link the lease back to
        // them.
        assertEquals(HouseSteps.id(earlier, "reserveId"), lease.getIntExtra("reserveId", 0));
    }

    /** A reservation row as house/room/reservation stores it. */
    static Map<String, Object> reservation(Map<String, Object> room, String name, String phone, double deposit) {
        // Check-in is three days ahead, with receipt and creation dated today; rent is copied from
        // the room, and reserveStatus 0 marks it open.
        Map<String, Object> r = HouseSteps.row("roomId", room.get("roomId"), "customerName", name, "phone", phone,
                "checkInDate", RoomDetailTest.day(3), "deposit", deposit, "settlementCycle", 1, "settlementUnit", 2,
                "depositNum", 1, "rentNum", 1, "rent", room.get("rent"), "receiptDate", RoomDetailTest.day(0),
                "receiptPathId", 1, "remark", "", "payRemark", "", "payVoucher", new ArrayList<>(), "reserveStatus", 0,
                "createTime", RoomDetailTest.day(0) + " 10:00:00", "postUserName", "王建国", "reserveId", HouseSteps.newId());
        // The caller gets the very map stored, so cancelling in the app is seen on it afterwards.
        AppDriver.server().table("reserve").add(r);
        return r;
    }
}
