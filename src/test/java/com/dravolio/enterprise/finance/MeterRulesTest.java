/*
 * Checks meter-reading rules through the app's screens against the test server. Each test logs in,
 * reseeds the one house with rooms 101 and 102 (water at 5 元, read from 100), then drives one
 * screen and asserts what it shows or what reaches the server tables. Reading rows from
 * MeterJobsTest.reading get extra fields through putAll before the detail screen is opened by
 * their roomReadingId. Fee rows from MeterJobsTest.fee are changed the same way before the change
 * screen opens.
 */
package com.dravolio.enterprise.finance;

import static com.dravolio.enterprise.finance.Steps.HOUSE;
import static com.dravolio.enterprise.finance.Steps.ROOM1;
import static com.dravolio.enterprise.finance.Steps.ROOM2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.room.FeeBatchAddActivity;
import com.dravolio.enterprise.activity.room.FeePriceModifyActivity;
import com.dravolio.enterprise.activity.room.MeterReadingCheckActivity;
import com.dravolio.enterprise.activity.room.MeterReadingDetailActivity;
import com.dravolio.enterprise.activity.room.RoomMeterChangeActivity;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterReadingInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The rules the meter jobs rest on: usage and charge, reading states, rounding, and the checks before saving. */
public class MeterRulesTest extends AppTest {

