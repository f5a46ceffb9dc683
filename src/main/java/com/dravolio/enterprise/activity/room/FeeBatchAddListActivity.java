/*
 * Builds a per-room list of fee rows from a template fee passed in the intent, lets the user
 * adjust each room's values, and submits all rows in one request. onCreate reads the template and
 * ids, loadRooms fetches the rooms, and setRoomList turns each room into a FeeInfo seeded with the
 * template's pricing. For fee type 1 a row tap opens LeaseFeeAddActivity and edits arrive through
 * acceptRxBus; for other types a row tap slides in the meter keyboard, whose keys move the
 * selection, write a price, toggle the flashlight or submit. The shared position field ties the
 * selected row, keyboard and bus updates together.
 */
package com.dravolio.enterprise.activity.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.lease.LeaseFeeAddActivity;
import com.dravolio.enterprise.adapter.BatchFeeAddAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.FlashLightManager;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.MeterReadingKeyboardView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 费用批量添加列表界面
 */
public class FeeBatchAddListActivity extends BaseActivity {

    private final Context mContext = this;
    @BindView(R.id.tv_save)
    TextView tv_save;

    public @BindView(R.id.rv_datas)
    RecyclerView rv_datas;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_reading)
    TextView tv_reading;
    @BindView(R.id.tv_floor_price)
    TextView tv_floor_price;
    @BindView(R.id.ll_list)
    LinearLayout ll_list;
    @BindView(R.id.keyboard)
    MeterReadingKeyboardView keyboardView;
    /**
     * Row last selected, set by row taps and by changeStatus.
     */
    private FeeInfo changeInfo;
    /**
     * Template fee from the intent; its values seed every row, its fee id is sent on submit and
     * its fee type decides layout and how rows are edited.
     */
    private FeeInfo feeInfo;
    private int houseId;
    private int beginAmountFeeId;
    private int billCategory;
    /**
     * Index into fees of the selected row, shared by row taps, keyboard navigation, price entry
     * and acceptRxBus; it starts at 0.
     */
    private int position;
    private BatchFeeAddAdapter mAdapter;
    /**
     * Rows handed to mAdapter in initView and later filled by setRoomList; this is the list that
     * addFees submits.
     */
    private List<FeeInfo> fees;
    /**
     * Rooms the server reported as failed, passed on to BatchFeeAddResultActivity.
     */
    private List<RoomInfo> results;
    /**
     * Number of rooms loaded, sent with the failures to the result screen.
     */
    private int roomNum;

    public @BindView(R.id.tv_house_name)
    TextView tv_house_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fee_batch_add_list);
        // feeInfo is dereferenced right below, so the caller has to put a FeeInfo under "feeInfo";
        // the three ints fall back to 0 when absent.
        feeInfo = (FeeInfo) getIntent().getSerializableExtra("feeInfo");
        billCategory = getIntent().getIntExtra("billCategory", 0);
        houseId = getIntent().getIntExtra("houseId", 0);
        beginAmountFeeId = getIntent().getIntExtra("beginAmountFeeId", 0);
        setTopBarTitle(getResources().getString(R.string.text_add) + feeInfo.getFeeName());
        // initView has to run before loadRooms, because setRoomList adds to fees and notifies
        // mAdapter, both created in initView.
        initView();
        loadRooms();
    }

    private void initView() {
        tv_house_name.setText(feeInfo.getHouseName());
        // Fee type 1 shows the floor-price and reading columns and gets its own price label; other
        // types hide both columns.
        tv_price.setText(feeInfo.getFeeType() == 1 ? "单价" : "金额");
        tv_floor_price.setVisibility(feeInfo.getFeeType() == 1 ? View.VISIBLE : View.GONE);
        tv_reading.setVisibility(feeInfo.getFeeType() == 1 ? View.VISIBLE : View.GONE);
        fees = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        rv_datas.addItemDecoration(new RecycleViewDivider(mContext));
        mAdapter = new BatchFeeAddAdapter(mContext, fees);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            this.position = position;
            changeInfo = fees.get(position);
            // Type 1 rows are edited on a separate screen; acceptRxBus later writes the edited
            // values into the row at the position saved above.
            if (feeInfo.getFeeType() == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("feeInfo", changeInfo);
                bundle.putBoolean("isFeeAdd", false);
                startActivity(LeaseFeeAddActivity.class, bundle);
            } else {
                // Other types are edited inline: select the row, slide the keyboard in only when
                // it is hidden, then clear its input and refresh its previous/next keys.
                changeStatus(this.position);
                if (null != changeInfo) {
                    changeInfo.setChecked(true);
                    if (!keyboardView.getShowing()) {
                        tv_save.setVisibility(View.GONE);
                        keyboardView.setShowing(true);
                        // The keyboard's current height is used as the slide distance; the list
                        // margin changes only when the animation ends.
                        AlphaTranslationKeyBoard(keyboardView, keyboardView.getHeight(), this.position);
                    }
                    keyboardView.clean();
                    checkKeyBoard();
                }
            }
        });

        // itemText is the key code: 0 previous row, 1 next row, 2 submit, 3 flashlight, 4 price
        // entered, 5 close the screen.
        keyboardView.addItemClickListener((itemText, value) -> {
            switch (itemText) {
                case 0:
                    // Keeps position in range: at row 0 nothing moves and only the key state is
                    // refreshed. With 3 rows and position 1, previous gives 0 and then disables
                    // the previous key.
                    if (position > 0) {
                        position -= 1;
                        changeStatus(position);
                        rv_datas.scrollToPosition(position);
                        keyboardView.clean();
                    }
                    checkKeyBoard();
                    break;
                case 1:
                    // Mirror of case 0 at the end: with 3 rows, position 2 is the last, so next
                    // leaves it unchanged.
                    if (position < fees.size() - 1) {
                        position += 1;
                        changeStatus(position);
                        rv_datas.scrollToPosition(position + 1);
                        keyboardView.clean();
                    }
                    checkKeyBoard();
                    break;
                case 3:
                    checkCameraPermission();
                    break;
                case 4:
                    fees.get(position).setPrice(StringUtils.toDouble(value));
                    mAdapter.notifyItemChanged(position);
                    break;
                case 5:
                    finish();
                    break;
                case 2:
                    opComplete();
                    break;
            }
        });
    }

    /**
     * Empty-state view with a no-rooms message and image id 0.
     */
    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop("暂无可添加费用的房间");
        emptyStatusView.setIvEmpty(0);
        return emptyStatusView;
    }

    /**
     * Fetches the rooms this fee can be added to; bindUntilEvent drops the subscription on DESTROY
     * so a late reply cannot touch a destroyed activity.
     */
    private void loadRooms() {
        showLoading();
        HouseApi.getInstance().getRoomsByAddFees(houseId, beginAmountFeeId, billCategory).compose(RxSchedulers.io_main()).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // The result is a JSON array of rooms; the TypeToken keeps the
                        // List<RoomInfo> element type for Gson.
                        List<RoomInfo> tempRooms = new Gson().fromJson(result.toString(), new TypeToken<List<RoomInfo>>() {
                        }.getType());
                        setRoomList(tempRooms);
                        hideLoading();
                    }
                });
    }

    /**
     * Room id, room name, tenant and begin amount come from each room, while fee name, price,
     * floor amount, times, loss and type are copied from the template, so every row starts at the
     * template price.
     */
    private void setRoomList(List<RoomInfo> data) {
        roomNum = data.size();
        FeeInfo info;
        for (RoomInfo room : data) {
            info = new FeeInfo();
            info.setRoomId(room.getRoomId());
            info.setRoomName(room.getRoomName());
            info.setTenantName(room.getCustomerName());
            info.setBeginAmount(room.getBeginAmount());
            info.setFeeName(feeInfo.getFeeName());
            info.setPrice(feeInfo.getPrice());
            info.setFloorAmount(feeInfo.getFloorAmount());
            info.setTimes(feeInfo.getTimes());
            info.setLoss(feeInfo.getLoss());
            info.setFeeType(feeInfo.getFeeType());
            fees.add(info);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Save button handler; ToolUtils.isFastClick drops rapid repeat taps before submitting.
     */
    @OnClick({R.id.tv_save})
    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_save:
                opComplete();
                break;
        }
    }

    /**
     * Submits all rows with the template's fee id. The reply's failureRooms list decides the
     * outcome: empty shows a success toast, otherwise the result screen opens with the failures;
     * this screen closes in both cases.
     */
    private void opComplete() {
        if (ToolUtils.isFastClick()) return;
        results = new ArrayList<>();
        showLoading();
        HouseApi.getInstance().addFees(houseId, feeInfo.getFeeId(), billCategory, fees).compose(RxSchedulers.io_main()).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        // failureRooms is extracted from the reply by AppApi.getStrByJson and then
                        // parsed as a room list.
                        results = new Gson().fromJson(AppApi.getStrByJson(result.toString(), "failureRooms"), new TypeToken<List<RoomInfo>>() {
                        }.getType());
                        if (results.isEmpty()) {
                            ToolUtils.Toast_S("添加成功");
                        } else {
                            actionResult();
                        }
                        finish();
                    }
                });
    }

    private void actionResult() {
        Bundle bundle = new Bundle();
        // results is cast to Serializable to fit in the bundle.
        bundle.putSerializable("results", (Serializable) results);
        bundle.putInt("roomNum", roomNum);
        startActivity(BatchFeeAddResultActivity.class, bundle);
    }

    /**
     * Events with key 904 carry a FeeInfo whose price, floor amount, begin amount, times and loss
     * are copied onto the row at position, the row chosen by the last tap.
     */
    @Override
    protected void acceptRxBus(RxBusEvent rxbusEvent) {
        super.acceptRxBus(rxbusEvent);
        if (rxbusEvent.getRxBusKey() == 904) {
            if (position != -1) {
                FeeInfo info = fees.get(position);
                FeeInfo temp = (FeeInfo) rxbusEvent.getRxBusData();
                info.setPrice(temp.getPrice());
                info.setFloorAmount(temp.getFloorAmount());
                info.setBeginAmount(temp.getBeginAmount());
                info.setTimes(temp.getTimes());
                info.setLoss(temp.getLoss());
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Slides the keyboard back only when it is showing, but always clears it, refreshes its keys
     * and brings the save button back.
     */
    public void hideKeyBoard() {
        if (keyboardView.getShowing()) {
            keyboardView.setShowing(false);
            AlphaTranslationHide(keyboardView, keyboardView.getHeight());
        }
        keyboardView.clean();
        checkKeyBoard();
        tv_save.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the first flashlight toggle and reused afterwards; onPause turns it off.
     */
    FlashLightManager flashLightManager = null;

    /**
     * With CAMERA already granted the light toggles at once; otherwise a dialog explains the need,
     * a dialog result of 0 requests the permission, and the light toggles only when all requested
     * permissions are granted.
     */
    private void checkCameraPermission() {
        if (XXPermissions.isGranted(mContext, "android.permission.CAMERA")) {
            lightSet();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "示例公寓需要使用相机权限以便开启照明功能", msg -> {
                if ((Integer) msg == 0) {
                    XXPermissions.with(mContext).permission("android.permission.CAMERA").request(new PermissionCallback() {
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

    /**
     * 状态修改
     *
     * @param index
     */
    private void changeStatus(final int index) {
        // Single selection: the adapter unchecks every row, then only the row at index is checked
        // and becomes changeInfo; only index is notified here.
        changeInfo = fees.get(index);
        mAdapter.checkAll(false);
        changeInfo.setChecked(true);
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Slides the view up by height while fading it in over 400 ms; when done, ll_list gets a 245dp
     * bottom margin so the list ends above the keyboard, then scrolls to pos.
     */
    private void AlphaTranslationKeyBoard(View view, float height, final int pos) {
        ObjectAnimator move = ObjectAnimator.ofFloat(view, "translationY", 0F, -height);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(move).with(alpha);
        set.setDuration(400);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, ScreenUtils.dip2px(mContext, 245F));
                ll_list.setLayoutParams(params);
                rv_datas.scrollToPosition(pos);
            }
        });
    }

    private void AlphaTranslationHide(View view, float height) {
        // Reverse slide: translationY goes from height back to 0; when done, the list margin
        // returns to 0 and the list scrolls to the top.
        ObjectAnimator move = ObjectAnimator.ofFloat(view, "translationY", height, 0F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(move).with(alpha);
        set.setDuration(400);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                ll_list.setLayoutParams(params);
                rv_datas.scrollToPosition(0);
            }
        });
    }

    /**
     * Enables both arrows, then disables previous at row 0 and next at the last row. With one row,
     * position 0 equals maxValue, so both are off; with no rows maxValue is -1 and only previous
     * is off.
     */
    private void checkKeyBoard() {
        keyboardView.setPreviousEnable(true);
        keyboardView.setNextEnable(true);
        int maxValue = fees.size() - 1;//控制最大值
        if (position == 0) {
            keyboardView.setPreviousEnable(false);
        }
        if (position == maxValue) {
            keyboardView.setNextEnable(false);
        }
    }

    /**
     * Whether lightSet last turned the light on; it flips after every toggle.
     */
    private boolean isopen = false;

    //照明设置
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
        // Turns the light off whenever the screen leaves the foreground.
        super.onPause();
        if (flashLightManager != null) {
            flashLightManager.turnOff();
        }
    }

}
