/*
 * API server stand-in, cash journal and reports: one "finance" row per collected bill (income, or
 * expense when negative or a payable), with reports, day lists, search and review.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.m;
import static server.ApiServer.ok;
import static server.ApiServer.same;

final class FinanceArea {

    private FinanceArea() {
    }

    private static final String[] NAMES = {"租客账单", "欠费账单", "其他收支", "收费单"};

    static void register(ApiServer s) {
        s.on("finance/getReportFees", c -> {
            String year = c.str("receiptBeginDate").length() >= 4 ? c.str("receiptBeginDate").substring(0, 4) : ApiServer.today().substring(0, 4);
            Map<String, Double> in = new LinkedHashMap<>(), out = new LinkedHashMap<>();
            double[] income = new double[12], expense = new double[12];
            for (Map<String, Object> f : rows(c)) {
                double money = BillArea.money(f.get("totalMoney"));
                (money >= 0 ? in : out).merge(String.valueOf(f.get("feeName")), money, Double::sum);
                String date = String.valueOf(f.get("receiptDate"));
                if (date.startsWith(year)) {
                    int month = Integer.parseInt(date.substring(5, 7)) - 1;
                    if (money >= 0) income[month] += money;
                    else expense[month] -= money;
                }
            }
            List<Object> statistics = new ArrayList<>();
            for (int i = 11; i >= 0; i--) statistics.add(m("date", year + String.format("-%02d", i + 1), "income", income[i], "expense", expense[i]));
            return m("incomeFees", fees(in), "expensesFees", fees(out), "statistics", statistics);
        });
        s.on("finance/getListByDate", c -> {
            String[] d = c.str("receiptDate").split("-");
            String month = String.format("%s-%02d", d[0], Integer.parseInt(d[1]));
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> f : rows(c)) if (String.valueOf(f.get("receiptDate")).startsWith(month)) r.add(f);
            return r;
        });
        s.on("finance/getReportList", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : rows(c))
                if ((c.str("feeName").isEmpty() || same(f.get("feeName"), c.p.get("feeName"))) && (!c.p.containsKey("category") || same(f.get("category"), c.p.get("category")))) r.add(f);
            return m("count", r.size(), "list", c.page(r));
        });
        s.on("finance/appSearch", c -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : rows(c))
                if (("" + f.get("feeName") + f.get("houseName") + f.get("roomName") + f.get("customerName") + f.get("remark")).contains(c.str("keywords"))) r.add(f);
            return m("list", c.page(r));
        });
        s.on("finance/getFinanceInfo", c -> view(c, c.find("finance", "financialId")));
        s.on("finance/review", c -> {
            for (Object id : c.list("financialIds")) c.find("finance", "financialId", id).put("reviewStatus", 1);
            return ok();
        });
        s.on("finance/cancelReview", c -> {
            c.find("finance", "financialId").put("reviewStatus", 0);
            return ok();
        });
        s.on("finance/updRemark", c -> {
            c.find("finance", "financialId").put("remark", c.str("remark"));
            return ok();
        });
        s.on("finance/initFinanceControls", c -> {
            List<Object> houses = new ArrayList<>(), categories = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) houses.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName")));
            for (int i = 0; i < NAMES.length; i++) categories.add(m("categoryId", i, "categoryName", NAMES[i]));
            return m("house", houses, "receiptPath", c.t("receiptPath"), "category", categories);
        });
        s.on("house/room/profitReport", c -> {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> h : c.t("house")) {
                double rentIn = 0, otherIn = 0, otherOut = 0;
                for (Map<String, Object> f : rows(c)) {
                    if (!same(f.get("houseId"), h.get("houseId"))) continue;
                    double money = BillArea.money(f.get("totalMoney"));
                    if (same(f.get("category"), 0)) rentIn += money;
                    else if (money >= 0) otherIn += money;
                    else otherOut += money;
                }
                r.add(m("houseId", h.get("houseId"), "houseName", h.get("houseName"), "rentIn", rentIn, "rentOut", 0.0, "rentProfit", rentIn,
                        "otherIn", otherIn, "otherOut", otherOut, "otherProfit", otherIn + otherOut, "totalProfit", rentIn + otherIn + otherOut,
                        "tenantDeposit", 0.0, "ownerDeposit", 0.0));
            }
            return r;
        });
    }

    /** Records a collected bill, for the amount received; other bills that are expenses or payables (billCategory 1, 3) count negative. */
    static void record(ApiServer.Call c, Map<String, Object> b) {
        int type = (int) BillArea.money(b.get("dataType"));
        boolean out = type == 2 && (same(b.get("billCategory"), 1) || same(b.get("billCategory"), 3));
        double money = Math.abs(BillArea.money(b.get("receiveAmount"))) * (out || BillArea.money(b.get("totalMoney")) < 0 ? -1 : 1);
        Object name = NAMES[type];
        if (type == 2) {
            for (Map<String, Object> t : c.t(out ? "expensesType" : "incomeType"))
                if (same(t.get(out ? "expensesId" : "incomeId"), b.get("typeId"))) name = t.get(out ? "expensesName" : "incomeName");
        }
        c.insert("finance", "financialId", m("billId", b.get("billId"), "category", type, "houseId", b.get("houseId"), "roomId", b.get("roomId"),
                "leaseId", b.get("leaseId"), "feeName", name, "totalMoney", money, "receiptDate", b.get("toAccountDate"),
                "receiptPathId", b.get("receiptPathId"), "remark", b.get("payRemark"), "reviewStatus", 0, "postUserName", c.user.get("realName")));
    }

    /** The journal, newest first, narrowed by the filters sent: dates, side (0 in, 1 out), review, categories, paths, houses, rooms. */
    private static List<Map<String, Object>> rows(ApiServer.Call c) {
        String begin = c.str("receiptBeginDate"), end = c.str("receiptEndDate");
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> f : c.t("finance")) {
            String date = String.valueOf(f.get("receiptDate"));
            if (!begin.isEmpty() && date.compareTo(begin) < 0 || !end.isEmpty() && date.compareTo(end) > 0
                    || c.p.containsKey("incomeOrExpenses") && same(c.p.get("incomeOrExpenses"), 0) != BillArea.money(f.get("totalMoney")) >= 0
                    || c.p.containsKey("reviewStatus") && c.d("reviewStatus") >= 0 && !same(f.get("reviewStatus"), c.p.get("reviewStatus"))
                    || !in(c, "categorys", f.get("category")) || !in(c, "receiptPathIds", f.get("receiptPathId"))
                    || !in(c, "selectHouseIds", f.get("houseId")) || !in(c, "selectRoomIds", f.get("roomId"))) continue;
            r.add(0, view(c, f));
        }
        return r;
    }

    /** Whether the id list param is empty or holds the value (a missing house or room counts as 0). */
    private static boolean in(ApiServer.Call c, String key, Object value) {
        List<Object> ids = c.list(key);
        return ids.isEmpty() || ids.stream().anyMatch(id -> same(id, value == null ? 0 : value));
    }

    /** A journal row as the app reads it (WasteBook, FinanceInfo). */
    private static Map<String, Object> view(ApiServer.Call c, Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>(f);
        double money = BillArea.money(f.get("totalMoney"));
        v.put("feeMoney", money);
        v.put("subTitle", f.get("feeName"));
        v.put("incomeOrExpenses", money >= 0 ? 1 : 2);
        v.put("receiptPathName", HouseArea.pathName(c, f.get("receiptPathId")));
        for (Map<String, Object> h : c.where("house", "houseId", f.get("houseId"))) v.put("houseName", h.get("houseName"));
        for (Map<String, Object> r : c.where("room", "roomId", f.get("roomId"))) v.put("roomName", r.get("roomName"));
        for (Map<String, Object> l : c.where("lease", "leaseId", f.get("leaseId"))) v.put("customerName", l.get("customerName"));
        return v;
    }

    private static List<Object> fees(Map<String, Double> sums) {
        List<Object> r = new ArrayList<>();
        for (Map.Entry<String, Double> e : sums.entrySet()) r.add(m("feeName", e.getKey(), "feeMoney", e.getValue(), "total", e.getValue()));
        return r;
    }
}
