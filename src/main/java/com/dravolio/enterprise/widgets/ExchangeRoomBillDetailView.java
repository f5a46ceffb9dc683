/*
 * Read-only summary of a room-exchange bill. A single setData call fills a title with the bill
 * total, a block of label/value rows from the bill's top map, and separate lists of expense and
 * income fee rows. The three constructors chain into the last one, which inflates the layout and
 * looks up the containers, so setData must be called after construction. Each setData call clears
 * and rebuilds every container, so it can be repeated with new data.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.setting.AttachBillInfo;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ExchangeRoomBillDetailView extends ConstraintLayout {

    TextView tv_change_room;
    LinearLayoutCompat ll_attach_top, ll_expend_fees, ll_income_fees;
    private Context context;

    public ExchangeRoomBillDetailView(Context context) {
        this(context, null);
    }

    public ExchangeRoomBillDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeRoomBillDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_exchange_room_bill_detail, this);
        tv_change_room = (TextView) findViewById(R.id.tv_change_room);
        ll_attach_top = (LinearLayoutCompat) findViewById(R.id.ll_attach_top);
        ll_expend_fees = (LinearLayoutCompat) findViewById(R.id.ll_expend_fees);
        ll_income_fees = (LinearLayoutCompat) findViewById(R.id.ll_income_fees);
    }

    /**
     * tempIds and offsetIds are not read here; they are handed unchanged to every fee row builder.
     * showRow only chooses the builder, for both expense and income fees: true uses
     * createBillFeeViewHide and false uses createBillFeeView.
     */
    public void setData(AttachBillInfo attachBillInfo, List<Integer> tempIds, List<Integer> offsetIds, boolean showRow) {
        tv_change_room.setText("换房结算 金额: " + StringUtils.double2Str(attachBillInfo.getTotalMoney()));
        ll_attach_top.removeAllViews();
        // Rows follow the iteration order of the map returned by getBillTop, and each entry
        // becomes one row with the key as its label and the value as its text.
        for (Map.Entry<String, String> entry : attachBillInfo.getBillTop().entrySet()) {
            ll_attach_top.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(),
                    R.color.text_color2, R.color.text_color2, 13, 32));
        }
        ll_expend_fees.removeAllViews();
        for (FeeInfo expend : attachBillInfo.getExpendFees()) {
            if (showRow) {
                ll_expend_fees.addView(BillUtils.createBillFeeViewHide(expend, context, tempIds, offsetIds));
            } else {
                ll_expend_fees.addView(BillUtils.createBillFeeView(expend, context, tempIds, offsetIds));
            }
        }
        ll_income_fees.removeAllViews();
        for (FeeInfo income : attachBillInfo.getIncomeFees()) {
            if (showRow) {
                ll_income_fees.addView(BillUtils.createBillFeeViewHide(income, context, tempIds, offsetIds));
            } else {
                ll_income_fees.addView(BillUtils.createBillFeeView(income, context, tempIds, offsetIds));
            }
        }

    }


}
