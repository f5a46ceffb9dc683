/*
 * Binds each reservation record into the item_reservation_list row through the CommonAdapter base,
 * which supplies the holder and the item to convert. A row shows house and room name, customer,
 * phone, deposit and check-in date, plus a coloured status badge whose text and colour come from
 * either the reservation's status pair or its day-difference pair.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.util.List;

public class ReservationListAdapter<T> extends CommonAdapter {
    public ReservationListAdapter(Context context, List<ReserveInfo> list) {
        super(context, list, R.layout.item_reservation_list);
        this.mContext = context;
    }


    @Override
    public void convert(BaseViewHolder holder, Object itemObject) {
        // The base hands items over as Object, so any list entry that is not a ReserveInfo fails
        // at this cast with a ClassCastException.
        ReserveInfo deposit = (ReserveInfo) itemObject;
        final int reserveStatus = deposit.getReserveStatus();
        holder.setText(R.id.tv_name,StringUtils.formatStr(R.string.text_line,deposit.getHouseName(),deposit.getRoomName()));
        holder.setText(R.id.tv_reservation_name, deposit.getCustomerName());
        holder.setText(R.id.tv_phone_num, deposit.getPhone());

        holder.setText(R.id.tv_deposit, StringUtils.double2Str(deposit.getDeposit()));
        holder.setText(R.id.tv_reservation_date,StringUtils.formatStr(R.string
                .text_reservation_check_in_date1, deposit.getCheckInDate()));
        ShapeTextView tvStatus = holder.getView(R.id.tv_status);
        // Statuses above ReserveInfo.Already use the status pair, and Already or lower use the
        // day-difference pair. In each pair, value is the badge label and key is its solid fill
        // colour.
        if (reserveStatus > ReserveInfo.Already) {
            tvStatus.setText(deposit.getStatusValue().value);
            tvStatus.setSolidColor(deposit.getStatusValue().key);
        } else {
            tvStatus.setText(deposit.getDiffDayValue().value);
            tvStatus.setSolidColor(deposit.getDiffDayValue().key);
        }
    }

}
