/*
 * Builds the request bodies for the property-management endpoints: properties, floors, rooms, fee
 * settings, reservations, meter readings and batch bill posting. Each request method puts its
 * arguments into a key/value map, sometimes nesting JSON arrays built from model lists. It passes
 * the map through AppApi.AssembleApi and sends the result with the shared service, returning the
 * Observable<String> from apiRequest. The static parse helpers go the other way and turn a JSON
 * array string from a response into model lists. One instance is created lazily through
 * getInstance, and it holds the service fetched once in the constructor.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.model.MeterTypeInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.house.GetHouseStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：房源管理接口
 */

public class HouseApi {
    /**
     * Management-type codes sent as manageType: 0 and 1 match the values documented on
     * getHouseList, and -1 is meant to select every type.
     */
    public static int HOUSE_CONCENTRATE=0;//集中式
    public static int HOUSE_DISPERSE=1;//分散式
    public static int HOUSE_ALL=-1;//所有
    /**
     * Assigned once in the private constructor from AppApi.getInstance(); every request method in
     * this class sends through it.
     */
    private ApiService service;
    /**
     * Holds the single instance once getInstance has run; it is null until then, so readers should
     * go through getInstance rather than this field.
     */
    public static HouseApi houseApi;

    /**
     * The null check and the construction both run inside one synchronized block on the UserApi
     * class object, so concurrent first calls through this method construct one instance and later
     * calls return that same object.
     */
    public static HouseApi getInstance(){
        synchronized (UserApi.class){
            if(houseApi==null){
                houseApi=new HouseApi();
            }
        }
        return houseApi;
    }
    /**
     * The constructor is private, so instances come only from getInstance, and the service
     * reference is resolved here rather than on every request.
     */
    private HouseApi(){
        this.service= AppApi.getInstance();
    }

