/*
 * Builds requests for permission groups and staff accounts and sends each one through the shared
 * ApiService obtained from AppApi. Each method fills a HashMap, converts it with
 * AppApi.AssembleApi and returns the Observable from service.apiRequest. The add-or-update methods
 * pick their endpoint from the id: 0 selects add and any other value selects update, and the id
 * key is sent only when non-zero.
 */
package com.dravolio.enterprise.api;

import android.text.TextUtils;

import com.dravolio.enterprise.model.GroupMember;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.StaffInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffApi {

    private ApiService service;
    public static StaffApi staffApi;

    /**
     * Creates the single instance on the first call while a class lock is held; every later call
     * returns that same object.
     */
    public static StaffApi getInstance() {
        synchronized (UserApi.class) {
            if (staffApi == null) {
                staffApi = new StaffApi();
            }
        }
        return staffApi;
    }

    private StaffApi() {
        service = AppApi.getInstance();
    }

    // 权限组列表
    public Observable<String> getGroupMembers() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_GROUP_MEMBER, param);
    }

    // 新增修改
    public Observable<String> addOrUpdPermissionGroup(int groupId, String groupName, String moduleIds) {
        HashMap<String, Object> params = new HashMap<>();
        if (groupId != 0) {
            params.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(groupName)) {
            params.put("groupName", groupName);
        }
        if (!TextUtils.isEmpty(moduleIds)) {
            params.put("moduleIdList", moduleIds.substring(0, moduleIds.length() - 1));
        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest((groupId == 0) ? AppApi.ADD_GROUP_MEMBER : AppApi.UPD_GROUP_MEMBER, param);
    }

    // 删除权限组
    public Observable<String> delPermissionGroup(int groupId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.DEL_GROUP_MEMBER, param);
    }

    /**************员工管理**************/

    // 员工列表
    public Observable<String> getStaffList(int status) {
        // status is passed through unchanged as the list filter.
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", status);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_STAFF_LIST, param);
    }

    // 员工详情
    public Observable<String> getStaffInfo(int userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_STAFF_INFO, param);
    }

    // 添加或修改员工
    public Observable<String> addOrUpdStaff(StaffInfo staffInfo) {
        HashMap<String, Object> params = new HashMap<>();
        if (staffInfo.getUserId() != 0) {
            params.put("userId", staffInfo.getUserId());
        }

        params.put("realName", staffInfo.getRealName());
        params.put("mobileNumber", staffInfo.getMobileNumber());
        params.put("isWholeHouse", staffInfo.getIsWholeHouse());
        if (!TextUtils.isEmpty(staffInfo.getPassword())) {
            params.put("password", staffInfo.getPassword());
        }

        // Each group id is joined with a trailing "|", which is then removed, e.g. groups 4 and 7
        // give "4|7". An empty group list sends an empty string.
        String groupIds = "";
        for (GroupMember group : staffInfo.getGroupInfo()) {
            groupIds += group.getGroupId() + "|";
        }
        params.put("groupIdList", groupIds.isEmpty() ? "" : groupIds.substring(0, groupIds.length() - 1));

        // roomInfo is always sent; a null or empty list gives an empty array.
        List<HouseInfo> houseInfos = staffInfo.getRoomInfo();
        JSONArray houseJsonArr = new JSONArray();
        if (houseInfos != null && houseInfos.size() > 0) {
            try {
                for (HouseInfo house : houseInfos) {
                    JSONObject h_obj = new JSONObject();
                    h_obj.put("houseId", house.getHouseId());
                    h_obj.put("houseName", house.getHouseName());
                    h_obj.put("isWholeHouse", house.getIsWholeHouse());
                    h_obj.put("houseCount", house.getHouseCount());
                    JSONArray roomJsonArr = new JSONArray();
                    // Rooms are listed only for houses with isWholeHouse 0; any other value sends
                    // an empty rooms array for that house.
                    if (house.getIsWholeHouse() == 0) {
                        for (RoomInfo room : house.getRooms()) {
                            JSONObject r_obj = new JSONObject();
                            r_obj.put("roomId", room.getRoomId());
                            roomJsonArr.put(r_obj);
                        }
                    }
                    h_obj.put("rooms", roomJsonArr);
                    houseJsonArr.put(h_obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("roomInfo", houseJsonArr);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest((staffInfo.getUserId() == 0) ? AppApi.ADD_STAFF : AppApi.UPD_STAFF, param);
    }

    // 修改员工状态
    public Observable<String> updStaffStatus(int userId, int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("status", status);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.UPD_STAFF_STATUS, param);
    }

    // 权限组列表
    public Observable<String> getGroupList() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_PERMISSION_GROUP_LIST, param);
    }

}
