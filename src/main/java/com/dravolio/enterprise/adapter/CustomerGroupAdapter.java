/*
 * Binds customer group rows showing a label and a checkbox, each at a fixed 48dp height with a
 * bottom margin chosen by group type. cleanCustomer clears the check on groups of type 0 to 3,
 * keeps the state of higher types and then redraws.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.CustomerGroupInfo;
import com.dravolio.enterprise.utils.ScreenUtils;

import java.util.List;

public class CustomerGroupAdapter extends BaseSelectAdapter {
    private Context mContext = null;
    private List<CustomerGroupInfo> lists;

    public CustomerGroupAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
        this.lists = datas;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        CustomerGroupInfo data = (CustomerGroupInfo) item;
        helper.setText(R.id.tv_title, data.getLable());
        helper.setChecked(R.id.cb_check, data.isChecked());
        LinearLayout ll = (LinearLayout) helper.getView(R.id.ll_item);
        // New layout params are built on every bind, so each row's height and margin come only
        // from its current item; 48dp is converted to pixels for this screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext, 48));
        int margins = ScreenUtils.dip2px(mContext, 1);

        // group type 3 gets a wider bottom gap
        if (data.getGroupType() == 3) {
            params.setMargins(0, 0, 0, ScreenUtils.dip2px(mContext, 10));
        } else {
            params.setMargins(0, 0, 0, margins);
        }
        ll.setLayoutParams(params);
    }

    /**
     * Groups with type 0 to 3 are unchecked, and groups of type 4 or higher keep their state; for
     * example, checked types 2 and 5 leave only type 5 checked.
     */
    public void cleanCustomer() {
        for (CustomerGroupInfo info : lists) {
            if (info.getGroupType() < 4) {
                info.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

}
