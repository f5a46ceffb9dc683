/*
 * Shows the account cancellation screen. Tapping the log-off button only shows a toast saying the
 * request succeeded and the account will close in seven days, then closes the screen. No request
 * is sent from this class.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.ToolUtils;

/**
 * 帐号注销
 */
public class AccountOffActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_off, false);
        mContext = this;
        setTopBarTitle("注销");
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Rapid repeat taps are dropped, so the toast and finish run once per deliberate tap.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_log_off:
                ToolUtils.Toast_S("申请成功,7天后帐号将自动注销");
                finish();
                break;
            default:

                break;
        }
    }
}
