/*
 * Builds request payloads for finance and bill operations and hands each one to the shared
 * ApiService as an Observable of the raw response string. Every public method follows the same
 * path: copy its arguments or a filter object into a map, add fixed flags, turn the map into
 * request data with AppApi.AssembleApi, and call service.apiRequest with the matching AppApi
 * endpoint constant. The three filtered report queries share setFilterMap, which appends the
 * multi-select filter lists as JSON arrays. A single lazily created instance, reached through
 * getInstance, holds the service reference captured when it is constructed.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class FinanceApi {
    /**
     * Holds the one instance; it stays null until the first getInstance call.
     */
    public static FinanceApi financeApi;
    /**
     * Resolved once, when the singleton is constructed, so every request from this class goes
     * through the same service object.
     */
    private ApiService service = AppApi.getInstance();

    /**
     * Both the check and the creation run while holding the UserApi class lock, so only one
     * FinanceApi is ever created by this method. Callers also contend with any other code that
     * locks UserApi.class. The inner block re-enters a lock the thread already holds and changes
     * nothing.
     */
    public static FinanceApi getInstance() {
        synchronized (UserApi.class){
            if(null == financeApi){
                synchronized (UserApi.class){
                    financeApi = new FinanceApi();
                }
            }
        }
        return financeApi;
    }

    private FinanceApi() {

    }


    /**
     * 账单明细接口
     *
     * @param financeFilterInfo
     * @return
     */
    public Observable<String> getReportFees(FinanceFilterInfo financeFilterInfo) {
        // A LinkedHashMap keeps keys in insertion order, so the fixed fields come before the
        // filter arrays that setFilterMap appends.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // -1 on the filter means no income/expense choice, and the key is left out entirely. For
        // example, -1 sends no incomeOrExpenses, while 1 sends "incomeOrExpenses":1.
        if (financeFilterInfo.getIncomeOrExpenses() != -1) {
            map.put("incomeOrExpenses", financeFilterInfo.getIncomeOrExpenses());
        }
        map.put("receiptBeginDate", financeFilterInfo.getReceiptBeginDate());
        map.put("receiptEndDate", financeFilterInfo.getReceiptEndDate());
        map.put("reviewStatus", financeFilterInfo.getReviewStatus());
        // Sort mode is fixed at 1 for this report and is never taken from the filter.
        map.put("sort", 1);
        map = setFilterMap(map, financeFilterInfo);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.GET_REPORT_FEES, apiData);
        return observable;
    }

    /**
     * 利润报表
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public Observable<String> getProfitReport(String startTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("beginDate", startTime);
        map.put("endDate", endTime);
        // The date type is fixed at 0; only the begin and end strings vary.
        map.put("dateType", 0);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.GET_PROFIT_REPORT, apiData);
        return observable;
    }

    public Observable<String> getListByDate(FinanceFilterInfo financeFilterInfo, String receiptDate) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Same -1 rule as getReportFees: the key is omitted when no income/expense choice is set.
        if (financeFilterInfo.getIncomeOrExpenses() != -1)
            map.put("incomeOrExpenses", financeFilterInfo.getIncomeOrExpenses());
        map.put("reviewStatus", financeFilterInfo.getReviewStatus());
        map.put("receiptDate", receiptDate);
        // Path is hard-coded to 0 here, independent of the filter's receipt path fields.
        map.put("path", 0);

        map = setFilterMap(map, financeFilterInfo);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.GET_LIST_BY_DATE, apiData);
        return observable;
    }


    /**
     * @param page
     * @param financeFilterInfo
     * @return
     */
    public Observable<String> getReportFeeDetails(int page, FinanceFilterInfo financeFilterInfo) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // The page number is passed through unchanged and the page size is fixed at 20, so page N
        // asks for the Nth block of 20 rows.
        map.put("pageIndex", page);
        map.put("pageCount", 20);
        if (financeFilterInfo.getIncomeOrExpenses() != -1)
            map.put("incomeOrExpenses", financeFilterInfo.getIncomeOrExpenses());
        // A single category is sent only when it is not -1. setFilterMap still adds the categorys
        // array, so both keys can appear in one request.
        if (financeFilterInfo.getCategory() != -1)
            map.put("category", financeFilterInfo.getCategory());
        map.put("receiptBeginDate", financeFilterInfo.getReceiptBeginDate());
        map.put("receiptEndDate", financeFilterInfo.getReceiptEndDate());
        // The single receiptPathId is always sent, alongside the receiptPathIds list that
        // setFilterMap adds below.
        map.put("receiptPathId", financeFilterInfo.getReceiptPathId());
        map.put("reviewStatus", financeFilterInfo.getReviewStatus());
        map.put("feeName", financeFilterInfo.getFeeName());
        map = setFilterMap(map, financeFilterInfo);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.GET_REPORT_FEE_DETAILS, apiData);
        return observable;
    }

    /**
     * 筛选列表
     *
     * @param map
     * @param financeFilterInfo
     */
    private LinkedHashMap<String, Object> setFilterMap(LinkedHashMap<String, Object> map, FinanceFilterInfo financeFilterInfo) {
        // Modifies the map it is given and returns the same instance. Each of the four list keys
        // is always present; an empty selection becomes an empty JSON array rather than a missing
        // key. A null list from the filter throws NullPointerException when isEmpty or size is
        // called.
        if (!financeFilterInfo.getCategorys().isEmpty()) {
            JSONArray totalCategory = new JSONArray();
            // The IDs are copied in list order, so a selection of 3 and 7 becomes [3,7].
            for (Integer categoryId : financeFilterInfo.getCategorys())
                totalCategory.put(categoryId);
            map.put("categorys", totalCategory);
        } else {
            map.put("categorys", new JSONArray());
        }

        if (!financeFilterInfo.getReceiptPathIds().isEmpty()) {
            JSONArray totalReceiptPathId = new JSONArray();
            for (Integer receiptPathId : financeFilterInfo.getReceiptPathIds())
                totalReceiptPathId.put(receiptPathId);
            map.put("receiptPathIds", totalReceiptPathId);
        } else {
            map.put("receiptPathIds", new JSONArray());
        }
        // Checking size() > 0 here has the same effect as the isEmpty checks above.
        if (financeFilterInfo.getSelectHouseIds().size() > 0) {
            JSONArray totalHouseIds = new JSONArray();
            for (Integer houseId : financeFilterInfo.getSelectHouseIds()) {
                totalHouseIds.put(houseId);
            }
            map.put("selectHouseIds", totalHouseIds);
        } else {
            map.put("selectHouseIds", new JSONArray());
        }

        if (financeFilterInfo.getSelectRoomIds().size() > 0) {
            JSONArray totalRoomIds = new JSONArray();
            for (Integer roomId : financeFilterInfo.getSelectRoomIds()) {
                totalRoomIds.put(roomId);
            }
            map.put("selectRoomIds", totalRoomIds);
        } else {
            map.put("selectRoomIds", new JSONArray());
        }
        return map;
    }

    /**
     * 账单详情
     *
     * @return
     */
    public Observable<String> getFinanceDetail(int finaceId) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("financialId", finaceId);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.GET_FINANCE_DETAIL, apiData);
        return observable;
    }

    /**
     * 审核或取消审核
     *
     * @param finaceId
     * @return
     */
    public Observable<String> reviewOp(int finaceId, boolean isRreview) {
        // Review and cancel use different payload shapes. Reviewing id 42 sends
        // {"financialIds":[42]} to FINANCE_REVIEW, while cancelling sends {"financialId":42} to
        // FINANCE_CANCEL_REVIEW.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (isRreview) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(finaceId);
            map.put("financialIds", jsonArray);
        } else {
            map.put("financialId", finaceId);
        }
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(isRreview ? AppApi.FINANCE_REVIEW : AppApi.FINANCE_CANCEL_REVIEW, apiData);
        return observable;
    }

    /**
     * 修改备注
     *
     * @param account_id
     * @return
     */
    public Observable<String> updReserve(int account_id, String remark) {
        Map<String, Object> map = new HashMap<>();
        // The account_id argument is sent under the financialId key.
        map.put("financialId", account_id);
        map.put("remark", remark);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.UPD_REMARK, apiData);
        return observable;
    }


    /**
     * 获取筛选列表
     */
    public Observable getFilters() {
        // No parameters are needed, so null is passed to AssembleApi in place of a map.
        String apiData = AppApi.AssembleApi(null);
        Observable<String> observable = service.apiRequest(AppApi.GET_FINANCE_FILTER, apiData);
        return observable;
    }

    /**
     * Records a bill that has already been received. The type argument is sent as "path", and the
     * payment details come from toAccountInfo. The voucher images are packed by
     * BillApi.assemblyImage before they are sent.
     */
    public Observable addOtherBill(RoomInfo roomInfo, int type, int categoryId, double totalMoney, ToAccountInfo toAccountInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", type);
        map.put("houseId", roomInfo.getHouseId());
        map.put("roomId", roomInfo.getRoomId());
        map.put("customerId", roomInfo.getCustomerId());
        map.put("categoryId", categoryId);
        map.put("totalMoney", totalMoney);
        map.put("receiptDate", toAccountInfo.getPayData());
        map.put("receiptPathId", toAccountInfo.getPayPathId());
        map.put("payRemark", toAccountInfo.getPayRemark());
        map.put("payVoucher", BillApi.assemblyImage(toAccountInfo.getPayVoucher()));
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.ADD_OTHER_BILL, apiData);
        return observable;
    }

    /**
     * Posts to the same ADD_OTHER_BILL endpoint as addOtherBill. Instead of payment fields it
     * sends a schedule: start and end, repeat cycle, and reminder time.
     */
    public Observable addNewOtherBill(RoomInfo roomInfo, int type, int categoryId, double totalMoney, String beginTime,
                                      boolean repeat, int settlementCycle, int settleMentUnit, String endTime,
                                      boolean isRemind, int remindDays, int remindHour, int remindMinute, String remark) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", type);
        map.put("houseId", roomInfo.getHouseId());
        map.put("roomId", roomInfo.getRoomId());
        map.put("customerId", roomInfo.getCustomerId());
        map.put("categoryId", categoryId);
        map.put("totalMoney", totalMoney);
        map.put("remark", remark);
        map.put("beginDate", beginTime);
        // endDate is sent only when endTime differs from this literal text; otherwise the key is
        // absent. A null endTime throws NullPointerException at this equals call.
        if (!endTime.equals("永不结束"))
            map.put("endDate", endTime);
        // The boolean flags become integers: true becomes 1 and false becomes 0. The reminder flag
        // below follows the same rule.
        map.put("isRepeat", repeat ? 1 : 0);
        map.put("settlementCycle", settlementCycle);
        map.put("settlementUnit", settleMentUnit);
        map.put("remindStatus", isRemind ? 1 : 0);
        map.put("remindDays", remindDays);
        map.put("remindHour", remindHour);
        map.put("remindMinute", remindMinute);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.ADD_OTHER_BILL, apiData);
        return observable;
    }

    public Observable otherBillModify(BillInfo selectBillInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("otherBillId", selectBillInfo.getOtherBillId());
        map.put("categoryId", selectBillInfo.getCategoryId());
        map.put("remark", selectBillInfo.getRemark());
        map.put("totalMoney", selectBillInfo.getTotalMoney());
        // A toAccountStatus of 0 selects the schedule fields and MODIFY_OTHER_BILL. Any other
        // value selects the payment fields and MODIFY_PAID_BILL. The status is read again when the
        // endpoint is chosen below, so both choices follow the same value.
        if (selectBillInfo.getToAccountStatus() == 0) {
            map.put("beginDate", selectBillInfo.getBeginDate());
            map.put("endDate", selectBillInfo.getEndDate());
            map.put("isRepeat", selectBillInfo.getIsRepeat());
            map.put("settlementCycle", selectBillInfo.getSettlementCycle());
            map.put("settlementUnit", selectBillInfo.getSettlementUnit());
            map.put("remindStatus", selectBillInfo.getRemindStatus());
            map.put("remindDays", selectBillInfo.getRemindDays());
            map.put("remindHour", selectBillInfo.getRemindHour());
            map.put("remindMinute", selectBillInfo.getRemindMinute());
        } else {
            map.put("receiptPathId", selectBillInfo.getReceiptPathId());
            map.put("toAccountDate", selectBillInfo.getToAccountDate());
            map.put("payRemark", selectBillInfo.getPayRemark());
            // Voucher images are packed the same way as in addOtherBill.
            map.put("payVoucher", BillApi.assemblyImage(selectBillInfo.getPayVoucherImages()));
        }
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(selectBillInfo.getToAccountStatus() == 0 ? AppApi.MODIFY_OTHER_BILL : AppApi.MODIFY_PAID_BILL, apiData);
        return observable;
    }

    //按关键字分页搜索财务记录
    public Observable<String> searchWasteBoos(int pageNum, String searchContent) {
        Map<String, Object> map = new HashMap<>();
        // The search text goes out unchanged as keywords, and results come back 20 per page for
        // the requested page number.
        map.put("keywords", searchContent);
        map.put("pageIndex", pageNum);
        map.put("pageCount", 20);
        String apiData = AppApi.AssembleApi(map);
        Observable<String> observable = service.apiRequest(AppApi.FINANCE_SEARCH, apiData);
        return observable;
    }
}
