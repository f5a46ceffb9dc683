/*
 * A single-choice picker that lists houses from CommonApiUtils.getHouseList, filtered by the
 * search text, and returns the tapped room or group row as the roomInfo result. Expanding a house
 * fetches its rooms once through HouseApi and groups them by floor when the house is of
 * concentrated type. The intent flag isAboutHouse picks the title and is passed, negated, to the
 * adapter. An RxBus event with key 543 reloads the list.
 */
package com.dravolio.enterprise.activity.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FinanceAddSelHAdapter;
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

public class FinanceAddSelHActivity extends BaseActivity {

    private Context mContext;
    private RecyclerView rv_rooms;
    private SearchView sv_room;

    private String filter = "";
    /**
     * isAboutHouse defaults to false, which gives the title "租客"; isIncome defaults to true.
     */
    private boolean isAboutHouse, isIncome;
    /**
     * Backing list handed to the adapter, so it is refilled in place.
     */
    private List<RoomInfo> houses;
    private List<RoomInfo> rooms;
    private FinanceAddSelHAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_finance_add_hsel);
        mContext = this;
        isAboutHouse = getIntent().getBooleanExtra("isAboutHouse", false);
        isIncome = getIntent().getBooleanExtra("isIncome", true);
        if (isAboutHouse) {
            setTopBarTitle("房源");
        } else {
            setTopBarTitle("租客");
        }
        initAdapter();
        initView();
        loadData();
    }

    private void initAdapter() {
        houses = new ArrayList<>();
        rooms = new ArrayList<>();
        // The adapter receives the negation of isAboutHouse.
        mAdapter = new FinanceAddSelHAdapter(mContext, houses, !isAboutHouse);
        // A house row toggles expansion and a room row ends the screen with that room; other node
        // ids do nothing.
        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            RoomInfo info = houses.get(position);
            if (info.getNodeId() == 0) {
                addRooms(info, position);
            } else if (info.getNodeId() == 2){
                RoomInfo mRoom = info;
                selectComplete(mRoom);
            }
        });
        // Group clicks also end the screen, with the clicked row as the result.
        mAdapter.addGroupClickListener(info -> {
            selectComplete(info);
        });
    }

    private void initView() {
        sv_room = findViewById(R.id.sv_room);
        rv_rooms = findViewById(R.id.rv_rooms);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 2 items take one of four columns; everything else spans the full row.
                return (mAdapter.getItemViewType(position) == 2) ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        sv_room.setHintText(R.string.text_house_search_hint);
        // Each search sends a new getHouseList request, and the filtering happens in
        // callBack_house.
        sv_room.addSearchListener(txt -> {
            filter = txt;
            loadData();
        });
    }

    /**
     * Only roomInfo is returned, and the screen finishes at once, so each visit yields one choice.
     */
    private void selectComplete(RoomInfo info) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", info);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadData() {
        showLoading();
        CommonApiUtils.getHouseList(mContext, callBack_house);
    }

    /**
     * Rebuilds houses from the response, keeping names that contain filter. manageType is copied
     * onto each row because groupList reads it to decide floor grouping.
     */
    CommonApiUtils.CallBack<GetHouseList> callBack_house = list -> {
        List<HouseInfo> houseInfos = list.getHouses();
        houses.clear();
        for (HouseInfo mInfo : houseInfos) {
            RoomInfo info = new RoomInfo();
            if (mInfo.getHouseName().contains(filter)) {
                info.setHouseId(mInfo.getHouseId());
                info.setHouseName(mInfo.getHouseName());
                info.setManageType(mInfo.getManageType());
                houses.add(info);
            }
        }
        mAdapter.notifyDataSetChanged();
        hideLoading();
    };

    private void addRooms(RoomInfo house, int position) {
        // An expanded house only toggles; otherwise its rooms are fetched before the adapter
        // expands it.
        if (house.isExpend()) {
            mAdapter.onExpandOrHide(house, position);
        } else {
            showLoading();
            HouseApi.getInstance().getHouseRooms(house.getHouseId())
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_ROOMS") {
                        @Override
                        protected void onHandleSuccess(Object data) {
                            // The observer is tagged "GET_HOUSE_ROOMS", and the result is cast
                            // straight to HouseRoomsBean.
                            HouseRoomsBean roomsBean = (HouseRoomsBean) data;

                            rooms.clear();
                            // groupList runs first so the children exist when onExpandOrHide runs.
                            groupList(roomsBean.getRooms(), house);
                            mAdapter.onExpandOrHide(house, position);
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Grouping follows the house's manageType, so all rooms of one house are grouped the same way.
     * For a concentrated house, floors 2, 2, 4 give [floor 2 {a, b}, floor 4 {c}], kept in arrival
     * order by the LinkedHashMap; otherwise rooms are direct children.
     */
    private void groupList(List<RoomInfo> infos, RoomInfo house) {
        List<RoomInfo> arrayList = new ArrayList<>();
        Map<String, RoomInfo> secondGroup = new LinkedHashMap<>();
        for (RoomInfo room : infos) {
            room.setNodeId(2);
            room.setHouseId(house.getHouseId());
            room.setHouseName(house.getHouseName());
            if (house.getManageType() == HouseApi.HOUSE_CONCENTRATE) {
                //集中
                RoomInfo info = secondGroup.get("" + room.getFloor());
                if (info == null) {
                    info = new RoomInfo();
                    info.setNodeId(1);
                    info.setFloor(room.getFloor());
                    info.setFloorName(room.getFloorName());
                    secondGroup.put("" + room.getFloor(), info);
                    arrayList.add(info);
                }
                info.getChildren().add(room);
            } else {
                arrayList.add(room);
            }
        }
        house.setChildren(arrayList);
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Key 543 reloads the list with the current filter.
        if (rxBusEvent.getRxBusKey() == 543) {
            loadData();
        }
    }
}
