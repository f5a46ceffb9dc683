/*
 * Shows the latest meter reading of the rooms in a chosen house for a chosen meter type, grouped
 * under floor header rows. Startup runs a chain of calls: loadingFilter requests the house list,
 * loadHouses picks the first house and requests its meter types, loadMeters picks the first type,
 * and loadingData fetches the rooms' last readings and hands them to groupList. The houseId and
 * feeId fields are shared by these steps and by the filter's item listener, with -1 meaning
 * nothing is chosen. Tapping a room row opens its reading history, and the right-hand top bar text
 * opens a popup that leads to the batch screens.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.MeterReadingMAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.model.MeterTypeInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.filter.FilterManyCondView;
import com.dravolio.enterprise.widgets.popupWindow.FeeBatchOpPopup;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//抄表主界面，点击房间进入抄表记录界面
public class MeterReadingMainActivity extends BaseActivity {

    private Context mContext;
    private EmptyRecyclerView mRv_meter_rooms;
    private EmptyStatusView mEmpty;
    private MeterReadingMAdapter mAdapter;
    /**
     * Backing list of the adapter, holding floor header rows and room rows in display order; the
     * adapter is built on this list object, so the code clears and refills it in place.
     */
    private List<MeterReadingInfo> readings = null;
    private FilterManyCondView mMrf_filter;
    /**
     * Holds the two option lists in filter group order: index 0 is houseNames and index 1 is
     * meters, which is how fFilterPosition is read in the item listener.
     */
    private FilterData FfilterData = new FilterData();
    /**
     * Index of the filter group last tapped; -1 until the user taps one.
     */
    private int fFilterPosition = -1;
    List<FilterBean> houseNames = new ArrayList<>();
    List<FilterBean> meters = new ArrayList<>();
    /**
     * -1 means no house or meter type is chosen; loadingData then empties the list instead of
     * making a request.
     */
    private int houseId = -1;
    private int feeId = -1;
    private FeeBatchOpPopup fee_op_popup;
    private String houseName;
    private String fFeeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_main);
        mContext = this;
        setTopBarTitle(R.string.text_meter_reading);
        setRightText(R.string.text_batch);
        // initView must run before loadingFilter, because the request chain started there ends in
        // groupList, which writes into readings and mAdapter.
        initMenu();
        initView();
        loadingFilter();
        // The batch entry is shown only when the permission check passes.
        setRightTextVisible(AuthorityUtils.checkPermissions(73));
    }

    private void initMenu() {
        fee_op_popup = new FeeBatchOpPopup(mContext);
        // Both popup entries start a batch screen; any tap, including other ids, closes the popup
        // afterwards.
        fee_op_popup.addViewClickListener(id -> {
            switch (id) {
                case R.id.tv_fee_batch_add:
                    startActivity(FeeBatchAddActivity.class);
                    break;
                case R.id.tv_fee_batch_upd:
                    startActivity(FeeBatchOPActivity.class);
                    break;
            }
            fee_op_popup.dismiss();
        });
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Ignores quick repeated taps so the popup is not opened twice.
        if (ToolUtils.isFastClick()) return;
        fee_op_popup.setBackground(R.color.transparent_half1).showPopupWindow(getRightView());
    }

    private void initView() {
        mMrf_filter = findViewById(R.id.mrf_filter);
        mRv_meter_rooms = findViewById(R.id.rv_meter_rooms);
        mEmpty = findViewById(R.id.mEmpty);
        readings = new ArrayList<>();
        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.setEmptyView(mEmpty);
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext, false));
        mAdapter = new MeterReadingMAdapter<MeterReadingInfo>(mContext, readings);
        mRv_meter_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((View view, BaseViewHolder holder, int position) -> {
            // The position may land on a floor header row, because the grouped list holds both
            // headers and rooms. Only room rows, which carry node id 1, open the record screen.
            MeterReadingInfo info = readings.get(position);
            if (info != null && info.getNodeId() == 1) {
                Intent intent = new Intent(mContext, MeterReadingRecordActivity.class);
                intent.putExtra("houseName", houseName);
                intent.putExtra("roomName", info.getRoomName());
                intent.putExtra("roomId", info.getRoomId());
                intent.putExtra("feeId", feeId);
                intent.putExtra("feeName", fFeeName);
                startActivity(intent);
            }
        });
    }

    private void loadingFilter() {
        FfilterData.getFilterinfos().add(houseNames);
        FfilterData.getFilterinfos().add(meters);
        mMrf_filter.setFilterData(mContext,FfilterData);
        // Remembers which group was tapped so the item listener can tell whether a house or a
        // meter type was picked.
        mMrf_filter.addGroupClickListener(position -> {
            fFilterPosition = position;
            mMrf_filter.show(fFilterPosition);
        });
        mMrf_filter.addItemClickListener(filterBean -> {
            // Picking a house does not reload rows directly: it refetches that house's meter
            // types, and loadMeters then selects the first type and reloads. Picking a meter type
            // keeps the house and reloads at once.
            if (fFilterPosition == 0) {
                houseId = filterBean.getKey();
                houseName = filterBean.getLabel();
                CommonApiUtils.getMeterList(mContext, houseId, callBack_meter);
            } else {
                feeId = filterBean.getKey();
                fFeeName = filterBean.getLabel();
                loadingData();
            }
        });
        // The indicator shown here is hidden in loadHouses, even when the house list comes back
        // empty.
        showLoading();
        CommonApiUtils.getHouseList(mContext,callBack_house);
    }

    /**
     * Created by field initializers, which run when the activity is constructed, so both callbacks
     * exist before onCreate calls loadingFilter.
     */
    CommonApiUtils.CallBack<GetHouseList> callBack_house = list -> loadHouses(list.getHouses());
    CommonApiUtils.CallBack<List<MeterTypeInfo>> callBack_meter = list -> loadMeters(list);

    private void loadingData() {
        // Hides any indicator left by an earlier step, then shows it again only when a request is
        // actually made.
        hideLoading();
        // If either id is unset, for example when the chosen house has no meter types, the list is
        // emptied and the empty view is left to show.
        if (feeId == -1 || houseId == -1) {
            readings.clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
        showLoading();
        HouseApi.getInstance().getRoomsLastMeterLog(houseId, feeId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_ROOM_LAST_METER_LOG") {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        // Clearing at response time means groupList appends to an empty list, so a
                        // reload does not duplicate rows.
                        readings.clear();
                        groupList((List<MeterReadingInfo>) obj);
                        hideLoading();
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        // Clicks are ignored while the filter dropdown is open.
        if (mMrf_filter.isShowing()) return;
        startActivity(new Intent(mContext, MeterReadingHouseActivity.class));
    }

    private void loadHouses(List<HouseInfo> list) {
        hideLoading();
        // An empty or missing house list leaves the filter options and ids unchanged and stops the
        // chain, so no rooms are requested.
        if (list == null || list.size() == 0) return;
        houseNames.clear();
        for (HouseInfo houseInfo : list) {
            FilterBean bean = new FilterBean(houseInfo.getHouseId(), houseInfo.getHouseName());
            houseNames.add(bean);
        }
        houseId = houseNames.get(0).getKey();
        houseName = houseNames.get(0).getLabel();
        mMrf_filter.setFilterCondData(houseNames, 0);
        CommonApiUtils.getMeterList(mContext, houseId, callBack_meter);
    }

    private void loadMeters(List<MeterTypeInfo> Meters) {
        meters.clear();
        if (Meters != null) {
            for (MeterTypeInfo meterTypeInfo : Meters) {
                FilterBean bean = new FilterBean(meterTypeInfo.getFeeId(), meterTypeInfo.getFeeName());
                meters.add(bean);
            }
        }
        // Reset first so a house without meter types leaves feeId at -1 and loadingData empties
        // the list rather than reusing the previous house's type.
        feeId = -1;
        if (meters != null && meters.size() > 0) {
            feeId = meters.get(0).getKey();
            fFeeName = meters.get(0).getLabel();
        }
        mMrf_filter.setFilterCondData(meters, 1);
        loadingData();
    }


    /**
     * Appends to readings a header row the first time each floor value appears, followed by room
     * rows; rooms with floor 0 share one header whose floor is set to -1. Example: floors 3, 3, 0
     * give header(3), room, room, header(-1), room. Every room row is given node id 1 for the
     * click listener, while header rows are created here without that call.
     */
    private void groupList(List<MeterReadingInfo> list) {
        Map<String, MeterReadingInfo> floorMap = new LinkedHashMap<>();
        MeterReadingInfo nullFloorInfo = null;
        MeterReadingInfo info;
        for (MeterReadingInfo meterReading : list) {
            meterReading.setNodeId(1);
            if (meterReading.getFloor() != 0) {
                // The floor number as a string is the map key; the map only records which floors
                // already have a header.
                if (floorMap.get(meterReading.getFloor() + "") == null) {
                    info = new MeterReadingInfo();
                    info.setFloor(meterReading.getFloor());
                    floorMap.put(meterReading.getFloor() + "", info);
                    readings.add(info);
                }
                readings.add(meterReading);
            } else {
                if (nullFloorInfo == null) {
                    nullFloorInfo = new MeterReadingInfo();
                    nullFloorInfo.setFloor(-1);
                    readings.add(nullFloorInfo);
                }
                readings.add(meterReading);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Event 305 reloads rows for the current selection; event 543 reruns the whole filter and
        // startup chain.
        switch (rxBusEvent.getRxBusKey()) {
            case 305:
                loadingData();
                break;
            case 543:
                loadingFilter();
                break;
        }

    }



}
