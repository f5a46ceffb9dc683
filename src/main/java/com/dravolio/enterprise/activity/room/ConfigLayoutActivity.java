/*
 * Edits a room's layout configuration: a layout picked from a list, the area, and the rooms it
 * applies to. onCreate reads an optional serialized RoomConfigInfo (absent means add mode, with
 * the id taken from an int extra), fills area and rooms, then asks CommonApiUtils.getRoomLayout
 * for the layouts. The list arrives later as RxBus event 107, which fills the dialog choices and
 * preselects a layout. Completing checks rooms and layout, writes them and the area into the
 * config, and returns it under "layoutCfg" with RESULT_OK.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.util.List;

public class ConfigLayoutActivity extends BaseActivity {

    private Context mContext = this;
    private String houseName;
    private RoomConfigInfo layoutCfg;

    private boolean isAdd;

    private CustomSingleItem item_room_layout;
    private DecimalLimit2EditText et_room_area;
    private LinearLayout ll_apply_rooms;
    private TextView tv_rooms;

    private int layoutCfgId = 0;
    /**
     * Id of the preselected layout; 0 until event 107 finds the config's layout or falls back to
     * the first entry.
     */
    private int layoutId;
    /**
     * Set by event 107 or by the layout dialog; completion is refused while it is null.
     */
    private RoomLayoutInfo layoutInfo;
    private List<RoomLayoutInfo> houseTypeBeanList;
    /**
     * Names in the same order as houseTypeBeanList, so a dialog index picks the matching entry
     * from both.
     */
    private String[] houseTypes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_config_layout);
        houseName = getIntent().getStringExtra("houseName");
        layoutCfg = (RoomConfigInfo) getIntent().getSerializableExtra("layoutCfg");
        isAdd = layoutCfg == null;
        layoutCfgId = isAdd ? getIntent().getIntExtra("layoutCfgId", 0) : layoutCfg.getLayoutCfgId();
        initTopBar();
        initView();
        loadLayout();
    }

    // 标题
    void initTopBar() {
        setTopBarTitle("户型&面积");
        setRightText(R.string.text_complete);
    }

    @Override // 完成
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;
        if (TextUtils.isEmpty(tv_rooms.getText())) {
            ToolUtils.Toast_S("请选择应用房间");
            return;
        }
        if (layoutInfo == null) {
            ToolUtils.Toast_S("请选择户型");
            return;
        }
        // In add mode the result config is created here with the id from the intent.
        if (layoutCfg == null) {
            layoutCfg = new RoomConfigInfo();
            layoutCfg.setLayoutCfgId(layoutCfgId);
        }
        // Needs layoutInfo, which only the 107 event handler sets. Completing before that is
        // refused above.
        layoutCfg.setLayoutId(layoutInfo.getLayoutId());
        layoutCfg.setLayoutName(layoutInfo.getLayoutName());
        layoutCfg.setArea(et_room_area.getDouble());
        layoutCfg.setApplyRooms(tv_rooms.getText().toString());

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("layoutCfg", layoutCfg);
        Intent mIntent = new Intent();
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void initView() {
        item_room_layout = findViewById(R.id.item_room_layout);
        et_room_area = findViewById(R.id.et_room_area);
        ll_apply_rooms = findViewById(R.id.ll_apply_rooms);
        tv_rooms = findViewById(R.id.tv_rooms);

        if (!isAdd) {
            // The area double is shown by string concatenation, so 35 is shown as "35.0".
            et_room_area.setText(layoutCfg.getArea() + "");
            tv_rooms.setText(layoutCfg.getApplyRooms());
        }

        // 户型
        item_room_layout.setOnClickListener(view -> showLayoutDialog());
        // 应用房间
        ll_apply_rooms.setOnClickListener(view -> actionApplyRooms());

    }

    private void showLayoutDialog() {
        DialogUtils.ShowTypeDialog(mContext, R.string.text_room_type,
                houseTypes, item_room_layout.getRightView(), data -> {
                    // The dialog returns an index into houseTypes, which lines up with
                    // houseTypeBeanList.
                    int index = (int) data;
                    layoutInfo = houseTypeBeanList.get(index);
                });
    }

    private void actionApplyRooms() {
        Bundle bundle = new Bundle();
        // cfgType 1 identifies a layout config to the room picker; the fees screen sends 2.
        bundle.putInt("cfgType", 1);
        bundle.putInt("cfgId", layoutCfgId);
        bundle.putString("houseName", houseName);
        startActivityForResult(ConfigSelRoomsActivity.class, bundle, 0,
                data -> tv_rooms.setText(data.getStringExtra("applyRooms")));
    }

    private void loadLayout() {
        showLoading();
        // The result arrives asynchronously as RxBus event 107, or 108, and both hide the loading
        // indicator.
        CommonApiUtils.getRoomLayout(mContext);
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        int code = rxBusEvent.getRxBusKey();
        switch (code) {
            case 107:
                hideLoading();
                houseTypeBeanList = (List<RoomLayoutInfo>) rxBusEvent.getRxBusData();
                houseTypes = new String[houseTypeBeanList.size()];
                // Builds the dialog names and, when editing, preselects the entry whose id matches
                // the config's layout.
                for (int i = 0; i < houseTypeBeanList.size(); i++) {
                    houseTypes[i] = houseTypeBeanList.get(i).getLayoutName();
                    if (!isAdd && layoutCfg.getLayoutId() == houseTypeBeanList.get(i).getLayoutId()) {
                        layoutInfo = houseTypeBeanList.get(i);
                        layoutId = layoutInfo.getLayoutId();
                    }
                }
                // No match was found (add mode, or the stored layout is not in the list), so the
                // first layout is preselected.
                if (layoutId == 0) {
                    layoutInfo = houseTypeBeanList.get(0);
                    layoutId = layoutInfo.getLayoutId();
                }
                item_room_layout.setRightText(layoutInfo.getLayoutName());
                break;
            // 108 only hides the loading indicator; no layouts are set.
            case 108:
                hideLoading();
                break;
            default:
                break;
        }
    }
}
