/*
 * Builds the request for each electronic-contract and contract-template operation and returns the
 * service's Observable<String> for the caller to subscribe to. One lazily created instance holds
 * the ApiService obtained from AppApi.getInstance(). Most methods fill a parameter map, wrap it
 * with AppApi.AssembleApi and pass it, together with an endpoint constant, to service.apiRequest.
 * Boolean flags are sent as 1 or 0, and fee or equipment lists as JSON arrays of their lease ids.
 * No response parsing happens here; the string result is left to the subscriber.
 */
package com.dravolio.enterprise.api;

import android.text.TextUtils;

import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.contract.ContractTemplate;
import com.dravolio.enterprise.model.contract.LeaseECDraft;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @des 获取合同信息
 */
public class ElecContractApi {
    /**
     * Set once in the private constructor and shared by every request method.
     */
    private ApiService service;
    public static ElecContractApi elecContractApi = null;

    /**
     * Both the null check and the creation run inside the class lock, so concurrent first calls
     * build only one instance; every later call still takes the lock before returning it.
     */
    public static ElecContractApi getInstance() {
        synchronized (ElecContractApi.class) {
            if (elecContractApi == null) {
                elecContractApi = new ElecContractApi();
            }
            return elecContractApi;
        }
    }

    private ElecContractApi() {
        service = AppApi.getInstance();
    }

    /**
     * 是否开通电子合同
     */
    public Observable<String> getECInfo() {

        return service.apiRequest(AppApi.URL_GET_EC_INFO,
                AppApi.AssembleApi(null));
    }

