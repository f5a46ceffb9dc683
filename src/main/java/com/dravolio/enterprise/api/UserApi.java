/*
 * Builds requests for account actions: trial, login, company list, verification codes, setting and
 * changing the password, avatar, push token, logout and home statistics. It also builds the cloud
 * signature and key lookups, and sends each request through the shared ApiService from AppApi.
 * Request methods fill a HashMap, convert it with AppApi.AssembleApi and return the Observable
 * from service.apiRequest. getWxytSing is static and only parses a response string, without
 * sending anything.
 */
package com.dravolio.enterprise.api;

import android.os.Build;
import android.text.TextUtils;

import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.Company;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Values for the path argument of getVerifyCode and checkVerifyCode; userType is sent only
     * when path is 1, the value PwdForgetPath holds.
     */
    public static int PhoneChangePath = 2;
    public static int PwdForgetPath = 1 ;
    private ApiService service;

    public static UserApi userApi;

    /**
     * Creates the single instance on the first call under the class lock; every later call returns
     * the same object.
     */
    public static UserApi getInstance() {
        synchronized (UserApi.class) {
            if (userApi == null) {
                userApi = new UserApi();
            }
        }
        return userApi;
    }

    private UserApi() {
        service = AppApi.getInstance();
    }

    /**
     * 用户试用
     */
    public Observable<String> userTrialAccount(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_TRIAL_ACCOUNT, param);
    }

    /**
     * 用户登录
     */
    public Observable<String> userLogin(String phone, String pwd,int companyId) {
        Map<String, Object> params = new HashMap<>();
        Config.setToken("");
        if(!StringUtils.isEmpty(Config.getOldToken()))
            params.put("oldToken", Config.getOldToken());
        if(companyId != 0)
            params.put("companyId",companyId);
        params.put("mobileNumber", phone);
        params.put("password", pwd);
        params.put("osName", CommonUtils.getSystem());
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("modelBrand", Build.BRAND);
        params.put("modelName", Build.MODEL);
        params.put("modelVersion", CommonUtils.getSysVersion);
        params.put("reslution", CommonUtils.getScreenDispaly());
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_LOGIN, param);
    }

    /**
     * 获取所在公司列表
     */
    public Observable<String> getCompanyInfo() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_COMPANY_INFO, param);
    }

    /**
     * 用户获取验证码
     */
    public Observable<String> getVerifyCode(String phone, int path, int userType) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", phone);
        params.put("path", path);
        if (path == 1) {
            params.put("userType", userType);
        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.GET_VERTIFY_CODE, param);
    }

    /**
     * 校验验证码
     */
    public Observable<String> checkVerifyCode(String phone, String code,int path,int userType) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", phone);
        params.put("path", path);
        params.put("code", code);
        if (path == 1) {
            params.put("userType", userType);
        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.CHECK_VERTIFY_CODE, param);
    }

    /**
     * 用户设置密码
     */
    public Observable<String> userSetPwd(String phone, String password, String code,int userType,List<Company> companys) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", phone);
        params.put("code", code);
        if(!TextUtils.isEmpty(password)) params.put("password", StringUtils.MD5(password));
        params.put("userType", userType);
        if(userType == 1)
        {
            JSONArray array = new JSONArray();
            for (Company info:companys) {
                array.put(info.getUserId());
            }
            params.put("userIds", array);
        }
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_SET_PWD, param);
    }

    /**
     * 用户修改头像
     */
    public Observable<String> userSetIcon(String iconUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("iconUrl", iconUrl);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_SET_ICON, param);
    }

    /**
     * 用户修改密码
     */
    public Observable<String> userPwdUpdate(String oldPwd, String pwd) {
        // Both passwords are hashed with StringUtils.Md5 before sending, under the keys oldpwd and
        // newpwd.
        Map<String, Object> params = new HashMap<>();
        params.put("oldpwd", StringUtils.Md5(oldPwd));
        params.put("newpwd", StringUtils.Md5(pwd));
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_PWD_UPDATE, param);
    }

    /**
     * 用户更新推送
     */
    public Observable<String> pushTokenUpdate(String pushToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushToken", pushToken);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.PUSH_TOKEN_UPDATE, param);
    }

    /**
     * 用户登出
     */
    public Observable<String> userLoginOut() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.USER_LOGIN_OUT, param);
    }

    /**
     * 获取腾讯云签名
     */
    public Observable<String> getWxytSign() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.USER_QCLOUD_SIGN, param);
    }

    /**
     * bucket and region are forwarded unchanged.
     */
    public Observable<String> getCosKey(String bucket,String region) {
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("region", region);
        String param = AppApi.AssembleApi(params);
        return service.apiRequest(AppApi.USER_QCLOUD_KEY, param);
    }

    /**
     * 获取sing
     */
    public static String getWxytSing(String result) {
        String sing = "";
        try {
            JSONObject object = new JSONObject(result);
            sing = object.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sing;
    }

    // 获取首页统计数据
    public Observable<String> getHomeStatistics() {
        String param = AppApi.AssembleApi(null);
        return service.apiRequest(AppApi.GET_HOME_STATISTICS, param);
    }

}
