/*
 * Lets a user change one value of every fee entry in a house and then submit them all. The value
 * is price, floor amount, multiplier or meter loss, chosen by the itemType extra. loadFees fetches
 * the entries and stores each row's current value in nowValue, with a parallel copy in lastValues.
 * In single mode the rows are edited one at a time through MeterReadingKeyboardView; in batch mode
 * the text field overwrites every row. updateFees writes nowValue back into the chosen field of
 * each entry, posts the whole list and closes the screen on success.
 */
package com.dravolio.enterprise.activity.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FeePriceBatchMAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.FlashLightManager;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.MeterReadingKeyboardView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量调整费用（价格，保底，倍率，表损）
 */
@SuppressWarnings("unchecked")
public class FeePriceModifyActivity extends BaseActivity {

    private Context mContext;
    private TextView mTv_house_name, tv_tip, tv_single;
    private TextView tv_new_name, mBtn_sure;
    private DecimalLimit2EditText et_new_value;
    private RecyclerView mRv_meter_rooms;
    private LinearLayout ll_new_value, ll_list;
    private int houseId, feeId, feeType;
    private EmptyStatusView view_empty;
    private LinearLayoutCompat ll_single;
    private SwitchCompat sc_single;

    /**
     * True while rows are edited one by one with the keyboard. The switch listener flips it, and
     * while it is false every edit of the batch text field rewrites all rows.
     */
    private boolean isSingle = true;   //单独调价
    private SuperTextView stv_title;

    /**
     * position is the index in fees that the keyboard currently edits. itemType is the 0-based
     * index into typeNames that selects which field of each entry is shown and saved.
     */
    private int position, itemType;    //单个价格（0=价格，1=保底，2=倍率，3=表损）

    /**
     * The adapter is built over this same list, so changes made here reach the screen only after a
     * notify call.
     */
    private List<FeeInfo> fees = new ArrayList<>();    //修改的费用
    private FeeInfo info;

    private FeePriceBatchMAdapter adapter;

    private String[] typeNames = {"价格", "保底", "倍率", "表损"};
    /**
     * Parallel to fees: index i holds the loaded or last keyboard-typed value of row i, so leaving
     * batch mode can restore each row's own value.
     */
    private List<Double> lastValues = new ArrayList<>();    //记录上一个值

    private MeterReadingKeyboardView keyboardView;

    /**
     * Records whether lightSet last turned the flash on, so the next call does the opposite.
     */
    private boolean isopen = false;
    FlashLightManager flashLightManager = null;

