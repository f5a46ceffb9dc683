/*
 * Shows a lease's furniture list. The list arrives as the serializable "equipments" argument and
 * is held in a field, and initView passes it to setData, which adds one row per item built by
 * SettingUtils.showEquipmentItem. setData is public and clears the container first, so calling it
 * again with a new list replaces the rows.
 */
package com.dravolio.enterprise.fragment.lease;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.SettingUtils;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.widgets.EmptyStatusView;

import java.util.List;

/**
 * 租约详情家私列表
 */
public class LeaseEquipmentsFragment extends LazyLoadFragment {

    @BindView(R.id.ll_equipments)
    public LinearLayoutCompat ll_equipments;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;

    private List<RoomEquipment> equipments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before delegating to the base onCreateView; initView later hands this field to
        // setData.
        equipments = (List<RoomEquipment>) getArguments().getSerializable("equipments");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        setData(equipments);
    }

    /**
     * Builds a new empty-state view on each call, since a view can sit in only one parent and
     * setData clears the container every time.
     */
    private EmptyStatusView getEmpty(){
        EmptyStatusView empty = new EmptyStatusView(mContext);
        empty.setTvEmptyTop("暂无家私");
        return empty;
    }

    public void setData(List<RoomEquipment> equipments){
        ll_equipments.removeAllViews();
        // A null list and an empty list are treated alike: the heading is hidden and the
        // empty-state view is the only child.
        if (equipments == null || equipments.size() <= 0){
            ll_title.setVisibility(View.GONE);
            ll_equipments.addView(getEmpty());
            return;
        }
        for (RoomEquipment equipment : equipments) {
            ll_equipments.addView(SettingUtils.showEquipmentItem(mContext,equipment,true));
        }
        ll_title.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fragmentStatus(boolean visible) {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lease_equipments;
    }

    @Override
    protected void initData() {
    }
}
