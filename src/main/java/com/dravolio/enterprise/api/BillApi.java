/*
 * Builds the request bodies for the server's bill operations and turns some of their JSON replies
 * into model lists. Each request method fills a HashMap of named parameters, nesting JSONObject or
 * JSONArray values for grouped or repeated fields. It passes the map to AppApi.AssembleApi to get
 * a string, then hands that string and an endpoint constant to the shared ApiService, returning
 * its Observable<String> for the caller to subscribe to. The single instance is created on the
 * first getInstance call and keeps the service it took from AppApi.getInstance. The static helpers
 * need no instance and can be called directly.
 */
package com.dravolio.enterprise.api;

import android.text.TextUtils;

import com.dravolio.enterprise.model.AllHouseRoomsBean;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.setting.AttachBillInfo;
import com.dravolio.enterprise.utils.CalendarUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//账单相关接口
public class BillApi {

    /**
     * The ApiService is taken once in the constructor, and every request method in this class
     * sends through it.
     */
    private ApiService service;
    /**
     * Set on the first getInstance call; being public, it can also be read directly.
     */
    public static BillApi billApi;

    public static BillApi getInstance() {
        // The null check and the construction share one synchronized block, so two threads making
        // the first call together still end up with a single instance.
        synchronized (UserApi.class) {
            if (billApi == null) {
                billApi = new BillApi();
            }
        }
        return billApi;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a BillApi.
     */
    private BillApi() {
        service = AppApi.getInstance();
    }

    //账单中的账单联动接口
    public Observable<String> getAppBillListGroupCount(int houseId, int billCategory) {
        // Both ids are sent as given, with no range check; the reply is passed back unparsed.
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("billCategory", billCategory);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_GROUP_COUNT, jsonStr);
    }

