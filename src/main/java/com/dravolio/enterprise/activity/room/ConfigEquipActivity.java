/*
 * Creates or edits a furniture configuration for rooms. A RoomConfigInfo passed as "equipCfg"
 * means edit mode; otherwise the id comes from "equipCfgId". The user picks rooms through
 * ConfigSelRoomsActivity and equipment in RoomEquipmentsEditView. The top-bar action checks both
 * and returns the configuration under "equipCfg".
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;

import java.util.ArrayList;
import java.util.List;

public class ConfigEquipActivity extends BaseActivity {

    private Context mContext = this;

    private String houseName;
    private boolean isAdd;
    private RoomConfigInfo equipCfg; // 编辑时的对象
    private int equipCfgId = 0;

    private RoomEquipmentsEditView view_equipments;
    private LinearLayout ll_apply_rooms;
    private TextView tv_rooms;

    private List<RoomEquipment> equipments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_config_equip);
        houseName = getIntent().getStringExtra("houseName");
        equipCfg = (RoomConfigInfo) getIntent().getSerializableExtra("equipCfg");
        isAdd = equipCfg == null;
        // In add mode a missing "equipCfgId" gives 0; in edit mode the id always comes from the
        // passed object.
        equipCfgId = isAdd ? getIntent().getIntExtra("equipCfgId", 0) : equipCfg.getEquipCfgId();
        initTopBar();
        initView();
    }

    // 只显示右边布局的TopBar
    void initTopBar() {
        setTopBarTitle("家私配置");
        setRightText(R.string.text_complete);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // Returns at once while isFastClick reports true, before any checks run.
        if (ToolUtils.isFastClick()) {
            return;
        }
        // Empty room text means no rooms have been picked yet; this is checked before equipment.
        if (TextUtils.isEmpty(tv_rooms.getText())) {
            ToolUtils.Toast_S("请选择应用房间");
            return;
        }
        List<RoomEquipment> equipments = view_equipments.getEquipments();
        if (equipments.size() == 0) {
            ToolUtils.Toast_S("请选择家私配置");
            return;
        }
        // In add mode the config object is made only here, so leaving without saving returns
        // nothing; in edit mode the passed-in object is changed and sent back.
        if (equipCfg == null) {
            equipCfg = new RoomConfigInfo();
            equipCfg.setEquipCfgId(equipCfgId);
        }
        equipCfg.setEquipments(equipments);
        equipCfg.setApplyRooms(tv_rooms.getText().toString());

        Bundle bundle = new Bundle();
        bundle.putSerializable("equipCfg", equipCfg);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        view_equipments = findViewById(R.id.view_equipments);
        ll_apply_rooms = findViewById(R.id.ll_apply_rooms);
        tv_rooms = findViewById(R.id.tv_rooms);

        ll_apply_rooms.setOnClickListener(view -> actionApplyRooms());

        if (!isAdd) { // 编辑
            tv_rooms.setText(equipCfg.getApplyRooms());
            // In edit mode the view starts with the stored equipment; in add mode it starts with
            // an empty list.
            equipments = equipCfg.getEquipments();
        } else {
            equipments = new ArrayList<>();
        }
        view_equipments.setEquipments(equipments);
    }

    // 勾选应用房间
    private void actionApplyRooms() {
        Bundle bundle = new Bundle();
        bundle.putInt("cfgType", 3);
        bundle.putInt("cfgId", equipCfgId);
        bundle.putString("houseName", houseName);
        // Sends cfgType 3, the current config id and house name with request code 0; the
        // "applyRooms" string that comes back replaces the rooms text.
        startActivityForResult(ConfigSelRoomsActivity.class, bundle, 0, intent -> tv_rooms.setText(intent.getStringExtra("applyRooms")));
    }
}