    /**
     * 获取房源列表
     * @param houseType 0--集中式，1--分散式
     * @return
     */
    public Observable<String> getHouseList(int houseType){
        // Sends only manageType; pass HOUSE_CONCENTRATE, HOUSE_DISPERSE or HOUSE_ALL as the
        // documented codes.
        Map<String, Object> params=new HashMap<>();
        params.put("manageType", houseType);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_LIST,param);
    }

    /**
     * 获取房源列表
     * @param manageType 0--集中式，1--分散式
     * @param getAll 0--查询所有,其他--添加费用
     * @return
     */
    public Observable<String> getHouseListByPath(int manageType,int getAll){
        Map<String, Object> params=new HashMap<>();
        params.put("manageType", manageType);
        // getAll is mapped to a string. 0 sends path "getAll", and any other value, for example 1
        // or -5, sends "addFees". The request goes to the same endpoint as getHouseList and
        // differs only by this extra field.
        String path=(getAll == 0) ? "getAll" :"addFees";
        params.put("path", path);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_LIST,param);
    }

    /**
     * 获取有可结转账单的项目
     * @param toAccountStatus
     * @return
     */
    public Observable<String> getBillHousesList(int toAccountStatus){
        Map<String, Object> params=new HashMap<>();
        params.put("toAccountStatus", toAccountStatus);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_BILL_HOUSE_LIST,param);
    }
    /**
     * 房源统计
     * @return
     */
    public Observable<String> getHouseStatistics(int isCancelDirty,int remodelStatus,int noCheckinStatus,int isCancelRenew,List<Integer> layoutIds,int isReservation,
                                                 int oweRent,int oweFee,int uncollectedBill){
        // Wrapping layoutIds in a JSONArray makes the ids go out as one JSON array value, so a
        // list of 3 and 7 becomes [3,7] under layoutIds.
        JSONArray a=new JSONArray(layoutIds);
        Map<String, Object> params=new HashMap<>();
        // The request keys do not always match the parameter names. isCancelDirty goes as
        // dirtyStatus, isCancelRenew as noRenewStatus, isReservation as reserve, oweRent as rent
        // and oweFee as due, so check this mapping before renaming either side.
        params.put("dirtyStatus",isCancelDirty);
        params.put("remodelStatus",remodelStatus);
        params.put("noCheckinStatus",noCheckinStatus);
        params.put("noRenewStatus",isCancelRenew);
        params.put("layoutIds",a);
        params.put("reserve",isReservation);
        params.put("rent",oweRent);
        params.put("due",oweFee);
        params.put("uncollectedBill",uncollectedBill);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_STATISTICS,param);
    }

    /**
     * 获取涉及到房源
     * @param houseId
     * @param path
     * @return
     */
    public Observable<String> getFeesByHouseId(int houseId,int path){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        // The integer path is forwarded unchanged; this method does not convert it the way
        // getHouseListByPath does.
        params.put("path", path);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_FEES_BY_HOUSEID,param);
    }


    /**
     * 获取房源费用配置
     * @param houseId
     * @param feeId
     * @return
     */
    public Observable<String> getAllChangeFees(int houseId,int feeId){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        params.put("feeId",feeId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ALL_HOUSE_FEES,param);
    }

    /**
     * 修改费用时调用接口
     * @param list
     * @param feeId
     * @return
     */
    public Observable<String> updFees(List<FeeInfo> list,int feeId){
        Map<String, Object> params=new HashMap<>();
        params.put("feeId",feeId);
        // Builds one object per FeeInfo, in list order, holding roomId, price, floorAmount, times
        // and loss. An empty list sends an empty rooms array.
        JSONArray jsonArray = new JSONArray();
        JSONObject j=null;
        try {
            for (FeeInfo info : list) {
                j = new JSONObject();
                j.put("roomId", info.getRoomId());
                j.put("price", info.getPrice());
                j.put("floorAmount", info.getFloorAmount());
                j.put("times", info.getTimes());
                j.put("loss", info.getLoss());
                jsonArray.put(j);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        params.put("rooms", jsonArray);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_UPD_HOUSE_FEES,param);
    }


    /**
     * 获取房间的基础列表
     * @param houseId
     * @return
     */
    public Observable<String> getHouseRoomsBasic(int houseId){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_ROOMS_BASIC,param);
    }


    /**
     * 获取房源详情
     * 房间的详细列表
     * @param houseId
     * @return
     */
    public Observable<String> getHouseRooms(int houseId){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_ROOMS,param);
    }

    /**
     * 获取开账详情
     * 房间的详细列表
     * @param houseId
     * @param path
     * @return
     */
    public Observable<String> getHouseRooms(int houseId,int path,int getAll){
        // This overload targets GET_HOUSE_ROOMS_SMALL rather than GET_HOUSE_ROOMS. Here getAll is
        // sent as the raw number, unlike getHouseListByPath, which turns it into a path string.
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        params.put("path",path);
        params.put("getAll",getAll);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_ROOMS_SMALL,param);
    }

    /**
     * 获取根据开账日期未开账的账单
     * @param houseId
     * @param feeId
     * @param billCategory
     * @return
     */
    public Observable<String> getRoomsByAddFees(int houseId,int feeId,int billCategory){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        // The fee id goes out under the key beginAmountFeeId, not feeId as in the other fee
        // requests.
        params.put("beginAmountFeeId",feeId);
        params.put("billCategory",billCategory);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_ROOMS_BY_ADD_FEES,param);
    }



    /**
     * 房间预订
     * @param reserveInfo
     * @param images
     * @return
     */
    public Observable<String> RoomReservation(ReserveInfo reserveInfo,List<ImageInfo> images){
        // reserveInfo must be non-null because every field is read from it. The receipt type
        // getter fills the receiptPathId key, and the payment voucher images are packed by
        // BillApi.assemblyImage.
        Map<String, Object> params=new HashMap<>();
        params.put("roomId",reserveInfo.getRoomId());
        params.put("customerName",reserveInfo.getCustomerName());
        params.put("phone",reserveInfo.getPhone());
        params.put("checkInDate",reserveInfo.getCheckInDate());
        params.put("deposit",reserveInfo.getDeposit());
        params.put("settlementCycle",reserveInfo.getSettlementCycle());
        params.put("settlementUnit",reserveInfo.getSettlementUnit());
        params.put("depositNum",reserveInfo.getDepositNum());
        params.put("rentNum",reserveInfo.getRentNum());
        params.put("rent",reserveInfo.getRent());
        params.put("receiptDate",reserveInfo.getReceiptDate());
        params.put("receiptPathId",reserveInfo.getReceiptType());
        params.put("remark",reserveInfo.getRemark());
        params.put("payRemark",reserveInfo.getPayRemark());
        params.put("payVoucher",BillApi.assemblyImage(images));
        String param=AppApi.AssembleApi(params);
        // Unlike most requests here, the endpoint is written as a literal path instead of an
        // AppApi constant.
        return service.apiRequest("house/room/reservation",param);
    }

    /**
     * @param pageType 0--待入住，1--待收款
     * @param pageIndex
     * @return
     */
    public Observable<String> getReserveList(int pageType,int pageIndex){
        Map<String, Object> params=new HashMap<>();
        params.put("pageType",pageType);
        params.put("pageIndex",pageIndex);
        // The page size is fixed at 20, and the two ordering fields and the keyword are always
        // sent as empty strings. Only pageType and pageIndex vary per call.
        params.put("pageCount",20);
        params.put("orderBycheckInDate","");
        params.put("orderByreceiptDate","");
        params.put("keyword","");
        String param=AppApi.AssembleApi(params);
        return service.apiRequest("house/room/getReserveList",param);
    }


    /**
     * 获取预订详情
     * @param reserveId
     * @param roomId
     * @return
     */
    public Observable<String> getReserveDetail(int reserveId,int roomId){
        Map<String, Object> params=new HashMap<>();
        params.put("reserveId",reserveId);
        params.put("roomId",roomId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest("house/room/getReserveDetail",param);
    }


    /**
     * 取消预订
     * @param reserveId
     * @param depositIsReceived 预订金是否已收取,false--没收,true--退
     * @param cancelTimes 取消日期
     * @param returnDeposit 已收预订金退款金额
     * @param payId
     * @return
     */
    public Observable<String> cancelReserve(int reserveId,boolean depositIsReceived,String cancelTimes,double returnDeposit,int payId){
        Map<String, Object> params=new HashMap<>();
        params.put("reserveId",reserveId);
        // The boolean is encoded as a number: true sends returnDeposit=1 and false sends 2. The
        // double refund amount travels separately as returnMoney. For example, true with 500.0
        // sends returnDeposit=1 and returnMoney=500.0, along with payId as returnReceiptPathId.
        params.put("returnDeposit",depositIsReceived ? 1 : 2);
        params.put("cancelDate",cancelTimes);
        params.put("returnMoney",returnDeposit);
        params.put("returnReceiptPathId",payId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest("house/room/cancelReserve",param);
    }


    /**
     * 修改预订备注
     * @param reserveId
     * @param remark
     * @return
     */
    public Observable<String> updReserve(int reserveId,String remark){
        Map<String, Object> params=new HashMap<>();
        params.put("reserveId",reserveId);
        // Only the remark is sent with the reservation id, so this call changes nothing else on
        // the reservation.
        params.put("remark",remark);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest("house/room/updRoomReserve",param);
    }


    /**
     * 获取抄表列表
     * @param houseId
     * @param feeId
     * @param noIdleRoom
     * @param isRemote
     * @return
     */
    public Observable<String> getReadingList(int houseId,int feeId,int noIdleRoom,boolean isRemote){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        params.put("feeId",feeId);
        params.put("noIdleRoom",noIdleRoom);
        // isRemote is sent as a number under remoteMeter, 1 for true and 0 for false, while
        // noIdleRoom is forwarded as given.
        params.put("remoteMeter",isRemote ? 1 : 0);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_READING_LIST,param);
    }
    /**
     * 获取所有房间上次抄表信息
     * @param houseId
     * @param feeTypeId
     * @return
     */
    public Observable<String> getRoomsLastMeterLog(int houseId,int feeTypeId){
        Map<String, Object> params=new HashMap<>();
        params.put("houseId",houseId);
        // The parameter is named feeTypeId but goes out under the key feeId, the same key
        // getRoomMeterLog uses.
        params.put("feeId",feeTypeId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ROOM_LAST_METER_LOG,param);
    }

    /**
     * 获取房间上次抄表信息
     * @param roomId
     * @param feeId
     * @return
     */
    public Observable<String> getRoomMeterLog(int roomId,int feeId){
        Map<String, Object> params=new HashMap<>();
        params.put("roomId",roomId);
        params.put("feeId",feeId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ROOM_METER_LOG,param);
    }

    /**获取抄表详情
     * @param roomReadingId
     * @return
     */
    public Observable<String> getMeterLogInfo(int roomReadingId){
        Map<String, Object> params=new HashMap<>();
        params.put("roomReadingId",roomReadingId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_METER_LOG_INFO,param);
    }

    /**
     * 获取房间租约抄表信息
     * @param path
     * @param roomId
     * @param leaseId
     * @param feeId
     * @return
     */
    public Observable<String> getRoomOrLeaseReading(int path,int roomId,int leaseId,int feeId){
        Map<String, Object> params=new HashMap<>();
        // All four identifiers are forwarded unchanged, including path.
        params.put("path",path);
        params.put("roomId",roomId);
        params.put("leaseId",leaseId);
        params.put("feeId",feeId);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ROOM_LEASE_READING,param);
    }


    /**
     * 录入全屋抄表单
     * @param readingBean
     * @param readingDate
     * @return
     */
    public Observable<String> readingProgress(MeterReadingBean readingBean,String readingDate){
        Map<String, Object> params=new HashMap<>();
        // houseId and feeId come from the bean itself. A bean produced by parseReadings has
        // neither of them set, so the caller must fill them in before calling this.
        params.put("houseId",readingBean.getHouseId());
        params.put("feeId",readingBean.getFeeId());
        params.put("readingDate",readingDate);
        JSONArray jsonArray = new JSONArray();
        JSONObject j=null;
        try {
            // Each MeterReadingInfo contributes only roomId, leaseId and nowValue, in list order.
            // Other reading fields are not sent.
            for (MeterReadingInfo info : readingBean.getData()) {
                j = new JSONObject();
                j.put("roomId", info.getRoomId());
                j.put("leaseId", info.getLeaseId());
                j.put("nowValue", info.getNowValue());
                jsonArray.put(j);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        params.put("readings", jsonArray);
        String param=AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.MULTIPLEMETER,param);
    }

    /**
     * Expects data to be JSON array text. Each element is turned back into a string and handed to
     * objectFromData, so "[{..},{..}]" yields two entries. If data is not an array or an element
     * is not an object, the stack trace is printed and the entries parsed before that point are
     * returned, with an empty list as the smallest result.
     */
    public static List<GetHouseStatistics> parseHouseStatistics(String data){
        List<GetHouseStatistics> houseStatisticses=new ArrayList<>();
        try{
            JSONArray jsonArray=new JSONArray(data);
            for (int i=0;i<jsonArray.length();i++){
                houseStatisticses.add(GetHouseStatistics.objectFromData(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return houseStatisticses;
    }

    /**
     * Follows the same array-to-list pattern as parseHouseStatistics, including returning a
     * partial list when parsing stops early.
     */
    public static List<HouseInfo> parseHouseInfo(String data){
        List<HouseInfo> houseInfos=new ArrayList<>();
        try{
            JSONArray jsonArray=new JSONArray(data);
            for (int i=0;i<jsonArray.length();i++){
                houseInfos.add(HouseInfo.objectFromData(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return houseInfos;
    }

    //抄表类型列表
    public static List<MeterTypeInfo> parseMeterTypes(String data) {
        // Gson with a TypeToken keeps the generic element type, so each array element becomes a
        // MeterTypeInfo. Unlike the other parsers, nothing here catches Gson's syntax exception,
        // so malformed input reaches the caller.
        Gson gson = new Gson();
        List<MeterTypeInfo> list = gson.fromJson(data, new TypeToken<List<MeterTypeInfo>>() {
        }.getType());
        return list;
    }

    //房间抄表信息
    public static MeterReadingBean parseReadings(String data){
        // Parses the array into readings and wraps them in a new bean. Only data is set here, so
        // houseId and feeId must be set before the bean is passed to readingProgress.
        List<MeterReadingInfo> readingInfos=new ArrayList<>();
        MeterReadingBean readingBean=new MeterReadingBean();
        try{
            JSONArray jsonArray=new JSONArray(data);
            for (int i=0;i<jsonArray.length();i++){
                readingInfos.add(MeterReadingInfo.objectFromData(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        readingBean.setData(readingInfos);
        return readingBean;
    }


    /**
     * Same parsing as parseReadings, but returns the bare list without a bean around it.
     */
    public static List<MeterReadingInfo> parseRoomLastMeterLog(String data){
        List<MeterReadingInfo> readingInfos=new ArrayList<>();
        try{
            JSONArray jsonArray=new JSONArray(data);
            for (int i=0;i<jsonArray.length();i++){
                readingInfos.add(MeterReadingInfo.objectFromData(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return readingInfos;
    }




    /**
     * 添加房源费用
     * @param houseId
     * @param feeId
     * @param billCategory
     * @param list
     * @return
     */
    public Observable<String> addFees(int houseId,int feeId, int billCategory, List<FeeInfo> list) {
        // Mirrors updFees but also sends houseId and billCategory at the top level, and adds
        // beginAmount to each room entry.
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("feeId", feeId);
        params.put("billCategory", billCategory);
        JSONArray array = new JSONArray();
        JSONObject j = null;
        try {
            for (FeeInfo info : list) {
                j = new JSONObject();
                j.put("roomId", info.getRoomId());
                j.put("price", info.getPrice());
                j.put("beginAmount", info.getBeginAmount());
                j.put("floorAmount", info.getFloorAmount());
                j.put("loss", info.getLoss());
                j.put("times", info.getTimes());
                array.put(j);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        params.put("rooms", array);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ADD_HOUSE_FEES, param);
    }


    /**
     * 批量账单到账
     * @param billInfos
     * @param accountTime
     * @param path
     * @return
     */
    public Observable<String> batchToAccount(List<BillInfo> billInfos,String accountTime,int path) {
        Map<String, Object> params = new HashMap<>();
        params.put("toAccountDate",accountTime);
        params.put("receiptPathId",path);

        JSONArray array = new JSONArray();
        JSONObject j = null;
        // 按账单序号排序
        Collections.sort(billInfos, (lhs, rhs) -> lhs.getBillIndex() - rhs.getBillIndex());
        try {
            for (BillInfo info : billInfos) {
                j = new JSONObject();
                // The bill's data type is sent as billCategory and its category id as billId.
                j.put("billCategory", info.getDataType());
                j.put("billId", info.getCategoryId());
                array.put(j);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        params.put("bills", array);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BATCH_TO_ACCOUNT, param);
    }

    /**
     * 添加房源
     * @param houseInfo
     * @param list
     * @return
     */
    public Observable<String> addHouse(HouseAddInfo houseInfo, List<RoomConfigInfo> list) {
        Map<String, Object> params = new HashMap<>();
        // House-level settings go into the map flat. onlinePayBankId is sent together with the
        // address and contact fields.
        params.put("houseName", houseInfo.getHouseName());
        params.put("manageType", houseInfo.getManageType());
        params.put("longitude", houseInfo.getLongitude());
        params.put("latitude", houseInfo.getLatitude());
        params.put("province", houseInfo.getProvince());
        params.put("city", houseInfo.getCity());
        params.put("county", houseInfo.getCounty());
        params.put("address", houseInfo.getAddress());
        params.put("contact", houseInfo.getContact());
        params.put("phone", houseInfo.getPhone());
        params.put("totalFloor", houseInfo.getTotalFloor());
        params.put("prefixed", houseInfo.getPrefixed());
        params.put("suffix", houseInfo.getSuffix());
        params.put("houseType", houseInfo.getHouseType());
        params.put("elevator", houseInfo.getElevator());
        params.put("onlinePayBankId", houseInfo.getOnlinePayBankId());

        JSONArray array = new JSONArray();
        JSONObject j = null;
        try {
            // Each RoomConfigInfo in list is one floor. Its floor number and name sit at this
            // level, and its children become the nested rooms array.
            for (RoomConfigInfo info : list) {
                j = new JSONObject();
                j.put("floor",info.getFloor());
                j.put("floorName",info.getFloorName());
                j.put("rooms",parseRooms(info.getChildren()));
                array.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("floors", array);

        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ADD_HOUSE, param);
    }

    /**
     * 解析房间
     * @param rooms
     * @return
     */
    private JSONArray parseRooms(List<RoomConfigInfo> rooms){
        // Converts child room configs into the JSON room array that addHouse and addFloor both
        // nest under rooms. Each entry carries pricing, deposit and settlement-cycle fields, plus
        // equipment and fee arrays built by the LeaseApi helpers. A room key renamed here must be
        // renamed in addRoom too, since that method writes the same keys flat.
        JSONArray array=new JSONArray();
        JSONObject j=null;
        try {
            for(RoomConfigInfo info:rooms){
                j=new JSONObject();
                j.put("name",info.getRoomName());
                j.put("area",info.getArea());
                j.put("rent",info.getRent());
                j.put("layoutId",info.getLayoutId());
                j.put("depositNum",info.getDepositNum());
                j.put("rentNum",info.getRentNum());
                j.put("deposit",info.getDeposit());
                j.put("settlementCycle",info.getSettlementCycle());
                j.put("settlementUnit",info.getSettlementUnit());
                j.put("consolidateBill",info.getConsolidateBill());
                j.put("costSettlementCycle",info.getCostSettlementCycle());
                j.put("costSettlementUnit",info.getCostSettlementUnit());
                j.put("costBillBeginDay",info.getCostBillBeginDay());
                j.put("costFixedMonth",info.getCostFixedMonth());
                j.put("costDelayMonth",info.getCostDelayMonth());
                j.put("costFixedDay",info.getCostFixedDay());
                j.put("elevator",info.getElevator());
                j.put("costBillAdvanceDays",info.getCostBillAdvanceDays());
                j.put("equipments",LeaseApi.getEquipments(info.getEquipments()));
                j.put("fees",LeaseApi.getFeeItems(info.getFees()));
                array.put(j);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 获取房源楼层列表
     * @param houseId
     * @return
     */
    public Observable<String> getFloorsByHouseId(int houseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_HOUSE_FLOOR_LIST, param);
    }


    /**
     * 添加楼层
     * @param info
     * @param list
     * @return
     */
    public Observable<String> addFloor(HouseAddInfo info, List<RoomConfigInfo> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("houseId",info.getHouseId());
        params.put("floor",info.getFloor());
        params.put("floorName",info.getFloorName());
        // Only the first element's children are used. The list must hold at least one entry or
        // get(0) throws IndexOutOfBoundsException, and any later elements are ignored.
        params.put("rooms",parseRooms(list.get(0).getChildren()));
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ADD_FLOOR, param);
    }

    /**
     * 添加房间
     * @param info
     * @return
     */
    public Observable<String> addRoom(RoomConfigInfo info) {
        Map<String, Object> params = new HashMap<>();
        params.put("houseId",info.getHouseId());
        params.put("floor",info.getFloor());
        // addRoom sends the room settings as top-level keys instead of a nested array, and adds
        // prefixed, suffix and images, which parseRooms does not.
        params.put("prefixed",info.getPrefixed());
        params.put("suffix",info.getSuffix());
        params.put("name",info.getRoomName());
        params.put("area",info.getArea());
        params.put("rent",info.getRent());
        params.put("layoutId",info.getLayoutId());
        params.put("depositNum",info.getDepositNum());
        params.put("rentNum",info.getRentNum());
        params.put("deposit",info.getDeposit());
        params.put("settlementCycle",info.getSettlementCycle());
        params.put("settlementUnit",info.getSettlementUnit());
        params.put("consolidateBill",info.getConsolidateBill());
        params.put("costSettlementCycle",info.getCostSettlementCycle());
        params.put("costSettlementUnit",info.getCostSettlementUnit());
        params.put("costBillBeginDay",info.getCostBillBeginDay());
        params.put("costFixedMonth",info.getCostFixedMonth());
        params.put("costDelayMonth",info.getCostDelayMonth());
        params.put("costFixedDay",info.getCostFixedDay());
        // elevator is added only when the manager type is 1. For any other value the key is left
        // out entirely rather than sent empty.
        if(info.getManagerType()==1){
            params.put("elevator",info.getElevator());
        }
        params.put("costBillAdvanceDays",info.getCostBillAdvanceDays());
        params.put("equipments",LeaseApi.getEquipments(info.getEquipments()));
        params.put("fees",LeaseApi.getFeeItems(info.getFees()));
        JSONArray array=new JSONArray();
        // Only each image's URL is sent, as a plain string array. The list from getImages must not
        // be null, or the for-each loop throws.
        for(ImageInfo image:info.getImages()){
            array.put(image.getUrl());
        }
        params.put("images",array);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ADD_ROOM, param);
    }

    /**
     * 获得授权点剩余个数
     * @return
     */
    public Observable<String>getRoomLeftCount(){
        // A null map is passed because this request carries no business parameters.
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_ROOM_LEFT_COUNT,param);
    }



    /**
     * 检查房源名称
     * @param houseName
     * @return
     */
    public Observable<String> checkHouseName(String houseName){
        Map<String, Object> params = new HashMap<>();
        // The name is sent exactly as given, with no trimming or emptiness check here.
        params.put("houseName",houseName);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_CHECK_HOUSE_NAME, param);
    }
}
