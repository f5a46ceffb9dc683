/*
 * Creates a trial account from a phone number and logs straight into it. freeTry checks the phone
 * field and asks UserApi for a trial account. The returned loginName and password go to
 * trySuccess, which calls userLogin with them. loginSuccess then stores the user info, token and
 * permissions in Config and opens MainActivity as a fresh task. Both requests run through
 * RxSchedulers.io_main and are bound to the activity's DESTROY event, so their callbacks stop once
 * the screen is destroyed.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.RegUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 启用账户页面
 */
public class AccountApplyForActivity extends BaseActivity {
    private Context mContext;
    private CleanEditText et_phone;
    private String phoneNum;
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentLayout(R.layout.activity_account_apply_for, false);
        mContext = this;
        hideToolBar();
        initView();
    }

    private void initView() {
        et_phone = findViewById(R.id.et_phone);
    }

    private boolean checkData() {
        phoneNum = et_phone.getText().toString();
        if (!ToolUtils.checkSingleData(et_phone))
            return false;
        return false;
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_try:
                freeTry();
                break;
            case R.id.tv_phone_num:
                //拨打客服电话
                DialogUtils.CallServerPhone(mContext);
                break;

            default:
                break;
        }
    }

    //免费试用
    private void freeTry() {
        // The request is skipped when ToolUtils.checkSingleData rejects the phone field.
        if (!ToolUtils.checkSingleData(et_phone))
            return;
        // The field must also pass RegUtils.isMobileNO. A failing value shows a toast and sends no
        // request.
        if (!RegUtils.isMobileNO(StringUtils.getViewStr(et_phone))) {
            ToolUtils.Toast_S("请输入正确的手机号码");
            return;
        }
        // The matching hideLoading call is in loginSuccess, after the second request has
        // succeeded.
        showLoading();
        UserApi.getInstance()
                .userTrialAccount(et_phone.getText().toString())
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // loginName is kept in a field as well as passed on. The password stays a
                        // local and is only handed to the login request.
                        loginName = AppApi.getStrByJson(data, "loginName");
                        String password = AppApi.getStrByJson(data, "password");
                        trySuccess(loginName, password);
                    }
                });
    }

    private void trySuccess(String loginName, String password) {
        UserApi.getInstance()
                .userLogin(loginName, password, 0)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The login response is converted to its string form so that loginSuccess
                        // can parse it with UserInfo.objectFromData.
                        loginSuccess(data.toString());
                    }
                });
    }

    private void loginSuccess(String userInfo) {
        hideLoading();
        UserInfo info = UserInfo.objectFromData(userInfo);
        info.getUserList();
        // The user info, token and permissions are all written to Config before MainActivity
        // starts, so the next screen sees a logged-in state.
        Config.setUserInfo(info);
        Config.setToken(info.getToken());
        AuthorityUtils.parseUserPer(info.getPermissions());
        ToolUtils.Toast_S(R.string.toast_login_success);
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the existing back stack, so Back from
        // MainActivity does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // No event keys are handled here, so every event falls to the empty default.
        switch (rxBusEvent.getRxBusKey()) {
            default:
                break;
        }
    }
}
