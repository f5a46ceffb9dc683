/*
 * Lets a user choose which houses, or which rooms inside houses, a staff member covers, and hands
 * that choice back to the calling screen. onCreate reads the earlier choice and the whole-house
 * flag from the intent, collects the room ids of partly assigned houses, then loads every house
 * and marks each one as checked or carries over its old room count. Tapping a house fetches its
 * rooms, pre-checks those already chosen, groups them by floor when needed and expands them;
 * tapping a room toggles it and recounts its house. Save returns checked houses as whole and other
 * houses with their selected rooms.
 */
package com.dravolio.enterprise.activity.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.StaffAddHouseAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.HouseRoomsBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.SearchView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 员工选择房产房间
 */
public class StaffAddHouseActivity extends BaseActivity {

    private ImageView iv_all_house;
    private TextView tv_label;   //全部房产标识

    private RecyclerView rv_houses;
    private SearchView sv_obj;

    /**
     * Houses chosen earlier, read from the intent in onCreate; can be null when the caller sent
     * none, so every use checks for null.
     */
    List<HouseInfo> existHouses = new ArrayList<>(); //已选
    /**
     * Ids of the rooms currently selected: seeded from partly assigned houses and kept in step
     * with room taps, then used by groupList to pre-check rooms when a house's rooms are fetched.
     */
    Set<Integer> roomIds = new HashSet<>();
    StaffAddHouseAdapter adapter;
    private Context mContext;
    /**
     * When true the staff member covers every house: house taps are ignored and save returns an
     * empty list with the flag set.
     */
    private boolean isWholeHouse;

