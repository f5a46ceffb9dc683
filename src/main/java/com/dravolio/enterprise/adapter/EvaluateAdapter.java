/*
 * Renders each KeyValueInfo as a single text cell in item_room_filter, showing its value and
 * marking a checked option through the text view's selected state.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

public class EvaluateAdapter extends BaseSelectAdapter {
    public EvaluateAdapter(Context context, List<KeyValueInfo> mDatas) {
        super(context, mDatas, R.layout.item_room_filter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo info = (KeyValueInfo) item;
        TextView tvTitle = (TextView) holder.getView(R.id.tv_room_name);
        tvTitle.setText(info.value);
        // Selected state is reassigned on every bind, so a recycled cell always follows its
        // current item.
        tvTitle.setSelected(info.isChecked());
    }
}
