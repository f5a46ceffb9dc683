/*
 * Walks the owner-bill screens reached from the main screen's 业主账单 tile on a tall screen, so every
 * row the tests tap is laid out. Each test resets the server through Steps.seedHouse and adds one
 * owner lease with a yearly rent of 24000 from today through Steps.seedLease. It then pays or
 * edits bills and checks the ownerBill rows. A tap that opens a screen must be followed by
 * Steps.next before the new screen is used. The @After settle lets late replies land before the
 * next test starts.
 */
package com.dravolio.enterprise.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Tall screen: lists lay out every row the tests tap. */
@Config(qualifiers = "w360dp-h1600dp")
public class OwnerBillTest extends AppTest {
    /**
     * Runs after each test, even a failed one, so a reply set off by the last step cannot reach
     * the next test's reset tables.
     */
    @After
    public void settle() {
        Steps.settle();
    }
    /**
     * Serves both as the lease start and in the first bill's row title, so the two must match.
     */
    private static final String TODAY = LocalDate.now().toString();

    /** Job 36: 业主账单 tile -> unpaid bills -> period 1 -> 付款 in full; the paid bill's payment remark is then changed. */
    @Test
    public void paysOwnerBillFromOwnerBillsTile() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Steps.seedLease(TODAY);
        Activity list = Steps.tile(main, "业主账单");
        Steps.tapRow(list.findViewById(R.id.rv_bills), "1期 " + TODAY + " 账单");
        Activity detail = Steps.next();
        // 48000 matches the first year's 24000 rent plus the 24000 deposit.
        Steps.waitFor(detail.findViewById(R.id.tv_bill_subtotal), "48000");
        Steps.click(detail, R.id.tv_pay_rent);
        Activity pay = Steps.next();
        // Waits for the default pay path before saving, so the form is loaded.
        Steps.waitFor(pay.findViewById(R.id.csi_pay_path), "现金");
        Steps.click(pay, R.id.tv_action_right);
        // The pay screen finishes only after the server's reply, so the row checks below come
        // after it.
        AppDriver.waitUntil(pay::isFinishing, 30_000);
        Map<String, Object> bill = Steps.find("ownerBill", "billPeriods", 1);
        assertEquals(1, Steps.num(bill.get("payStatus")), 0);
        assertEquals(48000, Steps.num(bill.get("receiveAmount")), 0.001);
        assertEquals(TODAY, bill.get("payDate"));
        // A paid bill offers undoing the payment.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_pay_revoke).getVisibility());

        Steps.click(detail, R.id.tv_action_right);
        Activity modify = Steps.next();
        AppDriver.type(modify, R.id.et_remark, "转账已到");
        Steps.click(modify, R.id.tv_action_right);
        Steps.toast("修改成功");
        assertEquals("转账已到", Steps.find("ownerBill", "billPeriods", 1).get("payRemark"));
    }

    /** 批量付款 on the unpaid tab: none picked shows the code's message; two picked are paid together. */
    @Test
    public void batchPaysTwoOwnerBills() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Steps.seedLease(TODAY);
        Activity list = Steps.tile(main, "业主账单");
        RecyclerView bills = list.findViewById(R.id.rv_bills);
        // Waiting for the second row shows the list has loaded before entering pick mode.
        Steps.waitFor(bills, "2期 " + LocalDate.now().plusYears(1) + " 账单");
        Steps.click(list, R.id.tv_right);
        Steps.click(list, R.id.ll_operation);
        // Tapping ll_operation with nothing picked gives this message and opens no screen.
        Steps.toast("请选择账单");
        Steps.tapRow(bills, "1期 " + TODAY + " 账单");
        Steps.tapRow(bills, "2期 " + LocalDate.now().plusYears(1) + " 账单");
        Steps.click(list, R.id.ll_operation);
        Activity batch = Steps.next();
        Steps.waitFor(batch.findViewById(R.id.tv_bill_count), "2张账单");
        Steps.click(batch, R.id.tv_action_right);
        Activity result = Steps.next();
        Steps.waitFor(result.getWindow().getDecorView(), "2个账单支付成功");
        // Rows are in the order the lease added them: periods 1, 2 and 3.
        List<Map<String, Object>> rows = AppDriver.server().table("ownerBill");
        assertEquals(1, Steps.num(rows.get(0).get("payStatus")), 0);
        assertEquals(1, Steps.num(rows.get(1).get("payStatus")), 0);
        assertEquals(48000, Steps.num(rows.get(0).get("receiveAmount")), 0.001); // paid in full
        assertEquals(24000, Steps.num(rows.get(1).get("receiveAmount")), 0.001);
        // Period 3 was not picked and stays unpaid.
        assertEquals(0, Steps.num(rows.get(2).get("payStatus")), 0);
    }

    /** 修改 an unpaid bill: two temporary payments (临时支出) picked from the expense types and a remark reach the bill and raise its total. */
    @Test
    public void updatesUnpaidOwnerBillWithFeesAndRemark() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        Steps.seedLease(TODAY);
        Activity list = Steps.tile(main, "业主账单");
        String second = "2期 " + LocalDate.now().plusYears(1) + " 账单";
        Steps.tapRow(list.findViewById(R.id.rv_bills), second);
        Activity detail = Steps.next();
        Steps.waitFor(detail.findViewById(R.id.tv_bill_subtotal), "24000");
        Steps.click(detail, R.id.tv_action_right);
        Activity upd = Steps.next();
        Steps.click(upd, R.id.stv_add_expend_fee);
        Steps.pick("维修费");
        Steps.pick("水电燃气");
        Steps.button(DialogAction.POSITIVE);
        ViewGroup fees = upd.findViewById(R.id.ll_fee_expend_content);
        // Two expense types were picked, so two fee rows must appear; their prices are then set
        // directly on the fields.
        assertEquals(2, fees.getChildCount());
        ((TextView) fees.getChildAt(0).findViewById(R.id.et_price)).setText("300");
        ((TextView) fees.getChildAt(1).findViewById(R.id.et_price)).setText("200");
        AppDriver.type(upd, R.id.et_remark, "物业代扣");
        Steps.click(upd, R.id.tv_action_right);
        Steps.toast("修改成功");
        Map<String, Object> bill = Steps.find("ownerBill", "billPeriods", 2);
        assertEquals(2, ((List<?>) bill.get("details")).size());
        // 24000 + 300 + 200 = 24500.
        assertEquals(24500, Steps.num(bill.get("totalMoney")), 0.001);
        assertEquals("物业代扣", bill.get("remark"));
        // The open detail screen reloads and shows the new total.
        Steps.waitFor(detail.findViewById(R.id.tv_bill_subtotal), "24500");
    }
}
