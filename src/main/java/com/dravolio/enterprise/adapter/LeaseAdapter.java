/*
 * Renders leases in an expandable list with two row types: type 0 is a group header with a house
 * name and a lease count, and type 1 is a lease row with customer, date, rooms, a bind icon and a
 * status label. The constructor registers one layout per type, and convert lets the base bind
 * first before filling the fields for the holder's view type. Last-child rows in a group get
 * different sizing from the rest.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class LeaseAdapter<T> extends ExpendAdapter {

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        super.convert(holder, t);
        LeaseInfo model = (LeaseInfo) t;
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, model.getHouseInfo().getHouseName());
                holder.setText(R.id.tv_count, model.getHouseInfo().getCount() + "个");
                break;
            case 1:
                // The avatar text is the first character of the customer name, so the name must be
                // non-empty here.
                holder.setText(R.id.tv_icon, model.getCustomerName().substring(0, 1));
                holder.setText(R.id.tv_title, model.getCustomerName());
                holder.setText(R.id.tv_date, model.getLeaseDate());
                holder.setText(R.id.tv_content, model.getRoomStr());
                holder.setVisible(R.id.iv_wx_bind, model.getWxBind() == 1);
                TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
                // Visibility and the default colour are reset on every bind because rows are
                // recycled; a row set to GONE or recoloured earlier would otherwise keep that
                // state.
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color17));
                // Checked in order: a non-empty throw-a-lease date wins, then any overdue bill,
                // then a negative due-day count. For example, getDueDays of -3 with no overdue
                // bills shows 已到期3天.
                if (!StringUtils.isEmpty(model.getThrowaLeaseDate())) {
                    tvStatus.setText(model.getThrowaLeaseDate());
                    tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color2));
                } else if (model.getOverdueBillCount() > 0) {
                    tvStatus.setText("有逾期账单");
                } else if (model.getDueDays() < 0) {
                    tvStatus.setText("已到期" + Math.abs(model.getDueDays()) + "天");
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
                // Only the last child of a group gets fixed 80dp height and 10/5dp margins; other
                // rows get back the layout params the view was inflated with.
                ConstraintLayout mRlChild = (ConstraintLayout) holder.getView(R.id.rl_child);
                // Stored only on the first bind of this view, so later binds never overwrite it
                // with params that a last-child bind installed.
                if (mRlChild.getTag(R.id.rl_child) == null) {
                    mRlChild.setTag(R.id.rl_child, mRlChild.getLayoutParams());
                }
                if (model.isLastChild()) {
                    ConstraintLayout.LayoutParams pars = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext, 80));
                    pars.setMargins(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 5), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 5));
                    mRlChild.setLayoutParams(pars);
                } else {
                    mRlChild.setLayoutParams((ViewGroup.LayoutParams) mRlChild.getTag(R.id.rl_child));
                }
                break;
        }
    }

    /**
     * Types 0 and 1 here must match the cases in convert; mContext is set so dip2px can convert dp
     * values.
     */
    public LeaseAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);
        this.mContext = mContext;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_lease);
    }
}
