/*
 * Shows KeyValueInfo room-status options as selectable text cells. It exposes each option's
 * checked flag as 0 or 1 by fixed list position. Two sets of getters read positions 0 to 3 under
 * different names, so the order of the list passed in decides what each getter means.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

public class FilterRoomStatusAdapter extends BaseSelectAdapter {

    public FilterRoomStatusAdapter(Context context, List<KeyValueInfo> mDatas) {
        super(context, mDatas, R.layout.item_room_filter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo info = (KeyValueInfo) item;
        TextView tv_title = (TextView) holder.getView(R.id.tv_room_name);
        tv_title.setText(info.value);
        tv_title.setSelected(info.isChecked());
    }

    /**
     * 脏房
     *
     * @return 0： false，1：true
     */
    public int getDirtyStatus() {
        // The index is read directly, so if the list is shorter than four, any getter for a
        // missing index throws IndexOutOfBoundsException.
        return mDatas.get(0).isChecked() ? 1 : 0;
    }

    /**
     * 装修
     */
    public int getRemodelStatus() {
        return mDatas.get(1).isChecked() ? 1 : 0;
    }

    /**
     * 未续费
     */
    public int getNoRenewStatus() {
        return mDatas.get(2).isChecked() ? 1 : 0;
    }

    /**
     * 未入住
     */
    public int getNoCheckinStatus() {
        return mDatas.get(3).isChecked() ? 1 : 0;
    }

    /**
     * Reads the same index as getDirtyStatus; the name only fits when the list puts that option
     * first.
     */
    public int getReserve() {
        return mDatas.get(0).isChecked() ? 1 : 0;
    }
    public int getRent() {
        return mDatas.get(1).isChecked() ? 1 : 0;
    }
    public int getDue() {
        return mDatas.get(2).isChecked() ? 1 : 0;
    }
    public int getUncollectedBill() {
        return mDatas.get(3).isChecked() ? 1 : 0;
    }

    /**
     * Returns the raw boolean for any position, unlike the 0-or-1 getters.
     */
    public boolean getCurrItemIsCheck(int position){
        return mDatas.get(position).isChecked();
    }

    /**
     * Clears one flag and redraws the whole list so that cell loses its selected state.
     */
    public void cancelCheckItem(int position){
        mDatas.get(position).setChecked(false);
        notifyDataSetChanged();
    }

}
