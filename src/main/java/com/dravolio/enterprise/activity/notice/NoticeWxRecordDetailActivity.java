/*
 * Reads the send id once, builds a list whose first row is an inflated header, and loads page 1 of
 * the record. Pull-to-refresh, load-more, a resend to SMS and bus key 543 all go through loadData.
 * loadData shares pageIndex and the list field with loadComplete, and only a first-page load
 * rewrites the header and empties the list. Deleting posts key 606 and closes the page, and bus
 * key 549 closes it too.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条微信通知发送记录：头部为通知标题、内容、发送对象和时间，下面分页列出各租客的送达状态；
 * 发送失败的租客可转短信发送。只凭 "noticeSendId" 加载。
 */
public class NoticeWxRecordDetailActivity extends BaseActivity {
    /**
     * The same list instance is passed to CommonAdapter, so it is changed in place and never
     * reassigned.
     */
    private List<NoticeInfo> list;
    private TextView tv_title;
    private TextView tv_tenants;
    private TextView tv_date;
    private TextView tv_content;
    /**
     * Status labels from R.array.notice_status, indexed in convert by the normalized status.
     */
    private String[] statusArr;
    private Context mContext;
    private int noticeSendId;
    /**
     * Next page to request: set to 1 before a first-page load and advanced by loadComplete after
     * each successful response.
     */
    private int pageIndex;
    private XRecyclerView rv_status;
    private CommonAdapter mAdapter;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notice_wx_record_detail);
        mContext = this;
        noticeSendId = getIntent().getIntExtra("noticeSendId", 0);
        initTopBar();
        initView();
        // The initial load passes false, so pageIndex starts at 1 and the header is filled from
        // the same response.
        loadData(false);
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_notice_record_detail);
        setRightText(R.string.text_del);
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Deletion runs only from the positive button; cancel just dismisses the dialog.
        new MaterialDialog.Builder(mContext).title(R.string.text_dlg_title)
                .content("您确认要删除这条通知吗?")
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_del)
                .onPositive((dialog, which) -> NoticeApi.getInstance().delWxSend(noticeSendId)
                        .compose(RxSchedulers.<String>io_main())
                        .compose(NoticeWxRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext) {
                            @Override
                            protected void onHandleSuccess(Object o) {
                                // 606 让发送记录列表重新加载
                                RxBus.getDefault().post(new RxBusEvent<>(606, noticeSendId));
                                finish();
                                ToolUtils.Toast_S("删除成功");
                            }
                        })).show();
    }

    private void initView() {
        // Inflated against the content view for its layout params but not attached, because
        // addHeaderView below places it as the first row of the recycler.
        header = LayoutInflater.from(mContext).inflate(R.layout.header_notice_record_detail,
                (ViewGroup) findViewById(android.R.id.content), false);
        statusArr = CommonUtils.getStringArray(R.array.notice_status);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_tenants = (TextView) header.findViewById(R.id.tv_tenants);
        tv_date = (TextView) header.findViewById(R.id.tv_date);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        rv_status = (XRecyclerView) findViewById(R.id.rv_status);
        list = new ArrayList<>();
        rv_status.setLayoutManager(new LinearLayoutManager(this));
        rv_status.addHeaderView(header);
        mAdapter = new CommonAdapter(mContext, list, R.layout.item_notice_record_status) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                NoticeInfo info = (NoticeInfo) o;
                // -1 与 0 都是发送失败
                int status = info.getStatus() == -1 ? 0 : info.getStatus();
                holder.setText(R.id.tv_about_room, info.getHouseName() + "-"
                        + info.getRoomName() + "-" + info.getCustomerName());
                holder.setText(R.id.tv_status, statusArr[status]);
                // 发送失败的可转短信发送
                if (status == 0) {
                    holder.setTextColor(R.id.tv_status, R.color.state_color4);
                    holder.setVisible(R.id.tv_resend, true);
                    holder.setText(R.id.tv_resend, "转短信");
                    // The listener is set on every bind in this branch, so a recycled row sends
                    // the detail id of the tenant it now shows.
                    holder.getView(R.id.tv_resend).setOnClickListener(v -> toSms(info.getNoticeSendDetailId()));
                } else {
                    holder.setTextColor(R.id.tv_status, R.color.text_color2);
                    // Rows with any other status hide the button that a recycled failed row may
                    // have left visible.
                    holder.setVisible(R.id.tv_resend, false);
                }
            }
        };
        rv_status.setAdapter(mAdapter);
        rv_status.setLoadingListener(loadingListener);
    }

    private void setUI(NoticeInfo info) {
        tv_title.setText(info.getTitle());
        tv_content.setText(info.getContent());
        tv_date.setText(info.getCreateTime());
        tv_tenants.setText(info.getCustomerGroup());
    }

    /**
     * 应答为记录本身（title、content、customerGroup、createTime），list 为本页的租客送达状态
     */
    private void loadData(final boolean isLoadMore) {
        // Example: onCreate requests page 1 and loadComplete moves to 2; the next load-more
        // requests 2 and then 3; a refresh or resend resets to 1.
        if (!isLoadMore) pageIndex = 1;
        NoticeApi.getInstance().getWxNoticeDetail(noticeSendId, pageIndex)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeWxRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // Rows are parsed before the branch, so both first-page and load-more
                        // responses append them.
                        List<NoticeInfo> infos = NoticeApi.parseTemplate(AppApi.getStrByJson(o, "list"));
                        if (!isLoadMore) {
                            // Only a first-page response refreshes the header and drops earlier
                            // rows; load-more keeps them and appends.
                            setUI(NoticeInfo.objectFromData(o.toString()));
                            list.clear();
                        }
                        list.addAll(infos);
                        loadComplete(isLoadMore, infos);
                    }
                });
    }

    private void loadComplete(final boolean isLoadMore, List<NoticeInfo> infos) {
        // pageIndex advances even when the page came back empty.
        pageIndex++;
        if (isLoadMore) {
            rv_status.loadMoreComplete();
            // An empty load-more page turns off further load-more; a refresh does not check the
            // size.
            if (infos.size() == 0) {
                rv_status.setNoMore(true);
            }
        } else {
            rv_status.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    private void toSms(int noticeSendDetailId) {
        // The spinner is not hidden in this observer; it stays up until the reload below reaches
        // loadComplete, which calls hideLoading.
        showLoading();
        NoticeApi.getInstance().toSendSms(noticeSendDetailId)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeWxRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        ToolUtils.Toast_S("已转短信发送");
                        // Reloads from page 1 so every row is fetched again after the resend.
                        loadData(false);
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 543:
                // Key 543 reloads from the first page; 549 closes this screen without loading.
                loadData(false);
                break;
            case 549:
                finish();
                break;
            default:
                break;
        }
    }
}
