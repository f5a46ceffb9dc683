/*
 * Lets the user choose a bonded or discovered Bluetooth device and print either one text passed in
 * the intent or a series of bills. On start it makes sure Bluetooth is on, loads the bonded
 * devices into a list that the list adapter and MBluetoothManager share, and connects to the first
 * one on a worker thread, reporting the result on the UI thread. A broadcast receiver passes
 * discovery results to the manager and refreshes the list. Printing goes through PrintUtils
 * commands and only proceeds while the manager reports a connection.
 */
package com.dravolio.enterprise.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.MBlueToothAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.manager.MBluetoothManager;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.utils.PrintUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙打印
 */
public class BluetoothPrintActivity extends BaseActivity {
    private Context          mContext;
    private String messageStr;                          //打印的内容
    private String messageTitle;                        //账单抬头
    private List<BillInfo> bills;                           //账单信息
    private MBlueToothAdapter mAdapter;
    private RecyclerView      rv_bluetooths;
    private LinearLayoutManager linearLayoutManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Device currently being connected; set by initBondDevices or by a list tap, and read back in
     * connectRes for the toast text.
     */
    private BluetoothDevice  device;                        //设备
    private List<BluetoothDevice> bondDevices;
    /**
     * Address of the selected device; it is set to empty after a failed connection, which lets the
     * same device be tapped again.
     */
    private String curAddress;                              //当前蓝牙地址
    private MBluetoothManager     manager = null;           //蓝牙设备管理类


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bluetooth_print, false);
        mContext = BluetoothPrintActivity.this;
        // When the bills extra is present, sendMessage uses it instead of messageStr and
        // messageTitle.
        bills = (List<BillInfo>) getIntent().getSerializableExtra("bills");
        messageStr = getIntent().getStringExtra("messageStr");
        messageTitle = getIntent().getStringExtra("messageTitle");
        setOpenDelayed(false);
        initTopBar();
        initView();
        // Must run after initView, because it needs manager, which initView creates.
        checkBlueToothState();
    }


    private void initView() {
        rv_bluetooths = findViewById(R.id.rv_bluetooths);
        linearLayoutManager = new LinearLayoutManager(this);
        bondDevices = new ArrayList<>();
        // curAddress is still null at this point; the highlighted address is passed in later
        // through changeAddress.
        mAdapter = new MBlueToothAdapter(mContext, bondDevices, curAddress);
        rv_bluetooths.setLayoutManager(linearLayoutManager);
        rv_bluetooths.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(onItemClickListener);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The manager gets the same list instance as the adapter, so both work on one device list.
        manager = new MBluetoothManager(bondDevices, bluetoothAdapter);
        initIntentFilter();
    }


    private void initTopBar() {
        setTopBarTitle(R.string.text_print);
        setRightText(R.string.text_find);
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
        // The right-hand button starts discovery when Bluetooth is on and otherwise asks to turn
        // it on.
        if (manager.isOpen()) {
            manager.searchDevices();
        } else {
            manager.openBluetooth(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is treated as Bluetooth having been switched on, after
        // which the bonded devices are loaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            initBondDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered on mContext in initIntentFilter, so it is removed from the
        // same context.
        mContext.unregisterReceiver(receiver);
        manager.disconnect();
        manager = null;
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tv_buy:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("webUrl", "https://www.landlord-app.example/shopping.aspx");
                intent.putExtra("titleId", R.string.text_shop_title);
                startActivity(intent);
                break;
            case R.id.tv_print:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        if (manager.getConnection()) {
            if (bills == null) {
                // A single text prints directly on the calling thread; several bills are printed
                // on a worker thread.
                printSingle(messageTitle, messageStr);
            } else {
                showLoading();
                new Thread(() -> {
                    for (BillInfo bill : bills) {
                        try {
                            // Each bill's header is the house, room and customer name separated by
                            // two spaces, followed by a blank line; the body comes from BillUtils
                            // with its two flags false and true.
                            printSingle(bill.getHouseName() + "  " + bill.getRoomName() + "  " + bill.getCustomerName() + "\n\n",
                                    BillUtils.getPrintStr(bill.getCategory(), bill, false, true));
                            // One-second pause after each bill; for three bills the loading view
                            // stays up for at least three seconds.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The loading view is hidden on the UI thread because this code runs on the
                    // worker thread.
                    this.runOnUiThread(() -> hideLoading());
                }).start();
            }
        } else {
            ToolUtils.Toast_S("设备未连接，请重新连接！");
        }
    }


    /**
     * 打印
     *
     * @param str
     */
    private void printSingle(String title, String str) {
        // Each job restores the printer defaults first so that a previous job's settings do not
        // carry over, then prints the title in bold and the body in normal weight.
        PrintUtils.selectCommand(PrintUtils.RESET);
        PrintUtils.selectCommand(PrintUtils.LINE_SPACING_DEFAULT);
        PrintUtils.selectCommand(PrintUtils.ALIGN_LEFT);
        PrintUtils.selectCommand(PrintUtils.BOLD);
        PrintUtils.printText(title);
        PrintUtils.selectCommand(PrintUtils.BOLD_CANCEL);
        PrintUtils.printText(str);
    }


    /**
     * 获取已配对设备
     */
    public void initBondDevices() {
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        // With no bonded devices it falls back to discovery instead of connecting.
        if (devices.size() > 0) {
            showLoading();
            for (BluetoothDevice device : devices) {
                // The list is not cleared first, so bonded devices are appended after any entries
                // already in it.
                bondDevices.add(device);
            }
            //取集合中第一个设备
            device = bondDevices.get(0);
            curAddress = device.getAddress();
            //设备连接
            blueToothConnect();
        } else {
            manager.searchDevices();
        }
    }


    /**
     * 连接设备
     */
    private void blueToothConnect() {
        // Connecting happens off the UI thread; the boolean result is handed back to connectRes on
        // the UI thread.
        new Thread(() -> {
            boolean result = manager.connect(device);
            this.runOnUiThread(() -> connectRes(result));
        }).start();
    }

    /**
     * 连接结果返回
     */
    private void connectRes(Boolean result) {
        hideLoading();
        if (result) {
            ToolUtils.Toast_S(device.getName() + "连接成功！");
        } else {
            // Clearing the address leaves no row marked as current and lets a new tap on the same
            // device pass the check in the item listener.
            curAddress = "";
            ToolUtils.Toast_S(device.getName() + "连接失败,请检查您的蓝牙设备！！");
        }
        mAdapter.changeAddress(curAddress);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 检查蓝牙是否打开
     */
    private void checkBlueToothState() {
        if (!manager.isOpen()) {
            manager.openBluetooth(this);
        } else {
            initBondDevices();
        }
    }

    /**
     * 蓝牙列表点击连接
     */
    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            device = bondDevices.get(position);
            // Tapping the device that is already current does nothing.
            if (device.getAddress().equals(curAddress)) return;
            showLoading();
            device = bluetoothAdapter.getRemoteDevice(device.getAddress());
            // Any existing connection is dropped and flagged false before connecting to the new
            // device.
            if (manager.getConnection()) {
                manager.disconnect();
                manager.setConnection(false);
            }
            curAddress = device.getAddress();
            // The new address is marked in the list before the connection result is known;
            // connectRes clears it if the connection fails.
            mAdapter.changeAddress(curAddress);
            ToolUtils.Toast_S("开始连接" + device.getName());
            blueToothConnect();
        }
    };

    /**
     * 注册蓝牙广播
     */
    private void initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A found device is handed to the manager; the list is only redrawn when discovery
            // finishes.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice devices = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                manager.addBandDevices(devices);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                showLoading();
                ToolUtils.Toast_S("开始搜索蓝牙设备...");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                hideLoading();
                mAdapter.notifyDataSetChanged();
            }
            // State changes are checked separately from discovery events; the list is enabled when
            // the adapter is on and disabled when it is off, and intermediate states leave it
            // unchanged.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    rv_bluetooths.setEnabled(true);
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    rv_bluetooths.setEnabled(false);
                }
            }
        }
    };


}
