/*
 * API server stand-in, houses and rooms: houses with floors and rooms, room details and status,
 * reservations, and the settings they use (layouts, equipment, fee templates, income and expense
 * types, receipt paths). A new company starts with account.json's "defaults" (system settings).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class HouseArea {

    private HouseArea() {
    }

    static void register(ApiServer s) {
        s.on("house/checkByAddHouse", c -> {
            if (!c.where("house", "houseName").isEmpty()) throw new ApiServer.Fail(1, "房产名称已存在");
            return ok();
        });
        s.on("house/room/getRoomLeftCount", c -> m("leftCount", Math.max(0, 500 - c.t("room").size())));
        s.on("house/addHouse", c -> {
            Map<String, Object> h = c.params();
            List<Map<String, Object>> floors = c.list("floors");
            h.remove("floors");
            h.put("floors", new ArrayList<>());
            c.insert("house", "houseId", h);
            for (Map<String, Object> f : floors) addFloor(c, h, f.get("floor"), f.get("floorName"), (List<Map<String, Object>>) f.get("rooms"));
            return m("houseId", h.get("houseId"));
        });
        s.on("house/room/addFloorRooms", c -> {
            addFloor(c, c.find("house", "houseId"), c.p.get("floor"), c.p.get("floorName"), c.list("rooms"));
            return ok();
        });
        s.on("house/room/addRoom", c -> {
            Map<String, Object> h = c.find("house", "houseId");
            Map<String, Object> r = c.params();
            List<Object> images = new ArrayList<>();
            for (Object url : c.list("images")) images.add(m("imageId", c.s.newId(), "url", url));
            r.put("images", images);
            addRoom(c, h, r);
            return m("roomId", r.get("roomId"));
        });
        s.on("house/getList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house"))
                if (c.d("manageType") < 0 || same(h.get("manageType"), c.p.get("manageType"))) r.add(houseView(c, h));
            return m("data", r);
        });
        s.on("house/getFloor", c -> {
            Map<String, Object> h = c.find("house", "houseId");
            return m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "prefixed", h.get("prefixed"),
                    "suffix", h.get("suffix"), "manageType", h.get("manageType"), "floors", h.get("floors"));
        });
        s.on("house/getHouseStatistics", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                Map<String, Object> v = houseView(c, h);
                int count = 0, idle = 0;
                double area = 0, idleArea = 0;
                for (Map<String, Object> room : c.where("room", "houseId", h.get("houseId"))) {
                    if (!filtered(c, room)) continue;
                    double a = ((Number) room.getOrDefault("area", 0)).doubleValue();
                    count++;
                    area += a;
                    if (LeaseArea.current(c, room.get("roomId")) == null) {
                        idle++;
                        idleArea += a;
                    }
                }
                v.put("roomCount", count);
                v.put("idleRoomCount", idle);
                v.put("rentalRoomCount", count - idle);
                v.put("currCount", count);
                v.put("areaCount", area);
                v.put("idleRoomArea", idleArea);
                v.put("rentalRoomArea", area - idleArea);
                r.add(v);
            }
            return r;
        });
        s.on("house/getHouseRooms", c -> m("rooms", rooms(c, c.where("room", "houseId"))));
        s.on("house/room/getRooms", c -> rooms(c, c.where("room", "houseId")));
        s.on("house/getHouseRoomsBasic", c -> m("manageType", c.find("house", "houseId").get("manageType"),
                "roomList", rooms(c, c.where("room", "houseId"))));
        s.on("house/room/search", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> room : c.t("room")) {
                Map<String, Object> v = roomView(c, room);
                if ((v.get("houseName") + "-" + v.get("roomName") + v.get("customerName")).contains(c.str("keywords"))) r.add(v);
            }
            return m("list", c.page(r));
        });
        s.on("house/room/getRoomInfo", c -> roomView(c, c.find("room", "roomId")));
        s.on("house/room/getRoomStatistics", c -> roomView(c, c.find("room", "roomId")));
        s.on("house/room/updRoomInfo", c -> {
            Map<String, Object> r = c.find("room", "roomId");
            List<Map<String, Object>> images = c.list("images");
            Map<String, Object> p = c.params();
            p.remove("images");
            if (p.containsKey("name")) p.put("roomName", p.remove("name"));
            r.putAll(p);
            List<Object> kept = new ArrayList<>();
            for (Map<String, Object> i : images) {
                if ("del".equals(i.get("status"))) continue;
                kept.add(m("imageId", same(i.get("imageId"), 0) ? c.s.newId() : i.get("imageId"), "url", i.get("url")));
            }
            r.put("images", kept);
            return ok();
        });
        s.on("house/room/updRoomFees", c -> {
            Map<String, Object> r = c.find("room", "roomId");
            Map<String, Object> p = c.params();
            if (p.get("room") instanceof Map) r.putAll((Map<String, Object>) p.remove("room"));
            List<Map<String, Object>> items = c.list("feeItems");
            p.remove("feeItems");
            r.putAll(p);
            List<Map<String, Object>> fees = (List<Map<String, Object>>) r.get("fees");
            for (Map<String, Object> i : items) {
                fees.removeIf(f -> same(f.get("feeId"), i.get("id")));
                if (!"del".equals(i.get("status"))) fees.add(m("feeId", i.get("id"), "price", i.get("price"), "floorAmount", i.get("floorAmount")));
            }
            Map<String, Object> lease = LeaseArea.current(c, r.get("roomId"));
            if (lease != null && c.p.get("room") instanceof Map) { // a let room's fee list: its lease in force keeps the same
                lease.putAll((Map<String, Object>) c.p.get("room"));
                lease.put("fees", r.get("fees"));
            }
            return ok();
        });
        s.on("house/room/updRoomEquipments", c -> {
            c.find("room", "roomId").put("equipments", c.list("equipments"));
            return ok();
        });
        s.on("house/room/delRoom", c -> {
            Map<String, Object> r = c.find("room", "roomId");
            if (LeaseArea.current(c, r.get("roomId")) != null) throw new ApiServer.Fail(1, "房间已出租，不能删除");
            c.t("room").remove(r);
            return ok();
        });
        s.on("house/room/updRoomStatus", c -> {
            Map<String, Object> r = c.find("room", "roomId");
            r.putAll(c.params());
            String b = c.str("noCheckinBeginDate"), e = c.str("noCheckinEndDate"), t = ApiServer.today();
            int status = !b.isEmpty() && b.compareTo(t) <= 0 && (e.isEmpty() || e.compareTo(t) >= 0) ? 1 : 0;
            r.put("noCheckinStatus", status);
            return m("noCheckinStatus", status);
        });

        s.on("house/room/reservation", c -> {
            Map<String, Object> room = c.find("room", "roomId");
            if (reserve(c, room.get("roomId")) != null) throw new ApiServer.Fail(1, "该房间已被预定");
            Map<String, Object> r = c.params();
            r.put("reserveStatus", 0);
            r.put("createTime", ApiServer.now());
            r.put("postUserName", c.user.get("realName"));
            c.insert("reserve", "reserveId", r);
            r.put("billNo", "YD" + ApiServer.num(r.get("reserveId")));
            return m("reserveId", r.get("reserveId"));
        });
        s.on("house/room/getReserveList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> x : c.t("reserve"))
                if (same(x.get("reserveStatus"), 0) == same(c.p.get("pageType"), 0)) r.add(0, reserveView(c, x));
            return m("count", r.size(), "list", c.page(r));
        });
        s.on("house/room/getReserveDetail", c -> {
            Map<String, Object> x = c.d("reserveId") > 0 ? c.find("reserve", "reserveId") : reserve(c, c.p.get("roomId"));
            if (x == null) throw new ApiServer.Fail(1, "预定不存在");
            return reserveView(c, x);
        });
        s.on("house/room/updRoomReserve", c -> {
            c.find("reserve", "reserveId").put("remark", c.str("remark"));
            return ok();
        });
        s.on("house/room/cancelReserve", c -> {
            Map<String, Object> x = c.find("reserve", "reserveId");
            x.putAll(c.params());
            x.put("reserveStatus", 2);
            return ok();
        });

        // settings: {"data":[...]} lists with add/upd/del by id
        crud(s, "setting/getRoomLayout", "layout", "layoutId", "RoomLayout");
        // a type-0 layout (普通户型) is named from its counts, e.g. 3室2厅2卫
        for (String path : new String[]{"setting/addRoomLayout", "setting/updRoomLayout"}) {
            ApiServer.Handler save = s.route(path);
            s.on(path, c -> {
                if (same(c.p.get("type"), 0))
                    c.p.put("layoutName", c.str("bedroom") + "室" + c.str("livingroom") + "厅" + c.str("toilets") + "卫");
                return save.handle(c);
            });
        }
        crud(s, "setting/getReceiptPath", "receiptPath", "receiptPathId", "ReceiptPath");
        crud(s, "setting/getFeeTemp", "feeTemp", "feeId", "FeeTemp");
        crud(s, "setting/getEquipment_SystemSet", "equipment", "equipmentId", "Equipment");
        s.on("setting/getEquipment", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> e : c.t("equipment")) if (!same(e.get("systemData"), 2)) r.add(e);
            return m("data", r);
        });
        s.on("setting/enableEquipment", c -> {
            Map<String, Object> e = c.find("equipment", "equipmentId");
            e.put("systemData", same(e.get("systemData"), 1) ? 2 : 1);
            return ok();
        });
        s.on("setting/getFeeTempByRoom", c -> {
            // each template with the room's own values; roomFeeId -1 marks one the room has not
            List<Map<String, Object>> own = c.d("roomId") > 0 ? (List<Map<String, Object>>) c.find("room", "roomId").get("fees") : new ArrayList<>();
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> t : c.t("feeTemp")) {
                Map<String, Object> v = new LinkedHashMap<>(t);
                v.put("roomFeeId", -1);
                for (Map<String, Object> f : own)
                    if (same(f.get("feeId"), t.get("feeId"))) {
                        v.putAll(f);
                        v.put("roomFeeId", t.get("feeId"));
                        v.put("nowValue", MeterArea.reading(c, c.find("room", "roomId"), f.get("feeId")).get("lastValue")); // a new lease's start reading
                    }
                r.add(v);
            }
            return r;
        });
        tree(s, "Income", "income", "childs");
        tree(s, "Expenses", "expenses", "children");
    }

    /** One list endpoint and its add/upd/del siblings, e.g. setting/addRoomLayout. */
    private static void crud(ApiServer s, String get, String table, String idKey, String name) {
        s.on(get, c -> m("data", c.t(table)));
        s.on("setting/add" + name, c -> m(idKey, c.insert(table, idKey, c.params()).get(idKey)));
        s.on("setting/upd" + name, c -> {
            c.find(table, idKey).putAll(c.params());
            return ok();
        });
        s.on("setting/del" + name, c -> {
            c.t(table).remove(c.find(table, idKey));
            return ok();
        });
    }

    /** Income or expense types: a two-level tree by parentId, the children under childKey. */
    private static void tree(ApiServer s, String name, String prefix, String childKey) {
        String table = prefix + "Type", idKey = prefix + "Id";
        ApiServer.Handler get = c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> t : c.t(table))
                if (same(t.get("parentId"), 0)) {
                    Map<String, Object> v = new LinkedHashMap<>(t);
                    v.put(childKey, c.where(table, "parentId", t.get(idKey)));
                    r.add(v);
                }
            return m("data", r);
        };
        s.on("setting/get" + name + "Type", get);
        s.on("setting/get" + name + "Type_SystemSet", get);
        s.on("setting/add" + name + "Type", c -> m(idKey, c.insert(table, idKey, c.params()).get(idKey)));
        s.on("setting/upd" + name + "Type", c -> {
            c.find(table, idKey).putAll(c.params());
            return ok();
        });
        s.on("setting/del" + name + "Type", c -> {
            Map<String, Object> t = c.find(table, idKey);
            c.t(table).removeIf(x -> x == t || same(x.get("parentId"), t.get(idKey)));
            return ok();
        });
    }

    @SuppressWarnings("unchecked")
    private static void addFloor(ApiServer.Call c, Map<String, Object> h, Object floor, Object floorName, List<Map<String, Object>> rooms) {
        List<Object> floors = (List<Object>) h.get("floors");
        if (floors.stream().noneMatch(f -> same(f, floor))) floors.add(floor);
        for (Map<String, Object> r : rooms) {
            Map<String, Object> room = new LinkedHashMap<>(r);
            room.put("floor", floor);
            room.put("floorName", floorName);
            room.put("images", new ArrayList<>());
            addRoom(c, h, room);
        }
    }

    @SuppressWarnings("unchecked")
    private static void addRoom(ApiServer.Call c, Map<String, Object> h, Map<String, Object> r) {
        if (r.containsKey("name")) r.put("roomName", r.remove("name"));
        r.put("houseId", h.get("houseId"));
        for (String k : new String[]{"remodelStatus", "dirtyStatus", "noRenewStatus", "noCheckinStatus"}) r.putIfAbsent(k, 0);
        List<Object> floors = (List<Object>) h.get("floors");
        if (floors.stream().noneMatch(f -> same(f, r.get("floor")))) floors.add(r.get("floor"));
        c.insert("room", "roomId", r);
    }

    /** Whether a room passes the room list's filter: each status flag sent as 1, the reservation and the layouts. */
    private static boolean filtered(ApiServer.Call c, Map<String, Object> room) {
        for (String k : new String[]{"dirtyStatus", "remodelStatus", "noCheckinStatus", "noRenewStatus"})
            if (c.d(k) == 1 && !same(room.get(k), 1)) return false;
        if (c.d("reserve") == 1 && reserve(c, room.get("roomId")) == null) return false;
        List<Object> layouts = c.list("layoutIds");
        return layouts.isEmpty() || layouts.stream().anyMatch(l -> same(l, room.get("layoutId")));
    }

    private static Map<String, Object> houseView(ApiServer.Call c, Map<String, Object> h) {
        int rooms = 0, idle = 0;
        for (Map<String, Object> room : c.where("room", "houseId", h.get("houseId"))) {
            rooms++;
            if (LeaseArea.current(c, room.get("roomId")) == null) idle++;
        }
        Map<String, Object> v = new LinkedHashMap<>(h);
        v.put("roomCount", rooms);
        v.put("count", rooms);
        v.put("idleRoomCount", idle);
        v.put("hasOwner", c.where("ownerLease", "houseId", h.get("houseId")).isEmpty() ? 0 : 1);
        return v;
    }

    static List<Object> rooms(ApiServer.Call c, List<Map<String, Object>> rows) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> room : rows) r.add(roomView(c, room));
        return r;
    }

    /** A room as the app reads it (RoomInfo / GetRoomInfo): the stored room plus names and lease state. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> roomView(ApiServer.Call c, Map<String, Object> room) {
        Map<String, Object> v = new LinkedHashMap<>(room);
        Map<String, Object> h = c.find("house", "houseId", room.get("houseId"));
        v.put("houseName", h.get("houseName"));
        v.put("manageType", h.get("manageType"));
        v.put("managerType", h.get("manageType"));
        v.put("prefixed", h.get("prefixed"));
        v.put("suffix", h.get("suffix"));
        for (Map<String, Object> l : c.where("layout", "layoutId", room.get("layoutId"))) {
            for (String k : new String[]{"layoutName", "bedroom", "livingroom", "toilets"}) v.put(k, l.get(k));
        }
        List<Object> fees = new ArrayList<>();
        for (Map<String, Object> f : (List<Map<String, Object>>) room.getOrDefault("fees", new ArrayList<>())) fees.add(fee(c, f));
        v.put("fees", fees);
        List<Object> equipments = new ArrayList<>();
        for (Map<String, Object> e : (List<Map<String, Object>>) room.getOrDefault("equipments", new ArrayList<>())) equipments.add(equipment(c, e));
        v.put("equipments", equipments);
        Map<String, Object> lease = LeaseArea.current(c, room.get("roomId"));
        v.put("rentalStatus", lease == null ? 0 : 1);
        Map<String, Object> reserve = reserve(c, room.get("roomId"));
        v.put("reserveStatus", reserve == null ? 0 : 1);
        if (reserve != null) v.put("customerName", reserve.get("customerName"));
        int unpaid = 0;
        if (lease != null) {
            v.put("lease", LeaseArea.leaseView(c, lease));
            for (String k : new String[]{"leaseId", "customerId", "customerName", "leaseStatus", "wxBind"}) v.put(k, lease.get(k));
            for (Map<String, Object> b : c.where("bill", "leaseId", lease.get("leaseId"))) if (!same(b.get("payStatus"), 1)) unpaid++;
        }
        v.put("uncollectedBill", unpaid);
        v.put("billStatus", unpaid > 0 ? 1 : 0);
        v.put("hasBill", unpaid > 0 ? 1 : 0);
        return v;
    }

    /** A fee as sent (feeId, price ...) with its template's name, type and unit. */
    static Map<String, Object> fee(ApiServer.Call c, Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map<String, Object> t : c.where("feeTemp", "feeId", f.get("feeId"))) v.putAll(t);
        v.putAll(f);
        return v;
    }

    static Map<String, Object> equipment(ApiServer.Call c, Map<String, Object> e) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map<String, Object> t : c.where("equipment", "equipmentId", e.get("equipmentId"))) v.putAll(t);
        v.putAll(e);
        return v;
    }

    /** The room's reservation still waiting for check-in, or null. */
    static Map<String, Object> reserve(ApiServer.Call c, Object roomId) {
        for (Map<String, Object> x : c.where("reserve", "roomId", roomId)) if (same(x.get("reserveStatus"), 0)) return x;
        return null;
    }

    private static Map<String, Object> reserveView(ApiServer.Call c, Map<String, Object> x) {
        Map<String, Object> v = new LinkedHashMap<>(x);
        Map<String, Object> room = c.find("room", "roomId", x.get("roomId"));
        v.put("roomName", room.get("roomName"));
        v.put("houseId", room.get("houseId"));
        v.put("houseName", c.find("house", "houseId", room.get("houseId")).get("houseName"));
        v.put("receiptPathName", pathName(c, x.get("receiptPathId")));
        v.put("returnReceiptPathName", pathName(c, x.get("returnReceiptPathId")));
        v.put("expired", String.valueOf(x.get("checkInDate")).compareTo(ApiServer.today()) < 0 ? 1 : 0);
        v.put("leaseBeginDate", x.get("checkInDate"));
        return v;
    }

    static Object pathName(ApiServer.Call c, Object receiptPathId) {
        for (Map<String, Object> p : c.where("receiptPath", "receiptPathId", receiptPathId)) return p.get("receiptPathName");
        return "";
    }
}
