/*
 * Binds permission groups into list rows, each showing a group name above a flexbox of toggleable
 * chips, one per child permission. convert rebuilds the chips on every bind through
 * createSingleItem. Clicking a chip flips that child's check flag on the model object and mirrors
 * it as the label's activated state, so the selection lives in the data list rather than in the
 * views.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.PermissionInfo;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class GroupMemberAddAdapter extends CommonAdapter {

    private Context context;

    public GroupMemberAddAdapter(Context context, List mDatas, int itemLayout) {
        super(context, mDatas, itemLayout);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        PermissionInfo model = (PermissionInfo) t;
        holder.setText(R.id.tv_group_name, model.getName());
        FlexboxLayout fbInfos = (FlexboxLayout) holder.getView(R.id.fb_infos);
        // The layout is cleared before chips are appended, so a recycled view shows only this
        // item's chips.
        fbInfos.removeAllViews();
        for (final PermissionInfo info : model.getChildren()) {
            fbInfos.addView(createSingleItem(info));
        }
    }

    public View createSingleItem(final PermissionInfo info) {
        // Inflated with no parent, so layout attributes on the chip's root are not applied; the
        // flexbox supplies its own params when the chip is added.
        View view = LayoutInflater.from(context).inflate(R.layout.item_permission_check, null);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setActivated(info.isCheck());
        view.setTag(info);
        tvName.setText(info.getName());
        // The model is toggled first and then read back, so the label always matches the stored
        // flag, including after a later rebind.
        view.setOnClickListener(v -> {
            info.setCheck(!info.isCheck());
            tvName.setActivated(info.isCheck());
        });
        return view;
    }
}
