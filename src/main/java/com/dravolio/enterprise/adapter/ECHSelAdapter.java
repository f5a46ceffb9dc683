/*
 * Binds an expandable list of SignObj rows for choosing who signs electronically, grouped by
 * house. View type 0 is a house header and type 1 is a signer row. The constructor registers one
 * layout per type. onBindViewHolder first lets ExpendAdapter do its own binding, then fills the
 * views for the row's type.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.SignObj;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.List;

/**
 * 电子签收房间分组选择适配器
 *
 */
public class ECHSelAdapter<T> extends ExpendAdapter {
    public ECHSelAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);
        this.mContext = mContext;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_ec_sign_obj);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SignObj info = (SignObj) getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, info.getHouseName());
                holder.setVisible(R.id.iv_han, false);
                // The prefix is 租客： when getIsOwner() is 0 and 业主： for any other value, followed
                // by the room count. For example, isOwner 0 with 3 rooms shows 租客：3.
                holder.setText(R.id.tv_count, (info.getIsOwner() == 0 ? "租客：" : "业主：") + (info.getRooms().size()));
                ImageView groupArrow = (ImageView) holder.getView(R.id.iv_group);
                // The arrow points up for an expanded group and down for a collapsed one.
                AnimatorUtils.rotateArrow(groupArrow, info.isExpend() ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
                break;
            case 1:
                holder.setText(R.id.tv_sign_name, info.getCustomerName());
                holder.setText(R.id.tv_sign_room, CommonUtils.getString(R.string.text_line, info.getHouseName(), info.getRoomName()));
                break;
            default:
        }
    }

}
