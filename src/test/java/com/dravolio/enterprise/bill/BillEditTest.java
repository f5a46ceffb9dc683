/*
 * Drives the bill screens end to end against the fake server and checks both the on-screen text
 * and the stored rows after each save. The first test seeds a lease through check-in and works on
 * its second-period bill. It reads a meter, adds a reduction and a remark, merges the third period
 * into it, and then sends it by SMS. The second test puts a deposit bill straight into the bill
 * table, raises one deposit count, and then deletes the bill by emptying it. Later steps assert on
 * totals left by earlier ones, so the step order inside each test matters.
 */
package com.dravolio.enterprise.bill;

import static com.dravolio.enterprise.bill.Bills.day;
import static com.dravolio.enterprise.bill.Bills.lease;
import static com.dravolio.enterprise.bill.Bills.num;
import static com.dravolio.enterprise.bill.Bills.room;
import static com.dravolio.enterprise.bill.Bills.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDepositUpdateActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillMReadingActivity;
import com.dravolio.enterprise.activity.bill.BillUpdateActivity;
import com.dravolio.enterprise.widgets.popupWindow.BillMorePopup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 27: editing bills: meter amounts, fees and remark, merging, and a deposit bill. */
public class BillEditTest extends AppTest {

    /**
     * The detail screen's subtotal text. The tests compare it as a string, such as "1700", after
     * each save.
     */
    private static TextView subtotal(BillDetailActivity detail) {
        return detail.findViewById(R.id.tv_bill_subtotal);
    }

