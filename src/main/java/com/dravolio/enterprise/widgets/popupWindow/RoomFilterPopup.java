/*
 * Builds a filter popup with four three-column grids: room status flags, room layouts, other flags
 * and a statistics mode. setLayout must run before setStatus, cleanStatus or any getter, because
 * it creates the option lists and adapters those methods use. setStatus restores a saved filter by
 * marking items in the lists. The getters read the current choice back through the adapters.
 * Confirming sends FILTER_COMPLETE to the listener and closes the popup, and the caller then reads
 * the getters. Reset only clears the checks.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterLayoutAdapter;
import com.dravolio.enterprise.adapter.FilterRoomStatusAdapter;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomFilterPopup extends BasePopViewCustom {
    private RecyclerView rv_room_status, rv_room_type, rv_room_others, rv_statistics;
    /**
     * Set through addItemClickListener. While it is null, tapping confirm neither notifies anyone
     * nor dismisses the popup.
     */
    public ItemClickListener itemClickListener;

    private TextView tv_reset, tv_sure;

    private Context mContext;
    /**
     * Action code handed to the listener. Only the confirm path assigns it.
     */
    private int type;
    public static final int FILTER_RESET = 0;//重置
    public static final int FILTER_COMPLETE = 1;//完成

    /**
     * setStatus marks items in the lists below directly, not through these adapters, so each list
     * must be the same instance its adapter was built with.
     */
    FilterRoomStatusAdapter roomStatusAdapter;
    List<RoomLayoutInfo> roomTypeList;
    FilterLayoutAdapter roomTypeAdapter;
    List<KeyValueInfo> roomStatusList;
    List<KeyValueInfo> roomOtherList;
    List<KeyValueInfo> roomStatisticsList;
    FilterRoomStatusAdapter roomOtherAdapter;
    FilterRoomStatusAdapter roomStatisticsAdapter;

    public RoomFilterPopup(Context context) {
        super(context);
        mContext = context;
        // The content layout is set before initView, so the views it looks up exist.
        setContentView(R.layout.pop_view_roomfilter);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        rv_room_status = findViewById(R.id.rv_room_status);
        rv_room_type = findViewById(R.id.rv_room_type);
        rv_room_others = findViewById(R.id.rv_room_others);
        rv_statistics = findViewById(R.id.rv_statistics);

        tv_reset = findViewById(R.id.tv_reset);
        tv_sure = findViewById(R.id.tv_sure);
        tv_reset.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);
    }

    /**
     * Each call rebuilds all four lists and adapters, which drops any earlier selection. The
     * layout list is copied, but the RoomLayoutInfo objects are shared with the caller, so checks
     * that setStatus makes also change the caller's objects.
     */
    public void setLayout(List<RoomLayoutInfo> list) {
        roomStatusList = new ArrayList<>();
        roomOtherList = new ArrayList<>();
        roomTypeList = new ArrayList<>();
        roomStatisticsList = new ArrayList<>();
        roomTypeList.addAll(list);
        // setStatus reads these entries by index: dirty is 0, remodel is 1, renew is 2 and no
        // check-in is 3. Reordering them breaks restoring a saved filter.
        roomStatusList.add(new KeyValueInfo(0, "打扫"));
        roomStatusList.add(new KeyValueInfo(1, "装修"));
        roomStatusList.add(new KeyValueInfo(2, "不续租"));
        roomStatusList.add(new KeyValueInfo(3, "禁租"));
        // setStatus maps reserve, rent, due and uncollected bill to indexes 0 through 3 of this
        // list.
        roomOtherList.add(new KeyValueInfo(0, "预定"));
        roomOtherList.add(new KeyValueInfo(1, "收租"));
        roomOtherList.add(new KeyValueInfo(2, "到期"));
        roomOtherList.add(new KeyValueInfo(3, "无账单"));
        // getByRoomCount looks only at whether index 0 is checked, and setStatus uses its
        // byRoomCount argument as an index into this two-item list.
        roomStatisticsList.add(new KeyValueInfo(0, "按间数"));
        roomStatisticsList.add(new KeyValueInfo(1, "按面积"));
        roomStatusAdapter = new FilterRoomStatusAdapter(mContext, roomStatusList);
        roomTypeAdapter = new FilterLayoutAdapter(mContext, roomTypeList);
        roomOtherAdapter = new FilterRoomStatusAdapter(mContext, roomOtherList);
        roomStatisticsAdapter = new FilterRoomStatusAdapter(mContext, roomStatisticsList);
        rv_room_status.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_room_type.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_room_others.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_statistics.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_room_status.setAdapter(roomStatusAdapter);
        rv_room_type.setAdapter(roomTypeAdapter);
        rv_room_others.setAdapter(roomOtherAdapter);
        rv_statistics.setAdapter(roomStatisticsAdapter);
        // Tapping a checked option cancels it, so the grid can end up with nothing selected. Any
        // other tap clears the whole grid before checking the tapped item, which keeps the choice
        // to one.
        roomStatusAdapter.setOnItemClickListener((view, holder, pos) -> {
            if (roomStatusAdapter.getCurrItemIsCheck(pos)) {
                roomStatusAdapter.cancelCheckItem(pos);
            } else {
                roomStatusAdapter.checkAll(false);
                roomStatusAdapter.checkSingle(pos);
            }
        });
        // Layout taps call checkSingle without the clear-all step the other three grids use.
        roomTypeAdapter.setOnItemClickListener((view, holder, pos) -> {
            roomTypeAdapter.checkSingle(pos);
        });
        roomOtherAdapter.setOnItemClickListener((view, holder, pos) -> {
            if (roomOtherAdapter.getCurrItemIsCheck(pos)) {
                roomOtherAdapter.cancelCheckItem(pos);
            } else {
                roomOtherAdapter.checkAll(false);
                roomOtherAdapter.checkSingle(pos);
            }
        });
        roomStatisticsAdapter.setOnItemClickListener((view, holder, pos) -> {
            if (roomStatisticsAdapter.getCurrItemIsCheck(pos)) {
                roomStatisticsAdapter.cancelCheckItem(pos);
            } else {
                roomStatisticsAdapter.checkAll(false);
                roomStatisticsAdapter.checkSingle(pos);
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap that follows the previous one too quickly is dropped.
            if (ToolUtils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_reset:
                    // Reset unchecks every grid but leaves the popup open and does not notify the
                    // listener.
                    cleanStatus();
                    break;
                case R.id.tv_sure:
                    type = FILTER_COMPLETE;
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(type);
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Collects the layout id of each layout the adapter reports as selected. The list is empty
     * when none is selected.
     */
    public List<Integer> getLayouts() {
        List<Integer> layouIds = new ArrayList<>();
        List<RoomLayoutInfo> list = roomTypeAdapter.getSelects();
        for (RoomLayoutInfo info : list) {
            layouIds.add(info.getLayoutId());
        }
        return layouIds;
    }

    public int getDirtyStatus() {
        return roomStatusAdapter.getDirtyStatus();
    }

    public int getRemodelStatus() {
        return roomStatusAdapter.getRemodelStatus();
    }

    public int getNoCheckinStatus() {
        return roomStatusAdapter.getNoCheckinStatus();
    }

    public int getNoRenewStatus() {
        return roomStatusAdapter.getNoRenewStatus();
    }

    public int getReserve() {
        return roomOtherAdapter.getReserve();
    }

    public int getRent() {
        return roomOtherAdapter.getRent();
    }

    public int getDue() {
        return roomOtherAdapter.getDue();
    }

    public int getUncollectedBill() {
        return roomOtherAdapter.getUncollectedBill();
    }

    /**
     * Returns 1 whenever index 0 is unchecked, including after a reset that left both items
     * unchecked. It returns 0 only when index 0 is checked.
     */
    public int getByRoomCount() {
        return !roomStatisticsAdapter.getCurrItemIsCheck(0) ? 1 : 0;
    }

    /**
     * Needs setLayout first and a non-null Layouts list. A flag equal to 1 checks its item; any
     * other value leaves the item as it is, so nothing is unchecked here.
     */
    public void setStatus(int dirty, int remodel, int noCheckIn, int renew, List<Integer> Layouts, int reserve, int rent, int due, int uncollectedBill, int byRoomCount) {
        if (dirty == 1) {
            roomStatusList.get(0).setChecked(true);
        }
        if (remodel == 1) {
            roomStatusList.get(1).setChecked(true);
        }
        if (renew == 1) {
            roomStatusList.get(2).setChecked(true);
        }
        if (noCheckIn == 1) {
            roomStatusList.get(3).setChecked(true);
        }
        if (Layouts.size() > 0) {
            for (RoomLayoutInfo info : roomTypeList) {
                for (Integer integer : Layouts) {
                    // A layout is checked when its id appears anywhere in Layouts. Ids with no
                    // matching layout are ignored.
                    if (info.getLayoutId() == integer) {
                        info.setChecked(true);
                    }
                }
            }
            roomTypeAdapter.notifyDataSetChanged();
        }

        if (reserve == 1) {
            roomOtherList.get(0).setChecked(true);
        }
        if (rent == 1) {
            roomOtherList.get(1).setChecked(true);
        }
        if (due == 1) {
            roomOtherList.get(2).setChecked(true);
        }
        if (uncollectedBill == 1) {
            roomOtherList.get(3).setChecked(true);
        }
        if (roomStatusAdapter != null && roomOtherAdapter != null) {
            roomOtherAdapter.notifyDataSetChanged();
        } else {
            dismiss();
        }
        // byRoomCount is used as an index, so only 0 or 1 is valid. For example, 1 checks index 1
        // and leaves index 0 unchecked, so getByRoomCount returns 1 again.
        roomStatisticsList.get(byRoomCount).setChecked(true);
        roomStatisticsAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every item in all four grids while keeping the same lists and adapters, so
     * setStatus and the getters still work afterwards.
     */
    public void cleanStatus() {
        roomStatusAdapter.checkAll(false);
        roomTypeAdapter.checkAll(false);
        roomOtherAdapter.checkAll(false);
        roomStatisticsAdapter.checkAll(false);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(int type);
    }
}
