/*
 * Shows one unlock record read-only: the SmartDoor passed in the launching intent under
 * "smartDoor" fills the name, time, event and source texts once, with no network call or later
 * refresh.
 */
package com.dravolio.enterprise.activity.sd;

import android.os.Bundle;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.model.sd.SmartDoor;

/**
 * 自定义门锁开门记录
 */
public class CustomLockLogDetailActivity extends BaseActivity {

    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_style;
    private TextView tv_ver_style;

    SmartDoor smartDoor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_lock_log_detail);
        smartDoor = (SmartDoor) getIntent().getSerializableExtra("smartDoor");
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle("开门记录详情");
    }

    private void initView() {
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_style = findViewById(R.id.tv_style);
        tv_ver_style = findViewById(R.id.tv_ver_style);

        // Each text takes one getter value of the record as it is, with no formatting.
        tv_name.setText(smartDoor.getSource_name());
        tv_time.setText(smartDoor.getLock_time());
        tv_style.setText(smartDoor.getEventDesc());
        tv_ver_style.setText(smartDoor.getSourceDesc());
    }
}
