/*
 * Displays a room's details from a GetRoomInfo: base and rent items as label-value rows, a status
 * line built from flags, a photo count with a link to the photo list, and a remark. Data read from
 * the arguments in onCreateView is held until initView finds the views. setRoomInfo can be called
 * again at any time to redraw everything, and each redraw rebuilds the item rows from scratch.
 */
package com.dravolio.enterprise.fragment.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 房间详情的房间信息页：基本信息、租金、房间状态、照片和备注；RoomDetailActivity 以 "roomInfo" 传入，
 * 刷新后经 setRoomInfo 更新
 */
public class RoomInfoFragment extends LazyLoadFragment {

    private LinearLayout ll_room_base, ll_room_rent;
    private TextView tv_room_status;
    private ShapeTextView tv_photo_count;
    private ImageView iv_image_add;
    private SuperTextView stv_remark;

    /**
     * The latest data, either shown or waiting for the views; it is also the source of the images
     * passed to the photo list.
     */
    private GetRoomInfo roomInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super so the data is already in place when initView runs.
        roomInfo = (GetRoomInfo) getArguments().getSerializable("roomInfo");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        View view = getView();
        ll_room_base = view.findViewById(R.id.ll_room_base);
        ll_room_rent = view.findViewById(R.id.ll_room_rent);
        tv_room_status = view.findViewById(R.id.tv_room_status);
        tv_photo_count = view.findViewById(R.id.tv_photo_count);
        iv_image_add = view.findViewById(R.id.iv_image_add);
        stv_remark = view.findViewById(R.id.stv_remark);
        // The click reads roomInfo at click time, so the photo list reflects later updates.
        iv_image_add.setOnClickListener(v -> actionPhotoList());
        setRoomInfo(roomInfo);
    }

    /**
     * 视图还没建好时只记下数据，initView 时再显示
     */
    public void setRoomInfo(GetRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // ll_room_base stays null until initView, which then calls back in with the saved data.
        if (ll_room_base == null || roomInfo == null) return;
        showItems(ll_room_base, roomInfo.getRoomBase());
        showItems(ll_room_rent, roomInfo.getRoomRent());
        String status = getRoomStatus();
        // An empty status hides the line rather than showing a blank one.
        tv_room_status.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        tv_room_status.setText(status);
        PictureUtils.showImages(mContext, roomInfo.getImages(), tv_photo_count, iv_image_add);
        stv_remark.setRightString(roomInfo.getRemark());
    }

    private void showItems(LinearLayout layout, Map<String, String> items) {
        // Cleared first so a refresh replaces the rows instead of appending to them.
        layout.removeAllViews();
        // Rows follow the map's iteration order, and each is built with the same text colors and
        // the sizes 15 and 40 passed to BillUtils.
        for (Map.Entry<String, String> entry : items.entrySet()) {
            layout.addView(BillUtils.createSingleItem(mContext,
                    entry.getKey(), entry.getValue(), R.color.text_color1, R.color.text_color1, 15, 40));
        }
    }

    /**
     * 已设置的房间状态，如 "脏房  不可入住(2024-01-01至2024-02-01)"；都没有时为空
     */
    private String getRoomStatus() {
        List<String> status = new ArrayList<>();
        // A flag counts as set only when its value is exactly 1.
        if (roomInfo.getRemodelStatus() == 1) status.add("装修中");
        if (roomInfo.getDirtyStatus() == 1) status.add("脏房");
        if (roomInfo.getNoRenewStatus() == 1) status.add("不续租");
        if (roomInfo.getNoCheckinStatus() == 1) {
            status.add("不可入住(" + roomInfo.getNoCheckinBeginDate() + "至" + roomInfo.getNoCheckinEndDate() + ")");
        }
        // Parts are separated by two spaces; for example, remodel and dirty set gives "装修中  脏房".
        return TextUtils.join("  ", status);
    }

    private void actionPhotoList() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // The images list is cast to Serializable so it can travel in the Bundle.
        bundle.putSerializable("images", (Serializable) roomInfo.getImages());
        bundle.putBoolean("isDisplay", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void fragmentStatus(boolean visible) {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_room_info;
    }

    @Override
    protected void initData() {
    }
}
