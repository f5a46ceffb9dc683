/*
 * Builds request bodies for the owner-side lease and bill endpoints and sends them through one
 * shared ApiService. Each public method copies fields from model objects into a map, nests
 * JSONArray and JSONObject values made by the private helpers, and passes the map to
 * AppApi.AssembleApi. It then hands the resulting string and an endpoint constant to
 * service.apiRequest and returns that Observable unchanged. Adding an owner merges three helper
 * maps (owner, lease, other settings) into one body, while each modify call sends one of those
 * maps alone in update mode, where the helper also adds the owner or lease id.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.model.owner.OwnerBillFee;
import com.dravolio.enterprise.model.owner.OwnerCyclePlan;
import com.dravolio.enterprise.model.owner.OwnerLease;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 业主接口
 */
public class OwnerApi {

    /**
     * Holds the one instance created by getInstance; it stays null until the first call.
     */
    public static OwnerApi ownerApi;

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, keeps two threads that both saw null from each building an instance.
     */
    public static OwnerApi getInstance() {
        if (ownerApi == null) {
            synchronized (OwnerApi.class) {
                if (ownerApi == null) {
                    ownerApi = new OwnerApi();
                }
            }
        }
        return ownerApi;
    }

    /**
     * Set once in the constructor from AppApi.getInstance; every request method sends through it.
     */
    private ApiService service;

    /**
     * Private so that instances come only from getInstance.
     */
    private OwnerApi() {
        service = AppApi.getInstance();
    }