    @Test
    public void aReadingsDetailFollowsItsStateMinimumTimesAndLoss() {
        AppDriver.login();
        Steps.seedHouse();
        // A reading from 0 to 100 with nothing billed is expected to show the initial-reading
        // status, with dashes for usage and money.
        Map<String, Object> first = MeterJobsTest.reading(ROOM1, 0, 100, "2024-01-01", 3);
        Map<String, Object> billed = MeterJobsTest.reading(ROOM1, 100, 115, "2024-02-01", 2);
        // toAccountStatus 1 with billPeriods 2 gives the status "2期账单已收". floorAmount 20 is a
        // minimum usage, so the 15 read (100 to 115) is billed as 20.
        billed.putAll(Steps.row("toAccountStatus", 1L, "billPeriods", 2L, "floorAmount", 20.0, "noFloorAmount", 0L));
        Map<String, Object> scaled = MeterJobsTest.reading(ROOM1, 115, 125, "2024-03-01", 0);
        // With times 2 and loss 10 the 10 units read become 22. The ll_times row must turn
        // visible, and the loss shows as "10%".
        scaled.putAll(Steps.row("times", 2.0, "loss", 10.0));

        Activity detail = detail(first);
        assertEquals("初始读数", Steps.text(detail, R.id.tv_status));
        assertEquals("-", Steps.text(detail, R.id.tv_use_level));
        assertEquals("-", Steps.text(detail, R.id.tv_money));

        detail = detail(billed); // usage 15 under the minimum 20: charged for 20
        assertEquals("2期账单已收", Steps.text(detail, R.id.tv_status));
        assertEquals("20(实际用15.0)", Steps.text(detail, R.id.tv_use_level));
        // The minimum of 20 times the seeded water price of 5 gives 100元.
        assertEquals("100元", Steps.text(detail, R.id.tv_money));

        detail = detail(scaled); // 10 read x 2 x 1.1
        assertEquals("22", Steps.text(detail, R.id.tv_use_level));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_times).getVisibility());
        assertEquals("10%", Steps.text(detail, R.id.tv_loss));
    }

    @Test
    public void theOldMetersLastChargeCountsTimesAndLoss() {
        AppDriver.login();
        Steps.seedHouse();
        // Room 101's fee row gets multiplier 2 and loss 10 before the change screen opens, so the
        // old meter's last charge must include both.
        MeterJobsTest.fee(ROOM1, 1).putAll(Steps.row("times", 2.0, "loss", 10.0));
        Activity change = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RoomMeterChangeActivity.class)
                .putExtra("roomId", (int) ROOM1).putExtra("feeId", 1));
        // The previous reading 100 comes from the fee's beginAmount set in seedHouse. The test
        // waits until it shows, because typing earlier would compute against nothing.
        AppDriver.waitUntil(() -> "100".equals(Steps.text(change, R.id.tv_pre_reading)), 30_000);
        // A current reading of 120 makes the old meter's usage 120 − 100 = 20.
        Steps.type(change.findViewById(R.id.et_cur_reading), "120");
        assertEquals("用量20 金额220元", Steps.text(change, R.id.tv_old_price)); // 20 x 5 x 2 x 1.1
    }

    @Test
    public void roundedModeSendsEachReadingRoundedUp() {
        AppDriver.login();
        Steps.seedHouse();
        MeterReadingBean bean = new MeterReadingBean();
        bean.setHouseId((int) HOUSE);
        bean.setFeeId(1);
        // One fractional reading (120.3) and one whole reading (130), so rounding can be told
        // apart from a no-op.
        bean.setData(new ArrayList<>(Arrays.asList(read(ROOM1, 120.3), read(ROOM2, 130))));
        Bundle extras = new Bundle();
        // isInteger true selects rounded mode. The sent values 121 and 130 show that fractions
        // round up, not to nearest.
        extras.putBoolean("isInteger", true);
        extras.putSerializable("readingBean", bean);
        extras.putString("readingDate", FinanceJobsTest.TODAY);
        // resReadings gets its own list holding the same reading objects as the bean.
        extras.putSerializable("resReadings", new ArrayList<>(bean.getData()));
        Activity check = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MeterReadingCheckActivity.class).putExtras(extras));
        Steps.tap(check, R.id.btn_sure);
        // seedHouse emptied the reading table, so a size of 2 means exactly the two readings this
        // save sent.
        AppDriver.waitUntil(() -> AppDriver.server().table("reading").size() == 2, 30_000);
        assertEquals(121.0, ((Number) AppDriver.server().table("reading").get(0).get("nowValue")).doubleValue(), 0);
        assertEquals(130.0, ((Number) AppDriver.server().table("reading").get(1).get("nowValue")).doubleValue(), 0);
    }

    @Test
    public void aBatchFeeNeedsAHouseAFeeAMultiplierAndAPrice() {
        AppDriver.login();
        Steps.seedHouse();
        Activity add = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FeeBatchAddActivity.class));
        // Saving with nothing filled must stop at the house prompt. The checks then run in order
        // (house, multiplier, price), and each one blocks the save.
        Steps.tap(add, R.id.tv_sure);
        assertEquals("请选择房产", AppDriver.lastToast());
        Steps.tap(add, R.id.item_house);
        Steps.pick("阳光公寓");
        // The fee picker can only offer entries once feeTypes is set by reflection-visible
        // loading, so the test waits for that field first.
        AppDriver.waitUntil(() -> ReflectionHelpers.getField(add, "feeTypes") != null, 30_000); // the fee list has loaded
        Steps.tap(add, R.id.item_fee);
        Steps.pick("电费 - 抄表费用");
        Steps.tap(add, R.id.tv_sure);
        assertEquals("倍率必须大于0", AppDriver.lastToast());
        // A multiplier of 1 passes, which leaves only the unit-price check.
        AppDriver.type(add, R.id.et_times, "1");
        Steps.tap(add, R.id.tv_sure);
        assertEquals("请输入费用单价", AppDriver.lastToast());
        // No screen was started, so none of the refused saves went ahead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aZeroMultiplierIsRefusedForOneRoomAndForAll() {
        AppDriver.login();
        Steps.seedHouse();
        Activity modify = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FeePriceModifyActivity.class)
                .putExtra("houseId", (int) HOUSE).putExtra("houseName", "阳光公寓").putExtra("feeId", 1).putExtra("feeName", "水费")
                .putExtra("feeType", 1).putExtra("itemType", 3));
        // Both rooms are listed with their current values before any edit.
        assertEquals("[101 1 1, 102 1 1]", Steps.rows(modify.findViewById(R.id.rv_meter_rooms), 2).toString());
        Steps.tap(((androidx.recyclerview.widget.RecyclerView) modify.findViewById(R.id.rv_meter_rooms)).getChildAt(0));
        // A 0 is keyed in for room 101 on the on-screen keypad. Completing it must be refused with
        // a message naming the room.
        Steps.keys(modify, "0");
        Steps.tap(modify, R.id.tv_key_complete);
        assertEquals("房号101的倍率必须大于0", AppDriver.lastToast());
        // After toggling sc_single, the form takes one value through et_new_value. A 0 there is
        // refused with the general message, which carries no room number.
        Steps.tap(modify, R.id.sc_single);
        AppDriver.type(modify, R.id.et_new_value, "0");
        Steps.tap(modify, R.id.btn_sure);
        assertEquals("倍率必须大于0", AppDriver.lastToast());
        // Room 101's multiplier is still 1.0, and the screen stays open, so neither refusal saved
        // anything.
        assertEquals(1.0, ((Number) MeterJobsTest.fee(ROOM1, 1).get("times")).doubleValue(), 0);
        assertFalse(modify.isFinishing());
    }

    /**
     * Opens the detail screen for one reading by its id, with fixed house, room and fee names. An
     * empty status means the reading has not loaded yet, so the helper waits on that text.
     */
    private static Activity detail(Map<String, Object> reading) {
        Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MeterReadingDetailActivity.class)
                .putExtra("houseName", "阳光公寓").putExtra("roomName", "101").putExtra("feeName", "水费")
                .putExtra("roomReadingId", ((Number) reading.get("roomReadingId")).intValue()));
        AppDriver.waitUntil(() -> !Steps.text(detail, R.id.tv_status).isEmpty(), 30_000);
        return detail;
    }

    /**
     * Sets only the room id and current value. Every other field of the reading keeps its default.
     */
    private static MeterReadingInfo read(long room, double now) {
        MeterReadingInfo info = new MeterReadingInfo();
        info.setRoomId((int) room);
        info.setNowValue(now);
        return info;
    }
}
