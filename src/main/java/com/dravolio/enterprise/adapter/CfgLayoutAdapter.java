/*
 * Shows each room configuration's layout name and area, followed by the rooms it applies to.
 */
package com.dravolio.enterprise.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.RoomConfigInfo;

import java.util.List;

public class CfgLayoutAdapter extends BaseQuickAdapter<RoomConfigInfo, BaseViewHolder> {
    public CfgLayoutAdapter(@Nullable List<RoomConfigInfo> data) {
        super(R.layout.item_cfg_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomConfigInfo item) {
        // The title is the layout name, a space, the area and the square-metre sign.
        helper.setText(R.id.tv_title, item.getLayoutName() + " " + item.getArea() + "㎡");
        helper.setText(R.id.tv_rooms, "应用房间:" + item.getApplyRooms());
    }
}
