/*
 * Edits the furniture and fixtures list for a room under a lease and saves it. onCreate reads
 * roomId and leaseId (both default 0) and the equipment list from intent extras. initView then
 * hands the list to the view_equipments editor, which EquipmentUpdateActivity_ViewBinding fills
 * and which must be bound before initView runs. Saving sends the editor's current list through
 * LeaseApi.updLeaseEquipment; on success it posts RxBus event 806 and closes.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

/**
 * 文件描述：编辑家具硬装<br>
 *
 */
public class EquipmentUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_equipment_update);
        roomId = getIntent().getIntExtra("roomId", 0);
        leaseId = getIntent().getIntExtra("leaseId", 0);
        equipments = (List<RoomEquipment>) getIntent().getSerializableExtra("equipments");
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_furniture_config);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // io_main runs the request off the main thread and delivers the result on it.
        // bindUntilEvent(DESTROY) drops the subscription if the activity is destroyed first, so
        // the success code never touches a finished screen. Only success is handled here; any
        // other outcome is left to BaseObserver.
        LeaseApi.getInstance().updLeaseEquipment(roomId, leaseId, view_equipments.getEquipments())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        RxBus.getDefault().post(new RxBusEvent<>(806, ""));
                        hideLoading();
                        finish();
                    }
                });
    }

    @BindView(R.id.view_equipments)
    public RoomEquipmentsEditView view_equipments;

    private Context mContext;
    private int roomId;
    private int leaseId;
    private List<RoomEquipment> equipments;

    private void initView() {
        view_equipments.setEquipments(equipments);
    }

}
