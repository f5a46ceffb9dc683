/*
 * Shows a paged list of room reservations, either current ones or history as chosen by the
 * reserveType extra, and sends taps on to the detail or add screens. The XRecyclerView's refresh
 * and load-more callbacks call loadData, which fetches a page from HouseApi and appends it to
 * rooms. It then hands off to loadComplete, which advances pageIndex and stops the indicators. Bus
 * events can force a reload or patch the status of the entry last tapped, which is tracked in
 * clickPos.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.ReservationListAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.room.GetReserveList;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class ReservationListActivity extends BaseActivity {
    private Context mContext;
    private ReservationListAdapter mAdapter;
    private EmptyStatusView mEmptyView;
    private LinearLayout ll_add;
    private XRecyclerView rv_rooms;
    // 预约列表
    private List<ReserveInfo> rooms;
    /**
     * Next page to request. A fresh load sets it to 1 and each successful response raises it by
     * one, so a refresh fetches page 1 and the following load-more fetches page 2.
     */
    private int pageIndex;
    /**
     * Index into rooms of the entry last opened, or -1 when there is none; it lets a status event
     * update that entry in place.
     */
    private int clickPos = -1;
    // 0 预约列表  1 预约历史
    private int reserveType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_reservation_list);
        mContext = this;
        // Defaults to 0 when the extra is absent; the value drives the title, the right icon
        // action, the add bar and the API query.
        reserveType = getIntent().getIntExtra("reserveType", 0);
        initTopBar();
        initView();
        // Runs after initView because initView shows the add bar in list mode; this check may then
        // hide it, and the reverse order would let initView undo the hide.
        setAuthority();
    }

    private void setAuthority() {
        if (!AuthorityUtils.checkPermissions(34)) {
            ll_add.setVisibility(View.GONE);
        }
    }

    private void initTopBar() {
        setRightIcon(R.drawable.ic_lease_his);
        if (reserveType == 0) {
            setTopBarTitle(R.string.text_reservation);
        } else {
            setTopBarTitle(R.string.text_reservation_history);
        }
        setRightTextVisible(reserveType == 0);

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Only the current list opens history, as a new instance of this same screen with
        // reserveType 1; in history mode the click does nothing.
        if (reserveType == 0) {
            Intent intent = new Intent(mContext, ReservationListActivity.class);
            intent.putExtra("reserveType", 1);
            startActivity(intent);
        }
    }

    private void initView() {
        ll_add = findViewById(R.id.ll_add);
        rv_rooms = findViewById(R.id.rv_rooms);
        mEmptyView = findViewById(R.id.mEmpty);
        rooms = new ArrayList();
        mAdapter = new ReservationListAdapter(mContext, rooms);
        rv_rooms.setLayoutManager(new LinearLayoutManager(this));
        rv_rooms.setEmptyView(mEmptyView);
        rv_rooms.setAdapter(mAdapter);
        // The listener is attached before refresh() so that the first refresh reaches onRefresh
        // and loads page 1.
        rv_rooms.setLoadingListener(loadingListener);
        rv_rooms.refresh();
        mAdapter.setOnItemClickListener(itemClickListener);
        ll_add.setVisibility(reserveType == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // When isFastClick returns true the click is dropped, so a quick double tap opens only one
        // add screen.
        if (ToolUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(mContext, ReservationAddActivity.class));
    }

    private void loadData(boolean isLoadMore) {
        // A fresh load resets paging and the tapped index and notifies the adapter at once, so
        // stale rows vanish before the response arrives.
        if (!isLoadMore) {
            pageIndex = 1;
            rooms.clear();
            clickPos = -1;
            mAdapter.notifyDataSetChanged();
        }
        HouseApi.getInstance().getReserveList(reserveType, pageIndex).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_RESERVE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        GetReserveList getGetReserveList = (GetReserveList) data;
                        rooms.addAll(getGetReserveList.getList());
                        loadComplete(isLoadMore, getGetReserveList);
                    }
                });
    }

    private void loadComplete(boolean isLoadMore, GetReserveList getGetReserveList) {
        // Only onHandleSuccess calls this, so pageIndex stays put when a request does not succeed,
        // and the next load-more asks for the same page again.
        pageIndex++;
        if (isLoadMore) {
            rv_rooms.loadMoreComplete();
            // An empty page during load-more marks the list as having no more pages.
            if (getGetReserveList.getList().size() == 0) {
                rv_rooms.setNoMore(true);
            }
        } else {
            rv_rooms.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            showLoading();
            rooms.clear();
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            showLoading();
            loadData(true);
        }
    };

    //点击事件
    CommonAdapter.OnItemClickListener itemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, BaseViewHolder baseViewHolder, int position) {
            // The click position is one ahead of the rooms index, so position 1 opens rooms[0];
            // clickPos keeps that index for changeData.
            clickPos = position - 1;
            ReserveInfo room = rooms.get(clickPos);
            if (room != null) {// 跳转预约详情页面
                Intent intent = new Intent(mContext, ReservationDetailActivity.class);
                intent.putExtra("reserveId", room.getReserveId());
                startActivity(intent);
            }
        }
    };

    /**
     * Updates only the entry last tapped; clickPos is set by the item click listener and reset
     * on a fresh load, so the event is ignored when no tapped entry is still in this list.
     */
    private void changeData(int status) {
        if (clickPos < 0 || clickPos >= rooms.size()) {
            return;
        }
        rooms.get(clickPos).setReserveStatus(status);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 301:
            case 543:
                loadData(false);
                break;
            // Only stops the refresh and load-more indicators and leaves the rows as they are.
            case 528:
                rv_rooms.loadMoreComplete();
                rv_rooms.refreshComplete();
                break;
            case 302:
                // The event data must be an Integer status, which is unboxed into the tapped
                // entry's reserve status.
                changeData((Integer) event.getRxBusData());
                break;
            case 803:
                // Here the data is a LeaseInfo, and its lease status is written as the tapped
                // entry's reserve status.
                LeaseInfo leaseInfo = (LeaseInfo) event.getRxBusData();
                changeData(leaseInfo.getLeaseStatus());
                break;
            default:
                break;
        }
    }
}
