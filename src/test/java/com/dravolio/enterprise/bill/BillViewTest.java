/*
 * Checks the bills list and detail screens on seeded data, in one test. It covers unpaid bills
 * grouped by due day, opening one bill's detail, and the collected tab with its house filter. Two
 * leases each get an unpaid second-period bill and a paid first-period bill. The filter step then
 * checks both the shown rows and the room ids sent to the fake server.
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

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.fragment.BillCollectFragment;
import com.dravolio.enterprise.widgets.popupWindow.BillCollectFilterPopup;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Job 25: viewing the tenant bills. */
public class BillViewTest extends AppTest {

    @Test
    public void billsCardGroupsBillsOpensDetailAndFiltersCollected() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> house = Bills.house("阳光公寓");
        Map<String, Object> r101 = room(house, "101"), r102 = room(house, "102");
        Map<String, Object> zhang = lease(r101, "张三", "13900000001", 1), li = lease(r102, "李四", "13900000002", 0);
        // 1500 rent plus a 100 fee, 5 days overdue, so it shows 1600 under the overdue group.
        bill(zhang, 2, day(-5), 1500, fee(4, "物业费", 0, 100));
        // Due in 3 days, so it falls in the within-7-days group.
        bill(li, 2, day(3), 1800);
        // The first-period bills are marked collected, paid in full on day(-30) with receipt path
        // 1, which shows as cash.
        for (Map<String, Object> paid : new Map[]{bill(zhang, 1, day(-35), 1500), bill(li, 1, day(-33), 1800)}) {
            paid.put("toAccountStatus", 1);
            paid.put("toAccountDate", day(-30));
            paid.put("receiptPathId", 1);
            paid.put("receiveAmount", paid.get("totalMoney"));
            paid.put("toAccountUserName", "王建国");
        }

        BillListActivity list = Bills.openList(main);
        String groups = shown(list);
        // Each group header carries its total, followed by the bill row with its days overdue or
        // days until rent.
        assertTrue(groups, groups.contains("逾期|总金额:1600|2期 " + day(-5) + " 账单|阳光公寓-101 张三|逾期:5天|1600"));
        assertTrue(groups, groups.contains("7日内收租|总金额:1800|2期 " + day(3) + " 账单|阳光公寓-102 李四|距收租日:3天|1800"));

        Bills.clickRow(list.findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();
        String shown = shown(detail);
        assertTrue(shown, shown.contains("2期 阳光公寓-101-张三"));
        assertTrue(shown, shown.contains("1600"));
        assertTrue(shown, shown.contains("租金|1500"));
        assertTrue(shown, shown.contains("物业费"));
        detail.finish();

        // the collected tab: both collected bills, then only room 102's through the house filter
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(1).select();
        BillCollectFragment collected = null;
        for (Object f : list.getSupportFragmentManager().getFragments()) if (f instanceof BillCollectFragment) collected = (BillCollectFragment) f;
        View page = collected.getView();
        RecyclerView rows = page.findViewById(R.id.rv_bills);
        Bills.clickRow(rows, "李四");
        BillDetailActivity paidDetail = Bills.detail();
        assertTrue(shown(paidDetail), shown(paidDetail).contains("到账日期|" + day(-30) + "|收款方式|现金"));
        paidDetail.finish();
        // Both collected bills are listed, each with its payment date.
        assertTrue(Bills.rowWith(rows, "张三") != null);
        assertTrue(String.join("|", AppDriver.texts(rows)).contains("到账日期：" + day(-30)));

        AppDriver.click(page.findViewById(R.id.ll_filter_house));
        View filter = Bills.popup(collected, BillCollectFilterPopup.class);
        // Picks only room 102 in the house filter.
        Bills.clickRow(filter.findViewById(R.id.rv_rooms), "102");
        AppDriver.click(filter.findViewById(R.id.tv_sure));
        // 张三's room 101 bill drops out once the filtered list reloads.
        AppDriver.waitUntil(() -> Bills.rowWith(rows, "张三") == null, 30_000);
        assertTrue(Bills.rowWith(rows, "李四") != null);
        // The list request sends exactly one room id, room 102's.
        List<?> roomIds = (List<?>) AppDriver.server().last("house/room/lease/bill/getAppBillList").get("roomIds");
        assertEquals(1, roomIds.size());
        assertEquals(Bills.num(r102.get("roomId")), Bills.num(roomIds.get(0)), 0);
    }
}
