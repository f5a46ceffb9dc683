/*
 * Walks the meter screens from the main screen's 抄表 tile and checks both the screens and the
 * server's "reading" and "room" tables. The tests enter readings on the keypad, where a reading
 * below the previous one is refused. They open a room's reading history both from the meter list
 * and from the room detail. They also run the two batch operations reached through the meter
 * list's popup: adding a fixed fee, and changing a price or a meter. Steps.seedHouse gives rooms
 * 101 and 102 a water meter that reads 100 and is priced at 5 a unit, which the expected numbers
 * below are built on. The helpers seed readings in the server's row shape, open a batch screen,
 * and find a room's fee list or one fee in it.
 */
package com.dravolio.enterprise.finance;

import static com.dravolio.enterprise.finance.Steps.HOUSE;
import static com.dravolio.enterprise.finance.Steps.ROOM1;
import static com.dravolio.enterprise.finance.Steps.ROOM2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;


/** Jobs 30-32: meter readings, their history, and batch fee changes, from the meter tile. */
public class MeterJobsTest extends AppTest {

    /** Main -> meter tile -> 开始抄表 -> 房产抄表 -> readings on the keypad -> 抄表核对 -> saved; the list shows them. */
    @Test
    public void readingsOfTwoRoomsAreSavedAndShownOnTheMeterList() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Steps.tile(main, "抄表");
        Activity meters = AppDriver.next();
        RecyclerView rooms = meters.findViewById(R.id.rv_meter_rooms);
        // Row 0 is not a room; row 1 is room 101, showing its last reading of 100.
        assertTrue(Steps.rows(rooms, 3).get(1).startsWith("101 100"));
        Steps.tap(meters, R.id.btn_sure);

        Activity house = AppDriver.next();
        AppDriver.waitUntil(() -> "水费".equals(Steps.text(house, R.id.tv_meter_reading_type)), 30_000);
        assertEquals("阳光公寓", Steps.text(house, R.id.tv_meter_reading_house));
        ViewGroup idle = house.findViewById(R.id.stv_idle);
        Steps.tap(idle.getChildAt(idle.getChildCount() - 1)); // read idle rooms too
        assertTrue(!((SwitchCompat) idle.getChildAt(idle.getChildCount() - 1)).isChecked());
        Steps.tap(house, R.id.btn_sure);

        Activity start = AppDriver.next();
        RecyclerView list = start.findViewById(R.id.rv_meter_rooms);
        // Waits for both rooms to lay out, then taps the first so that 101's reading is typed
        // first.
        Steps.rows(list, 2);
        Steps.tap(list.getChildAt(0));
        Steps.keys(start, "120");
        Steps.tap(start, R.id.tv_key_next);
        // 90 for room 102 is below its last reading of 100, so 完成 is refused with a toast that
        // names the room.
        Steps.keys(start, "90");
        Steps.tap(start, R.id.tv_key_complete);
        assertEquals("房间102本次读数不能小于上次读数", AppDriver.lastToast());
        // Two deletes clear the 90 before 135.5 is typed.
        Steps.tap(start, R.id.tv_key_del);
        Steps.tap(start, R.id.tv_key_del);
        Steps.keys(start, "135.5");
        Steps.tap(start, R.id.tv_key_complete);

        Activity check = AppDriver.next();
        List<String> checked = Steps.rows(check.findViewById(R.id.rv_meter_rooms), 2);
        assertTrue(checked.toString(), checked.get(0).contains("120") && checked.get(1).contains("135.5"));
        Steps.tap(check, R.id.btn_sure);

