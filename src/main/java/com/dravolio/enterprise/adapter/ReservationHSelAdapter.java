/*
 * Binds a three-level room picker for reserving or renting, reading every row as a RoomInfo by
 * position from the base list. It shows building headers with an expand arrow, floor headers and
 * room cells. A room cell is greyed and loses its click listener when the room is already reserved
 * (in reserve mode), or already rented or rented without check-in (otherwise). Other rooms get the
 * blue background and an empty status.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.List;

public class ReservationHSelAdapter<T> extends ExpendAdapter {

    /**
     * Decides which status flags block a room: the reserve status in reserve mode, and the rental
     * and no-check-in statuses otherwise.
     */
    private boolean isReserve;

    public ReservationHSelAdapter(Context mContext, List<T> mData, boolean isReserve) {
        super(mContext, mData);
        this.mContext = mContext;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_reservation_room_single);
        this.isReserve = isReserve;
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
                break;
            case 1: //文件夹
                holder.setText(R.id.tv_group, entity.getFloorName());
                break;
            case 2: //文件夹内容
                holder.setText(R.id.tv_room_name, entity.getRoomName());
                TextView tv_status = holder.getView(R.id.tv_room_status);
                LinearLayout linearLayout = holder.getView(R.id.ll_status);
                // The checks run in order, so in rent mode a room that is both rented and not
                // checked in shows the rented text.
                if (isReserve && entity.getReserveStatus() == 1) {
                    setEnabled(tv_status, linearLayout, R.string.text_reservation_status);
                } else if (!isReserve && entity.getRentalStatus() == 1) {
                    setEnabled(tv_status, linearLayout, R.string.text_rent_status);
                } else if (!isReserve && entity.getNoCheckinStatus() == 1) {
                    setEnabled(tv_status, linearLayout, R.string.text_rent_nocheckin_status);
                } else {
                    // Text and background are reset here, so a recycled cell does not keep a
                    // previous room's grey state.
                    holder.setText(R.id.tv_room_status, "");
                    holder.setBackgroundRes(R.id.ll_status, R.drawable.bg_room_status_blue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the status text and grey background, and clears any click listener on the status
     * layout, so a tap there runs no handler.
     */
    private void setEnabled(TextView tv_status, LinearLayout linearLayout, int res) {
        tv_status.setText(CommonUtils.getString(res));
        linearLayout.setBackgroundResource(R.drawable.bg_room_status_gray);
        linearLayout.setOnClickListener(null);
    }


}
