/*
 * Collects a login name and password, requires the agreement checkbox, and sends the name, the MD5
 * of the password and a company id to UserApi.userLogin. If the response lists companies, the list
 * and the credentials are passed on to CompanySelectActivity. An RxBus event with key 113 supplies
 * a company id and runs login again with it. Otherwise the user info, token, name and permissions
 * are stored in Config, and MainActivity replaces the task. Other buttons open password recovery,
 * trial application, the agreement and policy pages, or a call dialog.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.WebViewActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private Context mContext;
    private CleanEditText et_login_name, et_login_pwd;

    private AppCompatCheckBox cb_agree;

    /**
     * Required fields that ToolUtils.checkData validates together; filled in initViews.
     */
    private List<TextView> views;
    /**
     * Stays 0 until a key-113 event sets it, so the first login always sends 0.
     */
    private int companyId;
    /**
     * Captured in checkData and reused by login and loginSuccess, so a login repeated after a
     * key-113 event sends the values from the last checkData even if the fields have changed
     * since.
     */
    private String loginName, loginPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentLayout(R.layout.activity_login, false);
        mContext = this;
        hideToolBar();
        initViews();
    }

    private void initViews() {
        views = new ArrayList<>();//必需字段
        et_login_name = findViewById(R.id.et_login_name);
        et_login_pwd = findViewById(R.id.et_login_pwd);
        cb_agree = findViewById(R.id.cb_agree);
        et_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Prefills the name that loginSuccess stored on the last direct login.
        et_login_name.setText(Config.getUserName());
        if (Config.isDebug) {
            et_login_name.setText("44");
            et_login_pwd.setText("123456");
            cb_agree.setChecked(true);
        }

        views.add(et_login_name);
        views.add(et_login_pwd);
    }

    /**
     * 检查数据是否合法
     */
    private boolean checkData() {
        loginName = et_login_name.getText().toString();
        loginPwd = et_login_pwd.getText().toString();
        // The agreement is checked first, so with the box unchecked only the agreement toast
        // appears and the required-field check does not run.
        if (!cb_agree.isChecked()) {
            ToolUtils.Toast_S("请阅读并勾选协议");
            return false;
        }
        return ToolUtils.checkData(views);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Repeated clicks that ToolUtils.isFastClick reports as too fast are dropped before any
        // branch runs.
        if (ToolUtils.isFastClick()) return;
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_login:
                if (checkData()) {
                    login();
                }
                break;
            case R.id.btn_forget_pwd://找回密码
                startActivity(new Intent(mContext, PwdForgetActivity.class));
                break;
            case R.id.tv_try://申请试用
                startActivity(new Intent(mContext, AccountApplyForActivity.class));
                break;
            case R.id.tv_clause://注册协议
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("titleId", R.string.text_register_agreement);
                intent.putExtra("webUrl", "https://help.example/Help/agreement.html");
                startActivity(intent);
                break;
            case R.id.tv_user_policy://用户政策
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("titleId", R.string.text_user_policy);
                intent.putExtra("webUrl", "https://help.example/HelpCenter/policy_Android.html");
                startActivity(intent);
                break;
            case R.id.tv_phone_num://拨打电话
                DialogUtils.CallServerPhone(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * 用户登录
     */
    private void login() {
        showLoading();
        // Only the MD5 hash of the password is sent; loginPwd itself keeps the plain text.
        UserApi.getInstance().userLogin(loginName, StringUtils.MD5(loginPwd), companyId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object beans) {
                        loginSuccess(beans.toString());
                    }
                });
    }

    private void loginSuccess(String data) {
        hideLoading();
        UserInfo info = UserInfo.objectFromData(data);
        List<UserInfo.UserList> companies = info.getUserList();
        // A null or empty company list takes the direct-login branch; otherwise the plain
        // password, not its hash, goes to CompanySelectActivity along with the name.
        if (companies != null && companies.size() > 0) {
            Intent intent = new Intent(mContext, CompanySelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("companies", (Serializable) companies);
            bundle.putString("loginName", loginName);
            bundle.putString("loginPwd", loginPwd);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // The user info, token and name are stored before permissions are parsed and
            // MainActivity starts.
            Config.setUserInfo(info);
            Config.setToken(info.getToken());
            Config.setUserName(loginName);
            AuthorityUtils.parseUserPer(info.getPermissions());
            sendCloudDeviceId();
            ToolUtils.Toast_S(R.string.toast_login_success);
            Intent intent = new Intent(mContext, MainActivity.class);
            // Clearing the task removes this screen and anything below it, so Back from
            // MainActivity cannot return to login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 113) {
            // The event data must be an Integer; a value of another type throws ClassCastException
            // here, and a null fails when it is unboxed.
            companyId = (Integer) event.getRxBusData();
            login();
        }
    }

    private void sendCloudDeviceId() {
    }
}
