/*
 * Tests the repair flow on the repairs screen. The first test reports a repair after a
 * missing-room toast and a room picker, approves it from the to-approve list, completes it, and
 * finds it among the records, while a request rejected beforehand stays out. The second test opens
 * the detail screen directly with a pageType to check which actions each status and side offers.
 * It resubmits a rejected request and deletes a waiting one. The helpers open a list through its
 * outer and inner tabs, match fragments on their arguments, file repairs through addRepair and
 * start the detail screen.
 */
package com.dravolio.enterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.apply.ApplyInReviewActivity;
import com.dravolio.enterprise.activity.apply.RepairAddActivity;
import com.dravolio.enterprise.activity.apply.RepairCompleteActivity;
import com.dravolio.enterprise.activity.apply.RepairDetailActivity;
import com.dravolio.enterprise.activity.apply.RepairListActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class RepairTest extends ServiceTest {

    /** A list of the repairs screen: pageType 0 mine, 1 to approve, 2 records; repairType 0 all, 1 waiting, 2 passed, 3 rejected. */
    static RecyclerView repairs(RepairListActivity screen, int pageType, int repairType) {
        ((TabLayout) screen.findViewById(R.id.table_layout)).getTabAt(pageType).select();
        // The outer page is picked by pageType after its tab is selected, so that its view exists.
        Fragment page = page(screen.getSupportFragmentManager(), "pageType", pageType);
        // The records page has no inner tabs, so repairType is ignored there. For example,
        // repairs(list, 2, 0) returns the records list directly.
        if (pageType == 2) {
            return page.getView().findViewById(R.id.rv_list);
        }
        ((TabLayout) page.getView().findViewById(R.id.table_layout)).getTabAt(repairType).select();
        // The inner page lives in the outer page's child fragment manager and is matched on
        // repairType.
        return page(page.getChildFragmentManager(), "repairType", repairType).getView().findViewById(R.id.rv_list);
    }

    /**
     * Returns the first fragment whose argument under key equals value. Bundle.getInt gives 0 for
     * a missing key, and a fragment with no arguments also counts as 0, so any fragment lacking
     * the key matches value 0. If nothing matches, the test fails with an AssertionError.
     */
    static Fragment page(FragmentManager fm, String key, int value) {
        for (Fragment f : fm.getFragments()) {
            if ((f.getArguments() == null ? 0 : f.getArguments().getInt(key)) == value) {
                return f;
            }
        }
        throw new AssertionError("no page " + key + "=" + value);
    }

    @Test
    public void repairIsReportedApprovedAndCompleted() {
        MainActivity main = AppDriver.login();
        int houseId = Seed.house("阳光公寓", "101", "102");
        Seed.lease(Seed.room("101"), "李四", "13900000001");
        // Seeds a second request on room 102 and answers it with path 1. The records check at the
        // end expects this request to be absent.
        Seed.call("repair/responseRepair", "{\"repairId\":" + file(houseId, "102", 1, "空调不制冷") + ",\"path\":1,\"description\":\"已自行修好\"}");
        RepairListActivity list = tile(main, R.string.text_index_repairs);

        tap(list, R.id.ll_repair_add);
        RepairAddActivity add = AppDriver.next();
        AppDriver.type(add, R.id.et_content, "卫生间水龙头漏水");
        save(add);
        // Saving before a room is chosen must only raise this toast.
        assertEquals("请选择房间", AppDriver.lastToast());
        tap(add, R.id.isv_house);
        // The room picker is started for a result. The first tap picks the house and the second
        // picks the room, and the result is then handed back to the add screen.
        forResult(add, pick -> {
            clickText(pick.findViewById(R.id.rv_rooms), "阳光公寓");
            clickText(pick.findViewById(R.id.rv_rooms), "101");
        });
        assertEquals("阳光公寓-101", ((CustomSingleItem) add.findViewById(R.id.isv_house)).getRightText());
        // Choosing a room fills in the tenant of that room's lease.
        assertEquals("承租人:李四", AppDriver.texts(add.findViewById(R.id.tv_customer_name)).get(0));
        save(add);
        waitToast("新增成功");
        // Index 1 is the new request, because index 0 holds the one seeded on room 102.
        Map<String, Object> repair = AppDriver.server().table("repair").get(1);
        assertEquals("卫生间水龙头漏水", repair.get("content"));
        assertEquals(Seed.room("101"), num(repair.get("roomId")));

        // Opens the request from the to-approve page, on its waiting tab.
        clickText(repairs(list, 1, 1), "阳光公寓-101");
        RepairDetailActivity detail = AppDriver.next();
        waitText(detail, "通过");
        tap(detail, R.id.tv_success);
        ApplyInReviewActivity review = AppDriver.next();
        assertTrue(AppDriver.texts(review.findViewById(R.id.stv_approver)).contains("王建国"));
        AppDriver.type(review, R.id.et_apply_suggest, "同意，明天上门");
        save(review);
        // The repair action appears only after the approval has been saved, so it serves as the
        // signal to read the row again.
        AppDriver.waitUntil(() -> detail.findViewById(R.id.tv_repair).getVisibility() == View.VISIBLE, WAIT);
        assertEquals(2, num(repair.get("repairStatus")));
        assertEquals("同意，明天上门", repair.get("description"));

        tap(detail, R.id.tv_repair);
        RepairCompleteActivity done = AppDriver.next();
        AppDriver.type(done, R.id.et_content, "已更换水龙头");
        save(done);
        waitToast("维修完成");
        assertEquals(1, num(repair.get("isRepair")));
        assertEquals("已更换水龙头", repair.get("repairRemark"));
        // Records page; the 0 is ignored.
        RecyclerView records = repairs(list, 2, 0);
        AppDriver.waitUntil(() -> rowWith(records, "阳光公寓-101") != null, WAIT);
        List<String> row = AppDriver.texts(rowWith(records, "阳光公寓-101"));
        assertTrue(row.toString(), row.contains("已完成") && row.contains("已更换水龙头"));
        assertEquals(null, rowWith(records, "阳光公寓-102")); // the rejected request is no record
    }

    /** A repair as a tenant or the landlord files it (the stand-in's addRepair, with the app's fields). */
    static int file(int houseId, String room, int category, String content) {
        // Files the repair as waiting (repairStatus 1) and not yet repaired (isRepair 0). The
        // reply's repairId is the new row's id.
        return Seed.id(Seed.call("repair/addRepair", "{\"addType\":0,\"houseId\":" + houseId + ",\"roomId\":" + Seed.room(room)
                + ",\"repairStatus\":1,\"isRepair\":0,\"category\":" + category + ",\"content\":\"" + content + "\",\"images\":[]}"), "repairId");
    }

    /**
     * Starts the detail screen directly. pageType says which side views it, with 0 for mine and 1
     * for to approve, as in repairs.
     */
    static RepairDetailActivity detail(int repairId, int pageType) {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RepairDetailActivity.class)
                .putExtra("repairId", repairId).putExtra("pageType", pageType));
    }

    @Test
    public void actionsFollowStatusAndSide() {
        AppDriver.login();
        int houseId = Seed.house("阳光公寓", "101", "102");
        int rejected = file(houseId, "101", 1, "空调不制冷");
        int waiting = file(houseId, "102", 3, "门锁松动");
        Seed.call("repair/responseRepair", "{\"repairId\":" + rejected + ",\"path\":1,\"description\":\"已自行修好\"}");

        // On the approver's side, a request that has already been answered offers none of the five
        // actions.
        RepairDetailActivity reviewed = detail(rejected, 1);
        waitText(reviewed, "阳光公寓-101");
        for (int id : new int[]{R.id.tv_success, R.id.tv_failure, R.id.tv_repair, R.id.tv_del, R.id.tv_send_again}) {
            assertEquals(View.GONE, reviewed.findViewById(id).getVisibility());
        }

        // The filer's side of a rejected request offers resubmission and hides the top bar's right
        // action.
        RepairDetailActivity mine = detail(rejected, 0);
        waitText(mine, "重新报修");
        assertEquals(View.INVISIBLE, mine.getRightView().getVisibility());
        tap(mine, R.id.tv_send_again);
        RepairAddActivity again = AppDriver.next();
        // The resubmit form is prefilled from the old request: category 1 shows as "家电维修", along
        // with the same room.
        assertEquals("家电维修", ((CustomSingleItem) again.findViewById(R.id.isv_type)).getRightText());
        assertEquals("阳光公寓-101", ((CustomSingleItem) again.findViewById(R.id.isv_house)).getRightText());
        save(again);
        waitToast("新增成功");
        // The two seeded requests plus the resubmission make three rows. The resubmission is a new
        // waiting row, so the rejected one is not reopened.
        assertEquals(3, AppDriver.server().table("repair").size());
        assertEquals("空调不制冷", AppDriver.server().table("repair").get(2).get("content"));
        assertEquals(1, num(AppDriver.server().table("repair").get(2).get("repairStatus")));

        // A waiting request on the filer's side offers deletion. After the dialog is confirmed,
        // the screen finishes and the row is gone.
        RepairDetailActivity open = detail(waiting, 0);
        waitText(open, "删除");
        tap(open, R.id.tv_del);
        confirm();
        AppDriver.waitUntil(open::isFinishing, WAIT);
        assertTrue(AppDriver.server().table("repair").stream().noneMatch(r -> num(r.get("repairId")) == waiting));
    }
}
