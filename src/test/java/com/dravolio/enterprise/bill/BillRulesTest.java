/*
 * Pins down the bill rules that the bill jobs depend on, each in its own test on freshly seeded
 * data. Two tests cover payment: underpaying either dues the rest on a new date as a separate
 * arrears bill, or carries it to the next bill. A third covers a meter line's minimum charge and
 * waiving it. Another checks that a checked-out lease's unpaid bill is void. A further test checks
 * batch sending and printing across two due-day groups. The last test calls BillInfo directly,
 * with no screen, to check how rent days map to group keys and how a carried balance is signed on
 * the rent lines.
 */
package com.dravolio.enterprise.bill;

import static com.dravolio.enterprise.bill.Bills.bill;
import static com.dravolio.enterprise.bill.Bills.day;
import static com.dravolio.enterprise.bill.Bills.lease;
import static com.dravolio.enterprise.bill.Bills.num;
import static com.dravolio.enterprise.bill.Bills.room;
import static com.dravolio.enterprise.bill.Bills.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.BluetoothPrintActivity;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.bill.BillMReadingActivity;
import com.dravolio.enterprise.activity.bill.BillSendResultActivity;
import com.dravolio.enterprise.activity.bill.BillToAccountActivity;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.widgets.popupWindow.BillBatchOpPopup;
import com.dravolio.enterprise.widgets.popupWindow.BillMorePopup;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The rules the bill jobs rest on: part and over payments, meter minimums, void bills, batch sending and printing, grouping. */
public class BillRulesTest extends AppTest {

