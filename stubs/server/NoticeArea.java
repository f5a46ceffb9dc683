/*
 * API server stand-in, tenant notices: SMS templates, WeChat notice templates (account.json
 * defaults), tenant groups, and sent notices, WeChat and SMS in one record list, with their
 * recipients (the tenants in force of the chosen houses, or of the chosen rule group). Nothing is
 * really sent: records only, every recipient marked sent.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

/**
 * Endpoint handlers read and change in-memory tables through the call helper: noticeTemp,
 * wechatNotice, sentNotice, and the lease and bill tables for recipients. Both WeChat and SMS
 * sends go through send. With houses given, send uses group type 4; otherwise it uses groupType
 * and reads that group's day limit by calling the notice/getGroupList route. It keeps leases with
 * leaseStatus 0 that pass inGroup and stores one sentNotice holding a detail row per lease. List
 * endpoints use sent, which copies each record without its details, in reverse table order, before
 * paging.
 */
final class NoticeArea {

    private NoticeArea() {
    }

    @SuppressWarnings("unchecked")
    static void register(ApiServer s) {
        s.on("notice/getTempList", c -> c.t("noticeTemp"));
        s.on("notice/addTemp", c -> {
            Map<String, Object> t = c.params();
            t.remove("noticeTempId");
            t.put("createTime", ApiServer.now());
            return m("noticeTempId", c.insert("noticeTemp", "noticeTempId", t).get("noticeTempId"));
        });
        s.on("notice/updTemp", c -> {
            c.find("noticeTemp", "noticeTempId").putAll(c.params());
            return ok();
        });
        s.on("notice/delTemp", c -> {
            c.t("noticeTemp").remove(c.find("noticeTemp", "noticeTempId"));
            return ok();
        });
        s.on("notice/getTempByName", c -> {
            for (Map<String, Object> t : c.where("noticeTemp", "title")) return t;
            return m("title", c.str("title"), "content", "");
        });
        s.on("notice/getGroupList", c -> UserArea.setting(c, "noticeGroup", m("set1", 3, "set2", 3, "set3", 30)));
        s.on("notice/updGroup", c -> {
            UserArea.setting(c, "noticeGroup", m()).putAll(c.params());
            return ok();
        });
        s.on("wechatNotice/noticeList", c -> m("list", c.t("wechatNotice")));
        s.on("wechatNotice/noticeDetail", c -> c.find("wechatNotice", "noticeId"));
        s.on("wechatNotice/updNotice", c -> {
            c.find("wechatNotice", "noticeId").putAll(c.params());
            return ok();
        });
        s.on("wechatNotice/send", c -> {
            Map<String, Object> n = c.find("wechatNotice", "noticeId");
            return m("id", send(c, n.get("title"), c.str("first"), c.list("houseIdArr")));
        });
        s.on("wechatNotice/wxNoticeList", c -> c.page(sent(c)));
        s.on("wechatNotice/wxNoticeDetail", c -> {
            Map<String, Object> v = m();
            v.putAll(c.find("sentNotice", "noticeSendId", c.p.get("id")));
            v.put("list", c.page((List<Object>) v.remove("details")));
            return v;
        });
        s.on("wechatNotice/delwxNotice", c -> {
            c.t("sentNotice").remove(c.find("sentNotice", "noticeSendId", c.p.get("id")));
            return ok();
        });
        s.done("wechatNotice/toSMS");
        s.on("notice/send", c -> {
            List<Object> houses = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> h : c.<Map<String, Object>>list("houseIds")) {
                houses.add(h.get("houseId"));
                names.append(names.length() > 0 ? "," : "").append(h.get("houseName"));
            }
            c.p.put("groupName", names.toString());
            Object id = send(c, c.str("title"), c.str("content"), houses);
            return m("id", id, "noticeSendId", id);
        });
        s.on("notice/getSendList", c -> {
            List<Object> r = sent(c);
            if (c.p.containsKey("noticeSendId")) r.removeIf(x -> !same(((Map<?, ?>) x).get("noticeSendId"), c.p.get("noticeSendId")));
            return c.page(r);
        });
        s.on("notice/getSendDetailList", c -> c.page((List<Object>) c.find("sentNotice", "noticeSendId").get("details")));
        s.on("notice/sendSMS", c -> new ArrayList<>());
        s.on("notice/delSend", c -> {
            c.t("sentNotice").remove(c.find("sentNotice", "noticeSendId"));
            return ok();
        });
    }

    /**
     * Records a sent notice with one detail row per tenant in force: of the given houses, or of the
     * rule group groupType (0 all, 1-3 by the group settings set1-set3), labelled with the group.
     */
    private static Object send(ApiServer.Call c, Object title, Object content, List<Object> houses) {
        int type = houses.isEmpty() ? (int) c.d("groupType") : 4;
        long days = type > 0 && type < 4 ? (long) BillArea.money(((Map<?, ?>) c.s.route("notice/getGroupList").handle(c)).get("set" + type)) : 0;
        if (type < 4) c.p.put("groupName", String.format(new String[]{"全部租客", "距收租日%d天内的租客", "逾期%d天以上的租客", "租约%d天内到期的租客"}[type], days));
        List<Object> details = new ArrayList<>();
        for (Map<String, Object> l : c.t("lease")) {
            if (!same(l.get("leaseStatus"), 0) || !houses.isEmpty() && houses.stream().noneMatch(h -> same(h, l.get("houseId")))
                    || !inGroup(c, l, type, days)) continue;
            Map<String, Object> v = LeaseArea.leaseView(c, l);
            details.add(m("noticeSendDetailId", c.s.newId(), "houseName", v.get("houseName"), "roomName", v.get("roomName"),
                    "customerName", v.get("customerName"), "phone", v.get("phone"), "status", 1));
        }
        Map<String, Object> n = c.params();
        n.putAll(m("title", title, "content", content, "createTime", ApiServer.now(), "customerGroup", c.str("groupName"), "details", details,
                "count", details.size()));
        return c.insert("sentNotice", "noticeSendId", n).get("noticeSendId");
    }

    /** Group 1: a bill unpaid and due within days; 2: one unpaid days or more past its day; 3: the lease ending within days. */
    private static boolean inGroup(ApiServer.Call c, Map<String, Object> l, int type, long days) {
        long left = BillArea.days(ApiServer.today(), String.valueOf(l.get("leaseEndDate")));
        if (type == 3) return left >= 0 && left <= days;
        if (type != 1 && type != 2) return true;
        for (Map<String, Object> b : c.where("bill", "leaseId", l.get("leaseId"))) {
            long due = BillArea.days(ApiServer.today(), String.valueOf(b.get("rentDay")));
            if (!same(b.get("toAccountStatus"), 1) && (type == 1 ? due >= 0 && due <= days : due < 0 && -due >= days)) return true;
        }
        return false;
    }

    private static List<Object> sent(ApiServer.Call c) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> n : c.t("sentNotice")) {
            Map<String, Object> v = m();
            v.putAll(n);
            v.remove("details");
            r.add(0, v);
        }
        return r;
    }
}
