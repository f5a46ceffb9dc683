/*
 * API server stand-in, staff and permission groups. A group keeps its permission ids as the app's
 * 0/1 string; a staff member is a user of the company (userType 2) who can log in and gets the
 * permissions of their groups. Staff status: 1 on, 2 off, 3 left, 4 deleted.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class StaffArea {

    private StaffArea() {
    }

    static void register(ApiServer s) {
        s.on("permission/getGroupMemberList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> g : c.t("group")) {
                Map<String, Object> v = new LinkedHashMap<>(g);
                List<Object> members = new ArrayList<>();
                for (Map<String, Object> u : staff(c)) if (groups(u).contains(ApiServer.num(g.get("groupId")))) members.add(view(c, u));
                v.put("userinfoList", members);
                r.add(v);
            }
            return m("data", r);
        });
        s.on("permission/getGroupList", c -> m("data", c.t("group")));
        s.on("permission/addPermissionGroup", c -> {
            if (!c.where("group", "groupName").isEmpty()) throw new ApiServer.Fail(1, "权限组名称已存在");
            Map<String, Object> g = m("groupName", c.str("groupName"), "permissions", bits(c.str("moduleIdList")), "updAllow", 1, "delAllow", 1);
            return m("groupId", c.insert("group", "groupId", g).get("groupId"));
        });
        s.on("permission/modifyPermissionGroup", c -> {
            Map<String, Object> g = c.find("group", "groupId");
            if (!c.str("groupName").isEmpty()) g.put("groupName", c.str("groupName"));
            if (!c.str("moduleIdList").isEmpty()) g.put("permissions", bits(c.str("moduleIdList")));
            return ok();
        });
        s.on("permission/delPermissionGroup", c -> {
            Map<String, Object> g = c.find("group", "groupId");
            for (Map<String, Object> u : staff(c))
                if (groups(u).contains(ApiServer.num(g.get("groupId")))) throw new ApiServer.Fail(1, "该权限组下还有员工，不能删除");
            c.t("group").remove(g);
            return ok();
        });
        s.on("permission/reqStaffList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> u : staff(c)) {
                int st = (int) BillArea.money(u.get("status"));
                if (st != 4 && (c.d("status") < 0 ? st != 3 : same(st, c.p.get("status")))) r.add(view(c, u));
            }
            return m("data", r);
        });
        s.on("permission/viewStaff", c -> view(c, user(c)));
        s.on("permission/addStaff_v2", c -> {
            for (Map<String, Object> u : c.s.users)
                if (same(u.get("mobileNumber"), c.p.get("mobileNumber")) && same(u.get("companyId"), c.user.get("companyId")))
                    throw new ApiServer.Fail(1, "该手机号已是本公司员工");
            Map<String, Object> u = c.params();
            u.putAll(m("userId", c.s.newId(), "userType", 2, "trial", 0, "status", 1, "iconUrl", "", "companyId", c.user.get("companyId"),
                    "companyName", c.user.get("companyName"), "companyIconUrl", c.user.get("companyIconUrl")));
            c.s.users.add(u);
            return m("userId", u.get("userId"));
        });
        s.on("permission/modifyStaff_v2", c -> {
            Map<String, Object> u = user(c);
            u.putAll(c.params());
            return ok();
        });
        s.on("permission/modifyUserStatus", c -> {
            user(c).put("status", c.p.get("status"));
            return ok();
        });
    }

    /** The permission ids of a staff member: those of their groups. */
    static List<Object> permissions(Map<String, List<Map<String, Object>>> tables, Map<String, Object> u) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> g : tables.getOrDefault("group", new ArrayList<>())) {
            if (!groups(u).contains(ApiServer.num(g.get("groupId")))) continue;
            String bits = String.valueOf(g.get("permissions"));
            for (int i = 0; i < bits.length(); i++) if (bits.charAt(i) == '1') ids.add(i + 1);
        }
        return ids;
    }

    private static String bits(String ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 481; i++) b.append('0');
        for (String id : ids.split("\\|")) if (!id.trim().isEmpty()) b.setCharAt(Integer.parseInt(id.trim()) - 1, '1');
        return b.toString();
    }

    private static List<String> groups(Map<String, Object> u) {
        List<String> r = new ArrayList<>();
        for (String id : String.valueOf(u.get("groupIdList")).split("\\|")) r.add(id.trim());
        return r;
    }

    private static List<Map<String, Object>> staff(ApiServer.Call c) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> u : c.s.users) if (same(u.get("companyId"), c.user.get("companyId")) && same(u.get("userType"), 2)) r.add(u);
        return r;
    }

    private static Map<String, Object> user(ApiServer.Call c) {
        for (Map<String, Object> u : staff(c)) if (same(u.get("userId"), c.p.get("userId"))) return u;
        throw new ApiServer.Fail(1, "员工不存在");
    }

    /** A staff member as the app reads it (StaffInfo): no password, groups and houses by name. */
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> u) {
        Map<String, Object> v = m("userId", u.get("userId"), "realName", u.get("realName"), "mobileNumber", u.get("mobileNumber"),
                "status", u.get("status"), "isWholeHouse", u.get("isWholeHouse"), "roomInfo", u.getOrDefault("roomInfo", new ArrayList<>()));
        List<Object> info = new ArrayList<>(), names = new ArrayList<>();
        for (Map<String, Object> g : c.t("group"))
            if (groups(u).contains(ApiServer.num(g.get("groupId")))) {
                info.add(g);
                names.add(g.get("groupName"));
            }
        v.put("groupInfo", info);
        v.put("groupName", names);
        StringBuilder houses = new StringBuilder();
        for (Object h : (List<?>) v.get("roomInfo")) houses.append(houses.length() > 0 ? "、" : "").append(((Map<?, ?>) h).get("houseName"));
        v.put("roomNames", same(u.get("isWholeHouse"), 1) ? "全部房产" : houses.toString());
        return v;
    }
}
