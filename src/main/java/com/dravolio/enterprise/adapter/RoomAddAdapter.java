/*
 * Shows an expandable list of floors and their rooms for choosing rooms to add, built on
 * ExpendAdapter with view type 0 as a floor header and type 1 as a room cell. The same datas list
 * given to the base is kept here so methods can scan every row directly. checkContent toggles one
 * room and recomputes its floor's checkbox, updateRoomFloor renames every row on a floor, and
 * getSelectedRooms collects the checked rooms. Rows flagged as add buttons render as an add icon
 * and are skipped by the floor checkbox and by the selection result.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAddAdapter<T> extends ExpendAdapter {
    /**
     * This is the same list object passed to super. checkContent reads it at the index it
     * receives, and the scanning methods walk all of it, headers and rooms together.
     */
    private List<RoomConfigInfo> datas;

    public RoomAddAdapter(Context context, List list) {
        super(context, list);
        this.mContext = context;
        this.datas = list;
        addItemType(0, R.layout.item_floor_group);
        addItemType(1, R.layout.item_room_cfg);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemObject) {
        // The base convert runs before the type-specific binding below.
        super.convert(holder, itemObject);
        final RoomConfigInfo deposit = (RoomConfigInfo) itemObject;
        switch (holder.getItemViewType()) {
            case 0://楼层
                holder.setChecked(R.id.cb_check, deposit.isChecked());
                holder.setText(R.id.tv_title, deposit.getFloorName());
                holder.setOnClickListener(R.id.tv_title, v -> {
                    // Tapping the floor title opens a rename dialog prefilled with the current
                    // name. The confirmed text is stored on this header, copied to every row on
                    // the same floor, and then the header row is redrawn.
                    DialogUtils.showInputDialog(mContext, "修改楼层名称",
                            deposit.getFloorName(), "请输入新名称",
                            1, 10, (userName) -> {
                                deposit.setFloorName(userName.toString());
                                //更新楼层名称
                                updateRoomFloor(deposit);
                                // Only this header is redrawn here; room rows whose floor name
                                // changed pick it up when they next bind.
                                notifyItemChanged(holder.getLayoutPosition());
                            });
                });
                break;
            case 1://房间号
                holder.setText(R.id.tv_room_name, deposit.getRoomName());
                holder.setBackgroundRes(R.id.iv_check, deposit.isChecked() ? R.drawable.ic_white_selected : R.drawable.ic_white_unchecked);
                holder.setVisible(R.id.tv_room_name,!deposit.isAddBtn());
                holder.setVisible(R.id.iv_add,deposit.isAddBtn());
                holder.setVisible(R.id.iv_check,!deposit.isAddBtn());
                ConstraintLayout background = holder.getView(R.id.cl_view);
                // Add-button cells get the bordered shape background with no alpha change. Real
                // rooms get the selector, drawn opaque (255) when checked and at 127, about half,
                // when not.
                if (deposit.isAddBtn()) {
                    holder.setBackgroundRes(R.id.cl_view, R.drawable.bg_n_b_r5_line_shape);
                } else {
                    holder.setBackgroundRes(R.id.cl_view, R.drawable.bg_room_single_selector);
                    if (deposit.isChecked()) {
                        background.getBackground().setAlpha(255);
                    } else {
                        background.getBackground().setAlpha(127);
                    }
                }
                break;
        }
    }

    /**
     * 更新楼层名称
     */
    private void updateRoomFloor(RoomConfigInfo info) {
        // Rows are matched by floor number, so the header and every room row on that floor take
        // the new name.
        for (RoomConfigInfo configInfo : datas) {
            if (configInfo.getFloor() == info.getFloor()) {
                configInfo.setFloorName(info.getFloorName());
            }
        }

    }

    @Override
    public void checkContent(int index) {
        // The row at this index is cast to GetRoomInfo, so it must be that subtype and not only a
        // RoomConfigInfo.
        GetRoomInfo deposit = (GetRoomInfo) datas.get(index);
        boolean isSelect = deposit.isChecked();
        deposit.setChecked(!isSelect);
        // findParentItem comes from ExpendAdapter; the children of the group it returns decide the
        // floor checkbox.
        BaseBean baseBean = findParentItem(index);
        List<RoomConfigInfo> listBeanChildList = baseBean.getChildren();
        if (listBeanChildList != null && listBeanChildList.size() > 0) {
            // The floor is checked only when every child that is not an add button is checked. For
            // example, checked, checked and an add button give true, while one unchecked room
            // gives false. A null or empty child list leaves the floor unchanged.
            boolean isAllSelected = true;
            for (RoomConfigInfo baseBean1 : listBeanChildList) {
                if (!baseBean1.isChecked()&&!baseBean1.isAddBtn()) {
                    isAllSelected = false;
                    break;
                }
            }
            baseBean.setChecked(isAllSelected);
        }
        // All rows are redrawn, because both the toggled room and its floor header may have
        // changed.
        notifyDataSetChanged();
    }

    /**
     * 判断内是否有未选
     */
    public boolean isSelectAllNodeOne() {
        // Returns true when no node-1 row is unchecked, and true for an empty list. Add-button
        // rows are not excluded here, unlike in getSelectedRooms.
        boolean selectAll = true;
        for (RoomConfigInfo baseBean : datas) {
            if (!baseBean.isChecked() && baseBean.getNodeId() == 1) {
                selectAll = false;
                break;
            }
        }
        return selectAll;
    }

    public List<RoomConfigInfo> getSelectedRooms() {
        List<RoomConfigInfo> configInfos = new ArrayList<>();
        for (RoomConfigInfo baseBean : datas) {
            // Keeps checked node-1 rows that are not add buttons, in list order, in a new list.
            if (baseBean.isChecked() && baseBean.getNodeId() == 1&&!baseBean.isAddBtn()) {
                configInfos.add(baseBean);
            }
        }
        return configInfos;
    }

    public void enableAll(boolean isEnable) {
        // Sets the enable flag on every row without redrawing, so the adapter must be refreshed
        // separately to show it.
        for (BaseBean baseBean : datas) {
            baseBean.setEnable(isEnable);
        }
    }


}
