/*
 * Collects bills from the bill list and detail screens and checks the server rows the bill helpers
 * seed. The first test collects one bill, changes its payment path and remark, then revokes the
 * collection. Each step must leave the bill row, the finance table and the detail screen in step.
 * The second test batch-collects the bills picked from two list groups and checks the batch total
 * and each bill's fields. The assertions read the maps the helpers returned, so they see what the
 * server wrote into those rows.
 */
package com.dravolio.enterprise.bill;

import static com.dravolio.enterprise.bill.Bills.bill;
import static com.dravolio.enterprise.bill.Bills.day;
import static com.dravolio.enterprise.bill.Bills.fee;
import static com.dravolio.enterprise.bill.Bills.lease;
import static com.dravolio.enterprise.bill.Bills.room;
import static com.dravolio.enterprise.bill.Bills.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillBatchToAccountActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.bill.BillPaidModifyActivity;
import com.dravolio.enterprise.activity.bill.BillToAccountActivity;
import com.dravolio.enterprise.widgets.popupWindow.BillBatchOpPopup;
import com.dravolio.enterprise.widgets.popupWindow.BillMorePopup;
import com.example.supertextview.SuperTextView;

import org.junit.Test;

import java.util.Map;

/** Job 26: collecting bills, one or several at once, correcting and undoing a collection. */
public class BillCollectTest extends AppTest {

