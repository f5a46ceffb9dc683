/*
 * Binds floor headers (type 0) and room rows (type 1) in onBindViewHolder rather than convert.
 * Headers fall back to the text_room_name string when the floor name is empty. Room rows show the
 * room, the current reading and its date.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * 抄表主页的列表adapter
 */
public class MeterReadingMAdapter<T> extends ExpendAdapter {

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The item is read by position after the base bind, so the list must hold MeterReadingInfo
        // for both row types.
        MeterReadingInfo model = (MeterReadingInfo) getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_floor, TextUtils.isEmpty(model.getFloorName()) ? CommonUtils.getString(R.string.text_room_name) : model.getFloorName());
                break;
            case 1:
                holder.setText(R.id.tv_room_name, model.getRoomName());
                holder.setText(R.id.tv_cur_meter, StringUtils.double2Str(model.getNowValue()));
                holder.setText(R.id.tv_date, model.getReadingDate());
                break;
        }
    }

    public MeterReadingMAdapter(Context context, List mDatas) {
        super(context, mDatas);
        addItemType(0, R.layout.item_meter_reading_main_group);
        addItemType(1, R.layout.item_meter_reading_main);
    }

    /**
     * Only room rows report enabled; floor headers return false.
     */
    @Override
    protected boolean isEnabled(int viewType) {
        return viewType == 1;
    }
}