    /**
     * Flat list the adapter shows and the click handler indexes by position; houses carry node id
     * 0, floor groups 1 and rooms 2.
     */
    private List<HouseInfo> houses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_staff_add_house);

        existHouses = (List<HouseInfo>) getIntent().getSerializableExtra("houses");
        isWholeHouse = getIntent().getBooleanExtra("isWholeHouse", false);
        roomIds.clear();
        mContext = this;
        if (existHouses != null && !existHouses.isEmpty()) {
            for (HouseInfo info : existHouses) {
                // Only houses not assigned as a whole contribute room ids; whole houses are shown
                // by their checked state instead.
                if (info.getIsWholeHouse() == 0) {
                    for (RoomInfo ri : info.getRooms()) {
                        roomIds.add(ri.getRoomId());
                    }
                }
            }
        }

        // initView must run before loadHouseList, because the adapter it creates is notified when
        // the house list arrives.
        initTopBar();
        initView();
        loadHouseList();
    }


    private void initTopBar() {
        setTopBarTitle("房产房间");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        List<HouseInfo> houseList = new ArrayList<>();
        // In whole-house mode no houses are gathered, and the empty-selection check below is
        // skipped.
        if (!isWholeHouse) {
            for (BaseBean p : houses) {
                // Only top-level house nodes are considered; floor and room nodes in the same list
                // are skipped.
                if (p.getNodeId() != 0) {
                    continue;
                }
                HouseInfo info = (HouseInfo) p;
                if (info.isChecked()) {
                    info.setIsWholeHouse(1);
                    houseList.add(info);
                } else {
                    // houseCount is the number of selected rooms, so a house with none selected is
                    // left out of the result.
                    if (info.getHouseCount() > 0) {
                        info.setRooms(adapter.getSelRooms(info));
                        houseList.add(info);
                    }
                }
            }
            // Nothing selected: show a toast asking for a selection and keep the screen open.
            if (houseList.isEmpty()) {
                ToolUtils.Toast_S("请选择房产房间");
                return;
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isWholeHouse", isWholeHouse);
        bundle.putSerializable("houses", (Serializable) houseList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        iv_all_house = (ImageView) findViewById(R.id.iv_all_house);
        tv_label = (TextView) findViewById(R.id.tv_label);
        rv_houses = (RecyclerView) findViewById(R.id.rv_houses);

        initAdapter();
        updWholeHouseStatus();
    }

    private void initAdapter() {
        // Four-column grid, so up to four rooms share one row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // rooms take one cell, houses and floors take the whole row
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });
        rv_houses.setLayoutManager(manager);
        adapter = new StaffAddHouseAdapter(mContext, houses);
        rv_houses.setAdapter(adapter);
        adapter.setOnItemClickListener((view, viewHolder, position) -> {
            BaseBean b = houses.get(position);
            // Tapping a house does nothing if it is already checked whole or whole-house mode is
            // on; otherwise its rooms are loaded or toggled.
            if (b.getNodeId() == 0) {
                if (b.isChecked() || isWholeHouse) return;
                addRooms((HouseInfo) b, position);
            } else if (b.getNodeId() == 2) {
                b.setChecked(!b.isChecked());

                // Recount the parent house's selected rooms, because save relies on this count:
                // select two rooms and then clear one, and the count is 1, so the house is still
                // saved; clear both and it is 0, so the house is dropped.
                HouseInfo parent = (HouseInfo) adapter.findParentItem(position);
                parent.setHouseCount(adapter.getSelRooms(parent).size());

                adapter.notifyDataSetChanged();
                if (b.isChecked()) {
                    roomIds.add(((RoomInfo) b).getRoomId());
                } else {
                    roomIds.remove(((RoomInfo) b).getRoomId());
                }
            }
        });
    }

    private void updWholeHouseStatus() {
        // The checkbox icon and the label follow the flag, and the adapter is told the flag so it
        // can draw its rows to match.
        iv_all_house.setBackground(getResources().getDrawable(isWholeHouse ? R.drawable.ic_cb_checked : R.drawable.ic_cb_unchecked));
        tv_label.setVisibility(isWholeHouse ? View.VISIBLE : View.GONE);
        adapter.setWholeHouse(isWholeHouse);
    }

    private void loadHouseList() {
        showLoading();

        CommonApiUtils.getHouseList(mContext, (CommonApiUtils.CallBack<GetHouseList>) data -> {
            hideLoading();
            houses.clear();
            houses.addAll(data.getHouses());
            for (HouseInfo info : houses) {
                // Every loaded house starts as an unchecked top-level node before the earlier
                // choice is applied to it.
                info.setNodeId(0);
                info.setChecked(false);
                if (existHouses == null) {
                    continue;
                }
                for (HouseInfo h : existHouses) {
                    // Houses are matched by id: a house is checked only if it was assigned whole,
                    // and copying houseCount lets a partly assigned house pass the save test
                    // without being expanded.
                    if (info.getHouseId() == h.getHouseId()) {
                        info.setChecked(h.getIsWholeHouse() == 1 ? true : false);
                        info.setHouseCount(h.getHouseCount());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        });
    }


    private void addRooms(HouseInfo h, int prePos) {
        // For a house marked as expanded, the adapter toggles it and no request is sent.
        if (h.isExpend()) {
            adapter.onExpandOrHide(h, prePos);
            return;
        }
        showLoading();
        HouseApi.getInstance()
                .getHouseRooms(h.getHouseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_ROOMS") {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        HouseRoomsBean rsp = (HouseRoomsBean) response;
                        // The children must be built before the adapter expands them at the
                        // house's position.
                        groupList(rsp.getRooms(), h);
                        adapter.onExpandChildren(prePos);
                        hideLoading();
                    }
                });
    }

    /**
     * Turns fetched rooms into the house's children. For a centrally managed house the rooms go
     * under floor nodes, one per floor, in the order floors are first seen; for example, rooms on
     * floors 3, 3, 5 give floor 3 with two rooms and floor 5 with one. Other houses get a flat
     * room list.
     */
    private void groupList(List<RoomInfo> rooms, HouseInfo h) {
        List<RoomInfo> list = new ArrayList<>();
        Map<String, RoomInfo> groupMap = new LinkedHashMap<>();
        RoomInfo temp;
        for (RoomInfo p : rooms) {
            p.setNodeId(2);
            p.setHouseId(h.getHouseId());
            p.setHouseName(h.getHouseName());
            // Rooms already in roomIds come back checked, so earlier picks show up again.
            p.setChecked(roomIds.contains(p.getRoomId()));
            if (h.getManageType() == HouseApi.HOUSE_CONCENTRATE) {
                temp = groupMap.get("" + p.getFloor());
                if (temp == null) {
                    temp = new RoomInfo();
                    temp.setNodeId(1);
                    temp.setFloor(p.getFloor());
                    temp.setFloorName(p.getFloorName());
                    groupMap.put(p.getFloor() + "", temp);
                    list.add(temp);
                }
                temp.getChildren().add(p);
            } else {
                list.add(p);
            }
        }
        h.setChildren(list);
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (view.getId() == R.id.ll_all_house) {
            // The all-houses row toggles whole-house mode and refreshes its display.
            isWholeHouse = !isWholeHouse;
            updWholeHouseStatus();
        }
    }
}
