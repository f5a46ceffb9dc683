/*
 * Wraps the settings calls: feedback, receipt paths, room layouts, equipment, fee templates,
 * income and expense categories, meter-hiding options, areas and bill QR codes. Calls without
 * arguments pass null to AssembleApi. The others first pack their arguments into a map, and every
 * call sends the resulting string with an endpoint constant through the shared ApiService. The
 * add-or-update methods share one rule: an id of zero means a new record, so the id is left out
 * and the add endpoint is chosen, while a non-zero id is sent to the update endpoint. updHideMeter
 * pairs the caller's list with the other list read from Config.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.RoomLayoutInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SettingApi {
    /**
     * Holds the lazily created single instance; it stays null until getInstance first runs.
     */
    public static SettingApi settingApi;
    private ApiService service;

    /**
     * Creates the instance on the first call under the lock on UserApi.class and returns the same
     * object afterwards, so concurrent first calls share one instance.
     */
    public static SettingApi getInstance() {
        synchronized (UserApi.class) {
            if (settingApi == null) {
                settingApi = new SettingApi();
            }
        }
        return settingApi;
    }

    /**
     * Fetches the ApiService once for all requests made through this instance.
     */
    private SettingApi() {
        service = AppApi.getInstance();
    }

    /**
     * 意见反馈
     */
    public Observable<String> addFeedBack(String content, String tel) {
        HashMap<String, Object> data = new HashMap<>();
        // content and tel are sent as given, with no validation here.
        data.put("content", content);
        data.put("tel", tel);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.ADD_FEED_BACK, params);
    }

    /**
     * 获取收款路径
     */
    public Observable<String> getReceiptPath() {
        // Passes null in place of a map, as do the other argument-free reads below; the resulting
        // string is decided inside AppApi.
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_RECEIPT_PATH, params);
    }

    /**
     * 获取房间布局
     */
    public Observable<String> getRoomLayout() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_ROOM_LAYOUT, params);
    }

    /**
     * 获取配套设施
     */
    public Observable<String> getEquipment() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_EQUIPMENT, params);
    }

    /**
     * 获取费用模板
     */
    public Observable<String> getFeeItems() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_TEMP, params);
    }

    /**
     * 获取支出类型
     */
    public Observable<String> getExpensesType() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_ExpensesType, params);
    }

    /**
     * 获取支出类型系统
     */
    public Observable<String> getExpensesTypeSys() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_ExpensesType_SYS, params);
    }

    /**
     * 获取收入类型
     */
    public Observable<String> getIncomeType() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_IncomeType, params);
    }

    /**
     * 获取收入类型系统
     */
    public Observable<String> getIncomeTypeSys() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_FEE_IncomeType_SYS, params);
    }


    /**
     * 获取计算器配置
     */
    public Observable<String> getCalcSet() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_CALC_SET, params);
    }

    /**
     * 获取房间费用类型
     */
    public Observable<String> getFeeTempByRoom(int roomId) {
        // A LinkedHashMap keeps insertion order, so keys reach AssembleApi in the order they were
        // put; the HashMap-based methods give no such ordering.
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("roomId", roomId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_FEE_BY_ROOM, params);
    }

    /**
     * 获取区域
     */
    public Observable<String> getAreas(int areaCode) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("areaCode", areaCode);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_RES_AREA, params);
    }
    /**
     * 获取屋主公众号信息
     */
    public Observable<String> getOfficialAccount() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_OFFICIAL_ACCOUNT, params);
    }
    /**
     * 通过订单生成二维码
     */
    public Observable<String> getReceiptQRByBill(int category,int categoryId) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("category", category);
        data.put("categoryId", categoryId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.GET_RECEIPT_QR_BY_BILL, params);
    }

    /**
     * 下载文件
     * @param fileUrl 下载文件的url
     */
    public Observable loadFile(String fileUrl){
        // Builds no parameters and returns the service's untyped Observable; the URL goes straight
        // to ApiService.loadFile.
        return service.loadFile(fileUrl);
    }

    /**
     * 获取配置
     */
    public Observable<String> getHideMeter() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_HIDE_METER, params);
    }
    /**
     * 修改配置
     */
    public Observable<String> updHideMeter(List<Integer> nums,boolean isPrice) {
        // Both lists are always sent. The caller's nums go under the key picked by isPrice, and
        // the other key is refilled from Config, so the setting being left alone is resent as
        // stored. Example: isPrice true with nums [1,3] sends hidePrice [1,3] and hideNumber from
        // Config.getHideNum().
        Map<String,Object> data=new HashMap<>();
        JSONArray numArray=new JSONArray();
        // nums is iterated directly and must be non-null; an empty list sends an empty array.
        for (Integer item:nums) {
            numArray.put(item);
        }
        JSONArray priceArray=new JSONArray();
        // Reads the stored list for the setting the caller is not changing: getHideNum when
        // isPrice is true, getHidePrices otherwise.
        for (Integer item:isPrice?Config.getHideNum():Config.getHidePrices()) {
            priceArray.put(item);
        }
        // The two ternaries swap keys together, so each array lands under exactly one key and
        // neither key is left out.
        data.put(isPrice?"hidePrice":"hideNumber",numArray);
        data.put(isPrice?"hideNumber":"hidePrice",priceArray);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.UPD_HIDE_METER, params);
    }
    /**
     * 删除费用模板
     */
    public Observable<String> delFeeTemp(int feeId) {
        Map<String,Object> data=new HashMap<>();
        data.put("feeId",feeId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_FEE_TEMP, params);
    }
    /**
     * 添加或修改费用模板
     */
    public Observable<String> addOrUpdFeeTemp(FeeInfo item) {
        Map<String,Object> data=new HashMap<>();
        int feeId=item.getFeeId();
        // For example, feeId 7 is sent as feeId and routed to UPD_FEE_TEMP, while feeId 0 omits
        // the key and routes to ADD_FEE_TEMP; the other four fields are sent in both cases.
        if (feeId!=0){
            data.put("feeId",feeId);
        }
        data.put("feeName",item.getFeeName());
        data.put("feeType",item.getFeeType());
        data.put("feeUnit",item.getFeeUnit());
        data.put("depositByNum",item.getDepositByNum());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(feeId!=0?AppApi.UPD_FEE_TEMP:
                AppApi.ADD_FEE_TEMP, params);
    }
    /**
     * 添加或修改收入类别
     */
    public Observable<String> addOrUpdIncome(IncomeTypeBean.IncomeType item) {
        Map<String,Object> data=new HashMap<>();
        int incomeId=item.getIncomeId();
        if (incomeId!=0){
            data.put("incomeId",incomeId);
        }
        // parentId is sent on both add and update, so an update also restates the category's
        // parent.
        data.put("parentId",item.getParentId());
        data.put("incomeName",item.getIncomeName());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(incomeId!=0?AppApi.UPD_INCOME_TYPE:
                AppApi.ADD_INCOME_TYPE, params);
    }

    /**
     * 删除收入类别
     */
    public Observable<String> delIncomeType(int incomeId) {
        Map<String,Object> data=new HashMap<>();
        data.put("incomeId",incomeId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_INCOME_TYPE, params);
    }

    /**
     * 添加或修改支出类别
     */
    public Observable<String> addOrUpdExpenses(ExpensesTypeBean.ExpensesType item) {
        Map<String,Object> data=new HashMap<>();
        int expensesId=item.getExpensesId();
        // Same zero-means-new rule as income types: expensesId 0 adds under parentId, while a
        // non-zero id updates that expense type's name and parent.
        if (expensesId!=0){
            data.put("expensesId",expensesId);
        }
        data.put("parentId",item.getParentId());
        data.put("expensesName",item.getExpensesName());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(expensesId!=0?AppApi.UPD_EXPENSES_TYPE:
                AppApi.ADD_EXPENSES_TYPE, params);
    }
    /**
     * 删除支出类别
     */
    public Observable<String> delExpensesType(int expensesId) {
        Map<String,Object> data=new HashMap<>();
        data.put("expensesId",expensesId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_EXPENSES_TYPE, params);
    }

    /**
     * 添加或修改房间布局
     */
    public Observable<String> addOrUpdRoomLayout(RoomLayoutInfo item) {
        Map<String,Object> data=new HashMap<>();
        int layoutId=item.getLayoutId();
        // layoutId 0 adds a layout with the four room counts, type and name. A non-zero id such as
        // 12 updates layout 12 with the same six fields.
        if (layoutId!=0){
            data.put("layoutId",layoutId);
        }
        data.put("bedroom",item.getBedroom());
        data.put("livingroom",item.getLivingroom());
        data.put("kitchens",item.getKitchens());
        data.put("toilets",item.getToilets());
        data.put("type",item.getType());
        data.put("layoutName",item.getLayoutName());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(layoutId!=0?AppApi.UPD_ROOM_LAYOUT:
                AppApi.ADD_ROOM_LAYOUT, params);
    }

    /**
     * 删除我的布局
     */
    public Observable<String> delRoomLayout(int layoutId) {
        Map<String,Object> data=new HashMap<>();
        data.put("layoutId",layoutId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_ROOM_LAYOUT, params);
    }

    /**
     * 添加或修改收款路径
     */
    public Observable<String> addOrUpdReceiptPath(ReceiptPathInfo item) {
        Map<String,Object> data=new HashMap<>();
        int receiptPathId=item.getReceiptPathId();
        // Only the name is sent besides the optional id, so an update changes nothing but the
        // path's name.
        if (receiptPathId!=0){
            data.put("receiptPathId",receiptPathId);
        }
        data.put("receiptPathName",item.getReceiptPathName());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(receiptPathId!=0?AppApi.UPD_RECEIPT_PATH:
                AppApi.ADD_RECEIPT_PATH, params);
    }
    /**
     * 删除我的收款路径
     */
    public Observable<String> delReceiptPath(int receiptPathId) {
        Map<String,Object> data=new HashMap<>();
        data.put("receiptPathId",receiptPathId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_RECEIPT_PATH, params);
    }

    /**
     * 获取配置（多个设施）
     */
    public Observable<String> getEquipments() {
        String params = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_EQUIPMENT_SYS, params);
    }

    /**
     * 添加或修改设施
     */
    public Observable<String> addOrUpdEquipments(RoomEquipment item) {
        Map<String,Object> data=new HashMap<>();
        int equipmentId=item.getEquipmentId();
        // equipmentId 0 adds equipment by name, and a non-zero id renames that equipment through
        // UPD_EQUIPMENT.
        if (equipmentId!=0){
            data.put("equipmentId",equipmentId);
        }
        data.put("equipmentName",item.getEquipmentName());
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(equipmentId!=0?AppApi.UPD_EQUIPMENT:
                AppApi.ADD_EQUIPMENT, params);
    }
    /**
     * 启用或禁用
     */
    public Observable<String> enableEquipment(int equipmentId) {
        Map<String,Object> data=new HashMap<>();
        // Only the id is sent, with no target state, so this one call serves both to enable and to
        // disable.
        data.put("equipmentId",equipmentId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.SET_EQUIPMENT, params);
    }
    /**
     * 删除设施
     */
    public Observable<String> delEquipment(int equipmentId) {
        Map<String,Object> data=new HashMap<>();
        data.put("equipmentId",equipmentId);
        String params = AppApi.AssembleApi(data);
        return service.apiRequest(AppApi.DEL_EQUIPMENT, params);
    }
}
