/*
 * API server stand-in, repairs and move-out applications. A repair: repairStatus 1 waiting,
 * 2 approved, 3 rejected; isRepair 1 once done. A move-out application (made with the settlement
 * bill for review): throwaLeaseStatus 1 waiting, 2 agreed (the bill is settled), 3 rejected.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class ApplyArea {

    private ApplyArea() {
    }

    private static final String B = "house/room/lease/bill/";

    static void register(ApiServer s) {
        s.on("repair/addRepair", c -> {
            Map<String, Object> r = c.params();
            r.putIfAbsent("repairStatus", 1);
            r.put("postTime", ApiServer.now().substring(0, 16));
            r.put("postUserName", c.user.get("realName"));
            r.put("postUserPhone", c.user.get("mobileNumber"));
            c.insert("repair", "repairId", r);
            return m("repairId", r.get("repairId"));
        });
        s.on("repair/updRepair", c -> {
            c.find("repair", "repairId").putAll(c.params());
            return ok();
        });
        s.on("repair/delRepair", c -> {
            c.t("repair").remove(c.find("repair", "repairId"));
            return ok();
        });
        // pageType 0: the requests the user sent, 1: the requests to approve, 2: the records of repairs done (logs too)
        s.on("repair/getRepairList_v2", c -> {
            List<Object> r = new ArrayList<>();
            int wait = 0;
            for (Map<String, Object> x : c.t("repair")) {
                if (c.d("pageType") == 2 ? !same(x.get("isRepair"), 1) : same(x.get("addType"), 1)
                        || c.d("pageType") == 0 && !same(x.get("postUserPhone"), c.user.get("mobileNumber"))) continue;
                if (same(x.get("repairStatus"), 1)) wait++;
                if (c.d("path") <= 0 || same(x.get("repairStatus"), c.p.get("path"))) r.add(0, view(c, x));
            }
            return m("count", r.size(), "waitCount", wait, "list", c.page(r));
        });
        s.on("repair/getRepairDetail", c -> view(c, c.find("repair", "repairId")));
        s.on("repair/responseRepair", c -> {
            respond(c, c.find("repair", "repairId"), "repairStatus");
            return ok();
        });
        s.on("repair/repair", c -> {
            Map<String, Object> x = c.find("repair", "repairId");
            x.putAll(c.params());
            x.put("isRepair", 1);
            x.put("repairTime", ApiServer.now().substring(0, 16));
            x.put("repairUserName", c.user.get("realName"));
            return ok();
        });

        s.on(B + "requestThrowaLease", c -> {
            Map<String, Object> x = c.params();
            for (Map<String, Object> b : c.where("bill", "leaseBillId")) x.put("totalMoney", b.get("totalMoney"));
            x.put("throwaLeaseStatus", 1);
            x.put("postTime", ApiServer.now().substring(0, 16));
            x.put("postUserName", c.user.get("realName"));
            x.put("postUserPhone", c.user.get("mobileNumber"));
            c.insert("throwaLease", "throwaLeaseId", x);
            return ok();
        });
        // The applicant's tabs: all, waiting, rejected, agreed; the reviewer's: all, waiting, reviewed (-1).
        s.on(B + "getRequestThrowaLeaseList", c -> throwList(c, 0, 1, 3, 2));
        s.on(B + "getResponseThrowaLeaseList", c -> throwList(c, 0, 1, -1));
        s.on(B + "getThrowaLeaseInfo", c -> view(c, c.find("throwaLease", "throwaLeaseId")));
        s.on(B + "responseThrowaLease", c -> {
            Map<String, Object> x = c.find("throwaLease", "throwaLeaseId");
            respond(c, x, "throwaLeaseStatus");
            if (same(c.p.get("path"), 0)) {
                c.p.put("leaseBillId", x.get("leaseBillId"));
                c.p.put("checkoutTime", ApiServer.today());
                c.s.route("house/room/lease/bill/clearing").handle(c);
            }
            return ok();
        });
    }

    /** One tab (path) of move-out applications, tabs mapping it to a status, with the counts of all tabs. */
    private static Map<String, Object> throwList(ApiServer.Call c, int... tabs) {
        List<Object> r = new ArrayList<>();
        int[] n = new int[4];
        int want = tabs[Math.min(Math.max(0, (int) c.d("path")), tabs.length - 1)];
        for (Map<String, Object> x : c.t("throwaLease")) {
            int status = ((Number) x.get("throwaLeaseStatus")).intValue();
            n[status]++;
            if (want == 0 || want == status || want < 0 && status > 1) r.add(0, view(c, x));
        }
        return m("count", n[1] + n[2] + n[3], "waitCount", n[1], "passCount", n[2], "noPassCount", n[3], "processedCount", n[2] + n[3],
                "list", c.page(r));
    }

    /** path 0 agrees (status 2), 1 rejects (status 3). */
    private static void respond(ApiServer.Call c, Map<String, Object> x, String status) {
        x.put(status, same(c.p.get("path"), 0) ? 2 : 3);
        x.put("description", c.str("description"));
        x.put("responseUserName", c.user.get("realName"));
        x.put("responseUserPhone", c.user.get("mobileNumber"));
        x.put("responseTime", ApiServer.now().substring(0, 16));
    }

    /** An application as the app reads it (ApplyInfo): names of house, room and tenant; images as imgUrl and type. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> x) {
        Map<String, Object> v = new LinkedHashMap<>(x);
        for (Map<String, Object> l : c.where("lease", "leaseId", x.get("leaseId"))) {
            v.put("roomId", l.get("roomId"));
            v.put("customerName", l.get("customerName"));
            v.put("phone", l.get("phone"));
        }
        for (Map<String, Object> room : c.where("room", "roomId", v.get("roomId"))) {
            v.put("roomName", room.get("roomName"));
            v.put("houseId", room.get("houseId"));
            Map<String, Object> l = LeaseArea.current(c, room.get("roomId"));
            if (l != null && !v.containsKey("customerName")) v.put("customerName", l.get("customerName"));
        }
        for (Map<String, Object> h : c.where("house", "houseId", v.get("houseId"))) v.put("houseName", h.get("houseName"));
        List<Object> images = new ArrayList<>();
        for (Object u : (List<Object>) x.getOrDefault("images", new ArrayList<>())) images.add(m("imgUrl", u, "type", 0));
        for (Object u : (List<Object>) x.getOrDefault("repairImages", new ArrayList<>())) images.add(m("imgUrl", u, "type", 1));
        v.put("images", images);
        v.remove("repairImages");
        return v;
    }
}
