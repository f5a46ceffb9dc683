/*
 * Tests the move-out review flow. It seeds a house with rooms 101 and 102, puts a lease on each
 * room and files a move-out application for each lease through the server's endpoints. It then
 * opens the move-out list from the main screen, agrees to the first application and rejects the
 * second through the detail and review screens. Each outcome is checked in the server's tables and
 * in the list's tab labels and reviewed rows. The tab helper finds each tab's fragment with
 * RepairTest.page.
 */
package com.dravolio.enterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.apply.ApplyInReviewActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseDetailActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseListActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Map;

public class MoveOutTest extends ServiceTest {

    /** A tenant's move-out application with its settlement bill, as a staff member files it at check-out. */
    static int apply(int leaseId) {
        // throwaLease creates the settlement bill and returns its billId. It must run first,
        // because requestThrowaLease needs that id as leaseBillId.
        int billId = Seed.id(Seed.call("house/room/lease/throwaLease", "{\"leaseId\":" + leaseId + ",\"date\":\"" + today() + "\"}"),
                "billId");
        Seed.call("house/room/lease/bill/requestThrowaLease", "{\"leaseId\":" + leaseId + ",\"leaseBillId\":" + billId
                + ",\"checkoutTime\":\"" + today() + "\",\"receiptPathId\":1,\"payRemark\":\"\"}");
        return billId;
    }

    /** One tab of the move-out list: 0 all, 1 waiting, 2 reviewed (for a reviewer). */
    static RecyclerView tab(ThrowLeaseListActivity screen, int path) {
        ((TabLayout) screen.findViewById(R.id.table_layout)).getTabAt(path).select();
        // The tab is selected first so that its page has a view to search. The page is matched on
        // its "path" argument, and a page with no arguments counts as path 0.
        Fragment page = RepairTest.page(screen.getSupportFragmentManager(), "path", path);
        return page.getView().findViewById(R.id.rv_list);
    }

    @Test
    public void moveOutApplicationsAreAgreedOrRejected() {
        MainActivity main = AppDriver.login();
        Seed.house("阳光公寓", "101", "102");
        int lease1 = Seed.lease(Seed.room("101"), "李四", "13900000001");
        int lease2 = Seed.lease(Seed.room("102"), "王五", "13900000002");
        apply(lease1);
        apply(lease2);
        ThrowLeaseListActivity list = tile(main, R.string.text_index_throw_lease);

        RecyclerView waiting = tab(list, 1);
        // The waiting tab reads "待审批 2" only once both seeded applications have loaded.
        AppDriver.waitUntil(() -> "待审批 2".equals(((TabLayout) list.findViewById(R.id.table_layout)).getTabAt(1).getText()), WAIT);
        clickText(waiting, "阳光公寓-101");
        ThrowLeaseDetailActivity detail = AppDriver.next();
        waitText(detail, "申请退租，清算金额-1500元");
        tap(detail, R.id.tv_success);
        ApplyInReviewActivity review = AppDriver.next();
        // Waiting for "现金" makes sure the review screen has loaded its receipt paths before
        // anything is typed.
        waitText(review, "现金");
        AppDriver.type(review, R.id.et_apply_suggest, "押金已退");
        save(review);
        // The row map is fetched once, and the wait keeps re-reading it. It sees status 2 only if
        // the server updates that same map in place.
        Map<String, Object> agreed = AppDriver.server().table("throwaLease").get(0);
        AppDriver.waitUntil(() -> num(agreed.get("throwaLeaseStatus")) == 2, WAIT);
        // The agree call must carry receipt path 1, the same value apply filed with.
        assertEquals(1, num(AppDriver.server().last("house/room/lease/bill/responseThrowaLease").get("receiptPathId")));
        // Agreeing leaves the first lease at status 1, while the rejected one stays at 0 (see
        // below).
        assertEquals(1, num(AppDriver.server().table("lease").get(0).get("leaseStatus")));

        clickText(tab(list, 1), "阳光公寓-102");
        ThrowLeaseDetailActivity second = AppDriver.next();
        waitText(second, "拒绝");
        tap(second, R.id.tv_failure);
        ApplyInReviewActivity reject = AppDriver.next();
        waitText(reject, "现金");
        AppDriver.type(reject, R.id.et_apply_suggest, "房间尚未验收");
        save(reject);
        Map<String, Object> rejected = AppDriver.server().table("throwaLease").get(1);
        AppDriver.waitUntil(() -> num(rejected.get("throwaLeaseStatus")) == 3, WAIT);
        assertEquals(0, num(AppDriver.server().table("lease").get(1).get("leaseStatus")));

        RecyclerView reviewed = tab(list, 2);
        // Both results must show on the reviewed tab, with one row marked passed and one marked
        // not passed.
        AppDriver.waitUntil(() -> rowWith(reviewed, "已通过") != null && rowWith(reviewed, "未通过") != null, WAIT);
        assertTrue(AppDriver.texts(rowWith(reviewed, "未通过")).contains("阳光公寓-102"));
        AppDriver.waitUntil(() -> "已审批 2".equals(((TabLayout) list.findViewById(R.id.table_layout)).getTabAt(2).getText()), WAIT);
    }
}
