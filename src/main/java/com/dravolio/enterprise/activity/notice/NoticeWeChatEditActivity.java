/*
 * Shows a WeChat official-account notice template, fetched by the noticeId intent extra, in one of
 * two modes chosen by the isSend extra. loadData fills the title, first, remark and inscribe
 * fields and builds one row per template detail, tagging each row view with its
 * NoticeWeChatDetail. In send mode the rows are editable, and the right button collects their
 * values back into noticeWeChat, checks the text rows and opens NoticeSendGroupSelect1. Otherwise
 * the rows are dimmed and disabled, and the button saves the remark and inscribe through
 * updWechatDetail. An RxBus event with key 608 closes the screen.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeWeChat;
import com.dravolio.enterprise.model.NoticeWeChatDetail;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;

public class NoticeWeChatEditActivity extends BaseActivity {
    private EditText et_first;
    private TextView tv_title;
    private int noticeId;
    private NoticeWeChat noticeWeChat;
    private LinearLayoutCompat ll_details;
    /**
     * Read once from the intent. True makes the detail rows editable and the right button send;
     * false makes them read-only and the button save.
     */
    private boolean isSend;
    /**
     * Reset to empty at the start of each collection pass. A non-empty value means a text row was
     * left blank, and it holds that row's hint as the message.
     */
    private String sendErr;
    private EditText et_remark;
    private EditText et_inscribe;
    private Context mContext=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notice_we_chat_edit);
        mContext=this;
        // When the extras are missing, noticeId defaults to 0 and the screen opens in save mode.
        noticeId = getIntent().getIntExtra("noticeId",0);
        isSend=getIntent().getBooleanExtra("isSend",false);
        setTopBarTitle("公众号通知");
        setRightText(isSend?R.string.text_send_to:R.string.text_save);
        initView();
        loadData();
    }

    private void initView (){
        tv_title=findViewById(R.id.tv_title);
        et_first=findViewById(R.id.et_first);
        ll_details=findViewById(R.id.ll_details);
        et_remark=findViewById(R.id.et_remark);
        et_inscribe=findViewById(R.id.et_inscribe);
    }



    private void loadData() {
        showLoading();
        NoticeApi.getInstance().getWechatDetail(noticeId).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object response) {
                // Rows are built only after noticeWeChat is assigned, because initData and the
                // right-button handlers both read from it.
                noticeWeChat=NoticeWeChat.objectFromData(response.toString());
                setTopBarTitle(noticeWeChat.getTitle());
                initData();
                hideLoading();
            }
        });
    }

    private void initData() {
        tv_title.setText(noticeWeChat.getTitle());
        et_inscribe.setText(noticeWeChat.getInscribe());
        et_remark.setText(noticeWeChat.getRemark());
        // In send mode the template's first text appears as a hint in an editable field. In save
        // mode the field is disabled and the save path never reads it, so a save leaves first
        // unchanged.
        if (isSend){
            et_first.setEnabled(true);
            et_first.setHint(noticeWeChat.getFirst());
        }else{
            et_first.setEnabled(false);
            et_first.setHint("发送通知时填写");
        }
        showDetails();
    }

    private void showDetails() {
        // Cleared first so that a rebuild never doubles the rows; the child order follows details,
        // and getWcNoticeDetail rebuilds the list in that same order.
        ll_details.removeAllViews();
        for (NoticeWeChatDetail detail : noticeWeChat.details) {
            ll_details.addView(addItemByType(detail));
        }
    }

    /**
     * Types 0 and 1 become text rows and types 2 and 3 become date rows; each row view carries its
     * detail as its tag.
     */
    private View  addItemByType(NoticeWeChatDetail detail) {
        View child=null;
        switch (detail.getType()){
            case 0:
            case 1:
                child=createItemByText(detail);
                break;
            case 2: //日期选择
            case 3: //时间日期选择
                child=createItemByDate(detail);
                break;
        }
       return child;
    }

    private View createItemByText(NoticeWeChatDetail detail) {
        View view ;
        // Type 0 uses the group0 layout and type 1 uses the group1 layout; both layouts must
        // contain tv_view_name_label and et_data.
        if (detail.getType() == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_wechat_detail_group0, null);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.view_wechat_detail_group1, null);
        }
        TextView tv_view_name=view.findViewById(R.id.tv_view_name_label);
        TextView et_value=view.findViewById(R.id.et_data);
         view.setTag(detail);
        tv_view_name.setText(detail.getViewName());
        if (isSend){
            et_value.setEnabled(true);
            view.setAlpha(1);
            et_value.setHint("请填写"+detail.getViewName());
        }else{
            et_value.setEnabled(false);
            view.setAlpha((float) 0.5);
            et_value.setHint("发送时填写"+detail.getViewName());
        }
        return view;
    }

    private View createItemByDate(NoticeWeChatDetail detail) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_wechat_detail_group2, null);
        TextView tv_view_name=view.findViewById(R.id.tv_view_name_label);
        TextView et_value=view.findViewById(R.id.tv_date);
        ImageView iv_arrow=view.findViewById(R.id.iv_arrow);
        view.setTag(detail);
        tv_view_name.setText(detail.getViewName());
        if (isSend){
            et_value.setEnabled(true);
            // Prefills the current time so the row already holds a value if the picker is never
            // opened. Type 2 gets CalendarUtils' default format, and type 3 gets a yyyy-MM-dd
            // HH:mm date and time.
            et_value.setText(detail.getType() == 2?CalendarUtils.getDateStrByFormat():CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm"));
            iv_arrow.setVisibility(View.VISIBLE);
            // Tapping the row opens a date dialog for type 2 and a date-time dialog for type 3,
            // each given et_value as its target. Save mode sets no listener, so tapping the row
            // there does nothing.
            view.setOnClickListener(v->{
                if (detail.getType() == 2){
                    DialogUtils.ShowDateDialog(mContext, et_value,detail.getViewName(),0,null,null,null);
                }else{
                    DialogUtils.showDataTimeDialog(mContext, et_value, detail.getViewName());
                }
            });
            view.setAlpha(1);
        }else{
            et_value.setEnabled(false);
            et_value.setHint("请在发送时填写"+detail.getViewName());
            iv_arrow.setVisibility(View.GONE);
            view.setAlpha((float) 0.5);
        }
        return view;
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (isSend){
            sendNotice();
        }else {
            // Save mode copies only the remark and inscribe from the screen before uploading;
            // details and first keep the values loaded from the server.
            getNoticeWeChat();
            noticeUpdApi();
        }

    }

    void sendNotice() {
        getWcNoticeDetail();
        if (!TextUtils.isEmpty(sendErr)){
            ToolUtils.Toast_S(sendErr);
            return;
        }
        actionSend();
    }

    /**
     * Rebuilds noticeWeChat from the screen: first the three text fields, then a new details list
     * filled in row order from each row's tagged detail, with its data set from the row's input. A
     * blank text row sets sendErr to that row's hint and the loop continues, so the last blank row
     * wins; for example, if rows A and C are blank, the message is C's hint. Date rows are copied
     * without any check.
     */
    private void getWcNoticeDetail() {
        sendErr="";
        noticeWeChat.setFirst(et_first.getText().toString());
        noticeWeChat.setRemark(et_remark.getText().toString());
        noticeWeChat.setInscribe(et_inscribe.getText().toString());
        noticeWeChat.details=new ArrayList<>();
        for (int i = 0; i < ll_details.getChildCount(); i++) {
            View child = ll_details.getChildAt(i);
            // The tagged detail is the same object that was in the old list, so it is updated in
            // place and then added to the new list.
            NoticeWeChatDetail weChatDetail = (NoticeWeChatDetail) child.getTag();
            switch (weChatDetail.getType()){
                case 0:
                case 1:
                    EditText et = child.findViewById(R.id.et_data);
                    weChatDetail.setData(et.getText().toString());
                    if (TextUtils.isEmpty(weChatDetail.getData())) {
                        sendErr = et.getHint().toString();
                    }
                    break;
                case 2:
                case 3:
                    TextView tv = child.findViewById(R.id.tv_date);
                    weChatDetail.setData(tv.getText().toString());
                    break;
                default:
                    break;
            }
            noticeWeChat.details.add(weChatDetail);
        }
    }

    private void actionSend (){
        Intent intent =new Intent(mContext,NoticeSendGroupSelect1.class);
        Bundle bundle =new Bundle();
        // The whole notice, including the collected details, goes to the next screen as a
        // Serializable extra, and this screen stays open.
        bundle.putSerializable("noticeWeChat",noticeWeChat);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getNoticeWeChat() {
        noticeWeChat.setRemark(StringUtils.getViewStr(et_remark));
        noticeWeChat.setInscribe(StringUtils.getViewStr(et_inscribe));
    }

    private void noticeUpdApi() {
        showLoading();
        NoticeApi.getInstance().updWechatDetail(noticeWeChat).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object response) {
                // RxBus subscribers that listen for key 602 receive this event before the screen
                // finishes.
                RxBus.getDefault().post(new RxBusEvent<>(602,null));
                ToolUtils.Toast_S("修改成功");
                hideLoading();
                finish();
            }
        });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()){
            // Key 608 finishes this screen; every other key reaches only the base handler.
            case 608:
                finish();
                break;
        }
    }
}
