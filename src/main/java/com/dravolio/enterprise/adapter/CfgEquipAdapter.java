/*
 * Renders each room configuration as a card that lists its equipment as generated child views,
 * followed by the rooms it applies to.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.SettingUtils;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.RoomEquipment;

import java.util.List;

public class CfgEquipAdapter extends BaseQuickAdapter<RoomConfigInfo, BaseViewHolder> {
    private Context mContext = null;

    public CfgEquipAdapter(Context context, @Nullable List<RoomConfigInfo> data) {
        super(R.layout.item_cfg_equip, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomConfigInfo item) {
        LinearLayoutCompat ll_item = helper.getView(R.id.ll_item);
        // The container is emptied before it is filled, so a reused holder does not stack an
        // earlier item's equipment views on top of this item's.
        ll_item.removeAllViews();
        List<RoomEquipment> mData = item.getEquipments();
        // A null or empty equipment list leaves the container empty without failing.
        if (mData != null && mData.size() > 0) {
            for (RoomEquipment config : mData) {
                View view = SettingUtils.showEquipmentItem(mContext, config, false);
                ll_item.addView(view);
            }
        }
        helper.setText(R.id.tv_rooms, "应用房间:" + item.getApplyRooms());
    }
}
