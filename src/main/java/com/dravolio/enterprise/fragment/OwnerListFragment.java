/*
 * Shows a paged list of owner leases, filtered by the status and filterType arguments, and opens a
 * bill list for the lease tapped. initData and pull-to-refresh restart at page 0, while load-more
 * asks for the next page. Both go through loadData, whose success handler fills the shared leases
 * list and calls loadComplete to advance pageIndex and stop the loading indicators. The adapter
 * holds that same list, so changes show after notifyDataSetChanged. While the fragment is visible,
 * bus events either reload page 0 or edit the last tapped lease in place.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.owner.bill.OwnerBillListActivity;
import com.dravolio.enterprise.adapter.OwnerLeaseAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.model.owner.OwnerLeases;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class OwnerListFragment extends LazyLoadFragment {

    //从上个页面传过来的条目过滤类型
    private int filterType;
    private int status;

    private List<OwnerLease> leases = null;
    boolean acceptRxBus;

    @BindView(R.id.rv_leases)
    public XRecyclerView rv_leases;
    @BindView(R.id.view_empty)
    public EmptyStatusView view_empty;
    private OwnerLeaseAdapter ownerLeaseAdapter;
    private int pageIndex;
    private boolean isLoadMore;
    OwnerLease lease;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must not be null here. A missing key defaults to 0.
        filterType = getArguments().getInt("filterType", 0);
        status = getArguments().getInt("status", 0);
        // A status of 1 sets mIsVisible before the base class builds the view.
        if (status == 1) {
            mIsVisible = true;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_owner_list;
    }

    @Override
    public void initData() {
        // Starts the list's refresh, which runs loadingListener.onRefresh and loads page 0.
        rv_leases.refresh();
    }

    @Override
    protected void initView() {
        rv_leases.setEmptyView(view_empty);
        leases = new ArrayList<>();
        rv_leases.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given the leases list itself, so clearing or adding to leases changes
        // what it shows.
        ownerLeaseAdapter = new OwnerLeaseAdapter(mContext, leases, R.layout.item_owner_lease);
        rv_leases.setAdapter(ownerLeaseAdapter);
        rv_leases.setLoadingListener(loadingListener);

        ownerLeaseAdapter.setOnItemClickListener((view, holder, position) -> {
            // Adapter positions run one ahead of indices into leases, and getRealPos subtracts
            // that one. The tapped lease is kept in lease so that later bus events can update it.
            lease = leases.get(getRealPos(position));
            Intent intent = new Intent(mContext, OwnerBillListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lease", lease);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            showLoading(getActivity());
            // Clearing before the request empties the screen at once. loadData clears again on
            // success for bus reloads, which skip this path.
            leases.clear();
            ownerLeaseAdapter.notifyDataSetChanged();
            isLoadMore = false;
            loadData();
        }

        @Override
        public void onLoadMore() {
            showLoading(getActivity());
            isLoadMore = true;
            loadData();
        }
    };

    /**
     * 上拉加载下拉刷新
     */
    private void loadComplete(boolean isComplete) {
        // This runs only after a successful page. After a refresh at page 0 the next load-more
        // asks for page 1, then page 2.
        pageIndex++;
        if (isLoadMore) {
            rv_leases.loadMoreComplete();
            // Only load-more can mark the end; a refresh leaves the no-more state untouched.
            rv_leases.setNoMore(isComplete);
        } else {
            rv_leases.refreshComplete();
        }
        hideLoading();
        ownerLeaseAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        // A refresh or a bus reload restarts at page 0. Load-more keeps the page that loadComplete
        // advanced to.
        if (!isLoadMore) {
            pageIndex = 0;
        }
        OwnerApi.getInstance().getList(pageIndex, status, filterType, "")
                .compose(RxSchedulers.io_main())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        if (!isLoadMore) {
                            leases.clear();
                        }
                        OwnerLeases data = OwnerLeases.objectFromData(o.toString());
                        leases.addAll(data.getOwnerLeases());
                        // Only an empty page counts as the end, so a short but nonempty page still
                        // allows another load-more.
                        boolean isCompete = data.getOwnerLeases().size() == 0;
                        loadComplete(isCompete);
                    }
                });
    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Events are ignored unless fragmentStatus last reported the fragment visible.
        // super.acceptRxBus still runs either way.
        if (!acceptRxBus) {
            return;
        }
        switch (event.getRxBusKey()) {
            case 1001:
            case 1002:
            case 1006:
            case 1009:
                // These keys reload from page 0. The old rows stay until the new page replaces
                // them on success.
                isLoadMore = false;
                loadData();
                break;
            case 1005: {
                // This case and the ones below act on the lease last tapped, so a tap must have
                // set lease first.
                leases.remove(lease);
                ownerLeaseAdapter.notifyDataSetChanged();
            }
            break;
            case 1004: {
                lease.setIsPayed(1);
                lease.setBillPay(lease.getBillPay() + 1);
                ownerLeaseAdapter.notifyDataSetChanged();
            }
            break;
            case 10011: {
                lease.setIsPayed(0);
                // billPay never drops below 0. With billPay 2 it becomes 1, and with 0 the check 0
                // - 1 >= 0 fails, so it stays 0.
                if (lease.getBillPay() - 1 >= 0) {
                    lease.setBillPay(lease.getBillPay() - 1);
                }
                ownerLeaseAdapter.notifyDataSetChanged();
            }
            break;
            case 1007: {
                // The event data must be an OwnerLease. Only its end date, throwaLeaseDate and
                // bill count are copied onto the tapped lease.
                OwnerLease mLease = (OwnerLease)event.getRxBusData();
                lease.setLeaseEndDate(mLease.getLeaseEndDate());
                lease.setThrowaLeaseDate(mLease.getThrowaLeaseDate());
                lease.setBillCount(mLease.getBillCount());
                ownerLeaseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void fragmentStatus(boolean isVisibleToUser) {
        // This flag gates acceptRxBus, so bus events are handled only while the fragment is
        // visible.
        acceptRxBus = isVisibleToUser;
    }

    private int getRealPos(int position) {
        return position - 1;
    }

}
