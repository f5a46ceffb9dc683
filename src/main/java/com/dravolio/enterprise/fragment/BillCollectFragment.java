/*
 * Shows a paged list of bills that can be filtered by house, by rooms and by a rent switch. When
 * the fragment's data is first loaded, it fetches all houses and their rooms and builds them into
 * a two-level filter tree for the popup. Only after that does it start the list's refresh, which
 * reaches onRefresh and loads page 1. The fields houseId, roomIds, isRent and pageIndex are the
 * shared state that every loadBills request reads. A pick in the popup, the rent switch or an
 * RxBus event changes that state and reloads the list, and some events instead update only the
 * bill that was last clicked.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.adapter.BillAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.AllHouseRoomsBean;
import com.dravolio.enterprise.model.AppBillsBean;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.popupWindow.BillCollectFilterPopup;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class BillCollectFragment extends LazyLoadFragment {

    @BindView(R.id.ll_filter_house)
    public LinearLayout ll_filter_house;//房产筛选
    @BindView(R.id.tv_filter_house_title)
    public TextView tv_filter_house_title;
    @BindView(R.id.tv_rent)
    public TextView tv_rent;//房租筛选
    @BindView(R.id.iv_filter_house_arrow)
    public ImageView iv_filter_house_arrow;
    @BindView(R.id.rv_bills)
    public XRecyclerView rv_bills;
    @BindView(R.id.mEmpty)
    public EmptyStatusView mEmpty;

    /**
     * The same list object is handed to the adapter, so it is only changed in place with clear and
     * addAll and is never reassigned.
     */
    private List<BillInfo> bills = null;
    private BillAdapter mAdapter;
    /**
     * Holds the next page to request. A refresh resets it to 1 and each successful load adds one,
     * so a refresh asks for page 1 and leaves it at 2, and the following load-more asks for page 2
     * and leaves it at 3.
     */
    private int pageIndex;

    /**
     * Both callbacks show a loading indicator, which loadComplete hides once a page arrives.
     */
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
    private BillCollectFilterPopup blv_filter;//房产筛选
    /**
     * Receives the house tree built in loadHouses and is passed to the popup.
     */
    private FilterData filterData = new FilterData();
    private List<FilterBean> houseNames;
    private List<FilterBean> rooms;

    /**
     * Stays -1, with an empty roomIds, until a pick is made in the popup; both are sent as they
     * are with every bill request.
     */
    private int houseId = -1;
    private List<Integer> roomIds = new ArrayList<>();

    //房租筛选开关，0或1
    private int isRent;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_bill_collect;
    }

    @Override
    protected void initData() {
        loadHouses();
    }

    @Override
    protected void initView() {
        blv_filter = new BillCollectFilterPopup(CommonUtils.getContext());
        bills = new ArrayList<>();
        mAdapter = new BillAdapter<>(CommonUtils.getContext(), bills);
        rv_bills.setLayoutManager(new LinearLayoutManager(CommonUtils.getContext()));
        rv_bills.setEmptyView(mEmpty);
        rv_bills.setAdapter(mAdapter);
        rv_bills.setLoadingListener(loadingListener);

        mAdapter.setOnItemClickListener((view1, holder, position) -> {
                    // XRecyclerView puts its refresh header at adapter position 0, so the click
                    // position is one more than the index in bills; the clicked bill is kept so a
                    // later 541 event can update the same bill.
                    clickIndex = position - 1;
                    BillInfo billInfo = bills.get(clickIndex);
                    clickBill = billInfo;
                    Intent intent = new Intent(CommonUtils.getContext(), BillDetailActivity.class);
                    intent.putExtra("billType", billInfo.getDataType());
                    intent.putExtra("billId", billInfo.getCategoryId());
                    intent.putExtra("wxBind", billInfo.getWxBind());
                    startActivity(intent);
                }
        );
        ll_filter_house.setOnClickListener(onClickListener);
        tv_rent.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = (View v) -> {
        // Fast repeated taps are dropped before either the popup opens or the rent switch flips.
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.ll_filter_house:
                // The current selection is passed in so the popup opens with it already chosen.
                blv_filter.showView(houseId, roomIds);
                blv_filter//
                        .setPopupGravity(Gravity.BOTTOM)//
                        .setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Turns the arrow back down when the popup closes, undoing the
                                // upward turn made just after it opens.
                                AnimatorUtils.rotateArrow(iv_filter_house_arrow, AnimatorUtils.AnimationDown);
                            }
                        })//
                        .showPopupWindow(v);
                AnimatorUtils.rotateArrow(iv_filter_house_arrow, AnimatorUtils.AnimationUp);

                // On a pick, the selection is copied into the fragment's fields and the list
                // reloads from page 1.
                blv_filter.addItemClickListener((houseId, roomIds) -> {
                    // The list is cleared and refilled rather than replaced, so the same object
                    // stays in place.
                    BillCollectFragment.this.roomIds.clear();
                    BillCollectFragment.this.roomIds.addAll(roomIds);
                    BillCollectFragment.this.houseId = houseId;
                    loadBills(false);
                });
                break;

            case R.id.tv_rent:
                // Flips isRent between 0 and 1 and colours the label to show whether the switch is
                // on.
                if (isRent == 0) {
                    isRent = 1;
                    tv_rent.setTextColor(CommonUtils.getColor(R.color.main_color));
                } else {
                    isRent = 0;
                    tv_rent.setTextColor(CommonUtils.getColor(R.color.text_color1));
                }
                // The reload is skipped while the popup is open; the new isRent value then goes
                // out with the next request.
                if (!blv_filter.isShowing)
                    loadBills(false);
                break;
        }
    };

    //获取房间
    private void loadHouses() {
        // Bound until DESTROY, so a reply that arrives after the fragment is destroyed is not
        // handled.
        BillApi.getInstance().getAllHouseRooms().compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(CommonUtils.getContext(), "GET_ALL_HOUSE_ROOMS") {

                    @Override
                    protected void onHandleSuccess(Object object) {
                        // Each house gets a new rooms list before that list is filled, and the
                        // house bean keeps that list. For example, houses with 3 rooms and 0 rooms
                        // give two house entries whose room lists hold 3 and 0 entries.
                        houseNames = new ArrayList<>();
                        List<AllHouseRoomsBean> houseRoomsList = (List<AllHouseRoomsBean>) object;
                        if (houseRoomsList.size() > 0) {
                            for (AllHouseRoomsBean houseRoomsBean : houseRoomsList) {
                                rooms = new ArrayList<>();
                                houseNames.add(new FilterBean(houseRoomsBean.getHouseId(), houseRoomsBean.getHouseName(), rooms));
                                for (AllHouseRoomsBean.RoomsBean roomsBean : houseRoomsBean.getRooms()) {
                                    rooms.add(new FilterBean(roomsBean.getRoomId(), roomsBean.getRoomName()));
                                }
                            }
                            filterData.setFilterinfo(houseNames);
                            blv_filter.setFilterData(filterData);
                            // Bills are first loaded here, only after houses exist. With no
                            // houses, the filter is disabled, the arrow is hidden and no refresh
                            // is started.
                            rv_bills.refresh();
                        } else {
                            tv_filter_house_title.setText("暂无房产");
                            ll_filter_house.setEnabled(false);
                            iv_filter_house_arrow.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadBills(boolean isLoadMore) {
        // A load-more keeps pageIndex as loadComplete last left it.
        if (!isLoadMore)
            pageIndex = 1;

        BillApi.getInstance().getAppBillList(1, pageIndex, houseId, roomIds, isRent, -1).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(CommonUtils.getContext(), "GET_APP_BILL_LIST") {

                    @Override
                    protected void onHandleSuccess(Object object) {
                        // The old list is cleared only once a refresh succeeds, so a failed
                        // refresh leaves the previous bills on screen.
                        if (!isLoadMore)
                            bills.clear();

                        AppBillsBean appBillBean = ((AppBillsBean) object);
                        bills.addAll(appBillBean.getList());
                        // Sets nodeId to 1 on every bill held, including bills from earlier pages.
                        for (BillInfo billInfo : bills)
                            billInfo.setNodeId(1);
                        loadComplete(isLoadMore, appBillBean);
                    }
                });
    }

    private void loadComplete(boolean isLoadMore, AppBillsBean appBillBean) {
        // Runs after both refresh and load-more, so the next load-more asks for the following
        // page.
        pageIndex++;

        if (isLoadMore) {
            rv_bills.loadMoreComplete();
            // An empty page stops further load-more calls.
            if (appBillBean.getList().size() == 0) rv_bills.setNoMore(true);
        } else {
            rv_bills.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    private int clickIndex;
    /**
     * The last bill the user opened, or null before any click; event 541 writes into it.
     */
    private BillInfo clickBill;

    @Override
    protected void fragmentStatus(boolean isVisibleToUser) {
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        // The parent class handles the event first, then this fragment reacts by key.
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 401:
                // Event 401 reloads the list from page 1 with the current filters.
                loadBills(false);
                break;

            case 541:
                if (!getUserVisibleHint()) return;
                // Uses the bill saved on the last item click, so a reloaded list does not shift
                // the update onto another bill.
                if (clickBill == null) return;
                BillInfo billInfo = clickBill;
                // The event data is cast to Integer and stored on the bill, then the adapter
                // redraws.
                billInfo.setWxBind((Integer) event.getRxBusData());
                mAdapter.notifyDataSetChanged();
                break;

            case 528:
                // Event 528 stops both the refresh and the load-more indicators.
                rv_bills.refreshComplete();
                rv_bills.loadMoreComplete();
                break;

            case 543:
                //刷新房子数据
                CommonApiUtils.getHouseList(CommonUtils.getContext());
                break;
        }
    }

}
