/*
 * Shows one smart door lock with its house and room, tabbed pages for IC cards, passcodes and
 * unlock records, and buttons that lock or unlock it over Bluetooth through TTLockClient or
 * through a server action. The brand of the device passed in the intent decides whether it is a
 * TTS lock. A TTS lock adds an IC card page, a battery gauge and a server fetch of lock info. That
 * fetch fills lockInfo, which the first two pages, the battery calls, Bluetooth control and the
 * add screens all read.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.sd.DoorICCardsFragment;
import com.dravolio.enterprise.fragment.sd.DoorPassCodesFragment;
import com.dravolio.enterprise.model.sd.SDAction;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartDoor;
import com.dravolio.enterprise.model.sd.SmartLockICCard;
import com.dravolio.enterprise.model.sd.SmartLockInfo;
import com.dravolio.enterprise.model.sd.SmartMerchant;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义门锁详情
 */
public class CustomLockDetailActivity extends BaseActivity {
    private Context mContext = this;
    private TextView tv_house_name;
    private TextView tv_label_name;
    private TextView tv_device_name;
    private TextView tv_update;

    private ViewPager2 vp_show;
    List<Fragment> fragments = new ArrayList<>();
    FragmentStateAdapter adapter;

    private ImageButton btn_bluetooth;
    private ImageButton btn_wifi;
    private LinearLayout ll_add_pwd;
    private TextView tv_add_pwd;
    private ImageView iv_battery;
    private TextView tv_battery;
    private Group group_tts;

    private TabLayout table_layout;

    /**
     * Read once from the launching intent and used by every API call and child screen; acceptRxBus
     * changes its uuid and title in place.
     */
    SmartDevice smartDevice;
    /**
     * Null until loadLockInfo succeeds, and only TTS locks ever load it, so for other brands it
     * stays null for the life of the screen.
     */
    private SmartLockInfo lockInfo;

