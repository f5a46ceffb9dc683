/*
 * API server stand-in, tenant bills: lists and groups, details, collection (recorded in a
 * "finance" table), undo, edits, settlement at check-out, deposit refunds and non-lease bills.
 * Bill run at check-in: each period's bill of the lease (billRun), ended at check-out and at a room change
 * (endRun, undone with the check-out); a settlement bill at check-out.
 * dataType 0 lease bill, 1 arrears, 2 other bill, 3 charge bill; billIndex 0 first, 1 common,
 * 2 settlement; toAccountStatus 1 = collected.
 */
package server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class BillArea {

    private BillArea() {
    }

    private static final String B = "house/room/lease/bill/";
    private static final String[] ID = {"leaseBillId", "leaseBillArrearId", "otherBillId", "chargeBillId"};

    @SuppressWarnings("unchecked")
    static void register(ApiServer s) {
        s.on(B + "getAppBillListGroupCount", c -> {
            int[] n = new int[5];
            double[] sum = new double[5];
            for (Map<String, Object> b : c.t("bill")) {
                if (same(b.get("toAccountStatus"), 1) || !inHouse(c, b) || !category(c, b)) continue;
                int k = same(b.get("billIndex"), 2) ? 4 : key(b);
                n[k]++;
                sum[k] += money(b.get("totalMoney"));
            }
            return m("overdueCount", n[0], "todayCount", n[1], "sevenDayCount", n[2], "greaterSevenCount", n[3], "settlementCount", n[4],
                    "overduetotalMoney", sum[0], "todaytotalMoney", sum[1], "sevenDaytotalMoney", sum[2], "greaterSeventotalMoney", sum[3],
                    "settlementtotalMoney", sum[4]);
        });
        s.on(B + "getAppBillList", c -> {
            List<Object> roomIds = c.list("roomIds");
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> b : c.t("bill"))
                if (same(b.get("toAccountStatus"), c.p.get("toAccountStatus")) && !same(b.get("billIndex"), 2) && inHouse(c, b) && category(c, b)
                        && (roomIds.isEmpty() || roomIds.stream().anyMatch(id -> same(id, b.get("roomId"))))) r.add(b);
            r.sort(Comparator.comparing(b -> String.valueOf(due(b))));
            return m("count", r.size(), "list", views(c, c.page(r)));
        });
        s.on(B + "getAppSettBillList", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> b : c.t("bill"))
                if (same(b.get("billIndex"), 2) && !same(b.get("toAccountStatus"), 1) && inHouse(c, b)) r.add(b);
            return m("count", r.size(), "list", views(c, r));
        });
        s.on(B + "getHouseList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "manageType", h.get("manageType")));
            return r;
        });
        s.on("house/getAllHouseAndRoom", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                List<Object> rooms = new ArrayList<>();
                for (Map<String, Object> room : c.where("room", "houseId", h.get("houseId")))
                    rooms.add(m("roomId", room.get("roomId"), "roomName", room.get("roomName")));
                r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "rooms", rooms));
            }
            return r;
        });
        for (int t = 0; t < 4; t++) {
            int type = t;
            s.on(new String[]{B + "getBillInfo", B + "getArrearBillInfo", "otherBill/getOtherBillInfo", B + "getChargeBill"}[t], c -> {
                Map<String, Object> v = view(c, find(c, type, c.p.get(ID[type])));
                if (type == 2) v.put("categoryId", v.get("typeId")); // the edit screen reads the bill's type here
                return v;
            });
        }
        s.on(B + "getBillListByRoomOrLease", c -> {
            Map<String, Object> l = null;
            if (c.d("leaseId") > 0) l = c.find("lease", "leaseId");
            else for (Map<String, Object> x : c.where("lease", "roomId")) l = x;
            if (l == null) throw new ApiServer.Fail(1, "该房间没有租约");
            return m("lease", LeaseArea.leaseView(c, l), "billList", views(c, sorted(c.where("bill", "leaseId", l.get("leaseId")))));
        });
        s.on(B + "getOldRoomBillList", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> x : c.where("lease", "roomId", l.get("roomId")))
                if (x != l) r.addAll(c.where("bill", "leaseId", x.get("leaseId")));
            return m("billList", views(c, sorted(r)));
        });

        s.on(B + "toAccount", c -> {
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            Map<String, Object> arrear = (Map<String, Object>) c.p.get("arrear");
            double owed = money(b.get("totalMoney")) - c.d("receiveAmount");
            Map<String, Object> r = pay(c, b, c.str("toAccountDate"));
            if (arrear != null && same(arrear.get("path"), 1) && owed > 0) { // the rest becomes an arrears bill due on the new date
                Object day = arrear.get("newPayDate");
                insert(c, m("dataType", 1, "leaseId", b.get("leaseId"), "roomId", b.get("roomId"), "houseId", b.get("houseId"), "billPeriods", b.get("billPeriods"),
                        "fromBillId", b.get("billId"), "payDate", day, "rentDay", day, "arrearMoney", owed, "totalMoney", owed, "price", owed, "leaseBillDetail", new ArrayList<>(),
                        "toAccountStatus", 0, "remark", ""));
            }
            return r;
        });
        s.on(B + "arrearBillToAccount", c -> pay(c, find(c, 1, c.p.get("leaseBillArrearId")), c.str("toAccountDate")));
        s.on("otherBill/pay", c -> pay(c, find(c, 2, c.p.get("otherBillId")), c.str("receiptDate")));
        s.on(B + "chargeBillToAccount", c -> pay(c, find(c, 3, c.p.get("chargeBillId")), c.str("toAccountDate")));
        s.on(B + "batchToAccount", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> x : c.<Map<String, Object>>list("bills")) {
                Map<String, Object> b = find(c, (int) Double.parseDouble(ApiServer.num(x.get("billCategory"))), x.get("billId"));
                Map<String, Object> v = view(c, b);
                v.putAll(pay(c, b, c.str("toAccountDate")));
                v.put("status", 1);
                r.add(v);
            }
            return r;
        });
        s.on(B + "clearing", c -> {
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            pay(c, b, c.str("checkoutTime"));
            Map<String, Object> l = c.find("lease", "leaseId", b.get("leaseId"));
            l.put("leaseStatus", 1);
            l.put("evaluation", c.p.get("Evaluation"));
            return ok();
        });
        s.on(B + "revoke", c -> {
            Map<String, Object> b = find(c, (int) c.d("category"), c.p.get("categoryId"));
            b.put("toAccountStatus", 0);
            b.remove("receiveAmount");
            c.t("finance").removeIf(f -> same(f.get("billId"), b.get("billId")) && same(f.get("category"), b.get("dataType")));
            c.t("bill").removeIf(x -> same(x.get("dataType"), 1) && same(x.get("fromBillId"), b.get("billId"))); // the arrears a part payment left
            return ok();
        });
        s.on(B + "updPaid", c -> {
            Map<String, Object> b = find(c, (int) c.d("category"), c.p.get("categoryId"));
            for (String k : new String[]{"receiptPathId", "toAccountDate", "payRemark", "payVoucher"}) b.put(k, c.p.get(k));
            return ok();
        });
        ApiServer.Handler upd = c -> {
            Map<String, Object> b = find(c, c.p.containsKey("leaseBillId") ? 0 : 1, c.p.get(c.p.containsKey("leaseBillId") ? "leaseBillId" : "leaseBillArrearId"));
            for (String k : new String[]{"remark", "rent", "deposit", "rentBeginDate", "rentEndDate"}) if (c.p.containsKey(k)) b.put(k, c.p.get(k));
            List<Map<String, Object>> details = (List<Map<String, Object>>) b.get("leaseBillDetail");
            for (Map<String, Object> f : c.<Map<String, Object>>list("fees")) {
                Object id = f.containsKey("leaseBillDetailId") ? f.get("leaseBillDetailId") : f.get("arrearBillDetailId");
                details.removeIf(d -> same(d.get("leaseBillDetailId"), id));
                if ("del".equals(f.get("status"))) continue;
                Map<String, Object> d = new LinkedHashMap<>(f);
                d.put("leaseBillDetailId", same(id, 0) || id == null ? c.s.newId() : id);
                d.put("totalMoney", f.get("price"));
                details.add(d);
            }
            total(b);
            return ok();
        };
        s.on(B + "updBill", upd);
        s.on(B + "updSettleBill", upd);
        s.on(B + "updArrearBill", upd);
        s.on(B + "updChargeBill", c -> {
            Map<String, Object> b = find(c, 3, c.p.get("chargeBillId"));
            b.put("remark", c.str("remark"));
            List<Object> kept = new ArrayList<>();
            double total = money(b.get("deposit"));
            for (Map<String, Object> f : c.<Map<String, Object>>list("fees"))
                for (Map<String, Object> d : (List<Map<String, Object>>) b.get("billDetails"))
                    if (same(d.get("feeId"), f.get("feeId"))) {
                        d.put("depositNum", f.get("depositNum"));
                        d.put("totalMoney", Math.signum(money(d.get("totalMoney"))) * money(d.get("price")) * Math.max(1, money(f.get("depositNum"))));
                        total += money(d.get("totalMoney"));
                        kept.add(d);
                    }
            if (kept.isEmpty() && money(b.get("deposit")) == 0) c.t("bill").remove(b); // no deposit left: the bill goes
            b.put("billDetails", kept);
            b.put("totalMoney", total);
            return ok();
        });
        s.on(B + "delChargeBill", c -> {
            c.t("bill").remove(find(c, 3, c.p.get("chargeBillId")));
            return ok();
        });
        s.on(B + "delClearBill", c -> {
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            c.t("bill").remove(b);
            c.find("lease", "leaseId", b.get("leaseId")).remove("throwaLeaseDate");
            resumeRun(c, b.get("leaseId"));
            return ok();
        });
        s.on(B + "updClearDate", c -> {
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            b.put("rentDay", c.str("rentDay"));
            b.put("advanceDay", c.str("rentDay"));
            return view(c, b);
        });
        s.on(B + "getBillDetailArray", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> x : c.<Map<String, Object>>list("billList"))
                r.add(view(c, find(c, (int) Double.parseDouble(ApiServer.num(x.get("category"))), x.get("categoryId"))));
            return r;
        });
        // the bill's payment code: the real server links a picture it draws; here a one-pixel picture in the link itself
        ApiServer.Handler qr = c -> m("qrCodeUrl", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==",
                "qrCodeTime", ApiServer.now(), "billViewQR", 1);
        s.on(B + "getqrCode", qr);
        s.on("setting/getReceiptQRByBill", qr);
        s.on(B + "getSmartValue", c -> new ArrayList<>());
        s.on(B + "sendBillOnline", c -> { // online bills reach only tenants bound to WeChat
            List<Object> failed = new ArrayList<>();
            for (Map<String, Object> x : c.<Map<String, Object>>list("bills")) {
                Map<String, Object> b = find(c, (int) money(x.get("category")), x.get("categoryId"));
                if (b.get("leaseId") != null && same(c.find("lease", "leaseId", b.get("leaseId")).get("wxBind"), 1)) b.put("sendStatus", 1);
                else failed.add(m("category", x.get("category"), "categoryId", x.get("categoryId"), "error", m("errCode", 1, "errMsg", "租客未绑定微信")));
            }
            return failed.isEmpty() ? ok() : m("sendFail", failed);
        });
        s.on(B + "mergeBill", c -> { // the lease's next unpaid bill is folded into this one
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            Map<String, Object> next = null;
            for (Map<String, Object> x : sorted(c.where("bill", "leaseId", b.get("leaseId"))))
                if (next == null && x != b && same(x.get("dataType"), 0) && !same(x.get("toAccountStatus"), 1) && !same(x.get("billIndex"), 2)
                        && String.valueOf(due(x)).compareTo(String.valueOf(due(b))) > 0) next = x;
            if (next == null) throw new ApiServer.Fail(1, "没有可合并的账单");
            for (String k : new String[]{"rent", "deposit"}) b.put(k, money(b.get(k)) + money(next.get(k)));
            ((List<Object>) b.get("leaseBillDetail")).addAll((List<Object>) next.get("leaseBillDetail"));
            b.put("rentEndDate", next.get("rentEndDate"));
            b.put("mergeBill", 0);
            total(b);
            c.t("bill").remove(next);
            return ok();
        });
        s.on("house/room/reading/meter", c -> { // meter fees: see meterMoney
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            for (Map<String, Object> r : c.<Map<String, Object>>list("readings"))
                for (Map<String, Object> d : (List<Map<String, Object>>) b.get("leaseBillDetail"))
                    if (same(d.get("leaseBillDetailId"), r.get("leaseBillDetailId"))) {
                        d.put("nowValue", r.get("nowValue"));
                        meterMoney(d);
                    }
            b.put("readingsStatus", 1);
            b.put("readingDate", c.str("readingDate"));
            total(b);
            return ok();
        });
        s.on(B + "arrear", c -> { // the tenant pays later: the bill is in arrears until the new date
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            b.put("arrearStatus", 1);
            b.put("arrearPayDate", c.str("newPayDate"));
            return ok();
        });
        s.on(B + "setNoFloorAmount", c -> { // noFloorAmount 1: a meter line's minimum usage is not charged
            Map<String, Object> b = find(c, 0, c.p.get("leaseBillId"));
            for (Map<String, Object> r : c.<Map<String, Object>>list("leaseBillDetail"))
                for (Map<String, Object> d : (List<Map<String, Object>>) b.get("leaseBillDetail"))
                    if (same(d.get("leaseBillDetailId"), r.get("leaseBillDetailId"))) {
                        d.put("noFloorAmount", r.get("noFloorAmount"));
                        if (same(b.get("readingsStatus"), 1)) meterMoney(d);
                    }
            total(b);
            return ok();
        });

        s.on("otherBill/addOtherBill", c -> {
            Map<String, Object> b = c.params();
            b.put("typeId", b.remove("categoryId"));
            b.put("dataType", 2);
            b.put("billCategory", b.get("path"));
            b.put("rentDay", b.containsKey("beginDate") ? b.get("beginDate") : b.get("receiptDate"));
            b.put("toAccountStatus", 0);
            b.putIfAbsent("endDate", "");
            otherMoney(b);
            insert(c, b);
            if (c.p.containsKey("receiptPathId")) pay(c, b, c.str("receiptDate"));
            return m("otherBillId", b.get("otherBillId"));
        });
        s.on("otherBill/updOtherBill", c -> {
            Map<String, Object> b = find(c, 2, c.p.get("otherBillId"));
            Map<String, Object> p = c.params();
            p.put("typeId", p.remove("categoryId"));
            b.putAll(p);
            b.put("rentDay", b.get("beginDate"));
            otherMoney(b);
            return ok();
        });
        s.on("otherBill/updPaid", c -> {
            Map<String, Object> b = find(c, 2, c.p.get("otherBillId")), p = c.params();
            p.put("typeId", p.remove("categoryId"));
            b.putAll(p);
            otherMoney(b);
            return ok();
        });
    }

    /** The first bill of a new lease: the first period's rent, the deposit and the lease's fixed and deposit fees; then the bill run. */
    static void firstBill(ApiServer.Call c, Map<String, Object> l) {
        String begin = String.valueOf(l.get("leaseBeginDate"));
        double n = Math.max(1, money(l.get("rentNum")));
        List<Object> details = new ArrayList<>();
        for (Object o : LeaseArea.fees(c, l)) {
            Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
            if (!same(f.get("feeType"), 0) && !same(f.get("feeType"), 2)) continue;
            f.put("leaseBillDetailId", c.s.newId());
            f.put("totalMoney", money(f.get("price")) * (same(f.get("feeType"), 2) ? Math.max(1, money(f.get("depositNum"))) : n));
            details.add(f);
        }
        Map<String, Object> b = leaseBill(l, 0, begin, money(l.get("rent")) * n, money(l.get("deposit")), details);
        b.put("rentEndDate", addDays(addPeriod(begin, l), -1));
        b.put("billPeriods", 1);
        insert(c, b);
        billRun(c, l, b);
    }

    /**
     * The bill run from the terms addLease sends: after the first bill, each period's bill to the lease's end (rent x
     * rentNum and the fixed fees); every bill gets a line for each meter fee at its last reading, its issue date
     * (advanceDay: the period's start less the lease's advanceDays), and mergeBill 1 while an unpaid bill follows.
     */
    @SuppressWarnings("unchecked")
    private static void billRun(ApiServer.Call c, Map<String, Object> l, Map<String, Object> first) {
        double n = Math.max(1, money(l.get("rentNum")));
        String end = String.valueOf(l.get("leaseEndDate"));
        Map<String, Object> b = first;
        for (int i = 2; ; i++) {
            for (Object o : LeaseArea.fees(c, l)) {
                Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
                if (!same(f.get("feeType"), 1) && (b == first || !same(f.get("feeType"), 0))) continue;
                f.put("leaseBillDetailId", c.s.newId());
                f.put("lastValue", f.getOrDefault("beginAmount", 0));
                f.put("nowValue", f.get("lastValue"));
                f.put("totalMoney", same(f.get("feeType"), 1) ? 0 : money(f.get("price")) * n);
                ((List<Object>) b.get("leaseBillDetail")).add(f);
            }
            total(b);
            b.put("advanceDay", addDays(String.valueOf(b.get("rentBeginDate")), -(int) money(l.get("advanceDays"))));
            String begin = addPeriod(String.valueOf(first.get("rentBeginDate")), m("rentNum", n * (i - 1), "settlementUnit", l.get("settlementUnit")));
            String to = addDays(addPeriod(String.valueOf(first.get("rentBeginDate")), m("rentNum", n * i, "settlementUnit", l.get("settlementUnit"))), -1);
            if (begin.compareTo(end) > 0 || i > 120) return;
            b.put("mergeBill", 1);
            b = leaseBill(l, 1, begin, money(l.get("rent")) * n, 0, new ArrayList<>());
            b.put("rentEndDate", to.compareTo(end) > 0 ? end : to);
            b.put("billPeriods", i);
            insert(c, b);
        }
    }

    /** The bill run's end when a lease ends on date: its unpaid period bills whose period begins after it leave the bill table, kept with the lease. */
    static void endRun(ApiServer.Call c, Map<String, Object> l, String date) {
        List<Map<String, Object>> kept = c.t("keptBill");
        c.t("bill").removeIf(b -> same(b.get("leaseId"), l.get("leaseId")) && same(b.get("dataType"), 0) && !same(b.get("billIndex"), 2)
                && !same(b.get("toAccountStatus"), 1) && String.valueOf(b.get("rentBeginDate")).compareTo(date) > 0 && kept.add(b));
    }

    /** Puts back the bills kept when the lease ended (its check-out undone). */
    static void resumeRun(ApiServer.Call c, Object leaseId) {
        c.t("bill").addAll(c.where("keptBill", "leaseId", leaseId));
        c.t("keptBill").removeIf(b -> same(b.get("leaseId"), leaseId));
    }

    /** A meter line's amount as the app reckons it (MeterReadingInfo): (now - last) x times x (1 + loss %), at least floorAmount unless noFloorAmount is 1, x price. */
    private static void meterMoney(Map<String, Object> d) {
        double use = (money(d.get("nowValue")) - money(d.get("lastValue"))) * money(d.getOrDefault("times", 1)) * (1 + money(d.get("loss")) / 100);
        if (money(d.get("noFloorAmount")) == 0 && use < money(d.get("floorAmount"))) use = money(d.get("floorAmount"));
        d.put("totalMoney", Math.round(use * money(d.get("price")) * 100) / 100.0);
    }

    /** The settlement bill at check-out: the deposit (and deposit fees, less what refund bills already return) returned. */
    static Map<String, Object> settlementBill(ApiServer.Call c, Map<String, Object> l, String date) {
        List<Object> details = new ArrayList<>();
        for (Object o : LeaseArea.fees(c, l)) {
            Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
            if (!same(f.get("feeType"), 2)) continue;
            double held = money(f.get("price")) * Math.max(1, money(f.get("depositNum")));
            for (Map<String, Object> x : c.where("bill", "leaseId", l.get("leaseId")))
                for (Map<String, Object> d : (List<Map<String, Object>>) x.getOrDefault("billDetails", new ArrayList<>()))
                    if (same(x.get("dataType"), 3) && same(d.get("feeId"), f.get("feeId"))) held += money(d.get("totalMoney"));
            if (held <= 0) continue;
            f.put("leaseBillDetailId", c.s.newId());
            f.put("totalMoney", -held);
            details.add(f);
        }
        Map<String, Object> b = leaseBill(l, 2, date, 0, -money(l.get("deposit")), details);
        b.put("billCategory", 2);
        b.put("advanceDay", date);
        b.put("rentEndDate", date);
        insert(c, b);
        return b;
    }

    /** A deposit refund (charge bill) for a lease. */
    static Map<String, Object> chargeBill(ApiServer.Call c, Map<String, Object> l) {
        List<Object> details = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> f : c.<Map<String, Object>>list("fees")) {
            Map<String, Object> v = HouseArea.fee(c, f);
            for (Object o : LeaseArea.fees(c, l)) if (same(((Map<?, ?>) o).get("feeId"), f.get("feeId"))) v.put("price", ((Map<?, ?>) o).get("price"));
            v.put("totalMoney", -money(v.get("price")) * Math.max(1, money(f.get("depositNum"))));
            total += money(v.get("totalMoney"));
            details.add(v);
        }
        Map<String, Object> b = m("dataType", 3, "leaseId", l.get("leaseId"), "roomId", l.get("roomId"), "houseId", l.get("houseId"),
                "chargeDay", c.str("returnDay"), "rentDay", c.str("returnDay"), "billDetails", details, "totalMoney", total, "toAccountStatus", 0);
        insert(c, b);
        return b;
    }

    private static Map<String, Object> leaseBill(Map<String, Object> l, int index, String day, double rent, double deposit, List<Object> details) {
        Map<String, Object> b = m("dataType", 0, "billIndex", index, "billCategory", 0, "leaseId", l.get("leaseId"), "roomId", l.get("roomId"),
                "houseId", l.get("houseId"), "rentDay", day, "rentBeginDate", day, "rent", rent, "deposit", deposit,
                "leaseBillDetail", details, "toAccountStatus", 0, "remark", "");
        total(b);
        return b;
    }

    /** A non-lease bill's amount: payables (billCategory 1, 3) negative; its period ends a cycle (settlementUnit 1 year, 2 month) later. */
    private static void otherMoney(Map<String, Object> b) {
        double t = Math.abs(money(b.get("totalMoney"))) * (same(b.get("billCategory"), 1) || same(b.get("billCategory"), 3) ? -1 : 1);
        b.put("totalMoney", t);
        b.put("price", t);
        if (same(b.get("isRepeat"), 1))
            b.put("billEndDate", addDays(addPeriod(String.valueOf(b.get("beginDate")), m("settlementCycle", b.get("settlementCycle"),
                    "settlementUnit", same(b.get("settlementUnit"), 1) ? 3 : 2)), -1));
    }

    private static void insert(ApiServer.Call c, Map<String, Object> b) {
        int type = (int) money(b.get("dataType"));
        c.insert("bill", ID[type], b);
        b.put("billId", b.get(ID[type]));
        b.put("billNo", "ZD" + ApiServer.num(b.get("billId")));
    }

    @SuppressWarnings("unchecked")
    private static void total(Map<String, Object> b) {
        double t = money(b.get("rent")) + money(b.get("deposit"));
        for (Map<String, Object> d : (List<Map<String, Object>>) b.get("leaseBillDetail")) t += money(d.get("totalMoney"));
        b.put("totalMoney", t);
        b.put("price", t);
    }

    private static Map<String, Object> find(ApiServer.Call c, int type, Object id) {
        for (Map<String, Object> b : c.t("bill")) if (same(b.get("dataType"), type) && same(b.get(ID[type]), id)) return b;
        throw new ApiServer.Fail(1, "账单不存在");
    }

    /** Collects a bill: marks it and records the payment in "finance". */
    private static Map<String, Object> pay(ApiServer.Call c, Map<String, Object> b, String date) {
        if (same(b.get("toAccountStatus"), 1)) throw new ApiServer.Fail(1, "账单已到账");
        b.put("toAccountStatus", 1);
        b.put("toAccountDate", date.isEmpty() ? ApiServer.today() : date);
        b.put("toAccountOpTime", ApiServer.now());
        b.put("toAccountUserName", c.user.get("realName"));
        for (String k : new String[]{"receiptPathId", "payRemark", "payVoucher"}) if (c.p.containsKey(k)) b.put(k, c.p.get(k));
        b.put("receiveAmount", c.p.containsKey("receiveAmount") ? c.p.get("receiveAmount") : b.get("totalMoney"));
        FinanceArea.record(c, b);
        return m("wholeNextBill", 1, "lastBill", 0);
    }

    private static List<Object> views(ApiServer.Call c, List<Map<String, Object>> bills) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> b : bills) r.add(view(c, b));
        return r;
    }

    /** A bill as the app reads it (BillInfo): the stored bill plus lease, room and payment names. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> b) {
        Map<String, Object> v = new LinkedHashMap<>(b);
        v.put("category", b.get("dataType"));
        v.put("categoryId", b.get("billId"));
        if (same(b.get("dataType"), 2)) {
            boolean out = same(b.get("billCategory"), 1) || same(b.get("billCategory"), 3);
            for (Map<String, Object> t : c.where(out ? "expensesType" : "incomeType", out ? "expensesId" : "incomeId", b.get("typeId")))
                v.put("categoryName", t.get(out ? "expensesName" : "incomeName"));
        }
        if (b.get("leaseId") != null) {
            Map<String, Object> l = c.find("lease", "leaseId", b.get("leaseId"));
            for (String k : new String[]{"customerId", "customerName", "leaseBeginDate", "leaseEndDate", "leaseStatus", "settlementCycle",
                    "settlementUnit", "wxBind", "invoice", "invoiceType", "letterhead", "taxCode", "invoiceRemark"}) v.put(k, l.get(k));
            v.put("customerPhone", l.get("phone"));
        }
        for (Map<String, Object> cu : c.where("customer", "customerId", b.get("customerId"))) v.putIfAbsent("customerName", cu.get("customerName"));
        v.put("roomName", "");
        v.put("houseName", "");
        for (Map<String, Object> room : c.where("room", "roomId", b.get("roomId"))) v.put("roomName", room.get("roomName"));
        for (Map<String, Object> h : c.where("house", "houseId", b.get("houseId"))) v.put("houseName", h.get("houseName"));
        v.put("receiptPathName", HouseArea.pathName(c, b.get("receiptPathId")));
        List<Object> images = new ArrayList<>();
        for (Object url : (List<Object>) b.getOrDefault("payVoucher", new ArrayList<>())) images.add(m("url", url));
        v.put("payVoucherImages", images);
        v.put("overdue", Math.max(0, -days(ApiServer.today(), String.valueOf(due(b)))));
        return v;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> bills) {
        bills.sort(Comparator.comparing(b -> String.valueOf(due(b))));
        return bills;
    }

    private static Object due(Map<String, Object> b) {
        return b.get("rentDay");
    }

    /** The app's grouping: 0 past due, 1 today, 2 within 7 days, 3 later. */
    private static int key(Map<String, Object> b) {
        long d = days(ApiServer.today(), String.valueOf(due(b)));
        return d < 0 ? 0 : d == 0 ? 1 : d <= 7 ? 2 : 3;
    }

    private static boolean inHouse(ApiServer.Call c, Map<String, Object> b) {
        return c.d("houseId") <= 0 || same(b.get("houseId"), c.p.get("houseId"));
    }

    /** The list's bill kinds: -1 all, 0 rent, 1 utilities, 2 settlement (lease bills by billCategory), 3 deposit, 4 reservation (by dataType). */
    private static boolean category(ApiServer.Call c, Map<String, Object> b) {
        if (!c.p.containsKey("billCategory") || c.d("billCategory") < 0) return true;
        int k = (int) c.d("billCategory");
        return k >= 3 ? same(b.get("dataType"), k) : same(b.get("dataType"), 0) && same(b.get("billCategory"), k);
    }

    static double money(Object v) {
        return v == null ? 0 : Double.parseDouble(ApiServer.num(v));
    }

    static String addDays(String date, int n) {
        try {
            return LocalDate.parse(date).plusDays(n).toString();
        } catch (RuntimeException e) {
            return date;
        }
    }

    /** The date one rent period later: rentNum (else settlementCycle) units of settlementUnit (1 day, 2 month, 3 year, 5 quarter). */
    static String addPeriod(String date, Map<String, Object> terms) {
        int n = (int) Math.max(1, money(terms.get("rentNum")) > 0 ? money(terms.get("rentNum")) : money(terms.get("settlementCycle")));
        int unit = (int) money(terms.get("settlementUnit"));
        try {
            LocalDate d = LocalDate.parse(date);
            return (unit == 1 ? d.plusDays(n) : unit == 3 ? d.plusYears(n) : unit == 5 ? d.plusMonths(3L * n) : d.plusMonths(n)).toString();
        } catch (RuntimeException e) {
            return "9999-12-31";
        }
    }

    /** Days from one date to another; 0 when either is not a date. */
    static long days(String from, String to) {
        try {
            return ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to.length() > 10 ? to.substring(0, 10) : to));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
