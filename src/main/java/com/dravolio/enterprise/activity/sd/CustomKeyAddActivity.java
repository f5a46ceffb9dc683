/*
 * Collects the details of a new electronic key: receiver, name, validity kind chosen by tab,
 * whether it may open the lock, and a Bluetooth or WiFi channel. On save, check() validates the
 * two text fields and derives lock times, getICCard() builds a fresh SmartLockICCard from the
 * form, and the send screen is opened. The channel radio starts from the last channel remembered
 * in Config. A lock-then-server adding path is also defined: over Bluetooth the lock reads a
 * swiped card before the server call, over WiFi the server is called directly, and success
 * remembers the channel, posts an event and closes.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.sd.SmartLockICCard;
import com.dravolio.enterprise.model.sd.SmartLockInfo;
import com.dravolio.enterprise.model.sd.SmartMerchant;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.entity.LockError;

public class CustomKeyAddActivity extends BaseActivity {
    private Context mContext = this;
    private CleanEditText et_receiver, et_name;
    private RadioGroup rg_card_type;
    private TextView tv_tips;
    private TabLayout table_layout;
    private CustomSingleItem stv_date, stv_open;
    /**
     * Built fresh by getICCard() on each save and null until then.
     */
    SmartLockICCard icCard;
    private SmartLockInfo lockInfo;
    private int brandId;
    long startTime, endTime;
    private boolean isWifiAdd, isOpenLock;//WiFi发卡，是否允许开锁
    /**
     * Selected tab position; getValidityTime maps 1, 2 and 3 to validity texts, while check()
     * computes lock times only for 2.
     */
    private int keyType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_key_add);

        lockInfo = (SmartLockInfo) getIntent().getSerializableExtra("lockInfo");
        brandId = getIntent().getIntExtra("brandId", SmartMerchant.MERCHANT_TTS);
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle("新增电子钥匙");
        setRightText(R.string.text_save_send);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        save();
    }

    void initView() {
        table_layout = findViewById(R.id.table_layout);
        et_receiver = findViewById(R.id.et_receiver);
        et_name = findViewById(R.id.et_name);
        rg_card_type = findViewById(R.id.rg_card_type);
        stv_date = findViewById(R.id.stv_date);
        stv_open = findViewById(R.id.stv_open);
        tv_tips = findViewById(R.id.tv_tips);

        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 1 shows the expiry picker and tab 2 shows the tips text; other positions
                // hide both.
                keyType = tab.getPosition();
                stv_date.setVisibility(keyType == 1 ? View.VISIBLE : View.GONE);
                tv_tips.setVisibility(keyType == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Default expiry is 24 hours from now.
        stv_date.setRightText(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24));

        stv_open.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            isOpenLock = isChecked;
        });
        rg_card_type.setOnCheckedChangeListener((group, checkedId) -> {
            isWifiAdd = checkedId == R.id.rg_wifi_op;
        });
        // The listener is registered before this call so the saved default channel also sets
        // isWifiAdd.
        rg_card_type.check(Config.isWifiOp() ? R.id.rg_wifi_op : R.id.rg_ble_op);

        stv_date.setOnItemClickListener((View view) -> DialogUtils.showDataTimeDialog(mContext, stv_date.getRightView(), "失效时间"));
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        view.getId();
    }

    private void save() {
        if (!check()) return;
        getICCard();
        setOpenDelayed(false);
        // Only opens the send screen; no lock or server call happens here.
        startActivity(CustomKeySendActivity.class);
    }

    private boolean check() {
        if (TextUtils.isEmpty(et_receiver.getText().toString())) {
            ToolUtils.Toast_S(et_receiver.getHint().toString());
            et_receiver.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToolUtils.Toast_S(et_name.getHint().toString());
            et_name.requestFocus();
            return false;
        }

        // For keyType 2 start is the current minute and end the picked expiry, both parsed with
        // the same pattern; any other type gives 0 and 0.
        if (keyType == 2) {
            startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            endTime = CalendarUtils.formatDate(stv_date.getRightView().getText().toString(), "yyyy-MM-dd HH:mm");
        } else {
            endTime = 0;
            startTime = 0;
        }

        return true;
    }

    private void getICCard() {
        icCard = new SmartLockICCard();
        icCard.setNickName(et_receiver.getText().toString());
        icCard.setCardName(et_name.getText().toString());
        // Open-lock permission is stored as 1 or 0.
        icCard.setOpenLock(isOpenLock ? 1 : 0);
        icCard.setGateway(rg_card_type.getCheckedRadioButtonId() == R.id.rg_ble_op ? 1 : 2);
        icCard.setBegin(getValidityTime(true));
        icCard.setEnd(getValidityTime(false));
    }

    /**
     * Maps keyType to the begin or end text: 1 gives 永久有效 for both, 2 gives now as begin and the
     * picked expiry as end, 3 gives 单次 for both, and any other value, including the initial 0,
     * gives an empty string.
     */
    private String getValidityTime(boolean isStart) {
        String result = "";
        switch (keyType) {
            case 1:
                result = "永久有效";
                break;
            case 2:
                result = isStart ? CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm") : stv_date.getRightView().getText().toString();
                break;
            case 3:
                result = "单次";
                break;
        }
        return result;
    }

    private void doAddCard() {
        if (isWifiAdd) {
            addCard();
        } else {
            ensureBluetoothIsEnabled();
            // The lock waits for a card swipe; the number it reads is stored on icCard before the
            // server call.
            TTLockClient.getDefault().addICCard(startTime, endTime, lockInfo.getLockData(), lockInfo.getLockMac(), new AddICCardCallback() {
                @Override
                public void onEnterAddMode() {
                    ToolUtils.Toast_S("请刷卡");
                }

                @Override
                public void onAddICCardSuccess(long cardNumberLong) {
                    icCard.setCardNumber(cardNumberLong + "");
                    addCard();
                }

                @Override
                public void onFail(LockError error) {
                    hideLoading();
                    DialogUtils.ShowTTSErrorDialog(mContext, "添加失败", error.getDescription());
                }
            });
        }

    }

    private void addCard() {
        // Bound to DESTROY so a response arriving after the screen closes is dropped.
        SmartDeviceApi.getInstance().addICCard(icCard, brandId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        addOrUpdSuccess(response.toString());
                        hideLoading();
                    }
                });
    }

    private void addOrUpdSuccess(String json) {
        // Remembers the channel just used so the next screen defaults to it.
        Config.setWifiOp(rg_card_type.getCheckedRadioButtonId() == R.id.rg_wifi_op);
        // Event 11016 is posted with a null payload, so listeners get no key details from it.
        RxBus.getDefault().post(new RxBusEvent<>(11016, null));
        finish();
        ToolUtils.Toast_S("添加成功");
    }

    public void ensureBluetoothIsEnabled() {
        if (!TTLockClient.getDefault().isBLEEnabled(this)) {
            TTLockClient.getDefault().requestBleEnable(this);
        }
    }
}
