/*
 * Lets the user pick the target of a repair, either a single room or a group row, and returns it
 * to the caller as the roomInfo extra with RESULT_OK. loadData asks CommonApiUtils for the house
 * list, and callBack_house turns each house whose name contains the search text into a top-level
 * row in houses, a list the adapter shares. Tapping a house row loads its rooms through HouseApi,
 * groupList attaches them as children, and the adapter expands or collapses the row. RxBus key 543
 * reloads the list.
 */
package com.dravolio.enterprise.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.RepairAddHSelAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.HouseRoomsBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.widgets.SearchView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RepairAddSelHActivity extends BaseActivity {
    private Context mContext;
    private RecyclerView rv_rooms;
    private RepairAddHSelAdapter mAdapter;
    /**
     * houses is the same list the adapter draws, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<RoomInfo> houses, rooms;
    private SearchView sv_room;
    private boolean isIncome, isAboutHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_finance_add_hsel);
        mContext = this;
        setTopBarTitle("报修房间");
        initAdapter();
        initView();
        loadData();
    }

    /**
     * An empty filter matches every house, since any name contains the empty string.
     */
    private String filter = "";

    private void initAdapter() {
        houses = new ArrayList<>();
        rooms = new ArrayList<>();
        // isAboutHouse keeps its default false here, so the adapter receives true.
        mAdapter = new RepairAddHSelAdapter(mContext, houses, !isAboutHouse);
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            RoomInfo room = houses.get(position);
            // groupList marks rooms with node id 2 and floors with 1; house rows are handled as 0,
            // and floor rows fall through with no action.
            if (room.getNodeId() == 0) {
                addRooms(room, position);
            } else if (room.getNodeId() == 2) {
                selectComplete(room);
            }
        });
        mAdapter.addGroupClickListener(group -> {
            // roomId is set to -1 on the group object before it is returned as the result.
            group.setRoomId(-1);
            selectComplete(group);
        });
    }

    private void initView() {
        sv_room = findViewById(R.id.sv_room);
        rv_rooms = findViewById(R.id.rv_rooms);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In the 4-column grid, items of view type 2 take one column so four sit side by
                // side, while every other type spans the full row.
                return mAdapter.getItemViewType(position) == 2 ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        sv_room.setHintText(R.string.text_house_search_hint);
        sv_room.addSearchListener(filter -> {
            // Each search stores the text and reloads; the filtering itself happens in
            // callBack_house.
            RepairAddSelHActivity.this.filter = filter;
            loadData();
        });
    }

    private void selectComplete(RoomInfo roomInfo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", roomInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    CommonApiUtils.CallBack<GetHouseList> callBack_house = houseListBean -> {
        // This local houses is the fetched list, while this.houses is the adapter's list and is
        // cleared first so stale rows disappear.
        List<HouseInfo> houses = houseListBean.getHouses();
        this.houses.clear();
        RoomInfo r;
        for (HouseInfo house : houses) {
            r = new RoomInfo();
            // The match is a plain case-sensitive contains; the manage type is copied because
            // groupList decides floor grouping from it.
            if (house.getHouseName().contains(filter)) {
                r.setHouseId(house.getHouseId());
                r.setHouseName(house.getHouseName());
                r.setManageType(house.getManageType());
                this.houses.add(r);
            }
        }
        mAdapter.notifyDataSetChanged();
        hideLoading();
    };

    private void loadData() {
        showLoading();
        CommonApiUtils.getHouseList(mContext, callBack_house);
    }

    private void addRooms(RoomInfo house, int position) {
        // An already expanded house is just toggled, without a new request.
        if (house.isExpend()) {
            mAdapter.onExpandOrHide(house, position);
            return;
        }
        showLoading();
        HouseApi.getInstance().getHouseRooms(house.getHouseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_ROOMS") {
            @Override
            protected void onHandleSuccess(Object model) {
                HouseRoomsBean room = (HouseRoomsBean) model;
                rooms.clear();
                // Children are built before onExpandOrHide so the adapter has rooms to show when
                // it expands.
                groupList(room.getRooms(), house);
                mAdapter.onExpandOrHide(house, position);
                hideLoading();
            }
        });
    }

    private void groupList(List<RoomInfo> list, RoomInfo house) {
        List<RoomInfo> list1 = new ArrayList<>();
        Map<String, RoomInfo> floorMap = new LinkedHashMap<>();
        // Example for a concentrated house with rooms on floors 3, 3 and 5: two floor rows are
        // made, floor 3 with two rooms and floor 5 with one, kept in first-seen order by the
        // LinkedHashMap. Other house types get their rooms as a flat list.
        for (RoomInfo room : list) {
            // Each room is stamped with node id 2 and its house's id and name, so the returned
            // RoomInfo carries them.
            room.setNodeId(2);
            room.setHouseId(house.getHouseId());
            room.setHouseName(house.getHouseName());
            if (house.getManageType() == HouseApi.HOUSE_CONCENTRATE) {
                RoomInfo floor = floorMap.get(room.getFloor() + "");
                if (floor == null) {
                    floor = new RoomInfo();
                    floor.setNodeId(1);
                    floor.setFloor(room.getFloor());
                    floor.setFloorName(room.getFloorName());
                    floorMap.put(room.getFloor() + "", floor);
                    list1.add(floor);
                }
                floor.getChildren().add(room);
            } else {
                list1.add(room);
            }
        }
        // Replaces any children list the house already had.
        house.setChildren(list1);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Key 543 triggers a full reload with the current filter.
            case 543:
                loadData();
                break;
        }
    }
}
