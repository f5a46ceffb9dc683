/*
 * API server stand-in, account and main screen: login and company choice, trial, password and
 * phone, upload keys, home statistics, calc and hide settings, messages, version, feedback.
 * Verification codes are not sent: the code is account.json's "verifyCode".
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class UserArea {

    private UserArea() {
    }

    static void register(ApiServer s) {
        s.on("users/login", c -> login(s, c));
        s.on("users/trialAccount", c -> {
            String phone = c.str("phone");
            for (Map<String, Object> u : s.users)
                if (same(u.get("mobileNumber"), phone)) {
                    if (!same(u.get("trial"), 1)) throw new ApiServer.Fail(1, "该手机号已注册，请直接登录");
                    return m("loginName", phone, "password", u.get("password"));
                }
            String pwd = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> u = m("mobileNumber", phone, "password", pwd, "realName", phone, "trial", 1, "userType", 1,
                    "companyId", s.newId(), "companyName", "试用公司", "companyIconUrl", "", "iconUrl", "",
                    "verifyCode", s.users.get(0).get("verifyCode"), "permissions", new ArrayList<>());
            u.put("userId", s.newId());
            s.users.add(u);
            return m("loginName", phone, "password", pwd);
        });
        s.on("users/sendcode", c -> {
            if (same(c.p.get("path"), 1) && mine(s, c.str("account"), c.p.get("userType")).isEmpty())
                throw new ApiServer.Fail(1, "账号不存在");
            return ok();
        });
        s.on("users/checkcode", c -> {
            code(s, c);
            if (same(c.p.get("path"), 1)) {
                List<Map<String, Object>> accounts = new ArrayList<>();
                for (Map<String, Object> u : mine(s, c.str("account"), c.p.get("userType")))
                    accounts.add(m("userId", u.get("userId"), "companyId", u.get("companyId"), "companyName", u.get("companyName")));
                if (accounts.isEmpty()) throw new ApiServer.Fail(1, "账号不存在");
                return m("mainAccounts", accounts);
            }
            // path 2: the logged-in user's phone changes to the checked one
            if (c.user == null) throw new ApiServer.Fail(1005, "登录已失效，请重新登录");
            if (!mine(s, c.str("account"), null).isEmpty()) throw new ApiServer.Fail(1, "该手机号已被使用");
            for (Map<String, Object> u : mine(s, (String) c.user.get("mobileNumber"), null)) u.put("mobileNumber", c.str("account"));
            return ok();
        });
        s.on("users/setpwd", c -> {
            code(s, c);
            List<Object> ids = c.list("userIds");
            for (Map<String, Object> u : mine(s, c.str("account"), null))
                if (!c.str("password").isEmpty() && (same(c.p.get("userType"), 2) || ids.stream().anyMatch(i -> same(i, u.get("userId")))))
                    u.put("password", c.str("password"));
            return ok();
        });
        s.on("users/updpwd", c -> {
            if (!password(c.str("oldpwd"), (String) c.user.get("password"))) throw new ApiServer.Fail(1, "原密码错误");
            for (Map<String, Object> u : mine(s, (String) c.user.get("mobileNumber"), null)) u.put("password", c.str("newpwd"));
            return ok();
        });
        s.on("users/logout", c -> {
            s.sessions.remove(c.str("token"));
            return ok();
        });
        s.on("users/updPushToken", c -> {
            c.user.put("pushToken", c.str("pushToken"));
            return ok();
        });
        s.on("users/setIcon", c -> {
            c.user.put("iconUrl", c.str("iconUrl"));
            return ok();
        });
        s.on("users/getCompanyInfo", c -> m("companyId", c.user.get("companyId"), "companyName", c.user.get("companyName"),
                "companyIconUrl", c.user.get("companyIconUrl")));
        s.on("users/sts", c -> {
            long t = System.currentTimeMillis() / 1000;
            return m("startTime", t, "expiredTime", t + 7200, "expiration", ApiServer.now().substring(0, 11) + "23:59:59",
                    "credentials", m("sessionToken", "local", "tmpSecretId", "local", "tmpSecretKey", "local"));
        });
        s.on("users/getQcloudSign", c -> m("sign", "local"));
        s.on("house/getHomeStatistics", c -> statistics(c));
        s.on("setting/getCalcSet", c -> calcSet(c));
        s.on("setting/getHideMeter", c -> setting(c, "hideMeter", m("hidePrice", new ArrayList<>(), "hideNumber", new ArrayList<>())));
        s.on("setting/updHideMeter", c -> {
            Map<String, Object> h = setting(c, "hideMeter", m());
            h.put("hidePrice", c.list("hidePrice"));
            h.put("hideNumber", c.list("hideNumber"));
            return ok();
        });
        s.on("message/getMessageCategory", c -> {
            String[] names = {"账单提醒", "租客缴费", "报修申请", "退租申请", "续租申请", "换房申请", "系统通知"};
            List<Object> r = new ArrayList<>();
            for (int i = 0; i < names.length; i++) r.add(m("categoryType", i, "categoryName", names[i]));
            return r;
        });
        s.on("message/getHouseList", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName")));
            return r;
        });
        s.on("message/getMessageList", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> msg : c.t("message"))
                if ((c.d("categoryType") < 0 || same(msg.get("categoryType"), c.p.get("categoryType")))
                        && (c.d("houseId") <= 0 || same(msg.get("houseId"), c.p.get("houseId")))) r.add(0, msg);
            return m("list", c.page(r));
        });
        s.on("message/readMessage", c -> {
            for (Map<String, Object> msg : c.t("message"))
                if (!c.p.containsKey("messageId") || same(msg.get("messageId"), c.p.get("messageId"))) msg.put("readStatus", 1);
            return ok();
        });
        s.on("message/readMessages", c -> {
            for (Map<String, Object> msg : c.t("message")) msg.put("readStatus", 1);
            return ok();
        });
        s.on("message/delMessage", c -> {
            c.t("message").removeIf(msg -> same(msg.get("messageId"), c.p.get("messageId")));
            return ok();
        });
        // the version on offer is a setting row (a newer one may be put there); its downloadUrl may point at download/landlord.apk
        s.on("notice/getVersion", c -> setting(c, "version", m("versionCode", "4.4.1", "versionName", "4.4.1", "update", 0,
                "description", "", "downloadUrl", "")));
        s.on("download/landlord.apk", c -> "landlord.apk");
        // the app's notices (Id, Type, Title, Content, Url), a table that starts empty, answered with its latest row;
        // the call carries no token, so it is the table of the company last called for
        s.on("notice/getFljNotice", c -> {
            List<Map<String, Object>> t = s.table("fljNotice");
            return t.isEmpty() ? m("Content", "") : t.get(t.size() - 1);
        });
        s.on("resource/getArea", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> a : s.areas) if (same(a.get("parentCode"), c.d("areaCode") == 0 ? -1 : c.p.get("areaCode"))) r.add(a);
            return r;
        });
        s.on("customerService/feedback/addFeedback", c -> {
            c.insert("feedback", "feedbackId", c.params());
            return ok();
        });
    }

    /**
     * The account with several companies and no companyId gets the company list only; otherwise
     * the user info the app stores, with a new token.
     */
    private static Object login(ApiServer s, ApiServer.Call c) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> x : mine(s, c.str("mobileNumber"), null))
            if (x.get("status") == null || same(x.get("status"), 1)) mine.add(x);
        if (mine.isEmpty() || !password(c.str("password"), (String) mine.get(0).get("password")))
            throw new ApiServer.Fail(1, "账号或密码错误");
        Map<String, Object> u = mine.get(0);
        if (c.p.containsKey("companyId")) {
            u = null;
            for (Map<String, Object> x : mine) if (same(x.get("companyId"), c.p.get("companyId"))) u = x;
            if (u == null) throw new ApiServer.Fail(1, "公司不存在");
        } else if (mine.size() > 1) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> x : mine)
                list.add(m("userId", x.get("userId"), "companyId", x.get("companyId"), "companyName", x.get("companyName")));
            return m("userList", list);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, u);
        return m("token", token, "userId", u.get("userId"), "userType", u.get("userType"), "trial", u.get("trial"),
                "mobileNumber", u.get("mobileNumber"), "realName", u.get("realName"), "iconUrl", u.get("iconUrl"),
                "companyId", u.get("companyId"), "companyName", u.get("companyName"), "companyIconUrl", u.get("companyIconUrl"),
                "permissions", groups(c.s, u));
    }

    /** The permission ids as the one group the app reads: a string of 0/1 where slot id-1 is id. */
    private static List<Object> groups(ApiServer s, Map<String, Object> u) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 481; i++) b.append('0');
        List<?> ids = u.containsKey("groupIdList") ? StaffArea.permissions(s.tables(u.get("companyId")), u) : (List<?>) u.get("permissions");
        for (Object id : ids) b.setCharAt((int) BillArea.money(id) - 1, '1');
        List<Object> r = new ArrayList<>();
        r.add(m("groupId", 1, "groupName", "默认权限", "permissions", b.toString()));
        return r;
    }

    /** The app sends the MD5 of the password; a stored password may be either form. */
    private static boolean password(String sent, String stored) {
        if (sent.equalsIgnoreCase(stored)) return true;
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(stored.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return sent.equalsIgnoreCase(b.toString());
        } catch (Exception e) {
            return false;
        }
    }

    private static List<Map<String, Object>> mine(ApiServer s, String phone, Object userType) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> u : s.users)
            if (same(u.get("mobileNumber"), phone) && (userType == null || same(u.get("userType"), userType))) r.add(u);
        return r;
    }

    private static void code(ApiServer s, ApiServer.Call c) {
        if (!same(c.str("code"), s.users.get(0).get("verifyCode"))) throw new ApiServer.Fail(1, "验证码错误");
    }

    static Map<String, Object> calcSet(ApiServer.Call c) {
        return setting(c, "calcSet", m("defaultCycle", 1, "roundup", 0, "advanceDays", 0, "fixedMonth", -1, "fixedDay", 0,
                "billBeginDay", -1, "leaseExpireDay", 30, "ownerExpireDay", 30, "delayMonth", 0, "billRemark", ""));
    }

    /** A company setting kept as one row, made from its defaults on first use. */
    static Map<String, Object> setting(ApiServer.Call c, String name, Map<String, Object> defaults) {
        List<Map<String, Object>> t = c.t(name);
        if (t.isEmpty()) t.add(defaults);
        return t.get(0);
    }

    private static Map<String, Object> statistics(ApiServer.Call c) {
        String today = ApiServer.today(), month = today.substring(0, 7), week = BillArea.addDays(today, 7);
        double receivable = 0, received = 0;
        int seven = 0, overdue = 0, checkin = 0, reserveOverdue = 0, unread = 0, leases = 0;
        for (Map<String, Object> b : c.t("bill")) {
            String date = String.valueOf(b.get("rentDay"));
            boolean paid = same(b.get("toAccountStatus"), 1);
            double money = BillArea.money(b.get("totalMoney"));
            if (date.startsWith(month)) {
                receivable += money;
                if (paid) received += money;
            }
            if (!paid && date.compareTo(today) < 0) overdue++;
            else if (!paid && date.compareTo(week) <= 0) seven++;
        }
        for (Map<String, Object> r : c.t("reserve")) {
            if (!same(r.get("reserveStatus"), 0)) continue;
            String date = String.valueOf(r.get("checkInDate"));
            if (date.equals(today)) checkin++;
            else if (date.compareTo(today) < 0) reserveOverdue++;
        }
        for (Map<String, Object> msg : c.t("message")) if (same(msg.get("readStatus"), 0)) unread++;
        for (Map<String, Object> l : c.t("lease")) if (same(l.get("leaseStatus"), 0)) leases++;
        return m("monthReceived", received, "monthReceivable", receivable, "sevenDayBillCount", seven, "overdueBillCount", overdue,
                "todayCheckinCount", checkin, "overdueReserveCount", reserveOverdue, "unreadMsgCount", unread,
                "roomCount", c.t("room").size(), "leaseCount", leases);
    }
}
