/*
 * API server stand-in, smart devices. The brands' clouds are not here: the brands are
 * account.json's defaults, a bound brand account "offers" one device per room of the company's
 * houses (and its locks as a device of their own), and commands (open, close, switch power) are
 * answered as done. Room bindings, custom devices, lock passwords, IC cards and uploaded lock logs are kept.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class DeviceArea {

    private DeviceArea() {
    }

    private static final String D = "smartDevice/";

    @SuppressWarnings("unchecked")
    static void register(ApiServer s) {
        s.on(D + "getBrandList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> b : c.t("smartBrand")) {
                Map<String, Object> v = new LinkedHashMap<>(b);
                v.put("bind", 0);
                for (Map<String, Object> a : c.where("brandAccount", "brandId", b.get("brandId"))) v.putAll(a);
                List<Object> devices = new ArrayList<>();
                for (Map<String, Object> d : c.where("customDevice", "brandId", b.get("brandId"))) {
                    Map<String, Object> dv = new LinkedHashMap<>(d);
                    dv.put("bindCount", c.where("roomDevice", "customDeviceId", d.get("customDeviceId")).size());
                    List<Object> fees = new ArrayList<>();
                    for (Map<String, Object> f : (List<Map<String, Object>>) d.getOrDefault("fees", new ArrayList<>())) fees.add(HouseArea.fee(c, f));
                    dv.put("fees", fees);
                    devices.add(dv);
                }
                v.put("deviceList", devices);
                r.add(v);
            }
            return r;
        });
        s.on(D + "bindAccount", c -> {
            c.t("brandAccount").removeIf(a -> same(a.get("brandId"), c.p.get("brandId")));
            Map<String, Object> a = c.params();
            a.put("bind", 1);
            c.t("brandAccount").add(a);
            // The brand's locks come with the account, as a device of its own (no fees to bind).
            for (Map<String, Object> b : c.where("smartBrand", "brandId"))
                for (Map<String, Object> t : (List<Map<String, Object>>) b.get("brandDevice"))
                    if ("lock".equals(t.get("deviceType")) && c.where("customDevice", "brandId").stream().noneMatch(d -> "lock".equals(d.get("deviceType"))))
                        c.insert("customDevice", "customDeviceId", m("brandId", b.get("brandId"), "customDeviceName", t.get("deviceName"),
                                "deviceName", t.get("deviceName"), "deviceType", "lock", "fees", new ArrayList<>()));
            return ok();
        });
        s.on(D + "delAccount", c -> {
            c.t("brandAccount").removeIf(a -> same(a.get("brandId"), c.p.get("brandId")));
            return ok();
        });
        s.on(D + "bindCustomDevice", c -> {
            Map<String, Object> d = null;
            for (Map<String, Object> x : c.where("customDevice", "customDeviceId")) d = x;
            if (d == null) d = c.insert("customDevice", "customDeviceId", c.params());
            else d.putAll(c.params());
            return m("customDeviceId", d.get("customDeviceId"));
        });
        s.on(D + "delCustomDevice", c -> {
            c.t("customDevice").remove(c.find("customDevice", "customDeviceId"));
            c.t("roomDevice").removeIf(x -> same(x.get("customDeviceId"), c.p.get("customDeviceId")));
            return ok();
        });
        // Every house, with its rooms that hold the custom device (as the room's deviceList).
        s.on(D + "getHouseList_app", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                List<Object> rooms = new ArrayList<>();
                for (Map<String, Object> room : c.where("room", "houseId", h.get("houseId"))) {
                    List<Object> devices = new ArrayList<>();
                    for (Map<String, Object> x : c.where("roomDevice", "roomId", room.get("roomId")))
                        if (same(x.get("customDeviceId"), c.p.get("customDeviceId"))) devices.add(x);
                    if (!devices.isEmpty()) rooms.add(m("roomId", room.get("roomId"), "roomName", room.get("roomName"), "deviceList", devices));
                }
                r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "bindDeviceCount", rooms.size(), "rooms", rooms));
            }
            return r;
        });
        // The brand account's houses are the company's, the chosen one selected.
        s.on(D + "getDeviceHouse", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house"))
                r.add(m("houseUuid", ApiServer.num(h.get("houseId")), "houseTitle", h.get("houseName"), "selected", same(h.get("houseId"), c.p.get("houseId")) ? 1 : 0));
            return r;
        });
        // The account's devices of the chosen houses (one per room, titled with the room name) and the rooms of the house to bind.
        s.on(D + "getDeviceList", c -> {
            List<Object> list = new ArrayList<>(), rooms = new ArrayList<>();
            String name = "";
            for (Map<String, Object> d : c.where("customDevice", "customDeviceId")) name = String.valueOf(d.get("customDeviceName"));
            for (Object uuid : c.list("houseUuidArr"))
                for (Map<String, Object> room : c.where("room", "houseId", uuid))
                    list.add(m("deviceUuid", "dev-" + c.str("customDeviceId") + "-" + ApiServer.num(room.get("roomId")), "deviceTitle", room.get("roomName") + name));
            for (Map<String, Object> room : c.where("room", "houseId")) {
                Map<String, Object> v = m("roomId", room.get("roomId"), "roomName", room.get("roomName"));
                for (Map<String, Object> x : c.where("roomDevice", "roomId", room.get("roomId")))
                    if (same(x.get("customDeviceId"), c.p.get("customDeviceId"))) v.putAll(m("deviceUuid", x.get("deviceUuid"), "deviceTitle", x.get("deviceTitle")));
                rooms.add(v);
            }
            return m("list", list, "rooms", rooms);
        });
        ApiServer.Handler bind = c -> {
            List<Map<String, Object>> rooms = c.p.containsKey("room") ? new ArrayList<>() : c.list("rooms");
            if (c.p.get("room") instanceof Map) rooms.add((Map<String, Object>) c.p.get("room"));
            for (Map<String, Object> x : rooms) {
                Map<String, Object> room = c.find("room", "roomId", x.get("roomId"));
                c.t("roomDevice").removeIf(d -> same(d.get("roomId"), x.get("roomId")) && same(d.get("customDeviceId"), c.p.get("customDeviceId")));
                Map<String, Object> d = new LinkedHashMap<>(x);
                d.putAll(m("houseId", room.get("houseId"), "brandId", c.p.get("brandId"), "customDeviceId", c.p.get("customDeviceId")));
                for (Map<String, Object> cd : c.where("customDevice", "customDeviceId", c.p.get("customDeviceId")))
                    d.putAll(m("customDeviceName", cd.get("customDeviceName"), "deviceType", cd.get("deviceType")));
                c.t("roomDevice").add(d);
            }
            return ok();
        };
        s.on(D + "bindRoom", bind);
        s.on(D + "bindSingleRoom", bind);
        s.on(D + "roomDevices", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> d : c.where("roomDevice", "roomId")) r.add(view(c, d));
            return r;
        });
        s.on(D + "delRoomDevice", c -> {
            c.t("roomDevice").removeIf(d -> same(d.get("roomId"), c.p.get("roomId")) && same(d.get("customDeviceId"), c.p.get("customDeviceId")));
            return ok();
        });
        s.on(D + "meterDetail", c -> {
            for (Map<String, Object> d : c.where("roomDevice", "roomId"))
                if (same(d.get("customDeviceId"), c.p.get("customDeviceId"))) {
                    Map<String, Object> v = view(c, d);
                    Map<String, Object> room = HouseArea.roomView(c, c.find("room", "roomId"));
                    v.putAll(m("houseName", room.get("houseName"), "roomName", room.get("roomName")));
                    return m("detail", v);
                }
            throw new ApiServer.Fail(1, "设备不存在");
        });
        ApiServer.Handler lock = c -> m("lockData", "", "lockMac", "", "electricQuantity", 100);
        s.on(D + "ek_getkey", lock);
        s.on(D + "lockDetail", lock);
        s.done(D + "execAction", D + "lock");
        // the lock's own records, read by the app over Bluetooth after it opened the lock: kept per lock (room and brand), newest first
        s.on(D + "upload_unLockLog", c -> {
            for (Map<String, Object> r : c.<Map<String, Object>>list("records")) {
                Map<String, Object> log = new LinkedHashMap<>(r);
                Object at = r.get("operateDate");
                log.putAll(m("brandId", c.p.get("brandId"), "roomId", c.p.get("roomId"), "source_name", c.user.get("realName"),
                        "lock_time", at instanceof Number ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) at).longValue())) : ApiServer.now(),
                        "eventDesc", "开锁", "sourceDesc", "蓝牙"));
                c.t("lockLog").add(0, log);
            }
            return ok();
        });
        s.on(D + "GetLockLog", c -> {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> l : c.where("lockLog", "roomId")) if (same(l.get("brandId"), c.p.get("brandId"))) logs.add(l);
            int n = (int) c.d("pageSize"), i = (int) Math.max(1, c.d("pageIndex"));
            return n <= 0 ? logs : logs.subList(Math.min(logs.size(), (i - 1) * n), Math.min(logs.size(), i * n));
        });

        s.on(D + "getLockPasswords", c -> c.where("lockPassword", "roomId"));
        s.on(D + "addPassword", c -> {
            Map<String, Object> p = c.params();
            String pwd = c.str("password").isEmpty() ? String.format("%06d", (int) (Math.random() * 1000000)) : c.str("password");
            p.putAll(m("pwd", pwd, "password", pwd, "begin", ApiServer.now().substring(0, 16), "end", c.str("expireDate"),
                    "status", c.str("expireDate").isEmpty() ? "永久密码" : "时效密码", "state", "生效中"));
            c.insert("lockPassword", "id", p);
            return m("id", p.get("id"), "password", pwd);
        });
        s.on(D + "updPassword", c -> {
            Map<String, Object> p = c.find("lockPassword", "id");
            p.putAll(c.params());
            p.put("pwd", p.get("password"));
            return ok();
        });
        s.on(D + "delPassword", c -> {
            c.t("lockPassword").remove(c.find("lockPassword", "id"));
            return ok();
        });
        s.on(D + "frozenPassword", c -> {
            c.find("lockPassword", "id").put("state", same(c.p.get("path"), 1) ? "已冻结" : "生效中");
            return ok();
        });
        s.on(D + "ic_list", c -> c.where("icCard", "roomId"));
        s.on(D + "ic_add", c -> {
            Map<String, Object> p = c.params();
            p.putAll(m("nickName", c.str("cardName"), "begin", ApiServer.now().substring(0, 16), "end", c.str("expireDate")));
            return m("cardId", c.insert("icCard", "cardId", p).get("cardId"));
        });
        s.on(D + "ic_upd", c -> {
            Map<String, Object> p = c.find("icCard", "cardId");
            p.putAll(c.params());
            p.put("end", c.str("expireDate"));
            return ok();
        });
        s.on(D + "ic_del", c -> {
            c.t("icCard").remove(c.find("icCard", "cardId"));
            return ok();
        });
    }

    /** A room's device as the app reads it (RoomDevice, SmartDevice): brand and fee names, the tenant paying the fee, its commands. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> d) {
        Map<String, Object> v = new LinkedHashMap<>(d);
        for (Map<String, Object> b : c.where("smartBrand", "brandId", d.get("brandId"))) v.put("brandName", b.get("brandName"));
        String fee = "";
        for (Map<String, Object> cd : c.where("customDevice", "customDeviceId", d.get("customDeviceId")))
            for (Map<String, Object> f : (List<Map<String, Object>>) cd.getOrDefault("fees", new ArrayList<>())) fee = String.valueOf(HouseArea.fee(c, f).get("feeName"));
        v.put("feeName", fee);
        List<Object> leases = new ArrayList<>();
        Map<String, Object> l = LeaseArea.current(c, d.get("roomId"));
        if (l != null && !fee.isEmpty()) leases.add(m("customerName", l.get("customerName"), "feeName", fee));
        v.put("leases", leases);
        boolean lock = "lock".equals(d.get("deviceType"));
        v.put("canMeter", lock ? 0 : 1);
        v.put("actions", lock ? new ArrayList<>() : List.of(m("name", "断电", "value", "off"), m("name", "通电", "value", "on")));
        return v;
    }
}
