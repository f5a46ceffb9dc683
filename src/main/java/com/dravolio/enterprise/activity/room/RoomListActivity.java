/*
 * Room list screen with three tabs, each a RoomListFragment over the same house statistics, set up
 * with status 0 (all), 1 (idle) or 2 (rented out). loadData fetches statistics using the current
 * filter fields, and setData hands the results and filters to each fragment and rebuilds the tab
 * counts from them. The filter popup writes new values into those fields and triggers a reload;
 * RxBus events reload data, feed room layouts to the popup, adjust counts in place or close the
 * screen. The add button offers house, floor or room creation, the last depending on a leftCount
 * from the server.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.SingleSearchActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.RoomListFragmentAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.RoomListFragment;
import com.dravolio.enterprise.model.ParamInfo;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.model.house.GetHouseStatistics;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CommonShapeButton;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.popupWindow.RoomFilterPopup;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class RoomListActivity extends BaseActivity {

    private View rootView;

    private Context mContext;

    private ImageButton iv_left;

    private ImageButton iv_search;

    private ImageButton iv_filter;

    private TextView tv_title;

    private List<Fragment> mFragments = new ArrayList<>();

    private String[] titles;

    private CustomViewPager vp_show;

    private RoomListFragmentAdapter mAdapter;

    private TabLayout mTabLayout;

    /**
     * Tab counts in tab order, passed to the adapter once in initView; setData and changeCount
     * refill this same list instead of assigning a new one, so any reference the adapter keeps
     * stays current.
     */
    private List<Double> counts;

    private RoomListFragment allFragment;

    private RoomListFragment idleFragment;

    private RoomListFragment rentOutFragment;

    /**
     * Statistics lists for the all, idle and rented-out tabs, reset at the start of every
     * loadData.
     */
    private List<GetHouseStatistics> alls;

    private List<GetHouseStatistics> idles;

    private List<GetHouseStatistics> rents;

    private CommonShapeButton csb_add_house;

    /**
     * Filter state sent with every statistics request and passed to the fragments and the popup;
     * most flags are compared with 1 when choosing the filter icon.
     */
    private int dirty;
    private int remodel;
    private int noCheckIn;
    private int noRenew;
    private int reserve;
    private int rent;
    private int due;
    private int uncollectedBill;
    /**
     * Zero or nonzero decides which ParamInfo fields changeCount adds and what the adapter is told
     * through isRoomCount.
     */
    private int roomCount;

    RoomFilterPopup filterView;

    /**
     * A non-empty list counts as an active filter when choosing the filter icon.
     */
    List<Integer> layoutIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_room_list, null);
        setContentLayout(rootView);
        initTopBar();
        initView();
        // initView must run first: the layouts come back as event 107, whose handler passes them
        // to filterView created in initView.
        CommonApiUtils.getRoomLayout(mContext);
        loadData();
    }


    private void initView() {
        titles = CommonUtils.getStringArray(R.array.room_status);
        counts = new ArrayList<>();
        allFragment = new RoomListFragment();
        idleFragment = new RoomListFragment();
        rentOutFragment = new RoomListFragment();
        mFragments.add(allFragment);
        mFragments.add(idleFragment);
        mFragments.add(rentOutFragment);
        vp_show = findViewById(R.id.vp_show);
        mTabLayout = findViewById(R.id.tl_title);
        mAdapter = new RoomListFragmentAdapter(mContext, getSupportFragmentManager(), mFragments, titles, counts);
        vp_show.setAdapter(mAdapter);
        // Swiping between tabs is off, and the offscreen limit keeps all three pages loaded.
        vp_show.setPagingEnabled(false);
        vp_show.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(vp_show);
        filterView = new RoomFilterPopup(mContext);
    }


    private void loadData() {

        // The lists are reset before the request, so if it fails setData hands every tab empty
        // lists.
        alls = new ArrayList<>();
        idles = new ArrayList<>();
        rents = new ArrayList<>();
        showLoading();

        HouseApi.getInstance().getHouseStatistics(dirty, remodel, noCheckIn, noRenew, layoutIds, reserve, rent, due, uncollectedBill).compose(RxSchedulers.io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_STATISTICS") {
                    @Override
                    protected void onHandleSuccess(Object houseStatistics) {
                        // idles and rents are new lists holding the same elements as alls, so each
                        // fragment gets its own list object; the tabs differ by the status index
                        // passed in setData.
                        alls = (List<GetHouseStatistics>) houseStatistics;
                        idles = new ArrayList<>();
                        rents = new ArrayList<>();
                        for (GetHouseStatistics statistics:alls) {
                            idles.add(statistics);
                            rents.add(statistics);
                        }
                        setData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling, setData still runs so loading is hidden
                        // and the tabs refresh with the emptied lists.
                        setData();
                    }
                });
    }

    private void setData() {
        hideLoading();
        // Counts are read from each fragment only after its setHouses call, keeping them in tab
        // order 0, 1, 2.
        counts.clear();
        allFragment.setHouses(alls,layoutIds,dirty,remodel,noCheckIn,noRenew,reserve,rent,due,uncollectedBill,0,roomCount);
        counts.add(allFragment.getGroupCount());
        idleFragment.setHouses(idles,layoutIds,dirty,remodel,noCheckIn,noRenew,reserve,rent,due,uncollectedBill,1,roomCount);
        counts.add(idleFragment.getGroupCount());
        rentOutFragment.setHouses(rents,layoutIds,dirty,remodel,noCheckIn,noRenew,reserve,rent,due,uncollectedBill,2,roomCount);
        counts.add(rentOutFragment.getGroupCount());
        mAdapter.isRoomCount(roomCount==0);
        mAdapter.notifyDataSetChanged();
    }

    private void initTopBar() {
        hideToolBar();
        iv_left = findViewById(R.id.iv_left);
        iv_search = findViewById(R.id.iv_search);
        iv_filter = findViewById(R.id.iv_filter);
        tv_title = findViewById(R.id.tv_title);
        csb_add_house = findViewById(R.id.csb_add_house);
        tv_title.setText(R.string.text_index_room);
        iv_left.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);
        iv_filter.setOnClickListener(onClickListener);
        csb_add_house.setOnClickListener(onClickListener);
        csb_add_house.setVisibility(AuthorityUtils.checkPermissions(18) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the search case sets an intent; the others act directly, and the activity is started
     * after the switch.
     */
    View.OnClickListener onClickListener = view -> {
        if (ToolUtils.isFastClick())
            return;
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            //搜索
            case R.id.iv_search:
                intent = new Intent(mContext, SingleSearchActivity.class);
                intent.putExtra("searchType", 2);
                break;
            case R.id.iv_filter:
                onFilterClick();
                break;
            case R.id.csb_add_house:
                showAddDialog();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    };

    private void onFilterClick() {
        if (ToolUtils.isFastClick())
            return;
        if (filterView == null)
            return;
        // The popup opens showing the current filter values and has its status cleared when
        // dismissed.
        filterView.setStatus(dirty,remodel,noCheckIn,noRenew,layoutIds,reserve,rent,due,uncollectedBill,roomCount);
        filterView.setPopupGravity(Gravity.BOTTOM)
                .setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filterView.cleanStatus();
                    }
                })
                .showPopupWindow(ll_top_bar);
        // On a choice, every filter field is copied back from the popup, each fragment's
        // filterRoom is called, and statistics are reloaded with the new values.
        filterView.addItemClickListener(position -> {
            dirty = filterView.getDirtyStatus();
            remodel = filterView.getRemodelStatus();
            noCheckIn = filterView.getNoCheckinStatus();
            noRenew = filterView.getNoRenewStatus();
            layoutIds = filterView.getLayouts();
            reserve = filterView.getReserve();
            rent = filterView.getRent();
            due = filterView.getDue();
            uncollectedBill = filterView.getUncollectedBill();
            roomCount = filterView.getByRoomCount();
            allFragment.filterRoom();
            idleFragment.filterRoom();
            rentOutFragment.filterRoom();
            loadData();
            // The full icon is used when any of dirty, remodel, noCheckIn, noRenew, reserve, rent
            // or due is 1, or any layout is chosen.
            setRightIcon(dirty == 1|| remodel == 1|| noCheckIn == 1|| noRenew == 1
                    || layoutIds.size()>0|| reserve == 1
                    || rent == 1|| due == 1? R.drawable.ic_filter_white_full:R.drawable.ic_filter_write);
        });
    }

    private void showAddDialog() {
        // Dialog index 0 adds a house, 1 a floor, and 2 a room after checking leftCount.
        DialogUtils.ShowTypeDialog(mContext, R.array.add_house_types, 0, null, o -> {
            switch ((int) o) {
                case 0:
                    startActivity(AddHouseActivity.class);
                    break;
                case 1:
                    startActivity(AddFloorActivity.class);
                    break;
                case 2:
                    loadLeftCount();
                    break;
            }
        });
    }

    private void loadLeftCount() {
        showLoading();
        HouseApi.getInstance().getRoomLeftCount().compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        int leftCount = AppApi.getIdByJson(o, "leftCount");
                        // With a leftCount of 0 a tip dialog is shown instead of opening
                        // AddRoomActivity.
                        if (leftCount == 0) {
                            DialogUtils.ShowTipDialog(mContext, getString(R.string.text_dlg_title),
                                    getString(R.string.text_room_left_count_dialog, leftCount));
                        } else {
                            startActivity(AddRoomActivity.class);
                        }
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        int rxBusKey = rxBusEvent.getRxBusKey();
        switch (rxBusKey) {
            // Event 107 carries the room layouts requested in onCreate and feeds them to the
            // filter popup.
            case 107:
                List<RoomLayoutInfo> houseTypeBeanList = (List<RoomLayoutInfo>) rxBusEvent.getRxBusData();
                filterView.setLayout(houseTypeBeanList);
                break;
            // Each of these events triggers a full statistics reload.
            case 114:
            case 115:
            case 116:
            case 312:
            case 543:
                //重新加载房源状态数目
                loadData();
                break;
            case 306:
                startActivity(new Intent(mContext, RoomDetailActivity.class));
                break;
            // Event 316 adjusts the tab counts without reloading.
            case 316:
                ParamInfo paramInfo = (ParamInfo) rxBusEvent.getRxBusData();
                changeCount(paramInfo);
                break;
            case 545:
                finish();
                break;
        }
    }

    /**
     * Adds param1–3 when roomCount is 0, otherwise param4–6, to the three counts. Example: counts
     * [10, 4, 6], roomCount 0, params -1, -1, 0 give [9, 3, 6]. setData must already have filled
     * three entries, since counts.get(0) throws on an empty list.
     */
    private void changeCount(ParamInfo paramInfo){
        double all = counts.get(0) +(roomCount==0?paramInfo.param1:paramInfo.param4);
        double idle = counts.get(1) + (roomCount==0?paramInfo.param2:paramInfo.param5);
        double rent = counts.get(2) + (roomCount==0?paramInfo.param3:paramInfo.param6);
        counts.clear();
        counts.add(all);
        counts.add(idle);
        counts.add(rent);
        mAdapter.notifyDataSetChanged();
    }
}
