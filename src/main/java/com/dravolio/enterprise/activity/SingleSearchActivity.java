/*
 * Search screen whose result type is chosen by the "searchType" extra: leases, lease history,
 * rooms or owner leases. The type sets the hint, the empty view, which API is called and which
 * detail screen an item opens. Each non-empty search key reloads from page 1; XRecyclerView
 * load-more fetches the next page, and loadComplete advances pageIndex and stops paging on an
 * empty page. Results of every type share the one list, and each action method casts its item back
 * to the type its search loaded.
 */
package com.dravolio.enterprise.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.TenantBillListActivity;
import com.dravolio.enterprise.activity.owner.bill.OwnerBillListActivity;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;
import com.dravolio.enterprise.adapter.SingleSearchAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.SearchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @ClassName:SingleSearchActivity
 * @Description:搜索页面
 */
public class SingleSearchActivity<T> extends BaseActivity {
    public static final int LEASE_RENT = 0;//租客租约
    public static final int LEASE_HIS = 1;//租客历史合同
    public static final int ROOM = 2;//房间
    public static final int OWNER_RENT = 3;//业主在租合同
    public static final int OWNER_HIS = 4;//业主历史合同

    /**
     * Read with -1 as the default; -1 matches none of the constants, so the hint stays empty and
     * loadData calls no API.
     */
    private int searchType;//搜索类型

    private String filter;//搜索内容
    private Context mContext;
    private SearchView sv_search;

    private TextView tv_cancel;

    private XRecyclerView rv_lists;//展示

    private EmptyStatusView mEmpty;

    private SingleSearchAdapter adapter;

    /**
     * Holds RoomInfo, LeaseInfo or OwnerLease depending on searchType; T is erased, so the
     * unchecked addAll casts succeed at runtime.
     */
    private List<T> lists = null;

    /**
     * Next page to request; reset to 1 for a new search and incremented after each loaded page.
     */
    private int pageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        View screenView = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
        // Read before initTopBar and initView, because both branch on it.
        searchType = getIntent().getIntExtra("searchType", -1);
        setContentLayout(screenView);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        // The toolbar is hidden; the layout's own search view and cancel text take its place.
        hideToolBar();
        sv_search = findViewById(R.id.sv_search);
        tv_cancel = findViewById(R.id.tv_cancel);

        String hint = "";
        switch (searchType) {
            case LEASE_RENT:
            case LEASE_HIS:
                hint = getString(R.string.text_lease_search_hint);
                break;
            case ROOM:
                hint = getString(R.string.text_room_search_hint);
                break;
            case OWNER_RENT:
            case OWNER_HIS:
                hint = getString(R.string.text_owner_search_hint);
                break;
        }

        sv_search.setHint(hint);

