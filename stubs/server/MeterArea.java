/*
 * API server stand-in, meter readings and batch fee changes: rooms' meter fees, readings kept per
 * room and fee (no bills made from them), meter changes (charged to the lease's next unpaid bill), and adding or
 * repricing a fee over rooms.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class MeterArea {

    private MeterArea() {
    }

    private static final String R = "house/room/reading/";

    static void register(ApiServer s) {
        // the fees the house's rooms hold; path 0: meter fees (feeType 1) only
        s.on(R + "getFeesByHouseId", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> t : c.t("feeTemp")) {
                if (same(c.p.get("path"), 0) && !same(t.get("feeType"), 1)
                        || c.where("room", "houseId").stream().noneMatch(room -> fee(c, room, t.get("feeId")) != null)) continue;
                Map<String, Object> v = new LinkedHashMap<>(t);
                v.put("deviceCount", 0);
                r.add(v);
            }
            return r;
        });
        s.on(R + "getReadingsList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> room : c.where("room", "houseId")) {
                Map<String, Object> v = reading(c, room, c.p.get("feeId"));
                if (v != null && (!same(c.p.get("noIdleRoom"), 1) || same(v.get("rentalStatus"), 1))) r.add(v);
            }
            return r;
        });
        s.on(R + "multipleMeter", c -> {
            for (Map<String, Object> x : c.<Map<String, Object>>list("readings")) {
                Map<String, Object> v = reading(c, c.find("room", "roomId", x.get("roomId")), c.p.get("feeId"));
                if (v == null) continue;
                double now = BillArea.money(x.get("nowValue")), use = now - BillArea.money(v.get("lastValue"));
                c.insert("reading", "roomReadingId", m("roomId", x.get("roomId"), "leaseId", x.get("leaseId"), "feeId", c.p.get("feeId"),
                        "lastValue", v.get("lastValue"), "nowValue", now, "useValue", use, "diff", use, "price", v.get("price"),
                        "totalMoney", use * BillArea.money(v.get("price")), "readingDate", c.str("readingDate"), "readingStatus", 0, "toAccountStatus", 0,
                        "times", v.get("times"), "loss", v.get("loss"), "floorAmount", v.get("floorAmount")));
            }
            return ok();
        });
        s.on(R + "getRoomsLastMeterLog", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> room : c.where("room", "houseId")) {
                Map<String, Object> v = reading(c, room, c.p.get("feeId"));
                if (v != null) r.add(v);
            }
            return r;
        });
        s.on(R + "getRoomMeterLog", c -> logs(c, "roomId"));
        s.on(R + "getRoomOrLeaseReading", c -> logs(c, same(c.p.get("path"), 1) ? "leaseId" : "roomId"));
        s.on(R + "getMeterLogInfo", c -> view(c, c.find("reading", "roomReadingId")));
        // the bill a meter change is charged to: the room's lease's first unpaid bill (billPeriods -1 a settlement bill, -2 none);
        // throwaLease 1 while the lease is being checked out
        s.on("house/room/validBillByRoomAndFee", c -> {
            Map<String, Object> v = reading(c, c.find("room", "roomId"), c.p.get("feeId"));
            if (v == null) throw new ApiServer.Fail(1, "房间没有该费用");
            Map<String, Object> l = LeaseArea.current(c, c.p.get("roomId"));
            v.putAll(m("billPeriods", -2, "billIndex", 0, "rentDay", "", "throwaLease", l != null && l.get("throwaLeaseDate") != null ? 1 : 0));
            List<Map<String, Object>> bills = l == null ? new ArrayList<>() : c.where("bill", "leaseId", l.get("leaseId"));
            bills.sort(Comparator.comparing(b -> String.valueOf(b.get("rentDay"))));
            for (Map<String, Object> b : bills)
                if (same(v.get("billPeriods"), -2) && same(b.get("dataType"), 0) && !same(b.get("toAccountStatus"), 1))
                    v.putAll(m("billPeriods", same(b.get("billIndex"), 2) ? -1 : b.get("billPeriods"), "billIndex", b.get("billIndex"), "rentDay", b.get("rentDay")));
            return v;
        });
        s.on("house/room/changeMeter", c -> {
            for (Map<String, Object> x : c.<Map<String, Object>>list("fees")) {
                Map<String, Object> f = fee(c, c.find("room", "roomId", x.get("roomId")), x.get("feeId"));
                if (f == null) continue;
                Map<String, Object> v = reading(c, c.find("room", "roomId", x.get("roomId")), x.get("feeId"));
                f.put("beginAmount", x.get("newValue"));
                c.insert("reading", "roomReadingId", m("roomId", x.get("roomId"), "leaseId", v.get("leaseId"), "feeId", x.get("feeId"),
                        "lastValue", v.get("lastValue"), "nowValue", x.get("nowValue"), "price", v.get("price"), "times", v.get("times"), "loss", v.get("loss"),
                        "exChangeDate", c.str("changeDate"), "readingDate", c.str("changeDate"), "beginValue", x.get("newValue"), "readingStatus", 4));
            }
            return ok();
        });

        // the house's rooms; a linked meter fee (beginAmountFeeId) gives each its last reading as beginAmount
        s.on("house/getRoomsByAddFees", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> room : c.where("room", "houseId")) {
                Map<String, Object> v = HouseArea.roomView(c, room), x = reading(c, room, c.p.get("beginAmountFeeId"));
                if (x != null) v.put("beginAmount", x.get("lastValue"));
                r.add(v);
            }
            return r;
        });
        // a room that already holds the fee fails
        s.on("house/addFees", c -> {
            List<Object> failures = new ArrayList<>();
            for (Map<String, Object> x : c.<Map<String, Object>>list("rooms")) {
                Map<String, Object> room = c.find("room", "roomId", x.get("roomId"));
                Map<String, Object> f = fee(c, room, c.p.get("feeId"));
                if (f != null) {
                    failures.add(HouseArea.roomView(c, room));
                    continue;
                }
                ((List<Object>) room.get("fees")).add(f = m("feeId", c.p.get("feeId")));
                f.putAll(x);
                f.remove("roomId");
                f.put("billCategory", c.p.get("billCategory"));
            }
            return m("failureRooms", failures);
        });
        s.on("house/getFees", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> room : c.where("room", "houseId")) {
                Map<String, Object> f = fee(c, room, c.p.get("feeId"));
                if (f == null) continue;
                Map<String, Object> v = HouseArea.fee(c, f), rv = HouseArea.roomView(c, room);
                for (String k : new String[]{"roomId", "roomName", "rentalStatus", "customerName"}) v.put(k, rv.get(k));
                r.add(v);
            }
            return r;
        });
        s.on("house/updFees", c -> {
            for (Map<String, Object> x : c.<Map<String, Object>>list("rooms")) {
                Map<String, Object> f = fee(c, c.find("room", "roomId", x.get("roomId")), c.p.get("feeId"));
                if (f == null) continue;
                f.putAll(x);
                f.remove("roomId");
            }
            return ok();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fee(ApiServer.Call c, Map<String, Object> room, Object feeId) {
        room.putIfAbsent("fees", new ArrayList<>());
        for (Map<String, Object> f : (List<Map<String, Object>>) room.get("fees")) if (same(f.get("feeId"), feeId)) return f;
        return null;
    }

    /** A room's state for one meter fee (MeterReadingInfo): the last reading, or the fee's start value. */
    static Map<String, Object> reading(ApiServer.Call c, Map<String, Object> room, Object feeId) {
        Map<String, Object> f = fee(c, room, feeId);
        if (f == null) return null;
        Map<String, Object> v = HouseArea.roomView(c, room);
        Object last = f.getOrDefault("beginAmount", 0);
        Map<String, Object> log = null;
        for (Map<String, Object> x : c.where("reading", "roomId", room.get("roomId"))) if (same(x.get("feeId"), feeId)) log = x;
        if (log != null) last = log.containsKey("beginValue") ? log.get("beginValue") : log.get("nowValue");
        Map<String, Object> r = m("houseName", v.get("houseName"), "roomId", room.get("roomId"), "roomName", room.get("roomName"),
                "floor", room.get("floor"), "floorName", room.get("floorName"), "customerName", v.get("customerName"), "leaseId", v.get("leaseId"),
                "rentalStatus", v.get("rentalStatus"), "feeId", feeId, "lastValue", last, "nowValue", last, "roomNowValue", last,
                "price", f.get("price"), "floorAmount", f.get("floorAmount"), "times", f.getOrDefault("times", 1), "loss", f.getOrDefault("loss", 0),
                "readingDate", log == null ? "" : log.get("readingDate"));
        if (log != null) r.putAll(m("roomReadingId", log.get("roomReadingId"), "beginValue", log.get("beginValue"), "exChangeDate", log.get("exChangeDate")));
        return r;
    }

    private static List<Object> logs(ApiServer.Call c, String key) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> x : c.where("reading", key)) if (same(x.get("feeId"), c.p.get("feeId"))) r.add(0, view(c, x));
        return r;
    }

    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> x) {
        Map<String, Object> v = new LinkedHashMap<>(x);
        Map<String, Object> room = HouseArea.roomView(c, c.find("room", "roomId", x.get("roomId")));
        for (String k : new String[]{"houseName", "roomName", "floor", "floorName"}) v.put(k, room.get(k));
        for (Map<String, Object> l : c.where("lease", "leaseId", x.get("leaseId"))) v.put("customerName", l.get("customerName"));
        return v;
    }
}
