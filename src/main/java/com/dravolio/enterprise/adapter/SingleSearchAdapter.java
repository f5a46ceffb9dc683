/*
 * Binds search results into one of three row layouts: tenant leases, rooms, or owner leases. The
 * constructor maps five view types to layouts, and getItemViewType returns the constructor's
 * searchType for every position, so one adapter instance shows only one kind of item. convert
 * casts each item to the model that its type implies, so the data list must hold objects that
 * match searchType.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * Description: 单个搜索
 */
public class SingleSearchAdapter<T> extends ExpendAdapter{
    /**
     * Fixed view type for all rows; it must be 0 to 4 to match a registered layout.
     */
    private int searchType;
    public SingleSearchAdapter(Context context, List<T> datas,int searchType) {
        super(context, datas);
        this.mContext=context;
        this.searchType=searchType;
        // Types 0 and 1 share the tenant lease layout, and 3 and 4 share the owner lease layout,
        // so convert handles each pair in one case.
        addItemType(0, R.layout.item_lease);
        addItemType(1, R.layout.item_lease);
        addItemType(2, R.layout.item_search_room);
        addItemType(3, R.layout.item_owner_lease);
        addItemType(4, R.layout.item_owner_lease);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemData) {
        super.convert(holder, itemData);
        int viewType = holder.getItemViewType();
        switch (viewType){
            case 0://租客
            case 1:
                LeaseInfo leaseInfo= (LeaseInfo) itemData;
                // The round icon shows the first character of the customer name, which assumes the
                // name is non-empty.
                holder.setText(R.id.tv_icon,leaseInfo.getCustomerName().substring(0,1));
                holder.setText(R.id.tv_title,leaseInfo.getCustomerName());
                holder.setText(R.id.tv_date,leaseInfo.getLeaseDate());
                holder.setText(R.id.tv_content,leaseInfo.getRoomStr());
                holder.setVisible(R.id.iv_wx_bind,leaseInfo.getWxBind()==1);
                TextView tvState= (TextView) holder.getView(R.id.tv_status);
                tvState.setVisibility(View.VISIBLE);
                // The color is reset on every bind because a recycled row may still carry the
                // color set for a previous item.
                tvState.setTextColor(CommonUtils.getColor(R.color.text_color17));
                // Status priority: a lease end date wins, then overdue bills, then days past due;
                // with none of these the status is hidden. For example, dueDays of -3 with no end
                // date and no overdue bills shows 已到期3天.
                if(!StringUtils.isEmpty(leaseInfo.getThrowaLeaseDate())){
                    tvState.setText(leaseInfo.getThrowaLeaseDate());
                    tvState.setTextColor(CommonUtils.getColor(R.color.text_color2));
                }else if (leaseInfo.getOverdueBillCount()>0){
                    tvState.setText("有逾期账单");
                }else if(leaseInfo.getDueDays()<0){
                    tvState.setText("已到期"+Math.abs(leaseInfo.getDueDays())+"天");
                }else {
                    tvState.setVisibility(View.GONE);
                }
                // Only the last child gets fixed 80dp height with 10/5dp margins; other rows get
                // back the layout params the view was inflated with.
                View child=holder.getView(R.id.rl_child);
                // Saves the params the row was inflated with, keyed by the rl_child id, only on
                // first bind, so later last-child params never overwrite them.
                if(child.getTag(R.id.rl_child)==null){child.setTag(R.id.rl_child,child.getLayoutParams());}
                if(leaseInfo.isLastChild()){
                    RelativeLayout rlChild=(RelativeLayout) holder.getView(R.id.rl_child);
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext,80));
                    params.setMargins(ScreenUtils.dip2px(mContext,10),ScreenUtils.dip2px(mContext,5),ScreenUtils.dip2px(mContext,10),ScreenUtils.dip2px(mContext,5));
                    rlChild.setLayoutParams(params);
                }else {
                    child.setLayoutParams((ViewGroup.LayoutParams) child.getTag(R.id.rl_child));
                }
                break;
            case 2:
                RoomInfo roomInfo= (RoomInfo) itemData;
                holder.setText(R.id.tv_room,roomInfo.getHouseName()+"-"+roomInfo.getRoomName());
                // Rental status 0 means idle, shown in state_color3; any other value shows as
                // rented in text_color1.
                holder.setText(R.id.tv_status,roomInfo.getRentalStatus()==0?"闲置":"出租");
                holder.setTextColor(R.id.tv_status,roomInfo.getRentalStatus()==0? R.color.state_color3:R.color.text_color1);
                break;
            case 3://业主租约
            case 4:
                OwnerLease leaseOwn= (OwnerLease) itemData;
                holder.setText(R.id.tv_icon,leaseOwn.getName().substring(0,1));
                holder.setText(R.id.tv_title,leaseOwn.getName());
                // Active owner leases (status 0) show the lease period; others show the end date
                // after a label.
                holder.setText(R.id.tv_date,leaseOwn.getStatus()==0?leaseOwn.getLeaseDate():"退租日期:"+leaseOwn.getThrowaLeaseDate());
                holder.setText(R.id.tv_content, RoomUtils.getContractHouse(leaseOwn.getRooms()));
                holder.setText(R.id.tv_progress,leaseOwn.getBillPay()+"/"+leaseOwn.getBillCount());
                holder.setVisible(R.id.ll_progress,leaseOwn.getStatus()==0);
                ProgressBar progressBar=(ProgressBar) holder.getView(R.id.bar_progress);
                // The guard keeps a zero bill count from dividing; progress is the paid share
                // times 100, so 3 paid of 12 gives 25 when div returns 0.25.
                if(leaseOwn.getBillCount()!=0){
                    progressBar.setProgress((int) (AccountUtils.div(leaseOwn.getBillPay(), leaseOwn.getBillCount())*100));
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored, so every row uses the same type.
        return searchType;
    }
}
