/*
 * Each test logs in, fills a drawer screen's add form through the UI, checks the toasts and the
 * new list row, then reads the saved record back through Steps.call or Steps.find. The staff test
 * creates its permission group by a direct call first, and Steps.settle runs after each test.
 */
package com.dravolio.enterprise.staff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.owner.Steps;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Tall screen: lists lay out every row the tests tap. */
@Config(qualifiers = "w360dp-h1600dp")
public class StaffTest extends AppTest {
    @After
    public void settle() {
        Steps.settle();
    }

    /** Job 43: drawer 权限管理 -> 添加权限组: a name is required; two permissions picked make a group of nobody yet. */
    @Test
    public void addsPermissionGroupFromDrawer() {
        MainActivity main = AppDriver.login();
        AppDriver.server().reset();
        Activity groups = Steps.drawer(main, "权限管理");
        Steps.click(groups, R.id.csb_add);
        Activity add = Steps.next();
        Steps.click(add, R.id.tv_action_right);
        Steps.toast("请输入权限组名称");
        AppDriver.type(add, R.id.et_name, "业主专员");
        Steps.tapText(add.findViewById(R.id.ll_group), "查看业主");
        Steps.tapText(add.findViewById(R.id.ll_group), "添加业主");
        Steps.click(add, R.id.tv_action_right);
        Steps.toast("添加成功");
        // The awaited row text includes the member count, 0 because no staff has this group yet,
        // and a trailing space.
        Steps.waitFor(groups.findViewById(R.id.rv_list), "业主专员 (0人) ");
        String bits = (String) Steps.find("group", "groupName", "业主专员").get("permissions");
        // permissions is a string of digit flags; the two picked permissions must be the flags at
        // index 208 and 209, since the substring end is exclusive.
        assertEquals("11", bits.substring(208, 210));
        // Removing every '0' leaves only the set flags, so a string like "…0110…" shrinks to "11",
        // and length 2 means no other flag is set.
        assertEquals(2, bits.replace("0", "").length());
    }

    /** Job 42: drawer 员工帐号 -> 添加员工: a name is required; with a group and two rooms the staff member is listed. */
    @Test
    public void addsStaffWithGroupAndRoomsFromDrawer() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        group("管家", "17|209");
        Activity staff = Steps.drawer(main, "员工帐号");
        Steps.click(staff, R.id.csb_add);
        Activity add = Steps.next();
        Steps.click(add, R.id.tv_action_right);
        Steps.toast("请输入员工姓名");
        AppDriver.type(add, R.id.et_name, "赵管家");
        AppDriver.type(add, R.id.et_phone, "13700001111");
        AppDriver.type(add, R.id.et_pwd, "abc123");
        Steps.tapRow(add.findViewById(R.id.rv_groups), "管家");
        Steps.click(add, R.id.stv_houses);
        Activity houses = Steps.next();
        // The building row is tapped before its rooms 101 and 102, and the summary must then read
        // 已选2间.
        Steps.tapRow(houses.findViewById(R.id.rv_houses), "阳光公寓");
        Steps.tapRow(houses.findViewById(R.id.rv_houses), "101");
        Steps.tapRow(houses.findViewById(R.id.rv_houses), "102");
        Steps.waitFor(houses.findViewById(R.id.rv_houses), "已选2间");
        Steps.click(houses, R.id.tv_action_right);
        Steps.returnTo(add, houses);
        Steps.waitFor(add.findViewById(R.id.stv_houses), "阳光公寓");
        Steps.click(add, R.id.tv_action_right);
        Steps.toast("添加成功");
        Steps.waitFor(staff.findViewById(R.id.rv_list), "负责房产:阳光公寓");

        Map<String, Object> member = new Gson().fromJson(Steps.call("permission/reqStaffList", Steps.row("status", -1)), Map.class);
        Map<?, ?> row = null;
        // Keeps the last row named 赵管家; if none matches, row stays null and the next line throws
        // NullPointerException.
        for (Object o : (List<?>) member.get("data")) if ("赵管家".equals(((Map<?, ?>) o).get("realName"))) row = (Map<?, ?>) o;
        assertEquals(List.of("管家"), row.get("groupName"));
        Map<?, ?> house = (Map<?, ?>) ((List<?>) row.get("roomInfo")).get(0);
        // Only the first roomInfo entry is checked, and it must hold both picked rooms.
        assertEquals(2, ((List<?>) house.get("rooms")).size());
    }

    /** A group made through the stand-in as the add screen sends it; returns its id. */
    private static long group(String name, String moduleIds) {
        // Gson reads JSON numbers in an untyped Map as Double, so the id goes through Number to
        // become a long.
        return ((Number) new Gson().fromJson(Steps.call("permission/addPermissionGroup", Steps.row("groupName", name, "moduleIdList", moduleIds)),
                Map.class).get("groupId")).longValue();
    }
}
