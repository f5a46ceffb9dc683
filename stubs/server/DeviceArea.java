/*
 * API server stand-in, smart devices. The brands' clouds are not here: the brands are
 * account.json's defaults, a bound brand account "offers" one device per room of the company's
 * houses, and commands (open, close, switch power) are answered as done. Room bindings, custom
 * devices, lock passwords and IC cards are kept.
 */
package server;

import java.util.ArrayList;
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
        s.on(D + "getHouseList_app", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                List<Object> rooms = new ArrayList<>();
                for (Map<String, Object> x : c.where("roomDevice", "houseId", h.get("houseId")))
                    if (same(x.get("customDeviceId"), c.p.get("customDeviceId"))) rooms.add(x);
                if (!rooms.isEmpty()) r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "bindDeviceCount", rooms.size(), "rooms", rooms));
            }
            return r;
        });
        s.on(D + "getDeviceHouse", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) r.add(m("houseUuid", ApiServer.num(h.get("houseId")), "houseTitle", h.get("houseName")));
            return r;
        });
        s.on(D + "getDeviceList", c -> {
            List<Object> list = new ArrayList<>();
            for (Object uuid : c.list("houseUuidArr"))
                for (Map<String, Object> room : c.where("room", "houseId", uuid))
                    list.add(m("deviceUuid", "dev-" + ApiServer.num(room.get("roomId")), "deviceTitle", room.get("roomName") + "设备",
                            "houseUuid", uuid, "selected", 0));
            return m("list", list, "rooms", HouseArea.rooms(c, c.t("room")));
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
        s.on(D + "roomDevices", c -> c.where("roomDevice", "roomId"));
        s.on(D + "delRoomDevice", c -> {
            c.t("roomDevice").removeIf(d -> same(d.get("roomId"), c.p.get("roomId")) && same(d.get("customDeviceId"), c.p.get("customDeviceId")));
            return ok();
        });
        s.on(D + "meterDetail", c -> {
            for (Map<String, Object> d : c.where("roomDevice", "roomId"))
                if (same(d.get("customDeviceId"), c.p.get("customDeviceId"))) {
                    Map<String, Object> v = new LinkedHashMap<>(d);
                    Map<String, Object> room = HouseArea.roomView(c, c.find("room", "roomId"));
                    v.putAll(m("houseName", room.get("houseName"), "roomName", room.get("roomName"), "leases", new ArrayList<>(), "actions", new ArrayList<>()));
                    return m("detail", v);
                }
            throw new ApiServer.Fail(1, "设备不存在");
        });
        ApiServer.Handler lock = c -> m("lockData", "", "lockMac", "", "electricQuantity", 100);
        s.on(D + "ek_getkey", lock);
        s.on(D + "lockDetail", lock);
        s.done(D + "execAction", D + "lock", D + "upload_unLockLog", "sd/meter/interrupt", "sd/meter/electrify", "SmartMeter/Add",
                "SmartMeter/Upd", "SmartMeter/Del", "SmartMeter/Replace", "sd/meter/SaveList");
        s.on(D + "getMeterFees", c -> new ArrayList<>());
        s.on(D + "getLogs", c -> new ArrayList<>());
        s.on(D + "GetLockLog", c -> new ArrayList<>());
        s.on("SmartMeter/GetRoomReading", c -> new ArrayList<>());
        s.on("sd/meter/GetHouseReading", c -> new ArrayList<>());

        ApiServer.Handler passwords = c -> c.where("lockPassword", "roomId");
        s.on(D + "getPasswords", passwords);
        s.on(D + "getLockPasswords", passwords);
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
        ApiServer.Handler upd = c -> {
            Map<String, Object> p = c.find("icCard", "cardId");
            p.putAll(c.params());
            p.put("end", c.str("expireDate"));
            return ok();
        };
        s.on(D + "ic_upd", upd);
        s.on(D + "ic_changePeriod", upd);
        s.on(D + "ic_del", c -> {
            c.t("icCard").remove(c.find("icCard", "cardId"));
            return ok();
        });
    }
}
