/*
 * Shows the current meter readings of every room in one house for one fee, lets the user type each
 * room's new reading on a custom keyboard, and passes the checked list to
 * MeterReadingCheckActivity. The intent supplies a MeterReadingBean, which loadReading replaces
 * with the server's list while the adapter keeps showing the shared readings list. A row click or
 * the keyboard's previous/next keys move the selection through changeStatus, which sets position
 * and info, and checkKeyBoard then updates the keyboard's buttons. The keyboard also toggles the
 * flashlight, once camera permission is granted, and triggers checkReading, which blocks
 * navigation while any room's reading is below its last one.
 */
package com.dravolio.enterprise.activity.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.MeterReadingPAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.FlashLightManager;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.MeterReadingKeyboardView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:读表
 */
public class MeterReadingStartActivity extends BaseActivity {

    private Context mContext;
    private TextView mTv_house_name;
    private RecyclerView mRv_meter_rooms;
    private TextView mBtn_sure;
    private MeterReadingKeyboardView keyboardView;
    private SwitchCompat sw_integer; //取整开关
    private LinearLayout ll_list;

    /**
     * Starts as the intent's bean and is replaced by the server response in loadReading, so
     * houseId and feeId keep the intent's ids for checkReading.
     */
    private MeterReadingBean readingBean;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<MeterReadingInfo> readings = new ArrayList<>();
    private MeterReadingPAdapter adapter;
    /**
     * The selected row's object and its index, both set by changeStatus; case 4 of the keyboard
     * writes to readings.get(position).
     */
    private MeterReadingInfo info;
    private int position;
    private int houseId;
    private int feeId;
    private boolean isRemote;
    private String readingDate;
    private int noIdleRoom;

