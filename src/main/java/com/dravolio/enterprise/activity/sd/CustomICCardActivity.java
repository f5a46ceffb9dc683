/*
 * Adds, edits or deletes one IC card of a smart lock, over one of two channels. Bluetooth uses the
 * TTLock SDK to change the lock first and updates the server only after the lock succeeds; WiFi
 * goes straight to the server. onCreate decides add versus edit from the passed card's id, and
 * initView fills and locks the form to match. Saving runs check() then getICCard() before the lock
 * and server calls. Each failure callback, and the success path, hides the loading state that
 * saving or deleting shows; success posts an RxBus event and finishes the screen.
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
import com.dravolio.enterprise.api.AppApi;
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
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.entity.LockError;

public class CustomICCardActivity extends BaseActivity {
    private Context mContext = this;
    private CleanEditText et_name;
    private RadioGroup rg_card_type;
    private TextView tv_del;
    private TabLayout table_layout;
    private CustomSingleItem stv_date;
    /**
     * Card passed in by the caller; it must be non-null, and the form's values are written back
     * into this same object before it is sent.
     */
    SmartLockICCard icCard;
    private SmartLockInfo lockInfo;
    private int brandId;
    /**
     * Lock-side validity window as values returned by CalendarUtils.formatDate; both are 0 for a
     * permanent card and only check() sets them.
     */
    long startTime, endTime;
    private boolean isAdd, isTime;//是否新增卡，是否定时卡
    private boolean isWifiAdd;//WiFi发卡
    private CleanEditText et_number;
    private TextView tv_number_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_ic_card);

        icCard = (SmartLockICCard) getIntent().getSerializableExtra("icCard");
        lockInfo = (SmartLockInfo) getIntent().getSerializableExtra("lockInfo");
        brandId = getIntent().getIntExtra("brandId", SmartMerchant.MERCHANT_TTS);
        // A card id of 0 means a new card, so an edit must arrive with its server id; this flag
        // drives the title, which fields are locked and which lock and server calls run.
        isAdd = icCard.getCardId() == 0;
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle(isAdd ? "新增门卡" : "修改门卡");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        saveOrUpd();
    }

    void initView() {
        table_layout = findViewById(R.id.table_layout);
        et_name = findViewById(R.id.et_name);
        tv_number_label = findViewById(R.id.tv_number_label);
        et_number = findViewById(R.id.et_number);
        rg_card_type = findViewById(R.id.rg_card_type);
        stv_date = findViewById(R.id.stv_date);
        tv_del = findViewById(R.id.tv_del);

        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 1 is the timed card; any other position makes it permanent.
                isTime = tab.getPosition() == 1;
                stv_date.setVisibility(isTime ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Default expiry is 24 hours from now; an existing timed card overrides it below.
        stv_date.setRightText(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24));

        if (!isAdd) {
            et_name.setText(icCard.getCardName());
            // The number is fixed once issued because the lock modify and delete calls identify
            // the card by it.
            et_number.setText(icCard.getCardNumber());
            et_number.setEnabled(false);
            et_number.setTextColor(CommonUtils.getColor(R.color.state_enabled));
            tv_number_label.setTextColor(CommonUtils.getColor(R.color.state_enabled));
            isTime = icCard.isTime();
            if (isTime) {
                // Keeps the first 16 characters so the text fits the yyyy-MM-dd HH:mm pattern
                // check() parses it with; a value that has seconds loses its ':ss' part.
                stv_date.setRightText(icCard.getEnd().substring(0, 16));
            }
            tv_number_label.setVisibility(View.VISIBLE);
            et_number.setVisibility(View.VISIBLE);
        }

        // Registered before the check() call below so the initial selection already sets isWifiAdd
        // and the number field's visibility.
        rg_card_type.setOnCheckedChangeListener((group, checkedId) -> {
            isWifiAdd = checkedId == R.id.rg_wifi_op;
            showCardNum();
        });
        // Existing cards keep their gateway (1 Bluetooth, 2 WiFi); new cards, or a gateway other
        // than 1 or 2, fall back to the last channel saved by addOrUpdSuccess.
        rg_card_type.check(!isAdd && icCard.getGateway() == 1 ? R.id.rg_ble_op : !isAdd && icCard.getGateway() == 2 ? R.id.rg_wifi_op : Config.isWifiOp() ? R.id.rg_wifi_op : R.id.rg_ble_op);
        // Hiding the tabs means a timed card being edited cannot be switched to permanent.
        table_layout.setVisibility(isAdd || !isTime ? View.VISIBLE : View.GONE);
        stv_date.setVisibility(isTime ? View.VISIBLE : View.GONE);
        tv_del.setVisibility(isAdd ? View.GONE : View.VISIBLE);

        stv_date.setOnItemClickListener((View view) -> DialogUtils.showDataTimeDialog(mContext, stv_date.getRightView(), "失效时间"));
    }

    private void showCardNum() {
        // On edit the number row was already made visible in initView and stays so whatever the
        // channel.
        if (!isAdd) return;
        // In add mode only WiFi needs a typed number; the Bluetooth path reads it from the lock
        // during the swipe.
        tv_number_label.setVisibility(isWifiAdd ? View.VISIBLE : View.GONE);
        et_number.setVisibility(isWifiAdd ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_del:
                showDelDialog();
                break;
        }
    }

    private void saveOrUpd() {
        // Order matters: check() sets startTime and endTime for the lock calls, and getICCard()
        // must fill icCard before either path sends it.
        if (!check()) return;
        getICCard();
        setOpenDelayed(false);
        showLoading();
        if (isAdd) {
            doAddCard();
        } else {
            doUpdCard();
        }
    }

    private boolean check() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToolUtils.Toast_S(et_name.getHint().toString());
            et_name.requestFocus();
            return false;
        } else if (isAdd && isWifiAdd && TextUtils.isEmpty(et_number.getText().toString())) {
            ToolUtils.Toast_S(et_number.getHint().toString());
            et_number.requestFocus();
            return false;
        }

        if (isTime) {
            // Start is the current minute, formatted and parsed with the same pattern as the
            // chosen expiry.
            startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            endTime = CalendarUtils.formatDate(stv_date.getRightView().getText().toString(), "yyyy-MM-dd HH:mm");
        } else {
            endTime = 0;
            startTime = 0;
        }

        return true;
    }

    private void getICCard() {
        icCard.setCardName(et_name.getText().toString());
        if (isAdd) {
            icCard.setCardNumber(et_number.getText().toString());
        }
        // Gateway code 1 is Bluetooth and 2 is WiFi, matching how initView reads it back.
        icCard.setGateway(rg_card_type.getCheckedRadioButtonId() == R.id.rg_ble_op ? 1 : 2);
        // Permanent cards send the literal text 永久有效 as both begin and end to the server, while
        // the lock receives 0 and 0.
        icCard.setBegin(isTime ? CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm") : "永久有效");
        icCard.setEnd(isTime ? stv_date.getRightView().getText().toString() : "永久有效");
    }

    private void doAddCard() {
        if (isWifiAdd) {
            addCard();
        } else {
            ensureBluetoothIsEnabled();
            // The lock enters add mode and waits for a card swipe; the number it reads becomes the
            // card number sent to the server.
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
                    // The server is not contacted when the lock fails, so no record is created for
                    // a card the lock did not accept.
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

    private void doUpdCard() {
        if (isWifiAdd) {
            updCard();
        } else {
            ensureBluetoothIsEnabled();
            // Only the validity window changes on the lock; the name is a server-side field sent
            // by updCard.
            TTLockClient.getDefault().modifyICCardValidityPeriod(startTime, endTime, icCard.getCardNumber(), lockInfo.getLockData(), lockInfo.getLockMac(), new ModifyICCardPeriodCallback() {
                @Override
                public void onModifyICCardPeriodSuccess() {
                    updCard();
                }

                @Override
                public void onFail(LockError error) {
                    hideLoading();
                    DialogUtils.ShowTTSErrorDialog(mContext, "修改失败", error.getDescription());
                }
            });
        }
    }

    private void updCard() {
        SmartDeviceApi.getInstance().updICCard(icCard, brandId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        addOrUpdSuccess(response.toString());
                        hideLoading();
                    }
                });
    }

    /**
     * 删除
     */
    public void showDelDialog() {
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此IC卡吗?", dialog -> {
            setOpenDelayed(false);
            showLoading();
            // The channel follows the current radio selection, which the user may have changed
            // from the gateway the card was loaded with.
            if (isWifiAdd) {
                doDelCard();
            } else {
                ensureBluetoothIsEnabled();
                // The card is removed from the lock first; the server record is deleted only after
                // that succeeds.
                TTLockClient.getDefault().deleteICCard(icCard.getCardNumber(), lockInfo.getLockData(), lockInfo.getLockMac(), new DeleteICCardCallback() {
                    @Override
                    public void onDeleteICCardSuccess() {
                        doDelCard();
                    }

                    @Override
                    public void onFail(LockError error) {
                        hideLoading();
                        DialogUtils.ShowTTSErrorDialog(mContext, "删除失败", error.getDescription());
                    }
                });
            }
        });
    }

    private void doDelCard() {
        SmartDeviceApi.getInstance().delICCard(icCard, brandId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        ToolUtils.Toast_S("删除成功");
                        // Event code 11012 is posted after a delete, with an empty string as its
                        // payload.
                        RxBus.getDefault().post(new RxBusEvent<>(11012, ""));
                        finish();
                        hideLoading();
                    }
                });
    }

    private void addOrUpdSuccess(String json) {
        // Remembers the channel just used so the next new card or key defaults to it through
        // Config.isWifiOp.
        Config.setWifiOp(rg_card_type.getCheckedRadioButtonId() == R.id.rg_wifi_op);
        if (isAdd) {
            // A new card takes its server id from the cardId field of the response JSON, so the
            // posted card carries it.
            icCard.setCardId(AppApi.getIdByJson(json, "cardId"));
        }
        // Code 11010 for an added card and 11011 for an edited one; both carry the updated icCard.
        RxBus.getDefault().post(new RxBusEvent<>(isAdd ? 11010 : 11011, icCard));
        finish();
        ToolUtils.Toast_S(isAdd ? "添加成功" : "修改成功");
    }

    public void ensureBluetoothIsEnabled() {
        // Only asks the system to enable Bluetooth and returns at once; the SDK call that follows
        // is issued either way.
        if (!TTLockClient.getDefault().isBLEEnabled(this)) {
            TTLockClient.getDefault().requestBleEnable(this);
        }
    }
}
