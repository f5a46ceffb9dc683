/*
 * Edits an SMS notice template and either saves it or passes it on for sending. The intent may
 * carry an existing template (info) plus the flags isPressRent and isSend. From these, initView
 * fills the fields and sets the title, the delete view and the right-button text. The right button
 * checks both fields and copies them into info. In send mode it then opens NoticeSendGroupSelect1
 * with info; otherwise it saves through addOrUpdTemplate. A save or delete posts event 602 on
 * RxBus and closes the screen.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知模板编辑
 */
public class NoticeTemplateEditActivity extends BaseActivity {

    private Context mContext;

    private NoticeInfo info;

    private boolean isPressRent;
    private EditText et_notice_title;
    private EditText et_notice_content;
    /**
     * Title and content inputs, handed to ToolUtils.checkData before any save or send.
     */
    private List<TextView> views;
    private TextView tv_del;
    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notice_template_edit);
        mContext = this;
        info = (NoticeInfo) getIntent().getSerializableExtra("info");
        isPressRent = getIntent().getBooleanExtra("isPressRent", false);
        isSend = getIntent().getBooleanExtra("isSend", false);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_notice_template_add);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Nothing happens unless checkData accepts the fields. getNoticeInfo runs before both
        // branches, so sending and saving both use the text as it is currently typed.
        if (ToolUtils.checkData(views)) {
            getNoticeInfo();
            if (isSend) {
                // Send mode does not save the template; edits made here go only into the notice
                // being sent.
                actionSend();
                return;
            }
            addOrUpd();
        }
    }

    private void actionSend() {
        Intent intent = new Intent(mContext, NoticeSendGroupSelect1.class);
        Bundle params = new Bundle();
        // NoticeSendGroupSelect1 reads an SMS template under "smsInfo".
        params.putSerializable("smsInfo", info);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void getNoticeInfo() {
        // A new template arrives without an info extra, so a fresh NoticeInfo is created. For an
        // existing template, only the title and content change and its other fields are kept.
        if (info == null) {
            info = new NoticeInfo();
        }
        info.setTitle(StringUtils.getViewStr(et_notice_title));
        info.setContent(StringUtils.getViewStr(et_notice_content));
    }

    private void addOrUpd() {
        NoticeApi.getInstance().addOrUpdTemplate(info)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The saved info is sent with event 602, and NoticeTemplateListActivity
                        // reloads both template lists when it receives 602.
                        RxBus.getDefault().post(new RxBusEvent<>(602, info));
                        finish();
                    }
                });
    }

    private void initView() {
        views = new ArrayList<>();
        et_notice_title = findViewById(R.id.et_notice_title);
        et_notice_content = findViewById(R.id.et_notice_content);
        tv_del = findViewById(R.id.tv_del);

        views.add(et_notice_title);
        views.add(et_notice_content);

        // 新建模板时没有传入 info
        if (info != null) {
            et_notice_title.setText(info.getTitle());
            et_notice_content.setText(info.getContent());
        }

        // This early return means that in send mode the isPressRent title lock below is never
        // applied and the delete view stays hidden.
        if (isSend) {
            setTopBarTitle("短信通知");
            tv_del.setVisibility(View.GONE);
            setRightText(R.string.text_send_to);
            return;
        }

        if (info != null) {
            tv_del.setVisibility(View.VISIBLE);
            setTopBarTitle(R.string.text_notice_template_detail);
        }

        //标题不可编辑
        if (isPressRent) {
            et_notice_title.setEnabled(false);
            // This hides delete even for an existing template, overriding the VISIBLE state set
            // above.
            tv_del.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View item) {
        super.onItemClick(item);
        if (ToolUtils.isFastClick()) return;
        // The delete view is visible only when info was passed in, send mode is off and
        // isPressRent is false, so info is non-null whenever it can be tapped. isFastClick returns
        // early on a quick repeat tap.
        NoticeApi.getInstance().delTemplate(info.getNoticeTempId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // An empty payload is enough here, because the list screen reacts to key
                        // 602 without reading the payload.
                        RxBus.getDefault().post(new RxBusEvent<>(602, ""));
                        finish();
                    }
                });
    }
}
