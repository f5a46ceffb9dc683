/*
 * Shows each room device with its names, fee and brand, plus a row of tappable action labels built
 * at bind time from the device's action list, using BaseQuickAdapter. A tap on any label goes to
 * the single registered ItemClickListener with the row's current position and that action. With no
 * listener set, taps do nothing.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.room.RoomDevice;
import com.dravolio.enterprise.model.sd.SDAction;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;

import java.util.List;

public class RoomDeviceAdapter extends BaseQuickAdapter<RoomDevice, BaseViewHolder> {

    /**
     * addItemClickListener replaces this field rather than adding to it, so only one listener is
     * active.
     */
    public ItemClickListener itemClickListener;
    Context mContext;
    /**
     * Gives ids to at most five action views; further action views are left without an id.
     */
    Integer[] ids = new Integer[]{R.id.text_view_id1, R.id.text_view_id2, R.id.text_view_id3, R.id.text_view_id4, R.id.text_view_id5};

    public RoomDeviceAdapter(Context context, List<RoomDevice> roomDevices) {
        super(R.layout.item_room_device, roomDevices);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomDevice item) {
        helper.setText(R.id.tv_title, item.getCustomDeviceName());
        helper.setText(R.id.tv_sd_name, item.getDeviceTitle());
        helper.setText(R.id.tv_fee_name, item.getFeeName());
        helper.setText(R.id.tv_brand_name, item.getBrandName());
        LinearLayout textViewId1 = helper.getView(R.id.ll_text_view);
        // Recycled rows still hold the labels of a previous device, so they are cleared before
        // rebuilding.
        textViewId1.removeAllViews();
        // Iterates backwards, so actions appear in reverse list order; each of the first five views
        // still takes the id at its own index.
        for (int i = item.getActions().size() - 1; i >= 0; i--) {
            // Each action is cast to SDAction, so the action list must hold only that type.
            SDAction detail = (SDAction) item.getActions().get(i);
            TextView textView = new TextView(mContext);
            textView.setGravity(4);
            if (i < ids.length) {
                textView.setId(ids[i]);
            }
            textView.setText(detail.getName());
            // Uses 20dp left padding and 10dp top and bottom, converted to pixels for the screen
            // density.
            textView.setPadding(ScreenUtils.dip2px(mContext, 20), ScreenUtils.dip2px(mContext, 10), 0, ScreenUtils.dip2px(mContext, 10));
            textView.setTextColor(CommonUtils.getColor(R.color.main_color));
            textViewId1.addView(textView);
            // The position is read with getLayoutPosition at tap time, not captured at bind time,
            // so it follows moves made since binding.
            textView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(helper.getLayoutPosition(), detail);
                }
            });

        }
    }

    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(int position, SDAction detail);
    }
}
