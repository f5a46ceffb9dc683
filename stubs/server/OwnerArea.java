/*
 * API server stand-in, owners (master leases) and their bills. A lease keeps its rooms, rent
 * changes and cycle plan as sent; its bills are the cycle plan's periods (billType 1) and, at
 * check-out, a settlement bill (billType 2) returning the deposit; a rent change reprices the
 * unpaid period bills from its period on. status 1 = checked out; payStatus 1 = paid. Lists page
 * from pageIndex 0 with "count" rows.
 */
package server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

/**
 * Endpoint handlers keep owner leases in the ownerLease table and their bills in ownerBill. A
 * write that carries a cycle plan goes through bills, which drops the lease's unpaid period bills
 * and rebuilds them through bill; periods already paid are skipped, and period 1 takes the deposit
 * as pledge. bill copies a plan row, builds its details and sets totalMoney through total. Adding
 * or deleting a rent change runs rerent, which reprices every unpaid period bill. plans generates
 * periods for the plan endpoints and for renew, stopping at the lease end or after 120 periods.
 * Check-out moves unpaid later period bills into keptOwnerBill and adds a settlement bill whose
 * pledge is the negated deposit; paying a settlement bill sets the lease status to 1.
 */
final class OwnerArea {

    private OwnerArea() {
    }

