/*
 * Lets the user pick an operation type, a house and one of that house's fees, then opens either a
 * meter-change screen or a price-modify screen with those choices. The flow starts in onCreate,
 * which requests the house list. The house callback preselects the first house and loads its fees,
 * and setSelFees fills selFees from meterFees and otherFees according to itemType and preselects
 * the first entry. The dialog callbacks and showItemTypeDialog change houseId, feeId or itemType
 * and rerun the matching loading step, so the confirm button reads these shared fields.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class FeeBatchOPActivity extends BaseActivity {

    private Context mContext;

    @BindView(R.id.item_type)
    CustomSingleItem item_type;
    @BindView(R.id.item_house)
    CustomSingleItem item_house;
    @BindView(R.id.item_meter)
    CustomSingleItem item_meter;
    @BindView(R.id.item_date)
    CustomSingleItem item_date;

    private String houseName;
    /**
     * -1 means no house is chosen; loadReadings and actionModifyPrice stop with a toast while it
     * holds.
     */
    private int houseId = -1;                   //选中房产Id
    private String feeName;
    /**
     * -1 means no fee can be used, set when selFees is empty or while a newly picked house's fees
     * load; both confirm paths stop with a toast in that case.
     */
    private int feeId = -1;                     //选中费用Id
    private int feeType;                        //选中费用类型
    private MeterReadingBean readingBean;       //抄表数据

    /**
     * Indexed directly by FeeInfo.getFeeType(), so fee types must lie in 0..3; index 2 is an empty
     * label. Type 1 fees go to meterFees, types 0 and 3 to otherFees.
     */
    private String[] feeTypeNames = {"固定费用", "抄表费用", "", "手动填写"};

    List<HouseInfo> houses;           //房产
    List<FeeInfo> meterFees = new ArrayList<>();          //抄表类费用集合
    List<FeeInfo> otherFees = new ArrayList<>();          //固定及手动填写类费用集合
    /**
     * Kept in the same order as feeTypes, so a dialog position picks the matching FeeInfo in
     * callBack_meterDlg.
     */
    List<FeeInfo> selFees = new ArrayList<>();        //当前可选费用集合

    //所有参数集合
    String[] itemTypes, houseNames, feeTypes;

    /**
     * Value 0 sends confirm to loadReadings and any other value to actionModifyPrice; value 1 also
     * adds otherFees to the fee choices.
     */
    int itemType = 0;                       //操作类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_batch);
        mContext = this;
        setTopBarTitle(R.string.text_batch_fee_upd);
        initView();
        // The loading indicator is hidden again by callBack_house when the house list arrives.
        showLoading();
        CommonApiUtils.getHouseList(mContext, callBack_house);
    }

    private void initView() {
        itemTypes = CommonUtils.getStringArray(R.array.meter_batch_type);
        item_date.setRightText(CalendarUtils.getDateStrByFormat());
    }

    //获取房产
    CommonApiUtils.CallBack<GetHouseList> callBack_house = houseList -> {
        hideLoading();
        houses = houseList.getHouses();
        // With no houses both selector rows are disabled and their arrows hidden, and no fee
        // request is made.
        if (houses == null || houses.size() == 0) {
            item_house.setRightText("无抄表房产");
            item_house.setRightTextColor(R.color.text_color2);
            findViewById(R.id.ll_meter_reading_house).setEnabled(false);
            findViewById(R.id.iv_house_arrow).setVisibility(View.GONE);
            item_meter.setRightText("无可换表");
            item_meter.setRightTextColor(R.color.text_color2);
            findViewById(R.id.ll_meter_reading_type).setEnabled(false);
            findViewById(R.id.iv_meter_arrow).setVisibility(View.GONE);
        } else {
            houseNames = new String[houses.size()];
            for (int i = 0; i < houses.size(); i++) {
                houseNames[i] = houses.get(i).getHouseName();
            }
            // The first house is preselected, so houses [A, B] give A's id and name, and its fees
            // are fetched at once.
            houseName = houses.get(0).getHouseName();
            houseId = houses.get(0).getHouseId();
            item_house.setRightText(houseName);
            loadFeesByHouseId();
        }
    };

    private void loadFeesByHouseId() {
        showLoading();
        HouseApi.getInstance().getFeesByHouseId(houseId, 1)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object responseObj) {
                        hideLoading();
                        // The response text is parsed as a JSON array of FeeInfo; type 1 fees
                        // become meterFees, type 3 followed by type 0 fees become otherFees, and
                        // the selection is then rebuilt.
                        List<FeeInfo> fees = new Gson().fromJson(responseObj.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        meterFees = RoomUtils.getFeeItemsByType(fees, 1);
                        otherFees = RoomUtils.getFeeItemsByType(fees, 3);
                        otherFees.addAll(RoomUtils.getFeeItemsByType(fees, 0));
                        setSelFees();
                    }
                });
    }

    /**
     * Rebuilds selFees from meterFees, adding otherFees only when itemType is 1, then preselects
     * the first entry; for example itemType 1 with two meter fees and one fixed fee yields three
     * entries, each labelled in feeTypes as fee name, " - ", then its type label.
     */
    public void setSelFees() {
        selFees.clear();
        selFees.addAll(meterFees);
        if (itemType == 1) {
            selFees.addAll(otherFees);
        }
        // An empty selection sets feeId to -1 and disables the fee row, so the confirm checks
        // catch it.
        if (selFees.size() == 0) {
            feeId = -1;
            item_meter.setRightText(itemType == 0 ? "无抄表费用" : "无可调费用");
            item_meter.setRightTextColor(R.color.text_color2);
            item_meter.setEnabled(false);
            item_meter.showRightImageView(false);
        } else {
            feeTypes = new String[selFees.size()];
            for (int i = 0; i < selFees.size(); i++) {
                feeTypes[i] = selFees.get(i).getFeeName() + " - " + feeTypeNames[selFees.get(i).getFeeType()];
            }
            feeId = selFees.get(0).getFeeId();
            feeName = selFees.get(0).getFeeName();
            feeType = selFees.get(0).getFeeType();
            item_meter.setRightText(feeName + " - " + feeTypeNames[selFees.get(0).getFeeType()]);
            item_meter.setRightTextColor(R.color.text_color1);
            item_meter.setEnabled(true);
            item_meter.showRightImageView(true);
        }
    }


    @Override
    @OnClick({R.id.item_type, R.id.item_house, R.id.item_meter, R.id.item_date, R.id.tv_sure})
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.item_type:
                showItemTypeDialog();
                break;
            case R.id.item_house:
                DialogUtils.ShowTypeDialog(mContext, R.string.text_select_house_title_tip, houseNames, item_house.getRightView(), callBack_houseDlg);
                break;
            case R.id.item_meter:
                // The fee dialog is refused while the house row shows no text.
                if (StringUtils.isTextEmpty(item_house.getRightView())) {
                    ToolUtils.Toast_S(R.string.text_select_house_title_tip);
                } else {
                    DialogUtils.ShowTypeDialog(mContext, R.string.text_cost, feeTypes, item_meter.getRightView(), callBack_meterDlg);
                }
                break;
            case R.id.item_date:
                DialogUtils.ShowDateDialog(mContext, item_date.getRightView(), R.string.text_meter_change_date, 0, null, null);
                break;
            case R.id.tv_sure:
                if (itemType == 0) {
                    loadReadings();
                } else {
                    actionModifyPrice();
                }
                break;
        }
    }

    private void loadReadings() {
        if (houseId == -1) {
            ToolUtils.Toast_S("无房产");
            return;
        } else if (feeId == -1) {
            ToolUtils.Toast_S("该房产无可换的表");
            return;
        }
        showLoading();
        // The subscription is bound to the activity's DESTROY event. On success the response is
        // cast to MeterReadingBean, tagged with the current house and fee, and passed with the
        // date row text to MeterChangeStartActivity.
        HouseApi.getInstance().getReadingList(houseId, feeId, 0, false)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_READING_LIST") {
                    @Override
                    protected void onHandleSuccess(Object responseObj) {
                        readingBean = (MeterReadingBean) responseObj;
                        readingBean.setHouseId(houseId);
                        readingBean.setHouseName(houseName);
                        readingBean.setFeeId(feeId);
                        readingBean.setFeeName(feeName);
                        hideLoading();
                        Intent intent = new Intent(mContext, MeterChangeStartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("readingBean", readingBean);
                        bundle.putString("readingDate", item_date.getRightView().getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Passes the current selection, itemType and the date row text to FeePriceModifyActivity; no
     * request is made here.
     */
    private void actionModifyPrice() {
        if (houseId == -1) {
            ToolUtils.Toast_S("无房产");
            return;
        } else if (feeId == -1) {
            ToolUtils.Toast_S("该房产无可调整的费用");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("houseId", houseId);
        bundle.putInt("feeId", feeId);
        bundle.putString("feeName", feeName);
        bundle.putInt("feeType", feeType);
        bundle.putInt("itemType", itemType);
        bundle.putString("houseName", houseName);
        bundle.putString("changeDate", item_date.getRightString());
        startActivity(FeePriceModifyActivity.class, bundle);
    }

    //操作类型选择弹窗
    private void showItemTypeDialog() {
        // Picking the current type again does nothing; a new type shows the date row only for type
        // 0 and rebuilds the fee choices.
        DialogUtils.ShowTypeDialog(mContext, R.string.text_meter_reading_type, itemTypes, item_type.getRightView(), itemType -> {
            int selType = (int) itemType;
            if (this.itemType == selType) {
                return;
            }
            this.itemType = selType;
            item_date.setVisibility(selType == 0 ? View.VISIBLE : View.GONE);
            //费用选择改变
            setSelFees();
        });
    }

    //房产弹窗回调
    DialogUtils.CallBack<Integer> callBack_houseDlg = pos -> {
        // feeId is reset and the fee text cleared before the reload, so confirm cannot pair the
        // new house with the previous house's fee while fees load.
        HouseInfo houseInfo = houses.get(pos);
        houseId = houseInfo.getHouseId();
        houseName = houseInfo.getHouseName();
        feeId = -1;
        item_meter.setRightText("");
        loadFeesByHouseId();
    };

    //费用项目弹窗回调
    DialogUtils.CallBack<Integer> callBack_meterDlg = pos -> {
        // pos indexes selFees, which lines up because feeTypes was built from it in the same
        // order.
        FeeInfo feeInfo = selFees.get(pos);
        feeId = feeInfo.getFeeId();
        feeName = feeInfo.getFeeName();
        feeType = feeInfo.getFeeType();
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 102:
                hideLoading();
                break;
            case 305:
                finish();
                break;
            case 543:
                CommonApiUtils.getHouseList(mContext, callBack_house);
                break;
        }
    }
}
