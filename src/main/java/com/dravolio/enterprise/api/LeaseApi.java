/*
 * Builds request bodies for the app's lease server calls and parses lease lists from responses.
 * Each request method puts its arguments into a map, sometimes nesting org.json objects or arrays,
 * turns it into a post string with AppApi.AssembleApi, and passes that with an AppApi endpoint
 * constant to the shared ApiService, returning its Observable<String> unchanged. Helper methods
 * turn model lists such as cards, images, fees, equipment, rent changes and contract files into
 * JSON arrays that addLease, updCustomer, chargeFees and modifyFeeList embed. Most JSONException
 * catches print the trace and go on, so a half-built object can still be sent. One lazily created
 * instance, reached through getInstance, holds the service.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.CustomerInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeListInfo;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.LeaseRentChange;
import com.dravolio.enterprise.model.RoomEquipment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaseApi {

    /**
     * Holds the one instance that getInstance creates. It is public and not final, so other code
     * can read or replace it directly.
     */
    public static LeaseApi leaseApi;
    /**
     * Fetched once when the instance is built; every request method in the class sends through
     * this same service.
     */
    private ApiService service =  AppApi.getInstance();

    public static LeaseApi getInstance() {

        // Locking on the class object means two threads calling at the same moment still create
        // only one instance.
        synchronized (LeaseApi.class) {
            if (leaseApi == null)
                leaseApi = new LeaseApi();
        }
        return leaseApi;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private LeaseApi() {
    }

    /**
     * @param pageType   1 = 今日到期 2=30日内 3=30日外 4=历史 5=多人合租
     * @param pageIndex  下拉刷新需要传0 分页时要传正确的pageIndex
     */

    public Observable<String> getAppLeaseList(int pageType, int pageIndex, int roomId) {

        // A roomId of 0 leaves the key out entirely, so the list is not filtered by room.
        Map<String, Object> map = new HashMap<>();

        map.put("pageType", pageType);

        if (roomId != 0)
            map.put("roomId", roomId);

        // A pageIndex of 0 means refresh, and no history object is sent. Any other value adds
        // history with a fixed page size of 20; for example, pageIndex 3 sends
        // {"pageIndex":3,"pageCount":20}.
        if (pageIndex != 0) {
            JSONObject history = new JSONObject();
            try {
                history.put("pageIndex", pageIndex);
                history.put("pageCount", 20);

            } catch (JSONException e) {
                // If either put fails, the trace is printed and the possibly partial history
                // object is still added to the map.
                e.printStackTrace();
            }
            map.put("history", history);
        }

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_APP_LEASES, post);
    }

    /**
     * @param houseId 楼栋id
     * @param  leaseStatus 租约状态   1:全部；2:在租（含未开始）；3:退租
     */

    public Observable<String> getAppLeaseListByHouse(int houseId,int leaseStatus) {

        Map<String, Object> map = new HashMap<>();

        map.put("houseId", houseId);//楼栋id
        map.put("leaseStatus",leaseStatus);//租约状态   1:全部；2:在租（含未开始）；3:退租

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_APP_LEASES_BY_H, post);
    }

    /**
     * @param pageType   1:在租 2:退租 3:全部 4:多人合租
     */
    public Observable<String> getAppSearchLeaseList(int pageType, String keyword, int pageIndex) {

        Map<String, Object> map = new HashMap<>();
        map.put("pageType", pageType);
        // Unlike getAppLeaseList, paging goes at the top level and is always sent, even when
        // pageIndex is 0. The page size is fixed at 20 here too.
        map.put("keyword", keyword);
        map.put("pageIndex",pageIndex );
        map.put("pageCount",20);
        String post = AppApi.AssembleApi(map);

        return service.apiRequest(AppApi.GET_APP_LEASES_SEARCH, post);
    }


    public Observable<String> getLeaseOverdueInfo(int leaseid) {

        Map<String, Object> map = new HashMap<String,Object>();
        map.put("leaseId",leaseid);
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_LEASE_OVER_DUE, post);
    }

    /**
     * 录入租约
     */
    public Observable<String> addLease(CustomerInfo info) {
        // Precondition: info.getLease() and its pdf list must be non-null, because getContractUrls
        // and getLease dereference them without checks. The lease's rent-change list must be
        // non-null as well.
        Map<String, Object> map = new HashMap<>();

        map.put("addPath", info.getAddPath());//录入途径   photo:拍照录入;page:正常录入;reserve:预订单录入
        map.put("reserveId", info.getReserveId());//预订单id
        map.put("roomId", info.getRoomId());//房间id
        map.put("customerName", info.getCustomerName());//客户名称
        map.put("phone", info.getPhone());
        map.put("otherPhone", info.getOtherPhone());
        map.put("peopleCount", info.getPeopleCount());
        map.put("cardNo", info.getCardNo());//身份证号
        // Passing false for add mode sends cards without cardId, status or sortNo, and sends
        // images as plain URL strings rather than objects.
        map.put("cards", getCardArr(info.getCards(), false));//附加证件
        map.put("pdf", getContractUrls(info.getLease().getPdf()));
        map.put("images", getImages(info.getImages(), false));
        // In add mode the lease object carries reminder settings, consolidateBill and remark, and
        // has no leaseId, since none exists yet.
        map.put("lease", getLease(info.getLease(), false));
        // A null or empty fee or equipment list becomes an empty JSON array, never a missing key.
        map.put("fees", getFeeItems(info.getRoomFeeItems()));
        map.put("equipments", getEquipments(info.getRoomEquipments()));

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.ADD_LEASE, post);
    }

    //获取租约信息
    public Observable<String> getLeaseInfo(int roomId, int leaseId) {

        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("leaseId", leaseId);
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_LEASE_INFO_V2, post);
    }


    /**
     * 计算金额
     *
     * @param meters  仪表
     */
    public Observable<String> chargeFees(int leaseId, List<FeeInfo> meters) {

        Map<String, Object> map = new HashMap<>();
        map.put("leaseId", leaseId);
        // Meters are serialized by getFeeItems, so each one sends the same eight fields as fee
        // items in addLease.
        map.put("fees", getFeeItems(meters));

        String post = AppApi.AssembleApi(map);

        return service.apiRequest(AppApi.CHARGE_FEES, post);
    }

    //续租
    public Observable<String> leaseRenew(int leaseId, String leaseEndDate, double rent, double deposit, boolean split) {
        Map<String, Object> map = new HashMap<>();

        map.put("leaseId", leaseId);
        map.put("leaseEndDate", leaseEndDate);
        map.put("rent", rent);
        map.put("deposit", deposit);
        // Split is only flagged when there is a deposit to split. With split=true and deposit=1500
        // this sends 1; with split=true and deposit=0 it sends 0, as it does whenever split is
        // false.
        map.put("splitDeposit", split && deposit != 0 ? 1 : 0);

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.LEASE_RENEW, post);
    }

    /**
     * Looks up the raise-rent bill of an existing lease by its id.
     */
    public Observable<String> getRaiseRentBill(int leaseId) //涨租账单

    {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("leaseId", leaseId);

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_RAISE_RENT_BILL, post);
    }

    /**
     * Previews the raise-rent bill from schedule settings alone, with no lease id, through a
     * separate V2 endpoint. Dates are passed as the caller's strings.
     */
    public Observable<String> getRaiseRentBill(String beginDate,String endDate,int settlementCycle,int settlementUnit,int billBeginDay) //涨租账单(添加的时候)

    {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("settlementCycle", settlementCycle);
        map.put("settlementUnit", settlementUnit);
        map.put("billBeginDay", billBeginDay);

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_RAISE_RENT_BILL_V2, post);
    }

    public Observable<String> getRaiseRentLog(int leaseId) //涨租日志
    {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("leaseId", leaseId);
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_RAISE_RENT_LOG2, post);
    }
    public Observable<String> addRaiseRent(int leaseId, LeaseRentChange rent){//添加涨租记录
        Map<String,Object> map =new HashMap<>();
        map.put("leaseId",leaseId);
        // Category is 0 only when changeMoney is strictly positive; zero or negative gives 1. For
        // example, 200 gives 0 and -200 gives 1. The category is decided by changeMoney even when
        // isScale is 1.
        map.put("category",rent.getChangeMoney()>0?0:1);
        // With isScale 0 the absolute changeMoney is sent as money; otherwise changeRate is sent
        // in the same key.
        map.put("money",rent.getIsScale()==0 ? rent.getChangeMoney():rent.getChangeRate());
        map.put("billPeriods",rent.getBillPeriods());
        map.put("rentBeginDate",rent.getRentBeginDate());
        map.put("rentEndDate",rent.getRentEndDate());
        map.put("isScale",rent.getIsScale());//是否为百分比 0 绝对值 1 百分比

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.ADD_RAISE_RENT, post);
    }
    public Observable<String> delRentChange(int raiseRentId){
        LinkedHashMap<String,Object> map=new LinkedHashMap<>();
        map.put("raiseRentId",raiseRentId);

        String post=AppApi.AssembleApi(map);
        return  service.apiRequest(AppApi.DEL_RAISE_RENT,post);
    }
    public Observable<String> modifyFeeList(FeeListInfo fee) //修改配置账单
    {
        Map<String, Object> map = new HashMap<String,Object>();
        // Room-level cost billing settings go in a nested room object. roomId and the fee list sit
        // beside it at the top level.
        JSONObject room = new JSONObject();
        try {
            room.put("consolidateBill", fee.getConsolidateBill());

            room.put("costSettlementCycle", fee.getCostSettlementCycle()); //结算周期按数字来
            room.put("costSettlementUnit", fee.getCostSettlementUnit());//结算周期单位
            room.put("costBillBeginDay", fee.getCostBillBeginDay());
            room.put("costBillAdvanceDays", fee.getCostBillAdvanceDays()); //提前出账天数
            room.put("costDelayMonth", fee.getCostDelayMonth());
            room.put("costFixedMonth", fee.getCostFixedMonth());//固定出账月
            room.put("costFixedDay", fee.getCostFixedDay()); //固定出账日
        } catch (JSONException e) {
            // A failed put leaves later cost fields out, but the room object is still sent.
            e.printStackTrace();
        }
        map.put("roomId", fee.getRoomId());
        map.put("room", room);//room
        map.put("fees", getFeeItems(fee.getFees()));//fees
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.UPDATE_ROOM_FEES, post);
    }

    public Observable<String> updLeaseEquipment(int roomId,int leaseId,List<RoomEquipment> items) //修改房间或租约的设备
    {
        Map<String, Object> map = new HashMap<String,Object>();
        // A zero id means absent, so only the non-zero ids are sent.
        if(roomId != 0) {
            map.put("roomId", roomId);
        }
        if(leaseId != 0) {
            map.put("leaseId", leaseId);
        }
        map.put("equipments", getEquipments(items));//equipments
        String post = AppApi.AssembleApi(map);
        // The endpoint depends only on roomId. A roomId of 0 goes to the lease-equipment endpoint;
        // any other value goes to the room endpoint, even if leaseId is also set. For example, (0,
        // 42, items) sends leaseId 42 to UPD_LEASE_EQUIPMENT.
        return service.apiRequest(roomId==0 ?AppApi.UPD_LEASE_EQUIPMENT:AppApi.UPD_ROOM_EQUIPMENT, post);
    }

    public Observable<String> updLeaseOtherInfo(LeaseInfo lease) //修改其他信息
    {
        Map<String, Object> map = new HashMap<String,Object>();
        // Sends remark and reminder settings flat. These are the same fields that getLease
        // includes only in add mode.
        map.put("leaseId",lease.getLeaseId());
        map.put("remark",lease.getRemark());
        map.put("remindStatus",lease.getRemindStatus());
        map.put("remindDays",lease.getRemindDays());
        map.put("remindHour",lease.getRemindHour());
        map.put("remindMinute",lease.getRemindMinute());
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.UPD_LEASE_OTHER, post);
    }

    public Observable<String> getSettBillId(int leaseId, int roomId) //获取结算账单id
    {
        Map<String, Object> map = new HashMap<String,Object>();
        // Each id is omitted when 0. If both are 0, the map is empty and the post carries no id.
        if(leaseId != 0) {
            map.put("leaseId", leaseId);
        }
        if(roomId != 0) {
            map.put("roomId", roomId);
        }
        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.GET_SETT_BILLID, post);
    }

    public Observable<String> throwaLease(int leaseId,String date) //退租
    {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("leaseId",leaseId );
        // The date string goes through unchanged, so its format is up to the caller.
        map.put("date", date);

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.THROW_A_LEASE, post);
    }

    public Observable<String> delLease(boolean batch, int leaseId)

    //删除合同
    {
        Map<String, Object> map = new HashMap<String, Object>();

        // In batch mode the single id is wrapped in a one-element array under leaseIdArr and sent
        // to DEL_LEASE. leaseId 7 becomes [7]. Otherwise the id is sent as a plain leaseId to
        // DEL_NEW_LEASE.
        if (batch) {
            int[] leaseIds = {leaseId};
            //批量删除，需要传参 leaseIdArr
            JSONArray leaseArr = new JSONArray();
            for (int i = 0; i < leaseIds.length; i++) {
                leaseArr.put(leaseIds[i]);
            }
            map.put("leaseIdArr", leaseArr);
        } else {

            map.put("leaseId", leaseId);
        }

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(batch ? AppApi.DEL_LEASE : AppApi.DEL_NEW_LEASE, post);
    }

    public Observable<String> updCustomer(CustomerInfo customer) //修改客户信息


