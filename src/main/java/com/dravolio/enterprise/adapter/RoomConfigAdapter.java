/*
 * Lists floors and rooms so that one configuration, identified by cfgId of kind cfgType, can be
 * applied to a chosen set of rooms. It uses the same ExpendAdapter layout of floor headers (type
 * 0) and room cells (type 1). checkContent and checkAll change selection on the shared datas list.
 * getSelectedRooms then rewrites each room's config id for cfgType and rebuilds the applyRooms
 * text that getApplyRooms returns, so getApplyRooms reflects only the last getSelectedRooms call.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.RoomConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomConfigAdapter<T> extends ExpendAdapter {
    private List<RoomConfigInfo> datas;
    /**
     * This is the configuration id written into selected rooms and cleared from rooms that are no
     * longer selected.
     */
    private int cfgId;
    /**
     * This is the kind passed to getCfgId and setCfgId, so each kind keeps its own id per room.
     */
    private int cfgType;
    /**
     * Holds room names joined with 、. It is rebuilt on each getSelectedRooms call and trimmed by
     * getApplyRooms.
     */
    private String applyRooms;

    public RoomConfigAdapter(Context context, List<RoomConfigInfo> list, int cfgId, int cfgType) {
        super(context, list);
        this.mContext = context;
        this.datas = list;
        this.cfgId = cfgId;
        this.cfgType = cfgType;
        addItemType(0, R.layout.item_floor_group);
        addItemType(1, R.layout.item_room_cfg);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemObject) {
        super.convert(holder, itemObject);
        final RoomConfigInfo deposit = (RoomConfigInfo) itemObject;
        switch (holder.getItemViewType()) {
            case 0://楼层
                holder.setChecked(R.id.cb_check, deposit.isChecked());
                TextView textView = holder.getView(R.id.tv_title);
                textView.setText(deposit.getFloorName());
                // Clears the compound drawables on the shared header layout's title, so no icon
                // appears beside it here.
                textView.setCompoundDrawables(null,null,null,null);
                break;
            case 1://房间号
                holder.setText(R.id.tv_room_name, deposit.getRoomName());
                ConstraintLayout layout = holder.getView(R.id.cl_view);
                // Disabled rooms are drawn at alpha 127 with the check icon hidden; enabled rooms
                // are opaque with the icon shown.
                if (deposit.isEnable()){
                    layout.getBackground().setAlpha(255);
                }else {
                    layout.getBackground().setAlpha(127);
                }

                holder.setVisible(R.id.iv_check,deposit.isEnable());

                holder.setBackgroundRes(R.id.iv_check,deposit.isChecked()?R.drawable.ic_white_selected:R.drawable.ic_white_unchecked);
                break;
        }
    }
    /**
     * 检查 item 选中
     */
    @Override
    public void checkContent(int position) {
        RoomConfigInfo deposit = (RoomConfigInfo) datas.get(position);
        boolean isSelect = deposit.isChecked();
        deposit.setChecked(!isSelect);
        BaseBean baseBean = findParentItem(position);
        List<RoomConfigInfo> listBeanChildList = baseBean.getChildren();
        if (listBeanChildList != null && listBeanChildList.size() > 0) {
            // There is no add-button exception here: the floor is checked only if every child is
            // checked, and a null or empty child list leaves it unchanged.
            boolean isAllSelected = true;
            for (RoomConfigInfo baseBean1 : listBeanChildList) {
                if (!baseBean1.isChecked()) {
                    isAllSelected = false;
                    break;
                }
            }
            baseBean.setChecked(isAllSelected);
        }
        notifyDataSetChanged();
    }

    public void checkGroup() {
    }

    @Override
    public void checkAll(boolean isSelect) {
        // Every row, headers included, is set to the same state, and then the whole list is
        // redrawn.
        for (BaseBean baseBean : datas) {
            baseBean.setChecked(isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * 判断内是否有未选
     */
    public boolean isSelectAllNodeOne() {
        boolean selectAll = true;
        for (RoomConfigInfo baseBean : datas) {
            if (!baseBean.isChecked() && baseBean.getNodeId() == 1) {
                selectAll = false;
                break;
            }
        }
        return selectAll;
    }

    public List<RoomConfigInfo> getSelectedRooms() {
        // Reset on each call so names from an earlier call are not carried over.
        applyRooms = "";
        List<RoomConfigInfo> configInfos = new ArrayList<>();
        for (RoomConfigInfo baseBean : datas) {
            // First removes this config from every row that currently holds it. For example, with
            // cfgId 5, a room at 5 that is now unchecked or disabled ends at 0.
            if (baseBean.getCfgId(cfgType) == cfgId) {
                baseBean.setCfgId(cfgType, 0);
            }

            // Node id 0 excludes headers, and a disabled room is skipped even when checked.
            if (baseBean.isChecked() && baseBean.getNodeId() != 0&& baseBean.isEnable()) {
                baseBean.setCfgId(cfgType, cfgId);
                configInfos.add(baseBean);

                // Each name is followed by 、, so rooms 101 and 102 give 101、102、.
                applyRooms = applyRooms + baseBean.getRoomName() +"、";
            }
        }
        return configInfos;
    }

    public String getApplyRooms() {
        if (TextUtils.isEmpty(applyRooms)){
            return "";
        }

        // Drops the trailing separator, so 101、102、 becomes 101、102.
        return applyRooms.substring(0,applyRooms.length() - 1);
    }

    public void enableAll(boolean isEnable) {
        // Only the flags change; the list is not redrawn here.
        for (BaseBean baseBean : datas) {
            baseBean.setEnable(isEnable);
        }
    }

}
