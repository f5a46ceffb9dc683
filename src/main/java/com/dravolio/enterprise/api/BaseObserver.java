/*
 * Receives each server reply and sorts it into an error path or a success path before handing it
 * to subclasses. In onNext, a body that RegUtils accepts is read as an ErrorInfo. A nonzero error
 * code goes to onHandleError, and code 1005 with a stored token also logs the user out. Otherwise
 * the optional key picks a parser that turns the raw string into a typed model, which then goes to
 * onHandleSuccess, after which an RxBus event is posted. Transport failures in onError are mapped
 * to a network or time-out message and sent through the same onHandleError, which decides whether
 * to post an RxBus event and whether to show a toast.
 */
package com.dravolio.enterprise.api;

import android.content.Context;
import android.content.Intent;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.user.LoginActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.AppBillsBean;
import com.dravolio.enterprise.model.ErrorInfo;
import com.dravolio.enterprise.model.HouseRoomsBasicBean;
import com.dravolio.enterprise.model.HouseRoomsBean;
import com.dravolio.enterprise.model.MainStatisticsBean;
import com.dravolio.enterprise.model.ReceiptPathBean;
import com.dravolio.enterprise.model.room.GetReserveList;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.RegUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 封装了错误信息处理 处理用户被踢下线情况
 *
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private static final String TAG = "Server Response API";
    private Context mContext;
    /**
     * When key is null or empty, onNext skips parsing and onHandleSuccess receives the value
     * unchanged.
     */
    private String key;//接口标识

    protected BaseObserver(Context context) {
        super();
        mContext = context;
    }

    protected BaseObserver(Context context, String key) {
        super();
        mContext = context;
        this.key = key;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T baseModel) {
        ErrorInfo errorInfo = null;
        // Only when checkJSONType returns 0 is the body read as an ErrorInfo; otherwise errorInfo
        // stays null and the reply is treated as a success.
        if (RegUtils.checkJSONType(baseModel.toString()) == 0) {
            try {
                errorInfo = ErrorInfo.objectFromData(baseModel.toString());
            } catch (Exception e) {
                // A parse failure shows the time-out toast but leaves errorInfo null, so the same
                // reply then continues down the success path as well.
                ToolUtils.Toast_S(R.string.text_time_out_error);
            }
        }
        if (errorInfo != null && errorInfo.getErrCode() != 0) {
            // The logout steps run only for code 1005 while a token is stored. With an empty
            // token, 1005 is just passed to onHandleError like any other code.
            if (errorInfo.getErrCode() == CODE_ERROR_LOGIN_OUT && !StringUtils.isEmpty(Config.getToken())) {
                onHandleError(errorInfo.getErrCode(), errorInfo.getErrMsg());
                // The token is copied to the old-token slot before cleanUserInfo runs; reversing
                // the two would save an already cleared value.
                Config.setOldToken(Config.getToken());
                Config.cleanUserInfo();
                Intent intent = new Intent(mContext, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the current task and makes the login
                // screen its only activity. NEW_TASK is also needed because the activity is
                // started from the application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtils.getContext().startActivity(intent);
            } else {
                onHandleError(errorInfo.getErrCode(), errorInfo.getErrMsg());
            }
        } else {
            // Each key below maps to a parser for its endpoint, and the result replaces baseModel
            // through an unchecked cast to T. A key with no case, such as USER_SET_PWD, leaves the
            // raw value as it is.
            if (!StringUtils.isEmpty(key)) {
                switch (key) {
                    case VERSION_CHECK:
                        baseModel = (T) NoticeApi.parseVersion(baseModel.toString());
                        break;
                    case GET_APP_LEASES_BY_H:
                        baseModel = (T) LeaseApi.parseLeases(baseModel.toString());
                        break;
                    case GET_TEMP_LIST:
                        baseModel = (T) NoticeApi.parseTemplate(baseModel.toString());
                        break;
                    case GET_HOUSE_STATISTICS:
                        baseModel = (T) HouseApi.parseHouseStatistics(baseModel.toString());
                        break;
                    case GET_HOUSE_LIST:
                        baseModel = (T) GetHouseList.objectFromData(baseModel.toString());
                        break;
                    case GET_HOUSE_ROOMS_BASIC:
                        baseModel = (T) HouseRoomsBasicBean.objectFromData(baseModel.toString());
                        break;
                    case GET_HOUSE_ROOMS:
                        baseModel = (T) HouseRoomsBean.objectFromData(baseModel.toString());
                        break;
                    case GET_ALL_HOUSE_ROOMS:
                        baseModel = (T) BillApi.parseHouseRooms(baseModel.toString());
                        break;
                    case GET_BILL_LIST:
                        baseModel = (T) BillApi.parseBills(baseModel.toString());
                        break;
                    case WXYT_SIGN:
                        baseModel = (T) UserApi.getWxytSing(baseModel.toString());
                        break;
                    case GET_APP_BILL_LIST:
                        baseModel = (T) AppBillsBean.objectFromData(baseModel.toString());
                        break;
                    case GET_HOME_STATISTICS_PATH:
                        baseModel = (T) MainStatisticsBean.objectFromData(baseModel.toString());
                        break;
                    case GET_METER_TYPES:
                        baseModel = (T) HouseApi.parseMeterTypes(baseModel.toString());
                        break;
                    case GET_RESERVE_LIST:
                        baseModel = (T) GetReserveList.objectFromData(baseModel.toString());
                        break;
                    case GET_READING_LIST:
                        baseModel = (T) HouseApi.parseReadings(baseModel.toString());
                        break;
                    case GET_RECEIPT_PATH:
                        baseModel = (T) ReceiptPathBean.objectFromData(baseModel.toString());
                        break;
                    case GET_ROOM_LAST_METER_LOG:
                        baseModel = (T) HouseApi.parseRoomLastMeterLog(baseModel.toString());
                        break;
                    case GET_RAISE_RENT_BILL:
                        baseModel = (T) LeaseApi.parseRaiseBill(baseModel.toString());
                        break;
                }
            }

            onHandleSuccess(baseModel);
            // Event 544 is posted after every success, whether or not a key was given.
            RxBus.getDefault().post(new RxBusEvent<>(544, ""));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Timeouts are reported through onHandleError with the time-out message.
        if (e instanceof SocketTimeoutException) {
            onHandleError(0, CommonUtils.getString(R.string.text_time_out_error));
            return;
        }

        // Connection refusals and unresolved hosts get the network-error message. Any other
        // failure falls back to the time-out message, and every path reports errCode 0.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            onHandleError(0, CommonUtils.getString(R.string.text_net_error));
        } else {
            onHandleError(0, CommonUtils.getString(R.string.text_time_out_error));
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * 成功后的回调方法
     *
     * @param data
     */
    protected abstract void onHandleSuccess(Object data);

    /**
     * 失败或自定义错误后的回调方法
     *
     * @param errCode
     * @param errMsg
     */
    protected void onHandleError(int errCode, String errMsg) {
        // Code 63 posts event 549 and shows the toast. Code 9000 posts nothing and shows nothing.
        // Every other code, including the 0 sent from onError, posts event 528 and shows the
        // toast. Subclasses may override this method, which replaces all of these steps.
        boolean isToast = true;
        switch (errCode) {
            case 63://租金方案过期或者删除
                RxBus.getDefault().post(new RxBusEvent<>(549, ""));
                break;
            case 9000://不发事件，不提示
                isToast = false;
                break;
            default:
                RxBus.getDefault().post(new RxBusEvent<>(528, ""));
                break;
        }
        if (isToast) ToolUtils.Toast_S(errMsg);
    }

    /**
     * This is the server error code that triggers the forced logout in onNext. The string keys
     * below are compared exactly against the key passed to the constructor.
     */
    public static final int CODE_ERROR_LOGIN_OUT = 1005;
    //获取小区列表标识
    public static final String GET_HOUSE_LIST = "GET_HOUSE_LIST";
    //获取房源统计标识
    public static final String GET_HOUSE_STATISTICS = "GET_HOUSE_STATISTICS";
    //获取房源树标识
    public static final String GET_HOUSE_ROOMS = "GET_HOUSE_ROOMS";
    //获取房源树-基本
    public static final String GET_HOUSE_ROOMS_BASIC = "GET_HOUSE_ROOMS_BASIC";
    //获取房源树-包括账单数量等额外信息
    public static final String GET_ALL_HOUSE_ROOMS = "GET_ALL_HOUSE_ROOMS";
    //获取账单列表
    public static final String GET_BILL_LIST = "GET_BILL_LIST";
    //获取版本标识
    public static final String VERSION_CHECK = "VERSION_CHECK";
    //获取消息模板
    public static final String GET_TEMP_LIST = "GET_TEMP_LIST";
    //获取签名
    public static final String WXYT_SIGN = "WXYT_SIGN";
    //获取账单统计
    public static final String GET_APP_BILL_LIST = "GET_APP_BILL_LIST";
    //设置账户密码
    public static final String USER_SET_PWD = "USER_SET_PWD";
    //获取租约
    public static final String GET_APP_LEASES_BY_H = "GET_APP_LEASES_BY_H";
    //获取首页统计
    public static final String GET_HOME_STATISTICS_PATH = "GET_HOME_STATISTICS_PATH";

    //房间上次读表日志
    public static final String GET_ROOM_LAST_METER_LOG = "GET_ROOM_LAST_METER_LOG";

    //租金方案
    public static final String GET_RAISE_RENT_BILL = "GET_RAISE_RENT_BILL";

    public static final String GET_RECEIPT_PATH = "GET_RECEIPT_PATH";

    //读表日志
    public static final String GET_READING_LIST = "GET_READING_LIST";

    //获取表类型
    public static final String GET_METER_TYPES = "GET_METER_TYPES";
    //预定列表
    public static final String GET_RESERVE_LIST = "GET_RESERVE_LIST";
}
