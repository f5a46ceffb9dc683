/*
 * Shows equipment as a list of checkboxes, and getSelects returns the checked items after setting
 * a default price and count on them.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.RoomEquipment;

import java.util.ArrayList;
import java.util.List;

public class ConfigItemAdapter extends BaseSelectAdapter {
    private List<RoomEquipment> datas;

    public ConfigItemAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.datas = datas;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        RoomEquipment data = (RoomEquipment) item;
        helper.setText(R.id.cb_check, data.getEquipmentName());
        helper.setChecked(R.id.cb_check, data.isChecked());
        helper.setEnable(R.id.cb_check, data.isEnable());
        helper.setEnable(R.id.ll_item, data.isEnable());
    }

    @Override
    public List<RoomEquipment> getSelects() {
        List<RoomEquipment> sl = new ArrayList<>();
        for (RoomEquipment info : datas) {
            if (info.isChecked()) {
                List<Double> price = new ArrayList<>();
                price.add(0.00);
                info.setPrice(price);
                info.setCount(1);
                sl.add(info);
            }
        }
        return sl;
    }
}