    /**
     * Pays 1700 and then 1000 against a 1600 bill, checking the surplus and arrears texts, the new
     * pay date, the arrears bill, and its removal when the payment is revoked.
     */
    @Test
    public void partPaymentDuesTheRestOnANewDateAndOverpaymentIsCarried() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> bill = bill(lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1), 2, day(-5), 1600);
        BillListActivity list = Bills.openList(main);
        Bills.clickRow(list.findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();
        AppDriver.click(detail, R.id.tv_to_account);
        BillToAccountActivity pay = AppDriver.next();
        TextView difference = pay.findViewById(R.id.tv_curr_label);
        // The debt-handling choice and the new-date row that only appears when "设置新收款日" is chosen.
        CustomSingleItem handling = pay.findViewById(R.id.csi_debt_handle), newDate = pay.findViewById(R.id.csi_pay_date_new);

        AppDriver.type(pay, R.id.et_reality_money, "1700");
        // 1700 - 1600 leaves a surplus of 100. A surplus can only be carried to the next bill, so
        // the handling choice is fixed and disabled and no new date is offered.
        assertEquals("本期结余 100", difference.getText().toString());
        assertEquals("计入下期账单", handling.getRightText());
        assertFalse(handling.isEnabled());
        assertEquals(View.GONE, newDate.getVisibility());

        AppDriver.type(pay, R.id.et_reality_money, "1000");
        // 1600 - 1000 leaves 600 owed, and the handling choice becomes selectable.
        assertEquals("本期欠款 600", difference.getText().toString());
        assertTrue(handling.isEnabled());
        AppDriver.click(handling);
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "设置新收款日");
        assertEquals(View.VISIBLE, newDate.getVisibility());
        // The new pay date defaults to the bill's own rent day, day(-5).
        assertEquals(day(-5), newDate.getRightString());
        // Waits for the payment method to load as cash before saving.
        Bills.waitShows(pay.findViewById(R.id.csi_pay_path), "现金");
        AppDriver.click(pay, R.id.tv_action_right);
        Bills.waitClosed(pay);
        // Only the 1000 actually paid is recorded, on the bill and in the finance row for it.
        assertEquals(1000, num(bill.get("receiveAmount")), 0);
        assertEquals(1000, num(Bills.find("finance", "billId", bill.get("billId")).get("totalMoney")), 0);
        // The unpaid 600 becomes a separate arrears bill (dataType 1) due on the chosen new date.
        Map<String, Object> arrears = Bills.find("bill", "dataType", 1);
        assertEquals(600, num(arrears.get("arrearMoney")), 0);
        assertEquals(day(-5), arrears.get("payDate"));
        Bills.waitShows(detail.findViewById(R.id.tv_bill_payfee), "本期欠款 600");

        // the rest is a bill of its own in the list, gone when the payment is undone
        Bills.waitShows(list.findViewById(R.id.rv_bills), "2期欠款 " + day(-5));
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(Bills.popup(detail, BillMorePopup.class).findViewById(R.id.tv_bill_revoke));
        Bills.confirm();
        AppDriver.waitUntil(() -> "撤销到账成功".equals(AppDriver.lastToast()), 30_000);
        // Revoking the payment also deletes the arrears bill.
        assertNull(Bills.find("bill", "dataType", 1));
    }

    /**
     * Choosing a new pay date and then changing the amount resets the handling to the default, so
     * no arrears bill is created.
     */
    @Test
    public void aChangedAmountPutsTheHandlingBackToNextBill() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> bill = bill(lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1), 2, day(-5), 100);
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();
        AppDriver.click(detail, R.id.tv_to_account);
        BillToAccountActivity pay = AppDriver.next();
        CustomSingleItem handling = pay.findViewById(R.id.csi_debt_handle);
        AppDriver.type(pay, R.id.et_reality_money, "80");
        AppDriver.click(handling);
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "设置新收款日");
        // Retyping the amount, here 80 to 90, throws away the earlier "设置新收款日" choice.
        AppDriver.type(pay, R.id.et_reality_money, "90");
        assertEquals("计入下期账单", handling.getRightText());
        Bills.waitShows(pay.findViewById(R.id.csi_pay_path), "现金");
        AppDriver.click(pay, R.id.tv_action_right);
        Bills.waitClosed(pay);
        assertEquals(90, num(bill.get("receiveAmount")), 0);
        // The request's arrear path is 0, the carry-to-next-bill handling, so no dataType 1 bill
        // appears.
        assertEquals(0, num(((Map<?, ?>) AppDriver.server().last("house/room/lease/bill/toAccount").get("arrear")).get("path")), 0);
        assertNull(Bills.find("bill", "dataType", 1));
    }

    /**
     * A water reading under the minimum is charged at the minimum until the minimum is waived from
     * the more menu.
     */
    @Test
    public void aMeterLinesMinimumIsChargedUntilWaived() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> first = Bills.period(Bills.checkIn(Bills.house("阳光公寓"), "101", "张三", "13900000001"), 1);
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "1期 " + first.get("rentDay"));
        BillDetailActivity detail = Bills.detail();
        AppDriver.click(detail, R.id.tv_meter_reading);
        BillMReadingActivity meter = AppDriver.next();
        AppDriver.waitUntil(() -> ((ViewGroup) meter.findViewById(R.id.ll_reading_content)).getChildCount() == 1, 30_000);
        AppDriver.type(meter, R.id.et_cur_meter, "105"); // 5 tons used, under the minimum: charged for 10
        AppDriver.click(meter, R.id.tv_action_right);
        Bills.waitClosed(meter);
        // The first-period bill comes to 3150 with 10 units charged.
        assertEquals(3150, num(first.get("totalMoney")), 0);
        Bills.waitShows(detail.findViewById(R.id.tv_bill_subtotal), "3150");

        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(Bills.popup(detail, BillMorePopup.class).findViewById(R.id.tv_guarantee_not));
        // Picks the water line marked as charging its minimum in the waive dialog, then confirms.
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "水费(收取保底)");
        Bills.confirm();
        // Charging the 5 units actually used instead of 10 drops the total by 25, to 3125, which
        // is 5 per unit.
        AppDriver.waitUntil(() -> num(first.get("totalMoney")) == 3125, 30_000); // 5 tons
        Bills.waitShows(detail.findViewById(R.id.tv_bill_subtotal), "3125");
    }

    /**
     * With leaseStatus 1 (checked out), the unpaid bill's detail screen offers no payment,
     * reading, editing or reminder. The call and paid-mark views still show.
     */
    @Test
    public void aCheckedOutLeasesUnpaidBillIsVoid() {
        MainActivity main = Bills.login();
        Map<String, Object> lease = lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1);
        lease.put("leaseStatus", 1);
        bill(lease, 2, day(-5), 1600);
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();
        assertFalse(detail.findViewById(R.id.tv_to_account).isEnabled());
        assertFalse(detail.findViewById(R.id.tv_meter_reading).isEnabled());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_action_right).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_bill_cz).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ib_bill_phone).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_to_account).getVisibility());
    }

    /**
     * Two bills in different due-day groups are batch sent and then batch printed. The leases
     * differ in their last argument, 1 against 0, and only the first tenant's bill is sent.
     */
    @Test
    public void batchSendListsTenantsNotOnWeChatAndBatchPrintTakesEachBill() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> house = Bills.house("阳光公寓");
        Map<String, Object> a = bill(lease(room(house, "101"), "张三", "13900000001", 1), 2, day(-5), 1600);
        Map<String, Object> b = bill(lease(room(house, "102"), "李四", "13900000002", 0), 2, day(3), 1800);
        BillListActivity list = Bills.openList(main);

        AppDriver.click(list, R.id.tv_right);
        AppDriver.click(Bills.popup(list, BillBatchOpPopup.class).findViewById(R.id.tv_bill_batch_send));
        // In batch mode the bottom button reads "发送" (send).
        assertEquals("发送", ((TextView) list.findViewById(R.id.tv_operation)).getText().toString());
        // Clicking each group header selects that group's bills, one overdue and one due within 7
        // days.
        Bills.clickRow(list.findViewById(R.id.rv_bills), "逾期");
        Bills.clickRow(list.findViewById(R.id.rv_bills), "7日内收租");
        AppDriver.click(list, R.id.ll_operation);
        BillSendResultActivity sent = AppDriver.next();
        String shown = shown(sent);
        assertTrue(shown, shown.contains("阳光公寓-101 张三|发送成功"));
        assertTrue(shown, shown.contains("阳光公寓-102 李四|租客未绑定微信"));
        assertEquals(1, num(a.get("sendStatus")), 0);
        // The tenant not bound to the messaging service gets a failure line, and their bill's
        // sendStatus stays unset.
        assertNull(b.get("sendStatus"));

        AppDriver.click(list, R.id.tv_right); // 取消
        // A second press reopens the batch menu, this time for printing.
        AppDriver.click(list, R.id.tv_right);
        AppDriver.click(Bills.popup(list, BillBatchOpPopup.class).findViewById(R.id.tv_bill_batch_print));
        Bills.clickRow(list.findViewById(R.id.rv_bills), "逾期");
        Bills.clickRow(list.findViewById(R.id.rv_bills), "7日内收租");
        AppDriver.click(list, R.id.ll_operation);
        // Printing goes to the Bluetooth print screen with both selected bills passed as a
        // serialized list.
        Intent print = AppDriver.nextIntent();
        assertEquals(BluetoothPrintActivity.class.getName(), print.getComponent().getClassName());
        List<BillInfo> bills = (List<BillInfo>) print.getSerializableExtra("bills");
        assertEquals(2, bills.size());
        assertEquals("张三", bills.get(0).getCustomerName());
        // The overdue bill comes first: 张三's 1600.
        assertEquals(1600, bills.get(0).getTotalMoney(), 0);
    }

    @Test
    public void dueDayGroupsAndCarriedBalanceSigns() {
        // Four of the five slots are filled and joined for the check.
        String[] keys = new String[5];
        int[] days = {-1, 0, 7, 8};
        for (int i = 0; i < days.length; i++)
            keys[i] = String.valueOf(BillInfo.objectFromData("{\"rentDay\":\"" + day(days[i]) + "\"}").getKey());
        // Rent days of yesterday, today, in 7 days and in 8 days map to keys 0, 1, 2 and 3.
        assertEquals("0 1 2 3", String.join(" ", keys[0], keys[1], keys[2], keys[3]));
        // an arrears bill falls due on its pay date
        assertEquals(0, BillInfo.objectFromData("{\"dataType\":1,\"rentDay\":\"" + day(3) + "\",\"payDate\":\"" + day(-2) + "\"}").getKey());

        // last period's surplus is taken off, its arrears added; rent, then the house deposit
        List<FeeInfo> lines = BillInfo.objectFromData("{\"surplus\":50,\"rent\":1500,\"deposit\":1500,\"leaseBillDetail\":[]}").getRents(0);
        // A positive surplus of 50 is listed as a -50 carried line ahead of rent and the house
        // deposit.
        assertEquals("上期结余 -50.0|租金 1500.0|房屋押金 1500.0", lines(lines));
        lines = BillInfo.objectFromData("{\"surplus\":-30,\"rent\":1500,\"billCategory\":1,\"leaseBillDetail\":[]}").getRents(0);
        // A negative surplus of -30 shows as 30 owed. With billCategory 1, the 1500 rent gets no
        // line of its own.
        assertEquals("上期欠款 30.0", lines(lines));
    }

    /**
     * Joins each line's fee name and total, separated by "|", such as "租金 1500.0". Totals print as
     * doubles.
     */
    private static String lines(List<FeeInfo> fees) {
        StringBuilder s = new StringBuilder();
        for (FeeInfo f : fees) s.append(s.length() == 0 ? "" : "|").append(f.getFeeName()).append(' ').append(f.getTotalMoney());
        return s.toString();
    }
}
