/*
 * Binds one lease per row: the first character of the name as an icon, the name, a date, the
 * contracted rooms, and paid/total bill counts with a progress bar. Status 0 shows the lease date
 * and the progress block; any other status shows the move-out date and hides the progress block.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.AccountUtils;

import java.util.List;

public class OwnerLeaseAdapter extends CommonAdapter {

    public OwnerLeaseAdapter(Context mContext, List mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        OwnerLease ownerLease = (OwnerLease) object;
        List rooms = ownerLease.getRooms();
        // Throws if the name is empty, since substring(0, 1) needs at least one character.
        holder.setText(R.id.tv_icon, ownerLease.getName().substring(0, 1));
        holder.setText(R.id.tv_title, ownerLease.getName());
        holder.setText(R.id.tv_date, ownerLease.getStatus() ==  0 ? ownerLease.getLeaseDate() : "退租日期:" + ownerLease.getThrowaLeaseDate());
        holder.setText(R.id.tv_content, RoomUtils.getContractHouse(rooms));
        holder.setText(R.id.tv_progress, ownerLease.getBillPay() + "/" + ownerLease.getBillCount());
        holder.setVisible(R.id.ll_progress, ownerLease.getStatus() == 0);
        ProgressBar progressBar = holder.getView(R.id.bar_progress);
        // A bill count of zero leaves the bar as it is and avoids dividing by zero. Otherwise, for
        // example, 3 paid of 12 gives 0.25, so progress is 25.
        if (ownerLease.getBillCount() != 0) {
            progressBar.setProgress((int) (AccountUtils.div(ownerLease.getBillPay(), ownerLease.getBillCount()) * 100));
        }
    }
}
