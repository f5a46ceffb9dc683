/*
 * Builds request parameters for lease-application and repair-order calls and sends them through
 * the shared ApiService. Each method fills a HashMap, turns it into one JSON string with
 * AppApi.AssembleApi, and posts that string to an AppApi path through apiRequest. The Observable
 * is returned for the caller to subscribe to. A single lazily created instance holds the service
 * fetched from AppApi when it is constructed.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.model.ApplyInfo;
import com.dravolio.enterprise.model.ImageInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ApplyApi {

    public static ApplyApi applyApi;

    /**
     * Creates the instance on the first call; the check and the assignment sit under the class
     * lock, so concurrent first callers build only one ApplyApi.
     */
    public static ApplyApi getInstance() {
        synchronized (ApplyApi.class) {
            if (applyApi == null) {
                applyApi = new ApplyApi();
            }
        }
        return applyApi;
    }

    private ApiService service;

    private ApplyApi() {
        // The service comes from AppApi once, so every method of this instance shares the same
        // ApiService.
        service = AppApi.getInstance();
    }

    /**
     * 获取可出租的房源
     *
     * @param PageIndex
     */
    public Observable<String> getRequestThrowaLeaseList(int PageIndex) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", PageIndex);
        // The page size is fixed here at 20, while getThrowaLeaseList and getRepairList take it
        // from the caller.
        params.put("pageCount", 20);
        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_REQUEST_LEASE_PATH, paramsJSON);
    }

    /**
     * 获取返单列表
     *
     * @param PageIndex
     */
    public Observable<String> getThrowaLeaseList(int PageIndex, int OldTime, boolean source, int path) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", PageIndex);
        // The OldTime argument is sent as the page size, not as a time value.
        params.put("pageCount", OldTime);
        params.put("path", path);
        String paramsJSON = AppApi.AssembleApi(params);
        // The source flag picks the endpoint: true posts to GET_REQUEST_LEASE_PATH and false to
        // GET_RESPONSE_LEASE_PATH, with the same parameters either way.
        return service.apiRequest(source ? AppApi.GET_REQUEST_LEASE_PATH : AppApi.GET_RESPONSE_LEASE_PATH, paramsJSON);
    }

    public Observable<String> getRepairList(int PageIndex, int OldTime, int path, int tabIndex) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", PageIndex);
        params.put("pageCount", OldTime);
        params.put("path", path);
        params.put("pageType", tabIndex);
        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_REPAIR_LIST, paramsJSON);
    }

    /**
     * 获取维修信息
     *
     * @param repairId
     */
    public Observable<String> getRepairDetail(int repairId) {
        Map<String, Object> params = new HashMap<>();
        params.put("repairId", repairId);

        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_REPAIR_INFO, paramsJSON);
    }

    /**
     * 获取申请详情
     *
     * @param throwaLeaseId
     */
    public Observable<String> getThrowaLeaseInfo(int throwaLeaseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("throwaLeaseId", throwaLeaseId);

        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_THROW_A_LEASE_INFO, paramsJSON);
    }

    /**
     * 审核
     *
     * @param throwaLeaseId
     * @param isAgree
     * @param receiptPathId
     * @param remarks
     */
    public Observable<String> responseThrowaLease(int throwaLeaseId, boolean isAgree, int receiptPathId, String remarks) {
        Map<String, Object> params = new HashMap<>();
        params.put("throwaLeaseId", throwaLeaseId);
        // The boolean is sent as a number: agree becomes path 0 and refuse becomes path 1.
        params.put("path", isAgree ? 0 : 1);
        params.put("receiptPathId", receiptPathId);
        params.put("description", remarks);

        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.RESPONSE_tHROW_A_LEASE, paramsJSON);
    }

    /**
     * 审核维修
     *
     * @param repairId
     * @param isAgree
     * @param remarks
     */
    public Observable<String> responseRepair(int repairId, boolean isAgree, String remarks) {
        Map<String, Object> params = new HashMap<>();
        params.put("repairId", repairId);
        params.put("path", isAgree ? 0 : 1);
        params.put("description", remarks);

        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.RESPONSE_REPAIR, paramsJSON);
    }

    /**
     * 新增或修改维修单
     *
     * @param applyInfo
     * @param imgs
     */
    public Observable<String> addOrUpdRepair(ApplyInfo applyInfo, List<ImageInfo> imgs, int code) {
        Map<String, Object> params = new HashMap<>();
        // A repairId of 0 leaves the key out of the request entirely, so a record without an id is
        // sent with no repairId field.
        if (applyInfo.getRepairId() != 0) {
            params.put("repairId", applyInfo.getRepairId());
        }
        params.put("addType", applyInfo.getAddType());
        params.put("houseId", applyInfo.getHouseId());
        params.put("roomId", applyInfo.getRoomId());
        params.put("repairStatus", applyInfo.getRepairStatus());
        params.put("isRepair", applyInfo.getIsRepair());
        params.put("category", applyInfo.getCategory());
        // Image URLs are collected in list order; an empty list still sends an empty JSON array.
        JSONArray urls = new JSONArray();
        for (ImageInfo imageInfo : imgs) {
            urls.put(imageInfo.getUrl());
        }
        // An addType of 1 sends the repair result fields (repairRemark, repairDate, repairImages).
        // Any other addType sends content and images instead. The same URL array goes under
        // whichever image key is chosen.
        if (applyInfo.getAddType() != 1) {
            params.put("content", applyInfo.getContent());
            params.put("images", urls);
        } else {
            params.put("repairRemark", applyInfo.getRepairRemark());
            params.put("repairDate", applyInfo.getRepairDate());
            params.put("repairImages", urls);
        }
        String paramsJSON = AppApi.AssembleApi(params);
        // The endpoint depends only on code, not on whether repairId was set: code 2 posts to
        // ADD_REPAIR, while code 3 or higher posts to UPD_REPAIR.
        return code < 3 ? service.apiRequest(AppApi.ADD_REPAIR, paramsJSON) : service.apiRequest(AppApi.UPD_REPAIR, paramsJSON);
    }

    public Observable<String> repair(ApplyInfo applyInfo, List<ImageInfo> imgs) {
        Map<String, Object> params = new HashMap<>();
        // Unlike addOrUpdRepair, repairId is always sent here, even when it is 0.
        params.put("repairId", applyInfo.getRepairId());
        params.put("repairDate", applyInfo.getRepairDate());
        params.put("repairRemark", applyInfo.getRepairRemark());
        JSONArray urls = new JSONArray();
        for (ImageInfo imageInfo : imgs) {
            urls.put(imageInfo.getUrl());
        }
        params.put("repairImages", urls);
        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.REPAIR, paramsJSON);
    }

    public Observable<String> delRepair(int repairId) {
        Map<String, Object> params = new HashMap<>();
        params.put("repairId", repairId);
        String paramsJSON = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.DEL_REPAIR, paramsJSON);
    }
}
