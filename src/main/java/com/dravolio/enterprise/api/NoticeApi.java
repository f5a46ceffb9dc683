/*
 * Builds request bodies for the notice, message, template and wechatNotice server endpoints and
 * hands them to a shared ApiService, returning each call as an Observable of the raw response
 * string. Most methods fill a parameter map, turn it into the JSON body with AppApi.AssembleApi,
 * and pass that body with a relative endpoint path to service.apiRequest. getFljNotice and
 * upgradeApk call other service methods instead. One lazily created instance holds the service
 * taken from AppApi. The static parse helpers turn response data strings into model objects.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.CustomerGroupInfo;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.model.NoticeWeChat;
import com.dravolio.enterprise.model.NoticeWeChatDetail;
import com.dravolio.enterprise.model.VersionBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeApi {
    private ApiService service;
    /**
     * Set only by getInstance; callers should go through that method so the instance is created
     * before use.
     */
    public static NoticeApi noticeApi;

    public static NoticeApi getInstance(){
        // Locking on the class makes concurrent first callers share one instance instead of each
        // building their own.
        synchronized (NoticeApi.class){
            if(noticeApi==null){
                noticeApi = new NoticeApi();
            }
        }
        return noticeApi;
    }

    private NoticeApi(){
        service = AppApi.getInstance();
    }

    /**
     * The os value 2 and the version 4.4.1 are fixed here and sent on every call.
     */
    public Observable<String> getVersion() {
        Map<String,Object> params = new HashMap();
        params.put("os",2);
        params.put("version","4.4.1");
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/getVersion", json);
    }

    public Observable<String> getNotice() {
        String json = AppApi.AssembleApi(new HashMap());
        return service.apiRequest("notice/getNotice", json);
    }

    /**
     * Unlike the other requests, os and version go to the service as separate arguments rather
     * than through AssembleApi.
     */
    public Observable<String> getFljNotice() {
        // with the server set by landlord.baseUrl (type 5) the notice comes from that server too
        return service.getFljNotice(Config.baseUrlType == 5 ? "notice/getFljNotice" : "https://noticeapi.landlord-app.example/notice/getFljNotice",2,"4.4.1");
    }

    public Observable<String> getMessageHouses(){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("message/getHouseList",json);
    }

    public Observable<String> getMessageCategory(){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("message/getMessageCategory",json);
    }

    /**
     * Pages are 20 items each; index, category type and house id are sent as given, with no check
     * on their values.
     */
    public Observable<String> getMessages(int index, int type,int houseId){
        Map<String,Object> params = new HashMap<>();
        params.put("pageIndex",index);
        params.put("pageCount",20);
        params.put("categoryType",type);
        params.put("houseId",houseId);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("message/getMessageList",json);
    }

    /**
     * An id of 0 leaves messageId out of the body entirely; isRead only chooses between the read
     * and delete endpoints, and both receive the same body.
     */
    public Observable<String> readOrDelMessage(int id,boolean isRead){
        Map<String,Object>params= new HashMap<>();
        if(id!=0) {
            params.put("messageId", id);
        }
        String json = AppApi.AssembleApi(params);
        if(isRead){
            return service.apiRequest("message/readMessage",json);
        }else {
            return service.apiRequest("message/delMessage",json);
        }
    }

    public Observable<String> readAllMessage(List<Integer> ids){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("message/readMessages",json);
    }

    public Observable<String> getWechatList(){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("wechatNotice/noticeList",json);
    }

    public Observable<String> getWechatDetail(int noticeId){
        Map<String,Object>params= new HashMap<>();
        params.put("noticeId", noticeId);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/noticeDetail",json);
    }




    /**
     * groups must hold at least one entry, because groups.get(0) throws IndexOutOfBoundsException
     * on an empty list. groupType is always taken from the first group.
     */
    public Observable<String> sendWeChatDetail(NoticeWeChat notice, List<CustomerGroupInfo> groups){
        HashMap<String, Object>params = new HashMap<>();
        CustomerGroupInfo group = groups.get(0);
        params.put("groupType",group.getGroupType());
        JSONArray array = new JSONArray();
        String name = "";
        // A single group with a type below 4 sends only its label and an empty houseIdArr. Any
        // other case adds every group's value and label. For example, labels A and B with values 7
        // and 9 give houseIdArr [7,9] and groupName "A,B,", because each label is followed by a
        // comma.
        if(groups.size()==1 && group.getGroupType()<4){
            name = group.getLable();
        }else {
            for (CustomerGroupInfo item : groups) {
                array.put(item.getGroupValue());
                name = name + item.getLable() + ",";
            }
        }
        params.put("groupName",name);
        params.put("houseIdArr",array);
        params.put("noticeId",notice.getNoticeId());
        params.put("inscribe",notice.getInscribe());
        params.put("Remark",notice.getRemark());
        params.put("first",notice.getFirst());
        // The detail rows are sent as a nested JSON array built from notice.details.
        params.put("noticeDetail",getWeChatDetails(notice));
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/send",json);
    }

    /**
     * notice.details must be non-null, since the for-each would throw NullPointerException
     * otherwise. If a put throws JSONException, the loop stops and the rows added so far are
     * returned.
     */
    private JSONArray getWeChatDetails(NoticeWeChat notice){
        JSONArray array = new JSONArray();
        try {
            for (NoticeWeChatDetail detail : notice.details) {
                JSONObject object = new JSONObject();
                object.put("weChatNoticeDetailId", detail.getId());
                object.put("keyName", detail.getKeyName());
                object.put("data", detail.getData());
                object.put("viewName", detail.getViewName());
                array.put(object);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
         return array;
    }



    /**
     * Only the id, inscribe and remark are sent here. The detail rows and first line are not part
     * of this update.
     */
    public Observable<String> updWechatDetail(NoticeWeChat weChat){
        Map<String,Object> params = new HashMap<>();
        params.put("noticeId",weChat.getNoticeId());
        params.put("inscribe",weChat.getInscribe());
        params.put("remark",weChat.getRemark());
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/updNotice",json);
    }

    public Observable<String> getWxNoticeList(int index){
        HashMap<String,Object> params = new HashMap<>();
        params.put("pageIndex",index);
        params.put("pageCount",20);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/wxNoticeList",json);
    }

    /**
     * This detail list is paged 30 at a time, unlike the 20-item lists elsewhere in this class.
     */
    public Observable<String> getWxNoticeDetail(int id,int index){
        HashMap<String,Object> params = new HashMap<>();
        params.put("id",id);
        params.put("pageIndex",index);
        params.put("pageCount",30);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/wxNoticeDetail",json);
    }

    public Observable<String> delWxSend(int id){
        HashMap<String,Object>params = new HashMap<>();
        params.put("id",id);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/delwxNotice",json);
    }


    public Observable<String> toSendSms(int id){
        HashMap<String,Object>params = new HashMap<>();
        params.put("id",id);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("wechatNotice/toSMS",json);
    }


    public Observable<String> getSMSList(){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("notice/getTempList",json);
    }

    /**
     * noticeTempId is put in the body in both branches, so an add request carries noticeTempId 0.
     */
    public Observable<String> addOrUpdTemplate(NoticeInfo notice) {
        HashMap<String,Object>params = new HashMap<>();
        params.put("noticeTempId",notice.getNoticeTempId());
        params.put("title",notice.getTitle());
        params.put("content",notice.getContent());
        String json = AppApi.AssembleApi(params);
        // A non-zero template id means an existing template to update; 0 means a new one.
        if (notice.getNoticeTempId() != 0) {
            // 修改
            return service.apiRequest("notice/updTemp", json);
        } else {
            // 添加
            return service.apiRequest("notice/addTemp", json);
        }
    }

    public Observable<String> delTemplate(int id){
        HashMap<String,Object>params = new HashMap<>();
        params.put("noticeTempId",id);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/delTemp",json);
    }

    public Observable<String> updGroup(CustomerGroupInfo group){
        HashMap<String,Object>params = new HashMap<>();
        params.put("set1",group.getSet1());
        params.put("set2",group.getSet2());
        params.put("set3",group.getSet3());
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/updGroup",json);
    }

    public Observable<String> getGroupList(){
        String json = AppApi.AssembleApi(null);
        return service.apiRequest("notice/getGroupList",json);
    }

    /**
     * Like sendWeChatDetail, this needs a non-empty groups list, and groupType comes from the
     * first group.
     */
    public Observable<String> send(List<CustomerGroupInfo> groups,String title,String content){
        HashMap<String,Object>params = new HashMap<>();
        CustomerGroupInfo group = groups.get(0);
        params.put("groupType",group.getGroupType());
        // One group with a type below 4 is sent as a single groupValue. Otherwise houseIds becomes
        // an array of objects with houseId and houseName, and a JSONException partway through
        // leaves the array with only the entries built before it.
        if(groups.size()==1 && group.getGroupType()<4){
            params.put("groupValue",group.getGroupValue());
        }else {
            JSONArray array = new JSONArray();
            try {
                for (CustomerGroupInfo item : groups) {
                    JSONObject object = new JSONObject();
                    object.put("houseId", item.getGroupValue());
                    object.put("houseName", item.getLable());
                    array.put(object);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            params.put("houseIds",array);
        }
        params.put("title",title);
        params.put("content",content);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/send",json);
    }
    /**
     * Zero for either argument leaves that part out. For example, getSendList(0, 2) sends only
     * pageIndex 2 and pageCount 20, and getSendList(5, 0) sends only noticeSendId 5 with no paging
     * keys.
     */
    public Observable<String> getSendList(int id,int index){
        HashMap<String,Object>params = new HashMap<>();
        if(id!=0) {
            params.put("noticeSendId", id);
        }
        if(index!=0){
            params.put("pageIndex",index);
            params.put("pageCount",20);
        }
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/getSendList",json);
    }
    /**
     * Both values are always sent here, even when zero, with pages of 30.
     */
    public Observable<String> getSendDetailList(int id,int index){
        HashMap<String,Object>params = new HashMap<>();
        params.put("noticeSendId",id);
        params.put("pageIndex",index);
        params.put("pageCount",30);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/getSendDetailList",json);
    }

    /**
     * The id names a single send-detail row, not the whole send.
     */
    public Observable<String> sendSms(int id){
        HashMap<String,Object>params = new HashMap<>();
        params.put("noticeSendDetailId",id);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/sendSMS",json);
    }

    public Observable<String> delSend(int id){
        HashMap<String,Object>params = new HashMap<>();
        params.put("noticeSendId",id);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/delSend",json);
    }

    public Observable<String> getTempByName(String title){
        HashMap<String,Object>params = new HashMap<>();
        params.put("title",title);
        String json = AppApi.AssembleApi(params);
        return service.apiRequest("notice/getTempByName",json);
    }

    /**
     * Returns a raw Observable from loadFile for a fixed download address, not the relative-path
     * apiRequest used by the other calls.
     */
    public Observable upgradeApk(){
        return  service.loadFile("https://interface57.landlord-app.example/enterprise.apk");
    }

    /**
     * Parses first and then stores the same raw data string in Config, so Config keeps the full
     * response text.
     */
    public static VersionBean parseVersion(String data){
        VersionBean version = VersionBean.objectFromData(data);
        Config.setVersion(data);
        return version;
    }

    /**
     * Always returns a list, never null. Malformed data returns whatever was parsed before the
     * JSONException, which is an empty list if the outer array itself fails to parse. Each element
     * is re-serialised with toString and handed to NoticeInfo.objectFromData.
     */
    public static List<NoticeInfo> parseTemplate(String data){
        List<NoticeInfo> ls = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i=0; i< array.length();i++){
                JSONObject object = array.getJSONObject(i);
                NoticeInfo info = NoticeInfo.objectFromData(object.toString());
                ls.add(info);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return ls;
    }

}
