package com.dravolio.enterprise.service;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.common.Config;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Preconditions that belong to other jobs (a house with rooms, a lease), made through the
 * stand-in's own endpoints with the logged-in token, so the rows have the shape it stores.
 */
final class Seed {

    private Seed() {
    }

    /** Posts one call as the app does and returns its reply. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String path, String json) {
        try {
            // Every call carries the logged-in token, so the rows belong to the account the app
            // uses.
            JSONObject p = new JSONObject(json).put("token", Config.getToken());
            HttpURLConnection http = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                // The body is one form field, paramsJSON, holding the URL-encoded JSON.
                out.write(("paramsJSON=" + URLEncoder.encode(p.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                in.transferTo(body);
            }
            Map<String, Object> reply = new Gson().fromJson(body.toString("UTF-8"), Map.class);
            // Only a numeric, non-zero errCode fails. A reply without errCode passes as it is.
            if (reply.get("errCode") instanceof Number && ((Number) reply.get("errCode")).intValue() != 0) {
                throw new AssertionError(path + ": " + reply.get("errMsg"));
            }
            return reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A concentrated house with one floor of rooms; returns the house id. */
    static int house(String name, String... rooms) {
        StringBuilder r = new StringBuilder();
        for (String room : rooms) {
            // Every room gets area 20 and rent 1500 on floor 1. For "101", "102" this gives two
            // room objects joined by one comma.
            r.append(r.length() > 0 ? "," : "").append("{\"name\":\"").append(room).append("\",\"area\":20,\"rent\":1500}");
        }
        return id(call("house/addHouse", "{\"houseName\":\"" + name + "\",\"manageType\":0,\"province\":\"广东省\",\"city\":\"深圳市\","
                + "\"county\":\"南山区\",\"address\":\"科技园1号\",\"floors\":[{\"floor\":1,\"floorName\":\"1层\",\"rooms\":[" + r + "]}]}"),
                "houseId");
    }

    /** The id of a room of the stand-in, by name. */
    static int room(String name) {
        // The first room with that name wins across all houses, so room names should differ within
        // a test.
        for (Map<String, Object> room : AppDriver.server().table("room")) {
            if (name.equals(room.get("roomName"))) {
                return ((Number) room.get("roomId")).intValue();
            }
        }
        throw new AssertionError("no room " + name);
    }

    /** A lease in force for the room from the first of this month, a year, monthly rent 1500 and deposit 1500. */
    static int lease(int roomId, String customer, String phone) {
        // The lease begins on the first of this month and ends the day before the same first a
        // year later, so it covers twelve whole months.
        String begin = java.time.LocalDate.now().withDayOfMonth(1).toString();
        String end = java.time.LocalDate.now().withDayOfMonth(1).plusYears(1).minusDays(1).toString();
        return id(call("house/room/lease/addLease", "{\"addPath\":\"page\",\"roomId\":" + roomId + ",\"customerName\":\"" + customer
                + "\",\"phone\":\"" + phone + "\",\"cardNo\":\"44030519900101123X\",\"lease\":{\"leaseBeginDate\":\"" + begin
                + "\",\"leaseEndDate\":\"" + end + "\",\"rent\":1500,\"deposit\":1500,\"depositNum\":1,\"rentNum\":1,"
                + "\"settlementCycle\":1,\"settlementUnit\":2},\"fees\":[],\"equipments\":[]}"), "leaseId");
    }

    static int id(Map<String, Object> reply, String key) {
        // Gson reads JSON numbers as Double, so ids go through Number.
        return ((Number) reply.get(key)).intValue();
    }
}
