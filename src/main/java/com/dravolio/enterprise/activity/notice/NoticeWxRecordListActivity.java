/*
 * Shows a paged list of sent notices and opens the detail screen with the tapped record's send id.
 * Loading starts from rv_records.refresh(). The refresh and load-more callbacks both call
 * loadData, which shares pageIndex and records with loadComplete. Bus key 543 or 606 reloads from
 * page 1, while 528 only stops the refresh and load-more indicators.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信通知发送记录（分页），点击打开记录详情
 */
public class NoticeWxRecordListActivity extends BaseActivity {

    private XRecyclerView rv_records;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private List<NoticeInfo> records;
    private CommonAdapter mAdapter;
    private Context mContext;
    /**
     * Next page to request, reset to 1 on refresh and advanced after each successful response.
     */
    private int pageIndex;
    private EmptyStatusView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_notice_wx_record_list);
        setTopBarTitle(R.string.text_notice_record);
        initView();
    }

    private void initView() {
        records = new ArrayList<>();
        rv_records = (XRecyclerView) findViewById(R.id.rv_records);
        mEmpty = (EmptyStatusView) findViewById(R.id.mEmpty);
        rv_records.setLayoutManager(new LinearLayoutManager(this));
        rv_records.addItemDecoration(new RecycleViewDivider(mContext));
        // Shown in place of the list while records is empty.
        rv_records.setEmptyView(mEmpty);
        mAdapter = new CommonAdapter(mContext, records, R.layout.item_notice_record) {
            @Override
            public void convert(BaseViewHolder holder, Object info) {
                NoticeInfo noticeInfo = (NoticeInfo) info;
                holder.setText(R.id.tv_title, noticeInfo.getTitle());
                holder.setText(R.id.tv_time, noticeInfo.getListViewTime());
            }
        };
        rv_records.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((v, viewHolder, position) -> {
            // position 含 XRecyclerView 的刷新头，减 1 为记录下标
            Intent intent = new Intent(mContext, NoticeWxRecordDetailActivity.class);
            intent.putExtra("noticeSendId", records.get(position - 1).getNoticeSendId());
            startActivity(intent);
        });
        rv_records.setLoadingListener(loadingListener);
        // The listener is set first because refresh() shows the refresh header and calls
        // onRefresh, which makes the first loadData(false) call.
        rv_records.refresh();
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

    private void loadData(final boolean isLoadMore) {
        // Example: the first refresh requests page 1 and leaves pageIndex at 2, so the first
        // load-more requests page 2.
        if (!isLoadMore) pageIndex = 1;
        NoticeApi.getInstance().getWxNoticeList(pageIndex)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeWxRecordListActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_TEMP_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // The result is cast to a list rather than parsed from JSON as on the
                        // detail screen; the cast holds only if the observer created with
                        // "GET_TEMP_LIST" delivers parsed records.
                        List<NoticeInfo> infos = (List<NoticeInfo>) o;
                        if (!isLoadMore) {
                            records.clear();
                        }
                        records.addAll(infos);
                        loadComplete(isLoadMore, infos);
                    }
                });
    }

    private void loadComplete(final boolean isLoadMore, List<NoticeInfo> infos) {
        pageIndex++;
        if (isLoadMore) {
            rv_records.loadMoreComplete();
            // Only an empty load-more page stops further load-more, and pageIndex has already
            // advanced by then.
            if (infos.size() == 0) {
                rv_records.setNoMore(true);
            }
        } else {
            rv_records.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 528:
                // Key 528 stops both spinners without reloading, so records and pageIndex stay as
                // they were.
                rv_records.refreshComplete();
                rv_records.loadMoreComplete();
                break;
            // 543 网络恢复、606 记录已删除：从第一页重新加载
            case 543:
            case 606:
                loadData(false);
                break;
            default:
                break;
        }
    }

}
