/*
 * Shows leases grouped by house in an expandable list. `setLeases` fills `leases` with one parent
 * row (node 0) per house. Tapping a parent loads that house's leases for `currType` and expands
 * them as child rows (node 1). Tapping a child opens its bill list and remembers its position, so
 * a later event with key 811 can refresh that row in place. Counts that differ from the server are
 * corrected and reported on `RxBus`.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.bill.TenantBillListActivity;
import com.dravolio.enterprise.adapter.LeaseAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName LeaseListFragment
 * @Description 租约管理的Fragment
 */
public class LeaseListFragment extends BaseFragment {
    @BindView(R.id.rv_leases)
    public EmptyRecyclerView rv_leases;
    @BindView(R.id.mEmpty)
    public EmptyStatusView mEmpty;

    private LeaseAdapter mAdapter;
    /**
     * Stays `null` until `initView` runs; `setLeases` uses that to tell whether the view is ready.
     */
    private List<LeaseInfo> leases = null;
    /**
     * Last lease list fetched for a house; the reference is replaced on every fetch.
     */
    private List<LeaseInfo> children;
    /**
     * Position in `leases` of the last child opened, read when event 811 arrives.
     */
    private int clickPos;//点击的ITEM 的POS
    /**
     * Lease type from the last `setLeases` call, reused for every per-house fetch and as the key
     * of the count-change event.
     */
    private int currType;//当前租约类型

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lease_list;
    }

    @Override
    protected void initView() {

        leases = new ArrayList<>();
        children=new ArrayList<>();
        mAdapter = new LeaseAdapter(mContext, leases);
        rv_leases.setLayoutManager(new LinearLayoutManager(mContext));
        rv_leases.setEmptyView(mEmpty);
        rv_leases.setAdapter(mAdapter);
        mAdapter.setCanExpend(true);
        mAdapter.setOnItemClickListener((convertView, holder, i) -> {

            LeaseInfo lease = leases.get(i);
            // A house whose count is 0 does nothing when tapped.
            if (lease.getNodeId() == 0 && lease.getHouseInfo().getCount() != 0) {
                addLeases(lease, i);
            } else if (lease.getNodeId() == 1) {
                clickPos = i;
                Intent intent = new Intent(mContext, TenantBillListActivity.class);
                intent.putExtra("leaseId", lease.getLeaseId());
                intent.putExtra("houseId", lease.getHouseId());
                startActivity(intent);
            }
        });
    }


    /**
     * If the view is not set up yet, no rows are built and event 546 is posted with `null` data
     * instead.
     */
    public void setLeases(List<HouseInfo> houseInfos, int type) {
        if (leases != null) {
            currType = type;
            leases.clear();
            for (HouseInfo houseInfo : houseInfos) {
                LeaseInfo lease = new LeaseInfo();
                lease.setHouseInfo(houseInfo);
                leases.add(lease);
            }
            mAdapter.notifyDataSetChanged();
        } else RxBus.getDefault().post(new RxBusEvent<LeaseInfo>(546, null));
    }

    private void addLeases(LeaseInfo lease, int i) {
        // A parent that is already expanded is passed straight to the adapter without fetching
        // again; fresh rows are loaded only while it is collapsed.
        if (lease.isExpend()) {
            mAdapter.onExpandOrHide(lease, i);
        } else {
            showLoading(getActivity());
            LeaseApi.getInstance()
                    .getAppLeaseListByHouse(lease.getHouseInfo().getHouseId(), currType)
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext, "GET_APP_LEASES_BY_H") {
                        @Override
                        protected void onHandleSuccess(Object t) {
                            children.clear();
                            children = (List<LeaseInfo>) t;
                            for (LeaseInfo l : children) {
                                // The house id is copied onto each child, because the child click
                                // passes `lease.getHouseId()` to the bill screen.
                                l.setHouseId(lease.getHouseInfo().getHouseId());
                            }
                            lease.setChildren(getChildren(children));
                            // Fixes the house count when the server returns a different number.
                            // For example, a count of 3 with 5 leases returned gives c = 2, sets
                            // the count to 5, and posts 2 under the key `currType`.
                            if (lease.getHouseInfo().getCount()!=children.size()) {
                                int c=children.size()-lease.getHouseInfo().getCount();
                                lease.getHouseInfo().setCount(children.size());
                                RxBus.getDefault().post(new RxBusEvent<Integer>(currType, c));
                            }

                            mAdapter.onExpandOrHide(lease, i);
                            LeaseListFragment.this.hideLoading();
                        }
                    });
        }
    }

    /**
     * Marks each lease as a child row (node 1) and returns them in a new list. A `null` input
     * gives an empty list and posts event 546.
     */
    private List<LeaseInfo> getChildren(List<LeaseInfo> l) {
        List<LeaseInfo> temp = new ArrayList<>();
        if (l != null) {
            for (LeaseInfo lease : l) {
                lease.setNodeId(1);
                temp.add(lease);
            }
        } else RxBus.getDefault().post(new RxBusEvent<LeaseInfo>(546, null));
        return temp;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 811:
                LeaseInfo le = (LeaseInfo) event.getRxBusData();
                // Skips the update if the list has shrunk since the click, for example after
                // `setLeases` rebuilt it.
                if (clickPos >= leases.size()) return;
                LeaseInfo l = leases.get(clickPos);
                l.setCustomerName(le.getCustomerName());
                l.setLeaseBeginDate(le.getLeaseBeginDate());
                l.setLeaseEndDate(le.getLeaseEndDate());
                l.setOverdueBillCount(le.getOverdueBillCount());
                l.setDueDays(le.getDueDays());
                mAdapter.notifyDataSetChanged();
                break;
        }
    }
}
