/*
 * Shows key-value pairs, using the value as the row text and the key as the row's image resource.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

public class DescAdapter extends CommonAdapter {

    public DescAdapter(Context context, List list) {
        super(context, list, R.layout.item_desc);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        KeyValueInfo data = (KeyValueInfo) item;
        helper.setText(R.id.tv_item_name, data.value);
        // The key is passed as a drawable resource id, so it must name a valid drawable.
        helper.setImageResource(R.id.iv_image, data.key);
    }
}
