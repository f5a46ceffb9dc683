/*
 * Two-pane filter popup: a list of houses on the left and a three-column grid of the chosen
 * house's rooms on the right. When confirm is pressed, it returns one house id and the checked
 * room ids through ItemClickListener. setFilterData must run before any other call, because it
 * builds one FilterRoomAdapter and one room list per house, in house-list order, and later code
 * indexes both by currHousePos. Checks live in the FilterBean objects, and a room tap or
 * select-all clears the other houses first, so the reported ids come from one house. showView
 * restores an earlier selection, and cleanFilterData resets to the first house with nothing
 * checked.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterHouseAdapter;
import com.dravolio.enterprise.adapter.FilterRoomAdapter;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单筛选弹窗（房源/房间）
 */
public class BillCollectFilterPopup extends BasePopViewCustom {

    public boolean isShowing = false;
    private Context mContext;

    private FilterData filterData;
    private RecyclerView rv_houses, rv_rooms;
    private TextView tv_reset, tv_sure, tv_room_num;
    private AppCompatCheckBox cb_all;

    private FilterHouseAdapter houseAdapter;
    private FilterRoomAdapter<FilterBean> rightAdapter;
    private FilterRoomAdapter<FilterBean> currRoomAdapter;

    private List<FilterBean> houses;
    private List<FilterBean> rooms;
    private List<FilterBean> currRooms = new ArrayList<>();
    /**
     * roomAdapters and roomsArr run parallel to the house list: entry i holds the adapter and the
     * room list of house i.
     */
    private List<FilterRoomAdapter> roomAdapters;
    private List<Integer> roomIds = new ArrayList<>(); // 已选房间的id
    private List<List<FilterBean>> roomsArr;// 数组，存放每个房源对应的房间对象
    /**
     * Starts at 0, so the first house is current before any tap.
     */
    private int currHousePos; // 当前选中房源的下标
    /**
     * -1 means no house; this value is what confirm reports.
     */
    private int houseId; // 选中的房源id
    /**
     * When a house is switched to, this is compared with currHousePos to decide whether the
     * select-all box is ticked.
     */
    private int curCheckAllPos = -1; // 记录全选时对应房源的下标


    public BillCollectFilterPopup(Context context) {
        super(context);
        mContext = context;
        houseId = -1;
        setContentView(R.layout.view_filter_bill_collect);
        initView();
    }

