/*
 * Shows KeyValueInfo options in item_filter_base_line with the value as the title. A checked
 * option gets main_color text and a visible iv_selected icon. An unchecked option gets text_color1
 * and a hidden icon.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

public class FilterKVAdapter<T> extends BaseSelectAdapter {
    public FilterKVAdapter(Context context, List mDatas) {
        super(context, mDatas, R.layout.item_filter_base_line);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo info = (KeyValueInfo) item;

        holder.setText(R.id.tv_title, info.value);
        if (info.isChecked()) {
            holder.setTextColor(R.id.tv_title, R.color.main_color);
        } else {
            holder.setTextColor(R.id.tv_title, R.color.text_color1);
        }
        // Visibility is reapplied on each bind, so a recycled row drops an earlier tick.
        holder.setVisible(R.id.iv_selected, info.isChecked());
    }
}