    /** On a lease checked in here: a later bill read, edited, merged with the next one and sent by SMS from its issue date. */
    @Test
    @SuppressWarnings("unchecked")
    public void readMetersEditFeesAndMergeTheNextBill() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> lease = Bills.checkIn(Bills.house("阳光公寓"), "101", "张三", "13900000001");
        // Two consecutive periods of the same lease. `next` is the bill the merge step later folds
        // into `bill`.
        Map<String, Object> bill = Bills.period(lease, 2), next = Bills.period(lease, 3);
        // The water line inside the bill's detail list. Later asserts read this same map, so the
        // meter save must update the stored line in place for them to pass.
        Map<String, Object> water = ((List<Map<String, Object>>) bill.get("leaseBillDetail")).stream().filter(d -> "水费".equals(d.get("feeName"))).findFirst().get();
        // The bill must start with mergeBill set to 1 before any edit.
        assertEquals(1, num(bill.get("mergeBill")), 0);
        // List rows are labelled with the period and the rent day, such as "2期 " followed by the
        // date, so the row is found by that text.
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "2期 " + bill.get("rentDay"));
        BillDetailActivity detail = Bills.detail();
        // The untouched second-period bill totals 1600.
        assertEquals("1600", subtotal(detail).getText().toString());

        // meter readings: a reading below the last one is refused, then 120 adds 20 x 5
        AppDriver.click(detail, R.id.tv_meter_reading);
        BillMReadingActivity meter = AppDriver.next();
        ViewGroup rows = meter.findViewById(R.id.ll_reading_content);
        // Waits until the single water meter row has loaded before typing into it.
        AppDriver.waitUntil(() -> rows.getChildCount() == 1, 30_000);
        assertTrue(shown(meter), shown(meter).contains("水费|100"));
        AppDriver.type(meter, R.id.et_cur_meter, "90");
        AppDriver.click(meter, R.id.tv_action_right);
        // 90 is below the last reading of 100, so the save is refused with this toast and the
        // screen stays open.
        assertEquals("本次读数不能小于上次读数", AppDriver.lastToast());
        AppDriver.type(meter, R.id.et_cur_meter, "120");
        AppDriver.click(meter, R.id.tv_action_right);
        Bills.waitClosed(meter);
        // 120 - 100 = 20 units at 5 each gives a water line of 100. The bill then rises from 1600
        // to 1700.
        assertEquals(100, num(water.get("totalMoney")), 0);
        assertEquals(1700, num(bill.get("totalMoney")), 0);
        AppDriver.waitUntil(() -> "1700".equals(subtotal(detail).getText().toString()), 30_000);

        // a 50 reduction for repairs and a remark
        AppDriver.click(detail, R.id.tv_action_right);
        BillUpdateActivity edit = AppDriver.next();
        AppDriver.click(edit, R.id.stv_add_derated_fee);
        AppDriver.waitUntil(() -> Bills.dialogShows("维修费"), 30_000);
        // Picks the repair fee from the fee list dialog that the add-reduction button opens.
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "维修费");
        Bills.confirm();
        ViewGroup reductions = edit.findViewById(R.id.ll_fee_derated_content);
        // Exactly one reduction row appears. Its price field is then filled in by setting the text
        // directly.
        assertEquals(1, reductions.getChildCount());
        ((TextView) reductions.getChildAt(0).findViewById(R.id.et_price)).setText("50");
        ((TextView) edit.findViewById(R.id.view_remark).findViewById(R.id.et_remark)).setText("漏水减免");
        AppDriver.click(edit, R.id.tv_action_right);
        Bills.waitClosed(edit);
        // 1700 - 50 = 1650, and the remark is stored on the bill.
        assertEquals(1650, num(bill.get("totalMoney")), 0);
        assertEquals("漏水减免", bill.get("remark"));
        AppDriver.waitUntil(() -> "1650".equals(subtotal(detail).getText().toString()), 30_000);
        assertTrue(shown(detail), shown(detail).contains("维修费"));

        // merge the next period's bill into this one
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(Bills.popup(detail, BillMorePopup.class).findViewById(R.id.tv_bill_merge));
        AppDriver.waitUntil(() -> "合并成功".equals(AppDriver.lastToast()), 30_000);
        // The merge deletes the next bill's row. It adds that bill's total (3250 - 1650 = 1600)
        // and takes over its rent end date.
        assertFalse(Bills.table("bill").contains(next));
        assertEquals(3250, num(bill.get("totalMoney")), 0);
        assertEquals(next.get("rentEndDate"), bill.get("rentEndDate"));
        AppDriver.waitUntil(() -> "3250".equals(subtotal(detail).getText().toString()), 30_000);

        // by SMS: the bill's issue date heads it
        AppDriver.click(detail, R.id.tv_send);
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "短信");
        // The SMS app is reached through an intent, and its text travels in the "sms_body" extra.
        String sms = AppDriver.nextIntent().getStringExtra("sms_body");
        // The body must start its heading with the bill's advanceDay, and it must contain no
        // "null" from an unset field.
        assertTrue(sms, sms.contains(bill.get("advanceDay") + "  2期租金账单") && !sms.contains("null"));
    }

    /**
     * Seeds a deposit bill (dataType 3) with one card deposit line of 2 x 50 = 100, edits its
     * count, then empties it.
     */
    @Test
    public void depositBillKeepsItsCountsAndGoesWhenEmptied() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> lease = lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1);
        // feeType 2 with depositByNum 1 is the counted deposit line. Its totalMoney equals
        // depositNum x price.
        Map<String, Object> card = Bills.row("feeId", 6, "feeName", "门卡押金", "feeType", 2, "depositByNum", 1, "depositNum", 2,
                "price", 50, "totalMoney", 100);
        Map<String, Object> deposit = Bills.row("dataType", 3, "leaseId", lease.get("leaseId"), "roomId", lease.get("roomId"),
                "houseId", lease.get("houseId"), "chargeDay", day(-2), "rentDay", day(-2), "billDetails", new ArrayList<>(Arrays.asList(card)),
                "totalMoney", 100, "toAccountStatus", 0, "chargeBillId", 990_001, "billId", 990_001, "billNo", "ZD990001");
        // The bill is added straight to the table with no check-in, so only this hand-made row
        // backs the detail screen.
        Bills.table("bill").add(deposit);
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "押金 " + day(-2));
        BillDetailActivity detail = Bills.detail();
        assertTrue(shown(detail), shown(detail).contains("门卡押金 x2|100"));

        AppDriver.click(detail, R.id.tv_action_right);
        BillDepositUpdateActivity edit = AppDriver.next();
        // Raises the count from 2 to 3.
        AppDriver.click(edit, R.id.tv_subtract); // the counter's "+"
        AppDriver.click(edit, R.id.tv_action_right);
        Bills.waitClosed(edit);
        assertEquals(3, num(card.get("depositNum")), 0);
        // 3 x 50 = 150, and the bill total follows the line total.
        assertEquals(150, num(deposit.get("totalMoney")), 0);
        AppDriver.waitUntil(() -> shown(detail).contains("门卡押金 x3|150"), 30_000);

        // removing the last deposit asks first, then the bill is gone
        AppDriver.click(detail, R.id.tv_action_right);
        BillDepositUpdateActivity empty = AppDriver.next();
        // Removes the only deposit line, which leaves the bill empty.
        AppDriver.click(empty, R.id.tv_del);
        AppDriver.click(empty, R.id.tv_action_right);
        // Saving an empty deposit bill asks for confirmation before it deletes anything.
        assertTrue(Bills.dialogShows("保存将直接删除押金单"));
        Bills.confirm();
        // After the delete, the detail screen closes itself and the seeded row is gone from the
        // table.
        Bills.waitClosed(detail);
        assertNull(Bills.find("bill", "chargeBillId", 990_001));
    }
}
