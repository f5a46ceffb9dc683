/*
 * Lets the user pick a house, and then its rooms, for an owner contract and sends the chosen rooms
 * back to the caller. It reads the current "rooms" and "leaseId" from the intent and builds
 * selectHouse from the first room. It then loads all houses from OwnerApi and marks each one
 * checked or flagged. Houses flagged by contractOther(leaseId) are labelled as signed to another
 * owner and ignore taps. Tapping any other house opens OwnerContractRoomActivity. When that screen
 * returns a result, the rooms list is rebuilt from the chosen house and returned with RESULT_OK.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.house.GetHouseList;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OwnerContractHouseActivity extends BaseActivity {
    private Context context;
    private EmptyRecyclerView rv_houses;
    private EmptyStatusView view_empty;
    private CommonAdapter adapter = null;
    /**
     * The adapter holds this same list instance. loadData clears and refills it in place, so it
     * must not be reassigned.
     */
    private List<HouseInfo> houses;
    private List<RoomInfo> rooms;
    private HouseInfo selectHouse;
    private int leaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_contract_house);
        context = this;
        // The caller's rooms list. It is cleared and refilled in onActivityResult and then sent
        // back.
        rooms = (List<RoomInfo>)getIntent().getSerializableExtra("rooms");
        leaseId = getIntent().getIntExtra("leaseId", 0);
        setTopBarTitle(R.string.text_room_contract);
        initView();
        // Must run before loadData, because the success handler and the item click compare house
        // ids against selectHouse.
        setSelectHouse();
        loadData();
    }

    private void initView() {
        houses = new ArrayList<>();
        rv_houses = findViewById(R.id.rv_houses);
        view_empty = findViewById(R.id.view_empty);
        initAdapter();
        rv_houses.setLayoutManager(new LinearLayoutManager(context));
        rv_houses.setAdapter(adapter);
        rv_houses.setEmptyView(view_empty);
    }

    private void initAdapter() {
        adapter = new CommonAdapter(context, houses, R.layout.item_expend_group) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                HouseInfo house = (HouseInfo) o;
                TextView tv_house = holder.getView(R.id.tv_group);
                tv_house.setText(house.getHouseName());
                // Checked takes priority over the flag, so a checked house uses the main colour
                // even when it is also flagged.
                if (house.isChecked()) {
                    tv_house.setTextColor(CommonUtils.getColor(R.color.main_color));
                } else if (house.isEnable()) {
                    tv_house.setTextColor(CommonUtils.getColor(R.color.text_color3));
                } else {
                    tv_house.setTextColor(CommonUtils.getColor(R.color.text_color1));
                }
                holder.setText(R.id.tv_count, "已签约其他业主");
                holder.setTextColor(R.id.tv_count, R.color.text_color3);
                holder.setVisible(R.id.tv_count, house.isEnable());
                holder.setBackgroundRes(R.id.iv_group, R.drawable.ic_right_arrow);
                holder.setBackgroundRes(R.id.ll_group, house.isEnable() ? R.color.white_color : R.drawable.ripple_item_write);
            }
        };
        // Only unflagged houses react to a tap. Flagged ones fall through and nothing happens.
        adapter.setOnItemClickListener((view, holder, position) -> {
            HouseInfo house = houses.get(position);
            if (!house.isEnable()) {
                Intent intent = new Intent(context, OwnerContractRoomActivity.class);
                Bundle bundle = new Bundle();
                // When the tapped house is the current one, selectHouse is passed with its room
                // list, so the room screen starts from the earlier choice. Otherwise the plain
                // house from the list is passed.
                if (house.getHouseId() == selectHouse.getHouseId()) {
                    bundle.putSerializable("selectHouse", selectHouse);
                } else {
                    bundle.putSerializable("selectHouse", house);
                }
                bundle.putInt("leaseId", leaseId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });

    }

    private void setSelectHouse() {
        selectHouse = new HouseInfo();
        // With an empty rooms list, selectHouse keeps the default values of a new HouseInfo.
        if (rooms.size() > 0) {
            RoomInfo room = rooms.get(0);
            selectHouse.setHouseId(room.getHouseId());
            selectHouse.setHouseName(room.getHouseName());
            selectHouse.setRoomId(room.getRoomId());
            selectHouse.setRooms(rooms);
        }
    }

    private void loadData() {
        showLoading();
        OwnerApi.getInstance().getHouseList()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(context) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        houses.clear();
                        GetHouseList houseList = GetHouseList.objectFromData(o.toString());
                        List<HouseInfo> hs = houseList.getData();
                        for (HouseInfo house : hs) {
                            // Exactly the house whose id equals selectHouse's id is marked
                            // checked.
                            house.setChecked(house.getHouseId() == selectHouse.getHouseId());
                            // A house is flagged when contractOther returns true for this leaseId.
                            // The flag drives both the label and whether taps do anything.
                            house.setEnable(house.contractOther(leaseId));
                            houses.add(house);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in the item click.
        if (resultCode == RESULT_OK && requestCode == 0) {
            selectHouse = (HouseInfo) data.getSerializableExtra("selectHouse");
            rooms.clear();
            // A roomId of 0 stands for the whole house, so a single RoomInfo carrying only the
            // house id and name is returned. Otherwise the selected rooms are copied over.
            if (selectHouse.getRoomId() == 0) {
                RoomInfo room = new RoomInfo();
                room.setHouseId(selectHouse.getHouseId());
                room.setHouseName(selectHouse.getHouseName());
                rooms.add(room);
            } else {
                rooms.addAll(selectHouse.getRooms());
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The cast lets the List be stored with putSerializable; the caller reads it back
            // under "rooms".
            bundle.putSerializable("rooms", (Serializable)rooms);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

}
