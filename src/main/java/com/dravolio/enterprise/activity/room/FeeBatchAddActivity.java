/*
 * Collects a house, a fee template and pricing inputs, then opens FeeBatchAddListActivity with
 * them in a Bundle. onCreate starts two loads: the house list through HouseApi and the fee
 * templates through CommonApiUtils. Choosing a house in a dialog then loads that house's fees,
 * which fill the begin-value link choices. setUI shows the price and meter fields only once both a
 * house and a fee are chosen. The dialog callbacks set houseInfo, feeInfo, billCategory and
 * beginAmountFeeId, and actionFeeAdd reads them.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：批量添加费用
 */
public class FeeBatchAddActivity extends BaseActivity {

    /**
     * Set in onCreate before any load starts, because the observers and dialogs all take it.
     */
    private Context mContext;

    @BindView(R.id.item_house)
    CustomSingleItem item_house;
    @BindView(R.id.item_fee)
    CustomSingleItem item_fee;
    @BindView(R.id.tv_price_label)
    public TextView tv_price_label;
    @BindView(R.id.et_price)
    public DecimalLimit2EditText et_price;
    @BindView(R.id.tv_unit1)
    public TextView tv_unit1;
    @BindView(R.id.et_floor_account)
    public DecimalLimit2EditText et_floor_account;
    @BindView(R.id.et_times)
    public DecimalLimit2EditText et_times;
    @BindView(R.id.et_loss)
    public DecimalLimit2EditText  et_loss;
    @BindView(R.id.tv_unit2)
    public TextView tv_unit2;
    @BindView(R.id.item_begin_value)
    public CustomSingleItem item_begin_value;
    @BindView(R.id.group_meter)
    public Group group_meter;
    @BindView(R.id.item_bill_apply)
    CustomSingleItem     item_bill_apply;

    /**
     * Built in the same order as houses, so a dialog index maps straight back into houses.
     */
    String[] houseNames;
    /**
     * Parallel to selFees; stays null when setAllFees finds no fees.
     */
    String[] feeTypes;
    String[] billTypes;
    /**
     * Slot 0 is the "不关联" choice and slot i is meterFees.get(i - 1), so every lookup offsets by
     * one.
     */
    String[] meterFeeTypes;

    List<HouseInfo> houses;
    List<FeeInfo> meterFees = new ArrayList<>();
    List<FeeInfo> selFees = new ArrayList<>();

    private HouseInfo houseInfo;
    private FeeInfo feeInfo;
    /**
     * Starts at 1 and is reset on each house pick (1 for split houses, 0 otherwise); the bill type
     * dialog then overwrites it with the chosen index.
     */
    int billCategory = 1;
    /**
     * 0 means no linked fee; any other value is the feeId of an entry in meterFees.
     */
    int beginAmountFeeId;

