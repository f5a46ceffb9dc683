/*
 * Lets the user choose which rooms of a house, passed in as the "selectHouse" extra, are tied to a
 * contract, and returns the updated house as the activity result. onCreate reads the extras,
 * initView builds the grid, and loadData fetches the house's rooms; its success callback fills the
 * shared rooms list, re-checks earlier choices and sets up the buttons. selectType holds one of
 * three modes (none, all, whole). Item taps and the buttons switch it, and changeSelect draws it
 * into the buttons and the confirm label. saveSelectRooms writes roomId 0 for a whole-house pick,
 * or 1 plus the chosen list, then finishes with RESULT_OK.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.OwnerRSelAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.HouseRoomsBasicBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OwnerContractRoomActivity extends BaseActivity {
    /**
     * Mode values that selectType is compared against; only these three are ever assigned to it.
     */
    public static int selectAll = 1, selectWhole = 2, selectNone = 0;

    private Context context;

    private TextView tv_house_name, tv_all, tv_whole, tv_sure;
    private ImageView iv_information;
    private RecyclerView rv_rooms;

    private OwnerRSelAdapter adapter;
    private List<RoomInfo> rooms;
    /**
     * Starts as the rooms already chosen on the incoming house and is replaced by the adapter's
     * selection on save.
     */
    private List<RoomInfo> selectRooms;

    private int selectType;

    /**
     * Falls back to 0 when the extra is absent; it is handed to the adapter and to every
     * contractOther check.
     */
    private int leaseId;

    private HouseInfo selectHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_contract_room);

        context = this;

        // The extra must be present, since selectHouse is dereferenced on the very next line.
        selectHouse = (HouseInfo) getIntent().getSerializableExtra("selectHouse");
        selectRooms = selectHouse.getRooms();

        leaseId = getIntent().getIntExtra("leaseId", 0);

        setTopBarTitle(R.string.text_room_contract);
        initView();
        loadData();
    }

    private void initView() {
        rooms = new ArrayList<>();

        tv_house_name = findViewById(R.id.tv_house_name);

        tv_all = findViewById(R.id.tv_all);
        tv_whole = findViewById(R.id.tv_whole);
        iv_information = findViewById(R.id.iv_information);

        rv_rooms = findViewById(R.id.rv_rooms);

        tv_sure = findViewById(R.id.tv_sure);

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        // An item of view type 1 takes one of the four columns, and any other type fills a whole
        // row, so each floor header sits on its own row above its rooms.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });

        // The adapter gets the same rooms list, so clearing and refilling it and then notifying
        // redraws the grid.
        adapter = new OwnerRSelAdapter(context, rooms, leaseId);
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(adapter);

        adapter.setOnItemClickListener((view, holder, position) -> {
            RoomInfo info = rooms.get(position);
            // Disabled items ignore taps; setRoomStatus disables every entry in whole mode.
            if (!info.isEnable()) {
                return;
            }
            // groupList sets nodeId 1 on room entries only, so tapping a floor header toggles
            // nothing and just refreshes.
            if (info.getNodeId() == 1) {
                info.setChecked(!info.isChecked());
            }

            adapter.notifyDataSetChanged();
            // After a tap the mode is all if the adapter reports every node-one item checked, else
            // none, so a tap never enters whole mode.
            selectType = adapter.isSelectAllNodeOne() ? selectAll : selectNone;
            changeSelect();
        });

        tv_house_name.setText(selectHouse.getHouseName());
        // Whole mode is inferred from roomId 0 with a non-null room list, the same marker
        // saveSelectRooms writes. It is set before the load callback runs, which lets
        // setRoomStatus see it.
        selectType = selectHouse.getRoomId() == 0 && selectHouse.getRooms() != null ? selectWhole : selectNone;
    }

    private void loadData() {
        showLoading();
        OwnerApi.getInstance()
                .getHouseRoomsBasic(selectHouse.getHouseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        // The payload is parsed from the string form of t.
                        HouseRoomsBasicBean temp = HouseRoomsBasicBean.objectFromData(t.toString());

                        // The order matters: the grouped list is built, earlier checks are
                        // applied, and the grid is redrawn before the button state is derived from
                        // it.
                        rooms.clear();
                        groupList(temp.getRoomList(), temp.getManageType());
                        setRoomStatus();
                        adapter.notifyDataSetChanged();
                        // These checks get the server's plain room list, not the grouped list with
                        // headers.
                        setAllEnable(temp.getRoomList());
                        setWholeVisible(temp.getRoomList());
                        setSelectStatus();

                        hideLoading();
                    }
                });
    }

    // For concentrated houses, a floor header node is inserted before the first room of each floor.
    private void groupList(List<RoomInfo> items, int manageType) {
        // Keyed by floor so each floor gets one header, added where the floor first appears; for
        // floors 1,1,2 the list becomes header 1, room, room, header 2, room.
        Map<Object, RoomInfo> map = new LinkedHashMap<>();

        for (
                RoomInfo info : items) {
            info.setNodeId(1);
            info.setHouseId(selectHouse.getHouseId());
            info.setHouseName(selectHouse.getHouseName());
            info.setEnable(true);

            if (manageType == HouseApi.HOUSE_CONCENTRATE) {
                RoomInfo tempRN = map.get(info.getFloor());
                if (tempRN == null) {
                    tempRN = new RoomInfo();
                    tempRN.setFloor(info.getFloor());
                    tempRN.setFloorName(info.getFloorName());

                    map.put(info.getFloor(), tempRN);
                    rooms.add(tempRN);
                }
                rooms.add(info);
            } else {
                rooms.add(info);
            }
        }
    }

    /**
     * In whole mode every entry, headers included, is disabled and checked. Otherwise rooms whose
     * id matches an earlier choice are checked, and nothing is unchecked here.
     */
    private void setRoomStatus() {
        for (RoomInfo item : rooms) {
            if (selectType == selectWhole) {
                item.setEnable(false);
                item.setChecked(true);
            } else {
                if (selectRooms != null) {
                    for (RoomInfo selectRoom : selectRooms) {
                        if (item.getRoomId() == selectRoom.getRoomId()) {
                            item.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The all button is enabled when at least one room is not contracted to another lease; an
     * empty list leaves it disabled.
     */
    private void setAllEnable(List<RoomInfo> rooms) {
        boolean allEnable = false;
        for (RoomInfo info : rooms) {
            if (!info.contractOther(leaseId)) {
                allEnable = true;
                break;
            }
        }
        tv_all.setEnabled(allEnable);
    }

    /**
     * Despite its name, the flag is cleared when any room is contracted to another lease.
     */
    private void setWholeVisible(List<RoomInfo> rooms) {
        boolean allRoomContracted = true;
        for (RoomInfo info : rooms) {
            if (info.contractOther(leaseId)) {
                allRoomContracted = false;
                break;
            }
        }
        // The whole button and its info icon show only for a concentrated house with isWholeHouse
        // 1 and no room contracted to another lease.
        tv_whole.setVisibility(selectHouse.getManageType() != HouseApi.HOUSE_CONCENTRATE || !allRoomContracted || selectHouse.getIsWholeHouse() != 1 ? View.GONE : View.VISIBLE);
        iv_information.setVisibility(tv_whole.getVisibility());
    }

    private void setSelectStatus() {
        // Only promotes none to all, when the list is non-empty and fully checked; whole mode is
        // kept.
        if (selectType != selectWhole) {
            if (rooms.size() > 0) {
                if (adapter.isSelectAllNodeOne()) {
                    selectType = selectAll;
                }
            }
        }
        changeSelect();
    }

    @Override
    public void onItemClick(final View v) {
        super.onItemClick(v);
        // Repeated fast clicks are dropped.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_all: {
                // Leaving whole mode re-enables the items before they are checked, so they can be
                // tapped again.
                if (selectType == selectWhole) {
                    adapter.enableAll(true);
                }

                // Toggles between all and none; coming from whole always lands on all.
                if (selectType != selectAll) {
                    selectType = selectAll;
                } else {
                    selectType = selectNone;
                }

                adapter.checkAll((selectType == selectAll));
                changeSelect();
            }
            break;
            case R.id.tv_whole: {
                if (selectType != selectWhole) {
                    selectType = selectWhole;
                    adapter.enableAll(false);
                } else {
                    selectType = selectNone;
                    adapter.enableAll(true);
                }
                // Entering whole checks every item, and leaving it clears every check.
                adapter.checkAll((selectType == selectWhole));
                changeSelect();
            }
            break;
            case R.id.tv_sure: {
                saveSelectRooms();
            }
            break;

            case R.id.iv_information: {
                DialogUtils.ShowTipDialog(context, "签约整栋", "业主添加成功后，此房产下的房间不能再和其他业主关联。\n适用于承租整栋楼，后续需要重新装修划分房号的情况。");
            }
            break;
        }
    }

    private void saveSelectRooms() {
        selectRooms = adapter.getSelectedRooms();
        // An empty selection is refused unless whole mode is on.
        if (selectRooms.size() == 0 && selectType != selectWhole) {
            ToolUtils.Toast_S("请选择关联房产房间");
        } else {
            if (selectType == selectWhole) {
                // roomId 0 marks a whole-house pick; the rooms list on the house is left as it
                // was.
                selectHouse.setRoomId(0);
            } else {
                selectHouse.setRoomId(1);
                selectHouse.setRooms(selectRooms);
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectHouse", selectHouse);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only all mode shows the checked icon, and only whole mode changes the whole button label to
     * its cancel text.
     */
    private void changeSelect() {
        if (selectType == selectAll) {
            tv_all.setCompoundDrawables(getSelectDrawable(), null, null, null);
            tv_whole.setText("选择整栋");
            setBottomText();
        } else if (selectType == selectWhole) {
            tv_all.setCompoundDrawables(getUnSelectDrawable(), null, null, null);
            tv_whole.setText("取消选择整栋");
            setBottomText();
        } else {
            tv_all.setCompoundDrawables(getUnSelectDrawable(), null, null, null);
            tv_whole.setText("选择整栋");
            setBottomText();
        }
    }

    private void setBottomText() {
        String data;
        if (selectType == selectWhole) {
            data = "确定(已选整栋)";
        } else {
            // The count comes from the adapter's current selection, so it follows every tap.
            int size = adapter.getSelectedRooms().size();
            data = size == 0 ? "确定" : "确定(已选" + size + "个房间)";
        }
        SpannableString ss = new SpannableString(data);
        RelativeSizeSpan span = new RelativeSizeSpan(0.8f);
        // Shrinks to 80% everything after the first two characters, which is the bracketed count;
        // a two-character label gives an empty span.
        ss.setSpan(span, 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_sure.setText(ss);
    }

    private Drawable getSelectDrawable() {
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_cb_checked);
        // setCompoundDrawables draws with the drawable's own bounds, so without this it would not
        // appear at its natural size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    private Drawable getUnSelectDrawable() {
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_cb_unchecked);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
}
