/*
 * Shows an owner's bills in a paged list and, in selection mode, lets the user pick bills and send
 * them to a batch payment screen. With filterType 0 it first fetches the group list, then flattens
 * each page into bills with a group header inserted before the first bill of each group; other
 * filter types list the bills ungrouped. loadBills, groupNormalBills, loadComplete and
 * checkCurGroup share pageIndex, map and ownerBillGroup, so a refresh resets all three together.
 * Bus events reload the list or mark the last opened bill as paid, and most of them are handled
 * only while the fragment is showing.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.bill.BillBatchToAccountActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.owner.OwnerAllBillListActivity;
import com.dravolio.enterprise.activity.owner.bill.OwnerBillDetailActivity;
import com.dravolio.enterprise.adapter.OwnerBillAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillGroup;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.model.owner.OwnerBills;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Filename: OwnerBillListFragment
 * @Description: 房东账单列表
 */
public class OwnerBillListFragment extends LazyLoadFragment {

    @BindView(R.id.rv_bills)
    public XRecyclerView rv_bills;

    @BindView(R.id.mEmpty)
    public EmptyStatusView mEmpty;

    @BindView(R.id.ll_operation)
    public LinearLayout ll_operation;

    @BindView(R.id.tv_operation)
    public TextView tv_operation;

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;