    @SuppressWarnings("unchecked")
    static void register(ApiServer s) {
        s.on("owner/add_v3", c -> {
            Map<String, Object> l = c.params();
            l.put("ownerId", c.s.newId());
            l.put("status", 0);
            l.putIfAbsent("selected", new ArrayList<>());
            c.insert("ownerLease", "id", l);
            for (Map<String, Object> r : (List<Map<String, Object>>) l.get("selected")) r.put("leaseId", l.get("id"));
            bills(c, l, (List<Map<String, Object>>) l.remove("cyclePlan"));
            return m("leaseId", l.get("id"));
        });
        s.on("ownerbill/getCyclePlan", c -> plans(c.p, c.str("rentStart").isEmpty() ? c.str("leaseBeginDate") : c.str("rentStart"),
                Math.max(1, (int) c.d("billPeriods")), 0));
        s.on("ownerbill/updCyclePlan", c -> plans(c.p, c.str("rentStart"), Math.max(1, (int) c.d("billPeriods")), (int) c.d("month")));
        s.on("owner/getLeaseCount", c -> {
            List<Object> counts = new ArrayList<>();
            for (int t = 0; t < 3; t++) counts.add(leases(c, t, 0, "").size());
            return m("counts", counts);
        });
        s.on("owner/getList", c -> {
            List<Map<String, Object>> r = leases(c, (int) c.d("filterType"), (int) c.d("status"), c.str("queryKey"));
            return m("count", r.size(), "ownerLeases", page(c, r));
        });
        s.on("owner/getLeaseInfo_v3", c -> view(c, c.find("ownerLease", "id", c.p.get("leaseId"))));
        s.on("owner/getLeaseRooms", c -> rooms(c, c.find("ownerLease", "id", c.p.get("leaseId"))));
        s.on("owner/getHouseList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                Map<String, Object> v = m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "manageType", h.get("manageType"), "hasOwner", 0);
                for (Map<String, Object> l : c.t("ownerLease"))
                    for (Map<String, Object> x : (List<Map<String, Object>>) l.get("selected"))
                        if (same(l.get("status"), 0) && same(x.get("houseId"), h.get("houseId")) && same(x.get("roomId"), 0))
                            v.putAll(m("hasOwner", 1, "leaseId", l.get("id")));
                r.add(v);
            }
            return m("data", r);
        });
        s.on("owner/getHouseRoomsBasic", c -> {
            List<Object> rooms = HouseArea.rooms(c, c.where("room", "houseId"));
            for (Object o : rooms)
                for (Map<String, Object> l : c.t("ownerLease"))
                    for (Map<String, Object> x : (List<Map<String, Object>>) l.get("selected"))
                        if (same(l.get("status"), 0) && same(x.get("roomId"), ((Map<String, Object>) o).get("roomId")))
                            ((Map<String, Object>) o).putAll(m("hasOwner", 1, "leaseId", l.get("id")));
            return m("manageType", c.find("house", "houseId").get("manageType"), "roomList", rooms);
        });
        for (String p : new String[]{"owner/modifyOwner", "owner/modifyOwnerLease_v3", "owner/modifyOwnerOther", "owner/updLeaseAndFee_v3", "owner/resetLeaseFee"})
            s.on(p, c -> {
                Map<String, Object> in = c.p.get("lease") instanceof Map ? (Map<String, Object>) c.p.get("lease") : c.params();
                Map<String, Object> l = in.containsKey("leaseId") ? c.find("ownerLease", "id", in.get("leaseId")) : c.find("ownerLease", "ownerId", in.get("ownerId"));
                List<Map<String, Object>> plan = (List<Map<String, Object>>) in.remove("cyclePlan");
                in.remove("leaseId");
                l.putAll(in);
                if (plan != null) bills(c, l, plan);
                return ok();
            });
        s.on("owner/saveCyclePlan_v3", c -> {
            Map<String, Object> l = c.find("ownerLease", "id", c.p.get("leaseId"));
            l.put("rentChange", c.list("rentChange"));
            bills(c, l, c.list("cyclePlan"));
            return ok();
        });
        s.on("owner/addRentChange", c -> {
            Map<String, Object> l = c.find("ownerLease", "id", c.p.get("leaseId"));
            Map<String, Object> r = c.params();
            r.put("id", c.s.newId());
            ((List<Object>) l.computeIfAbsent("rentChange", k -> new ArrayList<>())).add(r);
            rerent(c, l);
            return ok();
        });
        s.on("owner/delRentChange", c -> {
            Map<String, Object> l = c.find("ownerLease", "id", c.p.get("leaseId"));
            ((List<Map<String, Object>>) l.getOrDefault("rentChange", new ArrayList<>())).removeIf(r -> same(r.get("id"), c.p.get("changeId")));
            rerent(c, l);
            return ok();
        });
        s.on("owner/getRentChangeList", c -> m("data", changes(c, c.find("ownerLease", "id", c.p.get("leaseId")))));
        s.on("owner/renew_v3", c -> {
            Map<String, Object> l = c.find("ownerLease", "id", c.p.get("leaseId"));
            String from = BillArea.addDays(String.valueOf(l.get("leaseEndDate")), 1);
            l.put("leaseEndDate", c.str("leaseEndDate"));
            Map<String, Object> rc = (Map<String, Object>) c.p.getOrDefault("rentChange", m()), dc = (Map<String, Object>) c.p.getOrDefault("depositChange", m());
            l.put("rent", BillArea.money(l.get("rent")) + BillArea.money(rc.get("rentChange")) * (same(rc.get("type"), 1) ? -1 : 1));
            l.put("deposit", BillArea.money(l.get("deposit")) + BillArea.money(dc.get("depositChange")));
            int n = c.where("ownerBill", "leaseId", l.get("id")).size();
            for (Object p : plans(l, from, n + 1, 0)) bill(c, l, (Map<String, Object>) p, 1);
            return m("billCount", c.where("ownerBill", "leaseId", l.get("id")).size(), "rent", l.get("rent"), "deposit", l.get("deposit"));
        });
        s.on("owner/throwaLease", c -> {
            Map<String, Object> l = c.find("ownerLease", "id", c.p.get("leaseId"));
            l.put("status", 1);
            l.put("throwaLeaseDate", c.str("throwaLeaseDate"));
            List<Map<String, Object>> kept = c.t("keptOwnerBill"); // unpaid period bills beginning after the check-out leave, kept with the lease
            c.t("ownerBill").removeIf(b -> same(b.get("leaseId"), l.get("id")) && same(b.get("billType"), 1) && !same(b.get("payStatus"), 1)
                    && String.valueOf(b.get("rentStart")).compareTo(c.str("throwaLeaseDate")) > 0 && kept.add(b));
            Map<String, Object> b = bill(c, l, m("billDate", c.str("throwaLeaseDate"), "rentStart", c.str("throwaLeaseDate"),
                    "rentEnd", c.str("throwaLeaseDate"), "rent", 0), 2);
            b.put("pledge", -BillArea.money(l.get("deposit")));
            b.put("totalMoney", b.get("pledge"));
            return m("billId", b.get("id"));
        });
        s.on("owner/delLease", c -> {
            for (Object id : c.list("leaseIdArray")) {
                c.t("ownerLease").remove(c.find("ownerLease", "id", id));
                c.t("ownerBill").removeIf(b -> same(b.get("leaseId"), id));
            }
            return ok();
        });

        s.on("ownerbill/getBillCount", c -> {
            List<Object> r = new ArrayList<>();
            int[] n = new int[6];
            double[] sum = new double[6];
            for (Map<String, Object> b : c.t("ownerBill")) {
                if (same(b.get("payStatus"), 1)) continue;
                int k = same(b.get("billType"), 2) ? 5 : key(b) + 1;
                for (int i : new int[]{0, k}) {
                    n[i]++;
                    sum[i] += BillArea.money(b.get("totalMoney"));
                }
            }
            for (int i = 0; i < 6; i++) r.add(m("billCount", n[i], "moneyCount", sum[i], "nodeId", 0));
            return r;
        });
        s.on("ownerbill/getAllOwnerBillList", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> b : c.t("ownerBill")) if (same(b.get("payStatus"), c.d("filterType") > 0 ? 1 : 0)) r.add(view(c, b));
            r.sort((a, b) -> String.valueOf(a.get("billDate")).compareTo(String.valueOf(b.get("billDate"))));
            return m("bills", page(c, r));
        });
        s.on("ownerbill/getOwnerBillList", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> b : c.where("ownerBill", "leaseId")) r.add(view(c, b));
            return m("bills", r);
        });
        s.on("ownerbill/getBillInfo", c -> view(c, c.find("ownerBill", "id", c.p.get("billId"))));
        s.on("ownerbill/ownerBillPay_v3", c -> {
            pay(c, c.find("ownerBill", "id", c.p.get("billId")));
            return m("lastBill", 0);
        });
        s.on("ownerbill/batchToAccount", c -> {
            List<Object> r = new ArrayList<>();
            for (Object id : c.list("billIds")) {
                Map<String, Object> b = c.find("ownerBill", "id", id);
                pay(c, b);
                Map<String, Object> v = view(c, b);
                v.put("status", 1);
                r.add(v);
            }
            return m("rooms", r);
        });
        s.on("ownerbill/revoke", c -> {
            c.find("ownerBill", "id", c.p.get("billId")).put("payStatus", 0);
            return ok();
        });
        s.on("ownerbill/updPaid", c -> {
            Map<String, Object> b = c.find("ownerBill", "id", c.p.get("billId"));
            b.putAll(c.params());
            b.remove("billId");
            return ok();
        });
        s.on("ownerbill/modifyOwnerBill_v3", c -> {
            Map<String, Object> b = c.find("ownerBill", "id", c.p.get("billId"));
            if (c.p.containsKey("deposit")) b.put("pledge", c.p.get("deposit"));
            b.put("remark", c.str("remark"));
            b.put("details", details(c, c.list("details")));
            total(b);
            return ok();
        });
    }

    /** Sets each unpaid period bill's rent from the last rent change at or before its period (the lease rent before any). */
    @SuppressWarnings("unchecked")
    private static void rerent(ApiServer.Call c, Map<String, Object> l) {
        for (Map<String, Object> b : c.where("ownerBill", "leaseId", l.get("id"))) {
            if (!same(b.get("billType"), 1) || same(b.get("payStatus"), 1)) continue;
            double rent = BillArea.money(l.get("rent")), from = 0;
            for (Map<String, Object> r : (List<Map<String, Object>>) l.getOrDefault("rentChange", new ArrayList<>())) {
                double p = BillArea.money(r.get("billPeriods"));
                if (p >= from && p <= BillArea.money(b.get("billPeriods"))) {
                    from = p;
                    rent = BillArea.money(r.get("rent"));
                }
            }
            b.put("rent", rent * Math.max(1, BillArea.money(l.get("rentNum"))));
            total(b);
        }
    }

    /** A lease's rent changes as the app reads them (RentChange): the start date as beginDate, paid when its period's bill is. */
    @SuppressWarnings("unchecked")
    private static List<Object> changes(ApiServer.Call c, Map<String, Object> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> x : (List<Map<String, Object>>) l.getOrDefault("rentChange", new ArrayList<>())) {
            Map<String, Object> v = new LinkedHashMap<>(x);
            v.putIfAbsent("beginDate", x.get("changeDate"));
            v.put("payStatus", 0);
            for (Map<String, Object> b : c.where("ownerBill", "leaseId", l.get("id")))
                if (same(b.get("billType"), 1) && same(b.get("billPeriods"), x.get("billPeriods"))) v.put("payStatus", b.get("payStatus"));
            r.add(v);
        }
        return r;
    }

    /** Replaces a lease's unpaid period bills with the sent cycle plan (periods already paid stay as they are). */
    private static void bills(ApiServer.Call c, Map<String, Object> l, List<Map<String, Object>> plan) {
        if (plan == null) return;
        c.t("ownerBill").removeIf(b -> same(b.get("leaseId"), l.get("id")) && same(b.get("billType"), 1) && !same(b.get("payStatus"), 1));
        List<Object> paid = new ArrayList<>();
        for (Map<String, Object> b : c.where("ownerBill", "leaseId", l.get("id"))) if (same(b.get("billType"), 1)) paid.add(ApiServer.num(b.get("billPeriods")));
        for (Map<String, Object> p : plan) {
            if (paid.contains(ApiServer.num(p.get("billPeriods")))) continue;
            Map<String, Object> b = bill(c, l, p, 1);
            if (same(p.get("billPeriods"), 1)) b.put("pledge", l.get("deposit"));
            total(b);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bill(ApiServer.Call c, Map<String, Object> l, Map<String, Object> p, int type) {
        Map<String, Object> b = new LinkedHashMap<>(p);
        b.putAll(m("leaseId", l.get("id"), "billType", type, "payStatus", 0, "pledge", 0, "createTime", ApiServer.now(),
                "details", details(c, (List<Map<String, Object>>) p.getOrDefault("details", new ArrayList<>()))));
        c.insert("ownerBill", "id", b);
        total(b);
        return b;
    }

    private static List<Object> details(ApiServer.Call c, List<Map<String, Object>> fees) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> f : fees)
            r.add(m("id", c.s.newId(), "feeId", f.get("feeId"), "detailName", f.get("feeName"), "detailValue", f.get("feeMoney"), "feeType", f.get("feeType")));
        return r;
    }

    /** Rent and deposit less the details, as the plan shows it (OwnerCyclePlanAdapter): a reduction (feeType 4) is positive, a payment (5) negative. */
    @SuppressWarnings("unchecked")
    private static void total(Map<String, Object> b) {
        double t = BillArea.money(b.get("rent")) + BillArea.money(b.get("pledge"));
        for (Map<String, Object> d : (List<Map<String, Object>>) b.get("details")) t -= BillArea.money(d.get("detailValue"));
        b.put("totalMoney", t);
    }

    private static void pay(ApiServer.Call c, Map<String, Object> b) {
        if (same(b.get("payStatus"), 1)) throw new ApiServer.Fail(1, "账单已付款");
        for (String k : new String[]{"receiveAmount", "payDate", "receiptPathId", "payRemark", "payVoucher"}) if (c.p.containsKey(k)) b.put(k, c.p.get(k));
        if (!c.p.containsKey("receiveAmount")) b.put("receiveAmount", b.get("totalMoney")); // batch pay sends no amount
        b.put("payStatus", 1);
        b.put("payOperateTime", ApiServer.now());
        if (same(b.get("billType"), 2)) c.find("ownerLease", "id", b.get("leaseId")).put("status", 1);
    }

    /**
     * Periods from a start date to the lease end: each rentNum settlement units (the first one firstMonths months when
     * given), the last cut at the lease end; each period's rent by the months and days it covers (a month counted as 30 days).
     */
    private static List<Object> plans(Map<String, Object> terms, String from, int firstPeriod, int firstMonths) {
        List<Object> r = new ArrayList<>();
        String end = String.valueOf(terms.get("leaseEndDate"));
        int unit = (int) BillArea.money(terms.get("settlementUnit"));
        double rent = BillArea.money(terms.get("rent")), perMonth = rent / (unit == 3 ? 12 : unit == 5 ? 3 : 1);
        for (int i = firstPeriod; from.compareTo(end) <= 0 && r.size() < 120; i++) {
            String next = i == firstPeriod && firstMonths > 0 ? LocalDate.parse(from).plusMonths(firstMonths).toString() : BillArea.addPeriod(from, terms);
            String to = BillArea.addDays(next, -1);
            if (to.compareTo(end) > 0) to = end;
            Period p = Period.between(LocalDate.parse(from), LocalDate.parse(to).plusDays(1));
            int months = unit == 1 ? 0 : (int) p.toTotalMonths(), days = unit == 1 ? (int) BillArea.days(from, to) + 1 : p.getDays();
            double money = unit == 4 ? rent : unit == 1 ? rent * days : Math.round((perMonth * months + perMonth * days / 30) * 100) / 100.0;
            r.add(m("billPeriods", i, "billDate", BillArea.addDays(from, -(int) BillArea.money(terms.get("advanceDays"))), "rentStart", from,
                    "rentEnd", to, "rent", money, "month", months, "days", days, "free", 0, "daysOfMonth", 30, "details", new ArrayList<>(), "remark", ""));
            from = next;
        }
        return r;
    }

    /** Leases of a tab: 0 all, 1 ending within the calc setting's days, 2 past their end; status 0 in force, 1 checked out. */
    private static List<Map<String, Object>> leases(ApiServer.Call c, int type, int status, String query) {
        String today = ApiServer.today();
        String soon = BillArea.addDays(today, (int) BillArea.money(UserArea.calcSet(c).get("ownerExpireDay")));
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> l : c.t("ownerLease")) {
            String end = String.valueOf(l.get("leaseEndDate"));
            if (!same(l.get("status"), status) || type == 1 && (end.compareTo(today) < 0 || end.compareTo(soon) > 0) || type == 2 && end.compareTo(today) >= 0)
                continue;
            Map<String, Object> v = view(c, l);
            if (("" + v.get("name") + v.get("phone") + v.get("rooms")).contains(query)) r.add(v);
        }
        return r;
    }

    private static <T> List<T> page(ApiServer.Call c, List<T> rows) {
        int n = c.d("count") > 0 ? (int) c.d("count") : 20, i = (int) c.d("pageIndex");
        return new ArrayList<>(rows.subList(Math.min(rows.size(), i * n), Math.min(rows.size(), (i + 1) * n)));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rooms(ApiServer.Call c, Map<String, Object> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> x : (List<Map<String, Object>>) l.get("selected")) {
            Map<String, Object> v = new LinkedHashMap<>(x);
            for (Map<String, Object> room : c.where("room", "roomId", x.get("roomId"))) v.put("roomName", room.get("roomName"));
            r.add(v);
        }
        return r;
    }

    /** A lease (OwnerLease) or bill (OwnerBill) as the app reads it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> x) {
        Map<String, Object> v = new LinkedHashMap<>(x);
        if (x.containsKey("selected")) {
            v.put("rooms", rooms(c, x));
            List<Object> pdf = new ArrayList<>();
            for (Object u : (List<Object>) x.getOrDefault("pdf", new ArrayList<>())) pdf.add(m("url", u));
            v.put("pdf", pdf);
            v.put("rentChange", changes(c, x));
            List<Map<String, Object>> plan = new ArrayList<>();
            for (Map<String, Object> b : c.where("ownerBill", "leaseId", x.get("id"))) if (same(b.get("billType"), 1)) plan.add(b);
            plan.sort((a, b) -> Double.compare(BillArea.money(a.get("billPeriods")), BillArea.money(b.get("billPeriods"))));
            v.put("cyclePlan", plan);
            int paid = 0;
            List<Map<String, Object>> bills = c.where("ownerBill", "leaseId", x.get("id"));
            for (Map<String, Object> b : bills) if (same(b.get("payStatus"), 1)) paid++;
            v.put("billPay", paid);
            v.put("billCount", bills.size());
            v.put("isPayed", paid > 0 ? 1 : 0);
            return v;
        }
        Map<String, Object> l = c.find("ownerLease", "id", x.get("leaseId"));
        v.putAll(m("ownerName", l.get("name"), "phone", l.get("phone"), "leaseStatus", l.get("status"), "leaseEndDate", l.get("leaseEndDate"),
                "throwaLeaseDate", l.get("throwaLeaseDate"), "receiptPathName", HouseArea.pathName(c, x.get("receiptPathId")), "rooms", rooms(c, l)));
        return v;
    }

    private static int key(Map<String, Object> b) {
        long d = BillArea.days(ApiServer.today(), String.valueOf(b.get("billDate")));
        return d < 0 ? 0 : d == 0 ? 1 : d <= 7 ? 2 : 3;
    }
}