    public void initView() {
        rv_houses = findViewById(R.id.rv_houses);
        rv_rooms = findViewById(R.id.rv_rooms);
        tv_reset = findViewById(R.id.tv_reset);
        tv_sure = findViewById(R.id.tv_sure);
        rv_rooms = findViewById(R.id.rv_rooms);
        cb_all = findViewById(R.id.cb_all);
        tv_room_num = findViewById(R.id.tv_room_num);

        rv_houses.setLayoutManager(new LinearLayoutManager(mContext));
        RecycleViewDivider divider = new RecycleViewDivider(mContext, false);
        divider.showLastLine(true);
        rv_houses.addItemDecoration(divider);
        rv_rooms.setLayoutManager(new GridLayoutManager(mContext, 3));

        tv_reset.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        cb_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.cb_all) {
            boolean isChecked = cb_all.isChecked(); // 全选状态
            cb_all.setChecked(isChecked);
            // Ticking select-all makes the current house the reported one. Unticking reports -1
            // even though the house stays highlighted.
            houseId = isChecked ? houses.get(currHousePos).getKey() : -1;
            selectAll(isChecked);
        } else if (vId == R.id.tv_reset) {
            cleanFilterData();
        } else if (vId == R.id.tv_sure) { // 确认筛选后回调 房源id 已选房间的id集合
            // The listener gets the roomIds field itself, so a later reset or selection changes
            // that same list. Without a listener the popup stays open.
            if (itemClickListener != null) {
                itemClickListener.itemClick(houseId, roomIds);
                dismiss();
            }
        }
    }

    public void setFilterData(FilterData filterData) {
        this.filterData = filterData;
        roomAdapters = new ArrayList<>();
        roomsArr = new ArrayList<>();
        // setRooms fills every per-house adapter before setRoomAdapter reads the one at
        // currHousePos.
        for (FilterBean bean : filterData.getFilterinfo()) {
            setRooms(bean);
        }
        setHouseAdapter();
        setRoomAdapter();
    }

    // 房源数据适配器
    private void setHouseAdapter() {
        houses = filterData.getFilterinfo();
        houseAdapter = new FilterHouseAdapter(mContext, houses);
        // Switching house swaps in that house's own adapter. Checks made in other houses stay in
        // their beans until a room tap or select-all clears them.
        houseAdapter.setOnItemClickListener((view, holder, position) -> {
            currHousePos = position;
            houseAdapter.checkAll(false);
            houseAdapter.checkSingle(position);
            setRoomAdapter();
            // The box is ticked only if this house is the one recorded when all its rooms were
            // last checked.
            cb_all.setChecked(curCheckAllPos == currHousePos);
        });
        rv_houses.setAdapter(houseAdapter);
    }

    // 房间数据适配器
    private void setRoomAdapter() {
        getRooms();
        // A fresh listener is attached each time this runs. It reads currHousePos and
        // currRoomAdapter when clicked, not when attached.
        currRoomAdapter.setOnItemClickListener((view, holder, position) -> {
            FilterBean b = currRooms.get(position);
            houseId = houses.get(currHousePos).getKey();
            // For example, tapping a room in house 1 after checking rooms in house 0 unchecks
            // house 0's rooms before the toggle.
            cleanSelectRooms(); // 清空其他选项
            b.setChecked(!b.isChecked()); // 点击改变选中状态
            currRoomAdapter.notifyDataSetChanged();
            cb_all.setChecked(currRoomAdapter.isSelectAll());
            // Example: with house 2 current and all four of its rooms now checked, this becomes 2;
            // unchecking one sets it back to -1.
            curCheckAllPos = currRoomAdapter.isSelectAll() ? currHousePos : -1;
            tv_room_num.setText(StringUtils.formatStr(R.string.text_select_count, currRoomAdapter.getSelects().size()));
            getRoomIds(); // 获取已选择的房间对应的id
        });
        currRoomAdapter.notifyDataSetChanged();
    }

    // 存放每个房源的房间数据
    private void setRooms(FilterBean bean) {
        // The unchecked cast assumes each house's value holds its rooms as FilterBean objects.
        rooms = (List<FilterBean>) bean.getValue();
        rightAdapter = new FilterRoomAdapter<>(mContext, rooms);
        roomAdapters.add(rightAdapter);
        roomsArr.add(rooms);
    }

    // 获取当前房源对应的房间 赋值给 适配器
    private void getRooms() {
        // currRooms is a new list but holds the same FilterBean objects, so checks set through it
        // show in the adapter.
        currRooms.clear();
        currRooms.addAll(roomsArr.get(currHousePos)); // 当前房源对应的 房间数据
        currRoomAdapter = roomAdapters.get(currHousePos); // 当前房间数据的适配器
        rv_rooms.setAdapter(currRoomAdapter);
    }

    // 选中上次搜索的房源和房间
    public void showView(int houseId, List<Integer> roomIds) {
        // Every house's checks are cleared first, so only the ids passed in end up checked.
        this.roomIds.clear();
        houseAdapter.checkAll(false);
        // Every house's room adapter is cleared here, so no stale checks remain.
        for (int i = 0; i < roomAdapters.size(); i++) {
            roomAdapters.get(i).checkAll(false);
        }
        if (houseId != -1) {
            // If houseId matches no key, currHousePos keeps its previous value.
            for (int i = 0; i < houses.size(); i++) {
                if (houseId == houses.get(i).getKey()) {
                    currHousePos = i;
                    break;
                }
            }
        } else {
            currHousePos = 0;
        }
        this.houseId = houseId;
        houseAdapter.checkSingle(currHousePos);
        setRoomAdapter();

        // Matching runs only against the current house's rooms. For example, with room ids {4, 9}
        // and a house holding rooms with keys 4 and 7, only room 4 gets checked.
        if (roomIds.size() > 0) {
            for (FilterBean bean : currRooms) {
                for (Integer roomId : roomIds) {
                    if (bean.getKey() == roomId) bean.setChecked(true);
                }
            }
        }
        this.roomIds.addAll(roomIds);

        // If the restored house has three rooms and all three ids were passed, select-all is
        // ticked and the count shows 3.
        boolean isSelectAll = currRoomAdapter.isSelectAll();
        if (isSelectAll) curCheckAllPos = currHousePos;
        cb_all.setChecked(isSelectAll);
        tv_room_num.setText(StringUtils.formatStr(R.string.text_select_count, currRoomAdapter.getSelects().size()));
        currRoomAdapter.notifyDataSetChanged();
    }

    // 清空其他的选中状态
    private void cleanSelectRooms() {
        for (int i = 0; i < roomAdapters.size(); i++) {
            // The current house is skipped so that its own toggle or select-all can follow.
            if (i != currHousePos) {
                roomAdapters.get(i).checkAll(false);
            }
        }
    }

    // 获取已选择的房间的 对应id 集合
    private void getRoomIds() {
        // Rebuilt from scratch from the current adapter's checked beans, so it never keeps ids
        // from another house.
        roomIds.clear();
        List<FilterBean> selects = currRoomAdapter.getSelects();
        if (currRoomAdapter.getSelects().size() > 0) {
            for (FilterBean select : selects) {
                roomIds.add(select.getKey());
            }
        }
    }

    // 全选
    private void selectAll(boolean isChecked) {
        // Other houses are cleared first, so select-all leaves checks in this house only.
        cleanSelectRooms();
        curCheckAllPos = isChecked ? currHousePos : -1;
        currRoomAdapter.checkAll(isChecked);
        tv_room_num.setText(StringUtils.formatStr(R.string.text_select_count, currRoomAdapter.getSelects().size()));
        getRoomIds(); // 获取已选择的房间对应的id
    }

    // 重置
    public void cleanFilterData() {
        currHousePos = 0;
        houseAdapter.checkAll(false);
        houseAdapter.checkSingle(currHousePos);
        // getRooms swaps back to the first house's adapter before every adapter is unticked below.
        getRooms();
        for (int i = 0; i < roomAdapters.size(); i++) {
            roomAdapters.get(i).checkAll(false);
        }
        cb_all.setChecked(false);
        tv_room_num.setText(StringUtils.formatStr(R.string.text_select_count, 0));
        curCheckAllPos = -1;
        // After a reset, confirm would report house -1 and an empty id list.
        houseId = -1;
        roomIds.clear();
    }

    public ItemClickListener itemClickListener;

    // 接口 返回房源id 已选房间id
    public interface ItemClickListener {
        void itemClick(int houseId, List<Integer> roomIds);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void addItemClickListener(ItemClickListener itemOnClickListener) {
        itemClickListener = itemOnClickListener;
    }
}
