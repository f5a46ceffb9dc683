/*
 * Covers the rooms tile: the house list with counts, expanding a house into floors and rooms, the
 * status filter, and search. Four rooms in two houses are seeded, with only 101 marked dirty. The
 * test checks tab counts, the statistics request and the rows shown before and after filtering. It
 * then searches by house-room and follows the result to the room detail intent.
 */
package com.dravolio.enterprise.house;

import static com.dravolio.enterprise.house.HouseSteps.house;
import static com.dravolio.enterprise.house.HouseSteps.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.dravolio.enterprise.fragment.RoomListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/** A tall screen, so the lists lay out all their rows. */
@Config(qualifiers = "w400dp-h2000dp")
public class RoomBrowseTest extends AppTest {

    /** Job 10: the rooms tile lists the houses, expands one into floors and rooms, filters and searches. */
    @Test
    public void roomsTileListsFiltersAndSearchesRooms() {
        MainActivity main = HouseSteps.login();
        Map<String, Object> sun = house("阳光公寓", 0);
        room(sun, 1, "101", 1500, 20).put("dirtyStatus", 1);
        Map<String, Object> r102 = room(sun, 1, "102", 1600, 22);
        room(sun, 2, "201", 1700, 25);
        room(house("城西小区", 1), 0, "3单元", 2000, 60);

        RoomListActivity list = HouseSteps.openRooms(main);
        TabLayout tabs = list.findViewById(R.id.tl_title);
        // Tab 0 counts all four rooms; the vacant tab also counts four, since none is leased.
        AppDriver.waitUntil(() -> "全部(4间)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
        assertEquals("空置(4间)", String.valueOf(tabs.getTabAt(1).getText()));
        RecyclerView rooms = allTab(list).rv_rooms;
        HouseSteps.await(rooms, "阳光公寓", "3间", "城西小区", "1间");

        HouseSteps.pick(rooms, "阳光公寓");
        // Expanding the house lists its floors and rooms, with the rent label.
        HouseSteps.await(rooms, "1楼", "101", "102", "2楼", "201", "租金：1600");

        // filter: rooms to clean only
        BasePopupWindow filter = (BasePopupWindow) HouseSteps.field(list, "filterView");
        AppDriver.waitUntil(() -> HouseSteps.field(filter, "roomStatusList") != null, 30_000); // the layouts are in
        AppDriver.click(list, R.id.iv_filter);
        HouseSteps.pick(filter.getContentView(), "打扫");
        AppDriver.click(filter.getContentView().findViewById(R.id.tv_sure));
        // After the dirty filter only 101 counts.
        AppDriver.waitUntil(() -> "全部(1间)".equals(String.valueOf(tabs.getTabAt(0).getText())), 30_000);
        // The statistics request carried the filter as dirtyStatus 1, read back as a long.
        assertEquals(1L, AppDriver.server().last("house/getHouseStatistics").get("dirtyStatus"));
        HouseSteps.await(allTab(list).rv_rooms, "阳光公寓", "1间", "城西小区", "0间");
        HouseSteps.pick(allTab(list).rv_rooms, "阳光公寓");
        HouseSteps.await(allTab(list).rv_rooms, "101");
        List<String> shown = AppDriver.texts(allTab(list).rv_rooms);
        // Rooms 102 and 201 are filtered out even inside the expanded house.
        assertFalse(shown.toString(), shown.contains("102") || shown.contains("201"));

        // search "house-room" and open the room
        AppDriver.click(list, R.id.iv_search);
        Activity search = AppDriver.next();
        HouseSteps.search(search.findViewById(R.id.sv_search), " ");
        // A blank query is refused with a toast.
        assertEquals("请输入搜索房产或房间号", AppDriver.lastToast());
        HouseSteps.search(search.findViewById(R.id.sv_search), "阳光公寓-102");
        HouseSteps.pick(search.findViewById(R.id.rv_lists), "阳光公寓-102");
        Intent detail = AppDriver.nextIntent();
        assertEquals(RoomDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(HouseSteps.id(r102, "roomId"), detail.getIntExtra("roomId", 0));
        // The search request sent the whole typed text as keywords.
        assertEquals("阳光公寓-102", AppDriver.server().last("house/room/search").get("keywords"));
    }

    static RoomListFragment allTab(RoomListActivity list) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 finds the all-rooms page.
        return (RoomListFragment) list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_show + ":0");
    }
}
