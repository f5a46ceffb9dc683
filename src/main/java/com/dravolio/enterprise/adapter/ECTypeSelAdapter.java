/*
 * Shows each KeyValueInfo option of the sign type picker as a checkbox labelled with its value.
 * convert casts every item to KeyValueInfo, so the list must hold only that type.
 */
package com.dravolio.enterprise.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.KtBaseSelectAdapter;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

/**
 * 电子签收类型选择器适配器
 *
 */
public class ECTypeSelAdapter extends KtBaseSelectAdapter {
    public ECTypeSelAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo info = (KeyValueInfo) item;
        holder.setText(R.id.cb_check, info.value);
        AppCompatCheckBox cbType = holder.getView(R.id.cb_check);
        // The tick is reset from the model on every bind, so a recycled row never keeps the
        // previous item's state.
        cbType.setChecked(info.isChecked());
    }


}