        tv_cancel.setOnClickListener((view -> finish()));
    }

    private void initView() {
        rv_lists = findViewById(R.id.rv_lists);
        setEmptyView();
        // Pull-to-refresh is off, so loads come only from the search key, load-more or RxBus
        // events.
        rv_lists.setPullRefreshEnabled(false);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.setEmptyView(mEmpty);
        lists = new ArrayList<>();
        adapter = new SingleSearchAdapter(mContext, lists, searchType);
        // Only room results get dividers.
        if (searchType == ROOM)
            rv_lists.addItemDecoration(new RecycleViewDivider(mContext));
        rv_lists.setAdapter(adapter);

        rv_lists.setLoadingListener(loadingListener);

        adapter.setOnItemClickListener(((view, holder, position) -> {
            // Positions are offset by one against lists: position 1 is lists index 0, and
            // positions below 1 are ignored.
            if (position < 1) return;
            switch (searchType) {
                case LEASE_RENT:
                case LEASE_HIS:
                    actionLease(position);
                    break;
                case ROOM://点击房间
                    actionRoom(position);
                    break;
                case OWNER_HIS:
                case OWNER_RENT:
                    actionOwnerLease(position);
                    break;
            }
        }));

        // Clearing the key empties the results, resets paging and re-enables load-more without
        // making a request; any other key starts a fresh search.
        sv_search.addSearchListener((key) -> {
            this.filter = key;

            if (StringUtils.isEmpty(key)) {//清空照常
                pageIndex = 1;
                lists.clear();
                rv_lists.setNoMore(false);
                adapter.notifyDataSetChanged();
            } else
                loadData(false);
        });
    }

    private void setEmptyView() {
        mEmpty = findViewById(R.id.mEmpty);
        if (searchType == ROOM) {
            mEmpty.setIvEmpty(R.drawable.ic_empty_house);
            mEmpty.setTvEmptyBottom("输入“房产名-房间名”可以同时搜索房产房间");
        } else {
            mEmpty.setIvEmpty(R.drawable.ic_empty_lease);
        }
    }

    private void actionRoom(int position) {
        RoomInfo info = (RoomInfo) lists.get(position - 1);
        Intent intent = new Intent(mContext, RoomDetailActivity.class);
        intent.putExtra("roomId", info.getRoomId());
        intent.putExtra("houseId", info.getHouseId());
        startActivity(intent);
    }

    private void actionLease(int position) {
        LeaseInfo info = (LeaseInfo) lists.get(position - 1);
        Intent intent = new Intent(mContext, TenantBillListActivity.class);
        intent.putExtra("leaseId", info.getLeaseId());
        intent.putExtra("isHis", searchType == LEASE_HIS);
        startActivity(intent);
    }

    private void actionOwnerLease(int position) {
        OwnerLease lease = (OwnerLease) lists.get(position - 1);
        Intent intent = new Intent(mContext, OwnerBillListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lease", lease);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A fresh search resets pageIndex to 1; a load-more keeps the value that loadComplete
     * advanced. Example: a search fetches page 1 and pageIndex becomes 2, then a load-more asks
     * for page 2.
     */
    private void loadData(boolean isLoadMore) {
        showLoading();
        if (!isLoadMore)
            this.pageIndex = 1;
        switch (searchType) {
            case LEASE_RENT:
            case LEASE_HIS:
                loadLeases(isLoadMore);
                break;
            case ROOM:
                // Room search sends no page index, so the loading listener is removed on the first
                // room load and later load-more gestures no longer reach loadData.
                rv_lists.setLoadingListener(null);
                loadRooms(isLoadMore);
                break;
            case OWNER_HIS:
            case OWNER_RENT:
                loadOwnerLeases(isLoadMore);
                break;
        }
    }

    private void loadRooms(boolean isLoadMore) {
        RoomApi.getInstance()
                .searchRooms(filter)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // Rooms are parsed with Gson from the "list" field of the response.
                        String roomStr = AppApi.getStrByJson(result.toString(), "list");
                        Gson gson = new Gson();
                        List<RoomInfo> roomList = gson.fromJson(roomStr, new TypeToken<List<RoomInfo>>() {
                        }.getType());
                        // Old results are cleared only once new data arrives, so they stay on
                        // screen during the request.
                        if (!isLoadMore)
                            lists.clear();
                        lists.addAll((Collection<? extends T>) roomList);
                        loadComplete(isLoadMore, (List<T>) roomList);
                    }
                });
    }

    private void loadLeases(boolean isLoadMore) {
        LeaseApi.getInstance()
                .getAppSearchLeaseList(searchType, filter, pageIndex)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext, "GET_APP_LEASES_BY_H") {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // This API already yields a list, which is cast directly.
                        List<LeaseInfo> leaseList = (List<LeaseInfo>) result;
                        if (!isLoadMore)
                            lists.clear();
                        lists.addAll((Collection<? extends T>) leaseList);
                        loadComplete(isLoadMore, (List<T>) leaseList);
                    }
                });
    }

    private void loadOwnerLeases(boolean isLoadMore) {
        // Owner pages are zero-based, so pageIndex 1 becomes page 0. The second argument is 0 for
        // OWNER_RENT and 1 for OWNER_HIS.
        OwnerApi.getInstance().getList(pageIndex - 1,
                searchType == OWNER_RENT ? 0 : 1, 0, filter)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // Owner leases are read from the "ownerLeases" field.
                        String strByJson = AppApi.getStrByJson(result.toString(), "ownerLeases");
                        Gson gson = new Gson();
                        List<OwnerLease> list = gson.fromJson(strByJson, new TypeToken<List<OwnerLease>>() {
                        }.getType());
                        if (!isLoadMore)
                            lists.clear();
                        lists.addAll((Collection<? extends T>) list);
                        loadComplete(isLoadMore, (List<T>) list);
                    }
                });
    }

    /**
     * Runs after every successful page. A load-more that returns an empty page marks the end so no
     * further pages are fetched; a fresh search only ends the refresh state.
     */
    private void loadComplete(boolean isLoadMore, List<T> list) {
        pageIndex++;
        if (isLoadMore) {
            rv_lists.loadMoreComplete();
            if (list.size() == 0)
                rv_lists.setNoMore(true);
        } else {
            rv_lists.refreshComplete();
        }
        hideLoading();
        adapter.notifyDataSetChanged();
    }

    /**
     * Both callbacks route to loadData and differ only in whether paging restarts.
     */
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
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int rxBusKey = event.getRxBusKey();
        switch (rxBusKey) {
            // Keys 412 and 813 rerun the current filter from page 1.
            case 412:
            case 813:
                loadData(false);
                break;
        }
    }
}
