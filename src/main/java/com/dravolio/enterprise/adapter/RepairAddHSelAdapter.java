/*
 * Binds a three-level room picker, reading every row as a RoomInfo from the base adapter's list by
 * position. Building headers (type 0) have an expand arrow and a check box, followed by floor
 * headers (type 1) and room cells (type 2). Checking a building header marks it and hands it to
 * the GroupClickListener, while unchecking only clears its flag. A checked room gets the
 * press_color2 background, and an unchecked room gets back the background its view had when first
 * bound. Each room cell shows its customer name, or nothing.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class RepairAddHSelAdapter<T> extends ExpendAdapter {

    private GroupClickListener groupClickListener;
    private boolean isShowCustomer;

    public RepairAddHSelAdapter(Context mContext, List<T> mData, boolean isShowCustomer) {
        super(mContext, mData);
        this.mContext = mContext;
        this.isShowCustomer = isShowCustomer;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_reservation_room_single);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final RoomInfo entity = (RoomInfo) super.getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0: //有下级的分组项
                holder.setText(R.id.tv_group, entity.getHouseName());
                ImageView imageView = holder.getView(R.id.iv_group);
                // The arrow is set to AnimationUp for an expanded building and AnimationDown
                // otherwise.
                AnimatorUtils.rotateArrow(imageView, entity.isExpend() ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
                imageView.setVisibility(View.VISIBLE);

                holder.setVisible(R.id.cb_group, true);
                holder.setChecked(R.id.cb_group, entity.isChecked());
                // Checking goes through the listener: with no listener set, tapping an unchecked
                // header leaves its flag false. Neither branch redraws the list.
                holder.setOnClickListener(R.id.cb_group, view -> {
                    if (entity.isChecked()) {
                        entity.setChecked(false);
                    } else {
                        if (groupClickListener != null) {
                            entity.setChecked(true);
                            groupClickListener.groupClick(entity);
                        }
                    }
                });
                break;
            case 1: //文件夹
                holder.setText(R.id.tv_group, entity.getFloorName());
                break;
            case 2: //文件夹内容
                holder.setText(R.id.tv_room_name, entity.getRoomName());
                String customerName = "";
                View statusView = holder.getView(R.id.ll_status);
                // The view's first background is stored once in a tag keyed by the same id. A
                // recycled cell that was painted press_color2 can then restore it.
                if (statusView.getTag(R.id.ll_status) == null) {
                    statusView.setTag(R.id.ll_status, new Drawable[]{statusView.getBackground()});
                }
                if (entity.isChecked()) {
                    holder.setText(R.id.tv_room_status, "");
                    holder.setBackgroundRes(R.id.ll_status, R.color.press_color2);
                } else {
                    statusView.setBackground(((Drawable[]) statusView.getTag(R.id.ll_status))[0]);
                }
                // Runs for checked rooms as well, so the status text always ends as the customer
                // name, or empty when there is none.
                holder.setText(R.id.tv_room_status, !StringUtils.isEmpty(entity.getCustomerName()) ? entity.getCustomerName() : customerName);
                break;
            default:
                break;
        }
    }

    public interface GroupClickListener {
        void groupClick(RoomInfo item);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void addGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

}