{
    // Precondition: customer.getLease() must be non-null, along with its pdf and rent-change
    // lists, since all three are read without checks.
    LeaseInfo lease = customer.getLease();
    Map<String, Object> map = new HashMap<String, Object>();
    JSONObject object = new JSONObject();
    JSONObject object_lease = new JSONObject();

    try {

        object.put("customerId", customer.getCustomerId());
        object.put("customerName", customer.getCustomerName());
        object.put("phone", customer.getPhone());
        object.put("otherPhone", customer.getOtherPhone());

        object.put("peopleCount", customer.getPeopleCount());
        object.put("cardNo", customer.getCardNo());
        // Update mode adds cardId, status and sortNo to each card and sends images as objects.
        // Here the images go under customerImages, while addLease uses images.
        object.put("cards", getCardArr(customer.getCards(), true));//附加证件
        object.put("customerImages", getImages(customer.getImages(), true));
        // The contract PDFs are sent inside the customer object, not the lease object.
        object.put("pdf", getContractUrls(lease.getPdf()));
        // These lease fields are built inline, not through getLease. Compared with getLease(lease,
        // true), this set adds reminders and remark, and leaves out the cost* fields and
        // consolidateBill.
        object_lease.put("leaseId", lease.getLeaseId());
        object_lease.put("leaseBeginDate", lease.getLeaseBeginDate());
        object_lease.put("leaseEndDate", lease.getLeaseEndDate());
        object_lease.put("settlementCycle", lease.getSettlementCycle()); //结算周期按数字来
        object_lease.put("depositNum", lease.getDepositNum());
        object_lease.put("rentNum", lease.getRentNum());
        object_lease.put("rent", lease.getRent());
        object_lease.put("deposit", lease.getDeposit());
        object_lease.put("splitDeposit", lease.getSplitDeposit());
        object_lease.put("billBeginDay", lease.getBillBeginDay());
        object_lease.put("advanceDays", lease.getAdvanceDays());
        object_lease.put("delayMonth", lease.getDelayMonth());
        object_lease.put("fixedMonth", lease.getFixedMonth());
        object_lease.put("fixedDay", lease.getFixedDay());
        object_lease.put("settlementUnit", lease.getSettlementUnit());
        object_lease.put("remindStatus", lease.getRemindStatus());
        object_lease.put("remindDays", lease.getRemindDays());
        object_lease.put("remindHour", lease.getRemindHour());
        object_lease.put("remindMinute", lease.getRemindMinute());
        object_lease.put("remark", lease.getRemark());
        object_lease.put("raiseRent", getRentChange(lease.getRentChanges()));
        object_lease.put("invoice", lease.getInvoice());
        // Invoice details are sent only when invoice is 1. taxCode is sent only for invoiceType 1;
        // any other type sends an empty string, so invoiceType 2 gives taxCode "".
        if (lease.getInvoice() == 1) {
            object_lease.put("invoiceType", lease.getInvoiceType());
            object_lease.put("letterhead", lease.getLetterhead());
            object_lease.put("taxCode", lease.getInvoiceType() == 1?lease.getTaxCode():"");
            object_lease.put("invoiceRemark", lease.getInvoiceRemark());
        }
    } catch (JSONException e) {
        // A JSONException stops filling the current object, but both objects are still put into
        // the map and posted.
        e.printStackTrace();
    }
    map.put("customer", object);
    map.put("lease", object_lease);

    String post = AppApi.AssembleApi(map);
    return service.apiRequest(AppApi.UPD_CUSTOMER_AND_LEASE, post);
}

    public Observable<String> unBind(int leaseId)//解绑租约

