/*
 * API server stand-in, leases: check-in (lease + customer, and the first bill), lists, details,
 * edits, renewal, rent changes, room change, check-out (a settlement bill, its furniture checked), deposit refund.
 * leaseStatus 0 = in force, 1 = checked out.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class LeaseArea {

    private LeaseArea() {
    }

    private static final String L = "house/room/lease/";

    @SuppressWarnings("unchecked")
    static void register(ApiServer s) {
        s.on(L + "addLease", c -> {
            Map<String, Object> room = c.find("room", "roomId");
            if (current(c, room.get("roomId")) != null) throw new ApiServer.Fail(1, "该房间已出租");
            Map<String, Object> cu = m("customerName", c.str("customerName"), "phone", c.str("phone"), "otherPhone", c.str("otherPhone"),
                    "peopleCount", c.p.get("peopleCount"), "cardNo", c.str("cardNo"), "cards", cards(c, c.list("cards")), "images", urls(c, c.list("images")));
            c.insert("customer", "customerId", cu);
            Map<String, Object> l = new LinkedHashMap<>((Map<String, Object>) c.p.get("lease"));
            l.put("roomId", room.get("roomId"));
            l.put("houseId", room.get("houseId"));
            l.put("customerId", cu.get("customerId"));
            l.put("customerName", cu.get("customerName"));
            l.put("phone", cu.get("phone"));
            l.put("leaseStatus", 0);
            l.put("wxBind", 0);
            l.put("addPath", c.str("addPath"));
            l.put("pdf", urls(c, c.list("pdf")));
            l.put("fees", c.list("fees"));
            l.put("equipments", c.list("equipments"));
            List<Map<String, Object>> raise = (List<Map<String, Object>>) l.remove("raiseRent");
            c.insert("lease", "leaseId", l);
            l.put("qrCodeUrl", qr(l));
            if (raise != null) for (Map<String, Object> r : raise) raise(c, l.get("leaseId"), r);
            for (Map<String, Object> r : c.where("reserve", "reserveId")) r.put("reserveStatus", 1);
            BillArea.firstBill(c, l);
            return m("leaseId", l.get("leaseId"), "qrCodeUrl", l.get("qrCodeUrl"));
        });
        s.on(L + "getLeaseInfo_v2", c -> {
            Map<String, Object> l = c.d("leaseId") > 0 ? c.find("lease", "leaseId") : current(c, c.p.get("roomId"));
            if (l == null) throw new ApiServer.Fail(1, "租约不存在");
            Map<String, Object> cu = c.find("customer", "customerId", l.get("customerId"));
            Map<String, Object> room = HouseArea.roomView(c, c.find("room", "roomId", l.get("roomId")));
            return m("lease", leaseView(c, l), "customer", cu, "customerImages", cu.get("images"), "customerCards", cu.get("cards"),
                    "roomFees", room.get("fees"), "leaseFees", fees(c, l), "roomEquipment", room.get("equipments"),
                    "leaseEquipments", equipments(c, l), "canDel", canDel(c, l));
        });
        s.on(L + "getAppLeaseList", c -> {
            if (same(c.p.get("pageType"), 1)) { // history: the checked-out leases, of one room when sent
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> l : c.p.containsKey("roomId") ? c.where("lease", "roomId") : c.t("lease"))
                    if (same(l.get("leaseStatus"), 1)) r.add(0, leaseView(c, l));
                Map<String, Object> h = (Map<String, Object>) c.p.get("history");
                if (h != null) c.p.putAll(h);
                return c.page(r);
            }
            List<Object> groups = new ArrayList<>();
            int[] counts = new int[3];
            for (int type = 0; type < 3; type++) {
                List<Object> houses = new ArrayList<>();
                for (Map<String, Object> h : c.t("house")) {
                    int n = byHouse(c, h.get("houseId"), type).size();
                    counts[type] += n;
                    if (n > 0) houses.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "manageType", h.get("manageType"), "count", n));
                }
                groups.add(houses);
            }
            return m("allCount", counts[0], "dueCount", counts[1], "overdueCount", counts[2],
                    "all", groups.get(0), "due", groups.get(1), "overdue", groups.get(2));
        });
        s.on(L + "getAppLeaseListByHouse", c -> byHouse(c, c.p.get("houseId"), (int) c.d("leaseStatus")));
        s.on(L + "getAppSearchLeaseList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> l : c.where("lease", "leaseStatus", c.p.get("pageType"))) { // 0 in force, 1 history
                Map<String, Object> v = leaseView(c, l);
                if ((v.get("houseName") + "" + v.get("roomName") + v.get("customerName") + v.get("phone")).contains(c.str("keyword"))) r.add(v);
            }
            return c.page(r);
        });
        s.on(L + "getLeaseOverdueInfo", c -> {
            Map<String, Object> v = leaseView(c, c.find("lease", "leaseId"));
            return m("overdueBillCount", v.get("overdueBillCount"), "dueDays", v.get("dueDays"));
        });
        s.on(L + "updCustomerAndLease", c -> {
            Map<String, Object> cuIn = (Map<String, Object>) c.p.get("customer"), lIn = (Map<String, Object>) c.p.get("lease");
            Map<String, Object> l = c.find("lease", "leaseId", lIn.get("leaseId"));
            Map<String, Object> cu = c.find("customer", "customerId", l.get("customerId"));
            List<Map<String, Object>> images = (List<Map<String, Object>>) cuIn.remove("customerImages");
            List<Object> pdf = (List<Object>) cuIn.remove("pdf");
            cuIn.remove("customerId");
            cuIn.put("cards", cards(c, (List<Map<String, Object>>) cuIn.get("cards")));
            cu.putAll(cuIn);
            List<Object> kept = new ArrayList<>();
            for (Map<String, Object> i : images)
                if (!"del".equals(i.get("status"))) kept.add(m("imageId", same(i.get("imageId"), 0) ? c.s.newId() : i.get("imageId"), "url", i.get("url")));
            cu.put("images", kept);
            List<Map<String, Object>> raise = (List<Map<String, Object>>) lIn.remove("raiseRent");
            l.putAll(lIn);
            l.put("pdf", urls(c, pdf));
            if (raise != null) {
                c.t("raiseRent").removeIf(r -> same(r.get("leaseId"), l.get("leaseId")));
                for (Map<String, Object> r : raise) raise(c, l.get("leaseId"), r);
            }
            l.put("customerName", cu.get("customerName"));
            l.put("phone", cu.get("phone"));
            return ok();
        });
        s.on(L + "updLeaseEquipment", c -> {
            c.find("lease", "leaseId").put("equipments", c.list("equipments"));
            return ok();
        });
        s.on(L + "updLeaseOtherInfo", c -> {
            c.find("lease", "leaseId").putAll(c.params());
            return ok();
        });
        s.on(L + "leaseRenew", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            l.put("leaseEndDate", c.str("leaseEndDate"));
            l.put("splitDeposit", c.p.get("splitDeposit"));
            for (String k : new String[]{"rent", "deposit"}) l.put(k, BillArea.money(l.get(k)) + c.d(k)); // sent as the change
            return ok();
        });
        s.on(L + "unBind", c -> {
            c.find("lease", "leaseId").put("wxBind", 0);
            return ok();
        });
        s.on(L + "getqrCode", c -> m("qrCodeUrl", qr(c.find("lease", "leaseId"))));
        s.on(L + "getSettBillId", c -> {
            Map<String, Object> l = c.d("leaseId") > 0 ? c.find("lease", "leaseId") : current(c, c.p.get("roomId"));
            Map<String, Object> b = l == null ? null : settlement(c, l);
            return m("billId", b == null ? 0 : b.get("leaseBillId"));
        });
        s.on(L + "throwaLease", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            if (settlement(c, l) != null) throw new ApiServer.Fail(1, "已有退租结算账单");
            l.put("throwaLeaseDate", c.str("date"));
            BillArea.endRun(c, l, c.str("date"));
            Map<String, Object> b = BillArea.settlementBill(c, l, c.str("date"));
            List<Object> furniture = new ArrayList<>(); // checked at check-out: each piece and price, none broken yet
            for (Object o : equipments(c, l)) {
                Map<String, Object> e = (Map<String, Object>) o;
                List<Object> prices = new ArrayList<>();
                for (Object p : (List<Object>) e.getOrDefault("price", new ArrayList<>()))
                    prices.add(m("SortNo", prices.size() + 1, "Price", p, "broken", 0, "compensationPrice", 0));
                furniture.add(m("leaseEquipmentId", e.get("leaseEquipmentId"), "equipmentName", e.get("equipmentName"), "count", e.get("count"), "price", prices));
            }
            b.put("leaseEquipment", furniture);
            return m("billId", b.get("leaseBillId"));
        });
        s.on(L + "bill/checkLeaseEquipment", c -> { // the broken pieces of a settlement bill's furniture
            Map<String, Object> b = c.find("bill", "leaseBillId");
            for (Map<String, Object> e : (List<Map<String, Object>>) b.getOrDefault("leaseEquipment", new ArrayList<>()))
                for (Map<String, Object> p : (List<Map<String, Object>>) e.get("price")) {
                    p.put("broken", 0);
                    p.put("compensationPrice", 0);
                    for (Map<String, Object> x : c.<Map<String, Object>>list("borkenLeaseEquipment"))
                        for (Map<String, Object> q : (List<Map<String, Object>>) x.get("price"))
                            if (same(x.get("leaseEquipmentId"), e.get("leaseEquipmentId")) && same(q.get("SortNo"), p.get("SortNo"))) {
                                p.put("broken", 1);
                                p.put("compensationPrice", q.get("compensationPrice"));
                            }
                }
            return ok();
        });
        s.on(L + "revokeCheckout", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            if (same(l.get("leaseStatus"), 1) && current(c, l.get("roomId")) != null) throw new ApiServer.Fail(1, "房间已有新租约，不能撤销退租");
            l.put("leaseStatus", 0);
            l.remove("throwaLeaseDate");
            c.t("bill").removeIf(b -> same(b.get("leaseId"), l.get("leaseId")) && same(b.get("billIndex"), 2));
            BillArea.resumeRun(c, l.get("leaseId"));
            return ok();
        });
        ApiServer.Handler del = c -> {
            List<Object> ids = c.p.containsKey("leaseIdArr") ? c.list("leaseIdArr") : new ArrayList<>();
            if (c.p.containsKey("leaseId")) ids.add(c.p.get("leaseId"));
            for (Object id : ids) {
                Map<String, Object> l = c.find("lease", "leaseId", id);
                if (!same(canDel(c, l), 1)) throw new ApiServer.Fail(1, "租约已有到账账单，不能删除");
                c.t("lease").remove(l);
                c.t("bill").removeIf(b -> same(b.get("leaseId"), id));
            }
            return ok();
        };
        s.on(L + "delLease", del);
        s.on(L + "delNewLease", del);
        ApiServer.Handler log = c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            List<Object> r = new ArrayList<>(c.where("raiseRent", "leaseId"));
            r.add(m("type", 4, "billPeriods", 1, "billDate", l.get("leaseBeginDate"), "rent", l.get("rent"), "rentBeginDate", l.get("leaseBeginDate"),
                    "rentEndDate", l.get("leaseEndDate"), "delStatus", 0, "isScale", 0));
            return r;
        };
        s.on(L + "getRaiseRentLog_v2", log);
        s.on(L + "addRaiseRent", c -> {
            Map<String, Object> r = c.params();
            r.put("type", r.remove("category"));
            raise(c, c.p.get("leaseId"), r);
            return ok();
        });
        s.on(L + "delRaiseRent", c -> {
            c.t("raiseRent").remove(c.find("raiseRent", "raiseRentId"));
            return ok();
        });
        s.on(L + "getRaiseRentBill", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            return periods(l.get("leaseBeginDate"), l.get("leaseEndDate"), l);
        });
        s.on(L + "getRaiseRentBill_v2", c -> periods(c.p.get("beginDate"), c.p.get("endDate"), c.p));
        s.on("house/room/Lease/getDeposits", c -> {
            Map<String, Object> l = c.find("lease", "leaseId");
            List<Object> deposits = new ArrayList<>();
            for (Object f : fees(c, l)) if (same(((Map<?, ?>) f).get("feeType"), 2)) deposits.add(f);
            return m("deposit", l.get("deposit"), "fees", deposits);
        });
        s.on("house/room/Lease/returnChargeBill", c -> m("chargeBillId", BillArea.chargeBill(c, c.find("lease", "leaseId")).get("chargeBillId")));
        s.on("house/room/Lease/getUnpayBillCount", c -> {
            int n = 0;
            for (Map<String, Object> b : c.where("bill", "leaseId")) if (!same(b.get("toAccountStatus"), 1) && !same(b.get("billIndex"), 2)) n++;
            return m("count", n);
        });
        s.on(L + "exchangeRoom", c -> {
            Map<String, Object> oldRoom = (Map<String, Object>) c.p.get("oldRoom"), newRoom = (Map<String, Object>) c.p.get("newRoom");
            Map<String, Object> l = c.find("lease", "leaseId", oldRoom.get("leaseId"));
            Map<String, Object> room = c.find("room", "roomId", newRoom.get("roomId"));
            if (current(c, room.get("roomId")) != null) throw new ApiServer.Fail(1, "该房间已出租");
            Map<String, Object> moved = new LinkedHashMap<>(l);
            moved.putAll(newRoom);
            moved.put("houseId", room.get("houseId"));
            moved.put("leaseBeginDate", c.str("exchangeDate"));
            moved.put("exchangeType", 1);
            l.put("leaseStatus", 1);
            l.put("throwaLeaseDate", c.str("exchangeDate"));
            l.put("exchangeType", 2);
            c.insert("lease", "leaseId", moved);
            BillArea.endRun(c, l, c.str("exchangeDate"));
            BillArea.firstBill(c, moved);
            return m("leaseId", moved.get("leaseId"));
        });
    }

    /** A rent change (type 0 up, 1 down; money an amount, or a rate when isScale is 1). */
    private static void raise(ApiServer.Call c, Object leaseId, Map<String, Object> r) {
        double money = BillArea.money(r.get("money")) * (same(r.get("type"), 1) ? -1 : 1);
        r.put("leaseId", leaseId);
        r.put("changeMoney", same(r.get("isScale"), 1) ? 0 : money);
        r.put("changeRate", same(r.get("isScale"), 1) ? money : 0);
        r.put("delStatus", 1);
        r.put("billDate", r.get("rentBeginDate"));
        c.insert("raiseRent", "raiseRentId", r);
    }

    /** The room's lease in force, or null. */
    static Map<String, Object> current(ApiServer.Call c, Object roomId) {
        for (Map<String, Object> l : c.where("lease", "roomId", roomId)) if (same(l.get("leaseStatus"), 0)) return l;
        return null;
    }

    /** The lease's settlement (check-out) bill, or null. */
    static Map<String, Object> settlement(ApiServer.Call c, Map<String, Object> l) {
        for (Map<String, Object> b : c.where("bill", "leaseId", l.get("leaseId"))) if (same(b.get("billIndex"), 2)) return b;
        return null;
    }

    /** Leases in force of a house: type 0 all, 1 ending within the calc setting's days, 2 past their end. */
    private static List<Object> byHouse(ApiServer.Call c, Object houseId, int type) {
        String today = ApiServer.today();
        String soon = BillArea.addDays(today, (int) BillArea.money(UserArea.calcSet(c).get("leaseExpireDay")));
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> l : c.where("lease", "houseId", houseId)) {
            if (!same(l.get("leaseStatus"), 0)) continue;
            String end = String.valueOf(l.get("leaseEndDate"));
            if (type == 0 || type == 1 && end.compareTo(today) >= 0 && end.compareTo(soon) <= 0 || type == 2 && end.compareTo(today) < 0)
                r.add(leaseView(c, l));
        }
        return r;
    }

    /** A lease as the app reads it (LeaseInfo): the stored lease plus room, customer and bill state. */
    static Map<String, Object> leaseView(ApiServer.Call c, Map<String, Object> l) {
        Map<String, Object> v = new LinkedHashMap<>(l);
        v.remove("fees");
        v.remove("equipments");
        Map<String, Object> room = c.find("room", "roomId", l.get("roomId"));
        v.put("roomName", room.get("roomName"));
        v.put("houseName", c.find("house", "houseId", room.get("houseId")).get("houseName"));
        String today = ApiServer.today();
        int overdue = 0, paid = 0;
        for (Map<String, Object> b : c.where("bill", "leaseId", l.get("leaseId"))) {
            if (same(b.get("toAccountStatus"), 1)) {
                paid++;
                if (b.get("rentEndDate") != null) v.put("lastPaidBill", m("rentEndDate", b.get("rentEndDate")));
            } else if (String.valueOf(b.get("rentDay")).compareTo(today) < 0) overdue++;
        }
        v.put("billBeginDate", l.get("leaseBeginDate"));
        v.put("rentDayType", same(l.get("billBeginDay"), -1) ? -1 : 0);
        v.put("costRentDayType", same(l.get("costBillBeginDay"), -1) ? -1 : 0);
        v.put("overdueBillCount", overdue);
        v.put("toAccountBillCount", paid);
        v.put("dueDays", BillArea.days(today, String.valueOf(l.get("leaseEndDate"))));
        v.put("stayDays", v.get("dueDays"));
        v.put("canDel", canDel(c, l));
        v.put("rentChanges", c.where("raiseRent", "leaseId", l.get("leaseId")));
        return v;
    }

    private static int canDel(ApiServer.Call c, Map<String, Object> l) {
        for (Map<String, Object> b : c.where("bill", "leaseId", l.get("leaseId"))) if (same(b.get("toAccountStatus"), 1)) return 0;
        return 1;
    }

    @SuppressWarnings("unchecked")
    static List<Object> fees(ApiServer.Call c, Map<String, Object> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> f : (List<Map<String, Object>>) l.getOrDefault("fees", new ArrayList<>())) r.add(HouseArea.fee(c, f));
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> equipments(ApiServer.Call c, Map<String, Object> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> e : (List<Map<String, Object>>) l.getOrDefault("equipments", new ArrayList<>())) {
            Map<String, Object> v = HouseArea.equipment(c, e);
            v.putIfAbsent("leaseEquipmentId", e.get("equipmentId"));
            r.add(v);
        }
        return r;
    }

    /** ID cards as sent: those marked "del" dropped, new ones (cardId 0 or none) given an id. */
    private static List<Object> cards(ApiServer.Call c, List<Map<String, Object>> cards) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> k : cards) {
            if ("del".equals(k.get("status"))) continue;
            if (ApiServer.num(k.getOrDefault("cardId", 0)).equals("0")) k.put("cardId", c.s.newId());
            k.remove("status");
            r.add(k);
        }
        return r;
    }

    /** Urls sent as strings, kept as images/files with ids. */
    private static List<Object> urls(ApiServer.Call c, List<Object> urls) {
        List<Object> r = new ArrayList<>();
        for (Object u : urls) r.add(m("imageId", c.s.newId(), "url", u));
        return r;
    }

    private static String qr(Map<String, Object> l) {
        return "http://127.0.0.1/lease/" + ApiServer.num(l.get("leaseId"));
    }

    /** The rent periods between two dates, for rent changes (RoomRentAdjustBill). */
    private static List<Object> periods(Object begin, Object end, Map<String, Object> terms) {
        List<Object> r = new ArrayList<>();
        String from = String.valueOf(begin), to = String.valueOf(end);
        for (int i = 1; from.compareTo(to) <= 0 && i <= 120; i++) {
            String next = BillArea.addPeriod(from, terms);
            r.add(m("billPeriods", i, "rentBeginDate", from, "rentEndDate", BillArea.addDays(next, -1), "rentDay", from));
            from = next;
        }
        return r;
    }
}
