/*
 * Builds request payloads for room, fee, meter, door-lock password and room-exchange operations,
 * and sends them through one shared ApiService. Each request method puts its arguments into a
 * key-value map, in places nesting org.json arrays or objects. It passes the map to
 * AppApi.AssembleApi to get a parameter string, then hands that string and an AppApi endpoint
 * constant to apiRequest, returning the Observable of raw response text. The single instance comes
 * from getInstance, and its private constructor fetches the ApiService once. parseRooms is static
 * and needs no instance, while exchangeRoom relies on two private helpers plus static builders
 * from BillApi and LeaseApi.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseBean;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomApi {
    /**
     * Holds the lazily created single instance; it stays null until the first getInstance call.
     */
    public static RoomApi roomApi;
    private ApiService service;

    /**
     * Creates the instance on the first call and returns that same object on later calls. Every
     * call takes the lock on RoomApi.class, so two callers racing through here cannot both see
     * null and each build an instance.
     */
    public static RoomApi getInstance() {
        synchronized (RoomApi.class) {
            if (roomApi == null) {
                roomApi = new RoomApi();
            }
        }
        return roomApi;
    }

    /**
     * Fetches the ApiService a single time; every request method below sends through this
     * reference.
     */
    private RoomApi() {
        service = AppApi.getInstance();
    }



    /**
     * 获取房间详情
     */
    public Observable<String> getRoomInfo(int roomId){
        // Follows the pattern of the simple requests here: named arguments go into a map, the map
        // becomes a parameter string, and the string goes to the endpoint constant.
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_ROOM_INFO, params);
    }

    /**
     * 删除房间
     */
    public Observable<String> delRoom(int roomId){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_ROOM, params);
    }

    /**
     * 获取房间统计
     */
    public Observable<String> getRoomStatistics(int roomId){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_ROOM_SSTATISTICS, params);
    }

    /**
     * 更新房间基础信息
     */
    public Observable<String> updateRoomInfo(GetRoomInfo info){
        Map<String,Object> data=new HashMap<>();
        // The array is created before the image check, so an empty array is still sent under
        // images when the list is null or empty.
        JSONArray jsonArray=new JSONArray();
        data.put("roomId",info.getRoomId());
        data.put("name",info.getRoomName());
        data.put("floor",info.getFloor());
        data.put("layoutId",info.getLayoutId());
        data.put("area",info.getArea());
        data.put("elevator",info.getElevator());
        data.put("depositNum",info.getDepositNum());
        data.put("rentNum",info.getRentNum());
        data.put("rent",info.getRent());
        data.put("deposit",info.getDeposit());
        data.put("settlementUnit",info.getSettlementUnit());
        data.put("remark",info.getRemark());
        List<ImageInfo> images=info.getImages();
        // If a put throws partway through, the loop stops and the array keeps only the images
        // added before the failure; the request is sent regardless.
        if (images!=null&&images.size()>0){
            try {
                for (ImageInfo item:images) {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("imageId",item.getImageId());
                    jsonObject.put("url",item.getUrl());
                    jsonObject.put("status",item.getStatus());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.put("images",jsonArray);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.UPDATE_ROOM_INFO, params);
    }

    /**
     * 更新房间费用信息
     */
    public Observable<String> updateRoomFee(GetRoomInfo info){
        Map<String,Object> data=new HashMap<>();
        // As with images, an empty feeItems array is sent when the fee list is null or empty, and
        // a JSONException mid-loop leaves the entries built so far.
        JSONArray jsonArray=new JSONArray();
        data.put("roomId",info.getRoomId());
        data.put("depositNum",info.getDepositNum());
        data.put("rentNum",info.getRentNum());
        data.put("rent",info.getRent());
        data.put("deposit",info.getDeposit());
        data.put("settlementUnit",info.getSettlementUnit());
        List<FeeInfo> feeInfos=info.getFees();
        if (feeInfos!=null&&feeInfos.size()>0){
            try {
                for (FeeInfo item:info.getFees()) {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("id",item.getFeeId());
                    jsonObject.put("price",item.getPrice());
                    jsonObject.put("floorAmount",item.getFloorAmount());
                    jsonObject.put("status",item.getStatus());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.put("feeItems",jsonArray);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.UPDATE_ROOM_FEES, params);
    }

    /**
     * 验证房间费用是否有账单
     */
    public Observable<String> validBillByRoomAndFee(int roomId,int feeId){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("feeId",feeId);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.VALID_BILL_ROOM_FEE, params);
    }

    /**
     * 更换表计
     */
    public Observable<String> changeMeter(int roomId,int feeId,double nowValue,double newValue,String changeDate){
        Map<String,Object> data=new HashMap<>();
        JSONArray jsonArray=new JSONArray();
        // The single meter change is wrapped as the only element of a fees array, while changeDate
        // sits beside that array at the top level of the payload.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("roomId",roomId);
            jsonObject.put("feeId",feeId);
            jsonObject.put("nowValue",nowValue);
            jsonObject.put("newValue",newValue);
            jsonObject.put("newValue",newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is appended even when a put above failed, so the array holds exactly one
        // element, possibly with fewer fields.
        jsonArray.put(jsonObject);
        data.put("changeDate",changeDate);
        data.put("fees",jsonArray);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.CHANGE_ROOM_METER, params);
    }

    /**
     * 解析房间数据
     */
    public static List<RoomInfo> parseRooms(String jsonString){
        // Returns a list, never null. A string that is not a JSON array, or an element that is not
        // an object, stops parsing and keeps the entries converted so far, possibly none. For
        // example, an array of two objects yields two RoomInfo entries in array order.
        List<RoomInfo> list=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(jsonString);
            for (int i = 0; i <jsonArray.length() ; i++) {
                RoomInfo roomInfo=RoomInfo.objectFromData(jsonArray.getJSONObject(i).toString());
                list.add(roomInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 换房
     * @param exchangeDate 换房日期
     * @param lease 原租约
     * @param equipments 损坏设备
     * @param newLease 新租约
     */
    public Observable<String> exchangeRoom(String exchangeDate,int exchangeDatePath,
                                           LeaseInfo lease, List<FeeInfo> fees,
                                           List<BillInfo.LeaseEquipment> equipments,
                                           LeaseBean newLease){
        Map<String,Object> data=new HashMap<>();
        data.put("exchangeDate",exchangeDate);
        data.put("exchangeDatePath",exchangeDatePath);
        // oldRoom carries the ending lease with its final fee readings and broken equipment, and
        // newRoom carries the terms of the replacement lease; both are nested JSONObjects inside
        // the map.
        data.put("oldRoom",getOldLease(lease,fees,equipments));
        data.put("newRoom",getNewLease(newLease));
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.EXCHANGE_ROOM, params);
    }

    /**
     * Builds oldRoom from leaseId, one fee entry per FeeInfo in list order, and the
     * broken-equipment array from BillApi. lease and fees are dereferenced directly, so both must
     * be non-null. A JSONException returns the object with only the keys set before it.
     */
    private JSONObject getOldLease(LeaseInfo lease,List<FeeInfo> fees,List<BillInfo.LeaseEquipment> equipments){
         JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("leaseId",lease.getLeaseId());
            JSONArray feeArray=new JSONArray();
            for (FeeInfo item:fees) {
                JSONObject feeObj=new JSONObject();
                feeObj.put("feeId",item.getFeeId());
                feeObj.put("price",item.getPrice());
                feeObj.put("lastValue",item.getLastValue());
                feeObj.put("nowValue",item.getNowValue());
                feeObj.put("totalMoney",item.getTotalMoney());
                feeObj.put("depositNum",item.getDepositNum());
                feeArray.put(feeObj);
            }
            jsonObject.put("fees",feeArray);
            jsonObject.put("borkenLeaseEquipment",BillApi.getBrokenEquipments(equipments));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds newRoom from the lease wrapped in newLease, reusing LeaseApi's fee and equipment
     * builders. newLease and the lease it wraps are dereferenced directly and must be non-null.
     */
    private JSONObject getNewLease(LeaseBean newLease){
        JSONObject jsonObject=new JSONObject();
        LeaseInfo leaseInfo=newLease.getLease();
        try {
            jsonObject.put("roomId",leaseInfo.getRoomId());
            jsonObject.put("rent",leaseInfo.getRent());
            jsonObject.put("deposit",leaseInfo.getDeposit());
            jsonObject.put("splitDeposit",leaseInfo.getSplitDeposit());
            jsonObject.put("fees",LeaseApi.getFeeItems(newLease.getLeaseFees()));
            jsonObject.put("equipments",LeaseApi.getEquipments(newLease.getLeaseEquipments()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 更新房间状态
     */
    public Observable<String> updRoomStatus(GetRoomInfo info){
        // Both dates and all three status flags are sent as they stand in info, whichever of them
        // the caller actually changed.
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",info.getRoomId());
        data.put("remodelStatus",info.getRemodelStatus());
        data.put("dirtyStatus",info.getDirtyStatus());
        data.put("noRenewStatus",info.getNoRenewStatus());
        data.put("noCheckinBeginDate",info.getNoCheckinBeginDate());
        data.put("noCheckinEndDate",info.getNoCheckinEndDate());
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.UPD_ROOM_STATUS, params);
    }

    /**
     * 获取门锁密码列表
     */
    public Observable<String> getLockPasswords(int roomId,int brandId){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("brandId",brandId);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_LOCK_PASSWORDS, params);
    }

    /**
     * 获取门锁日志列表
     */
    public Observable<String> getLockLog(int roomId,int brandId,int pageIndex,int pageSize){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("brandId",brandId);
        data.put("pageIndex",pageIndex);
        // pageIndex and pageSize are passed through unchanged, with no range check here.
        data.put("pageSize",pageSize);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_LOCK_LOG, params);
    }

    /**
     * 添加门锁密码
     */
    public Observable<String> addPwdLock(int roomId,int path,String phoneNumber,String name
            ,String password,String endTime){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("path",path);
        // With path 0 only roomId and path are sent. Any other path also sends name, password,
        // phone number and end time; for example, path 1 produces six keys.
        if (path!=0){
            data.put("name",name);
            data.put("password",password);
            // The key is all lower case, unlike the parameter name.
            data.put("phonenumber",phoneNumber);
            data.put("endTime",endTime);
        }
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.ADD_LOCK_PASSWORD, params);
    }

    /**
     * 冻结门锁密码
     */
    public Observable<String> frozenPassword(int roomId,int id,int status){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("id",id);
        // Inverts the current status into the requested path: status 0 sends path 1, and any other
        // status, such as 1 or 2, sends path 0.
        data.put("path",status==0?1:0);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.URL_LOCK_PASSWORD_FROZEN, params);
    }

    /**
     * 删除门锁密码
     */
    public Observable<String> delPassword(int roomId,int id){
        Map<String,Object> data=new HashMap<>();
        data.put("roomId",roomId);
        data.put("id",id);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_LOCK_PASSWORD, params);
    }


    /**
     * 根据关键字获取房源信息
     */
    public Observable<String> searchRooms(String keywords) {
        Map<String,Object> data=new HashMap<>();
        // The keyword string is passed as given, with no trimming or empty check here.
        data.put("keywords",keywords);
        String params=AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_ROOMS_SEARCH, params);
    }

}
