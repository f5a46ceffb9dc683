/*
 * Lets the user pick a room by drilling down from houses. The house list is requested through
 * CommonApiUtils and arrives as bus event 101, where every house whose name contains the current
 * filter becomes a top-level row. Tapping a house fetches its rooms, groupList arranges them as
 * that house's children, and the adapter expands or collapses them. Tapping a room posts it as bus
 * event 303 and closes the screen. Node id 0 marks houses, 1 floors and 2 rooms.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.ReservationHSelAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.HouseRoomsBasicBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.widgets.SearchView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择房源
 */
public class ReservationSelHActivity extends BaseActivity {
    private Context mContext;
    private ReservationHSelAdapter mAdapter;
    private SearchView sv_room;
    private RecyclerView rv_rooms;
    private List<RoomInfo> houses; // 主房源列表
    private List<RoomInfo> rooms; // 房间列表
    /**
     * Last search text; it is kept so the 101 handler filters with it and a 543 event reloads with
     * it.
     */
    private String filter;
    private boolean isReserve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_reservation_hsel);
        mContext = this;
        setTopBarTitle(R.string.text_room_select);
        // Defaults to false and is only passed on to the adapter.
        isReserve = getIntent().getBooleanExtra("isReserve",false);
        initAdapter();
        initView();
        loadData("");
    }

    private void initAdapter() {
        houses = new ArrayList<>();
        rooms = new ArrayList<>();
        mAdapter = new ReservationHSelAdapter(mContext, houses,isReserve);
        mAdapter.setOnItemClickListener((itemView, baseViewHolder, position) -> {
            // 点击展开房间视图
            RoomInfo house = houses.get(position);
            if (house.getNodeId() == 0) { // 0 房源 1 集中式楼栋+楼层 2 房间
                // House rows toggle their room list; floor rows with node id 1 match neither
                // branch and do nothing.
                addRooms(house, position);
            } else if (house.getNodeId() == 2) { // 房间
                RxBus.getDefault().post(new RxBusEvent(303, house));
                // The chosen room goes back through the bus under key 303, so any listener for
                // that key receives it before this screen closes.
                finish();
            }
        });
    }

    private void initView() {
        sv_room = findViewById(R.id.sv_room);
        rv_rooms = findViewById(R.id.rv_rooms);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type 2 take one of the four spans, so rooms sit four to a line,
                // while every other row fills the full width.
                return mAdapter.getItemViewType(position) == 2 ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        sv_room.setHintText(R.string.text_house_search_hint);
        sv_room.addSearchListener(query -> loadData(query));

    }

    private void loadData(String filter) {
        // Stored before the request because the filtering happens later, when event 101 arrives.
        this.filter = filter;
        showLoading();
        CommonApiUtils.getHouseList(mContext);
    }

    private void addRooms(RoomInfo house, int position) {
        // An expanded house collapses without a new request; only a closed house fetches its
        // rooms.
        if (house.isExpend()) { // 已展开，点击关闭房间列表
            mAdapter.onExpandOrHide(house, position);
            return;
        }
        // 没展开，点击加载房间列表
        showLoading();
        HouseApi.getInstance().getHouseRoomsBasic(house.getHouseId())
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_ROOMS_BASIC") {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        HouseRoomsBasicBean clientRoomData = (HouseRoomsBasicBean) data;
                        rooms.clear();
                        groupList(clientRoomData.getRoomList(), house, clientRoomData.getManageType());
                        // 集中式先加楼层 房间（普通式和整租式直接加房间）
                        mAdapter.onExpandOrHide(house, position);
                        hideLoading();
                    }
                });
    }

    private void groupList(List<RoomInfo> rooms, RoomInfo house, int manageType) {
        List<RoomInfo> newRooms = new ArrayList<>();
        // In the concentrated management type, rooms are nested under one floor row per distinct
        // floor, and the LinkedHashMap keeps floors in first-seen order. Rooms on floors 3, 3, 5
        // give two floor rows: floor 3 with two rooms and floor 5 with one.
        Map<String, RoomInfo> floorMap = new LinkedHashMap();
        // Every room gets node id 2 and its house's id and name, so a room posted under 303
        // carries its house.
        for (RoomInfo room : rooms) {
            // 用于判断房间，床位类型
            room.setNodeId(2);
            // 用于房间信息点击事件
            room.setHouseId(house.getHouseId());
            room.setHouseName(house.getHouseName());
            if (manageType == HouseApi.HOUSE_CONCENTRATE) {
                // 集中式
                RoomInfo floorInfo = floorMap.get(room.getFloor() + "");
                if (floorInfo == null) {
                    floorInfo = new RoomInfo();
                    floorInfo.setNodeId(1);
                    floorInfo.setFloor(room.getFloor());
                    floorInfo.setFloorName(room.getFloorName());
                    floorMap.put(room.getFloor() + "", floorInfo);
                    newRooms.add(floorInfo);
                }
                floorInfo.getChildren().add(room);
            } else {
                // 其他管理模式直接加房间
                newRooms.add(room);
            }
        }
        // Replaces any children from an earlier expansion, so reopening a house shows the newly
        // fetched list.
        house.setChildren(newRooms);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 101:// 获取主房源列表
                houses.clear();
                GetHouseList list = (GetHouseList) event.getRxBusData();
                for (HouseInfo info : list.getHouses()) {
                    RoomInfo roomInfo = new RoomInfo();
                    // Houses whose names lack the filter text are skipped, and the rows are
                    // rebuilt from scratch on each 101 event.
                    if (info.getHouseName().contains(filter)) { // 过滤
                        roomInfo.setHouseId(info.getHouseId());
                        roomInfo.setHouseName(info.getHouseName());
                        houses.add(roomInfo);
                    }
                }
                mAdapter.notifyDataSetChanged();
                hideLoading();
                break;
            // Only clears the loading indicator and leaves the current rows in place.
            case 102:
                hideLoading();
                break;
            case 543:
                loadData(filter);
                break;
        }
    }
}
