/*
 * Changes the login password: the old and new password fields must both be filled and the new one
 * must be at least 6 characters long. Both are then sent to UserApi.userPwdUpdate, and the screen
 * closes on success. A toggle switches the new-password field between masked and visible text.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class PwdChangeActivity extends BaseActivity {

    private Context mContext;
    private CleanEditText et_pwd_old, et_pwd_new;

    private ToggleButton tb_pwd_look;

    /**
     * Old and new password fields, checked together by ToolUtils.checkData.
     */
    private List<TextView> views;

    private String loginName,verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pwd_change, false);
        mContext = this;
        loginName =  getIntent().getStringExtra("loginName");
        verifyCode =  getIntent().getStringExtra("verifyCode");
        initView();
        setTopBarTitle(R.string.text_pwd_update);
    }

    private void initView() {
        views = new ArrayList<>();
        et_pwd_old = findViewById(R.id.et_pwd_old);
        et_pwd_new = findViewById(R.id.et_pwd_new);
        tb_pwd_look = findViewById(R.id.tb_pwd_look);
        /**
         * 眼睛按钮开关按钮
         */
        tb_pwd_look.setOnCheckedChangeListener((compoundButton, b) -> {
            tb_pwd_look.setChecked(b);
            if (b) {
                // Checked shows the new password as plain text; unchecked restores the masked
                // class-text type, the same one set when the view is built.
                et_pwd_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                et_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            //游标移动到文字最后
            et_pwd_new.setSelection(et_pwd_new.length());
        });
        // Only the new-password field is masked here; the old-password field keeps whatever input
        // type the layout gives it.
        et_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        views.add(et_pwd_old);
        views.add(et_pwd_new);
    }

    /**
     * 检查数据是否合法
     *
     * @return true  数据是合法的
     * false 数据不合法
     */
    private boolean checkData() {
        // The length check comes first, so an empty or 5-character new password gets the length
        // toast rather than the required-field message.
        if (et_pwd_new.getText().length() < 6) {
            ToolUtils.Toast_S(R.string.text_pwd_length_err);
            return false;
        }
        return ToolUtils.checkData(views);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        // Validation runs for every click that reaches this point, before the view id is checked.
        if (!checkData()) {
            return;
        }
        if (view.getId() == R.id.tv_change) {
            /*************************修改密码**********************************/
            UserApi.getInstance().userPwdUpdate(et_pwd_old.getText().toString(),et_pwd_new.getText().toString())
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object beans) {
                            hideLoading();
                            ToolUtils.Toast_S("修改密码成功");
                            finish();
                        }
                    });
        }
    }
}
