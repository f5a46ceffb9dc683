/*
 * Shows one meter-reading row per item: room name, reading date, and the previous and current
 * values.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.MeterReadingInfo;

import java.util.List;

public class MeterReadingHAdapter<T> extends CommonAdapter {
    public MeterReadingHAdapter(Context context, List<T> mDatas) {
        super(context, mDatas, R.layout.item_meter_reading_progress);
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        MeterReadingInfo model = (MeterReadingInfo) t;
        holder.setText(R.id.tv_room_name, model.getRoomName());
        holder.setText(R.id.tv_date, model.getReadingDate());
        // Values are concatenated as raw numbers rather than formatted through double2Str as the
        // other meter adapters do.
        holder.setText(R.id.tv_pre_meter, "" + model.getLastValue());
        holder.setText(R.id.tv_cur_meter, "" + model.getNowValue());
    }
}
