/*
 * Drives the three "+" paths of the room list (add a house, a floor, or a room) through their
 * chained screens. It checks the rows the test server holds afterwards and the room count on the
 * list's first tab. Each test logs in with HouseSteps and seeds what its path needs. It opens each
 * next screen with AppDriver.next and hands results back with HouseSteps.returnResult. Where a
 * picker needs loaded data, it waits on a reflected field first. applyToAllRooms is the shared
 * step that selects every room on the room-selection screen and returns its result to a config
 * screen.
 */
package com.dravolio.enterprise.house;

import static com.dravolio.enterprise.house.HouseSteps.house;
import static com.dravolio.enterprise.house.HouseSteps.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h2000dp")
public class HouseAddTest extends AppTest {

    /** Job 11: "+" -> add a house, its address, two floors of rooms and their configs. */
    @Test
    public void addHouseWithFloorsRoomsAndConfigs() {
        MainActivity main = HouseSteps.login();
        // The layout is seeded before the screens load, so the layout picker can offer it. Its
        // layoutId is later expected on every saved room.
        Map<String, Object> layout = HouseSteps.layout("一室一厅", 1, 1);
        RoomListActivity list = HouseSteps.openRooms(main);
        AppDriver.click(list, R.id.csb_add_house);
        HouseSteps.pick("添加房产");
        Activity add = AppDriver.next();

        // Saving the empty form is refused with the name prompt before anything else is checked.
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("请输入房产名称", AppDriver.lastToast());
        AppDriver.type(add, R.id.et_house_name, "阳光公寓");
        AppDriver.type(add, R.id.et_principal, "李四");
        AppDriver.type(add, R.id.et_phone, "13900001111");
        AppDriver.click(add, R.id.item_house_address);
        Activity map = AppDriver.next();
        HouseSteps.cancel(); // no location permission: the address is typed
        AppDriver.type(map, R.id.et_address, "深圳市南山区科技园1号");
        // The address typed on the map screen only reaches the add screen through returnResult.
        // The await confirms it shows in the address row.
        AppDriver.click(map, R.id.tv_city);
        HouseSteps.returnResult(add, map);
        HouseSteps.await(add.findViewById(R.id.item_house_address), "深圳市南山区科技园1号");
        AppDriver.click(add, R.id.item_max_floor);
        HouseSteps.pickNumber(7); // floors 1 to 2
        AppDriver.click(add, R.id.item_floor_rooms);
        HouseSteps.pickNumber(3); // three rooms a floor
        AppDriver.waitUntil(() -> (int) HouseSteps.field(add, "leftCount") > 0, 30_000); // the room quota is in
        AppDriver.click(add, R.id.tv_action_right);

        Activity rooms = HouseSteps.next(add);
        RecyclerView grid = rooms.findViewById(R.id.rv_rooms);
        // The two number picks must yield two floors of three rooms each, which this grid shows as
        // 101–103 and 201–203.
        HouseSteps.await(grid, "101", "102", "103", "201", "202", "203");
        HouseSteps.clickAddCell(grid); // floor 1 gets 104
        HouseSteps.pick(grid, "102"); // left out
        // After adding 104 and leaving out 102, the rooms carried on are 101, 103, 104, 201, 202
        // and 203.
        AppDriver.click(rooms, R.id.tv_action_right);

        Activity config = AppDriver.next();
        AppDriver.click(config, R.id.ll_add_layout);
        Activity layoutCfg = AppDriver.next();
        HouseSteps.await(layoutCfg.findViewById(R.id.item_room_layout), "无户型");
        AppDriver.click(layoutCfg, R.id.tv_action_right);
        // The refusal is about room choice even though the layout is still "无户型", so a missing
        // room selection blocks saving on its own.
        assertEquals("请选择应用房间", AppDriver.lastToast());
        AppDriver.click(layoutCfg, R.id.item_room_layout);
        HouseSteps.pick("一室一厅");
        AppDriver.type(layoutCfg, R.id.et_room_area, "25");
        applyToAllRooms(layoutCfg);
        AppDriver.click(layoutCfg, R.id.tv_action_right);
        HouseSteps.returnResult(config, layoutCfg);

        AppDriver.click(config, R.id.ll_add_fee);
        Activity feeCfg = AppDriver.next();
        AppDriver.waitUntil(() -> HouseSteps.field(feeCfg, "allFees") != null, 30_000); // the fee templates are in
        AppDriver.type(feeCfg, R.id.et_rent, "1500");
        // The deposit follows the rent as it is typed, so 1500 appears there without being
        // entered.
        assertEquals("1500", ((TextView) feeCfg.findViewById(R.id.et_deposit)).getText().toString());
        applyToAllRooms(feeCfg);
        AppDriver.click(feeCfg, R.id.tv_action_right);
        HouseSteps.returnResult(config, feeCfg);

        AppDriver.click(config, R.id.ll_add_equip);
        Activity equipCfg = AppDriver.next();
        AppDriver.click(equipCfg, R.id.tv_add_equipment);
        HouseSteps.pick("床");
        HouseSteps.pick("衣柜");
        HouseSteps.confirm();
        applyToAllRooms(equipCfg);
        AppDriver.click(equipCfg, R.id.tv_action_right);
        HouseSteps.returnResult(config, equipCfg);
        View cfgs = config.getWindow().getDecorView();
        // Each of the three configs (layout, fee, equipment) lists the same six rooms, so the line
        // must appear exactly 3 times.
        AppDriver.waitUntil(() -> Collections.frequency(AppDriver.texts(cfgs), "应用房间:101、103、104、201、202、203") == 3, 30_000);
        // The area typed as 25 is displayed as 25.0㎡.
        HouseSteps.await(cfgs, "一室一厅 25.0㎡", "月租金：1500元", "床", "衣柜");

        AppDriver.click(config, R.id.tv_action_right);
        AppDriver.waitUntil(config::isFinishing, 30_000);
        assertEquals("添加成功", AppDriver.lastToast());
        // Finishing the config screen also closes the add and room-grid screens that led to it.
        assertTrue(add.isFinishing() && rooms.isFinishing());

        Map<String, Object> house = HouseSteps.find("house", "houseName", "阳光公寓");
        assertEquals("深圳市南山区科技园1号", house.get("address"));
        assertEquals("李四", house.get("contact"));
        List<String> names = new ArrayList<>();
        for (Map<String, Object> r : AppDriver.server().table("room")) {
            // Builds one key per saved room in table order: name/floor name/area/rent/layout
            // id/number of equipments. With bed and wardrobe chosen, the last part is 2.
            names.add(r.get("roomName") + "/" + r.get("floorName") + "/" + HouseSteps.num(r.get("area")) + "/" + HouseSteps.num(r.get("rent"))
                    + "/" + ((Number) r.get("layoutId")).intValue() + "/" + ((List<?>) r.get("equipments")).size());
        }
        int l = HouseSteps.id(layout, "layoutId");
        // 102 is absent and 104 sits on floor 1, so the left-out and added cells both reached the
        // server.
        assertEquals(List.of("101/1楼/25/1500/" + l + "/2", "103/1楼/25/1500/" + l + "/2",
                "104/1楼/25/1500/" + l + "/2", "201/2楼/25/1500/" + l + "/2", "202/2楼/25/1500/" + l + "/2",
                "203/2楼/25/1500/" + l + "/2"), names);

        TabLayout tabs = list.findViewById(R.id.tl_title);
        // The first tab counts 6 rooms, matching the six saved.
        AppDriver.waitUntil(() -> "全部(6间)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
        HouseSteps.await(RoomBrowseTest.allTab(list).rv_rooms, "阳光公寓", "6间");
    }

    /** Job 12: "+" -> add a floor of rooms to a house, one room left out, with a fee config. */
    @Test
    public void addFloorToHouse() {
        MainActivity main = HouseSteps.login();
        // The house starts with two rooms on floor 1. The added floor must become floor 2 and the
        // total must reach 4.
        Map<String, Object> sun = house("阳光公寓", 0);
        room(sun, 1, "101", 1500, 20);
        room(sun, 1, "102", 1500, 20);
        RoomListActivity list = HouseSteps.openRooms(main);
        AppDriver.click(list, R.id.csb_add_house);
        HouseSteps.pick("添加楼层");
        Activity add = AppDriver.next();

        AppDriver.click(add, R.id.tv_action_right);
        // With no house chosen, saving is refused with the floor prompt.
        assertEquals("请选择楼层", AppDriver.lastToast());
        AppDriver.waitUntil(() -> HouseSteps.field(add, "houseNames") != null, 30_000); // the house list is in
        AppDriver.click(add, R.id.item_house);
        HouseSteps.pick("阳光公寓");
        RecyclerView grid = add.findViewById(R.id.rv_rooms);
        // After the house is picked, the grid proposes the next floor with rooms 201 to 205.
        HouseSteps.await(grid, "201", "205");
        // The floor name is 2楼, following the house's existing floor 1.
        assertEquals("2楼", ((TextView) add.findViewById(R.id.et_floor_name)).getText().toString());
        AppDriver.click(add, R.id.item_floor_rooms);
        HouseSteps.pickNumber(3);
        // Picking three rooms shrinks the grid to 201–203, so 204 must disappear.
        AppDriver.waitUntil(() -> HouseSteps.shows(grid, "201", "203") && !HouseSteps.shows(grid, "204"), 30_000);
        HouseSteps.pick(grid, "202"); // left out
        AppDriver.waitUntil(() -> (int) HouseSteps.field(add, "leftCount") > 0, 30_000); // the room quota is in
        AppDriver.click(add, R.id.tv_action_right);

        Activity config = AppDriver.next();
        AppDriver.click(config, R.id.ll_add_fee);
        Activity feeCfg = AppDriver.next();
        AppDriver.waitUntil(() -> HouseSteps.field(feeCfg, "allFees") != null, 30_000); // the fee templates are in
        AppDriver.type(feeCfg, R.id.et_rent, "1800");
        applyToAllRooms(feeCfg);
        AppDriver.click(feeCfg, R.id.tv_action_right);
        HouseSteps.returnResult(config, feeCfg);
        AppDriver.click(config, R.id.tv_action_right);
        AppDriver.waitUntil(config::isFinishing, 30_000);
        assertEquals("添加楼层成功", AppDriver.lastToast());
        assertTrue(add.isFinishing());

        // The house map returned by house() now lists floors 1 and 2.
        assertEquals("[1, 2]", sun.get("floors").toString());
        List<String> added = new ArrayList<>();
        for (Map<String, Object> r : AppDriver.server().table("room")) {
            if (HouseSteps.num(r.get("floor")).equals("2")) added.add(r.get("roomName") + "/" + r.get("floorName") + "/" + HouseSteps.num(r.get("rent")));
        }
        // Only floor-2 rooms are gathered. 202 was left out, so 201 and 203 remain, both at the
        // new rent of 1800.
        assertEquals(List.of("201/2楼/1800", "203/2楼/1800"), added);
        TabLayout tabs = list.findViewById(R.id.tl_title);
        // The 2 seeded rooms plus the 2 added give 4.
        AppDriver.waitUntil(() -> "全部(4间)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
    }

    /** Job 13: "+" -> add one room after the quota check, with its equipment. */
    @Test
    public void addOneRoom() {
        MainActivity main = HouseSteps.login();
        Map<String, Object> sun = house("阳光公寓", 0);
        room(sun, 1, "101", 1500, 20);
        Map<String, Object> layout = HouseSteps.layout("两室一厅", 2, 1);
        RoomListActivity list = HouseSteps.openRooms(main);
        AppDriver.click(list, R.id.csb_add_house);
        HouseSteps.pick("添加房间");
        Activity add = AppDriver.next();

        // Saving before a house is chosen is refused with the house prompt.
        AppDriver.click(add, R.id.tv_action_right);
        assertEquals("请选择房产", AppDriver.lastToast());
        AppDriver.waitUntil(() -> HouseSteps.field(add, "houseNames") != null, 30_000); // the house list is in
        AppDriver.click(add, R.id.item_house);
        HouseSteps.pick("阳光公寓");
        // Choosing the house fills the floor row with its only floor, 1.
        HouseSteps.await(add.findViewById(R.id.item_house_floor), "1");
        AppDriver.type(add, R.id.et_room_name, "105");
        AppDriver.type(add, R.id.et_room_area, "30");
        AppDriver.type(add, R.id.et_rent, "2000");
        AppDriver.waitUntil(() -> HouseSteps.field(add, "houseTypes") != null, 30_000); // the layouts are in
        AppDriver.click(add, R.id.item_room_layout);
        HouseSteps.pick("两室一厅");
        AppDriver.click(add, R.id.tv_action_right);

        Activity config = AppDriver.next();
        // The config screen settles before the equipment picker is opened.
        HouseSteps.settle();
        AppDriver.click(config, R.id.tv_add_equipment);
        HouseSteps.pick("空调");
        HouseSteps.confirm();
        AppDriver.click(config, R.id.tv_action_right);
        AppDriver.waitUntil(config::isFinishing, 30_000);
        assertEquals("添加房间成功", AppDriver.lastToast());
        assertTrue(add.isFinishing());

        Map<String, Object> r = HouseSteps.find("room", "roomName", "105");
        // The deposit is 2000 although only the rent was typed, so it follows the rent here too.
        assertEquals("1/30/2000/2000/" + HouseSteps.id(layout, "layoutId"), HouseSteps.num(r.get("floor")) + "/"
                + HouseSteps.num(r.get("area")) + "/" + HouseSteps.num(r.get("rent")) + "/" + HouseSteps.num(r.get("deposit"))
                + "/" + HouseSteps.num(r.get("layoutId")));
        assertEquals(3L, ((Map<?, ?>) ((List<?>) r.get("equipments")).get(0)).get("equipmentId"));
        TabLayout tabs = list.findViewById(R.id.tl_title);
        // The seeded 101 plus the new 105 give 2 rooms.
        AppDriver.waitUntil(() -> "全部(2间)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
    }

    /** Checks every room on ConfigSelRoomsActivity and returns to the config screen. */
    static void applyToAllRooms(Activity cfg) {
        AppDriver.click(cfg, R.id.ll_apply_rooms);
        Activity sel = AppDriver.next();
        ((CompoundButton) sel.findViewById(R.id.cb_check)).setChecked(true);
        AppDriver.click(sel, R.id.tv_action_right);
        HouseSteps.returnResult(cfg, sel);
    }
}
