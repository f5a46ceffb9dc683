/*
 * Shows FilterBean labels in item_filter_house and marks checked entries by text colour and
 * background.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FilterBean;

import java.util.List;

public class FilterHouseAdapter extends BaseSelectAdapter {
    public FilterHouseAdapter(Context context, List mDatas) {
        super(context, mDatas, R.layout.item_filter_house);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FilterBean info = (FilterBean) item;
        holder.setText(R.id.tv_title, info.getLabel());
        // Each branch sets both text colour and background, so a recycled row switches fully.
        // Checked gives main_color on window_bg; unchecked gives text_color1 on white_color.
        if (info.isChecked()) {
            holder.setTextColor(R.id.tv_title, R.color.main_color);
            holder.setBackgroundRes(R.id.tv_title, R.color.window_bg);
        } else {
            holder.setTextColor(R.id.tv_title, R.color.text_color1);
            holder.setBackgroundRes(R.id.tv_title, R.color.white_color);
        }

    }
}