{
    Map<String, Object> map = new HashMap<String, Object>();
    // Only the lease id is sent; the server decides what gets unbound.
    map.put("leaseId", leaseId);

    String post = AppApi.AssembleApi(map);
    return service.apiRequest(AppApi.UN_BIND, post);
}

    public Observable<String> getQr(int leaseId)//获取二维码

{
    Map<String, Object> map = new HashMap<String, Object>();
    // Only the lease id is sent; the QR content comes back in the response string.
    map.put("leaseId", leaseId);

    String post = AppApi.AssembleApi(map);
    return service.apiRequest(AppApi.GET_QR_CODE, post);
}

    private JSONArray getCardArr(List<CustomerCardInfo> cards, boolean isupdate) {
        //"customerName":"附加证件用户名称",
        //		"cardNo":"附加证件号码",
        //		"gender":"性别",
        //		"nation":"民族",
        //		"brithday":"出生年月日",
        //		"address:"住址",
        //		"customerType":"证件类型",
        //		"frontUrl":"证件正面照片",
        //		"backUrl":"证件反面照片"
        //		"tel":"手机号码",
        //	      "remark":"备注",
        //	       cardId:"卡证表id",
        //              "status":"状态",
        //              "sortNo":"排序号"

        JSONArray array = new JSONArray();

        // A null or empty list gives an empty array, never null, so callers can always embed the
        // result.
        if (cards == null || cards.size() == 0) {
            return array;
        }

        try {
            for (CustomerCardInfo item : cards) {
                JSONObject object = new JSONObject();
                object.put("customerName", item.getCustomerName());
                object.put("cardNo", item.getCardNo());
                object.put("gender", item.getGender());
                object.put("nation", item.getNation());
                object.put("brithday", item.getBrithday());
                object.put("address", item.getAddress());
                object.put("customerType", item.getCustomerType());
                object.put("frontUrl", item.getFrontUrl());//证件正面照片
                object.put("backUrl", item.getBackUrl());
                object.put("tel", item.getTel());
                object.put("remark", item.getRemark());
                // Only updCustomer passes true. addLease passes false, so new cards carry no
                // cardId, status or sortNo.
                if (isupdate) {
                    object.put("cardId", item.getCardId());
                    object.put("status", item.getStatus());
                    object.put("sortNo", item.getSortNo());
                }
                array.put(object);
            }
        } catch (JSONException e) {
            // An exception stops the loop; cards appended before it stay in the returned array.
            e.printStackTrace();
        }
        return array;
    }

    private JSONArray getImages(List<ImageInfo> images, boolean isupdate) {
        //更新时传图片对象，否则只传url

        JSONArray array = new JSONArray();

        // A null or empty list gives an empty array, just as in getCardArr.
        if (images == null || images.size() == 0) {
            return array;
        }

        try {
            for (ImageInfo item : images) {

                // The flag applies to the whole call, so one array never mixes the two forms. With
                // false, two images become ["url1","url2"]; with true, each image becomes an
                // object with imageId, url, status and sortNo.
                if (isupdate) {
                    JSONObject object = new JSONObject();
                    object.put("imageId", item.getImageId());
                    object.put("url", item.getUrl());
                    object.put("status", item.getStatus());
                    object.put("sortNo", item.getSortNo());
                    array.put(object);
                } else {
                    array.put(item.getUrl());
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private JSONObject getLease(LeaseInfo lease, boolean isUpdate) {

        JSONObject obj = new JSONObject();
        //"leaseBeginDate":"租约开始时间",
        //		"leaseEndDate":"租约结束时间",
        //		"settlementCycle":"交租周期用数字表示",
        //              "depositNum":"押金期数",
        //              "rentNum":"租金期数",
        //		"rent":"租金",
        //		"deposit":"押金" ,
        //              "advanceDays":"提前出账天数" ,
        //              "costBillAdvanceDays":"费用的提前出账天数" ,
        try {
            // Lease dates, rent and deposit counts, billing schedule and the separate cost*
            // schedule are sent in both modes.
            obj.put("leaseBeginDate", lease.getLeaseBeginDate());
            obj.put("leaseEndDate", lease.getLeaseEndDate());
            obj.put("settlementCycle", lease.getSettlementCycle());
            obj.put("settlementUnit", lease.getSettlementUnit());
            obj.put("depositNum", lease.getDepositNum());
            obj.put("rentNum", lease.getRentNum());
            obj.put("rent", lease.getRent());
            obj.put("deposit", lease.getDeposit());
            obj.put("splitDeposit", lease.getSplitDeposit());
            obj.put("billBeginDay", lease.getBillBeginDay());
            obj.put("advanceDays", lease.getAdvanceDays());
            obj.put("delayMonth", lease.getDelayMonth());
            obj.put("fixedMonth", lease.getFixedMonth());
            obj.put("fixedDay", lease.getFixedDay());


            obj.put("costSettlementCycle", lease.getCostSettlementCycle());
            obj.put("costSettlementUnit", lease.getCostSettlementUnit());
            obj.put("costBillBeginDay", lease.getCostBillBeginDay());
            obj.put("costBillAdvanceDays", lease.getCostBillAdvanceDays());
            obj.put("costDelayMonth", lease.getCostDelayMonth());
            obj.put("costFixedMonth", lease.getCostFixedMonth());
            obj.put("costFixedDay", lease.getCostFixedDay());

            // Add mode sends reminders, consolidateBill and remark. Update mode sends only leaseId
            // in their place.
            if(!isUpdate){
                obj.put("remindStatus", lease.getRemindStatus());
                obj.put("remindDays", lease.getRemindDays());
                obj.put("remindHour", lease.getRemindHour());
                obj.put("remindMinute", lease.getRemindMinute());
                obj.put("consolidateBill", lease.getConsolidateBill());
                obj.put("remark",lease.getRemark());
            }else{
                obj.put("leaseId",lease.getLeaseId());
            }
            // getRentChange loops over the list without a null check, so the lease's rent-change
            // list must be non-null here.
            obj.put("raiseRent", getRentChange(lease.getRentChanges()));
            obj.put("invoice", lease.getInvoice());
            // Same invoice rule as in updCustomer: details only when invoice is 1, and taxCode
            // only for invoiceType 1.
            if (lease.getInvoice() == 1) {
                obj.put("invoiceType", lease.getInvoiceType());
                obj.put("letterhead", lease.getLetterhead());
                obj.put("taxCode", lease.getInvoiceType() == 1?lease.getTaxCode():"");
                obj.put("invoiceRemark", lease.getInvoiceRemark());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 费用项转为JSON数组
     */
    public static JSONArray getFeeItems(List<FeeInfo> items) {

        JSONArray array = new JSONArray();

        // Null or empty input returns an empty array, so each caller can embed the result as is.
        if (items == null || items.size() == 0)
            return array;

        try {
            // Items are read by index, so the array keeps list order with one object per fee.
            for (int i = 0; i < items.size(); i++) {
                FeeInfo item = items.get(i);

                JSONObject obj = new JSONObject();
                obj.put("feeId", item.getFeeId());
                obj.put("depositNum", item.getDepositNum());
                obj.put("price", item.getPrice());
                obj.put("beginAmount", item.getBeginAmount());
                obj.put("floorAmount", item.getFloorAmount());
                obj.put("billCategory", item.getBillCategory());
                obj.put("times", item.getTimes());
                obj.put("loss",item.getLoss());

                array.put(obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public static JSONArray getEquipments(List<RoomEquipment> items) {

        JSONArray array = new JSONArray();
        JSONArray priceArr = new JSONArray();

        // Null or empty input returns an empty array.
        if (items == null || items.size() == 0){
            return array;
        }

        try {
            for (RoomEquipment item : items) {
                JSONObject obj = new JSONObject();
                obj.put("equipmentId", item.getEquipmentId());
                // count is the number of entries in the item's price list, which is then copied
                // into a JSONArray. For example, prices [100, 80] send count 2. Each item's price
                // list must be non-null.
                obj.put("count",item.getPrice().size());
                obj.put("price", new JSONArray(item.getPrice()));

                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private JSONArray getRentChange(List<LeaseRentChange> changes) {
        JSONArray array = new JSONArray();

        try {
            // The list must be non-null. Changes with delStatus 0 are skipped, so only entries
            // with a non-zero delStatus are sent.
            for (LeaseRentChange item : changes) {
                if(item.getDelStatus() == 0){
                    continue;
                }
                JSONObject obj = new JSONObject();//isScale 是否为百分比 0 绝对值 1 百分比
                obj.put("type", item.getType());
                // Same rule as addRaiseRent: isScale 0 sends changeMoney, and any other value
                // sends changeRate.
                obj.put("money", item.getIsScale()==0?item.getChangeMoney():item.getChangeRate());
                obj.put("rentBeginDate", item.getRentBeginDate());
                obj.put("rentEndDate", item.getRentEndDate());
                obj.put("billPeriods", item.getBillPeriods());
                obj.put("isScale", item.getIsScale());
                array.put(obj);
            }

        } catch (JSONException e) {

        }
        // A JSONException is swallowed without printing anything. The array keeps the entries
        // built before it.
        return array;
    }

    private JSONArray getContractUrls(List<FileInfo> items) {
        JSONArray array = new JSONArray();

        // The list must be non-null. Only each file's URL is sent, in list order.
        for (FileInfo item : items) {
            array.put(item.getUrl());
        }
        return array;
    }


    public static List<LeaseInfo> parseLeases(String jsonData) {
        List<LeaseInfo> results = new ArrayList<>();
        try {
            // jsonData must be the text of a JSON array of objects. Each element is turned back
            // into a string and handed to LeaseInfo.objectFromData.
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                results.add(LeaseInfo.objectFromData(obj.toString()));
            }

        } catch (JSONException e) {
            // On a JSONException the list holds the leases parsed before it. Text that is not a
            // JSON array at all yields an empty list.
            e.printStackTrace();
        }
        return results;
    }

    public static List<LeaseRentChange> parseRaiseBill(String jsonData) {
        List<LeaseRentChange> results = new ArrayList<>();
        try {
            // Same pattern as parseLeases, producing LeaseRentChange objects; a parse error
            // returns what was read before it.
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                results.add(LeaseRentChange.objectFromData(obj.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Observable<String> getDeposits(int leaseId)
    {
        Map<String, Object> map = new HashMap<>();
        // Only the lease id is sent; deposit details come back in the response string.
        map.put("leaseId", leaseId);

        String post = AppApi.AssembleApi(map);
        return service.apiRequest(AppApi.URL_GET_DEPOSIT, post);
    }

    public Observable<String> returnChargeBill(int leaseId, String returnDay, List<FeeInfo> items)
    {
        Map<String, Object> map = new HashMap<>();
        //leaseId	租约编号
        //returnDay	结算时间
        //fees	[{"feeId":"费用表id","depositNum":"押金期数"}]
        map.put("leaseId", leaseId);
        map.put("returnDay",returnDay);

        // Each fee sends only feeId and depositNum, not the full set that getFeeItems builds.
        // items must be non-null.
        JSONArray array = new JSONArray();
        try {
            for(FeeInfo fee : items){
                JSONObject obj = new JSONObject();
                // The object is appended before it is filled. This still works because the array
                // keeps a reference to the object, so the later puts show up in the array.
                array.put(obj);
                obj.put("feeId",fee.getFeeId());
                obj.put("depositNum",fee.getDepositNum());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        map.put("fees",array);
        String post = AppApi.AssembleApi(map);

        return service.apiRequest(AppApi.URL_RETURN_CHARGE_BILL, post);
    }

    public Observable<String> getUnpayBillCount(int leaseId){
        Map<String, Object> map = new HashMap<>();
        // Only the lease id is sent; the count of unpaid bills comes back in the response string.
        map.put("leaseId", leaseId);

        String post = AppApi.AssembleApi(map);

        return service.apiRequest(AppApi.URL_GET_UNPAY_BILL_COUNT, post);
    }
}
