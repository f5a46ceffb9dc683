/*
 * Shows uncollected bills as a flat list of group header rows, each followed by its bill rows,
 * filtered by house and bill category, and lets the user pick bills in a batch mode to send them
 * online, fetch their details for Bluetooth printing, or pass them to a batch to-account screen.
 * Loading runs as a chain: initData loads houses, setFilters builds both filter lists and resets
 * the choices, loadGroupCount fetches per-group totals into groupBean, then loadBills(false)
 * rebuilds the list from page 1. Pull-to-refresh and load-more call loadBills directly, while
 * filter picks and bus events restart at loadGroupCount. list, map, groupInfo and pageIndex are
 * shared by all loading steps, and groupBean must already hold totals before groups are built.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.BluetoothPrintActivity;
import com.dravolio.enterprise.activity.bill.BillBatchToAccountActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.bill.BillSendResultActivity;
import com.dravolio.enterprise.adapter.BillAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.AppBillGroupBean;
import com.dravolio.enterprise.model.AppBillsBean;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.bill.SendBillOnline;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.filter.FilterManyCondView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BillUnCollectFragment extends LazyLoadFragment {
    @BindView(R.id.filter)
    public FilterManyCondView filter;
    @BindView(R.id.rv_bills)
    public XRecyclerView rv_bills;
    @BindView(R.id.mEmpty)
    public EmptyStatusView mEmpty;
    private BillAdapter mAdapter;
    @BindView(R.id.ll_operation)
    public LinearLayout ll_operation;
    @BindView(R.id.tv_operation)
    public TextView tv_operation;
    /**
     * Rows backing the adapter in display order, headers and bills mixed; built only by
     * setSettBillList and groupList.
     */
    private List<BillInfo> list = null;
    /**
     * The group header most recently touched: set by checkCurGroup, setSettBillList and groupList,
     * and read by loadComplete to decide whether to fetch another page.
     */
    private BillInfo groupInfo = new BillInfo();

    private List<HouseInfo> houseInfos = new ArrayList<>();

    /**
     * Page to request next: reset to 1 on refresh and increased after each completed page.
     */
    private int pageIndex;
    private int billCategory = -1;
    private int houseId = -1;
    private FilterData filterData = new FilterData();

    /**
     * Which filter column was opened last: 0 for houses, 1 for categories, matching the order the
     * lists are added in initFilter.
     */
    private int filterPosition = -1;
    List<FilterBean> filterNames = new ArrayList<>();
    List<FilterBean> billCategories = new ArrayList<>();

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            showLoading(getActivity());
            loadBills(false);
        }

        @Override
        public void onLoadMore() {
            showLoading(getActivity());
            loadBills(true);
        }
    };
    private int editType;
    private int clickIndex;
    private String[] opers = {"到账", "发送", "打印"};
    AppBillGroupBean groupBean = null;
    List<Integer> roomIds = null;
    /**
     * Header row per bill key; insertion-ordered so groups keep the order of first appearance, and
     * cleared on refresh so later pages reuse existing headers instead of adding duplicates.
     */
    private Map<Integer, BillInfo> map = new LinkedHashMap<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_bill_uncollect;
    }

    @Override
    protected void initView() {
        list = new ArrayList<>();
        mAdapter = new BillAdapter(CommonUtils.getContext(),list);
        rv_bills.setLayoutManager(new LinearLayoutManager(CommonUtils.getContext()));
        rv_bills.setEmptyView(mEmpty);
        rv_bills.setAdapter(mAdapter);
        rv_bills.setLoadingListener(loadingListener);
        mAdapter.setOnItemClickListener((view, holder, position)->{
            // The listener's position is one past the index in list, hence position - 1.
            BillInfo info = list.get(position - 1);
            // Rows with nodeId 0 are treated as headers; groupList and setSettBillList give every
            // bill row nodeId 1.
            if (info.getNodeId() == 0) {
                // Outside batch mode a header tap does nothing.
                if(editType>BillListActivity.BATCH_CANCEL) {
                    checkCurGroup(info);
                }
            } else {
                if(editType>BillListActivity.BATCH_CANCEL) {
                    mAdapter.checkContent(position - 1);
                }else {
                    clickIndex = position-1;
                    Intent intent = new Intent(CommonUtils.getContext(),BillDetailActivity.class);
                    intent.putExtra("billType",info.getDataType());
                    intent.putExtra("billId",info.getCategoryId());
                    intent.putExtra("wxBind",info.getWxBind());
                    startActivity(intent);
                }
            }
        });
        initFilter();
        ll_operation.setOnClickListener(onClickListener);
    }

    private void initFilter(){
        // Adding order fixes column 0 as houses and column 1 as categories, which the item
        // listener relies on through filterPosition.
        filterData.getFilterinfos().add(filterNames);
        filterData.getFilterinfos().add(billCategories);
        filter.setFilterData(mContext,filterData);
        filter.addGroupClickListener((int position)->{
            filterPosition = position;
            filter.show(position);
        });
        filter.addItemClickListener((bean)->{
            if (filterPosition == 0) houseId = (int) bean.getKey();
            else billCategory = (int) bean.getKey();
            // A new filter value needs fresh group totals before the list is rebuilt, so this goes
            // through loadGroupCount rather than loadBills.
            loadGroupCount();
        });
    }

    @Override
    protected void initData() {
        loadHouses();
    }

    private void loadHouses() {
        showLoading(mContext);
        HouseApi.getInstance().getBillHousesList(0)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        houseInfos = new Gson().fromJson(t.toString(),new TypeToken<List<HouseInfo>>(){}.getType());
                        HouseInfo info = new HouseInfo();
                        info.setHouseId(-1);
                        info.setHouseName("全部房产");
                        setFilters();
                        hideLoading();
                        loadGroupCount();
                    }
                });
    }

    /**
     * Rebuilds both filter lists and resets houseId and billCategory to the first entries, so
     * every house reload also clears the user's filter choices.
     */
    private void setFilters() {
        filterNames.clear();
        billCategories.clear();
        for (HouseInfo houseInfo : houseInfos) {
            FilterBean filterBean = new FilterBean(houseInfo.getHouseId(),houseInfo.getHouseName());
            filterNames.add(filterBean);
        }
        // The fixed entry at index 0 carries key -1, the same value houseId starts with.
        filterNames.add(0,new FilterBean(-1,"全部房产"));
        houseId = filterNames.get(0).getKey();
        filter.setFilterCondData(filterNames,0);

        // map each filter position to the bill category key sent to the server
        String[] types = getResources().getStringArray(R.array.bill_filter_types);
        // Traced: positions 0 to 3 give keys -1, 2, 0 and 1; any later position i gives i - 1, so
        // position 4 gives 3.
        for (int i = 0; i <types.length; i++) {
            int id = 0;
            switch (i) {
                case 0:
                    id = -1;
                    break;
                case 1:
                    id = 2;
                    break;
                case 2:
                    id = 0;
                    break;
                case 3:
                    id = 1;
                    break;
                default:
                    id = i-1;
                    break;
            }
            FilterBean bean = new FilterBean(id,types[i]);
            billCategories.add(bean);
        }
        billCategory = (int) billCategories.get(0).getKey();
        filter.setFilterCondData(billCategories,1);

    }

    /**
     * Header rows store their server-side bill count in categoryId, so comparing children size
     * with it shows whether the whole group has been loaded.
     */
    private void checkCurGroup(BillInfo bean) {
        mAdapter.checkGroup(bean);
        // Example: a checked group with count 25 and 10 rows loaded triggers another page, and
        // loadComplete keeps repeating until it is full.
        if (bean.isChecked() && bean.getChildren().size()>0 && bean.getChildren().size() < (bean.getCategoryId())) {
            showLoading(getActivity());
            loadBills(true);
            // Assigned after the call, but the page arrives asynchronously, so this is in place
            // before the response is handled.
            groupInfo = bean;
        }
    }

    /**
     * Positive edit types slide the filter, list and operation bar up by the filter header height;
     * zero or less slides them back down. Checks are cleared on every change.
     */
    public void setEditType(int editType) {
        this.editType = editType;
        AnimatorUtils.AlphaTranslationTopView(filter, editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, filter.ll_top.getHeight());
        AnimatorUtils.TranslationY(rv_bills, editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, filter.ll_top.getHeight());
        AnimatorUtils.TranslationY(ll_operation, editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, filter.ll_top.getHeight());
        mAdapter.setCanCheck(editType > BillListActivity.BATCH_CANCEL);
        mAdapter.checkAll(false);
        // editType - 1 indexes opers, so a batch type must map to 0..2 here or this throws.
        if (editType>BillListActivity.BATCH_CANCEL) tv_operation.setText(opers[editType-1]);
    }

    /**
     * Always followed by a full reload, since groupList reads the totals stored in groupBean.
     */
    private void loadGroupCount() {
        showLoading(getActivity());
        BillApi.getInstance().getAppBillListGroupCount(houseId,billCategory)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(CommonUtils.getContext()) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        groupBean = AppBillGroupBean.objectFromData(t.toString());
                        loadBills(false);
                    }
                });
    }

    private void loadBills(boolean isLoadMore) {
        // A refresh empties list, map and groupInfo first, so the adapter is told about the empty
        // list before the new rows arrive.
        if (!isLoadMore) {
            pageIndex = 1;
            list.clear();
            map.clear();
            groupInfo = new BillInfo();
            mAdapter.notifyDataSetChanged();
            Observable<String> sett = BillApi.getInstance().getAppSettBillList(houseId);
            // Built now with pageIndex 1, but only subscribed once the settlement response has
            // been handled.
            Observable<String> uncollection = BillApi.getInstance().getAppBillList(0,pageIndex,houseId,roomIds,0,billCategory);
            // The settlement group is added in doOnNext on the main thread before the first page
            // is requested through flatMap, so it always comes first in list.
            sett.compose(RxSchedulers.io_main())
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .doOnNext(x->{
                        AppBillsBean billsBean = AppBillsBean.objectFromData(x.toString());
                        setSettBillList(billsBean.getList());
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(x->uncollection)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>(CommonUtils.getContext(),"GET_APP_BILL_LIST") {
                        @Override
                        protected void onHandleSuccess(Object t) {
                            // The cast relies on BaseObserver delivering a parsed AppBillsBean for
                            // this tag.
                            AppBillsBean billsBean = (AppBillsBean) t;
                            groupList(billsBean.getList());
                            loadComplete(isLoadMore,billsBean);
                        }
                    });
        }else {
            BillApi.getInstance().getAppBillList(0,pageIndex,houseId,roomIds,0,billCategory)
                    .compose(RxSchedulers.io_main())
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(CommonUtils.getContext(),"GET_APP_BILL_LIST") {
                        @Override
                        protected void onHandleSuccess(Object t) {
                            AppBillsBean billsBean = (AppBillsBean) t;
                            groupList(billsBean.getList());
                            loadComplete(isLoadMore,billsBean);
                        }
                    });
        }
    }

    /**
     * Example: a refresh requests page 1 and leaves pageIndex at 2, so the next load-more asks for
     * page 2.
     */
    private void loadComplete(boolean isLoadMore,AppBillsBean billsBean) {
        pageIndex++;
        if (isLoadMore) rv_bills.loadMoreComplete();
        else rv_bills.refreshComplete();
        // An empty page is taken as the end of the data only on load-more; an empty refresh leaves
        // load-more enabled.
        if(isLoadMore && (billsBean.getList()==null || billsBean.getList().size() ==0)) rv_bills.setNoMore(true);

        // a checked group is still missing bills: keep loading pages until it is complete
        if(groupInfo.getChildren().size()>0 && groupInfo.getChildren().size()<(groupInfo.getCategoryId())&&editType>BillListActivity.BATCH_CANCEL&&groupInfo.isChecked()
                && billsBean.getList()!=null && billsBean.getList().size()>0){
            // Waits two seconds before each extra page without blocking the main thread.
            Observable.timer(2, TimeUnit.SECONDS)
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(x -> loadBills(true));
        }else {
            hideLoading();
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Settlement bills form their own group with relation 4, shown only when the category filter
     * is 2 or the first entry's key -1; an empty settlement list adds no header at all.
     */
    private void setSettBillList(List<BillInfo> list) {
        if (list.size()>0){
            if (billCategory == 2 || billCategory == -1){
                groupInfo = new BillInfo();
                groupInfo.setRelation(String.valueOf(4));
                // Count and total come from groupBean, so loadGroupCount must have succeeded
                // before this runs.
                groupInfo.setCategoryId(groupBean.getSettlementCount());
                groupInfo.setTotalMoney(groupBean.getSettlementtotalMoney());
                this.list.add(groupInfo);
                for (BillInfo billInfo : list) {
                    billInfo.setNodeId(1);
                    billInfo.setRelation(String.valueOf(4));
                    this.list.add(billInfo);
                    groupInfo.getChildren().add(billInfo);
                }
            }
        }
    }

    /**
     * Each bill joins the header for its key, which is created with that key's totals the first
     * time the key appears. Keys other than 0 to 3 get a header without count or total. New rows
     * copy the header's check state, so pages fetched for a checked group arrive already selected.
     */
    private void groupList(List<BillInfo> list) {
        for (BillInfo billInfo : list) {
            groupInfo = map.get(billInfo.getKey());
            if (groupInfo == null) {
                groupInfo = new BillInfo();
                groupInfo.setRelation(billInfo.getKey()+"");
                map.put(billInfo.getKey(), groupInfo);

                switch (billInfo.getKey()) {
                    case 0:
                        groupInfo.setCategoryId(groupBean.getOverdueCount());
                        groupInfo.setTotalMoney(groupBean.getOverduetotalMoney());
                        break;
                    case 1:
                        groupInfo.setCategoryId(groupBean.getTodayCount());
                        groupInfo.setTotalMoney(groupBean.getTodaytotalMoney());
                        break;
                    case 2:
                        groupInfo.setCategoryId(groupBean.getSevenDayCount());
                        groupInfo.setTotalMoney(groupBean.getSevenDaytotalMoney());
                        break;
                    case 3:
                        groupInfo.setCategoryId(groupBean.getGreaterSevenCount());
                        groupInfo.setTotalMoney(groupBean.getGreaterSeventotalMoney());
                        break;
                }

                // Headers and bills are appended at the end of list, so on load-more the rows of a
                // group seen earlier land after any groups added since.
                this.list.add(groupInfo);
            }
            billInfo.setRelation(groupInfo.getRelation());
            billInfo.setNodeId(1);
            billInfo.setChecked(groupInfo.isChecked());
            this.list.add(billInfo);
            groupInfo.getChildren().add(billInfo);
        }
        mAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onClickListener = v->{
        // isFastClick makes rapid repeated taps return early.
        if(ToolUtils.isFastClick())return;
        if (v.getId() == R.id.ll_operation) {
            // Only bill rows are collected, never headers; an empty selection stops here with a
            // toast.
            List<BillInfo> bills = mAdapter.getChildSelects();
            if(bills.size()==0){
                ToolUtils.Toast_S("请选择账单");
                return;
            }
            if (editType == BillListActivity.BATCH_TO_ACCOUNT) batchToAccount(bills);
            else if (editType == BillListActivity.BATCH_TO_SEND) batchSend(bills);
            else if (editType == BillListActivity.BATCH_TO_PRINT) batchPrint(bills);
        }
    };

    private void batchSend(List<BillInfo> bills) {
        showLoading();
        BillApi.getInstance().sendBillOnline(bills).compose(RxSchedulers.io_main()).compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        hideLoading();
                        SendBillOnline send = SendBillOnline.objectFromData(t.toString());
                        //发送失败
                        List<BillInfo> billInfos = send.getSendFail();
                        // A null failure list means every bill was sent; otherwise the result
                        // screen gets the whole selection, with errors copied onto the failed
                        // ones.
                        if(billInfos == null){
                            ToolUtils.Toast_S("发送成功");
                            return;
                        }

                        for (BillInfo billInfo : bills) {
                            for (BillInfo billListBean : billInfos) {
                                // Failures are matched to selected bills by categoryId, checking
                                // every pair.
                                if(billInfo.getCategoryId() == billListBean.getCategoryId()){
                                    billInfo.setError(billListBean.getError());
                                }
                            }
                        }
                        Intent intent = new Intent(mContext,BillSendResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bills", (Serializable) bills);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    private void batchPrint(List<BillInfo> bills) {
        showLoading();
        BillApi.getInstance().getBillDetailArray(bills).compose(RxSchedulers.io_main()).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext,"GET_BILL_LIST") {
                    @Override
                    protected void onHandleSuccess(Object t) {

                        // The tag makes BaseObserver deliver the detail list, which is forwarded
                        // as is to the print screen.
                        List<BillInfo> infos = (List<BillInfo>) t;
                        Intent intent = new Intent(mContext,BluetoothPrintActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bills", (Serializable) infos);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        hideLoading();
                    }
                });
    }

    private void batchToAccount(List<BillInfo> bills) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bills",(Serializable) bills);
        startActivity(BillBatchToAccountActivity.class,bundle);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // These keys refresh group totals and the first page; 543 restarts from the house list and
        // resets filters; 528 only stops the refresh and load-more indicators.
        switch (event.getRxBusKey()) {
            case 401:
            case 409:
            case 410:
            case 411:
            case 805:
            case 902:
                loadGroupCount();
                break;
            case 543:
                initData();
                break;
            case 528:
                rv_bills.loadMoreComplete();
                rv_bills.refreshComplete();
                break;
        }
    }

    @Override
    protected void fragmentStatus(boolean b) {

    }
}
