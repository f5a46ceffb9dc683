/*
 * First step of password recovery: the user picks an account kind on a two-tab TabLayout, enters a
 * phone number, requests an SMS code and then has UserApi check it before moving on to a
 * password-setting screen. The selected tab sets userType, which is sent with both requests and
 * later decides which screen actionPwdSet opens. loginName and verifyCode are captured when the
 * buttons are tapped and forwarded as intent extras. The get-code countdown uses the
 * VERIFY_TIME_PWD_FORGET key of Config.verifyTime, so checkTime can resume it when the screen is
 * opened again.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.Company;
import com.dravolio.enterprise.model.MainAccounts;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.VerifyCountDown;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码页
 */
public class PwdForgetActivity extends BaseActivity {

    private Context mContext;
    private TabLayout table_layout;
    private CleanEditText et_login_name;
    private CleanEditText et_verify_code;
    private TextView tv_get_verifyCode;
    private TextView tv_hint;

    /**
     * Read from the inputs when a request is sent; these captured values are what the next screen
     * receives, not whatever the fields hold later.
     */
    private String loginName;
    private String verifyCode;

    /**
     * Fields that ToolUtils.checkData validates together before the next-step request.
     */
    private List<TextView> views;
    // 2: 员工帐号, 1: 主帐号
    private int userType = 2;

    /**
     * Created when a code is requested or a stored countdown is resumed; otherwise it stays null.
     */
    VerifyCountDown countDown = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentLayout(R.layout.activity_pwd_forget,false);
        mContext = this;
        hideToolBar();
        // initView must run before checkTime, because a resumed countdown drives
        // tv_get_verifyCode.
        initView();
        checkTime();
    }

    private void initView(){
        views = new ArrayList<>();
        table_layout = findViewById(R.id.table_layout);
        tv_hint = findViewById(R.id.tv_hint);
        et_login_name = findViewById(R.id.et_login_name);
        et_verify_code = findViewById(R.id.et_verify_code);
        tv_get_verifyCode = findViewById(R.id.tv_get_verifyCode);

        views.add(et_login_name);
        views.add(et_verify_code);

        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the main-account tab: it shows the extra hint and maps to userType
                // 1. Tab 0 asks for the login phone, other tabs for the contact phone, and every
                // other position maps to 2.
                tv_hint.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                et_login_name.setHint(tab.getPosition() == 0 ? "登录手机号" : "联系手机号");
                userType = tab.getPosition() == 1 ? 1 : 2;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Resizes the tab views after layout so the indicator line matches the width of the text.
        reflex(table_layout);
    }

    /**
     * 检查验证码是否已经在发送验证码，倒计时获取结束
     */
    private void checkTime(){
        // Resumes only when a remaining time is stored for this screen and more than 1 is left;
        // otherwise the button stays idle.
        if (!StringUtils.isEmpty(Config.verifyTime.get(VerifyCountDown.VERIFY_TIME_PWD_FORGET))){
            int secondsLeft = Config.verifyTime.get(VerifyCountDown.VERIFY_TIME_PWD_FORGET);
            if (secondsLeft>1){
                countDown = new VerifyCountDown(secondsLeft, 1000,
                        tv_get_verifyCode,VerifyCountDown.VERIFY_TIME_PWD_FORGET);
                countDown.start();
            }
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Rapid repeat taps are dropped before any request is sent.
        if (ToolUtils.isFastClick())return;
        switch (v.getId()){

            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_get_verifyCode://获取验证码
                // Requesting a code needs only the phone field; an invalid entry stops here,
                // before the loading indicator appears.
                if (!ToolUtils.checkSingleData(et_login_name)) return;
                showLoading();
                loginName = StringUtils.getViewStr(et_login_name);
                // userType is read at the moment of the call, so switching tabs between requesting
                // and checking sends different account types.
                UserApi.getInstance().getVerifyCode(loginName,UserApi.PwdForgetPath,userType)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext){
                            @Override
                            protected void onHandleSuccess(Object json) {
                                hideLoading();
                                // Starts a fresh countdown on success, under the same key that
                                // checkTime reads.
                                countDown = new VerifyCountDown(60 * 1000,1000,
                                        tv_get_verifyCode,VerifyCountDown.VERIFY_TIME_PWD_FORGET);
                                countDown.start();
                            }
                        });
                break;
            case R.id.tv_phone_unused:
                DialogUtils.ShowTipDialog(mContext,"手机号不可用","1.员工帐号可以直接联系您公司的" +
                        "超级管理员修改手机号和密码。\n\n2.主帐号需要联系安居通客服。");
                break;
            case R.id.tv_code_unfind:
                DialogUtils.ShowTipDialog(mContext,"手机收不到短信验证码","1.请检查填写的手机号是否准确。\n\n" +
                        "2.若手机号准确，可联系安居通客服协助解决，电话400-123-4567。\n\n3.员工帐号还可以直接联系您公司的" +
                        "超级管理员修改密码。");
                break;
            case R.id.tv_phone_num:
                DialogUtils.CallServerPhone(mContext);
                break;
            case R.id.btn_next://下一步
                // Both phone and code must pass. The phone is read again here, so an edit made
                // after requesting the code is what gets checked.
                if (!ToolUtils.checkData(views))return;
                loginName = StringUtils.getViewStr(et_login_name);
                verifyCode = StringUtils.getViewStr(et_verify_code);
                showLoading();
                UserApi.getInstance().checkVerifyCode(loginName,verifyCode,UserApi.PwdForgetPath,userType)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext){
                            @Override
                            protected void onHandleSuccess(Object json) {
                                hideLoading();
                                // The success payload is passed on; for main accounts actionPwdSet
                                // parses the company list out of it.
                                actionPwdSet(json);
                            }
                        });
                break;
        }
    }

    private void actionPwdSet(Object data){
        Intent intent;
        // Main accounts parse the response into companies and go to the company-selection reset
        // screen; employee accounts go straight to the plain password screen.
        if (userType == 1){//修改主帐号密码
            List<Company> companies = MainAccounts.objectFromData(data.toString()).getMainAccounts();
            intent = new Intent(mContext,PwdSetByPrimaryActivity.class);
            Bundle bundle = new Bundle();
            // The list is cast to Serializable for the Bundle. PwdSetByPrimaryActivity reads it
            // back under the same "companies" key and finishes if it is missing.
            bundle.putSerializable("companies", (Serializable) companies);
            intent.putExtras(bundle);
        }else {
            intent = new Intent(mContext,PwdSetActivity.class);
        }

        // Both target screens send these two extras back with the final set-password call.
        intent.putExtra("loginName",loginName);
        intent.putExtra("verifyCode",verifyCode);
        startActivity(intent);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        event.getRxBusKey();
    }

    /**
     * Narrows each tab to its text width and spaces tabs with 35 dp margins, so the indicator,
     * which follows the tab view's width, is as wide as the label.
     */
    public void reflex(final TabLayout tabLayout) {
        //线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                int dp2 = ScreenUtils.dip2px(tabLayout.getContext(), 35);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Padding is cleared so that the tab's width equals exactly the text width set
                    // below.
                    tabView.setPadding(0, 0, 0, 0);

                    //测量mTextView的宽度，使线宽与字宽一致
                    int width = mTextView.getWidth();
                    // The width is still 0 before the first layout, so the text is measured
                    // unconstrained (spec 0 means UNSPECIFIED) to get its natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左右间距,注意这里不能使用Padding,因为线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    // Spacing is added as margins, not padding, so the indicator does not grow
                    // with it.
                    params.leftMargin = dp2;
                    params.rightMargin = dp2;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }
}