    /**
     * 初次获取合同，若不存在自动生成合同
     */
    public Observable<String> getEcDraft(int leaseId, boolean isOwner, int ecId) {
        // A HashMap gives no key order. The owner flag is encoded as an int, so an owner call
        // sends isOwner=1 alongside the given leaseId and ecId.
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("leaseId", leaseId);
        entityMap.put("isOwner", isOwner ? 1 : 0);
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_GET_EC_DRAFT,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取用途下自定义项
     */
    public Observable<String> getEcCustomItem(String usage) {
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("usage", usage);
        return service.apiRequest(AppApi.URL_GET_EC_CUSTOM_ITEM,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * Sends usage and item exactly as given, with no empty check on either.
     */
    public Observable<String> modifyEcCustomItem(String usage, String item) {
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("usage", usage);
        entityMap.put("item", item);
        return service.apiRequest(AppApi.URL_MODIFY_EC_CUSTOM_ITEM,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取实名认证地址
     */
    public Observable<String> getAutUrl(int type) {
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("type", type);
        return service.apiRequest(AppApi.URL_GET_EC_AUTH_URL,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * Copies the draft's fields, plus the separately passed leaseId, itemId and owner flag, into a
     * LinkedHashMap, so AssembleApi receives them in the order listed here; leaseECDraft must be
     * non-null.
     */
    public Observable<String> modifyEc(LeaseECDraft leaseECDraft, int leaseId, int itemId, boolean isOwner) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("isOwner", isOwner ? 1 : 0);
        entityMap.put("ecId", leaseECDraft.getEcId());
        entityMap.put("leaseId", leaseId);
        entityMap.put("customerType", leaseECDraft.getCustomerType());
        entityMap.put("customerName", leaseECDraft.getCustomerName());
        entityMap.put("customerTel", leaseECDraft.getCustomerTel());
        entityMap.put("customerIdCode", leaseECDraft.getCustomerIdCode());
        entityMap.put("houseName", leaseECDraft.getHouseName());
        entityMap.put("roomName", leaseECDraft.getRoomName());
        entityMap.put("province", leaseECDraft.getProvince());
        entityMap.put("city", leaseECDraft.getCity());
        entityMap.put("district", leaseECDraft.getDistrict());
        entityMap.put("address", leaseECDraft.getAddress());
        entityMap.put("roomArea", leaseECDraft.getRoomArea());
        entityMap.put("roomUsage", leaseECDraft.getRoomUsage());
        entityMap.put("leaseBeginDate", leaseECDraft.getLeaseBeginDate());
        entityMap.put("leaseEndDate", leaseECDraft.getLeaseEndDate());
        entityMap.put("depositNum", leaseECDraft.getDepositNum());
        entityMap.put("settlementCycle", leaseECDraft.getSettlementCycle());
        entityMap.put("settlementUnit", leaseECDraft.getSettlementUnit());
        entityMap.put("rent", leaseECDraft.getRent());
        entityMap.put("deposit", leaseECDraft.getDeposit());
        entityMap.put("itemId", itemId);
        // Fees and equipment are reduced to arrays of their lease ids. For example, two fees with
        // leaseFeeId 5 and 9 send [5,9].
        entityMap.put("leaseFeeIds", getLeaseFeeIds(leaseECDraft.getFees()));
        entityMap.put("leaseEquipmentIds", getLeaseEquipmentIds(leaseECDraft.getEquipments()));
        entityMap.put("costHolder", leaseECDraft.getCostHolder());
        entityMap.put("remark", leaseECDraft.getRemark());
        return service.apiRequest(AppApi.URL_MODIFY_EC,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * Ids follow the list order. A null list yields an empty array rather than null, so the
     * leaseFeeIds key always carries an array.
     */
    private JSONArray getLeaseFeeIds(List<FeeInfo> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (FeeInfo info : list) {
                array.put(info.getLeaseFeeId());
            }
        }
        return array;
    }

    /**
     * Follows the same rule as getLeaseFeeIds, but reads each equipment's lease equipment id.
     */
    private JSONArray getLeaseEquipmentIds(List<RoomEquipment> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (RoomEquipment info : list) {
                array.put(info.getLeaseEquipmentId());
            }
        }
        return array;
    }

    /**
     * 获取合同记录
     */
    public Observable<String> getECList(int leaseId, boolean isOwner, int pageIdx, int count) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        // The key depends on the role: owners are queried by ownerLeaseId and others by leaseId.
        // Both use the same endpoint, and the same paging, as the list below.
        entityMap.put(isOwner ? "ownerLeaseId" : "leaseId", leaseId);
        entityMap.put("pageIndex", pageIdx);
        entityMap.put("pageCount", count);
        return service.apiRequest(AppApi.URL_GET_EC_LIST,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 合同列表
     *
     * @param status  签署状态
     * @param pageIdx 页码
     * @param count   每页条数
     */
    public Observable<String> getECList(int status, int pageIdx, int count, int leaseEnd) {
        // This overload selects contracts by status and a leaseEnd value instead of by a single
        // lease, and all four values are sent on every call.
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("status", status);
        entityMap.put("pageIndex", pageIdx);
        entityMap.put("pageCount", count);
        entityMap.put("leaseEnd", leaseEnd);
        return service.apiRequest(AppApi.URL_GET_EC_LIST,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 短信发送跳转地址至租客
     */
    public Observable<String> sendSkipUrlBySms(int ecId, String phone) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("ecId", ecId);
        // A null or empty phone sends type 0 with no phone key. Otherwise only phone is sent and
        // type is left out, so phone "" gives {ecId, type:0}.
        if (TextUtils.isEmpty(phone)) {
            entityMap.put("type", 0);
        } else {
            entityMap.put("phone", phone);
        }
        return service.apiRequest(AppApi.URL_SEND_SKIP_URL,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取跳转地址
     *
     * @param ecId 主键
     */
    public Observable<String> getSkipUrl(int ecId) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_GET_SKIP_URL,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取外部签署连接
     *
     * @param ecId 主键
     */
    public Observable<String> extsign(int ecId) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_GET_EXT_SIGN,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 删除草稿
     *
     * @param ecId 主键
     */
    public Observable<String> delDraft(int ecId) {
        // delDraft and cancelEC send the same single ecId key and differ only in their endpoint
        // constant, so the URL alone decides which action the server performs.
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_DEL_EC,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 取消合同
     *
     * @param ecId 主键
     */
    public Observable<String> cancelEC(int ecId) {
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_CANCEL_EC,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取交易记录
     *
     * @param pageIndex 页码
     * @param pageCount 每页条数
     */
    public Observable<String> getTrades(int pageIndex, int pageCount) {
        // Paging uses the same pageIndex and pageCount keys as getECList.
        Map<String, Object> entityMap = new LinkedHashMap<>();
        entityMap.put("pageIndex", pageIndex);
        entityMap.put("pageCount", pageCount);
        return service.apiRequest(AppApi.URL_GET_EC_RECORDS,
                AppApi.AssembleApi(entityMap));
    }

    /**
     * Adds no entity fields of its own; the request carries whatever AssembleApi(null) yields.
     */
    public Observable<String> clearAuth() {
        return service.apiRequest(AppApi.URL_CLEAR_AUTH,
                AppApi.AssembleApi(null));
    }

    /**
     * 获取电子合同
     */
    public Observable<String> getElecContract() {

        return service.apiRequest(AppApi.URL_GET_LEASE_CONTRACTS,
                null);
    }

    /**
     * 获取合同模板
     */

    public Observable<String> getContractTemplate() {
        return service.apiRequest(AppApi.URL_GET_CUSTOM_ITEMS, AppApi.AssembleApi(null));
    }

    /**
     * 新增或修改合同模板
     */
    public Observable<String> addOrUpdContractTemplate(ContractTemplate contractTemplate) {
        Map<String, Object> entityMap = new HashMap<>();

        // An itemId of 0 marks a new template, so the key is left out and the add endpoint is
        // used. Any other id, such as 12, is sent and routes the call to the update endpoint.
        if (contractTemplate.getItemId() != 0) {
            entityMap.put("itemId", contractTemplate.getItemId());
        }
        entityMap.put("usage", contractTemplate.getUsage());
        entityMap.put("item", contractTemplate.getItem());
        entityMap.put("fixedTerms1", contractTemplate.getFixedTerms1());
        entityMap.put("fixedTerms2", contractTemplate.getFixedTerms2());

        return service.apiRequest(contractTemplate.getItemId() == 0 ? AppApi.URL_ADD_CUSTOM_ITEM : AppApi.URL_UPD_CUSTOM_ITEM, AppApi.AssembleApi(entityMap));
    }

    /**
     * 删除合同模板
     */
    public Observable<String> delContractTemplate(int itemId) {

        // Deletion sends only the template's itemId.
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("itemId", itemId);
        return service.apiRequest(AppApi.URL_DEL_CUSTOM_ITEM, AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取合同协议模板
     */
    public Observable<String> getContractById(int LeaseContractId) {

        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("LeaseContractId", LeaseContractId);
        return service.apiRequest(AppApi.URL_DEL_CUSTOM_ITEM, AppApi.AssembleApi(entityMap));
    }

    /**
     * 获取签署对象
     */
    public Observable<String> getSignObj() {
        return service.apiRequest(AppApi.URL_GET_SIGN_OBJ,
                AppApi.AssembleApi(null));
    }

    public Observable<String> getECInfoById(int ecId) {
        // Looks up a single contract by its ecId, using the same key name as the other
        // per-contract calls.
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("ecId", ecId);
        return service.apiRequest(AppApi.URL_GET_EC_INFO_BY_ID,
                AppApi.AssembleApi(entityMap));
    }
}