    /**
     * The remark field sits inside the included view_remark layout, so it is found through that
     * view first.
     */
    private static void remark(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.view_remark).findViewById(R.id.et_remark)).setText(text);
    }

    /**
     * Polls up to 30 seconds until the payment path shows the given name. The path is filled after
     * the screen opens, so saving before it shows could send no path.
     */
    private static void waitPath(Activity screen, String name) {
        CustomSingleItem path = screen.findViewById(R.id.csi_pay_path);
        AppDriver.waitUntil(() -> name.equals(path.getRightString()), 30_000);
    }

    @Test
    public void collectCorrectAndRevokeABill() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> lease = lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1);
        // A rent of 1500 plus one fee of 100 gives a total of 1600, which the collect screen
        // prefills.
        Map<String, Object> bill = bill(lease, 2, day(-5), 1500, fee(4, "物业费", 0, 100));
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();

        AppDriver.click(detail, R.id.tv_to_account);
        BillToAccountActivity pay = AppDriver.next();
        waitPath(pay, "现金");
        // The prefilled received amount is the bill total: 1500 + 100 = 1600.
        assertEquals("1600", ((TextView) pay.findViewById(R.id.et_reality_money)).getText().toString());
        remark(pay, "房租现金");
        AppDriver.click(pay, R.id.tv_action_right);
        Bills.waitClosed(pay);
        // After the save the bill is marked collected, with the full 1600 received and the remark
        // stored.
        assertEquals(1, Bills.num(bill.get("toAccountStatus")), 0);
        assertEquals(1600, Bills.num(bill.get("receiveAmount")), 0);
        assertEquals("房租现金", bill.get("payRemark"));
        // Collecting adds a finance row carrying this bill's id; revoking removes it again.
        assertTrue(Bills.table("finance").stream().anyMatch(f -> Bills.num(f.get("billId")) == Bills.num(bill.get("billId"))));
        SuperTextView collector = detail.findViewById(R.id.stv_postUserName);
        // The collector row appears on the detail screen only once the refreshed bill is loaded.
        AppDriver.waitUntil(() -> collector.getVisibility() == View.VISIBLE, 30_000);
        assertTrue(shown(detail), shown(detail).contains("王建国"));
        assertTrue(shown(detail), shown(detail).contains("现金"));

        // correct it: paid by WeChat
        AppDriver.click(detail, R.id.tv_action_right);
        BillPaidModifyActivity fix = AppDriver.next();
        waitPath(fix, "现金");
        // The correction screen shows the already received amount read-only and starts from the
        // current payment path.
        assertEquals("1600", ((SuperTextView) fix.findViewById(R.id.stv_reality_money)).getRightString());
        AppDriver.click(fix, R.id.csi_pay_path);
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "微信");
        remark(fix, "改为微信");
        AppDriver.click(fix, R.id.tv_action_right);
        Bills.waitClosed(fix);
        assertEquals("修改成功", AppDriver.lastToast());
        // Picking the second option in the payment-path dialog stores receiptPathId 2.
        assertEquals(2, Bills.num(bill.get("receiptPathId")), 0);
        assertEquals("改为微信", bill.get("payRemark"));
        AppDriver.waitUntil(() -> shown(detail).contains("微信"), 30_000);

        // undo the collection
        AppDriver.click(detail, R.id.tv_more);
        // Revoke is reached through the detail screen's more popup and needs a confirmation.
        AppDriver.click(Bills.popup(detail, BillMorePopup.class).findViewById(R.id.tv_bill_revoke));
        Bills.confirm();
        AppDriver.waitUntil(() -> "撤销到账成功".equals(AppDriver.lastToast()), 30_000);
        // Revoking sets the bill back to uncollected, hides the collector row and enables
        // collecting again.
        assertEquals(0, Bills.num(bill.get("toAccountStatus")), 0);
        assertTrue(Bills.table("finance").stream().noneMatch(f -> Bills.num(f.get("billId")) == Bills.num(bill.get("billId"))));
        AppDriver.waitUntil(() -> collector.getVisibility() == View.GONE, 30_000);
        assertTrue(detail.findViewById(R.id.tv_to_account).isEnabled());
    }

    /**
     * Seeds an overdue bill of 1600 and one due in three days of 1800 under one house.
     */
    @Test
    public void batchCollectsTheCheckedGroups() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> house = Bills.house("阳光公寓");
        Map<String, Object> a = bill(lease(room(house, "101"), "张三", "13900000001", 1), 2, day(-5), 1600);
        Map<String, Object> b = bill(lease(room(house, "102"), "李四", "13900000002", 0), 2, day(3), 1800);
        BillListActivity list = Bills.openList(main);

        // The right menu switches the list into batch-collect mode.
        AppDriver.click(list, R.id.tv_right);
        AppDriver.click(Bills.popup(list, BillBatchOpPopup.class).findViewById(R.id.tv_bill_batch_to_account));
        AppDriver.click(list, R.id.ll_operation);
        // Pressing the operation bar with nothing checked only shows a prompt.
        assertEquals("请选择账单", AppDriver.lastToast());
        // Tapping the overdue and due-within-seven-days rows checks those groups, which here hold
        // one bill each.
        Bills.clickRow(list.findViewById(R.id.rv_bills), "逾期");
        Bills.clickRow(list.findViewById(R.id.rv_bills), "7日内收租");
        AppDriver.click(list, R.id.ll_operation);

        BillBatchToAccountActivity batch = AppDriver.next();
        SuperTextView path = batch.findViewById(R.id.stv_receiptPath);
        AppDriver.waitUntil(() -> "现金".equals(path.getRightString()), 30_000);
        // The summary counts both bills and adds their amounts: 1600 + 1800 = 3400.
        assertTrue(shown(batch), shown(batch).contains("2张账单|总金额：3400元"));
        AppDriver.click(batch, R.id.tv_action_right);
        Activity result = AppDriver.next();
        assertTrue(shown(result), shown(result).contains("2个账单到账成功"));
        // Each bill is collected with the default path (receiptPathId 1) and today's date as its
        // collection date.
        for (Map<String, Object> x : new Map[]{a, b}) {
            assertEquals(1, Bills.num(x.get("toAccountStatus")), 0);
            assertEquals(1, Bills.num(x.get("receiptPathId")), 0);
            assertEquals(day(0), x.get("toAccountDate"));
        }
    }
}
