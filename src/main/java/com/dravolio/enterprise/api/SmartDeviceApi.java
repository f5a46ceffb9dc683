/*
 * Builds request parameters for the smart-home endpoints: linked brand accounts, custom devices
 * and their fees, house and room binding, room devices and actions, and door lock IC cards,
 * passwords, logs and lock commands. Every request method follows one path. It fills a HashMap
 * from its arguments or a model object, turns that map into the request string with
 * AppApi.AssembleApi, and returns the Observable that the shared ApiService gives for the matching
 * AppApi endpoint constant. The only state is the single instance and its service; getBindRooms is
 * the one helper that another method here calls.
 */
package com.dravolio.enterprise.api;

import android.text.TextUtils;

import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.sd.SDAction;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartDoor;
import com.dravolio.enterprise.model.sd.SmartHouse;
import com.dravolio.enterprise.model.sd.SmartLockICCard;
import com.dravolio.enterprise.model.sd.SmartMerchant;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceApi {

    /**
     * Obtained once from AppApi.getInstance() in the constructor; every request method sends
     * through it.
     */
    private ApiService service;
    public static SmartDeviceApi smartDeviceApi;

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent first
     * calls still build one object; every later call returns that same instance.
     */
    public static SmartDeviceApi getInstance() {
        synchronized (SmartDeviceApi.class) {
            if (smartDeviceApi == null) {
                smartDeviceApi = new SmartDeviceApi();
            }
        }
        return smartDeviceApi;
    }

    private SmartDeviceApi() {
        service = AppApi.getInstance();
    }

    //获取绑定的智能家居品牌列表
    public Observable<String> getSmartMerchants() {
        // Passing null to AssembleApi builds a request with no endpoint-specific fields.
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.URL_GET_SMART_MERCHANT_LIST, param);
    }

    //绑定智能家居品牌账号
    public Observable<String> bindMerchant(SmartMerchant smartMerchant) {
        Map<String, Object> params = new HashMap<>();
        // Both bind values are sent unchanged, with no check here for null or empty text.
        params.put("brandId",smartMerchant.getBrandId());
        params.put("bindValue1",smartMerchant.getBindValue1());
        params.put("bindValue2",smartMerchant.getBindValue2());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_BIND_MERCHANT, param);
    }

    //解绑智能家居品牌账号
    public Observable<String> delMerchant(int brandKeyId) {
        Map<String, Object> params = new HashMap<>();
        // The argument named brandKeyId goes out under the key brandId.
        params.put("brandId",brandKeyId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DEL_MERCHANT, param);
    }

    //获取智能家居品牌账号下所有房屋
    public Observable<String> getBindHouseByType(int brandId,int propertyType) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandId);
        // propertyType is sent under the key customDeviceId.
        params.put("customDeviceId",propertyType);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_BIND_HOUSES, param);
    }

    //获取绑定后的费用
    public Observable<String> getBindFees() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_TEMP, param);
    }

    //添加或者修改自定设备信息
    public Observable<String> addOrUpdDevice(SmartMerchant.CustomDevice customDevice) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",customDevice.getBrandId());
        // The id is sent only when it is non-zero; adding and updating both use
        // URL_ADD_CUSTOM_DEVICE and differ only in whether this key is present.
        if(customDevice.getCustomDeviceId() != 0)
            params.put("customDeviceId",customDevice.getCustomDeviceId());
        params.put("customDeviceName",customDevice.getCustomDeviceName());
        params.put("deviceType",customDevice.getDeviceType());
        // The model's own fee list is stored first. When that list has at least one entry, it is
        // replaced below by a JSONArray of objects carrying only feeId, so fees 3 and 8 become
        // [{"feeId":3},{"feeId":8}]. A null or empty list keeps this first value.
        params.put("fees",customDevice.getFees());
        try {
            JSONArray fees = new JSONArray();
            if (customDevice.getFees() != null && customDevice.getFees().size() > 0) {
                for (FeeInfo feeInfo : customDevice.getFees()) {
                    JSONObject obj = new JSONObject();
                    obj.put("feeId",feeInfo.getFeeId());
                    fees.put(obj);
                }
                params.put("fees",fees);
            }
        }catch (JSONException e){

        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_ADD_CUSTOM_DEVICE, param);
    }

    public Observable<String> delDevice(int customDeviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("customDeviceId",customDeviceId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DEL_CUSTOM_DEVICE, param);
    }

    //根据品牌获取第三方账号下的房子（同一个第三方账号下）
    public Observable<String> getSmartHouses(int brandId, int deviceType, int brandKeyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandKeyId);
        params.put("customDeviceId",deviceType);
        params.put("houseId",brandId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_SMART_HOUSES, param);
    }

    //根据uuid获取房子下的所有房间
    public Observable<String> getSmartRooms(int brandId, int deviceType,int brandKeyId,List<KeyValueInfo> houseUuids) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandKeyId);
        params.put("customDeviceId",deviceType);
        params.put("houseId",brandId);
        JSONArray uuidArr = new JSONArray();
        for (KeyValueInfo str:houseUuids) {
            uuidArr.put(str.keyStr);
        }
        params.put("houseUuidArr",uuidArr);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_SMART_ROOMS, param);
    }

    //绑定智能家居品牌系统的房间
    public Observable<String> bindSmartRooms(int brandId, int deviceType,int brandKeyId,List<SmartHouse> houses) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandKeyId);
        params.put("customDeviceId",deviceType);
        params.put("houseId",brandId);
        JSONArray jsonarr = new JSONArray();
        params.put("rooms",getBindRooms(houses));
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_BIND_SMART_ROOMS, param);
    }

    /**
     * Turns each SmartHouse into an object with roomId, roomName, deviceUuid and deviceTitle. The
     * object is appended only after all four puts succeed, so a JSONException drops just that
     * house and the loop goes on with the rest. An empty list gives an empty array.
     */
    private static JSONArray getBindRooms(List<SmartHouse> smartHouses) {
        JSONArray smartarray = new JSONArray();
        JSONObject smartobj = new JSONObject();

        for (SmartHouse house : smartHouses) {
            JSONObject houseobj = new JSONObject();
            try {
                houseobj.put("roomId", house.getRoomId());
                houseobj.put("roomName", house.getRoomName());
                houseobj.put("deviceUuid", house.getDeviceUuid());
                houseobj.put("deviceTitle", house.getDeviceTitle());
                smartarray.put(houseobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return smartarray;
    }

    /**
     * Same key mapping as getSmartHouses. Unlike getSmartRooms, only entries whose isChecked() is
     * true reach houseUuidArr, so with three uuids of which one is checked, the array holds one
     * keyStr.
     */
    public Observable<String> bindSingleRoom(int brandId, int deviceType,int brandKeyId,List<KeyValueInfo> houseUuids,SmartHouse house) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandKeyId);
        params.put("customDeviceId",deviceType);
        params.put("houseId",brandId);
        JSONArray uuidArr = new JSONArray();
        for (KeyValueInfo str:houseUuids) {
            if(str.isChecked()){
                uuidArr.put(str.keyStr);
            }
        }
        params.put("houseUuidArr",uuidArr);
        // If a put throws, the exception is printed and the partly filled object is still sent as
        // room.
        JSONObject singleObj = new JSONObject();
        try {
            singleObj.put("roomId", house.getRoomId());
            singleObj.put("roomName", house.getRoomName());
            singleObj.put("deviceUuid", house.getDeviceUuid());
            singleObj.put("deviceTitle", house.getDeviceTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("room",singleObj);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_BIND_SINGLE_ROOM, param);
    }

    public Observable<String> getRoomDevices(int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId",roomId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_ROOM_DEVICES, param);
    }

    /**
     * deviceType goes out as customDeviceId to pick which device to remove from the room.
     */
    public Observable<String> delRoomDevice(int roomId,int deviceType) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId",roomId);
        params.put("customDeviceId",deviceType);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DEL_ROOM_DEVICE, param);
    }

    /**
     * roomId, customDeviceId, brandId and the action value are always sent. id and gateway are
     * added only when non-zero, so a zero value is never sent for either.
     */
    public Observable<String> execAction(SDAction sdAction) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId",sdAction.getRoomId());
        params.put("customDeviceId",sdAction.getCustomDeviceId());
        params.put("brandId",sdAction.getBrandId());
        params.put("action",sdAction.getValue());
        if(sdAction.getId() != 0)
            params.put("id",sdAction.getId());
        if(sdAction.getGateway() != 0)
            params.put("gateway",sdAction.getGateway());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_EXEC_ACTION, param);
    }

    /**
     * Fetches one device of a room by customDeviceId, room and brand, through the endpoint
     * constant URL_GET_METER_DETAIL.
     */
    public Observable<String> getRoomDevice(int customDeviceId,int roomId,int brandId){
        Map<String, Object> params = new HashMap<>();
        params.put("customDeviceId",customDeviceId);
        params.put("brandId",brandId);
        params.put("roomId",roomId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_METER_DETAIL, param);
    }

    //获取门锁IC卡
    public Observable<String> getLockICCards(int roomId,int brandId) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandId);
        params.put("roomId",roomId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_LOCK_CARDS, param);
    }

    /**
     * expireDate is sent only for time-limited cards (isTime()) and is built by appending ":00" to
     * getEnd(), so an end of "18:30" reaches the server as "18:30:00". gateway is always sent.
     */
    public Observable<String> addICCard(SmartLockICCard smartLockICCard,int brandId){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", smartLockICCard.getRoomId());
        params.put("brandId",brandId);
        params.put("cardNumber",smartLockICCard.getCardNumber());
        params.put("cardName",smartLockICCard.getCardName());
        if(smartLockICCard.isTime()) params.put("expireDate",smartLockICCard.getEnd() + ":00");
        params.put("gateway",smartLockICCard.getGateway());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_ADD_LOCK_CARD, param);
    }

    //修改智能门锁IC卡
    public Observable<String> updICCard(SmartLockICCard smartLockICCard,int brandId){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", smartLockICCard.getRoomId());
        params.put("brandId",brandId);
        params.put("cardId",smartLockICCard.getCardId());
        params.put("cardName",smartLockICCard.getCardName());
        if(smartLockICCard.isTime()) params.put("expireDate",smartLockICCard.getEnd() + ":00");
        params.put("gateway",smartLockICCard.getGateway());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_LOCK_CARD_UPD, param);
    }

    //删除IC卡
    public Observable<String> delICCard(SmartLockICCard smartLockICCard,int brandId){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", smartLockICCard.getRoomId());
        params.put("brandId",brandId);
        params.put("cardId",smartLockICCard.getCardId());
        params.put("gateway",smartLockICCard.getGateway());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DEL_LOCK_CARD, param);
    }

    public Observable<String> getLockPasswords(int brandId,int roomId){
        Map<String, Object> params = new HashMap<>();
        params.put("brandId",brandId);
        params.put("roomId",roomId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_LOCK_PASSWORDS, param);
    }

    //门锁操作记录
    public Observable<String> getLockLog(int brandId,int roomId,int pageIndex,int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId",roomId);
        params.put("brandId",brandId);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_LOCK_LOG, param);
    }

    //添加或者修改智能门锁密码
    public Observable<String> addOrUpdPwd(SmartDoor smartDoor,int path,String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", smartDoor.getBrandId());
        params.put("roomId", smartDoor.getRoomId());
        if(path == 1){
            params.put("path", path);
            params.put("gateway", 2);
        }else {
            if(smartDoor.getId() != 0)
                params.put("id", smartDoor.getId());
            else {
                params.put("name", smartDoor.getName());
                params.put("path", path);
            }
            if(!TextUtils.isEmpty(smartDoor.getPwd()))
                params.put("password", smartDoor.getPwd());
            // Same ":00" suffix as the IC card expiry, applied only to time-limited passwords.
            if(smartDoor.isTime()) params.put("expireDate",smartDoor.getEnd() + ":00");
            if(!TextUtils.isEmpty(phone)) params.put("phone", phone);
            params.put("gateway", smartDoor.getGateway());
        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest((smartDoor.getId() == 0) ? AppApi.URL_ADD_LOCK_PWD:AppApi.URL_UPD_LOCK_PWD, param);
    }

    //删除门锁密码
    public Observable<String> delDoorPwd(SmartDoor smartDoor) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", smartDoor.getId());
        params.put("roomId", smartDoor.getRoomId());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DEL_LOCK_PWD, param);
    }

    // 获取门锁信息
    public Observable<String> getLockInfo(SmartDevice smartDevice){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", smartDevice.getRoomId());
        params.put("brandId", smartDevice.getBrandId());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_LOCK_INFO, param);
    }

    public Observable<String> getLockDetail(SmartDevice smartDevice){
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", smartDevice.getRoomId());
        params.put("brandId", smartDevice.getBrandId());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_LOCK_DETAIL, param);
    }

    //设置密码锁 开锁或者关锁设置服务器
    public Observable<String> doLock(SmartDevice smartDevice,boolean isOpen) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", smartDevice.getBrandId());
        params.put("roomId",smartDevice.getRoomId());
        params.put("type", (isOpen)?0:1);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_DO_LOCK, param);
    }

    //上传门锁记录
    public Observable<String> uploadLockLog(SmartDevice smartDevice, String content){
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", smartDevice.getBrandId());
        params.put("roomId",smartDevice.getRoomId());
        params.put("records", content);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_UPLOAD_LOCK_LOG, param);
    }

}
