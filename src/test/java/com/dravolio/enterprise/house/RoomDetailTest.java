/*
 * Runs one Robolectric scenario against a room's detail screen. It seeds a house with two rooms;
 * the first room has a fee, an equipment item and two past leases. The test opens that room from
 * the room list and edits its info, fees and equipment through their sub-screens. From the more
 * menu it then sets the cleaning and no-check-in status, opens the lease history and deletes the
 * room. Each step checks both the visible text and the seeded room map, which the app's requests
 * are expected to update in place, so the steps must run in this order.
 */
package com.dravolio.enterprise.house;

import static com.dravolio.enterprise.house.HouseSteps.house;
import static com.dravolio.enterprise.house.HouseSteps.room;
import static com.dravolio.enterprise.house.HouseSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h2000dp")
public class RoomDetailTest extends AppTest {

    /** Job 14: a room's details, edited info, fees, equipment and status, its lease history, then deleted. */
    @Test
    public void viewEditAndDeleteRoom() {
        MainActivity main = HouseSteps.login();
        Map<String, Object> sun = house("阳光公寓", 0);
        Map<String, Object> r101 = room(sun, 1, "101", 1500, 20);
        // The fee list is a mutable ArrayList so the app's fee save can change it; the check after
        // the fee save expects this id 4 kept and id 6 added.
        r101.put("fees", new ArrayList<>(List.of(row("feeId", 4, "price", 50))));
        // Also mutable, because the equipment check later expects this one item plus the air
        // conditioner added, two in all.
        r101.put("equipments", new ArrayList<>(List.of(row("equipmentId", 1, "count", 1, "price", List.of(800)))));
        // These two past leases are what the lease history screen must list near the end.
        HouseSteps.pastLease(r101, "赵六", "2023-01-01", "2023-12-31");
        HouseSteps.pastLease(r101, "钱七", "2024-01-01", "2024-06-30");
        // The second room keeps a row in the list after 101 is deleted, so the final wait has
        // something to find.
        room(sun, 1, "102", 1500, 20);
        RoomListActivity list = HouseSteps.openRooms(main);
        View rooms = RoomBrowseTest.allTab(list).rv_rooms;
        // The house row is picked first, and then its room row.
        HouseSteps.pick(rooms, "阳光公寓");
        HouseSteps.pick(rooms, "101");
        RoomDetailActivity detail = AppDriver.next();
        View screen = detail.getWindow().getDecorView();
        // The area and rent shown here come from the seeded values; the info edit below changes
        // name, area and rent.
        HouseSteps.await(screen, "阳光公寓", "101", "20㎡", "付1月押1月", "1500");

        // info
        AppDriver.click(detail, R.id.tv_action_right);
        Activity info = AppDriver.next();
        AppDriver.type(info, R.id.tv_room_name, "101A");
        AppDriver.type(info, R.id.tv_room_area, "22");
        AppDriver.type(info, R.id.et_rent, "1600");
        AppDriver.click(info, R.id.tv_action_right);
        // The edit screen finishing marks the save as done; the toast and the room map are only
        // checked after that.
        AppDriver.waitUntil(info::isFinishing, 30_000);
        assertEquals("修改成功", AppDriver.lastToast());
        HouseSteps.await(screen, "101A", "22㎡", "1600");
        // One joined string checks all three saved fields together; HouseSteps.num turns the
        // stored numbers into the text that was typed, so 22 and 1600 match whatever numeric type
        // the map holds.
        assertEquals("101A/22/1600", r101.get("roomName") + "/" + HouseSteps.num(r101.get("area")) + "/" + HouseSteps.num(r101.get("rent")));

        // fees: add the key card deposit
        TabLayout tabs = detail.findViewById(R.id.table_layout);
        // Tab 1 holds the fee list, tab 2 the equipment and tab 0 the room info, which the status
        // step goes back to.
        tabs.getTabAt(1).select();
        HouseSteps.await(screen, "物业费");
        AppDriver.click(detail, R.id.tv_action_right);
        Activity fees = AppDriver.next();
        HouseSteps.settle();
        AppDriver.click(fees, R.id.tv_add_deposit);
        HouseSteps.pick("门卡押金");
        HouseSteps.confirm();
        AppDriver.click(fees, R.id.tv_action_right);
        AppDriver.waitUntil(fees::isFinishing, 30_000);
        HouseSteps.await(screen, "门卡押金", "物业费");
        assertEquals("[4, 6]", feeIds(r101));

        // equipment: add an air conditioner
        tabs.getTabAt(2).select();
        HouseSteps.await(screen, "床");
        AppDriver.click(detail, R.id.tv_action_right);
        Activity equip = AppDriver.next();
        AppDriver.click(equip, R.id.tv_add_equipment);
        HouseSteps.pick("空调");
        HouseSteps.confirm();
        AppDriver.click(equip, R.id.tv_action_right);
        AppDriver.waitUntil(equip::isFinishing, 30_000);
        HouseSteps.await(screen, "床", "空调");
        assertEquals(2, ((List<?>) r101.get("equipments")).size());

        // status: to clean, then no check-in from today (a start after the end is refused first)
        tabs.getTabAt(0).select();
        // The popup is a private field of the detail activity read by name, so renaming that field
        // breaks this test; it is read once and reused for every later menu pick.
        BasePopupWindow more = (BasePopupWindow) HouseSteps.field(detail, "morePopup");
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(more.getContentView().findViewById(R.id.tv_set_dirty));
        HouseSteps.await(screen, "脏房");
        // The stored status is compared as a Long, so the expected value is written 1L; a boxed
        // int 1 would not be equal.
        assertEquals(1L, r101.get("dirtyStatus"));
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(more.getContentView().findViewById(R.id.tv_set_noCheckin));
        Activity noCheckIn = AppDriver.next();
        // Today is taken once, so the picked date and both later checks use the same string.
        String today = day(0);
        AppDriver.click(noCheckIn, R.id.isv_begin_date);
        // Tomorrow is picked as the start while the end is left at today, so the save must be
        // refused with a toast.
        HouseSteps.pickDate(day(1));
        AppDriver.click(noCheckIn, R.id.tv_save);
        assertEquals("开始日期不能小于结束日期", AppDriver.lastToast());
        AppDriver.click(noCheckIn, R.id.isv_begin_date);
        HouseSteps.pickDate(today);
        AppDriver.click(noCheckIn, R.id.tv_save);
        // The no-check-in screen's result goes back to the detail screen, which then shows the new
        // status.
        HouseSteps.returnResult(detail, noCheckIn);
        // The dirty status and the no-check-in span, today to today, appear in one line of text.
        HouseSteps.await(screen, "脏房  不可入住(" + today + "至" + today + ")");
        assertEquals(today + "/1", r101.get("noCheckinBeginDate") + "/" + r101.get("noCheckinStatus"));

        // lease history
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(more.getContentView().findViewById(R.id.tv_lease_his));
        Activity his = AppDriver.next();
        HouseSteps.await(his.findViewById(R.id.rv_lists), "赵六", "钱七");
        his.finish();

        // delete
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(more.getContentView().findViewById(R.id.tv_room_del));
        HouseSteps.confirm();
        AppDriver.waitUntil(detail::isFinishing, 30_000);
        // The deleted room's map must no longer be in the server's room table.
        assertFalse(AppDriver.server().table("room").contains(r101));
        // Waiting for 102 first makes sure the list has reloaded before the renamed room is
        // checked to be absent.
        HouseSteps.await(rooms, "102");
        assertFalse(AppDriver.texts(rooms).contains("101A"));
    }

    /**
     * Formats today shifted by offset days as yyyy-MM-dd; Calendar.add rolls the month and year,
     * so day(1) on a month's last day gives the next month's first day.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Reads each feeId of the room's fee maps as text and sorts the list, so the check does not
     * depend on the order the app saved the fees; the sort compares strings, so 4 and 6 give [4,
     * 6], but 10 would sort before 4.
     */
    private static String feeIds(Map<String, Object> room) {
        List<String> ids = new ArrayList<>();
        for (Object f : (List<?>) room.get("fees")) ids.add(HouseSteps.num(((Map<?, ?>) f).get("feeId")));
        ids.sort(null);
        return ids.toString();
    }
}
