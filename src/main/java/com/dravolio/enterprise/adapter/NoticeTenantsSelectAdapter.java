/*
 * Shows notice tenants in an expandable list with a title layout for type 0 rows and an item
 * layout for every other type. Row binding is left to ExpendAdapter's convert.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.NoticeInfo;

import java.util.List;

public class NoticeTenantsSelectAdapter extends ExpendAdapter {
    private Context mContext;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout resource id is forwarded in the view-type argument, so the base's
        // onCreateViewHolder receives the chosen layout directly.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, R.layout.item_notice_group_select2_title);
        } else {
            return super.onCreateViewHolder(parent, R.layout.item_notice_group_select2);
        }
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        super.convert(holder, t);
        NoticeInfo model = (NoticeInfo) t;
    }

    public NoticeTenantsSelectAdapter(Context mContext, List<NoticeInfo> mGroups) {
        super(mContext, mGroups);
        this.mContext = mContext;
    }
}
