/*
 * Shows a paged list of leases, limited to one room when a roomId is given, and opens a lease's
 * bills when an item is tapped. initView builds the list and starts a refresh, which reaches
 * loadData through the loading listener. A refresh resets pageIndex to 1 and replaces the items. A
 * load more appends the next page, and loadComplete then advances pageIndex and stops the list's
 * spinners. The adapter and the click handler share the leases list, so it is changed in place
 * rather than replaced.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.SingleSearchActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.TenantBillListActivity;
import com.dravolio.enterprise.adapter.LeaseAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class LeaseHisActivity extends BaseActivity {

    private Context mContext;
    private EmptyStatusView mEmptyView;
    private XRecyclerView rv_lists;
    private LeaseAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is only cleared and appended to, never reassigned
     * after initView.
     */
    private List<LeaseInfo> leases = null;
    private int pageIndex;
    /**
     * Is 0 when the extra is missing. It is passed straight to the lease query.
     */
    private int roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_his_lease);
        roomId = getIntent().getIntExtra("roomId", 0);
        initTopbar();
        initView();
    }

    private void initTopbar(){
        setTopBarTitle(R.string.text_lease_history);
        setRightIcon(R.drawable.ic_menu_search);
        // The right top-bar item is visible only when no room was given (roomId 0).
        setRightTextVisible(roomId == 0);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent(mContext, SingleSearchActivity.class);
        // The search screen gets type 1 here, while the main lease list sends type 0.
        intent.putExtra("searchType", 1);
        startActivity(intent);
    }

    private void initView(){
        rv_lists = (XRecyclerView) findViewById(R.id.rv_lists);
        mEmptyView = (EmptyStatusView) findViewById(R.id.mEmpty);
        mEmptyView.setIvEmpty(R.drawable.ic_empty_lease);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.setEmptyView(mEmptyView);
        leases = new ArrayList<>();
        mAdapter = new LeaseAdapter<LeaseInfo>(mContext,leases);
        rv_lists.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Positions are one ahead of leases: position 0 is ignored and position p opens
            // leases.get(p-1), so a tap at 3 opens leases.get(2).
            if (position < 1) return;
            LeaseInfo model = leases.get(position-1);
            Intent intent2 = new Intent(mContext, TenantBillListActivity.class);
            intent2.putExtra("leaseId", model.getLeaseId());
            startActivity(intent2);
        });
        rv_lists.setLoadingListener(loadingListener);
        // Starts the first load through the listener set just above, so the listener must be set
        // before this call.
        rv_lists.refresh();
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

    private void loadData(boolean isLoadMore){
        if(!isLoadMore) pageIndex = 1;
        LeaseApi.getInstance().getAppLeaseList(1,pageIndex,roomId).compose(RxSchedulers.io_main()).compose(bindUntilEvent( ActivityEvent.DESTROY )).subscribe(new BaseObserver<String>(mContext,"GET_APP_LEASES_BY_H") {
            @Override
            protected void onHandleSuccess(Object data) {
                List<LeaseInfo> lss = (List<LeaseInfo>) data;
                // Old items are cleared only after a refresh succeeds, so they stay on screen if
                // the request fails.
                if(!isLoadMore) leases.clear();
                leases.addAll(lss);
                // Every item, including items from earlier pages, has its node id set to 1 again
                // on each load.
                for (LeaseInfo leaseInfo : leases) {
                    leaseInfo.setNodeId(1);
                }
                loadComplete(isLoadMore,lss);
            }
        });
    }

    private void loadComplete(boolean isLoadMore,List<LeaseInfo> lss){
        // Runs after both refresh and load more. After a refresh pageIndex is 2, so the next load
        // more asks for page 2.
        pageIndex ++;
        if(isLoadMore){
            rv_lists.loadMoreComplete();
            // An empty page ends paging. A later refresh does not call setNoMore(false) here.
            if(lss.size() == 0){
                rv_lists.setNoMore(true);
            }
        }else{
            rv_lists.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 412, 543 and 813 reload from page 1; key 528 only stops both spinners.
        switch (event.getRxBusKey()){
            case 412:
            case 543:
            case 813:
                loadData(false);
                break;
            case 528:
                rv_lists.loadMoreComplete();
                rv_lists.refreshComplete();
                break;
        }
    }
}
