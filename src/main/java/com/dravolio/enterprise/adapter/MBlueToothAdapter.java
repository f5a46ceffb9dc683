/*
 * Lists Bluetooth devices and marks the one whose address equals curAddress as connected and
 * checked; every other device shows 未连接 and is unchecked.
 */
package com.dravolio.enterprise.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;

import java.util.List;

public class MBlueToothAdapter extends CommonAdapter {
    private String curAddress;

    public MBlueToothAdapter(Context context, List mDatas, String curAddress) {
        super(context, mDatas, R.layout.item_blue_tooth);
        this.curAddress = curAddress;
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        BluetoothDevice device = (BluetoothDevice) t;
        holder.setText(R.id.tv_name, device.getName());
        if (device.getAddress().equals(curAddress)) {
            holder.setText(R.id.tv_state, "已连接");
        } else {
            holder.setText(R.id.tv_state, "未连接");
        }
        holder.setChecked(R.id.cb_select, device.getAddress().equals(curAddress));
    }

    /**
     * This only stores the address; rows show the new connected device once they are rebound.
     */
    public void changeAddress(String address) {
        this.curAddress = address;
    }
}