    private OwnerBillAdapter mAdapter;
    /**
     * Flat list backing the adapter, holding group headers (node id 0) and bills (node id 1) in
     * display order; the adapter gets this same instance, so after initView it is only cleared and
     * appended, never reassigned.
     */
    private List<OwnerBill> bills = null;
    /**
     * pageIndex is the next page to request, filterType comes from the arguments and chooses
     * grouping, and editType above BATCH_CANCEL means selection mode.
     */
    private int pageIndex, filterType, editType, clickIndex;
    private OwnerBill clickBill;
    /**
     * Gate for bus events, set when data first loads and then tracking whether the fragment is
     * showing.
     */
    private boolean acceptRxBus;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the superclass creates the view; a missing key gives 0, which turns grouping
        // on.
        filterType = getArguments().getInt("filterType", 0);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_owner_bill_list;
    }


    @Override
    protected void initData() {
        acceptRxBus = true;
        // Grouping needs billGroups, so with filterType 0 the group list is fetched first and its
        // response starts the first page; otherwise refresh() fires onRefresh, which loads page 0.
        if (filterType == 0) {
            loadGroupCount();
        } else {
            rv_bills.refresh();
        }
    }


    @Override
    protected void initView() {
        bills = new ArrayList<>();
        mAdapter = new OwnerBillAdapter(CommonUtils.getContext(), bills);

        rv_bills.setLayoutManager(new LinearLayoutManager(CommonUtils.getContext()));
        rv_bills.setEmptyView(mEmpty);
        rv_bills.setAdapter(mAdapter);
        rv_bills.setLoadingListener(loadingListener);

        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // The position passed in counts the list's refresh header, so it is one ahead of the
            // index in bills.
            position -= 1;
            OwnerBill bill = bills.get(position);
            // Node id 0 marks a group header, which only reacts in selection mode; a bill is
            // toggled in selection mode and opened otherwise.
            if (bill.getNodeId() == 0) {
                if (editType > BillListActivity.BATCH_CANCEL)
                    checkCurGroup((BillGroup) bill);
            } else {
                if (editType > BillListActivity.BATCH_CANCEL) {
                    mAdapter.checkContent(position);
                } else {
                    clickIndex = position;
                    // Kept so a later paid event (keys 1004 and 1005) can update this bill in
                    // place.
                    clickBill = bill;
                    Intent intent = new Intent(CommonUtils.getContext(), OwnerBillDetailActivity.class);
                    intent.putExtra("ownerBill", bill);
                    startActivity(intent);
                }
            }
        });

        ll_operation.setOnClickListener(v -> batchOp());
    }


    /**
     * Button labels indexed by editType - 1, so editType 1 shows the first entry.
     */
    private String[] opers = {"支付"};

    private void batchOp() {
        // An empty selection only shows a toast; otherwise the chosen bills go to the batch
        // screen.
        List<OwnerBill> selectBills = mAdapter.getChildSelects();
        if (selectBills.size() == 0)
            ToolUtils.Toast_S("请选择账单");
        else
            batchToPay(selectBills);
    }

    private void batchToPay(List<OwnerBill> list) {
        Bundle bundle = new Bundle();
        // The list is cast so it can travel in the bundle; the next screen receives the selected
        // bills under the key ownerBills.
        bundle.putSerializable("ownerBills", (Serializable) list);
        startActivity(BillBatchToAccountActivity.class, bundle);
    }


    /**
     * Pull-to-refresh restarts from page 0 and load-more asks for pageIndex; both show the loading
     * dialog, which loadComplete hides.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            showLoading(mContext);
            loadBills(false);
        }

        @Override
        public void onLoadMore() {
            showLoading(mContext);
            loadBills(true);
        }
    };

    /**
     * Group list from the server, read by position in groupNormalBills; stays null until
     * loadGroupCount succeeds.
     */
    List<BillGroup> billGroups = null;
    /**
     * Group of the last bill sorted, or the group picked in checkCurGroup; loadComplete reads it
     * to decide whether to keep paging.
     */
    BillGroup ownerBillGroup = new BillGroup();

    /**
     * 获取分组信息
     */
    private void loadGroupCount() {
        showLoading(mContext);
        // On success the JSON group list is parsed and bills reload from page 0, so the groups
        // exist before any bill is sorted into them.
        OwnerApi.getInstance().getBillCount()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        Gson gson = new Gson();
                        billGroups = gson.fromJson(data.toString(), new TypeToken<List<BillGroup>>() {
                        }.getType());
                        loadBills(false);
                    }
                });
    }

    /**
     * 账单信息
     */
    private void loadBills(boolean isLoadMore) {
        // A refresh resets paging and grouping state together: if map kept old entries, known
        // groups would get no header in the emptied list.
        if (!isLoadMore) {
            pageIndex = 0;
            bills.clear();
            map.clear();
            ownerBillGroup = new BillGroup();
            // Notifying at once shows the emptied list while the request is in flight.
            mAdapter.notifyDataSetChanged();
        }
        // Uses the current pageIndex, which loadComplete raises only after a page is handled; on
        // refresh that is 0.
        OwnerApi.getInstance().getAllOwnerBillList(pageIndex, filterType, 0)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        OwnerBills ownerBills = OwnerBills.objectFromData(data.toString());
                        // Bills are sorted into bills before loadComplete decides whether another
                        // page is needed.
                        groupNormalBills(ownerBills.getBills());
                        loadComplete(isLoadMore, ownerBills);
                    }
                });
    }


    private void loadComplete(boolean isLoadMore, OwnerBills ownerBills) {
        // Counts the page just handled, so the next load-more asks for the following page.
        pageIndex++;
        if (isLoadMore) {
            rv_bills.loadMoreComplete();
            // A load-more page with no bills ends paging.
            if (ownerBills.getBills() == null || ownerBills.getBills().size() == 0) {
                rv_bills.setNoMore(true);
            }
        } else {
            rv_bills.refreshComplete();
        }

        // Keeps paging while the current group is checked in selection mode and has fewer children
        // loaded than its billCount; for example a group with billCount 25 and 10 loaded children
        // fetches again, and the loading dialog stays up until the condition fails.
        if (ownerBillGroup.getChildren().size() > 0 && ownerBillGroup.getChildren().size() < ownerBillGroup.getBillCount()
                && editType > BillListActivity.BATCH_CANCEL && ownerBillGroup.isChecked()) {
            // This runs in the subscriber, on the main thread after io_main, so the next page is
            // posted with a two second delay instead of blocking the UI.
            rv_bills.postDelayed(() -> loadBills(true), 2000);
        } else {
            // Only when paging stops is the dialog hidden and the adapter told about all appended
            // rows.
            hideLoading();
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Group key to the group already placed in bills since the last refresh, in order of first
     * appearance.
     */
    private Map<Integer, BillGroup> map = new LinkedHashMap<>();

    /**
     * 处理组数据
     */
    private void groupNormalBills(List<OwnerBill> bills) {
        // Every bill is tagged as a child row (node id 1).
        for (OwnerBill ownerBill : bills) {
            ownerBill.setNodeId(1);
            if (filterType == 0) {
                // Clean bills all share key 5; other bills use their own key.
                int type = ownerBill.isCleanBill() ? 5 : ownerBill.getKey();
                ownerBillGroup = map.get(type);
                if (ownerBillGroup == null) {
                    if (ownerBill.isCleanBill()) {
                        // Clean bills use group entry 5 with relation 4, and a bill with key k
                        // uses entry k + 1 with relation k; for example key 2 takes
                        // billGroups.get(3) and relation 2.
                        ownerBillGroup = billGroups.get(5);
                        ownerBillGroup.setRelation("4");
                        map.put(5, ownerBillGroup);
                    } else {
                        ownerBillGroup = billGroups.get(ownerBill.getKey() + 1);
                        ownerBillGroup.setRelation("" + ownerBill.getKey());
                        map.put(ownerBill.getKey(), ownerBillGroup);
                    }
                    // Children are cleared the first time a group appears after a refresh, so
                    // bills from earlier loads do not stay in it; its header then goes in before
                    // the bill.
                    ownerBillGroup.getChildren().clear();
                    this.bills.add(ownerBillGroup);
                }
                // The bill copies the group's relation and checked state, so bills loaded after a
                // group was checked show as checked too.
                ownerBill.setRelation(ownerBillGroup.getRelation());
                ownerBill.setChecked(ownerBillGroup.isChecked());
                // On later pages a known group gets no new header, so its further bills land at
                // the end of bills rather than next to the header.
                this.bills.add(ownerBill);
                ownerBillGroup.getChildren().add(ownerBill);
            } else {
                this.bills.add(ownerBill);
            }
        }
    }


    /**
     * 选择当前组
     */
    private void checkCurGroup(BillGroup ownerBillGroup) {
        // The adapter toggles the group first; if that left it checked with only some of its bills
        // loaded, more pages are fetched so the selection can cover the whole group.
        mAdapter.checkGroup(ownerBillGroup);
        if (ownerBillGroup.isChecked() && ownerBillGroup.getChildren().size() > 0 && ownerBillGroup.getChildren().size() < ownerBillGroup.getBillCount()) {
            showLoading(getActivity());
            loadBills(true);
            // The response is handled later on the main thread, where groupNormalBills overwrites
            // this field with the group of the last bill it sorts before loadComplete reads it.
            this.ownerBillGroup = ownerBillGroup;
        }
    }


    public void setEditType(int editType) {
        this.editType = editType;
        // The content frame gets weight 1 whenever editType is positive and 0 otherwise.
        LinearLayout.LayoutParams rvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rvParam.weight = editType > 0 ? 1 : 0;
        fl_content.setLayoutParams(rvParam);
        mAdapter.setCanCheck(editType > OwnerAllBillListActivity.BATCH_CANCEL);
        // Every mode change clears all selections; the operation label is set only in selection
        // mode.
        mAdapter.checkAll(false);
        if (editType > BillListActivity.BATCH_CANCEL)
            tv_operation.setText(opers[editType - 1]);
    }


    @Override
    protected void fragmentStatus(boolean isShowing) {
        // Bus events that check the gate are ignored while the fragment is hidden.
        acceptRxBus = isShowing;
    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // 1008 reloads bills from page 0; 10013 reloads the group counts and then the bills.
            case 1008:
                if (!acceptRxBus)
                    return;
                loadBills(false);
                break;
            case 10013:
                if (!acceptRxBus)
                    return;
                loadGroupCount();
                break;
            // 1004 and 1005 mark the opened bill as paid with the event's pay date, and 1005 also
            // sets its lease status to 1; nothing happens if no bill has been opened.
            case 1004:
            case 1005:
                if (!acceptRxBus)
                    return;
                // Takes the bill that was opened, so a refresh since then does not move the
                // update onto another bill.
                if (clickBill == null) return;
                OwnerBill ownerBill = clickBill;
                OwnerBill newOwnerBill = (OwnerBill) event.getRxBusData();
                ownerBill.setPayStatus(1);
                ownerBill.setPayDate(newOwnerBill.getPayDate());
                if (event.getRxBusKey() == 1005)
                    ownerBill.setLeaseStatus(1);
                mAdapter.notifyDataSetChanged();
                break;
            // 528 stops both the refresh and load-more spinners, and is handled even while the
            // fragment is hidden.
            case 528:
                rv_bills.loadMoreComplete();
                rv_bills.refreshComplete();
                break;
        }
    }

}
