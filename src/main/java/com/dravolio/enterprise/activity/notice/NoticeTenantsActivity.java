/*
 * Lets the user view and change three numeric tenant-notice settings held in one
 * CustomerGroupInfo. loadData fetches the settings from NoticeApi.getGroupList, and setGroupValue
 * binds each value to a label and an AddAndSubtractView stepper. Stepper changes update both the
 * label and that same info object in place. Tapping a group row shows or hides its stepper, and
 * the right-hand save button sends info through NoticeApi.updGroup and closes the screen on
 * success.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.CustomerGroupInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.AddAndSubtractView;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 自定义设置
 */
public class NoticeTenantsActivity extends BaseActivity {
    private Context mContext;
    private AddAndSubtractView asv_group1;
    private AddAndSubtractView asv_group2;
    private AddAndSubtractView asv_group3;
    private TextView tv_group1;
    private TextView tv_group2;
    private TextView tv_group3;
    private ImageView iv_group1;
    private ImageView iv_group2;
    private ImageView iv_group3;
    /**
     * Parsed from the getGroupList response and then edited in place by the stepper listeners;
     * onRightClick uploads this same object.
     */
    private CustomerGroupInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentLayout(R.layout.activity_notice_tenants);
        initTopBar();
        initView();
        loadData();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_notice_set);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        showLoading();
        // bindUntilEvent(DESTROY) disposes the request when the activity is destroyed, so the
        // success callback cannot call finish on a screen that is already gone.
        NoticeApi.getInstance().updGroup(info).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object response) {
                hideLoading();
                finish();
            }
        });
    }

    private void initView() {
        asv_group1 = findViewById(R.id.asv_group1);
        asv_group2 = findViewById(R.id.asv_group2);
        asv_group3 = findViewById(R.id.asv_group3);

        tv_group1 = findViewById(R.id.tv_group1);
        tv_group2 = findViewById(R.id.tv_group2);
        tv_group3 = findViewById(R.id.tv_group3);

        iv_group1 = findViewById(R.id.iv_group1);
        iv_group2 = findViewById(R.id.iv_group2);
        iv_group3 = findViewById(R.id.iv_group3);
    }

    private void loadData() {
        NoticeApi.getInstance().getGroupList().compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object response) {
                // The three setGroupValue calls come after info is assigned, because each stepper
                // listener they register later writes into info.
                info = CustomerGroupInfo.objectFromData(response.toString());
                setGroupValue(tv_group1, asv_group1, info.getSet1(), R.string.text_notice_getrent_tenants);
                setGroupValue(tv_group2, asv_group2, info.getSet2(), R.string.text_notice_timeout_tenants);
                setGroupValue(tv_group3, asv_group3, info.getSet3(), R.string.text_notice_leaseTime_tenants);
            }
        });
    }

    /**
     * Formats sett into the stringResId text and seeds the stepper with it, then registers a
     * listener that reformats the label and stores the new value. The target field is chosen by
     * the label's view id, so tv_group must be one of tv_group1 to tv_group3, or a change is shown
     * but not stored. Example: when the group 2 stepper reports "5", the label shows the timeout
     * text with 5 and info.setSet2 receives StringUtils.toInt("5").
     */
    private void setGroupValue(TextView tv_group, AddAndSubtractView asv_group, int sett, int stringResId) {
        tv_group.setText(getString(stringResId, sett));
        asv_group.setValue(sett);
        asv_group.addItemClickListener(text -> {
            tv_group.setText(getString(stringResId, text));
            switch (tv_group.getId()) {
                case R.id.tv_group1:
                    info.setSet1(StringUtils.toInt(text));
                    break;
                case R.id.tv_group2:
                    info.setSet2(StringUtils.toInt(text));
                    break;
                case R.id.tv_group3:
                    info.setSet3(StringUtils.toInt(text));
                    break;
            }
        });

    }

    /**
     * Toggles the stepper between visible and gone, turning the row arrow down when it hides the
     * stepper and up when it shows it.
     */
    private void setGroupStatus(AddAndSubtractView asv_group, ImageView iv_group) {
        if (asv_group.getVisibility() == View.VISIBLE) {
            asv_group.setVisibility(View.GONE);
            AnimatorUtils.rotateArrow(iv_group, AnimatorUtils.AnimationDown);
        } else {
            asv_group.setVisibility(View.VISIBLE);
            AnimatorUtils.rotateArrow(iv_group, AnimatorUtils.AnimationUp);
        }
    }

    /**
     * Each of the three group rows toggles only its own stepper and arrow; any other clicked view
     * is ignored.
     */
    @Override
    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice_group1: {
                setGroupStatus(asv_group1, iv_group1);
                break;
            }
            case R.id.ll_notice_group2: {
                setGroupStatus(asv_group2, iv_group2);
                break;
            }
            case R.id.ll_notice_group3: {
                setGroupStatus(asv_group3, iv_group3);
                break;
            }
            default:
                break;
        }
    }


}
