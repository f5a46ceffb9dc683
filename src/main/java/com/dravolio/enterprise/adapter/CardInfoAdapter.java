/*
 * Shows customer ID card entries, each with a checkbox marking the card whose customerType is 1
 * and a delete link, and both are usable only when isScan is true. A checkbox click clears
 * customerType on every other card and then toggles the clicked card. Checkbox and delete clicks
 * are both passed to the optional OpClickListener with the view id. addItem and romoveItem change
 * the list passed in and redraw.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.CustomerCardInfo;

import java.util.List;

public class CardInfoAdapter extends BaseSelectAdapter {

    private Context mContext = null;
    private List<CustomerCardInfo> mData = null;
    private OpClickListener opClickListener;
    /**
     * When this is false the checkbox appears only on the type-1 card and is disabled, and the
     * delete link is hidden.
     */
    private boolean isScan;

    public CardInfoAdapter(Context mContext, List<CustomerCardInfo> datas, boolean isScan) {
        super(mContext, datas, R.layout.item_id_card);
        this.mContext = mContext;
        this.mData = datas;
        this.isScan = isScan;
    }

    @Override
    public void convert(final BaseViewHolder helper, Object item) {
        CustomerCardInfo data = (CustomerCardInfo) item;
        // The birthday must split on hyphens into at least three parts; "1990-05-12" fills year
        // 1990, month 05 and day 12, and fewer parts throw ArrayIndexOutOfBoundsException.
        String[] date = data.getBrithday().split("-");

        helper.setText(R.id.tv_name, data.getCustomerName());
        // Gender 0 shows the woman label, and any other value shows the man label.
        helper.setText(R.id.tv_gender, data.getGender() == 0 ? R.string.text_identity_woman : R.string.text_identity_man);
        helper.setText(R.id.tv_nation, data.getNation());
        helper.setText(R.id.tv_year, date[0]);
        helper.setText(R.id.tv_month, date[1]);
        helper.setText(R.id.tv_day, date[2]);
        helper.setText(R.id.tv_address, data.getAddress());
        helper.setText(R.id.tv_identityCode, data.getCardNo());

        AppCompatCheckBox cb = (AppCompatCheckBox) helper.getView(R.id.cb_check);
        cb.setChecked(data.getCustomerType() == 1);
        TextView tvDelete = (TextView) helper.getView(R.id.tv_delete);
        helper.setVisible(R.id.cb_check, (isScan || data.getCustomerType() == 1));
        helper.setVisible(R.id.tv_delete, isScan);
        cb.setEnabled(isScan);
        cb.setOnClickListener(v -> {
            // Other cards are cleared before the toggle; with card A at type 1 and card B at type
            // 0, clicking B sets A to 0 and B to 1, and clicking B again leaves no card at type 1.
            cleanAllContact(data);
            int check = data.getCustomerType() == 1 ? 0 : 1;
            data.setCustomerType(check);
            if (opClickListener != null) {
                // The view id lets the listener tell a checkbox click from a delete click.
                opClickListener.clickListener(v.getId(), data);
            }
        });
        tvDelete.setOnClickListener(v -> {
            if (opClickListener != null) {
                opClickListener.clickListener(v.getId(), data);
            }
        });
    }

    private void cleanAllContact(CustomerCardInfo data) {
        for (CustomerCardInfo info : mData) {
            // Cards are matched by card number, so every entry needs a non-null number, and
            // entries sharing the clicked card's number keep their type.
            if (!info.getCardNo().equals(data.getCardNo())) {
                info.setCustomerType(0);
            }
        }
    }

    /**
     * Removes the entry by equals from the list given at construction, then redraws all rows.
     */
    public void romoveItem(CustomerCardInfo entity) {
        mData.remove(entity);
        notifyDataSetChanged();
    }

    public void addItem(CustomerCardInfo entity) {
        mData.add(entity);
        notifyDataSetChanged();
    }

    public void addOpClickListener(OpClickListener opClickListener) {
        this.opClickListener = opClickListener;
    }

    public interface OpClickListener {
        void clickListener(int res, CustomerCardInfo data);
    }
}