        List<Map<String, Object>> saved = AppDriver.server().table("reading");
        // Two reading rows are stored: 101 with nowValue 120, and 102 with use 135.5 - 100 = 35.5.
        AppDriver.waitUntil(() -> saved.size() == 2, 30_000);
        assertEquals(120.0, ((Number) saved.get(0).get("nowValue")).doubleValue(), 0);
        assertEquals(35.5, ((Number) saved.get(1).get("useValue")).doubleValue(), 0);
        // Saving closes the check, entry and house screens, and the meter list then shows 102 with
        // its new reading.
        AppDriver.waitUntil(() -> check.isFinishing() && start.isFinishing() && house.isFinishing(), 30_000);
        AppDriver.waitUntil(() -> Steps.rows(rooms, 3).get(2).startsWith("102 135.5"), 30_000);
    }

    /** Main -> meter tile -> a room's row -> 抄表记录 (newest first) -> 记录详情. */
    @Test
    public void aRoomsReadingsOpenFromTheMeterListIntoTheirDetail() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        // Two saved readings for 101: 100 to 110, a use of 10, then 110 to 125, a use of 15.
        reading(ROOM1, 100, 110, "2024-05-01", 0);
        reading(ROOM1, 110, 125, "2024-06-01", 0);
        Steps.tile(main, "抄表");
        Activity meters = AppDriver.next();
        Steps.tapRow(meters.findViewById(R.id.rv_meter_rooms), "101");

        Activity record = AppDriver.next();
        assertEquals("阳光公寓-101-水费", Steps.text(record, R.id.tv_house_name));
        RecyclerView readings = record.findViewById(R.id.rv_meter_rooms);
        // The record lists readings newest first, each as date, reading and use.
        assertEquals("[2024-06-01 125 15, 2024-05-01 110 10]", Steps.rows(readings, 2).toString());
        Steps.tap(readings.getChildAt(0));

        Activity detail = AppDriver.next();
        AppDriver.waitUntil(() -> !Steps.text(detail, R.id.tv_status).isEmpty(), 30_000);
        assertEquals("125", Steps.text(detail, R.id.tv_meter_num));
        assertEquals("15", Steps.text(detail, R.id.tv_use_level));
        // A reading seeded with status 0 and toAccountStatus 0 shows 未填充到账单, with - in place of
        // money.
        assertEquals("未填充到账单", Steps.text(detail, R.id.tv_status));
        assertEquals("-", Steps.text(detail, R.id.tv_money));

        // the same history from the room: 房间详情 (as the room list opens it) -> 费用 -> 抄表历史
        Activity room = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RoomDetailActivity.class)
                .putExtra("houseId", (int) HOUSE).putExtra("roomId", (int) ROOM1));
        View[] his = new View[1];
        // The link is looked up inside the wait because it is shown only once the room detail has
        // loaded; the one-element array lets the lambda hand the view out.
        AppDriver.waitUntil(() -> (his[0] = room.findViewById(R.id.tv_reading_his)) != null && his[0].isShown(), 30_000);
        Steps.tap(his[0]);
        Activity history = AppDriver.next();
        AppDriver.waitUntil(() -> "阳光公寓-101-水费".equals(Steps.text(history, R.id.tv_house_name)), 30_000);
        RecyclerView logs = history.findViewById(R.id.rv_meter_rooms);
        // The room's history shows the same readings, newest first, with - in its first two
        // columns.
        assertEquals("[- - 125 15, - - 110 10]", Steps.rows(logs, 2).toString());
        // Row 1 is the older reading, so its detail shows 110.
        Steps.tap(logs.getChildAt(1));
        Activity older = AppDriver.next();
        AppDriver.waitUntil(() -> "110".equals(Steps.text(older, R.id.tv_meter_num)), 30_000);
    }

    /** Meter list -> 批量 -> 批量添加费用: a fixed fee for both rooms; the room that already has it fails. */
    @Test
    public void aFeeAddedToTheHouseReachesTheRoomsWithoutItAndReportsTheOther() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        // Room 102 already has fee 5 at price 30, so adding fee 5 to the house must fail there and
        // leave 30 in place.
        fees(ROOM2).add(Steps.row("feeId", 5L, "price", 30.0));
        Activity op = batch(main, R.id.tv_fee_batch_add);

        Steps.tap(op, R.id.item_house);
        Steps.pick("阳光公寓");
        Steps.tap(op, R.id.tv_sure);
        // With no fee chosen, the batch is refused.
        assertEquals("请选择费用", AppDriver.lastToast());
        AppDriver.waitUntil(() -> ReflectionHelpers.getField(op, "feeTypes") != null, 30_000); // the fee list has loaded
        Steps.tap(op, R.id.item_fee);
        Steps.pick("网费 - 固定费用");
        AppDriver.type(op, R.id.et_price, "50");
        Steps.tap(op, R.id.tv_sure);

        Activity list = AppDriver.next();
        RecyclerView rows = list.findViewById(R.id.rv_datas);
        // Both rooms start at the typed 50; 101 is then changed to 60 on the keypad.
        assertEquals("[101 50, 102 50]", Steps.rows(rows, 2).toString());
        Steps.tap(rows.getChildAt(0));
        Steps.keys(list, "60");
        Steps.tap(list, R.id.tv_key_complete);

        Activity result = AppDriver.next();
        // Only 101 gains fee 5, at 60, while 102 is reported as failed and keeps its 30.
        assertEquals("1成功，1失败", Steps.text(result, R.id.tv_num));
        assertEquals("[102：添加失败]", Steps.rows(result.findViewById(R.id.rv_datas), 1).toString());
        assertEquals(60.0, ((Number) fee(ROOM1, 5).get("price")).doubleValue(), 0);
        assertEquals(30.0, ((Number) fee(ROOM2, 5).get("price")).doubleValue(), 0);
    }

    /** Meter list -> 批量 -> 批量修改费用 -> 调价格: one new water price for every room. */
    @Test
    public void aNewPriceForAllRoomsIsSaved() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Activity op = batch(main, R.id.tv_fee_batch_upd);
        // Waits for the water fee to load as the meter that the operation changes.
        AppDriver.waitUntil(() -> "水费 - 抄表费用".equals(Steps.text(op, R.id.item_meter)), 30_000);
        Steps.tap(op, R.id.item_type);
        Steps.pick("调价格");
        Steps.tap(op, R.id.tv_sure);

        Activity modify = AppDriver.next();
        // Both rooms list the seeded water price of 5.
        assertEquals("[101 5 5, 102 5 5]", Steps.rows(modify.findViewById(R.id.rv_meter_rooms), 2).toString());
        Steps.tap(modify, R.id.sc_single); // one value for all rooms
        Steps.tap(modify, R.id.btn_sure);
        // With one value for all rooms and nothing typed, the save is refused.
        assertEquals("请输入新价格", AppDriver.lastToast());
        AppDriver.type(modify, R.id.et_new_value, "6.5");
        Steps.tap(modify, R.id.btn_sure);
        AppDriver.waitUntil(() -> "修改成功".equals(AppDriver.lastToast()), 30_000);
        // Fee 1 of each room now has price 6.5.
        assertEquals(6.5, ((Number) fee(ROOM1, 1).get("price")).doubleValue(), 0);
        assertEquals(6.5, ((Number) fee(ROOM2, 1).get("price")).doubleValue(), 0);
    }

    /** Meter list -> 批量 -> 批量修改费用 (换表) -> 批量换表 -> 换表: the old meter's last reading and the new one's start. */
    @Test
    public void aChangedMeterKeepsTheOldReadingAndStartsTheNewOne() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Activity op = batch(main, R.id.tv_fee_batch_upd);
        AppDriver.waitUntil(() -> "水费 - 抄表费用".equals(Steps.text(op, R.id.item_meter)), 30_000);
        // The date the operation screen shows; after the change, 101's row is expected to show it.
        String today = Steps.text(op, R.id.item_date);
        Steps.tap(op, R.id.tv_sure);

        Activity start = AppDriver.next();
        RecyclerView rooms = start.findViewById(R.id.rv_meter_rooms);
        Steps.rows(rooms, 2);
        // The change icon on 101's row opens the meter-change form.
        Steps.tap(rooms.getChildAt(0).findViewById(R.id.iv_change));

        Activity change = AppDriver.next();
        AppDriver.waitUntil(() -> "100".equals(Steps.text(change, R.id.tv_pre_reading)), 30_000);
        assertEquals("无对应账单，费用不填充", Steps.text(change, R.id.item_bill_apply)); // an empty room has no bill to charge
        // An old-meter reading below the previous 100 is refused.
        Steps.type(change.findViewById(R.id.et_cur_reading), "90");
        Steps.tapText(change.getWindow().getDecorView(), "保存");
        assertEquals("本次读数不能小于上次读数", AppDriver.lastToast());
        Steps.type(change.findViewById(R.id.et_cur_reading), "130");
        // 130 - 100 = 30 used, at 5 a unit, gives 150.
        assertEquals("用量30 金额150元", Steps.text(change, R.id.tv_old_price));
        // The new meter starts counting from 0.
        Steps.type(change.findViewById(R.id.et_begin_reading), "0");
        Steps.tapText(change.getWindow().getDecorView(), "保存");

        AppDriver.waitUntil(change::isFinishing, 30_000);
        // Once the form closes, 101's row shows the date read before the change.
        AppDriver.waitUntil(() -> Steps.rows(rooms, 2).get(0).equals("101 " + today), 30_000);
        Map<String, Object> log = AppDriver.server().table("reading").get(0);
        // The stored row has readingStatus 4 and the old meter's final value 130, and fee 1's
        // beginAmount is reset to 0 for the new meter.
        assertEquals(4, ((Number) log.get("readingStatus")).intValue());
        assertEquals(130.0, ((Number) log.get("nowValue")).doubleValue(), 0);
        assertEquals(0.0, ((Number) fee(ROOM1, 1).get("beginAmount")).doubleValue(), 0);
    }

    /** Meter tile -> 批量 -> one of the popup's two rows. */
    static Activity batch(MainActivity main, int row) {
        // Opens the meter list, waits for its three rows, opens the popup from the action button,
        // taps the given row, and returns the screen that row opens.
        Steps.tile(main, "抄表");
        Activity meters = AppDriver.next();
        Steps.rows(meters.findViewById(R.id.rv_meter_rooms), 3); // its list has loaded: no spinner comes up over the next screen
        Steps.tap(meters, R.id.tv_action_right);
        // The popup is read from a field named fee_op_popup on the meter screen.
        Steps.tap(Steps.popup(meters, "fee_op_popup").findViewById(row));
        return AppDriver.next();
    }

    /** A saved reading in MeterArea's row shape (multipleMeter). */
    static Map<String, Object> reading(long room, double last, double now, String date, long status) {
        // roomReadingId is 900100 plus the rows so far; use and diff are now minus last, and money
        // is use times a fixed price of 5. For example, last 110 and now 125 give a use of 15 and
        // money of 75.
        Map<String, Object> r = Steps.row("roomReadingId", 900100L + AppDriver.server().table("reading").size(), "roomId", room, "feeId", 1L,
                "lastValue", last, "nowValue", now, "useValue", now - last, "diff", now - last, "price", 5.0, "totalMoney", (now - last) * 5,
                "readingDate", date, "readingStatus", status, "toAccountStatus", 0L, "times", 1.0, "loss", 0.0, "floorAmount", 0.0);
        AppDriver.server().table("reading").add(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> fees(long room) {
        // Returns the room's own fees list rather than a copy of it, so adding to it changes what
        // the server keeps; an unknown room fails the test.
        for (Map<String, Object> r : AppDriver.server().table("room")) if (((Number) r.get("roomId")).longValue() == room) return (List<Map<String, Object>>) r.get("fees");
        throw new AssertionError("no room " + room);
    }

    static Map<String, Object> fee(long room, long feeId) {
        // Returns the first fee in that room's list with the given feeId, and fails the test when
        // there is none.
        for (Map<String, Object> f : fees(room)) if (((Number) f.get("feeId")).longValue() == feeId) return f;
        throw new AssertionError("no fee " + feeId);
    }
}
