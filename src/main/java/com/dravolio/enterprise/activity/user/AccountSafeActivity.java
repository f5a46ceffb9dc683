/*
 * Shows the account security screen, with rows to change the phone number, change the password and
 * cancel the account. initView reads Config.getUserInfo to fill in the current number and to
 * decide which rows are visible. When RxBus event 505 arrives with the new number, acceptRxBus
 * refreshes the phone row.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;

/**
 * 帐号安全
 */
public class AccountSafeActivity extends BaseActivity {
    private Context mContext;
    private ItemSingleView isv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_safe, false);
        mContext = this;
        setTopBarTitle(R.string.text_account_safe);
        initView();
        loadData();
    }

    private void initView() {
        isv_phone = findViewById(R.id.isv_phone);
        isv_phone.setRightString(Config.getUserInfo().getMobileNumber());
        // Users with userType 1 get no phone row, and every other type sees it.
        isv_phone.setVisibility(Config.getUserInfo().getUserType() == 1 ? View.GONE : View.VISIBLE);
        // Users with userType 2 get no cancellation button, and every other type sees it.
        findViewById(R.id.tv_log_off).setVisibility(Config.getUserInfo().getUserType()==2?View.GONE:View.VISIBLE);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.isv_phone:
                startActivity(new Intent(mContext, PhoneChangeActivity.class));
                break;
            case R.id.isv_password:
                Intent intent = new Intent(mContext, PwdChangeActivity.class);
                // pwdType 1 tells PwdChangeActivity which mode to open in. The value is read by
                // that screen.
                intent.putExtra("pwdType", 1);
                startActivity(intent);
                break;
            case R.id.tv_log_off:
                // This uses BaseActivity's startActivity(Class) overload instead of building an
                // Intent.
                startActivity(AccountOffActivity.class);
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // 手机号已更换
            case 505:
                // The event payload is shown through toString, so a publisher must send the new
                // number as the data.
                isv_phone.setRightString(rxBusEvent.getRxBusData().toString());
                break;
        }
    }

    private void loadData() {

    }
}
