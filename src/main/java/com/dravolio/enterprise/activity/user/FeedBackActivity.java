/*
 * Collects feedback text and a contact phone and sends them with SettingApi when the top-bar right
 * text is tapped. The phone field is prefilled from the logged-in user's mobile number. Both
 * fields must pass ToolUtils.checkData before the request is made, and on success a thank-you
 * toast is shown and the screen closes.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    private Context mContext;
    private EditText et_feedback,et_phone;
    /**
     * Both input fields, in this order, passed to ToolUtils.checkData so that submission can be
     * blocked.
     */
    private List<TextView> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feed_back, false);
        mContext = this;

        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_feedback);
        setRightText(R.string.text_submit);
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
        addFeedBack();
    }

    private void initView() {
        views=new ArrayList<>();
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Only a starting value, which the user may overwrite before submitting.
        et_phone.setText(Config.getUserInfo().getMobileNumber());
        views.add(et_feedback);
        views.add(et_phone);
    }

    private void addFeedBack() {
        // When the check fails, nothing is sent and the screen stays open.
        if (!ToolUtils.checkData(views)) {
            return;
        }
        SettingApi.getInstance()
                .addFeedBack(StringUtils.getViewStr(et_feedback),StringUtils.getViewStr(et_phone))
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        ToolUtils.Toast_S("感谢您的反馈!");
                        // Closing happens only in the success handler, so the entered text is kept
                        // if the request does not succeed.
                        finish();
                    }
                });
    }
}
