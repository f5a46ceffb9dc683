/*
 * Lists WeChat and SMS notice templates and opens the matching editor for a tapped row. loadData
 * fetches the WeChat list first and requests the SMS list only after it arrives, filling each
 * adapter in turn. The isSend flag from the intent is passed on to both editors, and it also hides
 * the add-SMS button. RxBus events 543 and 602 reload both lists, and event 608 closes the screen.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知模板列表
 */
public class NoticeTemplateListActivity extends BaseActivity {

    private Context mContext;
    private RecyclerView rv_wechat_template;
    private CommonAdapter wechatAdapter;
    private RecyclerView rv_sms_template;
    private CommonAdapter smsAdapter;
    private List<NoticeInfo> smsTemplates;
    private List<NoticeInfo> weChatTemplates;
    /**
     * Read once from the intent and passed unchanged to whichever editor is opened.
     */
    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_notice_template_list);
        isSend = getIntent().getBooleanExtra("isSend", false);
        setTopBarTitle(R.string.text_notice_template);
        initWeChatTemplate();
        initSmsTemplate();
        loadData();
    }

    private void initWeChatTemplate() {
        weChatTemplates = new ArrayList<>();
        rv_wechat_template = findViewById(R.id.rv_wechat_template);
        rv_wechat_template.setLayoutManager(new LinearLayoutManager(this));
        rv_wechat_template.addItemDecoration(new RecycleViewDivider(mContext));
        wechatAdapter = new CommonAdapter(mContext, weChatTemplates, R.layout.item_notice_template) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                NoticeInfo item = (NoticeInfo) o;
                holder.setText(R.id.tv_title, item.getTitle());
            }
        };
        rv_wechat_template.setAdapter(wechatAdapter);
        // WeChat rows pass only the noticeId, not the row object, together with isSend.
        wechatAdapter.setOnItemClickListener((view, holder, position) -> {
            NoticeInfo item = weChatTemplates.get(position);
            Intent intent = new Intent(mContext, NoticeWeChatEditActivity.class);
            intent.putExtra("noticeId", item.getNoticeId());
            intent.putExtra("isSend", isSend);
            startActivity(intent);
        });
    }

    private void initSmsTemplate() {
        // In send mode the add button is hidden, so tv_add_sms can be tapped only when isSend is
        // false.
        if (isSend) {
            findViewById(R.id.tv_add_sms).setVisibility(View.GONE);
        }
        smsTemplates = new ArrayList<>();
        rv_sms_template = findViewById(R.id.rv_sms_template);
        rv_sms_template.setLayoutManager(new LinearLayoutManager(this));
        rv_sms_template.addItemDecoration(new RecycleViewDivider(mContext));
        smsAdapter = new CommonAdapter(mContext, smsTemplates, R.layout.item_notice_template) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                NoticeInfo item = (NoticeInfo) o;
                holder.setText(R.id.tv_title, item.getTitle());
            }
        };
        rv_sms_template.setAdapter(smsAdapter);
        // SMS rows pass the whole NoticeInfo as a serializable extra under "info", together with
        // isSend; these are the two keys NoticeTemplateEditActivity reads.
        smsAdapter.setOnItemClickListener((view, holder, position) -> {
            NoticeInfo info = smsTemplates.get(position);
            Intent intent = new Intent(mContext, NoticeTemplateEditActivity.class);
            Bundle params = new Bundle();
            params.putSerializable("info", info);
            params.putBoolean("isSend", isSend);
            intent.putExtras(params);
            startActivity(intent);
        });

    }

    /**
     * Shows loading once for both requests; hideLoading runs only in the SMS success handler at
     * the end of the chain.
     */
    private void loadData() {
        showLoading();
        Observable<String> weChatOb = NoticeApi.getInstance().getWechatList();
        Observable<String> smsOb = NoticeApi.getInstance().getSMSList();
        //两个接口嵌套调用
        weChatOb.compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(response -> {
                    // Runs on the main thread because of io_main. The raw response is parsed
                    // through its "list" field, and the list is cleared first so that a reload
                    // replaces the entries instead of appending them.
                    List<NoticeInfo> list = new Gson().fromJson(AppApi.getStrByJson(response, "list")
                            , new TypeToken<List<NoticeInfo>>() {
                            }.getType());
                    weChatTemplates.clear();
                    weChatTemplates.addAll(list);
                    wechatAdapter.notifyDataSetChanged();
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String msg) throws Exception {
                        // Discards the WeChat response and switches to the SMS request, which is
                        // subscribed on the io thread chosen just above. If the WeChat request
                        // fails, the error skips doOnNext and this step, so the SMS list is never
                        // requested.
                        return smsOb;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(CommonUtils.getContext()) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // Unlike the WeChat reply, the data handed to onHandleSuccess is parsed
                        // directly as the template list.
                        List<NoticeInfo> list = new Gson().fromJson(data.toString()
                                , new TypeToken<List<NoticeInfo>>() {
                                }.getType());
                        smsTemplates.clear();
                        smsTemplates.addAll(list);
                        smsAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    @Override
    public void onItemClick(View item) {
        super.onItemClick(item);
        if (ToolUtils.isFastClick()) return;
        switch (item.getId()) {
            case R.id.iv_tip:
                DialogUtils.ShowTipDialog(mContext, "提醒", "微交租模版\n通过“微交租公众号”发送通知时使用。\n所有已通过微交租绑定的租客，可通过微交租收通知。");
                break;
            case R.id.tv_add_sms:
                // Opened without an info extra, so the editor starts a new template.
                Intent intent = new Intent(mContext, NoticeTemplateEditActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // 602 is posted by NoticeTemplateEditActivity after a save or delete; 543 triggers the
            // same reload.
            case 543:
            case 602:
                loadData();
                break;

            // 608 is posted by NoticeSendGroupSelect1 after a successful send, so this list closes
            // along with the send flow.
            case 608:
                finish();
                break;
            default:
                break;
        }
    }

}
