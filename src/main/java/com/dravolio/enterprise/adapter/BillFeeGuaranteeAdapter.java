/*
 * Lists fee items as checkboxes whose label states whether a guarantee minimum is charged, and
 * converts the checked state into each fee's noFloorAmount flag when asked.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;

import java.util.List;

public class BillFeeGuaranteeAdapter extends BaseSelectAdapter {
    private List<FeeInfo> datas;

    public BillFeeGuaranteeAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.datas = datas;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        FeeInfo data = (FeeInfo) item;
        // The label suffix follows isChecked: a checked item reads as charging the minimum, and an
        // unchecked item reads as not charging it.
        helper.setText(R.id.sc_check, data.getFeeName() + (data.isChecked() ? "(收取保底)" : "(不收保底)"));
        helper.setChecked(R.id.sc_check, data.isChecked());
        helper.setEnable(R.id.sc_check, data.isEnable());
        helper.setEnable(R.id.ll_item, data.isEnable());
    }

    /**
     * Writes noFloorAmount as 0 for checked items and 1 for unchecked ones into every item, then
     * returns the adapter's own list rather than a filtered copy.
     */
    public List<FeeInfo> getCeheckDatas() {
        for (FeeInfo item : datas) {
            item.setNoFloorAmount(item.isChecked() ? 0 : 1);
        }
        return datas;
    }
}