    /**
     * Indexed directly by getFeeType(), so type 3 gives the fourth entry, "手动填写".
     */
    private String[] feeTypeNames = {"固定费用", "抄表费用", "", "手动填写"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fee_batch_add);
        mContext = this;
        setTopBarTitle(R.string.text_batch_fee_add);
        initView();
        // The loading indicator is hidden by the house list's success callback or by RxBus key
        // 102.
        showLoading();
        loadHouses();
        loadAllFees();
    }

    private void initView() {
        billTypes = CommonUtils.getStringArray(R.array.bill_types);
        // Lets the unit price take up to 4 decimal places.
        et_price.setDecimalLimit(4);
    }

    /**
     * 获取全部房产
     */
    private void loadHouses() {
        HouseApi.getInstance().getHouseListByPath(HouseApi.HOUSE_ALL, 1)
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        GetHouseList list = (GetHouseList) o;
                        houses = list.getHouses();
                        // With no houses, the picker is greyed out and its arrow hidden, leaving a
                        // hint in place of a name.
                        if (houses == null || houses.isEmpty()) {
                            item_house.setRightText("请先添加房产");
                            item_house.setRightTextColor(R.color.text_color2);
                            findViewById(R.id.ll_meter_reading_house).setEnabled(false);
                            findViewById(R.id.iv_house_arrow).setVisibility(View.GONE);
                            // Keeps houses non-null so the name array below is built with length
                            // 0.
                            if (houses == null) {
                                houses = new ArrayList<>();
                            }
                        }
                        houseNames = new String[houses.size()];
                        for (int i = 0; i < houses.size(); i++) {
                            houseNames[i] = houses.get(i).getHouseName();
                        }
                    }
                });
    }

    /**
     * 根据房产获取全部费用
     */
    private void loadFeesByHouseId() {
        // Reads houseInfo, so it runs only from the house dialog after a house is set.
        HouseApi.getInstance().getFeesByHouseId(houseInfo.getHouseId(), 0)
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        meterFees.clear();
                        meterFees = new Gson().fromJson(o.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        // Two fees "A" and "B" give ["不关联", "A", "B"], one slot longer than
                        // meterFees.
                        meterFeeTypes = new String[meterFees.size() + 1];
                        meterFeeTypes[0] = "不关联";
                        for (int i = 1; i <= meterFees.size(); i++) {
                            meterFeeTypes[i] = meterFees.get(i - 1).getFeeName();
                        }
                        // Each house change resets the shown link and beginAmountFeeId to
                        // "no link" until the user picks again.
                        item_begin_value.setRightText(meterFeeTypes[0]);
                        beginAmountFeeId = 0;
                    }
                });
    }

    private void setUI() {
        // The price label, field and unit are hidden until both a house and a fee are chosen.
        tv_price_label.setVisibility(houseInfo == null || feeInfo == null ? View.GONE : View.VISIBLE);
        et_price.setVisibility(houseInfo == null || feeInfo == null ? View.GONE : View.VISIBLE);
        tv_unit1.setVisibility(houseInfo == null || feeInfo == null ? View.GONE : View.VISIBLE);
        if (houseInfo == null || feeInfo == null) {
            item_bill_apply.setVisibility(View.GONE);
            group_meter.setVisibility(View.GONE);
        } else {
            // The bill type row appears only for a house with split == 1 and a fee whose type is
            // not 1.
            item_bill_apply.setVisibility(houseInfo.getSplit() == 1 && feeInfo.getFeeType() != 1 ? View.VISIBLE : View.GONE);
            tv_unit1.setText(RoomUtils.getUnit(feeInfo.getFeeType(), feeInfo.getFeeUnit()));
            tv_unit2.setText(RoomUtils.getFeeUnit(feeInfo.getFeeUnit()));
            // The meter fields (floor amount, multiplier, loss, begin value) appear only for fee
            // type 1.
            group_meter.setVisibility(feeInfo.getFeeType() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取全部费用
     */
    private void loadAllFees() {
        // Type -1 is passed to the template lookup, and the callback's result is cast to a list of
        // FeeInfo.
        CommonApiUtils.getFeeTempByType(mContext, -1,
                o -> setAllFees((List<FeeInfo>) o));
    }

    private void setAllFees(List<FeeInfo> allFees) {
        selFees.clear();
        //只展示抄表费用、手动填写、固定费用
        selFees.addAll(RoomUtils.getFeeItemsByType(allFees, 1));
        // Adding types 1, 3 and 0 in that order sets the order of the fee dialog and so the index
        // mapping into selFees.
        selFees.addAll(RoomUtils.getFeeItemsByType(allFees, 3));
        selFees.addAll(RoomUtils.getFeeItemsByType(allFees, 0));
        // With nothing to offer, the fee row is disabled and its arrow hidden.
        if (selFees.isEmpty()) {
            item_fee.setRightText("无可添加的费用");
            item_fee.setRightTextColor(R.color.text_color2);
            item_fee.setEnabled(false);
            item_fee.showRightImageView(false);
        } else {
            feeTypes = new String[selFees.size()];
            for (int i = 0; i < selFees.size(); i++) {
                // A fee named "Water" of type 1 is shown as "Water - 抄表费用".
                feeTypes[i] = selFees.get(i).getFeeName() + " - " + feeTypeNames[selFees.get(i).getFeeType()];
            }
        }
    }

    @OnClick({R.id.item_house, R.id.item_fee,
            R.id.item_bill_apply, R.id.item_begin_value, R.id.tv_sure})
    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Drops a tap that comes too soon after the last one, before any dialog opens.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.item_house:
                DialogUtils.ShowTypeDialog(mContext, R.string.text_select_house_title_tip,
                        houseNames, item_house.getRightView(), o -> {
                            houseInfo = houses.get((int) o);
                            setUI();
                            // Each new house pick replaces any bill type chosen earlier.
                            billCategory = houseInfo.getSplit() == 1 ? 1 : 0;
                            // Runs after setUI, so the fee list for the new house arrives while
                            // the form already shows it.
                            loadFeesByHouseId();
                        });
                break;
            case R.id.item_fee:
                DialogUtils.ShowTypeDialog(mContext, R.string.text_cost, feeTypes, item_fee.getRightView(), o -> {
                    // Takes the object held in selFees itself, so values written in actionFeeAdd
                    // stay on it if the user returns.
                    feeInfo = selFees.get((int) o);
                    setUI();
                });
                break;
            case R.id.item_bill_apply:
                DialogUtils.ShowTypeDialog(mContext, R.string.text_bill_type, billTypes,
                        item_bill_apply.getRightView(), o -> billCategory = (int) o);
                break;
            case R.id.item_begin_value:
                // Before any house has been picked, only the "不关联" choice is offered.
                if (meterFeeTypes == null || meterFeeTypes.length == 0) {
                    meterFeeTypes = new String[1];
                    meterFeeTypes[0] = "不关联";
                }
                DialogUtils.ShowTypeDialog(mContext, R.string.text_sel_fee_tip,
                        meterFeeTypes, item_begin_value.getRightView(), o -> {
                            int position = (int) o;
                            if (position == 0) {
                                beginAmountFeeId = 0;
                            } else {
                                // Position 2 maps to meterFees.get(1) because slot 0 is the "no
                                // link" entry.
                                beginAmountFeeId = meterFees.get(position - 1).getFeeId();
                            }
                        });
                break;
            case R.id.tv_sure:
                actionFeeAdd();
                break;
        }
    }

    private void actionFeeAdd() {
        // Fast taps are already dropped in onItemClick before this runs.
        if (houseInfo == null) {
            ToolUtils.Toast_S("请选择房产");
            return;
        }
        if (feeInfo == null) {
            ToolUtils.Toast_S("请选择费用");
            return;
        }
        // The multiplier is checked only for fee type 1, the type whose meter fields are shown.
        if (et_times.getDouble() == 0 && feeInfo.getFeeType() == 1) {
            ToolUtils.Toast_S("倍率必须大于0");
            return;
        }
        // Checks the text, not its value, so an entered "0" passes.
        if (TextUtils.isEmpty(et_price.getText())) {
            ToolUtils.Toast_S("请输入费用单价");
            return;
        }
        //单价
        feeInfo.setPrice(et_price.getDouble());
        //保底用量
        feeInfo.setFloorAmount(et_floor_account.getDouble());
        //倍率
        feeInfo.setTimes(et_times.getDouble());
        //线损
        feeInfo.setLoss(et_loss.getDouble());
        feeInfo.setHouseName(houseInfo.getHouseName());
        // Sends the house id rather than the HouseInfo, with the edited FeeInfo as a Serializable.
        Bundle bundle = new Bundle();
        bundle.putInt("houseId", houseInfo.getHouseId());
        bundle.putInt("billCategory", billCategory);
        bundle.putInt("beginAmountFeeId", beginAmountFeeId);
        bundle.putSerializable("feeInfo", feeInfo);
        startActivity(FeeBatchAddListActivity.class, bundle);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Key 543 reloads the house list and key 102 hides the loading indicator; other keys are
        // left to the base class.
        switch (event.getRxBusKey()) {
            case 543:
                loadHouses();
                break;
            case 102:
                hideLoading();
                break;
        }
    }

}
