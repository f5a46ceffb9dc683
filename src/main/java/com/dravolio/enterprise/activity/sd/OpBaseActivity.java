/*
 * Base for smart-device screens that holds the device and room fields subclasses fill in and
 * offers two confirmed server operations, deleting the device from its room and running an action
 * on it. Both follow the same steps: dialog, loading indicator, an API call delivered on the main
 * thread and a subscription that ends at DESTROY. mContext is set only in onCreate, so the dialogs
 * can be shown only after it runs. Subclasses must implement delDeviceSuccess, which runs after a
 * successful delete, and getRoomDevices.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.os.Bundle;

import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.RoomDevice;
import com.dravolio.enterprise.model.sd.SDAction;
import com.dravolio.enterprise.model.sd.SmartBindRoom;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

public abstract class OpBaseActivity extends BaseActivity {
    public Context mContext;

    public SmartBindRoom smartBindRoom;
    public RoomInfo room;
    public int brandId;
    /**
     * Together with roomId, identifies the device for both delete and actions, so subclasses must
     * set these before either dialog.
     */
    public int customDeviceId;
    public int roomId;
    public String roomName;
    public String houseName;
    public String customDeviceName;
    public RoomDevice roomDevice;
    public int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showDelDialog() {
        String str = "确定删除" + this.customDeviceName + "吗?";
        // Any result from the delete dialog leads straight to the server delete.
        DialogUtils.showDelDialog(mContext, "提示", str, result -> delDevice());
    }

    private void delDevice() {
        showLoading();
        SmartDeviceApi.getInstance().delRoomDevice(roomId, customDeviceId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        ToolUtils.Toast_S("删除成功");
                        delDeviceSuccess();
                        hideLoading();
                    }
                });
    }

    public void showOpDialog(SDAction action) {
        String str = "确定执行" + action.getName() + "操作吗?";
        DialogUtils.showSureOrCancelDialog(mContext, "提示", str, object -> {
            // Only choice 0 runs the action; any other answer just closes the dialog.
            if ((int) object == 0) {
                actionDo(action);
            }
        });
    }

    /**
     * Overwrites the action's brand, device and room with this screen's fields and zeroes its id
     * and gateway, so callers set only the rest.
     */
    private void actionDo(SDAction action) {
        action.setBrandId(brandId);
        action.setCustomDeviceId(customDeviceId);
        action.setRoomId(roomId);
        action.setId(0);
        action.setGateway(0);
        showLoading();
        SmartDeviceApi.getInstance().execAction(action)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        ToolUtils.Toast_S("操作成功");
                        hideLoading();
                    }
                });
    }

    public abstract void getRoomDevices(String ipInfo);
    public abstract void delDeviceSuccess();
}
