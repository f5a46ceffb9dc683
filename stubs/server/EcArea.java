/*
 * API server stand-in, e-contracts. The e-signing service is not here: the company counts as
 * verified with 100 contracts (each one made uses one), a draft comes from the lease, saving it
 * makes a draft (status 1), voiding makes 0. The stand-in serves the sign pages itself: the
 * tenant's (the SMS and WeChat link) records the tenant's signature (5), the landlord's (extsign's
 * signUrl) the signing (6) and calls the app page's window.android.signSuccess; asking for a link
 * changes nothing. Share and auth links are local placeholders. Contract templates start with
 * account.json's defaults.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class EcArea {

    private EcArea() {
    }

    static void register(ApiServer s) {
        s.on("ec/getInfo", c -> {
            Map<String, Object> info = UserArea.setting(c, "ecInfo", m("ecCount", 100, "useCount", 0, "auth", 1, "authCount", 1, "type", 1,
                    "statusDesc", "已认证", "authUrl", "", "realName", c.user.get("realName"), "phone", c.user.get("mobileNumber"),
                    "companyName", c.user.get("companyName"), "companyCode", "91440300MA5G000000", "identityCode", "", "signBase64", ""));
            info.put("useCount", c.t("ec").size());
            info.put("ecCount", 100 - c.t("ec").size());
            return info;
        });
        s.on("ec/auth", c -> m("authUrl", "http://127.0.0.1/ec/auth", "url", "http://127.0.0.1/ec/auth"));
        s.on("ec/clearAuth", c -> {
            UserArea.setting(c, "ecInfo", m()).put("auth", 0);
            return ok();
        });
        s.on("ec/getDraft", c -> {
            for (Map<String, Object> e : c.where("ec", "ecId")) return e;
            Map<String, Object> l = c.find("lease", "leaseId");
            Map<String, Object> lv = LeaseArea.leaseView(c, l);
            Map<String, Object> cu = c.find("customer", "customerId", l.get("customerId"));
            Map<String, Object> h = c.find("house", "houseId", l.get("houseId"));
            Map<String, Object> room = c.find("room", "roomId", l.get("roomId"));
            return m("ecId", 0, "itemId", 0, "customerType", 0, "customerName", cu.get("customerName"), "customerTel", cu.get("phone"),
                    "customerIdCode", cu.get("cardNo"), "houseName", lv.get("houseName"), "roomName", lv.get("roomName"),
                    "province", h.get("province"), "city", h.get("city"), "district", h.get("county"), "address", h.get("address"),
                    "roomArea", room.get("area"), "roomUsage", "居住", "leaseBeginDate", l.get("leaseBeginDate"), "leaseEndDate", l.get("leaseEndDate"),
                    "settlementCycle", l.get("settlementCycle"), "settlementUnit", l.get("settlementUnit"), "depositNum", l.get("depositNum"),
                    "rent", l.get("rent"), "deposit", l.get("deposit"), "costHolder", 1, "remark", "", "fees", LeaseArea.fees(c, l),
                    "equipments", new ArrayList<>());
        });
        s.on("ec/ModifyEC", c -> {
            Map<String, Object> e = null;
            for (Map<String, Object> x : c.where("ec", "ecId")) e = x;
            if (e == null) {
                e = c.insert("ec", "ecId", c.params());
                e.put("ecNO", "EC" + ApiServer.num(e.get("ecId")));
                e.put("createTime", ApiServer.now());
            } else e.putAll(c.params());
            e.put("status", 1);
            e.put("customerTel", e.get("customerTel"));
            e.put("viewUrl", "http://127.0.0.1/ec/" + ApiServer.num(e.get("ecId")));
            e.put("downLoadUrl", e.get("viewUrl"));
            return view(c, e);
        });
        s.on("ec/getECInfo", c -> view(c, c.find("ec", "ecId")));
        s.on("ec/getECList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> e : c.t("ec")) {
                Map<String, Object> v = view(c, e);
                boolean mine = c.p.containsKey("leaseId") ? same(e.get("leaseId"), c.p.get("leaseId")) && same(e.get("isOwner"), 0)
                        : c.p.containsKey("ownerLeaseId") ? same(e.get("leaseId"), c.p.get("ownerLeaseId")) && same(e.get("isOwner"), 1)
                        : same(v.get("leaseStatus"), c.d("leaseEnd") > 0 ? 1 : 0) && filter((int) c.d("status"), ((Number) e.get("status")).intValue());
                if (mine) r.add(0, v);
            }
            return m("list", c.page(r));
        });
        s.on("ec/getSkipUrl", c -> m("skipUrl", signUrl(c, "tenant")));
        s.on("ec/sendSignMessage", c -> m("skipUrl", signUrl(c, "tenant"), "qrCodeUrl", ""));
        s.on("ec/extsign", c -> m("signUrl", signUrl(c, "landlord")));
        s.on("ec/delDraft", c -> {
            c.t("ec").remove(c.find("ec", "ecId"));
            return ok();
        });
        s.on("ec/cancelEC", c -> {
            Map<String, Object> e = c.find("ec", "ecId");
            e.put("status", 0);
            e.put("cancelTime", ApiServer.now());
            return ok();
        });
        // Each contract made uses one of the company's copies.
        s.on("ec/getTrades", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> e : c.t("ec"))
                r.add(0, m("description", "签约 " + e.get("houseName") + "-" + e.get("roomName"), "opTime", e.get("createTime"), "quantity", -1));
            return m("list", c.page(r));
        });
        s.on("ec/getCustomItem", c -> UserArea.setting(c, "ecCustomItem", m("item", "")));
        s.on("ec/modifyCustomItem", c -> {
            UserArea.setting(c, "ecCustomItem", m()).putAll(c.params());
            return ok();
        });
        s.on("ec/getCustomItemList", c -> c.t("ecTemplate"));
        s.on("ec/addCustomItem", c -> {
            Map<String, Object> t = c.params();
            t.put("isSystem", 0);
            t.put("delStatus", 1);
            return m("itemId", c.insert("ecTemplate", "itemId", t).get("itemId"));
        });
        s.on("ec/updCustomItem", c -> {
            c.find("ecTemplate", "itemId").putAll(c.params());
            return ok();
        });
        s.on("ec/delCustomItem", c -> {
            c.t("ecTemplate").remove(c.find("ecTemplate", "itemId"));
            return ok();
        });
        s.on("ec/getSignObj", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                List<Object> rooms = new ArrayList<>();
                for (Map<String, Object> l : c.where("lease", "houseId", h.get("houseId")))
                    if (same(l.get("leaseStatus"), 0)) {
                        Map<String, Object> v = LeaseArea.leaseView(c, l);
                        rooms.add(m("houseName", v.get("houseName"), "roomName", v.get("roomName"), "customerName", v.get("customerName"),
                                "isOwner", 0, "leaseId", l.get("leaseId")));
                    }
                if (!rooms.isEmpty()) r.add(m("houseName", h.get("houseName"), "isOwner", 0, "rooms", rooms));
            }
            return r;
        });
        s.on("Contract/GetLeaseContracts", c -> c.t("ec"));
    }

    /** A sign page of the stand-in for the contract ecId of the caller's company: side "tenant" or "landlord". */
    private static String signUrl(ApiServer.Call c, String side) {
        return "http://127.0.0.1:" + c.s.port() + "/ec/sign/" + side + "?companyId=" + ApiServer.num(c.user.get("companyId"))
                + "&ecId=" + c.str("ecId");
    }

    /** A sign page: GET shows the contract and its sign form; POST signs (tenant 5, landlord 6 and the app's signSuccess). */
    static void signPage(ApiServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&"))
            if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        boolean landlord = ex.getRequestURI().getPath().endsWith("/landlord"), post = "POST".equals(ex.getRequestMethod());
        ex.getRequestBody().readAllBytes();
        String html = "<p>合同不存在</p>";
        synchronized (s) {
            for (Map<String, Object> e : s.tables(Long.valueOf(q.getOrDefault("companyId", "0"))).getOrDefault("ec", new ArrayList<>()))
                if (same(e.get("ecId"), q.get("ecId"))) {
                    if (post) e.put("status", landlord ? 6 : 5);
                    html = "<h3>" + e.get("houseName") + "-" + e.get("roomName") + " 合同编号 " + e.get("ecNO") + "</h3><p>承租方："
                            + e.get("customerName") + "</p>" + (post ? "<p>签署成功</p>" + (landlord
                            ? "<script>window.android && window.android.signSuccess('签署成功')</script>" : "")
                            : "<form method=\"post\"><input type=\"hidden\" name=\"sign\" value=\"1\"><button type=\"submit\">确认签署</button></form>");
                }
        }
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签署合同</title></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The list's status filter: -1 all, 0 voided, 2 in signing (sent to tenant-signed), 3 signed. */
    private static boolean filter(int filter, int status) {
        return filter < 0 || filter == 0 && status == 0 || filter == 2 && status >= 2 && status <= 5 || filter == 3 && status == 6;
    }

    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> e) {
        Map<String, Object> v = new LinkedHashMap<>(e);
        v.remove("fees");
        v.remove("equipments");
        Object status = 1;
        if (same(e.get("isOwner"), 1)) {
            for (Map<String, Object> l : c.where("ownerLease", "id", e.get("leaseId"))) status = l.get("status");
        } else for (Map<String, Object> l : c.where("lease", "leaseId", e.get("leaseId"))) status = l.get("leaseStatus");
        v.put("leaseStatus", status);
        return v;
    }
}
