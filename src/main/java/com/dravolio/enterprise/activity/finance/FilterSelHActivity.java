/*
 * Lets the user pick houses, or rooms inside one house, from a house list passed in the launching
 * intent, and returns the choice as the activity result. loadData turns each HouseInfo whose name
 * contains the search text into a top-level RoomInfo row and pre-checks rows whose ids are in
 * selectHouseIds. Tapping a house row fetches its rooms from HouseApi, and groupList nests them
 * under that house, with rooms of concentrated type grouped under floor rows. The click handlers
 * share selHouses with the adapter's child selections, and onRightClick reads both: selected rooms
 * take priority over selected houses, and with neither it returns a row whose ids are -1. onCreate
 * must run initAdapter before loadData, because loadData fills the list the adapter was built
 * over.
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
import com.dravolio.enterprise.adapter.FilterHSelAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.widgets.SearchView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterSelHActivity extends BaseActivity {

    private Context mContext;
    private RecyclerView rv_rooms;
    private SearchView sv_room;

    /**
     * Search text; the empty default matches every house, because contains("") is true.
     */
    private String filter = "";
    /**
     * Backing list handed to the adapter's constructor, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<RoomInfo> houses;
    private List<RoomInfo> rooms;
    /**
     * Full house list from the intent extra; every loadData pass filters it afresh.
     */
    private List<HouseInfo> allHouses;
    /**
     * House rows currently checked; selectComplete cuts it back when a room is chosen, while group
     * clicks can add several houses.
     */
    private List<RoomInfo> selHouses = new ArrayList<>();
    private List<RoomInfo> selRooms = new ArrayList<>();
    /**
     * House ids to pre-check; before each search it is replaced by the ids in selHouses, so checks
     * survive refiltering.
     */
    private List<Integer> selectHouseIds;
    /**
     * Room ids to pre-check; groupList applies them only when expanding with first set to true.
     */
    private List<Integer> selectRoomIds;
    /**
     * House to expand automatically on open; 0 when the extra is absent.
     */
    private int houseId;
    private FilterHSelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_filter_hsel);
        mContext = this;
        houseId = getIntent().getIntExtra("houseId", 0);
        selectHouseIds = (List<Integer>) getIntent().getSerializableExtra("selectHouseIds");
        selectRoomIds = (List<Integer>) getIntent().getSerializableExtra("selectRoomIds");
        allHouses = (List<HouseInfo>) getIntent().getSerializableExtra("allHouses");
        initTopBar();
        initAdapter();
        initView();
        loadData();
        // With rooms preselected, the row for houseId is expanded with first=true so groupList
        // re-checks those rooms; this works because loadData has already filled houses
        // synchronously.
        if (selectRoomIds.size() > 0) {
            for (int i = 0; i < houses.size(); i++) {
                RoomInfo info = houses.get(i);
                if (info.getHouseId() == houseId) {
                    addRooms(info, i, true);
                    break;
                }
            }
        }
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_room_select);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        RoomInfo info = new RoomInfo();
        List<Integer> roomIds = new ArrayList<>();
        List<Integer> houseIds = new ArrayList<>();
        List<RoomInfo> rooms = mAdapter.getChildSelects();
        // Selected rooms win. For example, rooms 12 and 15 selected give roomInfo = room 12,
        // selectRoomIds [12, 15] and selectHouseIds []. Otherwise the first selected house is
        // returned with all selected house ids.
        if (rooms.size() > 0) {
            info = rooms.get(0);
            for (RoomInfo mInfo : rooms) {
                roomIds.add(mInfo.getRoomId());
            }
        } else if (selHouses.size() > 0){
            info = selHouses.get(0);
            for (RoomInfo mInfo : selHouses) {
                houseIds.add(mInfo.getHouseId());
            }
        } else {
            info.setHouseId(-1);
            info.setRoomId(-1);
            info.setHouseName("全部");
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", info);
        // Both id lists are always put, so the one for the branch not taken arrives empty.
        bundle.putSerializable("selectRoomIds", (Serializable) roomIds);
        bundle.putSerializable("selectHouseIds", (Serializable) houseIds);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initAdapter() {
        houses = new ArrayList<>();
        rooms = new ArrayList<>();
        mAdapter = new FilterHSelAdapter(mContext, houses);
        // A house row (node 0) expands or collapses only while at most one house is selected, and
        // a room row (node 2) toggles its check; other node ids do nothing here.
        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            RoomInfo info = houses.get(position);
            if (info.getNodeId() == 0 && selHouses.size() <= 1) {
                addRooms(info, position, false);
            } else if (info.getNodeId() == 2){
                selectComplete(info, position);
            }
        });
        // selectHouseInfo uses the row's current checked flag to decide whether to add or remove
        // it.
        mAdapter.addGroupClickListener(info -> {
            selectHouseInfo(info);
        });
    }

    private void initView() {
        sv_room = findViewById(R.id.sv_room);
        rv_rooms = findViewById(R.id.rv_rooms);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 take one of the four columns, so rooms sit four to a line;
                // every other item spans the whole row.
                return (mAdapter.getItemViewType(position) == 2) ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        sv_room.setHintText(R.string.text_house_search_hint);
        // Copying the current selection into selectHouseIds before reloading makes loadData
        // re-check it; without this a search would bring back the intent's original selection.
        sv_room.addSearchListener(txt -> {
            filter = txt;
            List<Integer> ids = new ArrayList<>();
            for (RoomInfo mInfo : selHouses) {
                ids.add(mInfo.getHouseId());
            }
            selectHouseIds = ids;
            loadData();
        });
    }

    /**
     * Once more than one house is selected the adapter's onHideAll is called, and the row click
     * handler then stops expanding houses.
     */
    private void selectHouseInfo(RoomInfo info) {
        if (info.isChecked()) {
            selHouses.add(info);
        } else {
            selHouses.remove(info);
        }
        if (selHouses.size() > 1) {
            mAdapter.onHideAll();
        }
    }

    /**
     * When a room becomes checked and exactly one house was selected, that house is unchecked and
     * dropped. The room's parent row is then checked and added, so after a single selection the
     * list holds just the parent, even if it is the same house. Unchecking a room leaves selHouses
     * as it is.
     */
    private void selectComplete(RoomInfo info, int position) {
        info.setChecked(!info.isChecked());
        if (info.isChecked()) {
            if (selHouses.size() == 1) {
                selHouses.get(0).setChecked(false);
                selHouses.clear();
            }
            RoomInfo parent = (RoomInfo) mAdapter.findParentItem(position);
            parent.setChecked(true);
            selHouses.add(parent);
            for (RoomInfo mInfo : houses) {
                // Rooms carry their house id from groupList, so this unchecks every other house
                // and its rooms and keeps room choices to one house.
                if (mInfo.getHouseId() != info.getHouseId()) {
                    mInfo.setChecked(false);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * House rows get room id -1. Selected houses hidden by the current filter stay in selHouses,
     * so they still appear in the result.
     */
    private void loadData() {
        showLoading();
        houses.clear();
        for (HouseInfo mInfo : allHouses) {
            RoomInfo info = new RoomInfo();
            if (mInfo.getHouseName().contains(filter)) {
                info.setHouseId(mInfo.getHouseId());
                info.setHouseName(mInfo.getHouseName());
                info.setRoomId(-1);
                if (selectHouseIds.contains(info.getHouseId())) {
                    info.setChecked(true);
                    // The new row replaces any earlier entry for the same house in selHouses.
                    for (int i = selHouses.size() - 1; i >= 0; i--) {
                        if (selHouses.get(i).getHouseId() == info.getHouseId()) {
                            selHouses.remove(i);
                        }
                    }
                    // Keeping the instance that is displayed lets selectComplete's
                    // setChecked(false) on selHouses.get(0) change the visible row.
                    selHouses.add(info);
                }
                houses.add(info);
            }
        }
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }

    private void addRooms(RoomInfo house, int position, boolean first) {
        // An expanded house only toggles, with no refetch; otherwise rooms are fetched and
        // grouped, and only then expanded.
        if (house.isExpend()) {
            mAdapter.onExpandOrHide(house, position);
        } else {
            showLoading();
            HouseApi.getInstance().getHouseRooms(house.getHouseId(),0,1)
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object data) {
                            // The response is turned into rooms by RoomApi.parseRooms from its
                            // string form.
                            List<RoomInfo> roomInfos = RoomApi.parseRooms(data.toString());
                            rooms.clear();
                            // groupList must run before onExpandOrHide so the house's children
                            // exist when the adapter expands it.
                            groupList(roomInfos, house, first);
                            mAdapter.onExpandOrHide(house, position);
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Each room becomes node 2 and takes its house's id and name. Concentrated rooms are grouped
     * under one node-1 floor row per floor, created when that floor first appears and kept in
     * arrival order by the LinkedHashMap. For example, floors 3, 3, 5 give children [floor 3 {r1,
     * r2}, floor 5 {r3}].
     */
    private void groupList(List<RoomInfo> infos, RoomInfo house, boolean first) {
        List<RoomInfo> arrayList = new ArrayList<>();
        Map<String, RoomInfo> secondGroup = new LinkedHashMap<>();
        boolean checked = false;
        for (RoomInfo room : infos) {
            room.setNodeId(2);
            room.setHouseId(house.getHouseId());
            room.setHouseName(house.getHouseName());
            if (room.getManageType() == HouseApi.HOUSE_CONCENTRATE) {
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
            // On the automatic first expansion, rooms in selectRoomIds are checked, and the
            // checked flag adds the house to selHouses only once. For example, ids [7, 9] both in
            // this house add it once.
            if (first && selectRoomIds.size() > 0 && selectRoomIds.contains(room.getRoomId())) {
                room.setChecked(true);
                if (!checked) {
                    house.setChecked(true);
                    selHouses.add(house);
                    checked = true;
                }
            }
        }
        // The new list replaces whatever children the house had before.
        house.setChildren(arrayList);
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
    }
}
