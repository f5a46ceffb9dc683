/*
 * Only shows the send layout with a title and a complete button; no data is read or sent.
 */
package com.dravolio.enterprise.activity.sd;

import android.os.Bundle;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;

/**
 * 新增电子钥匙后的发送页：CustomKeyAddActivity 不带参数打开，只提示接收人查看，点完成关闭
 */
public class CustomKeySendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_key_send);
        setTopBarTitle("发送电子钥匙");
        setRightText(R.string.text_complete);
    }

    @Override
    public void onRightClick() {
        // Complete just closes the screen.
        super.onRightClick();
        finish();
    }
}
