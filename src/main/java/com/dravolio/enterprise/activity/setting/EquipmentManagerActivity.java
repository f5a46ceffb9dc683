/*
 * Shows the furniture list from getEquipments, split into two lists by systemData: nonzero items
 * go to a list with a switch, and zero items go to a list whose rows open EquipmentAddActivity.
 * Tapping a switch row calls enableEquipment and then reloads everything, so the switch state
 * comes from the server. The add entry opens the same editor with a fresh item. RxBus key 129,
 * which that editor posts after a save or delete, triggers a reload.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.setting.GetEquipment;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * desc  : 家私管理
 */
public class EquipmentManagerActivity extends BaseActivity {

    private Context mContext;

    /**
     * Items with nonzero systemData, shown with a switch.
     */
    private List<RoomEquipment> equipments1 = new ArrayList<>();
    /**
     * Items with systemData 0, which open the editor when tapped.
     */
    private List<RoomEquipment> equipments2 = new ArrayList<>();
    private RecyclerView rv_equips1;
    private RecyclerView rv_equips2;
    CommonAdapter adapter1;
    CommonAdapter adapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_equip_manager, false);
        mContext = this;
        setTopBarTitle("家私管理");
        initView();
        loadEquipments();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        rv_equips1 = findViewById(R.id.rv_equips1);
        rv_equips2 = findViewById(R.id.rv_equips2);

        rv_equips1.setLayoutManager(new LinearLayoutManager(mContext));
        rv_equips2.setLayoutManager(new LinearLayoutManager(mContext));

        initAdapter1();
        initAdapter2();
    }


    private void initAdapter1() {
        adapter1 = new CommonAdapter(mContext, equipments1, R.layout.item_left_right_sw) {
            @Override
            public void convert(BaseViewHolder holder, Object obj) {
                RoomEquipment info = (RoomEquipment) obj;
                holder.setText(R.id.tv_left, info.getEquipmentName());
                // The switch is on only for systemData 1; an item with systemData 2 sits in the
                // first list with its switch off.
                holder.setChecked(R.id.sw_set, info.getSystemData() == 1);
            }
        };

        rv_equips1.addItemDecoration(new RecycleViewDivider(mContext));
        rv_equips1.setAdapter(adapter1);
        adapter1.setOnItemClickListener((view, holder, position) -> {
            // The tap does not flip the switch locally; the row changes only after enableEquipment
            // succeeds and loadEquipments redraws both lists.
            requestSet(equipments1.get(position));
        });
    }

    private void requestSet(RoomEquipment equipment) {
        showLoading();
        SettingApi.getInstance().enableEquipment(equipment.getEquipmentId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // A full reload rather than a local update, so both lists match the
                        // server.
                        loadEquipments();
                    }
                });
    }

    private void initAdapter2() {
        adapter2 = new CommonAdapter(mContext, equipments2, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object obj) {
                RoomEquipment info = (RoomEquipment) obj;
                holder.setText(R.id.tv_left, info.getEquipmentName());
                // The right text is set to empty, so these rows show only the name.
                holder.setText(R.id.tv_right, "");
            }
        };

        rv_equips2.addItemDecoration(new RecycleViewDivider(mContext));
        rv_equips2.setAdapter(adapter2);
        adapter2.setOnItemClickListener((view, holder, position) -> actionEquipInfo(equipments2.get(position)));
    }


    /**
     * 获取家私列表
     */
    private void loadEquipments() {
        showLoading();
        SettingApi.getInstance().getEquipments()
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        List<RoomEquipment> equipments = GetEquipment.objectFromData(data.toString()).getData();
                        // Both lists are cleared before sorting, so repeated reloads replace rows
                        // instead of duplicating them.
                        equipments1.clear();
                        equipments2.clear();
                        for (RoomEquipment equipment : equipments) {
                            // Any nonzero value, not just 1, routes an item to the first list.
                            if (equipment.getSystemData() != 0) {
                                equipments1.add(equipment);
                            } else {
                                equipments2.add(equipment);
                            }
                        }
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (view.getId() == R.id.tv_add_equipment) {
            actionEquipInfo(null);
        }

    }

    private void actionEquipInfo(RoomEquipment equipment) {
        Bundle bundle = new Bundle();
        // A null item from the add entry becomes a new RoomEquipment, so the editor always gets an
        // object to read.
        bundle.putSerializable("equipment", equipment == null ? new RoomEquipment() : equipment);
        startActivity(EquipmentAddActivity.class, bundle);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Key 129 is the event EquipmentAddActivity posts after a save or delete; other keys are
        // left to the base class.
        if (event.getRxBusKey() == 129) {
            loadEquipments();
        }
    }
}
