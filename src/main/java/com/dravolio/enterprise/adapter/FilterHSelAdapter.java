/*
 * Binds a flat, expandable list of RoomInfo rows for choosing rooms grouped by house. Type 0 is a
 * house header with a checkbox, type 1 a floor header, and type 2 a room with a check icon.
 * Tapping a house checkbox flips that row's checked flag and reports the row to the registered
 * GroupClickListener. getChildSelects collects the checked entries with node id 2 from the list
 * passed to the constructor.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间分组选择适配器
 *
 */
public class FilterHSelAdapter<T extends BaseBean> extends ExpendAdapter {
    /**
     * The same list object passed to the constructor, kept typed as T so getChildSelects can call
     * isChecked and getNodeId.
     */
    List<T> mData;
    private GroupClickListener groupClickListener;

    public FilterHSelAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);
        this.mContext = mContext;
        this.mData = mDatas;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_owner_room_single);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RoomInfo info = (RoomInfo) getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, info.getHouseName());
                ImageView i = (ImageView) holder.getView(R.id.iv_group);
                i.setVisibility(View.VISIBLE);
                holder.setVisible(R.id.cb_group, true);
                holder.setChecked(R.id.cb_group, info.isChecked());
                // The flag flips before the listener runs, so the listener sees the new state.
                // With no listener registered, the flag still flips.
                holder.setOnClickListener(R.id.cb_group, (v) -> {
                    info.setChecked(!info.isChecked());
                    if (groupClickListener != null) {
                        groupClickListener.groupClick(info);
                    }
                });
                break;
            case 1:
                holder.setText(R.id.tv_group, info.getFloorName());
                break;
            case 2:
                holder.setText(R.id.tv_room_name, info.getRoomName());
                // Room rows show their checked flag as a selected or unchecked icon, reassigned on
                // every bind.
                holder.setBackgroundRes(R.id.iv_check, info.isChecked() ? R.drawable.ic_white_selected : R.drawable.ic_white_unchecked);
                break;
            default:
        }
    }


    @Override
    public List<T> getChildSelects() {
        List list = new ArrayList();
        for (T b : mData) {
            // Only entries with node id 2 are collected, so a checked entry with any other node id
            // is left out.
            if (b.isChecked() && b.getNodeId() == 2) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addGroupClickListener(FilterHSelAdapter.GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public interface GroupClickListener {
        void groupClick(RoomInfo info);
    }
}
