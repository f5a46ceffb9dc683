/*
 * Checks the house and room rules in two ways. The first test filters parsed room data directly.
 * The others drive app screens through AppDriver after HouseSteps.login clears the server tables
 * and house/room seed fresh rows. Each screen test then taps views and checks the toasts, dialog
 * texts, screens started and rows stored. Seeding order matters, because room() appends its floor
 * to the house row's floors list and hands back the same map it stores, so later changes to that
 * map reach the server.
 */
package com.dravolio.enterprise.house;

import static com.dravolio.enterprise.house.HouseSteps.house;
import static com.dravolio.enterprise.house.HouseSteps.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.AddHouseActivity;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.dravolio.enterprise.model.HouseRoomsBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h2000dp")
public class HouseRulesTest extends AppTest {

    /** The room list's filter: the tab's rental state, then layouts and each status flag. */
    @Test
    public void roomFilterKeepsMatchingRooms() {
        // Three rooms: 101 is vacant (rentalStatus 0) with layout 5 and dirtyStatus 1. 102 is
        // rented with layout 6, reserve and lease flags, and uncollectedBill 0. 103 is rented with
        // layout 5, remodelStatus 1 and uncollectedBill 2.
        HouseRoomsBean bean = HouseRoomsBean.objectFromData("{\"rooms\":["
                + "{\"roomName\":\"101\",\"rentalStatus\":0,\"layoutId\":5,\"dirtyStatus\":1},"
                + "{\"roomName\":\"102\",\"rentalStatus\":1,\"layoutId\":6,\"reserveStatus\":1,\"leaseStatus\":1,\"uncollectedBill\":0},"
                + "{\"roomName\":\"103\",\"rentalStatus\":1,\"layoutId\":5,\"remodelStatus\":1,\"uncollectedBill\":2}]}");
        // An empty layout list applies no layout filter, as the first call returning all three
        // rooms shows.
        List<Integer> none = new ArrayList<>();
        // With tab 0 and every flag at 0, all three rooms pass, so a zero flag means "no filter".
        assertEquals("[101, 102, 103]", names(bean.getRooms(0, none, 0, 0, 0, 0, 0, 0, 0, 0)));
        // Tab 1 keeps only rentalStatus 0 (101), while tab 2 keeps rentalStatus 1 (102 and 103).
        assertEquals("[101]", names(bean.getRooms(1, none, 0, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals("[102, 103]", names(bean.getRooms(2, none, 0, 0, 0, 0, 0, 0, 0, 0)));
        // Layout [5] keeps 101 and 103, and with tab 2 only 103 survives, so the tab and layout
        // filters intersect.
        assertEquals("[101, 103]", names(bean.getRooms(0, List.of(5), 0, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals("[103]", names(bean.getRooms(2, List.of(5), 0, 0, 0, 0, 0, 0, 0, 0)));
        // Setting one flag keeps only the rooms carrying it: the third argument picks 101, the one
        // with dirtyStatus 1, and the fourth picks 103, the one with remodelStatus 1.
        assertEquals("[101]", names(bean.getRooms(0, none, 1, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals("[103]", names(bean.getRooms(0, none, 0, 1, 0, 0, 0, 0, 0, 0)));
        // The seventh, ninth and tenth arguments each keep 102 alone, the room with reserve and
        // lease flags and uncollectedBill 0, while 103 with uncollectedBill 2 drops out.
        assertEquals("[102]", names(bean.getRooms(0, none, 0, 0, 0, 0, 1, 0, 0, 0)));
        assertEquals("[102]", names(bean.getRooms(0, none, 0, 0, 0, 0, 0, 0, 1, 0)));
        assertEquals("[102]", names(bean.getRooms(0, none, 0, 0, 0, 0, 0, 0, 0, 1)));
    }

    /** With the plan's rooms used up, adding a room or a floor stops at a tip. */
    @Test
    public void usedUpRoomQuotaStopsAddingRoomsAndFloors() {
        MainActivity main = HouseSteps.login();
        Map<String, Object> big = house("阳光公寓", 0);
        // Integer division spreads the 500 rooms as floor 1 + i/100: i = 1..99 land on floor 1,
        // each hundred from 100 to 499 on floors 2..5, and i = 500 alone on floor 6.
        for (int i = 1; i <= 500; i++) room(big, 1 + i / 100, "R" + i, 1000, 10);
        RoomListActivity list = HouseSteps.openRooms(main);
        // This exact dialog content is expected on both the add-room path and the add-floor path.
        String tip = "当前套餐剩余可添加房间数为0间，如需更多请联系客服";

        AppDriver.click(list, R.id.csb_add_house);
        HouseSteps.pick("添加房间");
        // The tip comes back asynchronously, so the test polls until the latest dialog is a
        // MaterialDialog showing it.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && tip.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())), 30_000);
        // No activity was queued, so the add-room screen never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppDriver.click(list, R.id.csb_add_house);
        HouseSteps.pick("添加楼层");
        Activity floor = AppDriver.next();
        AppDriver.waitUntil(() -> HouseSteps.field(floor, "houseNames") != null, 30_000); // the house list is in
        AppDriver.click(floor, R.id.item_house);
        HouseSteps.pick("阳光公寓");
        // With floor 6 the highest, the proposed new floor lists rooms from 701 to 705.
        HouseSteps.await(floor.findViewById(R.id.rv_rooms), "701", "705");
        AppDriver.click(floor, R.id.tv_action_right);
        // Here the tip is read at once after the tap, without waiting.
        assertEquals(tip, String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A new house: its name must be new, floors in order, and scattered rooms named once each. */
    @Test
    public void addHouseChecksNameFloorsAndScatteredRooms() {
        HouseSteps.login();
        house("阳光公寓", 0);
        Activity add = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AddHouseActivity.class));
        // Typing before the loading dialog is gone could be lost, so the test waits first.
        HouseSteps.settle();
        AppDriver.type(add, R.id.et_house_name, "阳光公寓");
        AppDriver.click(add, R.id.tv_action_right);
        // The duplicate name is only known after a server round trip, hence the wait. The floor
        // check below is answered at once.
        AppDriver.waitUntil(() -> "房产名称已存在".equals(AppDriver.lastToast()), 30_000);
        AppDriver.type(add, R.id.et_house_name, "城西小区");
        AppDriver.click(add, R.id.item_min_floor);
        HouseSteps.pickNumber(12); // 7楼, above the highest floor 6楼
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("最小楼层不能大于最高楼层", AppDriver.lastToast());

        ((TabLayout) add.findViewById(R.id.table_layout)).getTabAt(1).select();
        // Tab 1 holds the scattered rooms: saving with no rows is refused, and so is saving with
        // two blank rows.
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("请添加房间", AppDriver.lastToast());
        AppDriver.click(add, R.id.tv_add_room);
        AppDriver.click(add, R.id.tv_add_room);
        ViewGroup rows = add.findViewById(R.id.ll_rooms);
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("房间名称不能为空", AppDriver.lastToast());
        roomName(rows, 0, "3单元");
        // Two rows with the same name make the toast name the repeated room.
        roomName(rows, 1, "3单元");
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("房间3单元重复", AppDriver.lastToast());
        roomName(rows, 1, "5单元");
        AppDriver.click(add, R.id.tv_action_right);
        // Distinct names pass and open the next screen; HouseSteps.next reports the last toast and
        // the shown texts if none opens.
        Activity config = HouseSteps.next(add);
        // Only the seeded house is stored so far, so the new house is written only once the next
        // screen is confirmed.
        assertEquals(AppDriver.server().table("house").size(), 1);
        AppDriver.click(config, R.id.tv_action_right);
        AppDriver.waitUntil(config::isFinishing, 30_000);
        assertEquals("添加成功", AppDriver.lastToast());

        Map<String, Object> house = HouseSteps.find("house", "houseName", "城西小区");
        // The scattered house is stored with manageType 1 and the single floor 0.
        assertEquals("1/[0]", HouseSteps.num(house.get("manageType")) + "/" + house.get("floors"));
        List<String> rooms = new ArrayList<>();
        // login left the room table empty, so it holds just the two rooms added here, both on
        // floor 0.
        for (Map<String, Object> r : AppDriver.server().table("room")) rooms.add(r.get("roomName") + "/" + HouseSteps.num(r.get("floor")));
        assertEquals("[3单元/0, 5单元/0]", rooms.toString());
    }

    /**
     * A reserved room can't be deleted; its reservation opens from the room and, cancelled without
     * a refund, frees the room for a new one; a room closed to check-in takes no lease.
     */
    @Test
    public void roomStatusGatesItsActions() {
        HouseSteps.login();
        Map<String, Object> sun = house("阳光公寓", 0);
        Map<String, Object> r101 = room(sun, 1, "101", 1500, 20);
        Map<String, Object> reserve = ReservationTest.reservation(r101, "李四", "13600002222", 300);
        Map<String, Object> r102 = room(sun, 1, "102", 1600, 22);
        // The put changes the stored row itself, so the app sees room 102 closed to check-in.
        r102.put("noCheckinStatus", 1);

        RoomDetailActivity detail = openRoom(r101);
        View screen = detail.getWindow().getDecorView();
        // A reserved room shows the view-reservation action once loaded.
        HouseSteps.await(screen, "查看预定");
        AppDriver.click(detail, R.id.tv_more);
        // The delete item sits in the screen's private popup, reached by reflection.
        AppDriver.click(((BasePopupWindow) HouseSteps.field(detail, "morePopup")).getContentView().findViewById(R.id.tv_room_del));
        assertEquals("房间已被预定，不能删除", AppDriver.lastToast());
        // The row is still stored, so the delete request never went through.
        assertTrue(AppDriver.server().table("room").contains(r101));

        AppDriver.click(detail, R.id.tv_reservation_check);
        Activity booked = AppDriver.next();
        HouseSteps.await(booked.getWindow().getDecorView(), "阳光公寓-101", "李四", "300");
        AppDriver.click(booked, R.id.tv_reservation_cancel);
        Activity cancel = AppDriver.next();
        AppDriver.click(cancel, R.id.btn_sure);
        AppDriver.waitUntil(() -> cancel.isFinishing() && booked.isFinishing(), 30_000);
        // With no refund chosen the expected values are reserveStatus 2 and returnDeposit 2; the
        // refund case in ReservationTest expects returnDeposit 1 with returnMoney 500.
        assertEquals("2/2/0/1", HouseSteps.num(reserve.get("reserveStatus")) + "/" + HouseSteps.num(reserve.get("returnDeposit"))
                + "/" + HouseSteps.num(reserve.get("returnMoney")) + "/" + HouseSteps.num(reserve.get("returnReceiptPathId")));
        // After cancelling, the detail screen falls back to the plain reserve action.
        HouseSteps.await(screen, "预定");
        AppDriver.click(detail, R.id.tv_reservation_add);
        Activity again = AppDriver.next();
        HouseSteps.await(again.getWindow().getDecorView(), "阳光公寓-101", "1500");
        // Started from the room, the new reservation comes prefilled with the room and its rent,
        // and the arrow view is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.iv_arrow).getVisibility());

        RoomDetailActivity closed = openRoom(r102);
        HouseSteps.await(closed.getWindow().getDecorView(), "102");
        AppDriver.click(closed, R.id.tv_lease_add);
        assertEquals("此房间已设置禁租", AppDriver.lastToast());
        // The closed room is refused with a toast, and no lease screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens a room's details as the room list does, once the room has loaded. */
    private static RoomDetailActivity openRoom(Map<String, Object> room) {
        // The ids go in as ints through HouseSteps.id; houseName is fixed because every caller
        // passes a room of that house.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomDetailActivity.class)
                .putExtra("roomId", HouseSteps.id(room, "roomId")).putExtra("houseId", HouseSteps.id(room, "houseId"))
                .putExtra("houseName", "阳光公寓");
        RoomDetailActivity detail = AppDriver.start(intent);
        // The screen loads its room asynchronously; a non-null roomInfo field marks it ready.
        AppDriver.waitUntil(() -> HouseSteps.field(detail, "roomInfo") != null, 30_000);
        return detail;
    }

    /**
     * Sets the name field of the index-th row in the scattered-room list.
     */
    private static void roomName(ViewGroup rows, int index, String name) {
        ((EditText) rows.getChildAt(index).findViewById(R.id.et_room_name)).setText(name);
    }

    /**
     * Joins the room names in List.toString form, such as "[101, 103]", to match the asserted
     * strings.
     */
    private static String names(List<RoomInfo> rooms) {
        List<String> names = new ArrayList<>();
        for (RoomInfo r : rooms) names.add(r.getRoomName());
        return names.toString();
    }
}