    /**
     * Set once in onCreate from the brand id; it fixes the page list, which views show and whether
     * lock info is loaded.
     */
    private boolean isTTS;
    /**
     * Index of the page now shown, kept by the page callback; the add button uses it to choose IC
     * card or passcode.
     */
    int currPos;
    int currTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_lock_detail);
        // The caller must put a SmartDevice under "smartDevice", since the following lines use it
        // straight away.
        smartDevice = (SmartDevice) getIntent().getSerializableExtra("smartDevice");
        currTabIndex = getIntent().getIntExtra("currTabIndex", 0);
        isTTS = smartDevice.getBrandId() == SmartMerchant.MERCHANT_TTS;
        initTopBar();
        initView();
        if (isTTS) {
            loadLockInfo();
        }
    }

    void initTopBar() {
        setTopBarTitle("门锁详情");
        setRightText(R.string.text_del);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        showDelDialog();
    }

    private void initView() {
        tv_house_name = findViewById(R.id.tv_house_name);
        table_layout = findViewById(R.id.table_layout);
        tv_label_name = findViewById(R.id.tv_label_name);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_update = findViewById(R.id.tv_update);
        group_tts = findViewById(R.id.group_tts);
        vp_show = findViewById(R.id.vp_show);
        ll_add_pwd = findViewById(R.id.ll_add_pwd);
        tv_add_pwd = findViewById(R.id.tv_add_pwd);
        btn_bluetooth = findViewById(R.id.btn_bluetooth);
        btn_wifi = findViewById(R.id.btn_wifi);
        iv_battery = findViewById(R.id.iv_battery);
        tv_battery = findViewById(R.id.tv_battery);

        // TTS locks get three pages with IC cards first, other brands only the passcode and record
        // pages; this array also labels the tabs by index.
        String[] items;
        if (isTTS) {
            items = new String[]{"IC卡管理", "密码管理", "开门记录"};
        } else {
            items = new String[]{"密码管理", "开门记录"};
        }

        // The label view and the TTS group are set opposite ways, so exactly one of them is
        // visible.
        tv_label_name.setVisibility(isTTS ? View.GONE : View.VISIBLE);
        group_tts.setVisibility(isTTS ? View.VISIBLE : View.GONE);

        // Readies the lock SDK's Bluetooth service before any battery, control, log or time call
        // on this screen.
        TTLockClient.getDefault().prepareBTService(getApplicationContext());

        tv_device_name.setText(smartDevice.getDeviceTitle());
        tv_house_name.setText(getResources().getString(R.string.text_line, smartDevice.getHouseName(), smartDevice.getRoomName()));

        // For TTS, index 0 is the IC card list, 1 a passcode page with the flag true and 2 one
        // with it false; for other brands 0 gets true and 1 false, so the flag is true only on the
        // passcode-management position.
        for (int i = 0; i < items.length; i++) {
            if (isTTS) {
                if (i == 0) {
                    fragments.add(DoorICCardsFragment.newInstance(smartDevice.getBrandId(), smartDevice.getRoomId()));
                } else {
                    fragments.add(DoorPassCodesFragment.newInstance(smartDevice, i == 1));
                }
            } else {
                fragments.add(DoorPassCodesFragment.newInstance(smartDevice, i == 0));
            }
        }

        // Hands out the fragments built above by position instead of making new ones, so page
        // count and order follow that list.
        adapter = new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        vp_show.setAdapter(adapter);
        vp_show.setUserInputEnabled(false);

        // Tab labels come from items by the same index as the pages, so both must keep the same
        // length.
        new TabLayoutMediator(table_layout, vp_show, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(items[position]);
            }
        }).attach();

        // Keeps the add button in line with the page: on a TTS lock page 0 labels it for a new IC
        // card, page 1 for a new passcode and page 2 hides it; other brands show it only on page
        // 0.
        vp_show.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currPos = position;
                if (isTTS) {
                    tv_add_pwd.setText(currPos == 0 ? "新增IC卡" : "新增密码");
                    ll_add_pwd.setVisibility(currPos >= 2 ? View.GONE : View.VISIBLE);
                } else {
                    ll_add_pwd.setVisibility(currPos == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        // A long press locks at once with no confirmation, while a tap asks first and then
        // unlocks.
        btn_bluetooth.setOnLongClickListener(view -> {
            doLock(R.id.btn_bluetooth, false);
            return true;
        });

        btn_wifi.setOnLongClickListener(view -> {
            doLock(R.id.btn_wifi, false);
            return true;
        });

        tv_update.setOnClickListener(onClickListener);
        btn_bluetooth.setOnClickListener(onClickListener);
        btn_wifi.setOnClickListener(onClickListener);
        ll_add_pwd.setOnClickListener(onClickListener);
    }

    /**
     * Fetches lock info for a TTS lock and delivers it on the main thread until the screen is
     * destroyed; the success path relies on the TTS page order, IC cards at index 0 and passcodes
     * at 1.
     */
    private void loadLockInfo() {
        SmartDeviceApi.getInstance().getLockInfo(smartDevice)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // lockInfo must be set here before the pages receive it and before the
                        // battery calls below read it.
                        setLockInfo(result.toString());
                        ((DoorICCardsFragment) fragments.get(0)).setLockInfo(lockInfo);
                        ((DoorPassCodesFragment) fragments.get(1)).setLockInfo(lockInfo);
                        // Shows the level that came with the server data first; getBattery may
                        // then replace it with a fresh Bluetooth reading.
                        showBattery();
                        getBattery();
                        hideLoading();
                    }
                });
    }

    /**
     * Reads the battery over Bluetooth only when it is already on, without prompting; a reading is
     * stored in lockInfo and redrawn, and a failure leaves the server value shown.
     */
    private void getBattery() {
        if (!TTLockClient.getDefault().isBLEEnabled(this)) return;
        TTLockClient.getDefault().getBatteryLevel(lockInfo.getLockData(), lockInfo.getLockMac(), new GetBatteryLevelCallback() {
            @Override
            public void onGetBatteryLevelSuccess(int electricQuantity) {
                lockInfo.setElectricQuantity(electricQuantity);
                showBattery();
            }

            @Override
            public void onFail(LockError error) {
                
            }
        });
    }

    /**
     * Picks the icon by the first bound the percentage does not exceed, 5, 10, 35 or 90, with
     * anything higher getting the full icon: 7 gives ic_battery_10, 35 gives ic_battery_30 and 91
     * gives ic_battery_100.
     */
    private void showBattery() {
        tv_battery.setText(lockInfo.getElectricQuantity() + "%");
        if (lockInfo.getElectricQuantity() <= 5) {
            iv_battery.setBackground(CommonUtils.getDrawable(R.drawable.ic_battery_5));
        } else if (lockInfo.getElectricQuantity() <= 10) {
            iv_battery.setBackground(CommonUtils.getDrawable(R.drawable.ic_battery_10));
        } else if (lockInfo.getElectricQuantity() <= 35) {
            iv_battery.setBackground(CommonUtils.getDrawable(R.drawable.ic_battery_30));
        } else if (lockInfo.getElectricQuantity() <= 90) {
            iv_battery.setBackground(CommonUtils.getDrawable(R.drawable.ic_battery_90));
        } else {
            iv_battery.setBackground(CommonUtils.getDrawable(R.drawable.ic_battery_100));
        }
    }

    /**
     * After the user confirms, removes the device from its room on the server; on success it posts
     * bus key 11009 with an empty payload and closes the screen.
     */
    public void showDelDialog() {
        DialogUtils.showDelDialog(mContext, "提示", "确定删除智能门锁?", result -> {
            showLoading();
            SmartDeviceApi.getInstance().delRoomDevice(smartDevice.getRoomId(), smartDevice.getCustomDeviceId())
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object result) {
                            RxBus.getDefault().post(new RxBusEvent<>(11009, ""));
                            finish();
                            hideLoading();
                        }
                    });
        });
    }

    private void setLockInfo(String data) {
        lockInfo = SmartLockInfo.objectFromData(data);
    }

    /**
     * Built as a field initializer, so it already exists when initView attaches it during
     * onCreate.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_update:
                    actionUpdate();
                    break;
                case R.id.btn_bluetooth:
                case R.id.btn_wifi:
                    // Bluetooth and remote buttons share one confirmation; only choice 0 goes on
                    // to unlock, any other answer does nothing.
                    String title = (v.getId() == R.id.btn_bluetooth ? "蓝牙" : "远程") + "开锁";

                    DialogUtils.showSureOrCancelDialog(mContext, "提示", "是否要使用" + title, object -> {
                        if ((int) object == 0) {
                            doLock(v.getId(), true);
                        }
                    });
                    break;
                case R.id.ll_add_pwd:
                    // The IC card screen opens only from page 0 of a TTS lock; the other visible
                    // case of the button, the passcode page, opens the passcode screen.
                    if (currPos == 0 && isTTS) {
                        actionICCard();
                    } else {
                        actionAddPwd();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the edit screen with the device and the tab index received at start.
     */
    private void actionUpdate() {
        Bundle b = new Bundle();
        b.putSerializable("smartDevice", smartDevice);
        b.putInt("currTabIndex", currTabIndex);
        startActivity(SDCustomChangeActivity.class, b);
    }

    /**
     * Starts a blank card carrying only the room id, sent along with the current lockInfo.
     */
    private void actionICCard() {
        SmartLockICCard icCard = new SmartLockICCard();
        icCard.setRoomId(smartDevice.getRoomId());
        Bundle b = new Bundle();
        b.putSerializable("icCard", icCard);
        b.putSerializable("lockInfo", lockInfo);
        startActivity(CustomICCardActivity.class, b);
    }

    private void actionAddPwd() {
        SmartDoor smartDoor = new SmartDoor();
        smartDoor.setBrandId(smartDevice.getBrandId());
        smartDoor.setRoomId(smartDevice.getRoomId());

        Bundle b = new Bundle();
        b.putSerializable("smartDoor", smartDoor);
        b.putSerializable("lockInfo", lockInfo);
        b.putInt("customDeviceId", smartDevice.getCustomDeviceId());
        startActivity(CustomLockPwdActivity.class, b);
    }

    /**
     * The loading text follows isUnLock; the Bluetooth path talks to the lock directly with the
     * data and MAC from lockInfo, while the remote path asks the server to run an action and so
     * does not read lockInfo.
     */
    private void doLock(int id, boolean isUnLock) {
        setOpenDelayed(false);
        showLoading(isUnLock ? "正在开锁..." : "正在闭锁...");
        switch (id) {
            case R.id.btn_bluetooth:
                // With no lock info, from a non-TTS brand or a fetch not yet finished, the loading
                // message is cleared and nothing is sent.
                if (lockInfo == null) {
                    hideLoading();
                    break;
                }
                // Only asks for Bluetooth to be switched on; the control call below follows right
                // away.
                ensureBluetoothIsEnabled();
                // control action: 3 = unlock, 6 = lock
                TTLockClient.getDefault().controlLock(isUnLock ? 3 : 6, lockInfo.getLockData(), lockInfo.getLockMac(), new ControlLockCallback() {
                    @Override
                    public void onControlLockSuccess(ControlLockResult controlLockResult) {
                        hideLoading();
                        DialogUtils.ShowTipDialog(mContext, "提示", isUnLock ? "开锁成功" : "闭锁成功");
                        // A successful control also pulls the lock's operation log for upload and
                        // writes the phone's clock to the lock.
                        doUploadUnLockLog();
                        setLockTime();
                    }

                    @Override
                    public void onFail(LockError error) {
                        hideLoading();
                        DialogUtils.ShowTTSErrorDialog(mContext, isUnLock ? "开锁失败" : "闭锁失败", error.getDescription());
                    }
                });
                break;
            case R.id.btn_wifi:
                // The server action names the device by brand, custom id and room, with the value
                // "unLock" or "lock".
                SDAction sdAction = new SDAction();
                sdAction.setBrandId(smartDevice.getBrandId());
                sdAction.setCustomDeviceId(smartDevice.getCustomDeviceId());
                sdAction.setRoomId(smartDevice.getRoomId());
                sdAction.setValue(isUnLock ? "unLock" : "lock");
                SmartDeviceApi.getInstance().execAction(sdAction).compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext) {
                            @Override
                            protected void onHandleSuccess(Object result) {
                                DialogUtils.ShowTipDialog(mContext, "提示", isUnLock ? "开锁成功" : "闭锁成功");
                                hideLoading();
                            }
                        });
                break;
        }
    }

    public void ensureBluetoothIsEnabled() {
        if (!TTLockClient.getDefault().isBLEEnabled(this)) {
            TTLockClient.getDefault().requestBleEnable(this);
        }
    }

    /**
     * Reads the operation log from the lock and sends it to the server on a new plain thread; the
     * upload's result and error, and a failed read, are all dropped, so nothing shows on screen
     * either way.
     */
    private void doUploadUnLockLog() {
        TTLockClient.getDefault().getOperationLog(0, lockInfo.getLockData(), lockInfo.getLockMac(), new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String operateLog) {
                new Thread(() -> SmartDeviceApi.getInstance().uploadLockLog(smartDevice, operateLog).subscribe(s -> { }, e -> { })).start();
            }

            @Override
            public void onFail(LockError error) {
                
            }
        });
    }

    /**
     * Sets the lock's clock to the phone's current time in milliseconds; success and failure are
     * both ignored.
     */
    private void setLockTime() {
        long timestamp = System.currentTimeMillis();
        TTLockClient.getDefault().setLockTime(timestamp, lockInfo.getLockData(), lockInfo.getLockMac(),
                new SetLockTimeCallback() {
                    @Override
                    public void onSetTimeSuccess() {
                    }

                    @Override
                    public void onFail(LockError error) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TTLockClient.getDefault().prepareBTService(getApplicationContext());
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 11014) {
            Intent intent = (Intent) event.getRxBusData();
            SmartDevice device = (SmartDevice) intent.getSerializableExtra("smartDevice");
            smartDevice.setDeviceUuid(device.getDeviceUuid());
            smartDevice.setDeviceTitle(device.getDeviceTitle());
            tv_device_name.setText(smartDevice.getDeviceTitle());
        }
    }
}
