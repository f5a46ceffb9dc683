/*
 * Lists sent notices page by page in an XRecyclerView with an empty-state view. A tap opens
 * NoticeRecordDetailActivity with the tapped notice serialized under "info". Refresh and load-more
 * both go through loadData, which calls getSendList with id 0 and the current pageIndex.
 * loadComplete then advances the page, ends the list's loading state and redraws. RxBus keys 543
 * and 606 reload from page 1, and key 528 only ends any loading state in progress.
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

public class NoticeRecordListActivity extends BaseActivity {

    private XRecyclerView rv_records;
    private List<NoticeInfo> records;
    private CommonAdapter mAdapter;
    private Context mContext;
    /**
     * Next page to request: 1 after a refresh, plus one after each successful load.
     */
    private int pageIndex;
    private EmptyStatusView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_notice_record_list);
        setTopBarTitle(R.string.text_notice_record);
        initView();
    }


    private void initView() {
        records = new ArrayList<>();
        rv_records = (XRecyclerView) findViewById(R.id.rv_records);
        mEmpty = (EmptyStatusView) findViewById(R.id.mEmpty);
        rv_records.setLayoutManager(new LinearLayoutManager(this));
        rv_records.addItemDecoration(new RecycleViewDivider(mContext));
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
            // The click position is shifted down by one before indexing records, so position 1
            // maps to records.get(0).
            NoticeInfo info = records.get(position - 1);
            Intent intent = new Intent(mContext, NoticeRecordDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        rv_records.setLoadingListener(loadingListener);
        // Starts the first load through the list's refresh, which calls onRefresh and so
        // loadData(false).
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
        if (!isLoadMore) pageIndex = 1;
        // Passes 0 as the send id, where the detail screen passes a real id.
        NoticeApi.getInstance().getSendList(0, pageIndex)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeRecordListActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_TEMP_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        List<NoticeInfo> infos = (List<NoticeInfo>) o;
                        // A refresh clears the records before adding the page, and a load-more
                        // appends to them.
                        if (!isLoadMore) {
                            records.clear();
                        }
                        records.addAll(infos);
                        loadComplete(isLoadMore, infos);
                    }
                });
    }

    private void loadComplete(final boolean isLoadMore, List<NoticeInfo> infos) {
        // Runs after every successful load. For example, a refresh fetches page 1 and sets
        // pageIndex to 2, so the next load-more asks for page 2.
        pageIndex++;
        if (isLoadMore) {
            rv_records.loadMoreComplete();
            // An empty load-more page tells the list there is no more, so it stops asking.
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
            // Key 528 ends both the refresh and the load-more indicators without touching the
            // records.
            case 528:
                rv_records.refreshComplete();
                rv_records.loadMoreComplete();
                break;
            case 543:
                loadData(false);
                break;
            // The detail screen posts key 606 after deleting a send, and reloading from page 1
            // takes the deleted notice out of the list.
            case 606:
                loadData(false);
                break;
            default:
                break;
        }
    }

}
