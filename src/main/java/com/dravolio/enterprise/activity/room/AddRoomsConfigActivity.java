/*
 * Lets the user build three lists of reusable room templates (layouts, fees and equipment), each
 * shown in its own RecyclerView and edited in a separate screen that returns the result. When the
 * user saves, it reads the room tree stored in Config under "roomCfgs" and gives every child room
 * default billing values. It then overlays the fields of whichever template's id matches the
 * room's reference id, and submits the tree as either a new house or a new floor. The position
 * fields decide whether an editor result is appended or replaces an entry, and the id counters
 * supply ids for new templates. Deleting a template also resets every room reference to it in the
 * stored tree.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.CfgEquipAdapter;
import com.dravolio.enterprise.adapter.CfgFeeAdapter;
import com.dravolio.enterprise.adapter.CfgLayoutAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class AddRoomsConfigActivity extends BaseActivity {

    /**
     * This activity itself, used as the context for dialogs, adapters and request observers.
     */
    private Context mContext = this;
    //待添加房间配置
    private List<RoomConfigInfo> cfgRooms = new ArrayList<>();

    /**
     * Read from the "houseInfo" extra. Its house name is passed to every editor screen, and the
     * whole object is sent with the rooms on save.
     */
    private HouseAddInfo houseInfo;
    /**
     * Chooses between addHouse and addFloor on save. It defaults to true when the extra is absent.
     */
    private boolean isAddHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_add_room_config);
        houseInfo = (HouseAddInfo) getIntent().getSerializableExtra("houseInfo");
        isAddHouse = getIntent().getBooleanExtra("isAddHouse", true);
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle(R.string.text_room_config_title);
        setRightText(R.string.text_save);
    }

    /**
     * Leaving needs confirmation. Only a dialog result of 0 reaches super.onLeftClick; any other
     * result keeps the screen open.
     */
    @Override
    public void onLeftClick() {
        DialogUtils.showSureOrCancelDialog(mContext, "提醒", "退出后配置将不会保存，\n是否退出？",
                "退出", o -> {
                    if ((Integer) o == 0) {
                        super.onLeftClick();
                    }
                });
    }

    /**
     * The fast-click guard stops a quick second tap from sending a duplicate request. setCfgRooms
     * must run before either request so that cfgRooms reflects the current templates.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) {
            return;
        }
        setCfgRooms();
        if (isAddHouse) {
            addHouse();
        } else {
            addFloor();
        }
    }

    /**
     * Rebuilds cfgRooms from the stored tree, filling each top-level item's children in place
     * before the item is added. For example, a child with feeCfgId 2 takes rent, deposit and
     * billing fields from the fee template whose id is 2. A child whose reference was reset to 0
     * by delCfg matches no template, because ids start at 1, so it keeps the defaults.
     */
    private void setCfgRooms() {
        cfgRooms = new ArrayList<>();
        List<RoomConfigInfo> roomCfgs = (List<RoomConfigInfo>) Config.getBeanInfo("roomCfgs");
        for (RoomConfigInfo item : roomCfgs) {
            List<RoomConfigInfo> children = (List<RoomConfigInfo>) item.getChildren();
            for (RoomConfigInfo child : children) {
                //设置默认值
                child.setRentNum(1);
                child.setDepositNum(1);
                child.setSettlementCycle(1);
                child.setSettlementUnit(2);
                child.setCostSettlementCycle(1);
                child.setCostSettlementUnit(2);
                child.setCostBillBeginDay(15);
                child.setCostFixedMonth(-1);
                child.setCostFixedDay(1);

                // Every template is compared, so if two templates shared an id, the later one in
                // the list would win.
                for (RoomConfigInfo layout : layoutCfgs) {
                    if (child.getLayoutCfgId() == layout.getLayoutCfgId()) {
                        child.setLayoutId(layout.getLayoutId());
                        child.setLayoutName(layout.getLayoutName());
                        child.setArea(layout.getArea());
                    }
                }
                for (RoomConfigInfo fee : feeCfgs) {
                    if (child.getFeeCfgId() == fee.getFeeCfgId()) {
                        child.setRent(fee.getRent());
                        child.setDeposit(fee.getDeposit());
                        child.setRentNum(fee.getRentNum());
                        child.setDepositNum(fee.getDepositNum());
                        child.setSettlementUnit(fee.getSettlementUnit());
                        child.setConsolidateBill(fee.getConsolidateBill());
                        child.setCostSettlementCycle(fee.getCostSettlementCycle());
                        child.setCostSettlementUnit(fee.getCostSettlementUnit());
                        child.setCostBillBeginDay(fee.getCostBillBeginDay());
                        child.setCostBillAdvanceDays(fee.getCostBillAdvanceDays());
                        child.setCostDelayMonth(fee.getCostDelayMonth());
                        child.setCostFixedMonth(fee.getCostFixedMonth());
                        child.setCostFixedDay(fee.getCostFixedDay());
                        child.setFees(fee.getFees());
                    }
                }
                for (RoomConfigInfo equip : equipCfgs) {
                    if (child.getEquipCfgId() == equip.getEquipCfgId()) {
                        child.setEquipments(equip.getEquipments());
                    }
                }
            }
            // The whole top-level item is added, so the request keeps the parent/child grouping of
            // the stored tree.
            cfgRooms.add(item);
        }
    }

    /**
     * Shows the loading state and runs the request off the main thread, delivering the result on
     * the main thread. The subscription ends when the activity is destroyed. On success it posts
     * event 114 with no payload, clears the "roomsCfgs" entry, shows a toast and closes the
     * screen.
     */
    private void addHouse() {
        showLoading();
        HouseApi.getInstance().addHouse(houseInfo, cfgRooms)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        AddRoomsConfigActivity.this.hideLoading();
                        RxBus.getDefault().post(new RxBusEvent<>(114, null));
                        Config.setBeanInfo("roomsCfgs", "");
                        ToolUtils.Toast_S("添加成功");
                        AddRoomsConfigActivity.this.finish();
                    }
                });
    }

    /**
     * Same flow as addHouse, but it calls the floor endpoint and posts event 115 instead.
     */
    private void addFloor() {
        showLoading();
        HouseApi.getInstance().addFloor(houseInfo, cfgRooms)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        AddRoomsConfigActivity.this.hideLoading();
                        RxBus.getDefault().post(new RxBusEvent<>(115, null));
                        Config.setBeanInfo("roomsCfgs", "");
                        ToolUtils.Toast_S("添加楼层成功");
                        AddRoomsConfigActivity.this.finish();
                    }
                });
    }

    private LinearLayout ll_add_layout, ll_add_fee, ll_add_equip;
    private RecyclerView rv_layouts, rv_fees, rv_equips;

    /**
     * The adapters are created before the add buttons are wired. Each add button passes null,
     * which means a new template rather than an edit.
     */
    private void initView() {
        ll_add_layout = (LinearLayout) findViewById(R.id.ll_add_layout);
        ll_add_fee = (LinearLayout) findViewById(R.id.ll_add_fee);
        ll_add_equip = (LinearLayout) findViewById(R.id.ll_add_equip);

        rv_layouts = (RecyclerView) findViewById(R.id.rv_layouts);
        rv_fees = (RecyclerView) findViewById(R.id.rv_fees);
        rv_equips = (RecyclerView) findViewById(R.id.rv_equips);

        initLayouts();
        initFees();
        initEquips();

        ll_add_layout.setOnClickListener(view -> addLayout(null));
        ll_add_fee.setOnClickListener(view -> addFee(null));
        ll_add_equip.setOnClickListener(view -> addEquip(null));
    }

    /**
     * The same list instance backs cfgLayoutAdapter, so changing it and then calling
     * notifyDataSetChanged refreshes the view.
     */
    private List<RoomConfigInfo> layoutCfgs = new ArrayList<>();
    CfgLayoutAdapter cfgLayoutAdapter;
    /**
     * Next id for a new layout template. It grows only when a new one is added and never drops on
     * delete, so ids are not reused within this screen.
     */
    private int layoutCfgId = 1;
    /**
     * -1 means the editor was opened to add; any other value is the index being edited.
     */
    private int layoutCfgPos = -1;

    private void initLayouts() {
        rv_layouts.setLayoutManager(new LinearLayoutManager(mContext));
        cfgLayoutAdapter = new CfgLayoutAdapter(layoutCfgs);
        rv_layouts.setAdapter(cfgLayoutAdapter);
        cfgLayoutAdapter.addChildClickViewIds(R.id.tv_edit_cfg, R.id.tv_del_cfg);
        // Edit records the position before opening the editor so the result callback knows which
        // entry to replace. Delete passes type 1 to delCfg.
        cfgLayoutAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.tv_edit_cfg) {
                layoutCfgPos = position;
                addLayout(layoutCfgs.get(position));
            } else if (viewId == R.id.tv_del_cfg) {
                delCfg(position, layoutCfgs.get(position), 1);
            }
        });
    }

    /**
     * Editing sends the existing template; adding resets the position to -1 and sends the next id.
     * For example, with templates 1 and 2 and a counter of 3, an add appends the result and bumps
     * the counter to 4. Editing index 0 replaces that entry and leaves the counter unchanged.
     */
    private void addLayout(RoomConfigInfo layoutCfg) {
        Bundle data = new Bundle();
        if (layoutCfg != null) {
            data.putSerializable("layoutCfg", layoutCfg);
        } else {
            layoutCfgPos = -1;
            data.putInt("layoutCfgId", layoutCfgId);
        }
        data.putString("houseName", houseInfo.getHouseName());
        startActivityForResult(ConfigLayoutActivity.class, data, 0, intent -> {
            RoomConfigInfo layoutCfg1 = (RoomConfigInfo) intent.getSerializableExtra("layoutCfg");
            if (layoutCfgPos == -1) {
                layoutCfgs.add(layoutCfg1);
                layoutCfgId++;
            } else {
                layoutCfgs.set(layoutCfgPos, layoutCfg1);
            }
            cfgLayoutAdapter.notifyDataSetChanged();
        });
    }

    /**
     * configType is 1, 2 or 3 for layout, fee or equipment, matching the callers. After a confirm
     * result of 0, every room in the stored tree whose reference for that type equals the
     * template's id is set to 0. The tree is written back to Config, and the template is removed
     * from its list by position.
     */
    private void delCfg(int position, RoomConfigInfo cfg, int configType) {
        DialogUtils.showSureOrCancelDialog(mContext, "删除提醒", "是否删除此配置？",
                "删除", o -> {
                    if ((Integer) o == 0) {
                        int cfgId = cfg.getCfgId(configType);
                        List<RoomConfigInfo> roomCfgs = (List<RoomConfigInfo>) Config.getBeanInfo("roomCfgs");
                        for (RoomConfigInfo roomCfg : roomCfgs) {
                            List<RoomConfigInfo> rooms = (List<RoomConfigInfo>) roomCfg.getChildren();
                            for (RoomConfigInfo room : rooms) {
                                if (room.getCfgId(configType) == cfgId) {
                                    room.setCfgId(configType, 0);
                                }
                            }
                        }
                        Config.setBeanInfo("roomCfgs", roomCfgs);

                        // Only types 1 to 3 remove anything. Any other value would reset room
                        // references but leave every list unchanged.
                        switch (configType) {
                            case 1:
                                layoutCfgs.remove(position);
                                cfgLayoutAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                feeCfgs.remove(position);
                                cfgFeeAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                equipCfgs.remove(position);
                                equipCfgAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
    }

    /**
     * Fee templates, using the same list, counter and position rules as the layout fields above.
     */
    private List<RoomConfigInfo> feeCfgs = new ArrayList<>();
    CfgFeeAdapter cfgFeeAdapter;
    private int feeCfgId = 1;
    private int feeCfgPos = -1;

    private void initFees() {
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        cfgFeeAdapter = new CfgFeeAdapter(mContext, feeCfgs);
        rv_fees.setAdapter(cfgFeeAdapter);
        cfgFeeAdapter.addChildClickViewIds(R.id.tv_edit_cfg, R.id.tv_del_cfg);
        // Delete passes type 2 to delCfg, so only fee references in the stored tree are reset.
        cfgFeeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.tv_edit_cfg) {
                feeCfgPos = position;
                addFee(feeCfgs.get(position));
            } else if (viewId == R.id.tv_del_cfg) {
                delCfg(position, feeCfgs.get(position), 2);
            }
        });
    }

    /**
     * Same add-or-replace flow as addLayout, using the "feeCfg" and "feeCfgId" keys and the fee
     * editor screen.
     */
    private void addFee(RoomConfigInfo feeCfg) {
        Bundle data = new Bundle();
        if (feeCfg != null) {
            data.putSerializable("feeCfg", feeCfg);
        } else {
            feeCfgPos = -1;
            data.putInt("feeCfgId", feeCfgId);
        }
        data.putString("houseName", houseInfo.getHouseName());
        startActivityForResult(ConfigFeesActivity.class, data, 0, intent -> {
            RoomConfigInfo feeCfg1 = (RoomConfigInfo) intent.getSerializableExtra("feeCfg");
            if (feeCfgPos == -1) {
                feeCfgs.add(feeCfg1);
                feeCfgId++;
            } else {
                feeCfgs.set(feeCfgPos, feeCfg1);
            }
            cfgFeeAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Equipment templates, using the same list, counter and position rules as the layout fields.
     */
    private List<RoomConfigInfo> equipCfgs = new ArrayList<>();
    CfgEquipAdapter equipCfgAdapter;
    private int equipCfgId = 1;
    private int equipCfgPos = -1;

    private void initEquips() {
        rv_equips.setLayoutManager(new LinearLayoutManager(mContext));
        equipCfgAdapter = new CfgEquipAdapter(mContext, equipCfgs);
        rv_equips.setAdapter(equipCfgAdapter);
        equipCfgAdapter.addChildClickViewIds(R.id.tv_edit_cfg, R.id.tv_del_cfg);
        // Delete passes type 3 to delCfg, so only equipment references are reset.
        equipCfgAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.tv_edit_cfg) {
                equipCfgPos = position;
                addEquip(equipCfgs.get(position));
            } else if (viewId == R.id.tv_del_cfg) {
                delCfg(position, equipCfgs.get(position), 3);
            }
        });
    }

    /**
     * Same add-or-replace flow as addLayout, using the "equipCfg" and "equipCfgId" keys.
     * setCfgRooms copies only the equipments list from a matching template.
     */
    private void addEquip(RoomConfigInfo equipCfg) {
        Bundle data = new Bundle();
        if (equipCfg != null) {
            data.putSerializable("equipCfg", equipCfg);
        } else {
            equipCfgPos = -1;
            data.putInt("equipCfgId", equipCfgId);
        }
        data.putString("houseName", houseInfo.getHouseName());
        startActivityForResult(ConfigEquipActivity.class, data, 0, intent -> {
            RoomConfigInfo equipCfg1 = (RoomConfigInfo) intent.getSerializableExtra("equipCfg");
            if (equipCfgPos == -1) {
                equipCfgs.add(equipCfg1);
                equipCfgId++;
            } else {
                equipCfgs.set(equipCfgPos, equipCfg1);
            }
            equipCfgAdapter.notifyDataSetChanged();
        });
    }
}