    private String feeName, houseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fee_batch_modify);
        mContext = this;

        houseId = getIntent().getIntExtra("houseId", 0);
        houseName = getIntent().getStringExtra("houseName");
        feeId = getIntent().getIntExtra("feeId", 0);
        feeType = getIntent().getIntExtra("feeType", 0);
        feeName = getIntent().getStringExtra("feeName");
        //默认为价格
        itemType = getIntent().getIntExtra("itemType", 1) - 1;
        setTopBarTitle("调" + typeNames[itemType] + (itemType == 3 ? "(%)" : ""));

        initView();
        loadFees();
    }

    private void initView() {
        ll_new_value = findViewById(R.id.ll_new_value);
        ll_list = findViewById(R.id.ll_list);
        mTv_house_name = findViewById(R.id.tv_house_name);
        tv_tip = findViewById(R.id.tv_tip);
        tv_single = findViewById(R.id.tv_single);
        tv_new_name = findViewById(R.id.tv_new_name);
        et_new_value = findViewById(R.id.et_new_value);
        sc_single = findViewById(R.id.sc_single);
        stv_title = findViewById(R.id.stv_title);
        mRv_meter_rooms = findViewById(R.id.rv_meter_rooms);
        mBtn_sure = findViewById(R.id.btn_sure);
        keyboardView = findViewById(R.id.keyboard);
        view_empty = findViewById(R.id.view_empty);
        ll_single = findViewById(R.id.ll_single);

        mTv_house_name.setText(houseName);
        // feeType 3 words the prompt per tenant instead of per room; loadFees likewise keeps only
        // entries with rentalStatus 1 for that type.
        if (feeType == 3) {
            tv_tip.setText("将" + houseName + "所有租客的" + feeName + typeNames[itemType] + "调整为");
        } else {
            tv_tip.setText("将" + houseName + "所有房间的" + feeName + typeNames[itemType] + "调整为");
        }
        tv_new_name.setText("新" + typeNames[itemType]);
        stv_title.setCenterString("旧" + typeNames[itemType]);
        stv_title.setRightString("新" + typeNames[itemType]);

        //费用类型1的价格可以输入四位小数
        et_new_value.setDecimalLimit((itemType == 0 && feeType == 1) ? 4 : 2);
        et_new_value.setHint("请输入新" + typeNames[itemType]);
        // The keyboard gets the same decimal limit as the text field, so both input paths accept
        // the same precision.
        keyboardView.setLimitNum((itemType == 0 && feeType == 1) ? 4 : 2);
        et_new_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only batch mode mirrors typing into the rows; in single mode the rows change
                // through the keyboard instead.
                if (!isSingle)
                    changeAllFees();
            }
        });

        sc_single.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isSingle = isChecked;
            if (isChecked) {
                sc_single.setTextColor(CommonUtils.getColor(R.color.text_color));
                tv_single.setTextColor(CommonUtils.getColor(R.color.main_color));
                stv_title.setVisibility(View.VISIBLE);
                mRv_meter_rooms.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.GONE);
                ll_new_value.setVisibility(View.GONE);

                //关闭键盘
                ToolUtils.hideInput(mContext, sc_single);

                // Leaving batch mode discards the batch value by restoring each row from
                // lastValues. The batch path never writes lastValues, so per-row keyboard edits
                // survive a switch to batch mode and back.
                for (int i = 0; i < fees.size(); i++) {
                    fees.get(i).setNowValue(lastValues.get(i));
                }

                adapter.notifyDataSetChanged();
            } else {
                tv_single.setTextColor(CommonUtils.getColor(R.color.text_color));
                sc_single.setTextColor(CommonUtils.getColor(R.color.main_color));
                stv_title.setVisibility(View.INVISIBLE);
                mRv_meter_rooms.setVisibility(View.INVISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_new_value.setVisibility(View.VISIBLE);

                // When getDouble reports 0 the rows are left as they are; otherwise the typed
                // value is applied to all rows at once.
                if (et_new_value.getDouble() != 0)
                    changeAllFees();

                // Batch mode has no selected row, so the highlight is cleared and the keyboard is
                // put away.
                adapter.checkAll(false);
                hideKeyBoard();
            }
        });

        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        adapter = new FeePriceBatchMAdapter(mContext, fees, itemType);
        mRv_meter_rooms.setAdapter(adapter);
        adapter.setOnItemClickListener((v, holder, pos) -> {
            ToolUtils.hideInput(mContext, v);

            // Row taps select a row only in single mode.
            if (!isSingle)
                return;

            position = pos;
            FeePriceModifyActivity.this.changeStatus(pos);

            if (info != null) {
                info.setChecked(true);
                // The keyboard slides in only when it is hidden, and the sure button is hidden
                // while the keyboard shows; the keyboard's done key (case 2) submits instead.
                if (!keyboardView.getShowing()) {
                    mBtn_sure.setVisibility(View.GONE);
                    keyboardView.setShowing(true);
                    FeePriceModifyActivity.this.AlphaTranslationKeyBoard(keyboardView, keyboardView.getHeight(), pos);
                }
                // Clears the keyboard's entry for the newly selected row, then refreshes the
                // previous/next keys for the new position.
                keyboardView.clean();
                checkKeyBoard();
            }
        });

        keyboardView.addItemClickListener((pos, value) -> {
            switch (pos) {
                case 0: //上一个
                    // Does nothing on the first row; checkKeyBoard also disables the previous key
                    // there.
                    if (position > 0) {
                        FeePriceModifyActivity.this.changeStatus(--position);
                        mRv_meter_rooms.scrollToPosition(position);
                        keyboardView.clean();
                    }

                    checkKeyBoard();
                    break;
                case 1: //下一个
                    if (position < fees.size() - 1) {
                        FeePriceModifyActivity.this.changeStatus(++position);
                        // Scrolls to position + 1, so the row after the new selection comes into
                        // view as well.
                        mRv_meter_rooms.scrollToPosition(position + 1);
                        keyboardView.clean();
                    }

                    checkKeyBoard();
                    break;
                case 2: //输入完成
                    updateFees();
                    break;
                case 3: //闪光灯
                    checkCameraPermission();
                    break;
                case 4: //输入
                    // The value is parsed with four decimals only for price rows whose own feeType
                    // is 1, which matches the limit set earlier in initView.
                    FeeInfo feeInfo = fees.get(position);
                    double inputValue;
                    if (itemType == 0 && feeInfo.getFeeType() == 1) {  //四位小数
                        inputValue = StringUtils.toDouble4(value);
                    } else {
                        inputValue = StringUtils.toDouble(value);
                    }

                    feeInfo.setNowValue(inputValue);
                    adapter.notifyItemChanged(position);

                    //更新上次的值
                    lastValues.set(position, inputValue);
                    break;
                case 5: //关闭
                    // Inside the lambda this is the activity, so the close key leaves the screen
                    // without calling updateFees.
                    this.finish();
                    break;
            }
        });
    }

    private void loadFees() {
        showLoading();
        // The response data is a JSON array of FeeInfo, which the success handler parses with
        // Gson.
        HouseApi.getInstance().getAllChangeFees(houseId, feeId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // Clearing fees first keeps a reload from duplicating rows.
                        fees.clear();

                        Gson gson = new Gson();
                        List<FeeInfo> temp = gson.fromJson(data.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        for (FeeInfo info : temp) {
                            // nowValue takes whichever field itemType selects, so the rest of the
                            // screen edits one number per row whatever the type.
                            double nowValue = 0;
                            switch (itemType) {
                                case 0: //价格
                                    nowValue = info.getPrice();
                                    break;
                                case 1: //保底
                                    nowValue = info.getFloorAmount();
                                    break;
                                case 2: //倍率
                                    nowValue = info.getTimes();
                                    break;
                                case 3: //表损
                                    nowValue = info.getLoss();
                                    break;
                            }

                            info.setNowValue(nowValue);

                            // For feeType 3 only entries with rentalStatus 1 are listed. Within
                            // this loop, fees and lastValues are appended together, so their
                            // indices line up.
                            if (feeType == 3) {
                                if (info.getRentalStatus() == 1) {
                                    fees.add(info);
                                    lastValues.add(nowValue);
                                }
                            } else {
                                fees.add(info);
                                lastValues.add(nowValue);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // With no rows, the empty view shows and the list, sure button and mode
                        // switch are hidden; the last two copy the list's visibility.
                        view_empty.setVisibility(fees.size() == 0 ? View.VISIBLE : View.GONE);
                        mRv_meter_rooms.setVisibility(fees.size() > 0 ? View.VISIBLE : View.GONE);
                        mBtn_sure.setVisibility(mRv_meter_rooms.getVisibility());
                        ll_single.setVisibility(mRv_meter_rooms.getVisibility());
                    }
                });
    }

    /*批量调整*/
    private void changeAllFees() {
        // Every row gets the batch field's value. lastValues is left alone, so single mode can
        // still restore the earlier per-row values.
        for (FeeInfo info : fees) {
            info.setNowValue(et_new_value.getDouble());
        }

        adapter.notifyDataSetChanged();
    }

    /*修改费用*/
    private void updateFees() {
        // Ignores a repeat tap inside ToolUtils' fast-click window, so one action does not submit
        // twice.
        if (ToolUtils.isFastClick())
            return;

        for (int i = 0; i < fees.size(); i++) {
            FeeInfo info = fees.get(i);
            double nowValue = info.getNowValue();

            // Validation runs per row and stops at the first zero multiplier, before any request
            // is made. Rows checked earlier have already had their field set. For example, with
            // rows A=2 and B=0, A's times becomes 2 and the toast names B.
            if (nowValue == 0 && itemType == 2) {
                ToolUtils.Toast_S("房号" + info.getRoomName() + "的倍率必须大于0");
                return;
            }

            // Copies the edited number back into the same field loadFees read it from.
            switch (itemType) {
                case 0:  //价格
                    info.setPrice(nowValue);
                    break;
                case 1:  //保底
                    info.setFloorAmount(nowValue);
                    break;
                case 2:  //倍率
                    info.setTimes(nowValue);
                    break;
                case 3:  //表损
                    info.setLoss(nowValue);
                    break;
            }
        }

        showLoading();
        // The whole list is sent, not only the rows that changed.
        HouseApi.getInstance().updFees(fees, feeId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("修改成功");
                        FeePriceModifyActivity.this.finish();
                    }
                });
    }


    /*隐藏键盘*/
    public void hideKeyBoard() {
        // Animates only when the keyboard is showing, but in every case it clears the entry,
        // refreshes the keys and shows the sure button again.
        if (keyboardView.getShowing()) {
            keyboardView.setShowing(false);
            //收起键盘
            AlphaTranslationHide(keyboardView, keyboardView.getHeight());
        }
        keyboardView.clean();
        checkKeyBoard();
        mBtn_sure.setVisibility(View.VISIBLE);
    }

    /*检查相机权限*/
    private void checkCameraPermission() {
        // Toggles the flash at once if the camera permission is already granted; otherwise it asks
        // through a dialog first.
        if (XXPermissions.isGranted(mContext, "android.permission.CAMERA")) {
            lightSet();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "示例公寓需要使用相机权限以便开启照明功能", object -> {
                // Only a dialog result of 0 leads to the system permission request, and the light
                // toggles only if every requested permission was granted.
                if ((Integer) object == 0) {
                    XXPermissions.with(mContext)
                            .permission("android.permission.CAMERA")
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        lightSet();
                                    }
                                }
                            });
                }
            });
        }
    }

    /*切换状态*/
    private void changeStatus(int position) {
        // Selection is exclusive: all rows are unchecked, then the chosen row is checked and
        // stored in info, which the row-click handler uses next.
        info = fees.get(position);
        adapter.checkAll(false);
        info.setChecked(true);
        adapter.notifyItemChanged(position);
    }

    /*平移动画*/
    private void AlphaTranslationKeyBoard(View view, float height, final int pos) {
        // Slides the keyboard up by its own height while fading it in over 400 ms. At the end, a
        // 245dp bottom margin on the list lifts the rows above the keyboard, and the tapped row is
        // scrolled into view.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
        ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(mAnimator).with(mAlphaAnimator);
        mAnimatorSet.setDuration(400);
        mAnimatorSet.start();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, ScreenUtils.dip2px(mContext, 245f));
                ll_list.setLayoutParams(lp);
                mRv_meter_rooms.scrollToPosition(pos);
            }
        });
    }

    /*平移动画*/
    private void AlphaTranslationHide(View view, float height) {
        // Runs translationY from the keyboard height back to 0 with the same 400 ms fade, then
        // removes the list's bottom margin and scrolls to the first row.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(view, "translationY", height, 0);
        ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(mAnimator).with(mAlphaAnimator);
        mAnimatorSet.setDuration(400);
        mAnimatorSet.start();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, 0);
                ll_list.setLayoutParams(lp);
                mRv_meter_rooms.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // This click hook from the base class requires text in the batch field before submitting.
        // A multiplier must also be above 0, the same rule updateFees checks per row.
        boolean isEmpty = TextUtils.isEmpty(et_new_value.getText());
        if (isEmpty) {
            ToolUtils.Toast_S("请输入新" + typeNames[itemType]);
            return;
        }

        if (et_new_value.getDouble() <= 0 && itemType == 2) {
            ToolUtils.Toast_S("倍率必须大于0");
            return;
        }

        updateFees();
    }

    /*键盘按钮是否可用*/
    private void checkKeyBoard() {
        // Both keys are enabled first, then previous is disabled on the first row and next on the
        // last. With one row both end up disabled: size 1 gives max 0, which equals position 0.
        keyboardView.setPreviousEnable(true);
        keyboardView.setNextEnable(true);
        int max = fees.size() - 1;
        if (position == 0) {
            keyboardView.setPreviousEnable(false);
        }

        if (position == max) {
            keyboardView.setNextEnable(false);
        }
    }

    /*开关闪光灯*/
    private void lightSet() {
        // The flash manager is created and initialised on first use, then reused.
        if (flashLightManager == null) {
            flashLightManager = new FlashLightManager(mContext);
            flashLightManager.init();
        }

        if (!isopen) {
            flashLightManager.turnOn();
        } else {
            flashLightManager.turnOff();
        }

        isopen = !isopen;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns the flash off each time the screen pauses.
        if (flashLightManager != null) {
            flashLightManager.turnOff();
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        // An RxBus event with key 305 closes this screen.
        if (event.getRxBusKey() == 305) {
            FeePriceModifyActivity.this.finish();
        }
    }
}
