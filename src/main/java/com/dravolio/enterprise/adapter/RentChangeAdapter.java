/*
 * Binds rent-change records. Type 0 is a signing row that shows the rent in the change column.
 * Types 1 to 3 show the change amount in that column, with the new rent in brackets coloured by
 * the sign of the change. A row whose isApply is not 1 shows a delete button that reports its bill
 * period to the DelClickListener. Applied rows are dimmed to 0.8 alpha.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import androidx.cardview.widget.CardView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class RentChangeAdapter extends CommonAdapter {

    private DelClickListener delClickListener;
    /**
     * Labels looked up by getType: signing, rent rise, rent cut, renewal. A type above 3 throws
     * when the row is bound.
     */
    private String[] status = new String[]{"签约", "涨租", "降租", "续租"};

    public RentChangeAdapter(Context mContext, List mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        RentChange bean = (RentChange) object;
        String rentStr = StringUtils.double2Str(bean.getRent()) + "元";
        if (bean.getType() == 0) {
            holder.setTextColor(R.id.tv_rent_change, R.color.text_color1);
            holder.setText(R.id.tv_rent_change, rentStr);
        } else {
            // A change of 0 puts the rent in plain brackets. A positive change reads "rises to" in
            // state_color4, and a negative one reads "cut to" in state_color2; for example, a
            // change of 50 on rent 1050 gives a "rises to 1050" label.
            if (bean.getRentChange() == 0) {
                rentStr = "(" + rentStr + ")";
                holder.setTextColor(R.id.tv_rent_change, R.color.text_color1);
            } else if (bean.getRentChange() > 0) {
                rentStr = "(涨为" + rentStr + ")";
                holder.setTextColor(R.id.tv_rent_change, R.color.state_color4);
            } else {
                rentStr = "(降为" + rentStr + ")";
                holder.setTextColor(R.id.tv_rent_change, R.color.state_color2);
            }
            holder.setText(R.id.tv_rent_change, getRentChange(bean));
        }
        holder.setText(R.id.tv_status, status[bean.getType()]);
        holder.setText(R.id.tv_begin_date, bean.getBillPeriods() + "期账单 " + bean.getBeginDate());
        holder.setText(R.id.tv_rent, rentStr);
        holder.setVisible(R.id.tv_delete, bean.getIsApply() != 1);
        holder.setVisible(R.id.tv_curr, false);
        holder.setText(R.id.tv_begin_date_label, bean.getType() == 0 ? "签约日期" : "生效日期");
        holder.setText(R.id.tv_rent_change_label, bean.getType() == 0 ? "签约金额" : "调整金额");
        // Signing rows hide the current-rent view, so for type 0 the rent appears only in the
        // change column.
        holder.setVisible(R.id.tv_rent, bean.getType() != 0); //签约不显示现租
        CardView fl_rent = holder.getView(R.id.ll_status);
        if (bean.getIsApply() == 1) {
            fl_rent.setAlpha(0.8f);
        } else {
            fl_rent.setAlpha(1f);
        }
        // The lambda captures this row's bean and reads the listener at click time, so a listener
        // added after binding still gets the period.
        holder.setOnClickListener(R.id.tv_delete, view -> {
            if (delClickListener != null) {
                delClickListener.delClick(bean.getBillPeriods());
            }
        });
    }

    private String getRentChange(RentChange bean) {
        String rentChange;
        // A percentage change is shown with the amount it implies. v is the change as a fraction,
        // rent/(1+v) gives back the old rent, and multiplying by v gives the increase. Example:
        // rent 1100 with change 10 gives v 0.1, 1100/1.1 = 1000, times 0.1 = 100, shown as 10%
        // (100). The percent is shown without its sign. Fixed changes show the amount itself.
        if (bean.getIsScale() == 1) {
            double v = AccountUtils.div(bean.getRentChange(), 100);
            String rent = StringUtils.double2Str(AccountUtils.mul2(AccountUtils.div(bean.getRent(), 1 + v), v, 2));
            rentChange = Math.abs(bean.getRentChange()) + "%" + "(" + rent + "元" + ")";
        } else {
            rentChange = StringUtils.double2Str(bean.getRentChange()) + "元";
        }
        return rentChange;
    }

    public void addDelClickListener(DelClickListener delClickListener) {
        this.delClickListener = delClickListener;
    }

    public interface DelClickListener {
        void delClick(int periods);
    }
}
