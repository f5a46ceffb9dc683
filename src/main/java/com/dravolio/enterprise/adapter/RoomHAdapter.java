/*
 * Renders a three-level list of houses, floors and rooms from RoomInfo rows on ExpendAdapter: type
 * 0 is a house header, type 1 a floor label and type 2 a room card. It overrides onBindViewHolder,
 * calls the base first, then reads the item at the same position from the base's getmDatas list.
 * The house header shows either a room count or a total area, chosen by isRoomCount, with the
 * count selected by currType. Room cards turn rental, bill, lease and status flags into badges and
 * a background state.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class RoomHAdapter<T> extends ExpendAdapter {
    /**
     * Passed to setCurrCount on every house header bind, which selects the value getCurrCount then
     * returns.
     */
    private int currType;
    /**
     * When true, headers show a room count; when false, they show area in ㎡.
     */
    private boolean isRoomCount;

    public RoomHAdapter(Context context, List<T> list, int type, boolean isRoomCount) {
        super(context, list);
        this.mContext = context;
        this.currType = type;
        this.isRoomCount = isRoomCount;
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_room_single);
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final RoomInfo deposit = (RoomInfo) super.getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0://组
                holder.setText(R.id.tv_group, deposit.getHouseStatisticsBean().getHouseName());
                ImageView ivGroup = holder.getView(R.id.iv_group);
                // The arrow is rotated to match the expanded state each time the header binds.
                AnimatorUtils.rotateArrow(ivGroup, deposit.isExpend() ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
                deposit.getHouseStatisticsBean().setCurrCount(currType);
                int count = deposit.getHouseStatisticsBean().getCurrCount();
                double area = deposit.getHouseStatisticsBean().getArea();
                holder.setText(R.id.tv_count, isRoomCount ? count + CommonUtils.getString(R.string.text_unit_room) : area + "㎡");
                // The colour follows the count even in area mode, so a house with a count of 0 is
                // greyed in both its name and its value.
                if (count==0){
                    holder.setTextColor(R.id.tv_count,R.color.text_color3);
                    holder.setTextColor(R.id.tv_group,R.color.text_color3);
                }else {
                    holder.setTextColor(R.id.tv_count,R.color.main_color);
                    holder.setTextColor(R.id.tv_group,R.color.text_color1);
                }
                break;
            case 1://子
                holder.setText(R.id.tv_group,deposit.getFloorName());
                break;
            case 2://底
                holder.setText(R.id.tv_room_name, deposit.getRoomName());
                // Vacant rooms (rental status 0) show the rent in place of a tenant name.
                if (deposit.getRentalStatus() == 0) {
                    holder.setText(R.id.tv_tenant_name,"租金："+StringUtils.double2Str(deposit.getRent()));
                } else {
                    holder.setText(R.id.tv_tenant_name, deposit.getCustomerName());
                }
                TextView tvRoomType = holder.getView(R.id.tv_room_type);
                // With layout id 0 only the area is shown. Otherwise the text is layout name, a
                // hyphen and the area, at alpha 0.7.
                if (deposit.getLayoutId() == 0) {
                    tvRoomType.setText(deposit.getArea() + "㎡");
                } else {
                    tvRoomType.setText(deposit.getLayoutName() + "-" + deposit.getArea() + "㎡");
                    holder.getView(R.id.tv_room_type).setAlpha(0.7f);
                }
                holder.setVisible(R.id.iv_dirty,deposit.getDirtyStatus() == 1);
                holder.setVisible(R.id.iv_remodel,deposit.getRemodelStatus() == 1);
                holder.setVisible(R.id.iv_nocheckin,deposit.getNoCheckinStatus() == 1);
                holder.setVisible(R.id.tv_room_reserve,deposit.getReserveStatus() == 1);
                holder.setVisible(R.id.tv_room_free,deposit.getRentalStatus() == 0);//空房

                holder.setVisible(R.id.tv_bill_collect,deposit.getBillStatus() == 1);
                holder.setVisible(R.id.tv_bill_due,deposit.getBillStatus() == 2);
                holder.setVisible(R.id.tv_lease_soon,deposit.getLeaseStatus() == 1);
                holder.setVisible(R.id.tv_lease_due,deposit.getLeaseStatus() == 2);
                holder.setVisible(R.id.iv_wechat,deposit.getWxBind() == 1);

                // The marker is shown only for an occupied room whose getUncollectedBill value is
                // 0.
                holder.setVisible(R.id.tv_un_collect_bill,deposit.getUncollectedBill()==0&&deposit.getRentalStatus()!=0);

                holder.setText(R.id.tv_room_free,"闲置"+deposit.getIdleDays()+"天");

                RelativeLayout re = holder.getView(R.id.cl_view);
                // Activation is reset first because the card view is recycled between rooms.
                re.setActivated(false);
                // Rooms meeting the marker's condition are drawn activated. Every other room is
                // drawn selected when vacant, with its background alpha set to 204, from the
                // integer sum 80*255/100.
                if (deposit.getUncollectedBill()==0&&deposit.getRentalStatus()!=0){
                    re.setActivated(deposit.getUncollectedBill()==0);//未缴账单
                }else {
                    re.setSelected(deposit.getRentalStatus() == 0);
                    re.getBackground().setAlpha(80*255/100);//0.8透明度
                }
                break;
        }

    }

    @Override
    protected boolean isEnabled(int viewType) {
        return super.isEnabled(viewType);
    }
}
