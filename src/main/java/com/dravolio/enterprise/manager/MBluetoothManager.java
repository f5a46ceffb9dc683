/*
 * Finds Bluetooth printers and opens an RFCOMM link to one over the serial-port profile UUID. It
 * then hands the socket's output stream to PrintUtils, so printing code writes straight to the
 * printer. Scanning only starts discovery, and found devices reach the list shared with the caller
 * through addBandDevices. connect and disconnect keep the socket, the connection flag and the
 * PrintUtils stream in step: all three are set together on success and cleared together on failure
 * or disconnect.
 */
package com.dravolio.enterprise.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.dravolio.enterprise.utils.PrintUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙打印机的搜索和连接（经串口 SPP 协议），连接后打印内容由 PrintUtils 写入
 */
public class MBluetoothManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final List<BluetoothDevice> devices;
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private boolean connection;

    /**
     * devices 与列表适配器共用，搜索到的新设备加在里面
     */
    public MBluetoothManager(List<BluetoothDevice> devices, BluetoothAdapter adapter) {
        this.devices = devices;
        this.adapter = adapter;
    }

    public boolean isOpen() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请求打开蓝牙，结果在 activity 的 onActivityResult 里（requestCode 1）
     */
    public void openBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }

    public void searchDevices() {
        if (adapter == null) return;
        try {
            // A running scan is cancelled and started again, so a repeated call begins a fresh
            // discovery instead of leaving the old one running.
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            adapter.startDiscovery();
        } catch (SecurityException e) {
            ToolUtils.Toast_S("请在系统设置中允许蓝牙权限");
        }
    }

    public void addBandDevices(BluetoothDevice device) {
        // Skips devices already in the list, so repeated discovery results for the same printer
        // add it only once. Only the list changes here; no view is notified.
        if (device != null && !devices.contains(device)) devices.add(device);
    }

    /**
     * 阻塞直到连上或失败，需在子线程调用
     */
    public boolean connect(BluetoothDevice device) {
        try {
            // Discovery is stopped before connecting, because a running scan slows or breaks the
            // RFCOMM connect.
            if (adapter != null) adapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            PrintUtils.setOutputStream(socket.getOutputStream());
            connection = true;
        } catch (IOException | SecurityException e) {
            Log.w("MBluetoothManager", "连接失败：" + e.getMessage());
            // Closing here leaves no half-open socket and clears the printer stream, so the method
            // returns false.
            disconnect();
        }
        return connection;
    }

    public void disconnect() {
        // The stream is cleared first, so printing stops writing to it even when closing the
        // socket fails.
        PrintUtils.setOutputStream(null);
        connection = false;
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.w("MBluetoothManager", "断开失败：" + e.getMessage());
        }
        socket = null;
    }

    public boolean getConnection() {
        return connection;
    }

    public void setConnection(boolean connection) {
        this.connection = connection;
    }
}