    //应结账单统计接口
    public Observable<String> getAppSettBillList(int houseId) {
        // Sends only the house id; the server decides what the settlement statistics contain.
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_SETT_BILL_LIST, jsonStr);
    }

    //账单列表
    public Observable<String> getAppBillList(int toAccountStatus, int pageIndex, int houseId, List<Integer> roomids,
                                             int leaseStatus, int billCategory) {
        // pageCount is fixed at 20, so pageIndex walks the list in pages of 20 rows.
        Map<String, Object> params = new HashMap<>();
        JSONArray roomIds = new JSONArray();
        params.put("toAccountStatus", toAccountStatus);
        params.put("pageIndex", pageIndex);
        params.put("pageCount", 20);
        params.put("houseId", houseId);
        // A null or empty room list still sends roomIds, as an empty JSON array, so the key is
        // always present.
        if (roomids != null && roomids.size() > 0) {
            for (Integer rId : roomids) {
                roomIds.put(rId);
            }
        }
        params.put("roomIds", roomIds);
        params.put("leaseStatus", leaseStatus);
        params.put("billCategory", billCategory);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_LIST, jsonStr);
    }

    //根据房间或租约获取账单
    public Observable<String> getBillsByRorL(int roomId, int leaseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        // A leaseId of 0 means no lease was chosen, so the key is left out and only roomId is
        // sent.
        if (leaseId != 0) {
            params.put("leaseId", leaseId);
        }
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILLS_BY_ROOM_LEASE, jsonStr);
    }

    /**
     * 查询历史房间内的账单
     */
    public Observable<String> getOldRoomBills(int leaseId) {
        Map<String, Object> params = new HashMap<>();
        // Only the lease id is needed to look up bills of a room the lease has left.
        params.put("leaseId", leaseId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_OLD_ROOM_BILLS, jsonStr);
    }

    //获取所有房源-房间
    public Observable<String> getAllHouseRooms() {
        Map<String, Object> params = new HashMap<>();
        // type is always 0 here; callers cannot choose another value.
        params.put("type", 0);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_ALL_HOUSE_ROOM, jsonStr);
    }

    /**
     * Expects a top-level JSON array. Each element is turned back into a string and given to
     * AllHouseRoomsBean.objectFromData. If the text is malformed, the exception is printed and the
     * list built so far is returned, so the caller gets an empty or partial list and never null.
     */
    public static List<AllHouseRoomsBean> parseHouseRooms(String response) {
        List<AllHouseRoomsBean> lists = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AllHouseRoomsBean allHouseRoomsBean = AllHouseRoomsBean.objectFromData(jsonObject.toString());
                lists.add(allHouseRoomsBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    //获取账单详情
    public Observable<String> getBillInfo(int billId, int dataType) {
        Map<String, Object> params = new HashMap<>();
        // dataType selects both the id key and the endpoint: 0 leaseBillId, 1 leaseBillArrearId, 2
        // otherBillId, 3 chargeBillId. For example, getBillInfo(57, 1) sends {leaseBillArrearId:
        // 57} to GET_APP_BILL_INFO_ARREAR.
        switch (dataType) {
            case 0://应收账单
                params.put("leaseBillId", billId);
                return getSingleBill(params, AppApi.GET_APP_BILL_INFO);
            case 1://欠租账单
                params.put("leaseBillArrearId", billId);
                return getSingleBill(params, AppApi.GET_APP_BILL_INFO_ARREAR);
            case 2://其他账单
                params.put("otherBillId", billId);
                return getSingleBill(params, AppApi.GET_APP_BILL_INFO_OTHER);
            case 3://收费单
                params.put("chargeBillId", billId);
                return getSingleBill(params, AppApi.GET_APP_BILL_INFO_CHARGE);
        }
        // Any dataType other than 0 to 3 returns null instead of an Observable, so callers must
        // check before subscribing.
        return null;
    }

    //获取不同的账单
    private Observable<String> getSingleBill(Map<String, Object> params, String API) {
        // Shared by the four getBillInfo cases; the caller decides which key the map holds.
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(API, jsonStr);
    }

    //付款/收款
    public Observable<String> toAccount(double totalAmount, double transationalAmount, int path, String newPayDate,
                                        BillInfo billInfo, List<ImageInfo> mImageInfos) {
        Map<String, Object> params = new HashMap<>();
        // This dataType test is repeated before sending, so the id key and the endpoint always
        // agree: 1 uses the arrear id and the arrear endpoint, and any other value uses
        // leaseBillId and BILL_TOACCOUNT.
        if (billInfo.getDataType() == 1) {
            params.put("leaseBillArrearId", billInfo.getLeaseBillArrearId());
        } else {
            params.put("leaseBillId", billInfo.getLeaseBillId());//账单id
        }
        // The amount sent is the transaction amount; totalAmount is used only in the comparison
        // below and is never sent.
        params.put("receiveAmount", transationalAmount);//入账金额
        params.put("toAccountDate", billInfo.getToAccountDate());//入账日期
        params.put("receiptPathId", billInfo.getReceiptPathId());//收款方式
        params.put("payRemark", billInfo.getPayRemark());//备注
        params.put("payVoucher", assemblyImage(mImageInfos));//凭证照片
        // The doubles are compared directly. With a total of 1000.0 and a received amount of
        // 800.0, an arrear object carrying the handling path is added; when the two are equal, no
        // arrear key is sent at all.
        if (totalAmount != transationalAmount) {//实际金额不等于交易金额，有尾欠处理
            JSONObject object = new JSONObject();
            try {
                object.put("path", path);//尾欠处理方式
                if (path != 0) {
                    //0时候，新账单时间不用传了
                    object.put("newPayDate", newPayDate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("arrear", object);
        }
        String jsonStr = AppApi.AssembleApi(params);
        // The decision repeats the dataType test at the top, so a value of 1 always pairs
        // leaseBillArrearId with BILL_TOACCOUNT_ARREAR.
        if (billInfo.getDataType() == 1) {//欠租账单
            return service.apiRequest(AppApi.BILL_TOACCOUNT_ARREAR, jsonStr);
        }
        return service.apiRequest(AppApi.BILL_TOACCOUNT, jsonStr);
    }

    //其他账单的付款和收款
    public Observable<String> otherBillToAccount(BillInfo billInfo, List<ImageInfo> mImageInfos) {
        // Same fields as the charge-bill receipt below, except that the date is sent under
        // receiptDate rather than toAccountDate, and no arrear handling is possible.
        Map<String, Object> params = new HashMap<>();
        params.put("otherBillId", billInfo.getOtherBillId());//账单id
        params.put("receiptPathId", billInfo.getReceiptPathId());//收款方式
        params.put("receiptDate", billInfo.getToAccountDate());//入账日期
        params.put("payRemark", billInfo.getPayRemark());//备注
        params.put("payVoucher", assemblyImage(mImageInfos));//凭证照片
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_TOACCOUNT_OTHER, jsonStr);
    }

    //收费单的收款
    public Observable<String> chargeBillToAccount(BillInfo billInfo, List<ImageInfo> mImageInfos) {
        // Takes the id from getChargeBillId and sends it to BILL_TOACCOUNT_CHARGE; the images
        // become a list of URLs through assemblyImage.
        Map<String, Object> params = new HashMap<>();
        params.put("chargeBillId", billInfo.getChargeBillId());//账单id
        params.put("receiptPathId", billInfo.getReceiptPathId());//收款方式
        params.put("toAccountDate", billInfo.getToAccountDate());//入账日期
        params.put("payRemark", billInfo.getPayRemark());//备注
        params.put("payVoucher", assemblyImage(mImageInfos));//凭证
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_TOACCOUNT_CHARGE, jsonStr);
    }

    //取消欠账
    public Observable<String> chargeBillToAccount(int leaseBillArrearId, String rentDay) {
        // This overload posts to BILL_ARREAR, not the charge endpoint. The id argument goes out
        // under the key leaseBillId, together with the new pay date string.
        Map<String, Object> params = new HashMap<>();
        params.put("leaseBillId", leaseBillArrearId);//账单id
        params.put("newPayDate", rentDay);//新的付款日期
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_ARREAR, jsonStr);
    }

    //检查设备
    public Observable<String> checkLeaseEquipment(int leaseBillId, List<BillInfo.LeaseEquipment> mList) {
        // getBrokenEquipments leaves out every item with no broken price, so a list where nothing
        // is broken sends an empty array under this key.
        Map<String, Object> params = new HashMap<>();
        params.put("leaseBillId", leaseBillId);
        params.put("borkenLeaseEquipment", getBrokenEquipments(mList));
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_INFO_checkLeaseEquipment, jsonStr);
    }

    /**
     * Keeps only price entries whose broken flag is 1, each reduced to compensationPrice and
     * SortNo. An equipment item is added only if at least one of its prices qualifies. For
     * example, item 5 with broken flags [0, 1] becomes {leaseEquipmentId: 5, price: [the second
     * entry]}. Items whose price list is null are never added, and a null mList gives an empty
     * array.
     */
    public static JSONArray getBrokenEquipments(List<BillInfo.LeaseEquipment> mList) {
        JSONArray mArray = new JSONArray();
        if (mList != null) {
            try {
                for (BillInfo.LeaseEquipment equipment : mList) {
                    boolean isBroken = false;
                    JSONObject object = new JSONObject();
                    object.put("leaseEquipmentId", equipment.getLeaseEquipmentId());
                    if (equipment.getPrice() != null) {
                        JSONArray mpArray = new JSONArray();
                        for (BillInfo.Price price : equipment.getPrice()) {
                            if (price.getBroken() == 1) {
                                JSONObject item = new JSONObject();
                                item.put("compensationPrice", price.getCompensationPrice());
                                item.put("SortNo", price.getSortNo());
                                mpArray.put(item);
                                isBroken = true;
                            }
                        }
                        object.put("price", mpArray);
                    }
                    if (isBroken) {
                        mArray.put(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mArray;
    }

    /**
     * 退房结算
     *
     * @param isClearing  true--清算结账；false--退租申请
     *                    两种申请整体格式相同
     */
    public Observable<String> clearingOrApply(boolean isClearing, BillInfo clearing, int leaseBillId,
                                              int rate, String description, List<String> tags,
                                              List<ImageInfo> mImageInfos) {
        Map<String, Object> params = new HashMap<>();
        // Only a checkout request (isClearing false) carries leaseId; a clearing settlement is
        // identified by leaseBillId alone.
        if (!isClearing) {
            params.put("leaseId", clearing.getLeaseId());
        }
        params.put("leaseBillId", leaseBillId);
        params.put("checkoutTime", clearing.getToAccountDate());//入账日期
        params.put("receiptPathId", clearing.getReceiptPathId());//收款方式
        params.put("payRemark", clearing.getPayRemark());//备注
        params.put("payVoucher", assemblyImage(mImageInfos));//凭证
        // The tags array is placed in the object before it is filled. This works because the
        // object holds a reference to the same array, so later puts still appear in it.
        JSONArray mArr = new JSONArray();
        JSONObject  object = new JSONObject();
        try {
            object.put("rate", rate);
            object.put("description", description);
            object.put("tags", mArr);
            if (tags != null) {
                for (String s : tags) {
                    mArr.put(s);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Evaluation is always sent, with an empty tags array when tags is null.
        params.put("Evaluation", object);

        String jsonStr = AppApi.AssembleApi(params);
        // The two requests share one body shape and differ only in endpoint and the leaseId field
        // above.
        if (isClearing) {
            return service.apiRequest(AppApi.BILL_CLEARING, jsonStr);//清算结账
        } else {
            return service.apiRequest(AppApi.REQUEST_THROW_A_LEASE, jsonStr);
        }
    }

    //修改账单
    public Observable<String> updBill(BillInfo billInfo, double rent, double totalDeposit,
                                      String remark, List<FeeInfo> billList, List<FeeInfo> arrearBill,
                                      int dataType, AttachBillInfo attachBillInfo, boolean isSettle) {
        Map<String, Object> params = new HashMap<>();
        // dataType 0 sends leaseBillId, and only a settlement (isSettle) adds the deposit, rent
        // and date fields. Any other dataType, not just 1, sends leaseBillArrearId.
        if (dataType == 0) {
            //应收/应付账单ID
            params.put("leaseBillId", billInfo.getLeaseBillId());
            if (isSettle) {
                // The deposit is always negated when settling: a totalDeposit of 3000 is sent as
                // -3000.
                params.put("deposit", -totalDeposit);
                // Rent is negated only when CalendarUtils.compare returns exactly -1; any other
                // result sends it unchanged. So 1500 goes out as -1500 in the first case and as
                // 1500 otherwise.
                if (CalendarUtils.compare(billInfo.getAdvanceDay(), billInfo.getRentEndDate()) == -1) {
                    params.put("rent", -rent);
                }else {
                    params.put("rent", rent);
                }

                params.put("date", billInfo.getAdvanceDay());
                params.put("rentBeginDate", billInfo.getRentBeginDate());
                params.put("rentEndDate", billInfo.getRentEndDate());
            }
        } else {
            params.put("leaseBillArrearId", billInfo.getLeaseBillArrearId());
        }
        // The remark is sent for dataType 0 and 1 only; other types ignore the remark argument.
        if (dataType == 0 || dataType == 1) {//应收欠租修改备注
            params.put("remark", remark);//备注
        }

        JSONArray array = new JSONArray();
        try {
            if (billList != null) {
                for (FeeInfo feeInfo : billList) {
                    JSONObject object = new JSONObject();
                    // Both branches read getLeaseBillDetailId; only the JSON key changes with
                    // dataType.
                    if (dataType == 0) {//应收应付
                        object.put("leaseBillDetailId", feeInfo.getLeaseBillDetailId());
                    }else {//欠租
                        object.put("arrearBillDetailId", feeInfo.getLeaseBillDetailId());
                    }
                    // Uses the same date test as the rent field, and flips the sign only for
                    // feeType 0 entries. Every other fee keeps its sign even during a settlement.
                    if (dataType == 0 && isSettle && CalendarUtils.compare(billInfo.getAdvanceDay(), billInfo.getRentEndDate()) == -1
                            && feeInfo.getFeeType() == 0) {//结账的时候，预收大于应收
                        object.put("price", -feeInfo.getTotalMoney());
                    } else {
                        object.put("price", feeInfo.getTotalMoney());
                    }
                    object.put("feeType", feeInfo.getFeeType());
                    array.put(object);
                }
            }

            // Entries from arrearBill also carry feeName and status, and are never negated. Both
            // lists go into the single fees array, with billList entries first.
            if (arrearBill != null) {
                for (FeeInfo feeInfo : arrearBill) {
                    JSONObject object = new JSONObject();
                    if (dataType == 0) {//应收应付
                        object.put("leaseBillDetailId", feeInfo.getLeaseBillDetailId());
                    } else {//欠租
                        object.put("arrearBillDetailId", feeInfo.getLeaseBillDetailId());
                    }
                    object.put("feeName", feeInfo.getFeeName()); //款项名称
                    object.put("price", feeInfo.getTotalMoney()); //金额
                    object.put("feeType", feeInfo.getFeeType()); //款项类型
                    object.put("status", feeInfo.getStatus()); //状态
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("fees", array);
        // attachBill is sent only when an AttachBillInfo is supplied.
        if (attachBillInfo != null) {
            params.put("attachBill", getAttachBill(attachBillInfo));
        }
        String jsonStr = AppApi.AssembleApi(params);
        // Endpoint precedence: dataType 1 goes to the arrear update whatever isSettle is, then
        // isSettle picks the settle update, and otherwise the plain update is used.
        if (dataType == 1) {//欠租账单
            return service.apiRequest(AppApi.GET_APP_BILL_UPDARREARBILL, jsonStr);
        }
        if (isSettle) {
            return service.apiRequest(AppApi.GET_APP_BILL_UPDSETTLEBILL, jsonStr);
        }
        return service.apiRequest(AppApi.GET_APP_BILL_UPDBILL, jsonStr);
    }

    //修改附加账单
    private JSONObject getAttachBill(AttachBillInfo attachBillInfo) {
        // Builds {attachBillId, deposit, rent, fees}. Each fee here sends its amount under
        // totalMoney rather than price, and a null detail list gives an empty fees array.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("attachBillId", attachBillInfo.getAttachBillId());
            object.put("deposit", attachBillInfo.getDeposit());
            object.put("rent", attachBillInfo.getRent());
            List<FeeInfo> attachBillList = attachBillInfo.getDetail();
            if (attachBillList != null) {
                for (FeeInfo feeInfo : attachBillList) {
                    JSONObject object2 = new JSONObject();
                    object2.put("feeName", feeInfo.getFeeName());
                    object2.put("attachBillDetailId", feeInfo.getAttachBillDetailId());
                    object2.put("totalMoney", feeInfo.getTotalMoney());
                    object2.put("feeType", feeInfo.getFeeType());
                    //未设置状态时默认为upd
                    object2.put("status", TextUtils.isEmpty(feeInfo.getStatus()) ? "upd" : feeInfo.getStatus());
                    array.put(object2);
                }
            }
            object.put("fees", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    //删除收费单
    public Observable<String> delChargeBill(int chargeBillId) {
        Map<String, Object> params = new HashMap<>();
        // Only the charge bill id is sent, to the charge-bill delete endpoint.
        params.put("chargeBillId", chargeBillId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_DELCHARGEBILL, jsonStr);
    }

    //删除清算账单
    public Observable<String> delCleanBill(int leaseBillId) {
        Map<String, Object> params = new HashMap<>();
        // Only the lease bill id is sent, to the clearing-bill delete endpoint.
        params.put("leaseBillId", leaseBillId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_DELCLEANBILL, jsonStr);
    }

    //修改收费单
    public Observable<String> updChargeBill(int chargeBillId, List<FeeInfo> billList, String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("chargeBillId", chargeBillId);
        JSONArray array = new JSONArray();
        try {
            // billList must not be null: iterating it would throw a NullPointerException, which
            // the JSONException handler does not catch. Each fee sends only feeId and depositNum.
            for (FeeInfo feeInfo : billList) {
                JSONObject object = new JSONObject();
                object.put("feeId", feeInfo.getFeeId());
                object.put("depositNum", feeInfo.getDepositNum());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("fees", array);
        params.put("remark", remark);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_UPDCHARGEBILL, jsonStr);
    }

    /**
     * 填写抄表数
     */
    public Observable<String> meter(int leaseId, int leaseBillId, String readingDate, List<FeeInfo> fees) {
        // readingDate is passed through as a string. Each fee becomes {leaseBillDetailId,
        // nowValue}, and a null fee list sends an empty readings array.
        Map<String, Object> params = new HashMap<>();
        params.put("leaseId", leaseId);
        params.put("leaseBillId", leaseBillId);
        params.put("readingDate", readingDate);
        JSONArray readings = new JSONArray();
        if (fees != null) {
            try {
                for (FeeInfo feeInfo : fees) {
                    JSONObject object = new JSONObject();
                    // The object is added before its fields are set. The array keeps a reference,
                    // so the values filled in afterwards are still sent.
                    readings.put(object);
                    object.put("leaseBillDetailId", feeInfo.getLeaseBillDetailId());
                    object.put("nowValue", feeInfo.getNowValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("readings", readings);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_METER, jsonStr);
    }

    /**
     * 抄表保底金额
     */
    public Observable<String> setNoFloorAmount(int leaseBillId, List<FeeInfo> fees) {
        // Same shape as meter, but the array goes under leaseBillDetail and each entry carries
        // noFloorAmount instead of nowValue.
        Map<String, Object> params = new HashMap<>();
        params.put("leaseBillId", leaseBillId);
        JSONArray readings = new JSONArray();
        if (fees != null) {
            try {
                for (FeeInfo feeInfo : fees) {
                    JSONObject object = new JSONObject();
                    readings.put(object);
                    object.put("leaseBillDetailId", feeInfo.getLeaseBillDetailId());
                    object.put("noFloorAmount", feeInfo.getNoFloorAmount());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("leaseBillDetail", readings);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_APP_BILL_setNoFloorAmount, jsonStr);
    }

    /**
     * 合并账单
     */
    public Observable<String> mergeBill(int leaseBillId) {
        Map<String, Object> params = new HashMap<>();
        // The merge is requested for one lease bill id; the server chooses what it merges with.
        params.put("leaseBillId", leaseBillId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BLL_MERGE, jsonStr);
    }

    /**
     * 撤销消息或者账单
     *
     * @param category   账单类型
     * @param categoryId 账单Id
     */
    public Observable<String> billRevoke(int category, int categoryId) {
        Map<String, Object> params = new HashMap<>();
        // The same category and categoryId pair identifies a bill in sendBillOnline,
        // getBillDetailArray, getqrCode and updBillPaid.
        params.put("category", category);
        params.put("categoryId", categoryId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_REVOKE, jsonStr);
    }

    /**
     * 撤销退租申请
     */
    public Observable<String> billRevokeCheckOut(int leaseId) {
        Map<String, Object> params = new HashMap<>();
        // Only the lease id is needed to withdraw a checkout request.
        params.put("leaseId", leaseId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_REVOKE_CHECKOUT, jsonStr);
    }

    //批量发送在线账单
    public Observable<String> sendBillOnline(List<BillInfo> billList) {
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            // billList must not be null. Each bill's dataType is sent as category, next to
            // getCategoryId as categoryId.
            for (BillInfo info : billList) {
                JSONObject object = new JSONObject();
                object.put("category", info.getDataType());
                object.put("categoryId", info.getCategoryId());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("bills", jsonArray);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.SEND_BILL_ONLINE, jsonStr);
    }

    //根据账单，获取打印信息
    public Observable<String> getBillDetailArray(List<BillInfo> mBillList) {
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            // Builds the same category and categoryId array as sendBillOnline, but sends it under
            // billList to PRINT_BILLS.
            for (BillInfo info : mBillList) {
                JSONObject object = new JSONObject();
                object.put("category", info.getDataType());
                object.put("categoryId", info.getCategoryId());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("billList", jsonArray);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.PRINT_BILLS, jsonStr);
    }

    /**
     * Same pattern as parseHouseRooms: it expects a top-level array, rebuilds each BillInfo from
     * its element's text, and returns an empty or partial list on malformed JSON.
     */
    public static List<BillInfo> parseBills(String response) {
        List<BillInfo> lists = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BillInfo info = BillInfo.objectFromData(jsonObject.toString());
                lists.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * 获取打印二维码
     */
    public Observable<String> getqrCode(int category, int categoryId) {
        Map<String, Object> params = new HashMap<>();
        // A bill is identified by the same category and id pair as in billRevoke.
        params.put("category", category);
        params.put("categoryId", categoryId);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_BILL_QR_CODE, jsonStr);
    }


    /**
     * 获取抄表数据
     */
    public Observable<String> getBillMeter(int roomId) {
        Map<String, Object> params = new HashMap<>();
        // The meter readings are looked up by room, not by lease or bill.
        params.put("roomId", roomId);//房间
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.URL_GET_BILL_READING, jsonStr);
    }

    /**
     * 更新账单凭证信息
     */
    public Observable<String> updBillPaid(BillInfo billInfo, List<ImageInfo> mImageInfos) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", billInfo.getDataType());//账单类型
        // getBillId is given the same dataType that is sent as category, so the id always belongs
        // to that category.
        params.put("categoryId", billInfo.getBillId(billInfo.getDataType()));//账单id
        params.put("receiptPathId", billInfo.getReceiptPathId());//收款方式
        params.put("toAccountDate", billInfo.getToAccountDate());//入账日期
        params.put("payRemark", billInfo.getPayRemark());//备注
        params.put("payVoucher", assemblyImage(mImageInfos));//凭证照片
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.BILL_PAID_UPDATE, jsonStr);
    }

    /**
     * 更新清算时间
     */
    public Observable<String> updClearBillDate(int billId, String rentDay) {
        Map<String, Object> params = new HashMap<>();
        // The bill id goes out under leaseBillId, and the new date is sent under rentDay as a
        // string.
        params.put("leaseBillId", billId);
        params.put("rentDay", rentDay);
        String jsonStr = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.UPD_CLAER_BILL_DATE, jsonStr);
    }

    /**
     * Sends only the URL of each image, in list order. A null or empty list gives an empty array,
     * so payVoucher is always present in the requests that use it.
     */
    public static JSONArray assemblyImage(List<ImageInfo> imageInfos) {
        JSONArray array = new JSONArray();
        if (imageInfos != null && imageInfos.size() > 0) {
            for (ImageInfo info : imageInfos) {
                array.put(info.getUrl());
            }
        }
        return array;
    }

}
