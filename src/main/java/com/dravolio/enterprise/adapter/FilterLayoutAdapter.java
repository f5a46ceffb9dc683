/*
 * Shows RoomLayoutInfo layout names as single-column filter cells in item_room_filter. Checked
 * entries are marked with the text view's selected state, which is reapplied on every bind so
 * recycled cells follow their item.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.RoomLayoutInfo;

import java.util.List;

/**
 * 筛选单列 选项
 *
 */
public class FilterLayoutAdapter extends BaseSelectAdapter {
    public FilterLayoutAdapter(Context context, List<RoomLayoutInfo> mDatas) {
        super(context, mDatas, R.layout.item_room_filter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        RoomLayoutInfo info = (RoomLayoutInfo) item;
        TextView tvTitle = (TextView) holder.getView(R.id.tv_room_name);
        tvTitle.setText(info.getLayoutName());
        tvTitle.setSelected(info.isChecked());
    }
}
