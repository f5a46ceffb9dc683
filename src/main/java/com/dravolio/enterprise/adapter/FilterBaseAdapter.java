/*
 * Single-choice filter list of FilterBean labels in which a checked item gets main_color text and
 * a visible tick icon. setSelected marks the entries whose key matches the given bean's key, then
 * redraws the list.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.FilterBean;

import java.util.List;

public class FilterBaseAdapter extends CommonAdapter {
    public FilterBaseAdapter(Context context, List mDatas) {
        super(context, mDatas, R.layout.item_filter_base_line);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FilterBean info = (FilterBean) item;
        if (info.isChecked()) {
            holder.setTextColor(R.id.tv_title, R.color.main_color);
        } else {
            holder.setTextColor(R.id.tv_title, R.color.text_color2);
        }
        holder.setVisible(R.id.iv_selected, info.isChecked());
        holder.setText(R.id.tv_title, info.getLabel());
    }

    public void setSelected(FilterBean filterBean) {
        List<FilterBean> dates = getmDatas();
        for (FilterBean item : dates) {
            // Passing null unchecks every item. Otherwise each item whose getKey() == the given
            // key is checked and every other item is unchecked.
            item.setChecked(filterBean != null && item.getKey() == filterBean.getKey());
        }
        // A full refresh makes every visible row rebind with its new flag.
        notifyDataSetChanged();
    }
}
