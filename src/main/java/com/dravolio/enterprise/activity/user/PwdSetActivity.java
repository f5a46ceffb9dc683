/*
 * Final step of the employee password reset: it reads the phone number and verification code
 * forwarded by PwdForgetActivity and lets the user type a new password, with a toggle that shows
 * or masks it. The password goes to UserApi.userSetPwd with account type 2 and no company list. On
 * success it opens LoginActivity with CLEAR_TASK and NEW_TASK, so the whole back stack, including
 * the reset screens, is replaced.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 密码设置页
 */
public class PwdSetActivity extends BaseActivity {

    private Context mContext;
    private ToggleButton tb_pwd_look;
    private CleanEditText et_pwd_new;
    private String loginName;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentLayout(R.layout.activity_pwd_set,false);
        ll_top_bar.setBackgroundColor(CommonUtils.getColor(R.color.login_bg));
        mContext = this;
        // Extras set by PwdForgetActivity.actionPwdSet; they are sent back unchanged together with
        // the new password.
        loginName = getIntent().getStringExtra("loginName");
        verifyCode = getIntent().getStringExtra("verifyCode");
        hideToolBar();
        initView();
    }

    private void initView(){
        et_pwd_new = findViewById(R.id.et_pwd_new);
        tb_pwd_look = findViewById(R.id.tb_pwd_look);

        // The toggle switches between a visible and a masked input type; afterwards the cursor is
        // put back at the end of the text.
        tb_pwd_look.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tb_pwd_look.setChecked(isChecked);
            if (isChecked){
                et_pwd_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_NUMBER_VARIATION_NORMAL);

            }else{
                et_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            et_pwd_new.setSelection(et_pwd_new.length());
        });

        // The field starts masked until the toggle is checked.
        et_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick())return;
        switch (v.getId()){

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set:
                // Passwords shorter than 6 characters are rejected with a toast before the general
                // check; for example, 5 characters stop here and 6 pass on.
                if (et_pwd_new.getText().length()<6){
                    ToolUtils.Toast_S(R.string.text_pwd_length_err);
                    return;
                }
                if (!ToolUtils.checkSingleData(et_pwd_new)) return;
                // Account type 2 with a null company list; the main-account screen sends type 1
                // with the chosen companies instead.
                UserApi.getInstance().userSetPwd(loginName,et_pwd_new.getText().toString(),
                        verifyCode,2,null)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext){
                            @Override
                            protected void onHandleSuccess(Object json) {
                                hideLoading();
                                //重启app进入登录页
                                Intent intent = new Intent(mContext,LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK leaves LoginActivity as the
                                // only screen, so Back cannot return to the reset flow.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                break;
        }
    }
}