    /**
     * @des 添加业主
     */
    public Observable<String> addOwner(OwnerLease owner) {
        // An add always builds its maps in add mode, so ownerId and leaseId are never sent here.
        LinkedHashMap<String, Object> params = getOwner(owner, false);
        LinkedHashMap<String, Object> ownerLease = getOwnerLease(owner, false);
        LinkedHashMap<String, Object> ownerOther = getOwnerOther(owner, false);

        // Appends the lease keys and then the other-setting keys after name, phone, icon and pdf.
        // In add mode the three helper maps share no key, so no entry is overwritten by a later
        // map.
        Set<String> keys = ownerLease.keySet();
        for (String key : keys) {
            params.put(key, ownerLease.get(key));
        }
        keys = ownerOther.keySet();
        for (String key : keys) {
            params.put(key, ownerOther.get(key));
        }

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.ADD_OWNER, value);
    }

    /**
     * @des 获取账期列表
     */
    public Observable<String> getCyclePlan(OwnerLease lease, OwnerCyclePlan plan) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // A lease id of 0 means the lease is not saved yet, so the plan is requested without
        // leaseId. For example, a new lease sends only its dates, counts and rent settings.
        if (lease.getId() != 0) {
            params.put("leaseId", lease.getId());
        }
        params.put("leaseBeginDate", lease.getLeaseBeginDate());
        params.put("leaseEndDate", lease.getLeaseEndDate());
        params.put("rentNum", lease.getRentNum());
        params.put("depositNum", lease.getDepositNum());
        params.put("settlementUnit", lease.getSettlementUnit());
        // With a plan, the rent comes from its base rent and billPeriods and rentStart are added
        // too. Without one, the rent comes from the lease and those two keys are absent.
        params.put("rent", plan != null ?
                plan.getBaseRent() : lease.getRent());
        params.put("billBeginDay", lease.getBillBeginDay());
        params.put("advanceDays", lease.getAdvanceDays());
        if(null!=plan){
            params.put("billPeriods", plan.getBillPeriods());
            params.put("rentStart", plan.getRentStart());
        }

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_CYCLE_PLAN, value);
    }

    /**
     * @des 修改账期计划
     */
    public Observable<String> updCyclePlan(OwnerLease lease, OwnerCyclePlan plan) {
        // Sends no leaseId or leaseBeginDate; the plan is dereferenced at once, so it must be
        // non-null.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseEndDate", lease.getLeaseEndDate());
        params.put("rentNum", lease.getRentNum());
        params.put("settlementUnit", lease.getSettlementUnit());
        params.put("billBeginDay", lease.getBillBeginDay());
        params.put("advanceDays", lease.getAdvanceDays());
        // Picks the rent by the plan's change switch: if isOpenChange is true the over rent is
        // sent, otherwise the base rent. So a plan with base 3000 and over rent 3200 sends 3200
        // only when the switch is on.
        params.put("rent", plan.isOpenChange() ? plan.getOverRent() : plan.getBaseRent());
        params.put("rentStart", plan.getRentStart());
        params.put("billPeriods", plan.getBillPeriods());
        params.put("month", plan.getMonth());
        params.put("days", plan.getDays());

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.UPD_OWNER_CYCLE_PLAN, value);
    }

    /**
     * @des 保存账期计划
     */
    public Observable<String> saveCyclePlan(int leaseId, List<RentChange> rentChange,
                                            List<OwnerCyclePlan> cyclePlans) {
        // Both lists are walked by the helpers, so they must be non-null; pass empty lists to send
        // empty arrays.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);
        params.put("rentChange", getRentChange(rentChange));
        params.put("cyclePlan", assembleCyclePlans(cyclePlans));

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.SAVE_OWNER_CYCLE_PLAN, value);
    }

    /**
     * @des 直接修改合同的费用
     */
    public Observable<String> resetLeaseFee(OwnerLease lease) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", lease.getId());
        // Sends just the lease id and its fees; each fee becomes an object with feeId, feeName,
        // feeType and feeMoney.
        params.put("leaseFees", getLeaseFees(lease.getLeaseFees()));

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER_FEE, value);
    }

    /**
     * @des 修改合同和账期
     */
    public Observable<String> updLeaseAndFee(OwnerLease lease) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        // Unlike the other lease calls, every field here is nested inside one "lease" object
        // rather than placed as a top-level parameter. The rent changes and cycle plans use the
        // same helpers as saveCyclePlan.
        JSONObject leaseObject = new JSONObject();
        try {
            leaseObject.put("leaseId", lease.getId());
            leaseObject.put("rentNum", lease.getRentNum());
            leaseObject.put("settlementUnit", lease.getSettlementUnit());
            leaseObject.put("advanceDays", lease.getAdvanceDays());
            leaseObject.put("rentChange", getRentChange(lease.getRentChange()));
            leaseObject.put("cyclePlan", assembleCyclePlans(lease.getCyclePlan()));
        } catch (JSONException e) {
        }
        params.put("lease", leaseObject);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER_LEASE_FEE, value);
    }

    /**
     * @des 获取房屋列表
     */
    public Observable<String> getHouseList() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("manageType", -1);
        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_HOUSES, value);
    }

    /**
     * @des 获取房间列表
     */
    public Observable<String> getHouseRoomsBasic(int houseId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("houseId", houseId);
        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_HOUSE_ROOMS_BASIC, value);
    }

    /**
     * Passes null instead of a map, as getBillCount does, because this request takes no caller
     * arguments.
     */
    public Observable<String> getLeaseCount() {
        String value = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_OWNER_LEASE_COUNT, value);
    }

    /**
     * @param queryKey    搜索
     * @des 获取业主列表
     */
    public Observable<String> getList(int pageIndex, int status, int fileterType, String queryKey) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("pageIndex", pageIndex);
        // The page size is fixed at 20, so the caller only steps pageIndex. The fileterType
        // argument goes out under the key filterType.
        params.put("count", 20);
        params.put("status", status);
        params.put("filterType", fileterType);
        params.put("queryKey", queryKey);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_LEASES, value);
    }

    /**
     * @des 修改业主
     */
    public Observable<String> modifyOwner(OwnerLease owner) {
        // This sets the shared flag for the whole singleton and nothing here resets it; addOwner
        // does not read it.
        isUpd = true;
        // Update mode puts ownerId first, then the same name, phone, icon and pdf keys that an add
        // sends.
        LinkedHashMap<String, Object> params = getOwner(owner, true);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER, value);
    }

    /**
     * @des 修改合同信息
     */
    public Observable<String> modifyOwnerLease(OwnerLease owner) {
        isUpd = true;
        // In update mode, leaseId goes first, followed by rooms, dates, amounts and the
        // rent-change and cycle-plan arrays. The lease's room, rent-change and cycle-plan lists
        // must therefore be non-null.
        LinkedHashMap<String, Object> params = getOwnerLease(owner, true);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER_LEASE, value);
    }

    /**
     * @des 修改其他信息
     */
    public Observable<String> modifyOwnerOther(OwnerLease owner) {
        isUpd = true;
        // Sends the reminder, account and remark settings with leaseId in front.
        LinkedHashMap<String, Object> params = getOwnerOther(owner, true);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER_OTHER, value);
    }

    /**
     * @des 添加租金变更
     */
    public Observable<String> addRentChange(int leaseId, RentChange rentChange) {
        // Sends one rent change as top-level parameters with the same keys that getRentChange puts
        // in each array element. beginDate also goes out as changeDate here.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);
        params.put("billPeriods", rentChange.getBillPeriods());
        params.put("rentChange", rentChange.getRentChange());
        params.put("rent", rentChange.getRent());
        params.put("changeDate", rentChange.getBeginDate());
        params.put("isScale", rentChange.getIsScale());
        params.put("type", rentChange.getType());

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.ADD_RENT_CHANGE, value);
    }

    /**
     * @des 删除租金变更
     */
    public Observable<String> delRentChange(int leaseId, int changeId) {
        // Identifies the change to remove by both the lease id and the change id.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);
        params.put("changeId", changeId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.DEL_RENT_CHANGE, value);
    }

    /**
     * @des 续租
     */
    public Observable<String> renew(OwnerLease lease, RentChange rentChange, RentChange depositChange) {
        // Only the new end date is taken from the lease; the rent and deposit changes travel as
        // nested objects.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", lease.getId());
        params.put("leaseEndDate", lease.getLeaseEndDate());

        // Declared outside the try so both objects are still in scope when they are added to the
        // map below.
        JSONObject renObj = null;
        JSONObject depObj = null;
        try {
            renObj = new JSONObject();
            renObj.put("rentChange", rentChange.getRentChange());
            // The scale flag is fixed at 0 in both objects, so the renewal never reads isScale
            // from the RentChange arguments. Both arguments must be non-null.
            renObj.put("isScale", 0);
            renObj.put("type", rentChange.getType());

            depObj = new JSONObject();
            depObj.put("depositChange", depositChange.getDepositChange());
            depObj.put("isScale", 0);
        } catch (JSONException e) {
        }
        params.put("rentChange", renObj);
        params.put("depositChange", depObj);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_RENEW, value);
    }

    /**
     * @des 退租
     */
    public Observable<String> throwaLease(int leaseId, String throwaLeaseDate) {
        // The date string is sent exactly as given; no format check is done here.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);
        params.put("throwaLeaseDate", throwaLeaseDate);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_THROW_A_LEASE, value);
    }

    /**
     * @des 删除业主
     */
    public Observable<String> delOwner(int[] leaseArray) {
        // Copies the ids into a JSON array in the order given, so an empty input array sends an
        // empty list.
        Map<String, Object> params = new HashMap<>();
        JSONArray array = new JSONArray();
        for (int i : leaseArray) {
            array.put(i);
        }
        params.put("leaseIdArray", array);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.DEL_OWNER_LEASE, value);
    }

    /**
     * 是否修改数据(否则为添加数据)
     */
    private boolean isUpd;

    /**
     * @des 业主信息
     */
    private LinkedHashMap<String, Object> getOwner(OwnerLease owner, boolean isUpd) {
        // The isUpd parameter shadows the field of the same name, so only this argument decides
        // whether ownerId is included.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (isUpd) {
            map.put("ownerId", owner.getOwnerId());
        }
        map.put("name", owner.getName());
        map.put("phone", owner.getPhone());
        // The icon array and pdf list must be non-null. Only each file's URL is sent for the pdfs,
        // not the whole FileInfo.
        map.put("icon", getIcons(owner.getIcon()));
        map.put("pdf", getPdfs(owner.getPdf()));
        return map;
    }

    /**
     * Keeps the order of the input array; a zero-length array gives an empty JSON array.
     */
    private JSONArray getIcons(String[] icons) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < icons.length; i++) {
            array.put(icons[i]);
        }
        return array;
    }

    /**
     * Reduces each FileInfo to its URL, keeping list order.
     */
    private JSONArray getPdfs(List<FileInfo> pdfs) {
        JSONArray array = new JSONArray();
        for (FileInfo file : pdfs) {
            array.put(file.getUrl());
        }
        return array;
    }

    /**
     * @des 合同基础信息
     */
    private LinkedHashMap<String, Object> getOwnerLease(OwnerLease owner, boolean isUpd) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (isUpd) {
            // In update mode the id sent as leaseId is the lease's own id, not the owner id that
            // getOwner uses.
            map.put("leaseId", owner.getId());
        }
        map.put("selected", getSelectRooms(owner.getRooms()));
        map.put("leaseBeginDate", owner.getLeaseBeginDate());
        map.put("leaseEndDate", owner.getLeaseEndDate());
        map.put("rentNum", owner.getRentNum());
        map.put("depositNum", owner.getDepositNum());
        map.put("settlementUnit", owner.getSettlementUnit());
        map.put("rent", owner.getRent());
        map.put("deposit", owner.getDeposit());
        map.put("billBeginDay", owner.getBillBeginDay());
        map.put("advanceDays", owner.getAdvanceDays());

        // These two arrays have the same shape as the ones saveCyclePlan and updLeaseAndFee send,
        // because all three use these helpers.
        map.put("rentChange", getRentChange(owner.getRentChange()));
        map.put("cyclePlan", assembleCyclePlans(owner.getCyclePlan()));
        return map;
    }

    /**
     * Builds one object per room holding only houseId, houseName and roomId, in list order. If a
     * JSONException occurs, the loop stops and the rooms converted so far are returned.
     */
    private JSONArray getSelectRooms(List<RoomInfo> rooms) {
        JSONArray array = new JSONArray();
        try {
            for (RoomInfo room : rooms) {
                JSONObject object = new JSONObject();
                object.put("houseId", room.getHouseId());
                object.put("houseName", room.getHouseName());
                object.put("roomId", room.getRoomId());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * @des 其他设置
     */
    private LinkedHashMap<String, Object> getOwnerOther(OwnerLease owner, boolean isUpd) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (isUpd) {
            // Update mode adds leaseId; the reminder time is sent as separate days, hour and
            // minute values.
            map.put("leaseId", owner.getId());
        }
        map.put("remindStatus", owner.getRemindStatus());
        map.put("remindDays", owner.getRemindDays());
        map.put("remindHour", owner.getRemindHour());
        map.put("remindMinute", owner.getRemindMinute());
        map.put("accountType", owner.getAccountType());
        map.put("accountCode", owner.getAccountCode());
        map.put("accountName", owner.getAccountName());
        map.put("accountBank", owner.getAccountBank());
        map.put("remark", owner.getRemark());
        return map;
    }

    /**
     * Uses the same keys as getBillFees, in a different order: feeId, feeName, feeType, feeMoney.
     */
    private JSONArray getLeaseFees(List<FeeInfo> fees) {
        JSONArray array = new JSONArray();
        try {
            for (FeeInfo info : fees) {
                JSONObject object = new JSONObject();
                object.put("feeId", info.getFeeId());
                object.put("feeName", info.getFeeName());
                object.put("feeType", info.getFeeType());
                object.put("feeMoney", info.getFeeMoney());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * @des 租金变更
     */
    private JSONArray getRentChange(List<RentChange> changes) {
        // Each change keeps list order; its beginDate goes out under the key changeDate, as in
        // addRentChange.
        JSONArray array = new JSONArray();
        try {
            for (RentChange change : changes) {
                JSONObject object = new JSONObject();
                object.put("billPeriods", change.getBillPeriods());
                object.put("rentChange", change.getRentChange());
                object.put("rent", change.getRent());
                object.put("changeDate", change.getBeginDate());
                object.put("isScale", change.getIsScale());
                object.put("type", change.getType());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * @des 账期计划封装
     */
    private JSONArray assembleCyclePlans(List<OwnerCyclePlan> plans) {
        // Each plan becomes one object with its dates, amounts, counts and a nested details array
        // from getPlanFees. Each plan's details list must therefore be non-null.
        JSONArray array = new JSONArray();
        try {
            for (OwnerCyclePlan plan : plans) {
                JSONObject object = new JSONObject();
                object.put("billPeriods", plan.getBillPeriods());
                object.put("billDate", plan.getBillDate());
                object.put("rentStart", plan.getRentStart());
                object.put("rentEnd", plan.getRentEnd());
                object.put("rent", plan.getRent());
                object.put("month", plan.getMonth());
                object.put("days", plan.getDays());
                object.put("free", plan.getFree());
                object.put("daysOfMonth", plan.getDaysOfMonth());
                object.put("details", getPlanFees(plan.getDetails()));
                object.put("remark", plan.getRemark());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * Maps the bill-fee fields onto the lease-fee keys: detailName is sent as feeName and
     * detailValue as feeMoney. The server thus gets the same fee shape as getLeaseFees produces.
     */
    private JSONArray getPlanFees(List<OwnerBillFee> fees) {
        JSONArray array = new JSONArray();
        try {
            for (OwnerBillFee info : fees) {
                JSONObject object = new JSONObject();
                object.put("feeId", info.getFeeId());
                object.put("feeName", info.getDetailName());
                object.put("feeType", info.getFeeType());
                object.put("feeMoney", info.getDetailValue());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * @des 获取各状态的账单数量
     */
    public Observable<String> getBillCount() {
        // Takes no arguments, so null is passed in place of a parameter map.
        String value = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_OWNER_BILL_COUNT, value);
    }

    /**
     * @des 获取全部账单列表
     */
    public Observable<String> getAllOwnerBillList(int pageIndex, int filterType, int dateFilter) {
        // The page size is fixed at 20; filterType and dateFilter are forwarded unchanged.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("count", 20);
        params.put("filterType", filterType);
        params.put("dateFilter", dateFilter);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_ALL_BILL_LIST, value);
    }

    /**
     * @des 业主账单
     */
    public Observable<String> getOwnerBillList(int leaseId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Always asks for the first page (index 0) with up to 50 bills for one lease; the caller
        // cannot choose another page.
        params.put("pageIndex", 0);
        params.put("count", 50);
        params.put("leaseId", leaseId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_BILL_LIST, value);
    }

    /**
     * @des 获取合同关联房间
     */
    public Observable<String> getLeaseRooms(int leaseId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_LEASE_ROOMS, value);
    }

    /**
     * @des 获取合同信息
     */
    public Observable<String> getOwnerLease(int leaseId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_LEASE, value);
    }

    /**
     * @des 获取账单信息
     */
    public Observable<String> getBillInfo(int billId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("billId", billId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OWNER_BILL_INFO, value);
    }

    /**
     * @des 租赁账单收款
     */
    public Observable<String> ownerBillPay(OwnerBill bill, List<ImageInfo> vouchers) {
        // Records a payment on one bill. It sends the received amount and both the receipt path id
        // and name, along with the voucher images built by BillApi.assemblyImage.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("billId", bill.getId());
        params.put("receiveAmount", bill.getReceiveAmount());
        params.put("payDate", bill.getPayDate());
        params.put("receiptPathId", bill.getReceiptPathId());
        params.put("receiptPathName", bill.getReceiptPathName());
        params.put("payRemark", bill.getPayRemark());
        params.put("payVoucher", BillApi.assemblyImage(vouchers));

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_BILL_PAY, value);
    }

    /**
     * @des 撤销账单
     */
    public Observable<String> billRevoke(int billId) {
        // Sends only the bill id.
        Map<String, Object> params = new HashMap<>();
        params.put("billId", billId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_BILL_REVOKE, value);
    }

    /**
     * @param containDeposit 是否包含押金
     * @des 修改业主账单
     */
    public Observable<String> modifyOwnerBill(OwnerBill bill, List<FeeInfo> fees, boolean containDeposit) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("billId", bill.getId());
        // The deposit key is present only when containDeposit is true, and its value comes from
        // getPledge. For example, passing false sends billId, remark and details only.
        if (containDeposit) {
            params.put("deposit", bill.getPledge());
        }
        params.put("remark", bill.getRemark());
        // The fee list must be non-null; each fee becomes an object with feeId, feeName, feeMoney
        // and feeType.
        params.put("details", getBillFees(fees));

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MODIFY_OWNER_BILL, value);
    }

    /**
     * @des 获取租金变更列表
     */
    public Observable<String> getRentChangeList(int leaseId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("leaseId", leaseId);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_RENT_CHANGE_LIST, value);
    }

    private JSONArray getBillFees(List<FeeInfo> fees) {
        JSONArray array = new JSONArray();
        try {
            for (FeeInfo info : fees) {
                JSONObject object = new JSONObject();
                object.put("feeId", info.getFeeId());
                object.put("feeName", info.getFeeName());
                object.put("feeMoney", info.getFeeMoney());
                object.put("feeType", info.getFeeType());
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * @des 修改已交的账单信息
     */
    public Observable<String> updBillPaid(OwnerBill bill, List<ImageInfo> vouchers) {
        // Unlike ownerBillPay, this sends no receiveAmount or receiptPathName, only the path id,
        // date, remark and vouchers.
        Map<String, Object> params = new HashMap<>();
        params.put("billId", bill.getId());
        params.put("receiptPathId", bill.getReceiptPathId());
        params.put("payDate", bill.getPayDate());
        params.put("payRemark", bill.getPayRemark());
        params.put("payVoucher", BillApi.assemblyImage(vouchers));

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_BILL_PAID_UPD, value);
    }

    /**
     * @des 批量收款
     */
    public Observable<String> batchToPay(List<OwnerBill> bills, String payDate,
                                         int receiptPathId, String receiptPathName) {
        Map<String, Object> params = new HashMap<>();
        params.put("payDate", payDate);
        params.put("receiptPathId", receiptPathId);
        params.put("receiptPathName", receiptPathName);

        JSONArray array = new JSONArray();
        // Sorts the caller's list in place by ascending bill type, so the caller sees the new
        // order afterwards. Collections.sort is stable, so bills of equal type keep their relative
        // order. For example, bills of types 2, 0, 1 send their ids in type order 0, 1, 2.
        Collections.sort(bills, (o1, o2) -> o1.getBillType() - o2.getBillType());
        for (OwnerBill bill : bills) {
            array.put(bill.getId());
        }
        params.put("billIds", array);

        String value = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.OWNER_BILL_BATCH_TO_PAY, value);
    }

    /**
     * @param pageType 页面类型
     * @param keyWord  搜索关键字
     * @param pageIndex 当前页码
     * @des 搜索业主租赁列表
     */
    private Observable<String> getAppSearchOwnerList(int pageType, String keyWord, int pageIndex) {
        // Uses the key keyword, and pageCount rather than count for the fixed page size of 20. The
        // request goes to the lease search endpoint.
        Map<String, Object> loginParams = new HashMap<>();
        loginParams.put("pageType", pageType);
        loginParams.put("keyword", keyWord);
        loginParams.put("pageIndex", pageIndex);
        loginParams.put("pageCount", 20);
        String value = AppApi.AssembleApi(loginParams);
        return service.apiRequest(AppApi.GET_APP_LEASES_SEARCH, value);
    }
}
