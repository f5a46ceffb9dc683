/*
 * Changes the account's mobile number in two steps: request an SMS code for the new number, then
 * submit the number with the code to UserApi.checkVerifyCode. The "get code" button is driven by
 * VerifyCountDown, which starts at 60000 with a 1000 tick after a code is sent. On create it
 * resumes from a value kept in Config.verifyTime under VERIFY_TIME_PHONE_CHANGE. On success the
 * new number is written into the stored UserInfo and posted on RxBus with key 505.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.RegUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.VerifyCountDown;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function 更换手机号
 */

public class PhoneChangeActivity extends BaseActivity {
    private Context mContext;
    private CleanEditText et_phone, et_verify_code;
    private TextView tv_get_verifyCode, tv_phone_change_tip;
    /**
     * Both input fields, checked together by ToolUtils.checkData when the form is submitted.
     */
    private List<TextView> views;
    /**
     * Null until a countdown is started, either on create by checkTime or after a code request
     * succeeds.
     */
    VerifyCountDown countDown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_phone_change, false);
        mContext = this;
        setTopBarTitle(R.string.text_phone_change);
        initView();
        checkTime();
    }

    private void initView() {
        views = new ArrayList<>();
        et_phone = findViewById(R.id.et_phone);
        et_verify_code = findViewById(R.id.et_verify_code);

        tv_get_verifyCode = findViewById(R.id.tv_get_verifyCode);
        tv_phone_change_tip = findViewById(R.id.tv_phone_change_tip);
        // The tip shows the number currently stored in Config, so a UserInfo must already be
        // stored when this screen opens.
        tv_phone_change_tip.setText(StringUtils.formatStr(R.string.text_phone_change_tip, Config.getUserInfo().getMobileNumber()));
        views.add(et_phone);
        views.add(et_verify_code);
    }

    private void checkTime() {
        //记录按钮过期时间
        if (!StringUtils.isEmpty(Config.verifyTime.get(VerifyCountDown.VERIFY_TIME_PHONE_CHANGE))) {
            int time = Config.verifyTime.get(VerifyCountDown.VERIFY_TIME_PHONE_CHANGE);
            // A remaining value of 1 or less starts no countdown, leaving the button in its layout
            // state.
            if (time > 1) {
                countDown = new VerifyCountDown(time, 1000L, tv_get_verifyCode, VerifyCountDown.VERIFY_TIME_PHONE_CHANGE);
                countDown.start();
            }
        }
    }

    /**
     * 检测手机号码是否合法
     *
     * @return true 合法, false  不合法
     */
    public boolean checkPhoneNum() {
        // An invalid number shakes the field, turns its hint red and moves focus to it.
        if (!RegUtils.isMobileNO(StringUtils.getViewStr(et_phone))) {
            AnimatorUtils.aroundSanke(et_phone);
            et_phone.setHintTextColor(CommonUtils.getColor(R.color.state_color4));
            et_phone.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_get_verifyCode:    //获取验证码
                // The empty-field check runs before the format check, so an empty field never
                // reaches the format toast.
                if (!ToolUtils.checkSingleData(et_phone)) {
                    return;
                }
                if (!RegUtils.isMobileNO(StringUtils.getViewStr(et_phone))) {
                    ToolUtils.Toast_S("请输入正确的手机号码");
                    return;
                }
                showLoading();
                // Uses the same PhoneChangePath and 0 arguments as the submit step below.
                UserApi.getInstance().getVerifyCode(StringUtils.getViewStr(et_phone), UserApi.PhoneChangePath, 0)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext) {
                            @Override
                            protected void onHandleSuccess(Object beans) {
                                hideLoading();
                                // The countdown is tied to the button and to the
                                // VERIFY_TIME_PHONE_CHANGE key, the same key checkTime reads on
                                // create.
                                countDown = new VerifyCountDown(60000L, 1000L, tv_get_verifyCode, VerifyCountDown.VERIFY_TIME_PHONE_CHANGE);
                                countDown.start();
                            }
                        });
                break;
            case R.id.tv_change://提交
                // Submit requires both fields to be non-empty before the code check is sent.
                if (!ToolUtils.checkData(views)) {
                    return;
                }
                showLoading();
                UserApi.getInstance().checkVerifyCode(StringUtils.getViewStr(et_phone), StringUtils.getViewStr(et_verify_code), UserApi.PhoneChangePath, 0)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext) {
                            @Override
                            protected void onHandleSuccess(Object beans) {
                                hideLoading();
                                ToolUtils.Toast_S("手机号修改成功");
                                // The stored UserInfo is updated in place with the field's text as
                                // read when the response arrives, not when the button was tapped.
                                UserInfo info = Config.getUserInfo();
                                info.setMobileNumber(StringUtils.getViewStr(et_phone));
                                Config.setUserInfo(info);
                                // Key 505 carries the new number to RxBus subscribers.
                                RxBus.getDefault().post(new RxBusEvent<>(505, StringUtils.getViewStr(et_phone)));
                                finish();
                            }
                        });
                break;
        }
    }
}