    //手电筒
    private boolean isopen = false;
    FlashLightManager flashLightManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_start);
        mContext = this;

        readingBean = (MeterReadingBean) getIntent().getSerializableExtra("readingBean");
        isRemote = getIntent().getBooleanExtra("isRemote", false);
        readingDate = getIntent().getStringExtra("readingDate");
        noIdleRoom = getIntent().getIntExtra("noIdleRoom", 1);

        // Every later step reads houseId, feeId and the title from the bean, so the screen closes
        // at once without it.
        if (readingBean == null) {
            finish();
            return;
        }

        houseId = readingBean.getHouseId();
        feeId = readingBean.getFeeId();
        setTopBarTitle(getString(R.string.text_meter_reading_fee_title, readingBean.getFeeName()));

        initView();
        loadReading();
    }

    @Override
    public void onLeftClick() {
        // Leaving discards the typed readings, so a confirmation dialog is shown first;
        // onBackPressed routes here too.
        new MaterialDialog.Builder(mContext)
                .title(R.string.text_dlg_meter_out_title)
                .content(R.string.text_dlg_meter_out_content)
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> finish())
                .show();
    }

    private void initView() {
        sw_integer = findViewById(R.id.sw_integer);
        ll_list = findViewById(R.id.ll_list);
        mTv_house_name = findViewById(R.id.tv_house_name);
        mRv_meter_rooms = findViewById(R.id.rv_meter_rooms);
        mBtn_sure = findViewById(R.id.btn_sure);
        keyboardView = findViewById(R.id.keyboard);

        mTv_house_name.setText(readingBean.getHouseName());

        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        // The adapter is given the readings list itself, so each notify call shows changes made to
        // the list.
        adapter = new MeterReadingPAdapter<MeterReadingInfo>(mContext, readings);
        mRv_meter_rooms.setAdapter(adapter);
        // changeStatus marks the row and sets info before the keyboard opens; clean() drops text
        // left over from the previous row.
        adapter.setOnItemClickListener((view, holder, pos) -> {
            position = pos;
            changeStatus(pos);
            if (info == null) return;
            info.setChecked(true);

            // The slide-in animation runs only the first time the keyboard opens; later clicks
            // only move the selection.
            if (!keyboardView.getShowing()) {
                mBtn_sure.setVisibility(View.GONE);
                keyboardView.setShowing(true);
                AlphaTranslationKeyBoard(keyboardView, keyboardView.getHeight(), position);
            }
            keyboardView.clean();
            checkKeyBoard();
        });

        initReadingInteger();

        // Action codes: 0 previous row, 1 next row, 2 continue, 3 flashlight, 4 store the typed
        // value, 5 leave.
        keyboardView.addItemClickListener((action, txt) -> {
            switch (action) {
                case 0: //上一条
                    // On the first row nothing moves, but checkKeyBoard still runs so the previous
                    // key stays disabled.
                    if (position > 0) {
                        position--;
                        changeStatus(position);
                        mRv_meter_rooms.scrollToPosition(position);
                        keyboardView.clean();
                    }
                    checkKeyBoard();
                    break;
                case 1: //下一条
                    int lastIndex = readings.size() - 1;
                    if (position < lastIndex) {
                        position++;
                        changeStatus(position);
                        // Scrolls one row past the new selection so the following row is visible;
                        // the guard keeps position + 1 within range, e.g. with 5 rows position 2
                        // becomes 3 and row 4 is scrolled to.
                        mRv_meter_rooms.scrollToPosition(position + 1);
                        keyboardView.clean();
                    }
                    checkKeyBoard();
                    break;
                case 2: //下一步
                    checkReading();
                    break;
                case 3: //闪光灯
                    //打开手电筒
                    checkCameraPermission();
                    break;
                case 4: //录入本次读数
                    // The typed text is parsed and stored on the selected row, and only that row
                    // is redrawn.
                    readings.get(position).setNowValue(StringUtils.toDouble(txt));
                    adapter.setIsEdit();
                    adapter.notifyItemChanged(position);
                    break;
                case 5: //退出
                    finish();
                    break;
                default:
                    break;
            }
        });
    }

    //取整开关
    private void initReadingInteger() {
        // The rounding switch starts from the stored setting; checkReading saves it back only when
        // validation passes.
        boolean isInteger = Config.getRemoteInteger();
        sw_integer.setChecked(isInteger);
        adapter.isInteger(sw_integer.isChecked());

        // Toggling only changes how the adapter shows values; nothing is stored here.
        sw_integer.setOnCheckedChangeListener((buttonView, isChecked) -> adapter.isInteger(isChecked));
    }

    private void loadReading() {
        showLoading();
        // Bound to DESTROY so the callback cannot touch views after the activity is gone.
        HouseApi.getInstance()
                .getReadingList(readingBean.getHouseId(), readingBean.getFeeId(), noIdleRoom, isRemote)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_READING_LIST") {
                    @Override
                    protected void onHandleSuccess(Object respData) {
                        // Clearing first keeps a repeated load from adding duplicate rows.
                        readings.clear();
                        readingBean = (MeterReadingBean) respData;
                        hideLoading();
                        //初始化数据
                        for (MeterReadingInfo info : readingBean.getData()) {
                            // A row whose current value is below its last is raised to the last
                            // value, e.g. last 120 and current 0 becomes 120, which means zero
                            // usage and passes checkReading.
                            if (info.getNowValue() < info.getLastValue()) { //初始化时，若本次读数小于上次读数则相等
                                info.setNowValue(info.getLastValue());
                            }
                            readings.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onHandleError(int errCode, String errMsg) {
                        super.onHandleError(errCode, errMsg);
                        // With no list to edit, a failed load closes the screen after the base
                        // observer has handled the error.
                        finish();
                    }
                });
    }

    /**
     * Stops at the first room whose current reading is below its last, e.g. last 120 and current
     * 118 gives -2, shows that room's name in a toast and does not navigate; equal values pass.
     */
    private void checkReading() {
        List<MeterReadingInfo> resReadings = new ArrayList<>(); //录入抄表数据
        boolean canGotoCheck = true;
        for (MeterReadingInfo info : readings) {
            if (info.getNowValue() - info.getLastValue() < 0) {
                ToolUtils.Toast_S("房间" + info.getRoomName() + getString(R.string.error_fee_temp_this_not_less_last));
                canGotoCheck = false;
                break;
            }
            // The list holds the same MeterReadingInfo objects, not copies.
            resReadings.add(info);
        }

        if (!canGotoCheck) return;

        // The switch state and the intent's ids are written back only once every row has passed.
        Config.setRemoteInteger(sw_integer.isChecked());
        readingBean.setHouseId(houseId);
        readingBean.setFeeId(feeId);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isInteger", sw_integer.isChecked());
        bundle.putSerializable("readingBean", readingBean);
        bundle.putSerializable("readingDate", readingDate);
        // The cast is valid because resReadings is an ArrayList, which implements Serializable.
        bundle.putSerializable("resReadings", (Serializable) resReadings);
        startActivity(MeterReadingCheckActivity.class, bundle);
    }

    private void checkCameraPermission() {
        // With the camera permission the flashlight toggles at once; otherwise a dialog explains
        // the need first.
        if (XXPermissions.isGranted(mContext, "android.permission.CAMERA")) {
            //开关手电筒
            lightSet();
        } else {
            //申请权限
            String content = "房利聚需要使用相机权限以便开启照明功能";
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", content, o -> {
                // Only a dialog result of 0 leads to the permission request, and the light toggles
                // only if all requested permissions were granted.
                if (((int) o) == 0) {
                    XXPermissions.with(mContext).permission("android.permission.CAMERA").request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                //开关手电筒
                                lightSet();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * checkAll(false) clears the previous selection so that only one row stays checked.
     */
    private void changeStatus(int pos) { //滑动后更新info信息,以便存储修改
        info = readings.get(pos);
        adapter.checkAll(false);
        info.setChecked(true);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Slides the keyboard up by its own height while fading it in over 400 ms; when it ends, the
     * list gets a 245 dp bottom margin so rows are not hidden behind the keyboard, and the chosen
     * row is scrolled into view.
     */
    private void AlphaTranslationKeyBoard(View target, float Y, int pos) {
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(target, "translationY", 0f, -Y);
        ObjectAnimator alpahAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.play(transAnimator).with(alpahAnimator);
        set.setDuration(400);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // -1 is MATCH_PARENT for both width and height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.setMargins(0, 0, 0, ScreenUtils.dip2px(mContext, 245));
                ll_list.setLayoutParams(params);
                mRv_meter_rooms.scrollToPosition(pos);
            }
        });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // isFastClick drops rapid repeat clicks, so checkReading cannot start the next screen
        // twice.
        if (ToolUtils.isFastClick()) return;
        checkReading();
    }

    /**
     * Enables both keys, then disables the ones at the ends; with a single row position 0 equals
     * lastIndex, so both are disabled.
     */
    private void checkKeyBoard() {
        keyboardView.setPreviousEnable(true);
        keyboardView.setNextEnable(true);
        int lastIndex = readings.size() - 1;
        if (position == 0) keyboardView.setPreviousEnable(false);
        if (position == lastIndex) keyboardView.setNextEnable(false);
    }

    /**
     * The manager is created and initialised on first use only; isopen is flipped after each call
     * so the next call does the opposite.
     */
    private void lightSet() {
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
        // Turns the light off whenever the activity leaves the foreground.
        if (flashLightManager != null) flashLightManager.turnOff();
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        int key = event.getRxBusKey();
        // Event key 305 closes this screen; all other keys are ignored.
        if (key == 305) finish();
    }
}
