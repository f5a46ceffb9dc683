/*
 * Shows meter reading records for a room or a lease, filtered by one meter type picked from a
 * dropdown popup. loadingFilter creates the option list and popup, then requests the house's meter
 * types; the callback picks the first type, fills the popup, updates the labels through setLabel
 * and calls loadingData, which fetches the records and refills the adapter's list. feeId and
 * feeName are the shared selection, changed by the popup and read by loadingData and the item
 * click. With no meter types the filter row is disabled and no records are requested.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.MeterReadingRAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.model.MeterTypeInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.popupWindow.SingleFilterPopup;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

//房间/合同 抄表记录
public class MeterReadingRoomActivity extends BaseActivity {
    private Context mContext;
    private EmptyRecyclerView mRv_meter_rooms;
    private EmptyStatusView mEmpty;
    private MeterReadingRAdapter mAdapter;
    private List<MeterReadingInfo> readings = null;
    private LinearLayout ll_filter_meter;
    private TextView tv_meter_type;
    private ImageView iv_meter_arrow;
    private SingleFilterPopup meterRFilterView;
    private TextView tv_house_name;
    private List<KeyValueInfo> keyValues;
    private KeyValueInfo keyValue;
    /**
     * Sent with roomId and leaseId to the request, which receives all three; the intent extras
     * default to 0.
     */
    private int path;
    private int houseId;
    private int roomId;
    private int leaseId;
    private String houseName;
    private String roomName;
    private String feeName;
    List<MeterTypeInfo> meters = new ArrayList<>();
    /**
     * -1 until a meter type is chosen.
     */
    private int feeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_room);
        path = getIntent().getIntExtra("path", 0);
        houseId = getIntent().getIntExtra("houseId", 0);
        roomId = getIntent().getIntExtra("roomId", 0);
        leaseId = getIntent().getIntExtra("leaseId", 0);
        houseName = getIntent().getStringExtra("houseName");
        roomName = getIntent().getStringExtra("roomName");
        mContext = this;
        setTopBarTitle("抄表记录");
        initView();
        // initView runs first, as the callback reached from loadingFilter writes into the views
        // and the adapter.
        loadingFilter();
    }

    private void initView() {
        ll_filter_meter = findViewById(R.id.ll_filter_meter);
        tv_meter_type = findViewById(R.id.tv_meter_type);
        iv_meter_arrow = findViewById(R.id.iv_meter_arrow);
        tv_house_name = findViewById(R.id.tv_house_name);
        mRv_meter_rooms = findViewById(R.id.rv_meter_rooms);
        mEmpty = findViewById(R.id.mEmpty);
        readings = new ArrayList<>();
        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.setEmptyView(mEmpty);
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        mAdapter = new MeterReadingRAdapter(mContext, readings, R.layout.item_meter_reading_main);
        mRv_meter_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Rows are plain records, so position indexes readings directly.
            MeterReadingInfo info = readings.get(position);
            if (info != null) {
                Intent intent = new Intent(mContext, MeterReadingDetailActivity.class);
                intent.putExtra("houseName", houseName);
                intent.putExtra("roomName", roomName);
                intent.putExtra("roomReadingId", info.getRoomReadingId());
                intent.putExtra("feeName", feeName);
                startActivity(intent);
            }
        });
    }

    private void loadingFilter() {
        // keyValues and the popup are created before the request because the callback clears and
        // fills them; each call replaces both, so a repeat call starts from a fresh popup.
        keyValues = new ArrayList<>();
        meterRFilterView = new SingleFilterPopup(mContext);
        CommonApiUtils.getMeterList(mContext, houseId, callBack_meter);

    }

    CommonApiUtils.CallBack<List<MeterTypeInfo>> callBack_meter = list -> {
        meters.clear();
        keyValues.clear();
        // Both lists are cleared just above before the copy, so repeated responses do not pile up.
        meters.addAll(list);
        if (meters != null && meters.size() > 0) {
            // The first type becomes the default selection.
            feeId = meters.get(0).getFeeId();
            feeName = meters.get(0).getFeeName();
            for (MeterTypeInfo meterTypeInfo : meters) {
                keyValue = new KeyValueInfo(meterTypeInfo.getFeeId(), meterTypeInfo.getFeeName());
                keyValues.add(keyValue);
            }
            meterRFilterView.setFilterData(keyValues);
            setLabel();
            loadingData();
        } else {
            // Empty state: the label shows a no-meter-type message in grey, the title omits the
            // type, and the row is disabled with its arrow hidden so the popup cannot open;
            // setLabel reverses all of this.
            tv_meter_type.setText("无抄表类型");
            tv_meter_type.setTextColor(CommonUtils.getColor(R.color.text_color3));
            tv_house_name.setText(houseName + "-" + roomName);
            ll_filter_meter.setEnabled(false);
            iv_meter_arrow.setVisibility(View.GONE);
        }
    };

    private void loadingData() {
        HouseApi.getInstance().getRoomOrLeaseReading(path, roomId, leaseId, feeId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_ROOM_LAST_METER_LOG") {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        readings.clear();
                        readings.addAll((List<MeterReadingInfo>) obj);
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        if (v.getId() == R.id.ll_filter_meter) {
            //抄表类型筛选
            meterRFilterView.setPopupGravity(Gravity.BOTTOM).setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AnimatorUtils.rotateArrow(iv_meter_arrow, AnimatorUtils.AnimationDown);
                }
            }).showPopupWindow(ll_filter_meter);
            AnimatorUtils.rotateArrow(iv_meter_arrow, AnimatorUtils.AnimationUp);
            // Choosing a type updates the selection, relabels and refetches; loadingFilter is not
            // rerun, so the option list stays the same.
            meterRFilterView.addItemClickListener((keyValue) -> {
                feeId = keyValue.key;
                feeName = keyValue.value;
                setLabel();
                loadingData();
            });
        }
    }

    /**
     * Shows house, room and type in the title and re-enables the filter row, undoing the empty
     * state set in the callback.
     */
    private void setLabel() {
        tv_house_name.setText(houseName + "-" + roomName + "-" + feeName);
        tv_meter_type.setText(feeName);
        tv_meter_type.setTextColor(CommonUtils.getColor(R.color.main_color));
        ll_filter_meter.setEnabled(true);
        iv_meter_arrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // Event 543 reruns loadingFilter, so the selection resets to the first meter type
            // returned.
            case 543:
                loadingFilter();
                break;
        }

    }



}
