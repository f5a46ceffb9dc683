/*
 * Binds a flat, expandable list of RoomInfo rows for picking rooms when adding a bill. Type 0 is a
 * house header with an arrow and a checkbox, type 1 a floor header, and type 2 a room row.
 * isShowCustomer is fixed at construction and decides whether room rows show the customer name and
 * disable idle rooms. A house checkbox tap is reported to the GroupClickListener only when it
 * turns the house on.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * 添加账单房间选择适配器
 * <p>
 * 展示列表和 选择列表的适配器 多选
 *
 */
public class FinanceAddSelHAdapter<T> extends ExpendAdapter {
    /**
     * When false, room rows show no customer details and each bound room has its customer id reset
     * to 0.
     */
    private boolean isShowCustomer;
    private GroupClickListener groupClickListener;
    public FinanceAddSelHAdapter(Context mContext, List<T> mDatas, boolean isShowCustomer) {
        super(mContext, mDatas);
        this.mContext = mContext;
        this.isShowCustomer = isShowCustomer;//是否显示客户名称
        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_reservation_room_single);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RoomInfo info = (RoomInfo) getmDatas().get(position);
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, info.getHouseName());
                ImageView i = (ImageView) holder.getView(R.id.iv_group);
                AnimatorUtils.rotateArrow(i, info.isExpend() ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
                i.setVisibility(View.VISIBLE);
                holder.setVisible(R.id.cb_group, true);
                holder.setChecked(R.id.cb_group, info.isChecked());
                // Unchecking never calls the listener. Checking needs a listener: with none
                // registered, the tap leaves the flag false, so the house cannot become checked
                // until addGroupClickListener has been called.
                holder.setOnClickListener(R.id.cb_group, v -> {
                    if(info.isChecked()){
                        info.setChecked(false);
                    }else{
                        if(groupClickListener != null){
                            info.setChecked(true);
                            groupClickListener.groupClick(info);
                        }
                    }
                });
                break;
            case 1:
                holder.setText(R.id.tv_group, info.getFloorName());
                break;
            case 2:
                holder.setText(R.id.tv_room_name, info.getRoomName());

                // A checked room clears its status text and turns the row background to the
                // pressed colour; an unchecked room gets the row's original background back.
                View item = holder.getView(R.id.ll_item);
                // The tag is written only on this view's first bind, before any highlight is
                // applied, so the saved drawable is the layout's own background.
                if (item.getTag(R.id.ll_item) == null) {
                    item.setTag(R.id.ll_item, new Drawable[]{item.getBackground()});
                }
                if(info.isChecked()){
                    // The status text is cleared here, but the isShowCustomer branch below sets it
                    // again, so it stays blank only when isShowCustomer is false.
                    holder.setText(R.id.tv_room_status, "");
                    holder.setBackgroundRes(R.id.ll_item, R.color.press_color2);   //设置选中状态时的背景色
                } else {
                    item.setBackground(((Drawable[]) item.getTag(R.id.ll_item))[0]);
                }
                if (isShowCustomer) {
                    // An occupied room shows its customer name. A room with an empty name shows 闲置
                    // and its row is disabled.
                    holder.setText(R.id.tv_room_status,
                            !StringUtils.isEmpty(info.getCustomerName()) ? info.getCustomerName() : "闲置");
                    holder.setEnable(R.id.ll_item, !StringUtils.isEmpty(info.getCustomerName()));
                } else {
                    // Without customer display, the room's customer id is forced to 0 on every
                    // bind, which changes the model object itself.
                    info.setCustomerId(0);
                }
                break;
            default:
        }
    }


    public interface GroupClickListener{
        void groupClick(RoomInfo info);
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void addGroupClickListener(GroupClickListener groupClickListener){
        this.groupClickListener = groupClickListener;
    }
}
